#!/usr/bin/env bash
# Starts the local stand-in servers of stubs/servers (each a single-file Java program) in the background,
# on the loopback ports that pom.xml's systemPropertyVariables name. Safe to run twice.
cd "$(dirname "$0")"
for f in *Server.java; do
  [ -e "$f" ] || continue
  pgrep -f "java $f" >/dev/null || nohup java "$f" >"/tmp/${f%.java}.log" 2>&1 &
done
# wait until every port named in the pom answers
for port in $(grep -ho '127.0.0.1:[0-9]*' ../../pom.xml | cut -d: -f2 | sort -u); do
  for i in $(seq 1 60); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.5; done
done

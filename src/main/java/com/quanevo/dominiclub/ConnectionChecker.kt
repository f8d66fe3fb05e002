/*
 * A daemon thread is started once and retries a TCP connect to the server URL in a loop. Until the
 * first connect attempt ends, the stored answer is false. After that it can be as old as one
 * CHECK_INTERVAL_MS plus one TIMEOUT_MS.
 */
package com.quanevo.dominiclub

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/**
 * Checks in the background, every CHECK_INTERVAL_MS, whether the club server accepts a connection;
 * isInternetAvailable answers the last result.
 */
object ConnectionChecker {
    private const val CHECK_INTERVAL_MS: Long = 5000
    private const val TIMEOUT_MS = 3000

    @Volatile
    private var m_isAvailable = false
    private var m_thread: Thread? = null

    @JvmStatic
    @Synchronized
    fun startChecks() {
        // Later calls return here, so at most one checker thread exists. @Synchronized stops two
        // first calls from both passing this test.
        if (m_thread != null) {
            return
        }
        m_thread = Thread {
            while (true) {
                m_isAvailable = check()
                Thread.sleep(CHECK_INTERVAL_MS)
            }
        }.apply {
            isDaemon = true
            start()
        }
    }

    @JvmStatic
    fun isInternetAvailable(): Boolean {
        return m_isAvailable
    }

    private fun check(): Boolean {
        return try {
            val url = URL(ServerHelper.getServerUrl())
            // url.port is -1 when the URL names no port, so the scheme's default is used, e.g. 443
            // for an https URL with no port.
            val port = if (url.port != -1) url.port else url.defaultPort
            Socket().use { it.connect(InetSocketAddress(url.host, port), TIMEOUT_MS) }
            true
        } catch (e: Exception) {
            false
        }
    }
}

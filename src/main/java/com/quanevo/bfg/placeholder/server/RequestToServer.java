/*
 * Runs one HTTP GET on AsyncTask's background thread: only the first URL passed to execute is
 * used, the response body is read to its end and dropped, and the status code, or -1 on failure,
 * is the task's result.
 */
package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request in the background and returns the response code, or -1 on failure.
 */
public class RequestToServer extends AsyncTask<String, Void, Integer> {

    private static final String LOG_TAG = "RequestToServer";

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                int code = connection.getResponseCode();
                // Codes from 400 up carry their body on the error stream, which may be null, so
                // the null check covers both streams.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) while (in.read() != -1) { }
                }
                return code;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "request failed: " + e.getMessage());
            return -1;
        }
    }
}

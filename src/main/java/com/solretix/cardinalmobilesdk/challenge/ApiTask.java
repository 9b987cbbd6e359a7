/*
 * Subclasses set url and request, and may change timeout, before execute. doInBackground posts on
 * a worker thread. The subclass's onPostExecute then reads the result on the UI thread and checks
 * failure when the result is null.
 */
package com.solretix.cardinalmobilesdk.challenge;

import android.os.AsyncTask;
import android.os.Build;

import com.solretix.cardinalmobilesdk.core.config.ApiConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts request as JSON to url in the background and hands the parsed JSON reply to
 * onPostExecute, or null with failure set when the call or the parsing fails.
 */
abstract class ApiTask extends AsyncTask<Void, Void, JSONObject> {

    String url;
    JSONObject request;
    /**
     * Default from ApiConfig, used as both the connect and the read timeout in milliseconds.
     */
    int timeout = ApiConfig.READ_TIMEOUT;
    String failure;

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Try-with-resources closes the writer, which flushes the whole body before the
            // response is read.
            try (Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                out.write(request.toString());
            }
            StringBuilder sb = new StringBuilder();
            // getInputStream throws IOException for an HTTP error status, so such a reply also
            // ends as null with failure set.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are joined again with newlines. JSON parsing ignores this whitespace.
                    sb.append(line).append('\n');
                }
            }
            // An empty or non-JSON body throws JSONException and is turned into a null result.
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            // Holds the exception's class name and message for the subclass to report.
            failure = e.toString();
            return null;
        } finally {
            // Runs on success and on failure, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * What the device tells about itself in a fingerprint.
     */
    static JSONObject device() throws JSONException {
        // Values are read at call time from the device's build data and its current default locale
        // and time zone.
        return new JSONObject()
                .put("Model", Build.MODEL)
                .put("OsVersion", Build.VERSION.RELEASE)
                .put("Locale", Locale.getDefault().toString())
                .put("TimeZone", TimeZone.getDefault().getID());
    }
}

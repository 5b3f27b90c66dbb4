/*
 * Makes one POST per instance. doInBackground builds the form body and reads the reply on a worker
 * thread, and onPostExecute passes the string to the delegate. As with any AsyncTask, an instance
 * can be executed only once.
 */
package com._65.sdk.utils;

import android.os.AsyncTask;

import com._65.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs the map form-encoded to the url off the main thread and hands the reply body to the
 * delegate on the main thread: "" when the server cannot be reached.
 */
public class ReqTask extends AsyncTask<Void, Void, String> {
    private final AsynTaskDelegate delegate;
    private final Map<String, String> params;
    private final String url;

    public ReqTask(AsynTaskDelegate delegate, Map<String, String> params, String url) {
        this.delegate = delegate;
        this.params = params;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Pairs follow the map's iteration order: for example, {gid=7, ctype=a b} becomes
            // "gid=7&ctype=a+b".
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as the text "null".
                form.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, so the delegate receives "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The whole body is decoded as UTF-8.
                return body.toString("utf-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("ReqTask", url + " failed: " + e);
            // The delegate gets "" both for a failure and for an empty reply body.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.execute(result);
    }
}

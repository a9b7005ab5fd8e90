/*
 * Stand-in for the vardhaman utility library (no registry serves it), written from the app's callers.
 */
package com.vardhaman.vardhamanutilitylibrary.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Performs one GET or form POST and hands the reply, parsed as a JSON object, to the callback:
 * 1 and the object on an HTTP 200 JSON reply, else 0 and an empty object.
 */
public class VUBaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    private final boolean showProgress;
    private final String url, method;
    private final String[] keys, values;
    private final VUIBaseAsyncTask callback;
    private ProgressDialog progressDialog;

    public VUBaseAsyncTask(Context context, Object unused, boolean showProgress, String url, String method,
                           VUIBaseAsyncTask callback) {
        this(context, unused, showProgress, url, method, new String[0], new String[0], callback);
    }

    public VUBaseAsyncTask(Context context, Object unused, boolean showProgress, String url, String method,
                           String[] keys, String[] values, VUIBaseAsyncTask callback) {
        this.context = context;
        this.showProgress = showProgress;
        this.url = url;
        this.method = method;
        this.keys = keys;
        this.values = values;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context != null) {
            progressDialog = ProgressDialog.show(context, null, "Loading...");
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(12000);
            if ("POST".equals(method)) {
                Uri.Builder form = new Uri.Builder();
                for (int i = 0; i < keys.length; i++) {
                    form.appendQueryParameter(keys[i], values[i]);
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(String.valueOf(form.build().getEncodedQuery()).getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        callback.onTaskCompleted(result == null ? 0 : 1, result == null ? new JSONObject() : result);
    }
}

/*
 * Builds the URL on the caller's thread, then sends the request, reads the whole reply and judges
 * it on a new thread. Only a yes/no result comes back, through a main-looper Handler. The callback
 * never sees the status or the body, and any exception on the worker side, including a body that
 * is not JSON, counts as failure.
 */
package com.obmevo.palmhealth.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends an HTTP DELETE to the backend on a worker thread and reports the outcome on the main
 * thread: deleteSuccess() when the reply is HTTP 200 with code "0", deleteFail() otherwise.
 * Uses HttpURLConnection: Apache HttpClient 4.5 clashes with the org.apache.http classes that
 * Android itself carries.
 */
public class DeleteRequestUtils {

    /**
     * A malformed url throws MalformedURLException here, synchronously, before any thread starts;
     * later failures reach the callback as deleteFail().
     */
    public static void deleteRequest(final String url, final HttpDeleteCallBack callBack) throws Exception {
        final URL address = new URL(url);
        // The Handler is tied to the main looper, so the result is delivered on the UI thread even
        // though it is posted from the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) address.openConnection();
                    connection.setRequestMethod("DELETE");
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream; that stream
                    // can be null, which the loop below reads as an empty body.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // Example: status 200 with {"code":"0"} succeeds; status 200 with
                    // {"code":"1"}, or with no code at all, fails, because optString gives "" for
                    // an absent key.
                    ok = status == 200 && "0".equals(new JSONObject(body.toString("UTF-8")).optString("code"));
                } catch (Exception e) {
                    Log.e("DeleteRequestUtils", "delete failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (success) {
                            callBack.deleteSuccess();
                        } else {
                            callBack.deleteFail();
                        }
                    }
                });
            }
        }).start();
    }
}

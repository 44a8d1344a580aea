package com.obmevo.palmhealth.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends an HTTP DELETE to the backend on a worker thread and reports the outcome on the main
 * thread: deleteSuccess() when the reply is HTTP 200 with code "0", deleteFail() otherwise.
 */
public class DeleteRequestUtils {

    public static void deleteRequest(final String url, final HttpDeleteCallBack callBack) throws Exception {
        final MyHttpDelete delete = new MyHttpDelete(url);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                CloseableHttpClient client = HttpClients.createDefault();
                try {
                    HttpResponse response = client.execute(delete);
                    String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    ok = response.getStatusLine().getStatusCode() == 200
                            && "0".equals(new JSONObject(body).optString("code"));
                } catch (Exception e) {
                    Log.e("DeleteRequestUtils", "delete failed: " + e);
                } finally {
                    try {
                        client.close();
                    } catch (Exception ignored) {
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

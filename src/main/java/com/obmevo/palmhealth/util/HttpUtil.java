/*
 * Fetches images and a profile record over HTTP and hands them to the UI. loadImage shows a
 * drawable from the shared image cache straight away when it is returned, or else waits for a load
 * event with the matching id. The two URI helpers build resource addresses from the base URL that
 * App.getUrl returns. getInfomation runs an xUtils GET request and shows a progress indicator
 * while it runs. It copies eight fields of the reply into a map and passes the map to the caller's
 * ResultBean, or shows a toast when the request fails.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.obmevo.framework.activity.BaseActivity;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.wn.utils.ToastUtils;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

    public static void loadImage(Context context, String url, final ImageView imageView) {
        try {
            final ImageCache imageCache = ImageCache.getInstance(context);

            final long imageId = imageCache.getNewID();
            // A null drawable is taken to mean the image is not ready yet, so the listener below
            // sets the view later instead.
            final Drawable drawable = imageCache.loadImage(imageId, Uri.parse(url), 32767, 32767);

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {

                imageCache.registerOnImageLoadListener(new ImageCache.OnImageLoadListener() {

                    @Override
                    public void onImageLoaded(long id, Uri imageUri, Drawable drawable) {

                        // The listener hears load events for every id the shared cache handles, so
                        // only the id obtained above may update this view. The listener removes
                        // itself only after that match, so until then it stays registered and
                        // keeps its reference to the view.
                        if (imageId == id) {
                            imageView.setImageDrawable(drawable);
                            imageCache.unregisterOnImageLoadListener(this);
                        }

                    }
                });
            }

        } catch (IOException e) {
            // On IOException the stack trace is printed and the view keeps whatever image it
            // already had.
            e.printStackTrace();
        }
    }

    public static Uri getImageUri(String url) {
        // The argument is appended directly after the host (from config.xml) and colon, so it must
        // begin with the port.
        return Uri.parse("http://" + Uri.parse(App.getUrl()).getHost() + ":" + url);
    }

    public static Uri getImageUrl(String url) {
        // The argument is appended after the base URL plus "common/resource/", so it must not
        // begin with a slash if the base already ends with one.
        return Uri.parse(App.getUrl() + "common/resource/" + url);
    }

    /**
     * 个人资料生产
     */
    public static void getInfomation(final BaseActivity context, String token, String sign, String jmid,
                                     final ResultBean<HashMap<String, String>> resultBean) {
        // The progress indicator is dismissed in onFinished or onCancelled, so every path through
        // the request closes it.
        context.showProgress("网络加载中...");
        // The token, sign and jmid go into the path rather than into query parameters, so each one
        // must already be safe to use in a URL path.
        String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/getJmCzyh/" + jmid;

        RequestParams params = new RequestParams(url);
        // The logged URL replaces the token and sign with *** and keeps only the base URL and
        // jmid.
        Log.e("TTTG", "getInfomation-url:" + App.getUrl() + "yhzx/***/***/getJmCzyh/" + jmid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Only a code of "0" counts as success. optString returns "" for missing keys,
                    // so absent fields become empty strings. The server key yhlxdh is stored under
                    // "lxdh", and the other keys keep their names.
                    if ("0".equals(code)) {
                        JSONObject obj = object.optJSONObject("result");
                        String xm = obj.optString("xm");
                        String xb = obj.optString("xb");
                        String dhhm = obj.optString("yhlxdh");
                        String jzdz = obj.optString("dz");
                        String yhgrbsh = obj.optString("yhgrbsh");
                        String sfzh = obj.optString("sfzh");
                        String zt = obj.optString("zt");
                        String grdabz = obj.optString("grdabz");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("xm", xm);
                        map.put("xb", xb);
                        map.put("lxdh", dhhm);
                        map.put("dz", jzdz);
                        map.put("yhgrbsh", yhgrbsh);
                        map.put("sfzh", sfzh);
                        map.put("zt", zt);
                        map.put("grdabz", grdabz);
                        // The ResultBean receives data only on success. On any other code, or on a
                        // JSON error, it gets no call and the user sees a toast instead.
                        resultBean.setData(map);
                    } else {
                        ToastUtils.showShort(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "网络加载失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getInfomationError:" + ex.getMessage());
                ToastUtils.showShort(context, "网络加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                context.dismissProgress();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after onSuccess or onError, which is why onError shows
                // its toast and leaves dismissing the progress indicator to this method.
                context.dismissProgress();
            }
        });
    }

}

/*
 * Fetches JkhdList entries with an xUtils GET request and passes them to a ResultData callback.
 * Each non-empty value among page, rp, jmid, search and jhzt in params becomes a query argument.
 * The JSON reply's result.list array is then copied field by field into JkhdList objects. Both
 * success and network error call setData once, and the error path passes an empty list.
 */
package com.obmevo.palmhealth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obmevo.palmhealth.bean.JkhdList;
import com.obmevo.palmhealth.interFace.ResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoadDataConfig {

    public static void getHotInfomation(Context context, Map<String, String> params, final ResultData<JkhdList> resultData) {
        // Each argument is appended as &name=value after the ?, without URL encoding. For example,
        // page 1 and rp 10 give jkzsk/jkhdList?&page=1&rp=10.
        String url = App.getUrl() + "jkzsk/jkhdList?";
        if (TextUtils.isEmpty(params.get("page")) == false)
            url += "&page=" + params.get("page");
        if (TextUtils.isEmpty(params.get("rp")) == false)
            url += "&rp=" + params.get("rp");
        if (TextUtils.isEmpty(params.get("jmid")) == false)
            url += "&jmid=" + params.get("jmid");
        if (TextUtils.isEmpty(params.get("search")) == false)
            url += "&search=" + params.get("search");
        if (TextUtils.isEmpty(params.get("jhzt")) == false)
            url += "&jhzt=" + params.get("jhzt");

        RequestParams requestParams = new RequestParams(url);
        // The request runs asynchronously, so this method returns before resultData receives
        // anything.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            // A cancelled request does not call resultData.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error resultData receives an empty list.
                Log.e("TTTG", "HotActivityLoadError:" + throwable.getMessage());
                resultData.setData(new ArrayList<JkhdList>());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String s) {
                // The list is filled entry by entry, so a parse error partway through keeps the
                // entries read before it.
                List<JkhdList> data = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject object2 = object.optJSONObject("result");
                    JSONArray array = object2.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JkhdList jkhdlist = new JkhdList();
                        JSONObject obj = (JSONObject) array.get(i);
                        // getString throws JSONException when a key is missing, which stops the
                        // loop at that entry.
                        String id = obj.getString("id");
                        String jhzt = obj.getString("jhzt");
                        String ztmc = obj.getString("ztmc");
                        String jhmc = obj.getString("jhmc");
                        String jhkssj = obj.getString("jhkssj");
                        String jhjssj = obj.getString("jhjssj");
                        String jjdd = obj.getString("jjdd");
                        String bmzt = obj.getString("bmzt");
                        jkhdlist.setId(id);
                        jkhdlist.setJhzt(jhzt);
                        jkhdlist.setZtmc(ztmc);
                        jkhdlist.setJhmc(jhmc);
                        jkhdlist.setJhkssj(jhkssj);
                        jkhdlist.setJhjssj(jhjssj);
                        jkhdlist.setJjdd(jjdd);
                        jkhdlist.setBmzt(bmzt);
                        data.add(jkhdlist);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Because this sits in finally, resultData receives the list, whether full,
                    // partial or empty, even when parsing fails.
                    resultData.setData(data);
                }
            }
        });


    }
}

/*
 * Refreshes the local database with a resident's recent blood pressure and blood glucose readings
 * from the server while a progress dialog is shown. gotoHttp starts two independent GET requests.
 * Each request parses its JSON reply into Physiology records, with type 1 for pressure and type 2
 * for glucose, and packs the measured values into a JSON detail string. It then hands the list to
 * a ResultData callback that writes every record to the user database. The two replies may arrive
 * in either order, and the dialog closes on a fixed timer rather than when they finish.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoadMonitorUtil {
    /**
     * The residentId given here only scopes the database queries and deletes. The records' own
     * residentId comes from each reply's "sfzh" field. Both loads pass "sign" and "6" as the sign
     * and dataType path segments.
     */
    public void gotoHttp(Context context, String token, final String residentId) {

        final MProgressDialog dialog = new MProgressDialog();
        dialog.showProgress("数据更新中...", context);
        loadPressureofMonitor(token, "sign", residentId, "6", new ResultData<Physiology>() {
            @Override
            public void setData(List<Physiology> data) {
                for (Physiology physiology : data) {
                    // This query runs once per incoming record and before that record's delete, so
                    // the branch below sees the table as it stood ahead of this delete.
                    List<Physiology> dataSql = DatabaseUtil.query(App.getUserDatabase(),
                            Physiology.class,
                            "residentId=? and type=?",
                            new String[]{residentId, String.valueOf(1)},
                            null);
                    // Physiology has no unique key, so replace alone would add the reading again.
                    DatabaseUtil.delete(App.getUserDatabase(), Physiology.class, "residentId=? and type=? and monitoringTime=?",
                            new String[]{residentId, "1", physiology.getMonitoringTime()});
                    // Whichever branch runs, it writes after the delete above has cleared any
                    // earlier row for this resident, type and monitoringTime.
                    if (dataSql.size() == 0 || dataSql.contains(physiology.getMonitoringTime())) {
                        DatabaseUtil.insert(App.getUserDatabase(), physiology);
                    } else {
                        DatabaseUtil.replace(App.getUserDatabase(), physiology);
                    }
                }
            }
        });

        // Mirrors the pressure handler with type 2 in the query and delete, so glucose rows are
        // refreshed without touching the same resident's pressure rows.
        loadGlucoseofMonitor(token, "sign", residentId, "6", new ResultData<Physiology>() {
            @Override
            public void setData(List<Physiology> data) {
                for (Physiology physiology : data) {
                    List<Physiology> dataSql = DatabaseUtil.query(App.getUserDatabase(),
                            Physiology.class,
                            "residentId=? and type=?",
                            new String[]{residentId, "2"},
                            null);
                    DatabaseUtil.delete(App.getUserDatabase(), Physiology.class, "residentId=? and type=? and monitoringTime=?",
                            new String[]{residentId, "2", physiology.getMonitoringTime()});
                    if (dataSql.isEmpty() || dataSql.contains(physiology.getMonitoringTime())) {
                        DatabaseUtil.insert(App.getUserDatabase(), physiology);
                    } else {
                        DatabaseUtil.replace(App.getUserDatabase(), physiology);
                    }
                }
            }
        });
        // The dialog closes 3000 ms after both requests start, whether or not they have replied or
        // failed. Handler() with no arguments binds to the calling thread's Looper, so gotoHttp
        // must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismissProgress();
            }
        }, 3000);
    }

    /**
     * 血压
     */
    private void loadPressureofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        // Example: token "abc" and residentId "R1" give getUrl() + "jjjc/abc/sign/xyLastDay/R1/6".
        // Both values go into the path as given, so they must not contain '/'.
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xyLastDay/" + sfzh + "/" + dataType;
        RequestParams params = new RequestParams(url);
        Log.e("TTTG", "HealthMonitoringActivity-loadPressureofMonitor");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a reply whose "code" is the string "0" reaches the callback. Any other
                    // code, or a reply that fails JSON parsing, ends here with nothing written and
                    // the callback never called.
                    if ("0".equals(object.optString("code"))) {
                        JSONArray array = object.optJSONArray("result");
                        List<Physiology> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Physiology physiology = new Physiology();
                            // "type" and "myType" must hold integer text, since Integer.parseInt
                            // throws on anything else, including a missing key.
                            physiology.setInputMethod(Integer.parseInt(obj.optString("type")));
                            physiology.setInputPerson(Integer.parseInt(obj.optString("myType")));
                            physiology.setMonitoringTime(obj.optString("cjsj"));
                            physiology.setType(1);
                            physiology.setResidentId(obj.optString("sfzh"));
                            physiology.setZt(obj.optString("zt"));
                            // detail becomes a JSON object such as
                            // {"systolic":"120","diastolic":"80"}. The values stay strings, and
                            // HashMap gives no fixed key order.
                            Map<String, String> map = new HashMap<>();
                            map.put("systolic", obj.optString("ssy"));
                            map.put("diastolic", obj.optString("szy"));
                            physiology.setDetail(JsonUtil.getJsonString(map));
                            data.add(physiology);
                        }
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures are only logged. The callback is not called, so the
                // database keeps its previous rows.
                Log.e("TTTG", "loadPressureofMonitorError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 血糖
     */
    private void loadGlucoseofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xtLastDay/" + sfzh + "/" + dataType;
        RequestParams params = new RequestParams(url);
        Log.e("TTTG", "HealthMonitoringActivity-loadGlucoseofMonitor");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("0".equals(object.optString("code"))) {
                        JSONArray array = object.optJSONArray("result");
                        List<Physiology> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Physiology physiology = new Physiology();
                            physiology.setInputMethod(Integer.parseInt(obj.optString("type")));
                            physiology.setInputPerson(Integer.parseInt(obj.optString("myType")));
                            physiology.setMonitoringTime(obj.optString("cjsj"));
                            physiology.setType(2);
                            physiology.setResidentId(obj.optString("sfzh"));
                            physiology.setZt(obj.optString("zt"));
                            // Same parsing as the pressure load, except that type is 2 and detail
                            // carries the three glucose fields read from kfxt, chxt and sjxt in
                            // the reply.
                            Map<String, String> map = new HashMap<>();
                            map.put("glucoseBeforeMeal", obj.optString("kfxt"));
                            map.put("glucoseAfterMeal", obj.optString("chxt"));
                            map.put("autoglucose", obj.optString("sjxt"));
                            physiology.setDetail(JsonUtil.getJsonString(map));
                            data.add(physiology);
                        }
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Log.e("TTTG", "loadGlucoseofMonitorError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

/*
 * Static wrappers for the address endpoints under App.getUrl() + "yhzx/{token}/{sign}/": list,
 * save, delete, set default and query default. Each method builds the URL, fires an asynchronous
 * xUtils request and reports through the caller's callback. Responses share one envelope, a "code"
 * that must equal "0" plus a "result" payload. When the code is anything else, no ResultData or
 * ResultBean callback here is invoked, so callers must tolerate silence. Transport errors are
 * handled differently per method; see each onError.
 */
package com.obmevo.palmhealth.util;

import android.text.TextUtils;
import android.util.Log;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.bean.AddressBean;
import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressHttpUtil {

    /**
     * 查询居民地址列表
     * @param token
     * @param sign
     * @param resultData
     */
    public static void loadAddresslist(String token, String sign, final ResultData<AddressBean> resultData) {
        // Only page 1 is requested, with rp=999; no further pages are fetched.
        String addresslistUrl = App.getUrl()+"yhzx/"+token+"/"+sign+"/cydzList?page=1&rp=999";;
        //app.getUrl()/yhzx/{token}/{sign}/cydzList
        Log.e("TTTG", "LoginActivity-loadPressureofMonitorUrl:" + App.getUrl() + "yhzx/.../cydzList");
        RequestParams params = new RequestParams(addresslistUrl);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "loadAddresslistError:" + ex.getMessage());
                ToastUtils.showShort(App.gApp.getApplicationContext(), "地址列表加载失败");
                // Transport failure yields an empty list, the same shape as a server with no
                // addresses, so an empty list alone does not tell the two apart.
                resultData.setData(new ArrayList<AddressBean>());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String addresslist) {
                try {
                    JSONObject object = new JSONObject(addresslist);
                    String code = object.optString("code");
                    // Any other code, or a missing one (optString gives ""), leaves the callback
                    // uncalled.
                    if("0".equals(code)){
                         // result is read as a string and parsed again, which works whether the
                         // server sends an object or a JSON-encoded string of one.
                         String results= object.getString("result");
                         JSONObject ress =new JSONObject(results);
                         // The loop below requires "list" to be present as an array.
                         JSONArray list = ress.optJSONArray("list");
                        List<AddressBean> data =new ArrayList<AddressBean>();
                        //获取数据 进行填充
                         for(int i =0;i<list.length();i++){
                             JSONObject obj = list.getJSONObject(i);
                             AddressBean addressBean =new AddressBean();
                             // id and jmid arrive as strings and must be numeric. A missing key
                             // becomes "" through optString, and parseInt then throws
                             // NumberFormatException, which the JSONException handler does not
                             // catch.
                             addressBean.setId(Integer.parseInt(obj.optString("id")));
                             addressBean.setJmid(Integer.parseInt(obj.optString("jmid")));
                             addressBean.setJd(obj.optString("jd"));
                             addressBean.setWd(obj.optString("wd"));
                             addressBean.setDz(obj.optString("dz"));
                             // mrzt is set to "" when missing or empty, otherwise kept verbatim;
                             // jd, wd and dz are copied as strings, "" when missing.
                             if(TextUtils.isEmpty(obj.optString("mrzt"))){
                                 addressBean.setMrzt("");
                             }else{
                                 addressBean.setMrzt(obj.optString("mrzt"));
                             }
                             data.add(addressBean);
                         }
                        // Called once with the whole list, which is empty when the server's list
                        // has no entries.
                        resultData.setData(data);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加居民地址列表
     * @param token
     * @param sign
     *@param dz
     * @param jd
     * @param wd
     * @param mrzt
     * @param resultData
     */
    public static void load_Add_Addresslist(String token, String sign,  String dz, String jd, String wd, String mrzt, final ResultData<AddressBean> resultData) {
        // Same endpoint as load_modify_Addresslist; this request differs only by sending no "id"
        // form field.
        String addresslistUrl = App.getUrl()+"yhzx/"+token+"/"+sign+"/cydzSave";;
        Log.e("TTTG", "load_Add_Addresslist-:" + App.getUrl() + "yhzx/.../cydzSave");
        RequestParams params = new RequestParams(addresslistUrl);
        // Form body fields; jd and wd are passed on as the strings supplied.
        params.addBodyParameter("dz",dz);
        params.addBodyParameter("jd",jd);
        params.addBodyParameter("wd",wd);
        params.addBodyParameter("mrzt",mrzt);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String addresslist) {
                try {
                    JSONObject object = new JSONObject(addresslist);
                    String code = object.optString("code");
                    if("0".equals(code)){
                        //获取数据 进行填充
                        List<AddressBean> data =new ArrayList<AddressBean>();
                        AddressBean addressBean =new AddressBean();
                        // On success, result carries the saved record's id, wrapped in an
                        // otherwise empty bean inside a one-element list. For example,
                        // {"code":"0","result":"42"} yields one bean with id 42.
                        addressBean.setId(Integer.parseInt(object.optString("result")));
                        data.add(addressBean);
                        resultData.setData(data);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "Add_AddressError:" + ex.getMessage());
                ToastUtils.showShort(App.gApp.getApplicationContext(), "地址添加失败");
                // Failure yields an empty list while success yields exactly one element, so
                // callers can test the size.
                resultData.setData(new ArrayList<AddressBean>());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 修改居民地址列表
     * @param token
     * @param sign
     * @param id
     * @param dz
     * @param jd
     * @param wd
     * @param mrzt
     * @param resultData
     */
    public static void load_modify_Addresslist(String token, String sign, int id, String dz, String jd, String wd, String mrzt, final ResultData<AddressBean> resultData) {
        String addresslistUrl = App.getUrl()+"yhzx/"+token+"/"+sign+"/cydzSave";;

        Log.e("TTTG", "load_modify_Addresslist-:" + App.getUrl() + "yhzx/.../cydzSave");
        RequestParams params = new RequestParams(addresslistUrl);
        // The only difference from load_Add_Addresslist is that the record id travels as an extra
        // form field.
        params.addBodyParameter("id",String.valueOf(id));
        params.addBodyParameter("dz",dz);
        params.addBodyParameter("jd",jd);
        params.addBodyParameter("wd",wd);
        params.addBodyParameter("mrzt",mrzt);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String addresslist) {
                try {
                    JSONObject object = new JSONObject(addresslist);
                    String code = object.optString("code");
                    if("0".equals(code)){
                        //获取数据 进行填充
                        List<AddressBean> data =new ArrayList<AddressBean>();
                        AddressBean addressBean =new AddressBean();
                        // Same parsing as the add path: the response result is read back as an int
                        // id.
                        addressBean.setId(Integer.parseInt(object.optString("result")));
                        data.add(addressBean);
                        resultData.setData(data);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "modify_AddressError:" + ex.getMessage());
                ToastUtils.showShort(App.gApp.getApplicationContext(), "地址修改失败");
                resultData.setData(new ArrayList<AddressBean>());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 删除居民地址列表
     * @param token
     * @param sign
     * @param id
     * @param CallBack
     */
    public static void load_delete(String token, String sign, int id, final HttpDeleteCallBack CallBack) {
        // The id is the last path segment; for example, id 7 ends the URL with "/cydzDel/7".
        String addresslistUrl = App.getUrl()+"yhzx/"+token+"/"+sign+"/cydzDel/"+id;;
        Log.e("TTTG", "load_Add_Addresslist-:" + App.getUrl() + "yhzx/.../cydzDel/" + id);
        try {
            // DeleteRequestUtils performs the request and drives CallBack. Anything it throws
            // synchronously is printed and swallowed here, and this method then reports nothing to
            // CallBack itself.
            DeleteRequestUtils.deleteRequest(addresslistUrl,CallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将居民地址列表的居民地址设置为默认地址
     * @param token
     * @param sign
     * @param id
     * @param resultData
     */
    public static void load_default(String token, String sign, int id, final ResultData<AddressBean> resultData) {
        // POST with no body; the address id travels in the path after mrdzSet.
        String addresslistUrl = App.getUrl()+"yhzx/"+token+"/"+sign+"/mrdzSet/"+id;;
        Log.e("TTTG", "load_default:" + App.getUrl() + "yhzx/.../mrdzSet/" + id);
        RequestParams params = new RequestParams(addresslistUrl);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String addresslist) {
                try {
                    JSONObject object = new JSONObject(addresslist);
                    String code = object.optString("code");
                    if("0".equals(code)){
                        //获取数据 进行填充
                        List<AddressBean> data =new ArrayList<AddressBean>();
                        AddressBean addressBean =new AddressBean();
                        // result is stored as-is in ztbz, the only field set on the returned bean.
                        addressBean.setZtbz(object.optString("result"));
                        data.add(addressBean);
                        resultData.setData(data);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "load_defaultError:" + ex.getMessage());
                // Unlike list, add and modify, the callback is not invoked on error; the caller
                // gets only the toast.
                ToastUtils.showShort(App.gApp.getApplicationContext(), "设置默认地址失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 查询默认地址
     * @param token
     * @param sign
     * @param resultData
     */
    public static void queryDefaultAddress(String token, String sign, final ResultBean<AddressBean> resultData) {

        // This method reports a single bean through ResultBean rather than a list.
        String loginurl = App.getUrl() + "yhzx/" + token + "/" + sign + "/getMrdz";

        RequestParams params = new RequestParams(loginurl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String loginInfo) {
                try {
                    JSONObject object = new JSONObject(loginInfo);
                    String code = object.optString("code");
                    if ("0".equals(code)) {
                        // When code is "0", result must be an object, because the reads below use
                        // it directly.
                        JSONObject obj = object.optJSONObject("result");
                        //获取数据 进行填充
                        AddressBean addressBean = new AddressBean();
                        addressBean.setWd(obj.optString("wd"));
                        addressBean.setJd(obj.optString("jd"));
                        addressBean.setDz(obj.optString("dz"));
                        // optInt turns missing or non-numeric id and jmid into 0 instead of
                        // throwing as in loadAddresslist.
                        addressBean.setId(obj.optInt("id"));
                        addressBean.setJmid(obj.optInt("jmid"));

                        resultData.setData(addressBean);

                    }else{
                        // A non-zero code shows the server's message as a toast, and the callback
                        // is not invoked.
                        loginInfo=object.optString("message");
                        ToastUtils.showShort(App.gApp.getApplicationContext(),loginInfo);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are only logged, with no toast and no callback.
                Log.e("TTTG", "queryDefaultAddressError:" + ex.getMessage());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }





}

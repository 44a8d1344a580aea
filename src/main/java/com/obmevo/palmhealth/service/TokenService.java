/*
 * Refreshes the saved login token. On each start it checks the "isLogin" flag in the private
 * "UserInfo" preferences. When that flag is "yes", it repeats the login GET with the stored
 * username and password and writes the returned token back there. onCreate must open the
 * preferences before onStartCommand reads them. The request is asynchronous through xUtils, so
 * onStartCommand returns before any token is saved.
 */
package com.obmevo.palmhealth.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.obmevo.palmhealth.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TokenService extends Service {
    private  App app;
    private SharedPreferences sp;
    @Override
    public void onCreate() {
        super.onCreate();
       app =App.getApp();
        sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TTTG","进入onStartCommand");
        // A missing flag counts as "no", so nothing is sent until a login has been recorded.
        String isLogin = sp.getString("isLogin", "no");
        if("yes".equals(isLogin)){//登录成功后才执行获取token的方法
            gotoLogin(sp.getString("username", ""),sp.getString("password", ""));

        }
        // The service is not recreated after the process is killed; a new start command is needed.
        return START_NOT_STICKY;
    }
    /**
     * 登录方法
     * @param username
     * @param password
     */
    private void gotoLogin(String username, String password) {
        String loginurl =null;
        // 按客户端版本选择登录接口
        if("zhoushanjiankang".equals("zhoushanjiankang")){
            // Only the password is URI-encoded, so characters like "/" in it cannot split the
            // path.
            loginurl = App.getUrl()+"common/loginBySfzh/RC.APP/"+username+"/"+Uri.encode(password);
        }else if("wandinjiankang".equals("zhoushanjiankang")){
            loginurl = App.getUrl()+"common/login/RC.APP/"+username+"/"+Uri.encode(password);
        }

        RequestParams params =new RequestParams(loginurl);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String loginInfo) {
                new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(loginInfo);
                    JSONObject object2=object.optJSONObject("result");

                    // Without a "result" object the saved token is left as it was; a "result"
                    // lacking "token" throws JSONException, which is only printed.
                    if(object2!=null){
                        String token=object2.getString("token");
                        //保存token
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("token", token);
                        editor.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged and the old token stays.
                Log.e("TTTG","TokenServiceError:"+ex.getMessage());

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

/*
 * Application class that reads a semicolon-separated url pair from the assets config.xml into
 * static fields at startup. It then registers template types and initializes xUtils, an EaseHelp
 * instance and JPush. It keeps its single instance in gApp, which the static helpers use to reach
 * the shared preferences and the common and per-account databases. Session state (account, udid,
 * idcard, index and the verify listeners) lives on the instance, and a non-null account counts as
 * logged in. startAlarm and stopAlarm schedule and cancel repeated TokenService starts, and exit
 * returns to StartActivity and cancels that alarm.
 */
package com.obmevo.palmhealth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obmevo.framework.BaseAppliacation;
import com.obmevo.framework.config.TemplateConfig;
import com.obmevo.framework.util.XmlUtil;
import com.obmevo.palmhealth.activity.LoginActivity;
import com.obmevo.palmhealth.activity.StartActivity;
import com.obmevo.palmhealth.bean.DateTemplate;
import com.obmevo.palmhealth.bean.GoodList;
import com.obmevo.palmhealth.bean.SectionTemplate;
import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.database.UserOpenHelper;
import com.obmevo.palmhealth.service.TokenService;
import com.obmevo.palmhealth.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xutils.x;

public class App extends BaseAppliacation {
    public static String URL;
    public static String IP;
    public static String WX;
    public static final String ip = "192.168.20.252";
    public static final String port = "88";

    public static final String AdminPhone = "000-00000000";
    public static String SUBMIT_NUM;

    /**
     * This reads gApp, so it works only after onCreate has set it.
     */
    public static SharedPreferences getPreferences() {
        return gApp.getSharedPreferences("UserInfo", MODE_PRIVATE);
    }
    /**
     * This is set in onCreate and is null before then, so the static helpers that read it must not
     * run earlier.
     */
    public static App gApp;

    public static App getApp() {
        return gApp;
    }


    /**
     * This returns IP, the part of the config url before the semicolon, with a trailing slash, and
     * not the full URL.
     */
    public static String getUrl() {
        return IP;
    }

    public static String getWebUrl() {
        return WX;
    }
    public static GoodList goodList;
    public EaseHelp easeHelp;
    public static boolean isVideoCalling = false;
    public static boolean isVoiceCalling = false;

    public interface OnVerifyListener {
        void onVerifyEnd();
    }

    private String idcard;
    /**
     * getOnVerifyListeners hands out this list itself, so callers can read or change it directly.
     */
    private List<OnVerifyListener> onVerifyListeners = new ArrayList<>();
    private int index;

    private String account;
    private String udid;

    /**
     * Login depends only on account being non-null, so an empty string still counts as logged in.
     */
    public boolean isLogin() {
        return !(account == null);
    }

    public boolean isBind() {
        return !TextUtils.isEmpty(idcard);
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * CLEAR_TOP with NEW_TASK lets this start run from the application context and clears the
     * activities above an existing StartActivity. The token alarm is then cancelled.
     */
    public void exit() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopAlarm();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String accout) {
        this.account = accout;
    }

    /**
     * When logged in this returns the stored udid, which stays null if setUdid was never called.
     * Otherwise it returns DeviceUtil.getDeviceId.
     */
    public String getUdid() {
        return isLogin() ? udid : DeviceUtil.getDeviceId(this);
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void addOnVerifyListener(OnVerifyListener onVerifyListener) {
        onVerifyListeners.add(onVerifyListener);
    }

    public void removeOnVerifyListener(OnVerifyListener onVerifyListener) {
        onVerifyListeners.remove(onVerifyListener);
    }

    public List<OnVerifyListener> getOnVerifyListeners() {
        return onVerifyListeners;
    }
    public static GoodList getGoodList() {
        return goodList;
    }

    public static SQLiteDatabase getCommonDatabase() {
        return CommonOpenHelper.getDatabase(gApp);
    }

    /**
     * The database is opened for the current account, so call this only after setAccount.
     */
    public static SQLiteDatabase getUserDatabase() {
        Log.i("TTTG","gApp.getAccount()"+gApp.getAccount());
        return UserOpenHelper.getDatabase(gApp, gApp.getAccount());
    }
    public static void gotoLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * This returns false for a null context or when there is no active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        // MultiDex is installed before super.onCreate so that classes in secondary dex files can
        // load during setup.
        MultiDex.install(this);
        super.onCreate();
        gApp = this;
        goodList = new GoodList();
        try {
            Element element = XmlUtil.getDocumentElement(getAssets().open("config.xml"));
            Node node = element.getElementsByTagName("url").item(0);
            URL = node.getTextContent();
            // The url text must contain a semicolon; with none, indexOf gives -1 and substring
            // throws. For example, a text of a;b gives IP a and WX b, and each then gains a
            // trailing slash.
            IP = URL.substring(0,URL.indexOf(";"));
            WX = URL.substring(URL.indexOf(";")+1,URL.length());
            Log.i("TTTG","ip"+IP);
            Log.i("TTTG","WX"+WX);
            // Slashes are added after the split, so URL keeps both parts and gains a slash only at
            // its very end.
            if (!URL.endsWith("/"))
                URL += "/";
            if (!IP.endsWith("/"))
                IP += "/";
            if (!WX.endsWith("/"))
                WX += "/";
            // submitNum is optional, and SUBMIT_NUM stays null when the tag is missing.
            node = element.getElementsByTagName("submitNum").item(0);
            if (node!= null)
                SUBMIT_NUM = node.getTextContent();
        } catch (IOException e) {
            // An IOException from reading config.xml is only printed, and setup continues with the
            // url fields left unset.
            e.printStackTrace();
        }

        TemplateConfig.putTemplate("section", SectionTemplate.class);
        TemplateConfig.putTemplate("date", DateTemplate.class);
        x.Ext.init(this);
        easeHelp = new EaseHelp();
        easeHelp.init();
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
    }

    public void startAlarm() {
        Log.e("TTTG","start alarm");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent collectIntent = new Intent(this, TokenService.class);
        // The same intent with request code 0 gives a matching PendingIntent, so cancel removes
        // any earlier schedule.
        PendingIntent collectSender = PendingIntent.getService(this, 0,
                collectIntent, 0);
        // Cancelling first keeps a single schedule. The first run comes 31 minutes from now
        // (31*60*1000 = 1,860,000 ms) and then repeats at that interval on elapsed time, without
        // waking the device.
        am.cancel(collectSender);

        // 每31分钟启动一次TokenService
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 31 * 60 * 1000,
                31 * 60 * 1000, collectSender);
    }

    public void stopAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent collectIntent = new Intent(this, TokenService.class);
        // This builds the same PendingIntent as startAlarm so that cancel matches it.
        PendingIntent collectSender = PendingIntent.getService(this, 0,
                collectIntent, 0);
        am.cancel(collectSender);
    }
}

/*
 * Opens a per-account database named after the account, with "no_account" used when none is given.
 * getDatabase caches one helper in a static field and builds a new one when the account changes.
 * When a real account has no file yet but no_account.db exists, that file is renamed to the
 * account's name before the first open, so data entered without an account carries over. addTables
 * then creates the tables and seeds default rows, choosing banner flags from the App's login and
 * bind state.
 */
package com.obmevo.palmhealth.database;

import android.content.Context;
import android.util.Log;

import com.obmevo.framework.database.BaseSQLiteOpenHelper;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.bean.Baby;
import com.obmevo.palmhealth.bean.Banner;
import com.obmevo.palmhealth.bean.ChildHeight;
import com.obmevo.palmhealth.bean.ChildWeight;
import com.obmevo.palmhealth.bean.Contact;
import com.obmevo.palmhealth.bean.DataUpdate;
import com.obmevo.palmhealth.bean.Drug;
import com.obmevo.palmhealth.bean.Fat;
import com.obmevo.palmhealth.bean.Function;
import com.obmevo.palmhealth.bean.GravidaWeight;
import com.obmevo.palmhealth.bean.Obesity;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.bean.Setting;
import com.obmevo.palmhealth.bean.SettingInfo;
import com.obmevo.palmhealth.bean.Weight;
import com.obmevo.palmhealth.bean.WeightMonitor;
import com.obmevo.palmhealth.bean.YunfuHealth;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class UserOpenHelper extends BaseSQLiteOpenHelper {
    private String account;
    private static UserOpenHelper userOpenHelper;
    private static final int VERSION = 1;
    private App app;

    /**
     * 创建/或升级数据库
     */
    public static SQLiteDatabase getDatabase(Context context, String account) {
        // A null account maps to the same file as an explicit "no_account".
        if (account == null) {
            account = "no_account";
        }
        // Asking for a different account replaces the cached helper. The previous helper is
        // closed before it is replaced.
        if (userOpenHelper == null || !account.equals(userOpenHelper.account)) {
            if (userOpenHelper != null) {
                userOpenHelper.close();
            }
            userOpenHelper = new UserOpenHelper(context, account);
            // Example: for account "abc" with no_account.db present and abc.db absent, the file
            // becomes abc.db. This must run before getWritableDatabase below, or the helper would
            // open a new abc.db first. When abc.db already exists the move is skipped and that
            // file is left as it is.
            if (!"no_account".equals(account) && context.getDatabasePath("no_account.db").exists()
                    && !context.getDatabasePath(account + ".db").exists()) {
                userOpenHelper.initUserDatabase(context);
            }
        }
        return userOpenHelper.getWritableDatabase("");
    }

    public UserOpenHelper(Context context, String account) {
        super(context, account + ".db", null, VERSION);
        this.account = account;
        // The application object must be an App, or this cast throws ClassCastException; addTables
        // reads login and bind state from it.
        app = (App) context.getApplicationContext();
    }

    @Override
    protected void addTables(SQLiteDatabase db, int startVersion) {
        super.addTables(db, startVersion);
        switch (startVersion) {
            case 0:
                DatabaseUtil.createTable(db, Banner.class);
                DatabaseUtil.createTable(db, Function.class);
                DatabaseUtil.createTable(db, Obesity.class);
                DatabaseUtil.createTable(db, GravidaWeight.class);
                DatabaseUtil.createTable(db, ChildHeight.class);
                DatabaseUtil.createTable(db, ChildWeight.class);
                DatabaseUtil.createTable(db, Setting.class);
                DatabaseUtil.createTable(db, DataUpdate.class);
                DatabaseUtil.createTable(db, Drug.class);
                DatabaseUtil.createTable(db, Baby.class);
                DatabaseUtil.createTable(db, Weight.class);
                DatabaseUtil.createTable(db, Fat.class);
                DatabaseUtil.createTable(db, YunfuHealth.class);
                DatabaseUtil.createTable(db, WeightMonitor.class);
                createTableWithIndex(db, Physiology.class, new String[]{"monitoringTime"});
                // App state is read only here, while the tables are being created, so the banner
                // flags reflect the login and bind state at that moment.
                if (app.isLogin() && app.isBind()) {
                    // 已登录才显示血糖，血压相关的
                    DatabaseUtil.insert(db, new Banner("天气", true));
                    DatabaseUtil.insert(db, new Banner("健康小贴士", true));
                    DatabaseUtil.insert(db, new Banner("肥胖曲线图", false));
                    DatabaseUtil.insert(db, new Banner("血压趋势图", true));
                    DatabaseUtil.insert(db, new Banner("血糖趋势图", true));
                    DatabaseUtil.insert(db, new Banner("儿童身高曲线图", false));
                    DatabaseUtil.insert(db, new Banner("儿童体重曲线图", false));
                    DatabaseUtil.insert(db, new Banner("孕妇体重曲线图", false));
                } else {
                    DatabaseUtil.insert(db, new Banner("天气", true));
                    DatabaseUtil.insert(db, new Banner("健康小贴士", true));
                    DatabaseUtil.insert(db, new Banner("肥胖曲线图", true));
                    DatabaseUtil.insert(db, new Banner("血压趋势图", false));
                    DatabaseUtil.insert(db, new Banner("血糖趋势图", false));
                    DatabaseUtil.insert(db, new Banner("儿童身高曲线图", false));
                    DatabaseUtil.insert(db, new Banner("儿童体重曲线图", false));
                    DatabaseUtil.insert(db, new Banner("孕妇体重曲线图", false));
                }
                DatabaseUtil.insert(db, new Function("用药指南"));
                DatabaseUtil.insert(db, new Function("中医体质辨识"));
                DatabaseUtil.insert(db, new Function("肥胖评估"));
                // No break follows, so a start version of 0 falls through into case 1 and a new
                // database also gets the SettingInfo, Attention and Contact tables.
                DatabaseUtil.insert(db, new Setting());
            case 1:
                DatabaseUtil.createTable(db, SettingInfo.class);
                // Exactly one SettingInfo row is seeded, with dormancy 60 and lockType -1.
                SettingInfo settingInfo = new SettingInfo();
                settingInfo.dormancy = 60;
                settingInfo.lockType = -1;
                DatabaseUtil.insert(db, settingInfo);
                DatabaseUtil.createTable(db, Attention.class);
                DatabaseUtil.createTable(db, Contact.class);
                break;
        }
    }

    /**
     * Moves no_account.db and its journal to the account's file names. It is only
     * called before the helper first opens the database.
     */
    private void initUserDatabase(Context context) {
        // A File names a path and is not changed by renameTo, so the log line below prints the old
        // no_account.db path.
        File file = context.getDatabasePath("no_account.db");
        file.renameTo(context.getDatabasePath(account + ".db"));
        Log.i("TTTG", "FILE" + file);
        // The journal belongs to the old file name. It is moved with the database so it is not left
        // beside a later no_account.db.
        context.getDatabasePath("no_account.db-journal").renameTo(context.getDatabasePath(account + ".db-journal"));
    }
}

/*
 * Opens the shared common.db through the framework's BaseSQLiteOpenHelper, creating the Pregnancy
 * and WeightBean tables when the base class reports a start version of 0. One helper is cached in
 * a static field, so every caller of getDatabase shares the same database.
 */
package com.obmevo.palmhealth.database;

import android.content.Context;

import com.obmevo.framework.database.BaseSQLiteOpenHelper;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.bean.Pregnancy;
import com.obmevo.palmhealth.bean.WeightBean;

import net.sqlcipher.database.SQLiteDatabase;

public class CommonOpenHelper extends BaseSQLiteOpenHelper {
    private static CommonOpenHelper commonOpenHelper;
    private static final int VERSION = 1;

    /**
     * 创建/或升级数据库
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // The helper is built on the first call only; the Context from that call is kept and later
        // Contexts are ignored.
        if (commonOpenHelper == null) {
            commonOpenHelper = new CommonOpenHelper(context);
        }
        return commonOpenHelper.getWritableDatabase("");
    }

    public CommonOpenHelper(Context context) {
        super(context, "common.db", null, VERSION);
    }

    @Override
    protected void addTables(SQLiteDatabase db, int startVersion) {
        // The base class's tables are added first; for any start version other than 0 this method
        // adds nothing of its own.
        super.addTables(db, startVersion);
        switch (startVersion) {
            case 0:
                DatabaseUtil.createTable(db, Pregnancy.class);
                DatabaseUtil.createTable(db, WeightBean.class);
                break;
        }
    }
}

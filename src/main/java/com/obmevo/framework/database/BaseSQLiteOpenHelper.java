package com.obmevo.framework.database;

import android.content.Context;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper whose tables are added by version steps: a new database runs addTables(db, 0), an
 * upgrade runs addTables(db, oldVersion), so a subclass lists its tables in a switch on
 * startVersion whose cases fall through.
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

    public BaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        addTables(db, 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        addTables(db, oldVersion);
    }

    /**
     * Creates the tables added after startVersion. Nothing here; subclasses call it through super.
     */
    protected void addTables(SQLiteDatabase db, int startVersion) {
    }

    /**
     * Creates the table of the class (see DatabaseUtil.createTable) and an index over the given
     * columns.
     */
    protected void createTableWithIndex(SQLiteDatabase db, Class<?> clazz, String[] columns) {
        DatabaseUtil.createTable(db, clazz);
        String table = clazz.getSimpleName();
        db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + TextUtils.join("_", columns)
                + " ON " + table + " (" + TextUtils.join(",", columns) + ")");
    }
}

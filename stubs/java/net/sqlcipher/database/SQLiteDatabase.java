// Stand-in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android). The real library encrypts the
// file with native code that cannot load on the Robolectric JVM; this one wraps a plain, unencrypted
// android.database.sqlite.SQLiteDatabase and passes every call through.
package net.sqlcipher.database;

import android.content.ContentValues;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Only ever passed as null (no custom cursors); kept for the constructor signature. */
    public interface CursorFactory {
    }

    /** The conflict algorithm of INSERT OR REPLACE, for insertWithOnConflict (same value as Android's). */
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public void close() {
        db.close();
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    /** A plain android cursor under the net.sqlcipher.Cursor interface. */
    private static class CursorWrapper extends android.database.CursorWrapper implements Cursor {
        CursorWrapper(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}

package com.obmevo.framework.database;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Maps beans to tables by reflection. The table is the class's simple name; the columns are its
 * public non-static fields of type String, int, long, boolean, float or double (booleans stored
 * as 0/1), plus an implicit "_id INTEGER PRIMARY KEY AUTOINCREMENT" that no bean field holds.
 * Beans need a public no-argument constructor. Selection arguments are bound, never inlined.
 */
public class DatabaseUtil {

    public static void createTable(SQLiteDatabase db, Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(clazz.getSimpleName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getFields(clazz)) {
            Class<?> type = field.getType();
            String sqlType = type == String.class ? "TEXT"
                    : type == float.class || type == double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(sqlType);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    public static void insert(SQLiteDatabase db, Object bean) {
        db.insert(bean.getClass().getSimpleName(), null, getValues(bean));
    }

    /**
     * INSERT OR REPLACE: a row that clashes with a unique key or index of the table is replaced.
     */
    public static void replace(SQLiteDatabase db, Object bean) {
        db.insertWithOnConflict(bean.getClass().getSimpleName(), null, getValues(bean),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes every field of the bean into the rows matched by where; a null where means all rows.
     */
    public static void update(SQLiteDatabase db, Object bean, String where, String[] args) {
        db.update(bean.getClass().getSimpleName(), getValues(bean), where, args);
    }

    /**
     * Deletes the rows matched by where; a null where means all rows.
     */
    public static void delete(SQLiteDatabase db, Class<?> clazz, String where, String[] args) {
        db.delete(clazz.getSimpleName(), where, args);
    }

    /**
     * Rows matched by where (null for all), ordered by orderBy, which goes into the SQL as it is
     * (so "_id desc limit 10" works). Never null.
     */
    public static <T> List<T> query(SQLiteDatabase db, Class<T> clazz, String where, String[] args, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(clazz.getSimpleName());
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        List<Field> fields = getFields(clazz);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                T bean = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        set(field, bean, cursor, index);
                    }
                }
                list.add(bean);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row matched by where, or null.
     */
    public static <T> T query(SQLiteDatabase db, Class<T> clazz, String where, String... args) {
        List<T> list = query(db, clazz, where, args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getFields()) {
            Class<?> type = field.getType();
            if (!Modifier.isStatic(field.getModifiers())
                    && (type == String.class || type == int.class || type == long.class
                    || type == boolean.class || type == float.class || type == double.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues getValues(Object bean) {
        ContentValues values = new ContentValues();
        for (Field field : getFields(bean.getClass())) {
            String name = field.getName();
            Object value = get(field, bean);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else {
                values.put(name, (Double) value);
            }
        }
        return values;
    }

    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object bean, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(bean, cursor.getString(index));
        } else if (type == int.class) {
            field.setInt(bean, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(bean, cursor.getLong(index));
        } else if (type == boolean.class) {
            field.setBoolean(bean, cursor.getInt(index) != 0);
        } else if (type == float.class) {
            field.setFloat(bean, cursor.getFloat(index));
        } else {
            field.setDouble(bean, cursor.getDouble(index));
        }
    }
}

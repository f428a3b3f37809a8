/*
 * Maps objects of T to SQLite rows by reflection: the constructor collects T's public non-static
 * fields once, createTable turns them into columns, insertOrReplace reads them into ContentValues,
 * and query builds new T objects and fills them from cursor columns. update and delete pass
 * straight to the database.
 */
package com.lantalio.imsdk.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A table made from a class's public instance fields (String as TEXT, numbers and booleans as
 * INTEGER, "id" the primary key), named after the class unless setTableName says otherwise.
 */
public class DAOHelper<T> {
    private final SQLiteOpenHelper helper;
    private final Class<T> clazz;
    private final List<Field> fields = new ArrayList<>();
    private String tableName;

    public DAOHelper(SQLiteOpenHelper helper, Class<T> clazz, String password) {
        this.helper = helper;
        this.clazz = clazz;
        this.tableName = clazz.getSimpleName();
        // getFields returns public fields, inherited ones included, in no order the language
        // guarantees, so the column order of createTable is not fixed.
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // For IMMessage this yields columns such as id TEXT PRIMARY KEY, time INTEGER and type
            // INTEGER; a long and a boolean both become INTEGER.
            sql.append(i == 0 ? "" : ", ").append(field.getName())
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER")
                    .append("id".equals(field.getName()) ? " PRIMARY KEY" : "");
        }
        // IF NOT EXISTS leaves an existing table as it is, so a field added to T later gets no
        // column here.
        db.execSQL(sql.append(")").toString());
    }

    public void insertOrReplace(T item) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(item);
                if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, which query turns back into true with != 0.
                    value = (Boolean) value ? 1 : 0;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof String) {
                    values.put(field.getName(), (String) value);
                } else {
                    // Any value that is neither String nor Boolean must be a Number, or the cast
                    // throws ClassCastException.
                    values.put(field.getName(), ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // CONFLICT_REPLACE replaces the old row when its primary key id already exists, so saving
        // a message twice keeps one row.
        helper.getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The rows that match the selection, its values given as parameters. */
    public List<T> query(String selection, String[] args, String orderBy) {
        List<T> result = new ArrayList<>();
        // A null column list selects every column; try-with-resources closes the cursor even when
        // reflection fails.
        try (Cursor cursor = helper.getReadableDatabase().query(tableName, null, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // T needs an accessible no-argument constructor.
                T item = clazz.newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    Class<?> type = field.getType();
                    // A column missing from the table or holding NULL leaves the field at the
                    // value the constructor gave it.
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    } else if (type == String.class) {
                        field.set(item, cursor.getString(column));
                    } else if (type == long.class) {
                        field.setLong(item, cursor.getLong(column));
                    } else if (type == boolean.class) {
                        field.setBoolean(item, cursor.getInt(column) != 0);
                    } else {
                        field.setInt(item, cursor.getInt(column));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection errors come out unchecked as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return result;
    }

    public int update(ContentValues values, String where, String... args) {
        // A null where changes every row; the result is the number of rows changed.
        return helper.getWritableDatabase().update(tableName, values, where, args);
    }

    public int delete(String where, String... args) {
        return helper.getWritableDatabase().delete(tableName, where, args);
    }
}

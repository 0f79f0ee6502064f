// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the app's database, "Application.db". Tables are created on first use of their class.
 */
public final class ActiveAndroid {

    /** The database file name, in the context's database folder. */
    private static final String DATABASE_NAME = "Application.db";

    private static volatile SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = ConcurrentHashMap.newKeySet();

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the given context, closing any database opened before.
     */
    public static void initialize(Context context) {
        SQLiteDatabase old = sDatabase;
        sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        sCreated.clear();
        if (old != null && old != sDatabase) {
            old.close();
        }
    }

    public static void beginTransaction() {
        database().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public static void endTransaction() {
        database().endTransaction();
    }

    /**
     * Internal, for the query classes: creates the table of the class if needed and returns its
     * name.
     */
    public static String table(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        String name = table != null ? table.name() : type.getSimpleName();
        if (sCreated.contains(type)) {
            return name;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.columns(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        database().execSQL(sql.append(')').toString());
        sCreated.add(type);
        return name;
    }

    /**
     * Internal, for the query classes: runs a SELECT with its ? arguments bound and returns the
     * filled models.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, final Object[] args) {
        Cursor cursor = database().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                    SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                model.read(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Internal, for the query classes: runs a write statement with its ? arguments bound.
     */
    public static void exec(String sql, Object[] args) {
        database().execSQL(sql, args);
    }

    static SQLiteDatabase database() {
        SQLiteDatabase database = sDatabase;
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return database;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}

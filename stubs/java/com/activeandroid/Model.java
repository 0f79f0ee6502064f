// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored models. Each @Column field of the class and its superclasses is a column;
 * the row id is kept in the "Id" column. The id is transient so Gson neither needs nor sets it.
 */
public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the model when it has no id yet and keeps the new id, else updates the row with
     * its id.
     */
    public void save() {
        String table = ActiveAndroid.table(getClass());
        ContentValues values = values();
        if (mId == null) {
            mId = ActiveAndroid.database().insertOrThrow(table, "Id", values);
        } else if (values.size() > 0) {
            ActiveAndroid.database().update(table, values, "Id = ?",
                    new String[] {String.valueOf(mId)});
        }
    }

    /** Returns the @Column fields of the class and its superclasses, superclasses first. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /** Fills the id and the column fields from the cursor's current row. */
    void read(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columns(getClass())) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(i)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == String.class) {
                field.set(this, cursor.getString(i));
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(i));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(i));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(i));
            } else {
                field.set(this, cursor.getLong(i) != 0);
            }
        }
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1L : 0L;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}

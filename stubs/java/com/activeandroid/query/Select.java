// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query that reads rows: {@code new Select().from(Type.class).where(...).execute()}.
 */
public final class Select {

    /** Reads from the table of the given model class. */
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}

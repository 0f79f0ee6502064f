// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts an update: {@code new Update(Type.class).set("a = 1").where("b = ?", b).execute()}.
 */
public final class Update {

    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /** Sets columns with the given SQL, used as written. */
    public Set set(String clause) {
        return new Set(mType, clause);
    }
}

// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * An update of one table, with optional where clauses.
 */
public final class Set {

    private final Class<? extends Model> mType;
    private final String mSet;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    Set(Class<? extends Model> type, String set) {
        mType = type;
        mSet = set;
    }

    /**
     * Adds an SQL condition, used as written; its ? arguments are bound. Several calls are
     * joined with AND.
     */
    public Set where(String clause, Object... args) {
        From.where(mWhere, mArgs, clause, args);
        return this;
    }

    /** Runs UPDATE table SET ... WHERE ... on the matching rows (all rows without a where). */
    public void execute() {
        ActiveAndroid.exec("UPDATE " + ActiveAndroid.table(mType) + " SET " + mSet + mWhere,
                mArgs.toArray());
    }
}

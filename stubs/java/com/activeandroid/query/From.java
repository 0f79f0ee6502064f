// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A select or delete on one table, with optional where clauses.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * Adds an SQL condition, used as written; its ? arguments are bound. Several calls are
     * joined with AND.
     */
    public From where(String clause, Object... args) {
        where(mWhere, mArgs, clause, args);
        return this;
    }

    /** Appends a where clause and its arguments; From and Set share it. */
    static void where(StringBuilder where, List<Object> whereArgs, String clause, Object[] args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) {
            Collections.addAll(whereArgs, args);
        }
    }

    /**
     * For a select, returns the matching models in Id order as a new ArrayList. For a delete,
     * removes the matching rows (all rows without a where) and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = ActiveAndroid.table(mType);
        if (mDelete) {
            ActiveAndroid.exec("DELETE FROM " + table + mWhere, mArgs.toArray());
            return new ArrayList<>();
        }
        return ActiveAndroid.query((Class<T>) mType,
                "SELECT * FROM " + table + mWhere + " ORDER BY Id", mArgs.toArray());
    }
}

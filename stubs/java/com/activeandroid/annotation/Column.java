// Small stand-in for ActiveAndroid, written for this project (not the real library). It does
// real storage on Android's SQLite.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Model field that is stored in a column. Fields without it are not stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** SQLite's conflict actions, used in the column's UNIQUE rule. */
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    /** The column name. */
    String name();

    /** Whether the column gets a UNIQUE rule. */
    boolean unique() default false;

    /** What SQLite does when a write breaks the UNIQUE rule. */
    ConflictAction onUniqueConflict() default ConflictAction.ABORT;
}

/*
 * Holds four average values as text in the Averages table; Gson fills these rows from the
 * overall-average list in GradeResult.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Averages")
public class Average extends Model {
    /**
     * Each column is unique with REPLACE, so saving a row whose value in any of these columns
     * matches an existing row deletes that row and inserts this one.
     */
    @Column(name = "avg1", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String avarage1;
    @Column(name = "avg2", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String avarage2;
    @Column(name = "avg3", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String avarage3;
    @Column(name = "avg4", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String avarage4;
}

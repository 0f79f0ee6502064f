/*
 * A named enrollment record stored in EnrollModel. Saving one whose name already exists replaces
 * the old row.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "EnrollModel")
public class EnrollModel extends Model {
    @Column(name = "name", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String name;
    public List<EnrollChild> requirements;
}

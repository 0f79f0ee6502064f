/*
 * One ranked student, with ID, name, major and average, that Gson reads from abbreviated JSON keys
 * and the Ranker table stores.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Ranker")
public class Ranker extends Model {
    /**
     * Unique with REPLACE on student_id, so saving a ranker whose ID is already stored overwrites
     * that row.
     */
    @SerializedName("stdid")
    @Column(name = "student_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String studentID;
    @SerializedName("stdname")
    @Column(name = "studentName")
    public String studentName;
    @SerializedName("majorname")
    @Column(name = "majorName")
    public String majorName;
    /**
     * The JSON key is spelled avarage and has to match exactly.
     */
    @SerializedName("avarage")
    @Column(name = "average")
    public String average;
}

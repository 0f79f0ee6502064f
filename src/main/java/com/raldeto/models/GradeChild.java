/*
 * One subject result, with name, total, grade and term, that Gson reads and that can be stored in
 * the GradeChild table.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "GradeChild")
public class GradeChild extends Model {
    /**
     * Gson reads this from the JSON key subjectname; the other fields use their own names as keys.
     */
    @Column(name = "subject")
    @SerializedName("subjectname")
    public String subject;
    @Column(name = "total")
    public String total;
    @Column(name = "grade")
    public String grade;
    @Column(name = "term")
    public String term;
}

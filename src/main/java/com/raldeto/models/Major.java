/*
 * A track read from JSON, with its name under TrakName and its major names under Majors. Only the
 * name has a column, so majors is not saved with the row.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "Major")
public class Major extends Model implements MajorModel {
    @SerializedName("TrakName")
    @Column(name = "name")
    public String name;
    @SerializedName("Majors")
    public List<String> majors;
}

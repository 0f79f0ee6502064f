/*
 * Maps one about-page entry that Gson fills from JSON and that ActiveAndroid can save as a row of
 * the AboutActivity table.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "AboutActivity")
public class About extends Model {
    @Column(name = "title")
    public String title;
    @SerializedName("Description")
    @Column(name = "description")
    public String description;
}

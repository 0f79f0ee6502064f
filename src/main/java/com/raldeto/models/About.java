package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "AboutActivity")
public class About extends Model {
    public String title;
    @SerializedName("Description")
    public String description;
}

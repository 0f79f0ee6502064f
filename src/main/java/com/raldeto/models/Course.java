/*
 * Gson shape pairing a class name, from JSON ClassName, with the list of course names under
 * Courses.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Course {
    @SerializedName("ClassName")
    public String name;
    @SerializedName("Courses")
    public List<String> names;
}

/*
 * Gson wrapper holding the institutes parsed from posts, plus a message string from the same
 * response.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstituteResult {
    @SerializedName("posts")
    public List<Institute> institutes;
    public String message;


}

/*
 * Gson shape that pairs a user ID with a student ID, read from UserID and StudentID.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("UserID")
    public String userID;
    @SerializedName("StudentID")
    public String studentID;
}

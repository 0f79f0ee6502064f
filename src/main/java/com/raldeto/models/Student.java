/*
 * Student profile that Gson reads in full and the Student table stores in part: phone, email, name
 * and major. The major comes from the JSON key MajorNameAr.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Student")
public class Student extends Model {
    @SerializedName("Phone")
    @Column(name = "phone")
    public String phone;
    @SerializedName("Email")
    @Column(name = "email")
    public String email;
    @SerializedName("Name")
    @Column(name = "name")
    public String name;
    @SerializedName("MajorNameAr")
    @Column(name = "major")
    public String major;
    @SerializedName("ClassName")
    public String className;
    @SerializedName("StudentID")
    public String studentID;
}

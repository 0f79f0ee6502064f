/*
 * One instructor with name, phone, available hours and speciality, which Gson reads and the
 * Instructor table stores.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Instructor")
public class Instructor extends Model {
    @SerializedName("Name")
    @Column(name = "name")
    public String name;
    @SerializedName("phoneNumber")
    @Column(name = "number")
    public String number;
    /**
     * The JSON key is spelled AvialableTime. Gson matches it exactly, so this spelling has to
     * stay.
     */
    @SerializedName("AvialableTime")
    @Column(name = "time")
    public String availableTime;
    @Column(name = "speciality")
    public String speciality;
}

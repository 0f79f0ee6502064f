/*
 * Describes one institute, with bilingual names and descriptions, contacts, logo, staff, notes,
 * coordinates and address, as Gson reads it and as the Institute table stores it. Most fields have
 * both a JSON key and a column name, and the two often differ.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Institute")
public class Institute extends Model {
    @SerializedName("EnName")
    @Column(name = "englishName")
    public String englishName;
    @SerializedName("ArName")
    @Column(name = "arabicName")
    public String arabicName;
    /**
     * The JSON keys for email and phone begin with a lowercase l, not a capital I. Gson matches
     * keys exactly, so this spelling has to match the server's.
     */
    @SerializedName("lnstituteEmail")
    @Column(name = "email")
    public String email;
    @SerializedName("lnstitutePhone")
    @Column(name = "phone")
    public String phone;
    @SerializedName("EnDescription")
    @Column(name = "englishDescription")
    public String englishDescription;
    @SerializedName("ArDescription")
    @Column(name = "arabicDescription")
    public String arabicDescription;
    @SerializedName("InstituteLogo")
    @Column(name = "logo")
    public String logo;
    /**
     * Unique with REPLACE, so saving an institute whose ID is already stored deletes the old row
     * first. Re-saving a fetched list therefore updates rows instead of duplicating them.
     */
    @SerializedName("InstituteID")
    @Column(name = "institude_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String instituteID;
    @SerializedName("Administrator")
    @Column(name = "administrator")
    public String administrator;
    @SerializedName("CourseManager")
    @Column(name = "course")
    public String courseManager;
    @SerializedName("LabManager")
    @Column(name = "lab")
    public String labManager;
    @SerializedName("GeneralAdmin")
    @Column(name = "admin")
    public String generalManager;
    @SerializedName("Notes")
    @Column(name = "notes")
    public String notes;
    /**
     * Latitude is read from the JSON key altitude and kept as text in column lat.
     */
    @SerializedName("altitude")
    @Column(name = "lat")
    public String latitude;
    @SerializedName("longitude")
    @Column(name = "lng")
    public String longitude;
    @SerializedName("Address")
    @Column(name = "address")
    public String address;
    @SerializedName("StudyTime")
    public String studyTime;


}

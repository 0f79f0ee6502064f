/*
 * Gson target for the grades response, whose JSON keys are Arabic text. Each term or course
 * section maps to its own GradeChild list, and the overall average maps to Average rows. A key
 * missing from the JSON leaves its list null.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GradeResult {
    @SerializedName("فصل أول")
    public ArrayList<GradeChild> firstSemester;
    @SerializedName("فصل ثاني")
    public ArrayList<GradeChild> secondSemester;
    @SerializedName("سعي أول")
    public ArrayList<GradeChild> firstCourse;
    @SerializedName("سعي ثاني")
    public ArrayList<GradeChild> secondCourse;
    @SerializedName("المعدل العام")
    public ArrayList<Average> averages;


}

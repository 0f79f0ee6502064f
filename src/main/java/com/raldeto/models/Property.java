/*
 * Gson shape that carries one property text, read from the JSON key Description.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

public class Property {
    @SerializedName("Description")
    public String description;
}

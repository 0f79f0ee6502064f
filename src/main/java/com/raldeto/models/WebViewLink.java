/*
 * Gson shape that pairs a title with a text read from the JSON key Description.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

public class WebViewLink {
    public String title;
    @SerializedName("Description")
    public String description;
}

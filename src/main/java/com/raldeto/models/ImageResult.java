/*
 * Gson wrapper that maps the JSON posts array to a list of Image groups.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageResult {
    @SerializedName("posts")
    public List<Image> imageList;
}

/*
 * Serves both as the Gson shape of an image group, with strings under Images, and as a stored row
 * that holds one image name.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "Image")
public class Image extends Model {

    @SerializedName("Images")
    public List<String> images;
    @Column(name = "image_name")
    public String image;

    /**
     * Saves one new Image row for each string in the given list. The receiver's own fields are
     * neither read nor saved, and a null list throws a NullPointerException.
     */
    public void saveImages(List<String> images){
        for (String image : images){
            Image newImage = new Image();
            newImage.image = image;
            newImage.save();
        }
    }

}

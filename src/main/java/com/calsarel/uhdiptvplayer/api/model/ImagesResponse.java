package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Maps the capitalised Img key; the list is null when the key is absent.
 */
public class ImagesResponse {

    @Expose
    @SerializedName("Img")
    public List<String> images;

    public ImagesResponse() {
    }

}

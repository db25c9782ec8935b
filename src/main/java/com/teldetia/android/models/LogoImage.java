/*
 * Holds one logo image URL, read by Gson from the "url" key.
 */
package com.teldetia.android.models;

import com.google.gson.annotations.SerializedName;

public class LogoImage {

    @SerializedName("url")
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}

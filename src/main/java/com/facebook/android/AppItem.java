/*
 * Gson builds it through the empty constructor, so field initializers run. packageName therefore
 * stays an empty string when the JSON lacks that key, while title and imageUrl stay null.
 */
package com.facebook.android;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app of the cross-promotion list: title, package name and icon URL.
 */
public class AppItem {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("packageName")
    private String packageName = "";
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    public AppItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

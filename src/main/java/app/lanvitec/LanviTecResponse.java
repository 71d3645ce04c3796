/*
 * Gson model of the list response: "item_array" fills the entry list and "version_photo_outdg"
 * fills the version number. The loader compares that number with "fbOutDoingVersion" before
 * saving.
 */
package app.lanvitec;

import com.facebook.android.AppItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanviTecResponse {
    @Expose
    @SerializedName("item_array")
    private List<AppItem> itemList = null;
    @Expose
    @SerializedName("version_photo_outdg")
    private int versionPhoto;
    @Expose
    @SerializedName("item_name")
    private String itemName;

    public LanviTecResponse() {
    }

    /**
     * Returns null when the response has no "item_array".
     */
    public List<AppItem> getItems() {
        return itemList;
    }

    public int getVersionPhoto() {
        return versionPhoto;
    }
}

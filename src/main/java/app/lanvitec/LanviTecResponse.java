package app.lanvitec;

import com.facebook.android.d_2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the cross-promo reply. Fields map by their serialized names, and itemList stays
 * null when "item_array" is absent.
 */
public class LanviTecResponse {
    @Expose
    @SerializedName("item_array")
    private List<d_2> itemList = null;
    @Expose
    @SerializedName("version_photo_outdg")
    private int versionPhoto;
    @Expose
    @SerializedName("item_name")
    private String itemName;

    public LanviTecResponse() {
    }

    public List<d_2> getItems() {
        return itemList;
    }

    public int getVersionPhoto() {
        return versionPhoto;
    }
}

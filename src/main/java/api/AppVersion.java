/*
 * Gson fills the two ints from the JSON keys main_version and health_version; a key that is absent
 * leaves its field at 0.
 */
package api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app-version numbers served by the promotion server.
 */
public class AppVersion {
    @Expose
    @SerializedName("main_version")
    private int mainVersion;
    @Expose
    @SerializedName("health_version")
    private int healthVersion;

    public int getMainVersion() {
        return mainVersion;
    }

    public int getHealthVersion() {
        return healthVersion;
    }
}

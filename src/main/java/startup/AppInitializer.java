/*
 * Copies the api_base_url string into ApiClient; when it differs from the current URL, the cached
 * service is dropped and rebuilt on the next getService call.
 */
package startup;

import android.content.Context;

import com.videoeditor.android.R;

import api.ApiClient;

/**
 * Start-up work that needs a Context: the promotion server's base URL is a setting, read here once
 * because the ApiClient getters take no Context.
 */
public class AppInitializer {
    public static void initialize(Context context) {
        ApiClient.setBaseUrl(context.getString(R.string.api_base_url));
    }
}

/*
 * Builds one Retrofit PromoService lazily and caches it in a static field. setBaseUrl drops the
 * cache when the URL changes, so the next getService builds against the new URL.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the promotion server. The base URL is set at start-up (AppInitializer);
 * callbacks run on the main looper, since they touch views.
 */
public class ApiClient {
    private static String baseUrl = "http://127.0.0.1:8089/";
    private static PromoService service;

    public static synchronized void setBaseUrl(String url) {
        // A service fetched before this call keeps its old base URL; only later getService calls
        // see the new one.
        if (!url.equals(baseUrl)) service = null;
        baseUrl = url;
    }

    public static synchronized PromoService getService() {
        if (service == null) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(PromoService.class);
        }
        return service;
    }

    public static PromoService getApi() {
        return getService();
    }
}

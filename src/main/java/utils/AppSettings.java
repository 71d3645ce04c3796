/*
 * A thin layer over the default SharedPreferences, the resources' locale, the ConnectivityManager
 * and Log. Every method takes its Context as an argument, and the constructor keeps nothing, so
 * instances hold no state and can be created freely.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdValue;

import java.util.Locale;

/**
 * Settings kept in the default SharedPreferences, the app's locale, the network state and ad
 * revenue logging.
 */
public class AppSettings {
    public AppSettings(Context context) {
    }

    public void putBoolean(String key, boolean value, Context context) {
        // apply writes to disk asynchronously, while a read right after it already sees the new
        // value from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public void putString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Applies the language to the resources of the given context and of the application; the
     * activity is not recreated.
     */
    public void setLocale(Context context, String code) {
        // The code goes straight into Locale, e.g. "fr". Locale.setDefault also changes number and
        // date formatting elsewhere in the process.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        // The configuration is copied so the live one is not changed in place before
        // updateConfiguration runs.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // The application's resources are updated too, so strings loaded through the application
        // context use the same language.
        context.getApplicationContext().getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    public boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void logPaidEvent(AdValue adValue, String adUnitId) {
        // Both log methods only write at info level, printing AdValue through its toString.
        Log.i("AppSettings", "paid event " + adValue + " on " + adUnitId);
    }

    public void logAdRevenue(AdValue adValue) {
        Log.i("AppSettings", "ad revenue " + adValue);
    }
}

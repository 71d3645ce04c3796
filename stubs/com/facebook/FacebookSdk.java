// Stand-in for the Facebook SDK's start-up flags: it logs, sends nothing.
package com.facebook;

import android.util.Log;

/**
 * Every method here only writes a line to logcat; in the Facebook SDK the setters change settings
 * and fullyInitialize starts the SDK.
 */
public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("FacebookSdk", "autoInit " + enabled);
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "fullyInitialize");
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("FacebookSdk", "autoLogAppEvents " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i("FacebookSdk", "advertiserIdCollection " + enabled);
    }
}

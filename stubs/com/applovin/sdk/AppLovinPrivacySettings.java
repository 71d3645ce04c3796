// Stand-in for the AppLovin SDK's privacy settings (an ad service): it logs, sends nothing.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    /**
     * The SDK stores this consent flag; this stub only logs it.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.i("AppLovin", "hasUserConsent " + consent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i("AppLovin", "doNotSell " + doNotSell);
    }
}

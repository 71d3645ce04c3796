// Stand-in for the MBridge ad SDK: it logs, sends nothing.
package com.mbridge.msdk;

import android.content.Context;
import android.util.Log;

/**
 * Both setters only log; no consent or tracking setting is stored.
 */
public class MBridgeSDK {
    public void setConsentStatus(Context context, int status) {
        Log.i("MBridge", "consentStatus " + status);
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        Log.i("MBridge", "doNotTrack " + doNotTrack);
    }
}

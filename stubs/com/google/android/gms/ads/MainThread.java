// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts the stand-in's callbacks on the main looper, never inside the call that caused them. */
public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}

// Stand-in for the Facebook SDK's start-up flags (the names are the ones the code calls): it logs, sends nothing.
package com.facebook;

import android.util.Log;

public class j_2 {
    public static void D(boolean enabled) {
        Log.i("FacebookSdk", "autoInit " + enabled);
    }

    public static void c() {
        Log.i("FacebookSdk", "fullyInitialize");
    }

    public static void E(boolean enabled) {
        Log.i("FacebookSdk", "autoLogAppEvents " + enabled);
    }

    public static void C(boolean enabled) {
        Log.i("FacebookSdk", "advertiserIdCollection " + enabled);
    }
}

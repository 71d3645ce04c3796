/*
 * Runs on the main thread, from the ad view's click listener.
 */
package com.facebook.android;

/**
 * Told when the user taps a native ad shown by NativeAdLoader.
 */
public interface AdClickListener {
    void onAdClicked();
}

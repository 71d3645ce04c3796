/*
 * Three public static fields that are not final, so code can swap the ids at run time.
 */
package com.facebook.android;

/**
 * Ad unit ids of the result screens. Placeholders: the ad stand-in ignores them.
 */
public class AdConfig {
    public static String interstitialAdUnitId = "interstitial-placeholder";
    public static String nativeAdUnitId = "native-placeholder";
    public static String nativeAdId = "native-share-placeholder";
}

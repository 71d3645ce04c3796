// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}

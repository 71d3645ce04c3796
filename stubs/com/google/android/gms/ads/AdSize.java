// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Context and width are ignored and the size carries no dimensions, where the SDK computes
        // an adaptive banner size.
        return new AdSize();
    }
}

// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MainThread;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // Loads never fail, and show always grants the reward with nothing played.
        MainThread.post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showContent(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}

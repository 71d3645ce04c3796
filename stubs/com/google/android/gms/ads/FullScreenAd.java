// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads;

/** What the full-screen ads share: show() posts showed, then (rewarded) the reward, then dismissed. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    /**
     * Showing never fails here: onAdFailedToShowFullScreenContent is never called, and paid events
     * never fire.
     */
    protected void showContent(Runnable reward) {
        // The callback is looked up as each event runs: callers may set it after show().
        MainThread.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        if (reward != null) MainThread.post(reward);
        MainThread.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}

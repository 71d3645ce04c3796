// Stand-in for the Google Mobile Ads SDK (AdMob): an ad service that is not rebuilt; nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that draws nothing; every load succeeds, reported on the main looper. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A banner is as wide as it is given and 50 dp high.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    /**
     * Every load reports success and nothing is fetched, whatever the request or unit id; no
     * failure callback exists to be called.
     */
    public void loadAd(AdRequest request) {
        // The listener is looked up when the event runs: callers set it after loadAd.
        MainThread.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}

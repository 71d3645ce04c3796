/*
 * load marks an ad ready and fills the container given at construction. showAd can also be called
 * directly with any layout and builds a new ad view each time. isAdAvailable is false until the
 * first load and stays true after it.
 */
package com.facebook.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Native ads over the ad stand-in: load() makes an ad ready and shows it in the container given at
 * construction; the ad is a plain "Ad" view whose click reaches the AdClickListener.
 */
public class NativeAdLoader {
    private final Context context;
    private final LinearLayout container;
    private final AdClickListener listener;
    private boolean adReady;

    public NativeAdLoader(Context context, LinearLayout container, String adUnitId, AdClickListener listener) {
        this.context = context;
        this.container = container;
        this.listener = listener;
    }

    public void load() {
        adReady = true;
        showAd(container);
    }

    public boolean isAdAvailable() {
        return adReady;
    }

    public void showAd(LinearLayout target) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 224, 130));
        // Minimum height in pixels, not dp.
        ad.setMinHeight(120);
        ad.setOnClickListener(v -> listener.onAdClicked());
        // Earlier ads and any other children of the target are removed, so each call leaves
        // exactly one ad view.
        target.removeAllViews();
        target.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        target.setVisibility(android.view.View.VISIBLE);
    }
}

/*
 * Sets up analytics, ad-network privacy flags and the Google Mobile Ads SDK when the process
 * starts, then shows an app open ad when the app returns to the foreground after a Home key press.
 * The home-key listener raises the static shouldShowOpenAd flag. The process ON_START event then
 * reaches onMoveToForeground, which checks that flag, adEnabled, VideoWithNativeAd.adDisplayed and
 * the "openAd" preference before asking the inner AppOpenAdManager to show. The manager keeps at
 * most one loaded ad, puts a full-screen loading dialog over currentActivity, shows the ad a
 * second later and requests a replacement once the ad is dismissed or fails. The activity
 * callbacks update currentActivity only while a manager exists and no ad is showing.
 */
package com.evnonex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.android.VideoWithNativeAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.videoeditor.android.R;

import java.util.Date;

import base.BaseApplication;

import homekey.HomeKeyLocker;
import homekey.OnHomePressedListener;

import startup.AppInitializer;

public class MakerApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static so other classes can reach the default preferences and analytics without a reference
     * to the application; both are assigned in onCreate and are null before it runs.
     */
    public static SharedPreferences defaultPrefs;
    public static FirebaseAnalytics analytics;
    /**
     * Raised by both home-key callbacks and cleared by onMoveToForeground once it passes the
     * adDisplayed check, so one Home press leads to at most one show attempt.
     */
    public static boolean shouldShowOpenAd = false;
    /**
     * Must be true for onMoveToForeground to reach the ad manager; it starts false and this class
     * only reads it.
     */
    public static boolean adEnabled = false;
    private static MakerApplication instance;
    /**
     * The activity the loading dialog is built on and the ad is shown on; onActivityStarted
     * updates it, skipping AdActivity and leaving it unchanged while an ad is showing.
     */
    private Activity currentActivity;
    private SharedPreferences prefs;
    /**
     * Created lazily by onMoveToForeground, so until the first qualifying foreground event it is
     * null and onActivityStarted does not record activities.
     */
    AppOpenAdManager appOpenAdManager;
    /**
     * Overlay created by showLoadingAdDialog and dismissed from the ad's full-screen callbacks;
     * each show replaces the previous reference.
     */
    Dialog loadingDialog;


    /**
     * Builds a new dialog on currentActivity on each call, so an activity must have been recorded
     * first; the transparent background and match-parent size let the loading_ad layout cover the
     * whole screen until the ad appears.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG2009", "showLoadingAdDialog " + currentActivity);
        loadingDialog = new Dialog(currentActivity);
        try { //attempts to remove the block-sized border of the dialog
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Cancelable, so Back can close the overlay before the ad shows; the ad callbacks then
        // find it not showing and skip their dismiss.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // Activity start events from here on feed currentActivity through onActivityStarted.
        registerActivityLifecycleCallbacks(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        instance = this;
        AppInitializer.initialize(this);
        String appOpenAdEnabledString = prefs.getString("openAd", "1");


        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        analytics = FirebaseAnalytics.getInstance(this);
        // The consent and do-not-sell flags for AppLovin and MBridge are fixed values here, not
        // read from the user or the preferences.
        AppLovinPrivacySettings.setHasUserConsent(true, this);

        AppLovinPrivacySettings.setDoNotSell(true, getApplicationContext());

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.setConsentStatus(this,1);
        sdk.setDoNotTrackStatus(false);

        // Initialization completes asynchronously and hands its status to onAdsInitialized, whose
        // body is empty; loadAd does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                onAdsInitialized(initializationStatus);
            }
        });

        // for open app ad
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        //HOME KEypress
        HomeKeyLocker mHomeKeyLocker = new HomeKeyLocker(this);
        // The listener only raises shouldShowOpenAd. The show itself waits for the next process
        // ON_START, which the observer registered just above delivers to onMoveToForeground.
        mHomeKeyLocker.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomeLongPressed() {
                Log.e("TAG", "onHomeLongPressed");
                Log.e("TAG", "interAdShown " + VideoWithNativeAd.adDisplayed);

                shouldShowOpenAd = true;
            }


            @Override
            public void onHomePressed() {
                Log.e("TAG", "onHomePressed");
                Log.e("TAG", "interAdShown " + VideoWithNativeAd.adDisplayed);
                shouldShowOpenAd = true;
            }

        });
        mHomeKeyLocker.startWatch();
    }


    /**
     * Runs through MakerApplication_LifecycleAdapter on the process ON_START. The ad path needs
     * shouldShowOpenAd, adEnabled, VideoWithNativeAd.adDisplayed false and the "openAd" pref equal to "1".
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {

        // Each failed condition logs "No Open ad." and leaves shouldShowOpenAd set, so a later
        // foreground event tries again; for example, while an interstitial is still flagged as
        // displayed, the flag survives until adDisplayed turns false.
        if (shouldShowOpenAd) {
            if (adEnabled) {


                Log.e("TAG556", "Current activity " + currentActivity);
                String appOpenAdEnabledString = "0";
                // Here a missing "openAd" preference counts as off, because the default is "0".
                appOpenAdEnabledString = prefs.getString("openAd", "0");
                Log.e("TAG", "OPEN AD: " + appOpenAdEnabledString);
                Log.e("TAG", "interAdShown: " + VideoWithNativeAd.adDisplayed);

                if (!VideoWithNativeAd.adDisplayed) {
                    if (appOpenAdEnabledString.equalsIgnoreCase("1")) {

                        // The first qualifying event only creates the manager and shows nothing.
                        // The next one calls showAdOnStart, which starts a load if no ad is ready.
                        // So an ad appears on the third qualifying event at the earliest.
                        if (appOpenAdManager != null) {
                            appOpenAdManager.showAdOnStart(currentActivity);
                        } else {
                            appOpenAdManager = new AppOpenAdManager();
                        }
                    }
                    // Cleared whether or not the preference allowed an ad, so a disabled
                    // preference still uses up the Home press.
                    shouldShowOpenAd = false;

                } else {
                    Log.e("TAG", "No Open ad.");
                }
            } else {
                Log.e("TAG", "No Open ad.");
            }
        } else {
            Log.e("TAG", "No Open ad.");
        }
    }


    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // AdActivity is the ads SDK's full-screen activity; skipping it keeps currentActivity on
        // an app screen, where the loading dialog is built.
        if (activity.getClass() == AdActivity.class) {
            Log.e("TAG2011", "onAdActivityCreated " + activity);
        } else {
            Log.e("TAG2011", "onActivityCreated " + activity);
            String appOpenAdEnabledString = prefs.getString("openAd", "1");
            Log.e("inside", "on start dialog_flag");
            // Activities are recorded only once the manager exists and no ad is showing, so during
            // the one-second delay and the ad itself currentActivity keeps the screen the overlay
            // was placed on.
            if (appOpenAdManager != null) {
                if (!appOpenAdManager.isShowingAd) {

                    Log.e("inside", "onstart ishowingad");
                    currentActivity = activity;
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

        Log.d("AppOpenAdManager", "onActivityDestroyed");
    }

    /**
     * Run after an open-ad attempt ends: at once when no ad was ready, or after the ad was
     * dismissed or failed to show.
     */
    public interface OnShowAdCompleteListener {
        void onAdClosed();
    }

    /**
     * An inner class, not a static one, because its callbacks use the enclosing application's
     * loadingDialog, currentActivity and showLoadingAdDialog. isLoading and appOpenAd together
     * allow at most one load request in flight and one loaded ad at a time.
     */
    public class AppOpenAdManager {

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private long loadTime = 0;
        /**
         * Null until a load succeeds, and set back to null after each show attempt ends, so the
         * next loadAd fetches a fresh ad.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;


        /**
         * Starts an asynchronous load. On success the callback stores the ad and its load time; on
         * failure it only clears isLoading, so a retry happens only when showAdIfAvailable is next
         * reached without a ready ad.
         */
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;


            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, "ca-app-pub-0000000000000000/0000000000", request,
                    AppOpenAd. APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd appOpenAdloaded) {

                            appOpenAd = appOpenAdloaded;
                            isLoading = false;
                            // Stamped when the ad arrives, not when it was requested;
                            // wasLoadedWithinHours measures the four-hour window from here.
                            loadTime = (new Date()).getTime();

                            Log.e("TAG", "App Open Ad: onAdLoaded.");

                            appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            isLoading = false;
                            Log.e("TAG", "App Open Ad: onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }


        /**
         * There are three outcomes. A call while an ad is in progress returns without calling the
         * listener. With no usable ad, the listener runs at once and a load starts. Otherwise the
         * overlay shows, the ad follows after a delay, and the listener runs from the dismiss or
         * failure callback.
         */
        private void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull final MakerApplication.OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.e("TAG1234", "The app open ad is not ready yet.");
                onShowAdCompleteListener.onAdClosed();
                loadAd(activity);
                return;
            }
            // The overlay appears first; the ad itself is shown 1000 ms later by the handler
            // below. isShowingAd is set now, so a return within that second adds no second overlay.
            isShowingAd = true;
            showLoadingAdDialog();
            Log.e("TAG2009", "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            Log.e("TAG111", "Dialog is showing? : " +
                                    MakerApplication.this.loadingDialog.isShowing() + " Dialog : " + MakerApplication.this.loadingDialog);
                            // Back may already have closed the cancelable overlay; this check
                            // skips the dismiss then, and also when the activity is finishing.
                            if (MakerApplication.this.loadingDialog != null && MakerApplication.this.loadingDialog.isShowing() && !MakerApplication.this.currentActivity.isFinishing()) {
                                MakerApplication.this.loadingDialog.dismiss();
                                Log.e("addismiss", "dismissed");
                            }

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            onShowAdCompleteListener.onAdClosed();
                            // A replacement is requested right away, so the next qualifying
                            // foreground event can show it without another load round.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            if (MakerApplication.this.loadingDialog != null && MakerApplication.this.loadingDialog.isShowing() && !MakerApplication.this.currentActivity.isFinishing()) {
                                MakerApplication.this.loadingDialog.dismiss();
                                Log.e("addismiss", "dismissed");
                            }
                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: "
                                    + adError.getMessage());
                            onShowAdCompleteListener.onAdClosed();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });

            // Runs on the main looper after 1000 ms, which keeps the loading overlay on screen
            // that long; appOpenAd is read when the runnable runs, not when it is posted.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appOpenAd.show(activity);
                }
            }, 1000);


        }


        private static void doNothing() {
        }

        /**
         * Check if ad was loaded less than n hours ago.
         */
        private boolean wasLoadedWithinHours(long numHours) {
            // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is under 4 × 3,600,000
            // = 14,400,000, so it is still usable; at exactly 4 hours it is not, because the
            // comparison is strict.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isAdAvailable() {
            // An ad older than four hours counts as missing, so loadAd is allowed to replace it.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }


        /**
         * Entry point from onMoveToForeground; its listener does nothing, so nothing beyond the ad
         * callbacks' own cleanup happens when the attempt ends.
         */
        private void showAdOnStart(@NonNull final Activity activity) {

            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onAdClosed() {
                            doNothing();
                        }

                    });
        }
    }
}

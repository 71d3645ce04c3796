/*
 * Runs the app's launch screen and home screen: a consent check, a terms dialog on first run, an
 * optional launch interstitial with a timeout, a one-time language picker, and then the home view
 * with banner and native ads. onCreate starts the consent and version requests. The consent
 * callbacks and initializeMobileAds all lead into loadAds, which an AtomicBoolean lets run only
 * once. The launch ad path ends in onInterstitialDone, reached from the skip, show, failure or
 * timer paths, and loadingTimedOut makes whichever callbacks lose that race return early. Steps
 * share state through default SharedPreferences keys such as "termsncondonce", "LANG_SHOWN" and
 * "privacy_start_clicked". The class also shows a cross-promotion exit dialog and a promotion
 * dialog driven by intent extras, and it reloads the home native ad after the editor returns or
 * after a native ad click.
 */
package com.evnonex.newscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LanguageAdapter;
import adapters.SettingsAdapter;
import api.ApiClient;
import api.AppVersion;

import com.facebook.android.VideoWithNativeAd;
import com.facebook.android.AdClickListener;
import com.facebook.android.NativeAdLoader;
import com.facebook.android.AppItem;
import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.MakerApplication;
import com.evnonex.category.EditCategory;
import com.videoeditor.android.R;

import consent.ConsentError;
import consent.ConsentInformation;
import consent.ConsentManager;
import consent.ConsentRequestParams;
import app.lanvitec.LanviTecAdapter;
import app.lanvitec.LanviTecLoader;
import lanvitec.RecyclerItemClickListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import launch.LaunchManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import permissions.PermissionCallback;
import permissions.PermissionRequest;
import receivers.PackageReceiver;
import utils.AppSettings;
import util.Constants;
import utils.SettingsItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements AdClickListener so that each NativeAdLoader created in loadNativeAd can report clicks
 * back through onAdClicked, which schedules a native reload on the next resume.
 */
public class LanviTecMainActivityRetrofit extends AppCompatActivity implements AdClickListener {

    /**
     * Created in onCreate and created again in showLanguageDialog. Used for preference writes,
     * locale changes, the connectivity check and ad revenue logging.
     */
    private AppSettings appSettings;
    /**
     * Filled from intent extras in handleIntentExtras or onNewIntent. Read later when the
     * promotion image is tapped to build the store link and the analytics item id.
     */
    String appPackageFromFcm;
    String fcmImageUrl;
    AppBarLayout appBarLayout;
    /**
     * The radio button checked by the latest language tap, kept so the next tap can uncheck it. It
     * stays null until the first selection.
     */
    RadioButton selectedLanguageButton;




    /**
     * Request code that onRequestPermissionsResult matches. Only results with this code lead to
     * the editor or to the settings dialog.
     */
    private final int permissionRequestCode = 1;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    //Native Content Ad Loader
    boolean langShown;
    /**
     * Points to the same default preferences file as prefs. It holds "notification_req", and true
     * in that key stops loadAds from asking for the notification permission.
     */
    SharedPreferences notificationPrefs;
    /**
     * Replaced on every loadNativeAd call, so only the latest loader is referenced here.
     */
    private NativeAdLoader nativeAdLoader = null;


    /**
     * Assigned in startLoadingTimer and referenced from inside its own onTick so that it can
     * cancel itself once an ad result has arrived.
     */
    CountDownTimer loadingTimer;
    String defaultPackageName = "com.evnonex.abc";


    //Bottom Banner AdMob
    AdView bannerAdView;
    FrameLayout bannerContainer;
    ShimmerFrameLayout bannerShimmer;


    //Load AdMob Ads
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * One-shot guard for loadAds. getAndSet returns the old value, so only the first caller sees
     * false and goes on.
     */
    private final AtomicBoolean adsLoaded = new AtomicBoolean(false);
    /**
     * Set true when the interstitial loads and also when it fails to load, so the timer stops on
     * the next tick either way. Reset to false on timeout.
     */
    public boolean interstitialLoaded=false;
    /**
     * Set only in the timer's onFinish, and nothing here sets it back. After a timeout, every
     * later interstitial callback and the delayed show step return early.
     */
    public boolean loadingTimedOut = false;

    /**
     * Dialog shown while the launch interstitial is loading
     */
    Dialog loadingDialog;


    //FIREBASE analytics
    private FirebaseAnalytics analytics;

    // Consent information used to decide whether ads may be requested
    public ConsentInformation consentInformation;

//    ---------Interstitial Ad Variable-------//
    private InterstitialAd interstitialAd;

    //Business Logic
    private Context appContext;
    /**
     * Default display, read once in onCreate to fill screenWidth and screenHeight in pixels.
     */
    private Display display;
    private SharedPreferences prefs;
    private String selectedLanguage;
    /**
     * Pixel sizes of the default display. screenWidth sizes the settings popup to half the screen
     * and the promotion image to 90 percent of the screen.
     */
    public int screenWidth, screenHeight;


    private LinearLayout nativeAdContainer;
    private RelativeLayout adLoadingLayout;
    private RecyclerView lanviTecRecycler;
    private LinearLayoutManager layoutManager;
    private LanviTecAdapter lanviTecAdapter;
    private RelativeLayout settingsLayout;
    LinearLayout langLayout;
    private LaunchManager launchManager;
    /**
     * Registered in onCreate only after the isTaskRoot check passes, and unregistered in
     * onDestroy.
     */
    private PackageReceiver packageReceiver;
    /**
     * Kept as a field so onTermsAccepted can dismiss the dialog that showTermsDialog built.
     */
    AlertDialog termsDialog;





    //Launch Ads
    String launchAdSetting;






    /**
     * Creates a hex encoded MD5 hash of a string
     */
    public static final String md5Hex(String str) {
        // Hashes the platform-default byte encoding of str and prints each digest byte as two
        // lowercase hex digits, so an MD5 digest always yields 32 characters. If the algorithm is
        // missing, the method returns an empty string.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting. For
                // example, byte -1 becomes "ff" rather than a sign-extended "ffffffff".
                String hex = Integer.toHexString(digest[i] & 0xFF);
                // toHexString drops leading zeros, so byte 0x0A gives "a". The loop pads it to
                // "0a" so every byte takes exactly two characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }


    /**
     * Computes an anchored adaptive banner size from the ad view's width,
     * falling back to the screen width when the view is not laid out yet
     */
    private AdSize getBannerAdSize() {

        // The adaptive banner API takes a width in density-independent pixels. The method divides
        // a pixel width by the display density, for example 1080 px / 2.75 = 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float adWidthPixels = bannerAdView.getWidth();
        // getWidth returns 0 before the AdView has been laid out, which is the case when
        // loadBannerAd runs straight from onCreate. The full screen width is then used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Builds a popup anchored to the settings icon with two entries. The popup is half the screen
     * wide, so screenWidth must already be set; onCreate does that before calling this method.
     */
    private void setupSettingsMenu() {
        final ListPopupWindow listPopupWindow = new ListPopupWindow(getApplicationContext());
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_toolabr)));
        listPopupWindow.setWidth(screenWidth / 2);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<SettingsItem> settingsList = new ArrayList<>();
        settingsList.add(new SettingsItem
                ("Privacy Policy", R.drawable.ic_policy));
        settingsList.add(new SettingsItem
                ("Terms & Conditions", R.drawable.ic_terms_condition));
        final ListAdapter adapter = new SettingsAdapter(this, settingsList);
        // The anchor, adapter and item listener are set on every tap, so the popup always opens
        // under the view that was tapped.
        settingsLayout.setOnClickListener(view -> {
            listPopupWindow.setAnchorView(view);
            listPopupWindow.setAdapter(adapter);
            // The position passed on is the index in settingsList: 0 is the privacy entry and 1 is
            // the terms entry, matching the cases in onSettingsItemSelected.
            listPopupWindow.setOnItemClickListener((adapterView, itemView, position, l) ->
                    onSettingsItemSelected(listPopupWindow, adapterView, itemView, position, l));
            listPopupWindow.show();
        });
    }

    private void loadNativeAd(LinearLayout container, String adUnitId) {
        // Each call creates a new loader bound to the given container and to this activity as its
        // click listener, then starts loading. Calling it again for the same container starts a
        // fresh load.
        nativeAdLoader = new NativeAdLoader(appContext, container, adUnitId, this);
        nativeAdLoader.load();
    }


    /**
     * Initializes the Mobile Ads SDK and starts the ad flow, at most once. It can be reached both
     * from onCreate, when earlier consent already allows requests, and from onConsentFormResult.
     */
    private void initializeMobileAds() {
        Log.e("TAGGDP", " initializeMobileAdsSdk");
        // The first caller flips the flag and continues. Any later caller, for example the consent
        // callback after onCreate has already initialized, returns here.
        if (adsInitialized.getAndSet(true)) {
            Log.e("TAGGDP", " getAndSet");
            return;
        }
        MobileAds.initialize(this);
        Log.e("TAGGDP", " load Ads");
        loadAds();
    }


    private void openEditCategory() {
        // Request code 203 is handled in onActivityResult, which reloads the home native ad when
        // the editor returns.
        Intent intent = new Intent(this, EditCategory.class);
        startActivityForResult(intent, 203);
    }

    private static void openAppSettings(@NonNull Activity activity) {
        // Opens this app's details page in system settings so the user can grant storage
        // permission by hand. Request code 101 has no handler in onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Shown when a storage permission result is denied. The positive button closes the dialog and
     * opens the app's settings page; the negative button only closes it.
     */
    private static void showPermissionDialog(@NonNull final Activity activity) {

        AlertDialog.Builder whichEditor = new AlertDialog.Builder(activity);


        whichEditor.setTitle("Allow Video Editor to access photos, music and media on your device.");
        whichEditor.setMessage("1. Open Settings\n"
                + "2. Tap permissions\n"
                + "3. Turn on Storage and Camera");
        whichEditor.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                dialog.cancel();
                openAppSettings(activity);
            }
        });
        whichEditor.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        whichEditor.show();
    }

    /**
     * Success callback of requestConsentInfoUpdate. It logs the status and lets ConsentManager
     * show a consent form when one is needed, with the outcome reported to onConsentFormResult.
     */
    private void onConsentInfoUpdated() {
        Log.e("TAGGDP", ConsentManager.getConsentInformation(this) + " infor");
        Log.e("TAGGDP", consentInformation.getConsentStatus() +
                " consentstatus");
        ConsentManager.loadAndShowConsentFormIfRequired(this, this::onConsentFormResult);
    }

    /**
     * When the consent info update fails, ads are loaded anyway without going through
     * initializeMobileAds; loadAds runs once even if onCreate already reached it.
     */
    private void onConsentUpdateFailure(ConsentError formError) {
        Log.e("TAGGDP", "error making updatefailure");
        Log.e("TAGGDP", String
                .format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        loadAds();
    }

    private void onConsentFormResult(ConsentError formError) {
        if (formError != null) {
            Log.e("TAGGDP", "error making");
            Log.e("TAGGDP", String
                    .format("%s: %s", formError.getErrorCode(), formError.getMessage()));

            loadAds();
        }
        // This is checked even after a form error. Ads were already requested above through
        // loadAds, and initialization follows only if consent now allows requests; loadAds does
        // not run a second time.
        if (consentInformation.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk");
            initializeMobileAds();
        }
    }


    /**
     * Starts the launch sequence: a notification permission request when needed, then either the
     * first-run terms dialog or straight to the launch ad, then the native ads. The order matters
     * because showTermsDialog itself leads into showLaunchAd once the user accepts.
     */
    private void loadAds() {
        // Reached from onCreate and from the consent callbacks; the launch flow runs once.
        if (adsLoaded.getAndSet(true)) return;
        MakerApplication.adEnabled = true;
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!notificationPrefs.getBoolean("notification_req", false)) {
                requestNotificationPermission();
            }
        }

/////////////////        Show Termscondition Dialog////////////////////////
        if (prefs.getBoolean("termsncondonce", true)) {
            showTermsDialog();
        } else {
            showLaunchAd();
        }

        // Native Ad
        if (prefs.getString("native_home", "1").equals("1")) {
            LinearLayout homeNativeAdContainer = findViewById(R.id.nativeAdContainermain);
            loadNativeAd(homeNativeAdContainer, "YOUR_NATIVE_AD_UNIT_ID");
        }
        Log.d("mobile-ffmpeg-test", "loadAdsWithTimer: "+prefs.getBoolean("LANG_SHOWN", true));
        // The language-screen native ad loads only while the language picker has not yet been
        // shown ("LANG_SHOWN" is still true) and "native_lang" is "1".
        if (prefs.getString("native_lang", "1").equals("1") && prefs.getBoolean("LANG_SHOWN", true)) {
            LinearLayout nativeAdContainerlang = findViewById(R.id.nativeAdContainerlang);
            loadNativeAd(nativeAdContainerlang, "YOUR_NATIVE_AD_UNIT_ID");

        }

    }


    /**
     * Sizes the AdView for the current width and orientation and requests a banner. The listener
     * only hides the loading shimmer on success, so after a failed load the shimmer stays as set
     * by setupBannerAd.
     */
    private void loadBannerAd() {
        AdSize adSize = getBannerAdSize();
        bannerAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                bannerShimmer.stopShimmer();
                bannerShimmer.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Helper method that takes care of showing the bottom/inline banner ad
     */
    private void setupBannerAd() {
        // The shimmer placeholder shows only when a network is available; offline it is hidden
        // right away, because no banner can arrive.
        bannerShimmer = findViewById(R.id.banner_shimmer);
        if (isNetworkAvailable()) {
            bannerShimmer.setVisibility(View.VISIBLE);
            bannerShimmer.startShimmer();

        } else
            bannerShimmer.setVisibility(View.GONE);

        // The AdView is created in code and added to the R.id.adView container. The ad unit id
        // must be set before loadBannerAd issues the request.
        bannerAdView = new AdView(this);
        bannerContainer = findViewById(R.id.adView);
        bannerContainer.addView(bannerAdView);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        loadBannerAd();
        // Every paid impression of the banner is passed to appSettings twice: once as a paid event
        // tagged with the unit id and once as ad revenue.
        bannerAdView.setOnPaidEventListener(adValue -> {
            appSettings.logPaidEvent(adValue, "YOUR_BANNER_AD_UNIT_ID");
            appSettings.logAdRevenue(adValue);
        });
    }






    /*Language Dialog*/

    private void closeShowLanguageDialog(View view) {
        // Handler for the language screen's done button. It hides the picker and the launch
        // loading layout, which leaves the home screen visible.
        langLayout.setVisibility(View.GONE);

        adLoadingLayout.setVisibility(View.GONE); ///Set SplashScreen LayoutVisibility as gone



        //Cross Promo Related

        String dataAppsList = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("json_string", "");
        Log.d("getSavedCrossPrmtListaa", "getSavedCrossPrmtList:  " + dataAppsList);




        AppBarLayout.Behavior appBarLayoutBehaviour;
        CoordinatorLayout.LayoutParams params;
        // Installs a new AppBarLayout.Behavior whose drag callback always returns false, so the
        // user cannot drag the app bar by touching it. showLanguageDialog does the same.
        params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarLayoutBehaviour = new AppBarLayout.Behavior();
        params.setBehavior(appBarLayoutBehaviour);
        appBarLayoutBehaviour = (AppBarLayout.Behavior) params.getBehavior();
        if (appBarLayoutBehaviour != null) {
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {

                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }

    }

    /**
     * Consumes the release of the Back key, which is when a dialog acts on Back, so Back does not
     * close the terms dialog. All other keys pass through.
     */
    private static boolean onTermsKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }


    /**
     * Handler for the terms start button. It records that the terms were accepted, so later
     * launches skip them, and sets "privacy_start_clicked" before continuing to showLaunchAd.
     */
    private void onTermsAccepted(View view) {

        prefs.edit().putBoolean("termsncondonce", false).apply();
        // "privacy_start_clicked" true tells the interstitial's onAdLoaded not to open another
        // loading dialog, because showTermsDialog has already opened one. Every end of the ad path
        // resets it to false.
        prefs.edit().putBoolean("privacy_start_clicked", true).apply();
        if (termsDialog != null && termsDialog.isShowing()) termsDialog.dismiss();

        // The loading layout covers the screen only when an ad can actually load. Offline it is
        // hidden at once, and onBackPressed stops ignoring Back.
        if (isNetworkAvailable()) adLoadingLayout.setVisibility(View.VISIBLE);
        else adLoadingLayout.setVisibility(View.GONE);

        showLaunchAd();
    }

    private void onSettingsItemSelected(ListPopupWindow listPopupWindow, AdapterView<?> adapterView, View itemView, int position, long l) {
        // Positions follow the order of settingsList in setupSettingsMenu. Any other position only
        // closes the popup.
        if (listPopupWindow.isShowing()) listPopupWindow.dismiss();
        switch (position) {
            case 0:
                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://apps.example/p/privacy-policy.html"));
                // resolveActivity returns null when no app can view the link. In that case a toast
                // appears instead of startActivity, which would otherwise throw.
                if (intentPrivacy.resolveActivity(appContext.getPackageManager()) != null)
                    startActivity(intentPrivacy);
                else Toast.makeText(appContext, "No browser available to open the link", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://apps.example/p/terms-and-conditions.html"));
                if (intent.resolveActivity(appContext.getPackageManager()) != null)
                    startActivity(intent);
                else Toast.makeText(appContext, "No browser available to open the link", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Before the terms dialog it prepares what comes next. Online, it shows the ad loading dialog,
     * so it sits beneath the terms. Offline, no ad can load, so it opens the language picker at
     * once if that has not been shown yet.
     */
    private void showTermsDialog() {
        if (isNetworkAvailable()) {
            if (prefs.getString("inter_splash", "1").equals("1")) {
                showLoadingAdDialog();
            }
        } else {
            langShown = prefs.getBoolean("LANG_SHOWN", true);
            if (langShown) {
                showLanguageDialog();
            }
        }
        AlertDialog.Builder termsBuilder = new AlertDialog.Builder(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View termsView = getLayoutInflater().inflate(R.layout.terms_condition_layout, null);
        termsBuilder.setView(termsView);
        // The dialog is built from a full-screen theme with the terms layout. Its only way forward
        // is the start button, since the key listener swallows Back.
        termsDialog = termsBuilder.create();
        termsDialog.setOnKeyListener(LanviTecMainActivityRetrofit::onTermsKeyEvent);
        termsBuilder.setCancelable(false);
        CardView startButton = termsView.findViewById(R.id.button_start);
        startButton.setOnClickListener(this::onTermsAccepted);
        setTermsText(termsView.findViewById(R.id.termstext));
        termsDialog.show();
    }

    private void setTermsText(TextView textView) {
        // Builds 84 characters with styled ranges. The prefix is 30 characters, and after "Term of
        // services" the length is 46, so white covers 0..46 and the terms link covers 30..46 (46 -
        // 16). After " and acknowledge of our" the length is 69, so white covers 46..69. After "
        // Privacy Policy" the length is 84, so the privacy link covers 69..84 (84 - 15).
        SpannableStringBuilder builder = new SpannableStringBuilder("By Continuing, you accept our ");
        builder.append("Term of services")
                .setSpan(new ForegroundColorSpan(Color.WHITE), 0, builder.length(), 0);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://apps.example/p/terms-and-conditions.html"));
                if (intentPrivacy.resolveActivity(appContext.getPackageManager()) != null)
                    startActivity(intentPrivacy);
                else Toast.makeText(appContext, "No browser available to open the link", Toast.LENGTH_SHORT).show();

            }
        }, builder.length() - 16, builder.length(), 0);

        builder.append(" and acknowledge of our");
        // The fixed start 46 is the length of the text before this append. If the earlier wording
        // changes, this offset must change with it.
        builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                46, builder.length(), 0);
        builder.append(" Privacy Policy").setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://apps.example/p/privacy-policy.html"));
                if (intentPrivacy.resolveActivity(appContext.getPackageManager()) != null)
                    startActivity(intentPrivacy);
                else Toast.makeText(appContext, "No browser available to open the link", Toast.LENGTH_SHORT).show();

            }
        }, builder.length() - 15, builder.length(), 0);
        // Without LinkMovementMethod, the ClickableSpan ranges would be drawn but would not react
        // to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 closes this activity. Request code 203, set by openEditCategory, reloads
        // the home native ad after the editor returns, if "native_home" is "1".
        if (requestCode == 5) finish();
        else if (requestCode == 203) {
            if (prefs.getString("native_home", "1").equals("1")) {
                LinearLayout homeNativeAdContainer = findViewById(R.id.nativeAdContainermain);
                loadNativeAd(homeNativeAdContainer, "YOUR_NATIVE_AD_UNIT_ID");
            }

        }

    }

    @Override
    public void onBackPressed() {

        // lanviTecItems is a static list filled by LanviTecLoader, which onCreate starts. It stays
        // null until loading succeeds, and then Back falls through to the normal exit.
        Log.e("TAG","Cross-Promotion App list: " + LanviTecLoader.lanviTecItems);

        // Back is ignored while the launch loading layout is visible. Otherwise the cross-promo
        // exit dialog opens only when a list exists and "lanvitec_share" is "1".
        if (adLoadingLayout.getVisibility() == View.VISIBLE) {
            Log.e("TAG","IF");
            return;

        } else if (LanviTecLoader.lanviTecItems != null) {
            Log.e("TAG","Else-IF");
            String cppromo = prefs.getString("lanvitec_share", "0");
            Log.e("TAG","Lanvitec_share: " + cppromo);
            if (cppromo.equals("1")) {
                showLanviTecDialog(LanviTecLoader.lanviTecItems);
            } else {
                Log.e("TAG","Else-IF-Else");
                super.onBackPressed();
            }
        } else {
            Log.e("TAG","Else");
            super.onBackPressed();
        }

    }

    /**
     * Returns true only when the active network is available and connected and at least one
     * network reports the CONNECTED state. Any exception, such as a missing service, counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivitymanager.getActiveNetworkInfo() != null
                    && connectivitymanager.getActiveNetworkInfo()
                    .isAvailable()
                    && connectivitymanager.getActiveNetworkInfo()
                    .isConnected()) {
                // The active network has already passed the checks, so this scan normally succeeds
                // on the first CONNECTED entry. If the array is null or has no such entry, the
                // method falls through to false.
                NetworkInfo allNetworkInfo[] = connectivitymanager
                        .getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    int j = allNetworkInfo.length;
                    for (int l = 0; l < j; l++)
                    {
                        NetworkInfo networkinfo = allNetworkInfo[l];
                        if (networkinfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
                            return true;

                        }



                    }

                }

            }
        } catch (Exception e)
        {
            return false;
        }

        return false;

    }

    /**
     * Opens appUrl in whatever app handles ACTION_VIEW, but only when online; offline it shows a
     * toast instead. A failing startActivity, for example when no app can handle the URL, is
     * caught and printed.
     */
    public void openUrl(String appUrl) {
        if (isNetworkAvailable()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(appUrl));
                LanviTecMainActivityRetrofit.this.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses the launch ad path from the "launchad" setting. "0" skips the ad and goes straight
     * to onInterstitialDone. "1" loads the interstitial and starts the timeout timer together.
     * With any other value neither branch runs, and nothing here calls onInterstitialDone.
     */
    private void showLaunchAd() {
        launchAdSetting = prefs.getString("launchad", "1");
        Log.e("launchad", "IntestitialAdWithTimer:  " + launchAdSetting);



        switch (launchAdSetting) {
            case "0":
                Log.d("LANG_SHOWING", "onAdFailedToShowFullScreenContent: 2");
                onInterstitialDone();
                break;
            case "1":
                loadInterstitialAd();
                startLoadingTimer();
                break;


        }
    }

    /**
     * Loads the launch interstitial and attaches its full-screen callbacks. Every outcome except a
     * timeout ends in onInterstitialDone, which moves the launch on to the language step or the
     * home screen.
     */
    private void loadInterstitialAd() {
        Log.e("TAG","set AdMob Ads");
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        // After the timeout the launch has gone on without the ad.
                        if (loadingTimedOut) return;
                        // Returning users reach this point without a terms dialog, so no loading
                        // dialog exists yet and one is opened here. After accepting the terms, the
                        // flag is true and the loading dialog from showTermsDialog is reused.
                        if (!prefs.getBoolean("privacy_start_clicked", false)) {
                            showLoadingAdDialog();
                        }
                        LanviTecMainActivityRetrofit.this.interstitialAd = interstitialAd;
                        Log.d("TAGAdLoaded", "onAdLoaded");
                        interstitialLoaded = true;
                        // VideoWithNativeAd.adPlaying and adDisplayed are static flags shared with
                        // other screens. They are true only while this interstitial is on screen,
                        // from its show callback until its dismiss or failure callback.
                        VideoWithNativeAd.adPlaying=false;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    Log.d("loadingDialogDismissed", "dismissed ");
                                }
                                Log.d("loadingDialogDismissed", "run: ..not dismissed");
                                if (loadingDialog != null) loadingDialog.dismiss();
                                loadingDialog = null;
                                prefs.edit().putBoolean("privacy_start_clicked", false).apply();
                                adLoadingLayout.setVisibility(View.GONE);

                                LanviTecMainActivityRetrofit.this.interstitialAd = null;
                                VideoWithNativeAd.adPlaying=false;
                                VideoWithNativeAd.adDisplayed=false;

                                Log.e("TAGDismissAd", "onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                adLoadingLayout.setVisibility(View.GONE);
                                prefs.edit().putBoolean("privacy_start_clicked", false).apply();
                                Log.d("LANG_SHOWING", "onAdFailedToShowFullScreenContent: 1");
                                onInterstitialDone();
                                LanviTecMainActivityRetrofit.this.interstitialAd = null;
                                VideoWithNativeAd.adPlaying=false;
                                VideoWithNativeAd.adDisplayed=false;

                                Log.e("TAGFailedAd", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAGShowesdAdFullScreen", "onAdShowedFullScreenContent");
                                new Handler().postDelayed(this::dismissLoadingDialog, 500);
                                Log.d("LANG_SHOWING", "onAdFailedToShowFullScreenContent: 3");
                                onInterstitialDone();
                                VideoWithNativeAd.adPlaying=true;
                                VideoWithNativeAd.adDisplayed=true;
                                Log.e("TAGAdHasShown", "The ad was shown.");
                            }

                            // Shared cleanup for the delayed step after the ad appears. It can run
                            // more than once safely, because each step checks for null or showing
                            // first.
                            private void dismissLoadingDialog() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                prefs.edit().putBoolean("privacy_start_clicked", false).apply();
                                adLoadingLayout.setVisibility(View.GONE);

                            }
                        });
                        // The ad is shown 1000 ms after loading, unless the timer ran out meanwhile,
                        // and only while "inter_splash" is "1". With any other value the loaded ad
                        // is kept but not shown, and the launch goes on as when a show fails.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingTimedOut) return;
                                if (prefs.getString("inter_splash", "1").equals("1")) {
                                    // The field, not the callback parameter, is used here. It
                                    // still holds the loaded ad, because only the dismiss and
                                    // failure callbacks clear it, and those cannot run before show
                                    // is called.
                                    LanviTecMainActivityRetrofit.this.interstitialAd.show(LanviTecMainActivityRetrofit.this);
                                    Log.e("TAG", "Showing INTER Ad in fullscreen.");
                                } else {
                                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                                    adLoadingLayout.setVisibility(View.GONE);
                                    prefs.edit().putBoolean("privacy_start_clicked", false).apply();
                                    onInterstitialDone();
                                }
                            }
                        }, 1000);

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        // The timeout check comes after the log, so a late failure is still
                        // recorded but changes nothing on screen.
                        Log.e("TAG", loadAdError.getMessage());
                        if (loadingTimedOut) return;


                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        adLoadingLayout.setVisibility(View.GONE);


                        LanviTecMainActivityRetrofit.this.interstitialAd = null;
                        // Marking the result as arrived lets the timer's next onTick cancel it.
                        // onFinish then never runs, and onInterstitialDone is not called a second
                        // time.
                        interstitialLoaded = true;
                        Log.d("LANG_SHOWING", "onAdFailedToShowFullScreenContent: 4");
                        onInterstitialDone();
                        VideoWithNativeAd.adPlaying=false;

                    }
                });

    }


    /**
     * Requests POST_NOTIFICATIONS and writes the outcome to "notification_req", which loadAds
     * checks. True stops further requests. After a full grant the key stays false, so loadAds asks
     * again on later launches.
     */
    private void requestNotificationPermission() {

        PermissionRequest.with(this)
                .permission(Manifest.permission.POST_NOTIFICATIONS)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {

                        SharedPreferences.Editor editor = notificationPrefs.edit();
                        // When permissions are only partly granted (all is false), the key is set
                        // to true so the request is not repeated.
                        if (all) editor.putBoolean("notification_req", false);
                        else editor.putBoolean("notification_req", true);
                        editor.apply();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // A plain denial changes nothing, so the request is made again the next
                        // time loadAds runs. Only a permanent denial stores true and stops future
                        // requests.
                        if (!never) return;

                        SharedPreferences.Editor editor = notificationPrefs.edit();
                        editor.putBoolean("notification_req", true);
                        editor.apply();
                    }
                });
    }


    /**
     * Common end point of the launch ad step. The language picker opens once, only if
     * "languageselection" is "1" and it has not been shown. Otherwise all launch overlays are
     * hidden to reveal the home screen.
     */
    public void onInterstitialDone() {
        String langselection = prefs.getString("languageselection","1");
        langShown = prefs.getBoolean("LANG_SHOWN", true);
        if (langselection.equals("1") && langShown) {
            showLanguageDialog();
            // So that it doesn't show on every launch
            prefs.edit().putBoolean("LANG_SHOWN", false).apply();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            adLoadingLayout.setVisibility(View.GONE);
            langLayout.setVisibility(View.GONE);
            Log.e("LANG_ELSE", " " + langShown);
        }
    }

    public void showLanguageDialog() {
        Log.e("TAG2024", "setLanguageDialog");
        // Marks the picker as shown before it opens. An offline first run that opens it from
        // showTermsDialog therefore will not open it a second time from onInterstitialDone.
        appSettings.putBoolean("LANG_SHOWN", false, appContext);
        // prefs and appSettings are both reloaded here, so later reads and writes in this activity
        // use these new instances.
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        selectedLanguage = prefs.getString("languageToLoad", "en");
        appSettings = new AppSettings(appContext);
        View doneButton = findViewById(R.id.donelang);
        langLayout = findViewById(R.id.langLay);
        langLayout.setVisibility(View.VISIBLE);
        RecyclerView languageRecycler = findViewById(R.id.recycler_language);
        languageRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager languageLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
        String[] languageNames = appContext.getResources().getStringArray(R.array.languagenames);
        TypedArray languageFlags = getResources().obtainTypedArray(R.array.languageflags);
        // Indexed by the tapped row, so its order must match the R.array.languagenames entries.
        // For example, position 3 selects "fr".
        final String[] languageCodes = {"en", "zh", "ru", "fr", "es", "ar", "ja", "de", "ko", "pt", "it", "in", "nl"};
        final LanguageAdapter languageAdapter = new LanguageAdapter(languageNames, languageFlags, appContext);
        languageRecycler.setLayoutManager(languageLayoutManager);
        languageRecycler.setAdapter(languageAdapter);
        // Online, the list gets a bottom margin of dimen450. Offline it keeps its original layout
        // parameters.
        if (appSettings.isInternetConnected(appContext)) {
            Log.e("internet", "internet connected");
            ViewGroup.MarginLayoutParams recyclerParams = new FrameLayout.LayoutParams(languageRecycler.getLayoutParams());
            recyclerParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dimen450));
            languageRecycler.setLayoutParams(recyclerParams);
        }
        languageRecycler.addOnItemTouchListener(new RecyclerItemClickListener(
                appContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's radio button is checked and the previously checked one is
                // unchecked. The code, its position and "langnew" are saved, and the locale is
                // applied at once through appSettings.
                RadioButton radioButton = view.findViewById(R.id.radio_button);
                radioButton.setChecked(true);
                if (selectedLanguageButton != null) {
                    selectedLanguageButton.setChecked(false);
                }
                languageAdapter.notifyDataSetChanged();
                selectedLanguage = languageCodes[position];
                Log.e("TAGLANG", selectedLanguage + position);
                appSettings.putBoolean("langnew", true, appContext);
                appSettings.putInt("radiobtnposition", position, appContext);
                appSettings.putString("languageToLoad", selectedLanguage, appContext);
                appSettings.setLocale(appContext, selectedLanguage);
                radioButton.setChecked(true);
                selectedLanguageButton = radioButton;
            }
        }));

        // Blocks dragging of the app bar while the picker is shown. closeShowLanguageDialog
        // installs an equally non-draggable behavior when the picker closes.
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
        coordinatorParams.setBehavior(appBarLayoutBehaviour);
        appBarLayoutBehaviour = (AppBarLayout.Behavior) coordinatorParams.getBehavior();
        if (appBarLayoutBehaviour != null) {
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {

                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
        doneButton.setOnClickListener(this::closeShowLanguageDialog);
    }

    // Shows the loading ad dialog
    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        loadingDialog = new Dialog(appContext, R.style.Ad_Loading_Theme);
        try {
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialog.setContentView(R.layout.loading_ad);
        TextView textView = loadingDialog.findViewById(R.id.textloading);
        textView.setText("Loading ad");
        loadingDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * The time limit comes from "loadingad" in milliseconds, 20000 by default, with a tick every
     * 1000 ms. A value that is not an integer makes parseInt throw NumberFormatException.
     */
    private void startLoadingTimer() {

        int loadingTime = Integer.parseInt(prefs.getString("loadingad", "20000"));
        Log.e("TAG", "loadingTime---" + loadingTime);
         loadingTimer = new CountDownTimer(loadingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("TAG", "onTick " + interstitialLoaded);
                Log.e("TAG", "mInterstitialAd 1 " + interstitialAd);
                // Polls once a second for an ad result. When interstitialLoaded is true, whether
                // from a load or a failure, the timer is cancelled and onFinish never runs. For
                // example, a result at 3.2 s stops the timer at the tick near 4 s.
                if (interstitialLoaded) {
                    Log.e("TAG", "adloaded inside: tick countdowm " + interstitialLoaded);
                    loadingTimer.cancel();
                    Log.e("TAG", "mInterstitialAd 2" + interstitialAd);
                }
                Log.e("TAG", "inter milisec: " + millisUntilFinished + " sec: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.e("TAG", "OnFinish");
                // Timeout path. The launch flow continues to the language step without an ad, and
                // the flag is reset so it does not read as loaded. loadingTimedOut makes a later
                // load, show or failure callback do nothing.
                loadingTimedOut = true;
                onInterstitialDone();
                interstitialLoaded = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adLoadingLayout.setVisibility(View.GONE);

            }
        };
        loadingTimer.start();
    }





    /**
     * Exit dialog listing cross-promotion apps in a horizontal list. Both the close button and a
     * tap on an item end the process with System.exit(0). Any exception while building the dialog
     * is only printed, and Back then does nothing.
     */
    void showLanviTecDialog(final List<AppItem> apps) {

        try {
            final Dialog dialog = new Dialog(this, R.style.AppTheme);
            Window window = dialog.getWindow();
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.exit_confirm_dialog_layout_crosspromotion);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.setCancelable(true);
            // Find RecyclerView and apply Linear manager and Adapter
            lanviTecRecycler = dialog.findViewById(R.id.recycler);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            lanviTecAdapter = new LanviTecAdapter(this, apps);
            lanviTecRecycler.setAdapter(lanviTecAdapter);
            lanviTecRecycler.setLayoutManager(layoutManager);
            Button close = dialog.findViewById(R.id.btnYes);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Runs the activity's normal Back handling directly, skipping this class's
                    // override, which would open this dialog again.
                    LanviTecMainActivityRetrofit.super.onBackPressed();
                    System.exit(0);
                }
            });


            lanviTecRecycler.addOnItemTouchListener(new RecyclerItemClickListener(
                    this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped position indexes the same apps list the adapter shows. openUrl
                    // opens the store page for that package only when online and then exits the
                    // app.
                    String packageName = apps.get(position).getPackageName();

                    openUrl("https://play.google.com/store/apps/details?id=" + packageName);
                    System.exit(0);

                }

            }));

            dialog.show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads the promotion extras from the launch intent. Only when both the package and the image
     * URL are present does it open the promotion dialog and save the package under
     * "appPackageNameFromFCM" in Constants.PREFS_NAME.
     */
    void handleIntentExtras() {

        Intent intent = getIntent();
        if (intent != null) {

            appPackageFromFcm = intent.getStringExtra(Constants.EXTRA_APP_PACKAGE);
            fcmImageUrl = intent.getStringExtra(Constants.EXTRA_APP_IMAGE);
            if (appPackageFromFcm != null && fcmImageUrl != null) {
                showFcmDialog();
                SharedPreferences appPackageNameFromFCM =
                        getApplicationContext().getSharedPreferences(Constants.PREFS_NAME,
                                MODE_PRIVATE);
                SharedPreferences.Editor editor = appPackageNameFromFCM.edit();
                editor.putString("appPackageNameFromFCM", appPackageFromFcm);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageFromFcm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called after super.onCreate but before setContentView. Window
        // features must be requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_bar_main_cross_promo);
        appContext = this;
        // The version request is asynchronous and only writes preferences, so it runs before
        // anything else and does not need the views.
        checkAppVersion();
        adLoadingLayout = findViewById(R.id.ad_loading_layout);

        // Installs an empty VM policy, with no checks enabled, in place of any VM policy set
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        langLayout = findViewById(R.id.langLay);
        settingsLayout = this.findViewById(R.id.rl_setting);
        appBarLayout = findViewById(R.id.appBarLayout);
        appSettings = new AppSettings(appContext);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        launchManager = new LaunchManager(this);
        launchManager.init();
        // When this activity is not the root of its task, it finishes right away. That happens
        // before display sizes, ads, consent, the receiver and the intent extras are set up, and
        // onDestroy's try/catch then absorbs the failed unregister.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        new LanviTecLoader(appContext).init();

        // The banner is created only when "banner_splash" is "1". Otherwise bannerAdView and
        // bannerShimmer stay null.
        String banner_screen = prefs.getString("banner_splash", "1");
        if (banner_screen.equals("1")) {
            setupBannerAd();
        }
        setupSettingsMenu();

        notificationPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);
        String nativeAd_status = sharedPreferences.getString("nativeAd_pref", "disabled");

        analytics = FirebaseAnalytics.getInstance(this);

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);


        // Logs the upper-case MD5 hex of the device's ANDROID_ID, the form used to register a test
        // device with the Mobile Ads SDK.
        Log.v("TAG", "is Admob Test Device ? "
                + md5Hex(Settings.Secure.getString(getContentResolver(), "android_id")).toUpperCase() + " "
        );

        // Set tag for underage of consent. false means users are not under age
        // of consent.
        ConsentRequestParams params = new ConsentRequestParams.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // The consent update runs asynchronously. Its result arrives in onConsentInfoUpdated or
        // onConsentUpdateFailure, and both can still reach loadAds after the check below.
        consentInformation = ConsentManager.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::onConsentInfoUpdated,
                this::onConsentUpdateFailure);

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }


        // The start button opens the editor through openEditCategory, so its return is seen in
        // onActivityResult with request code 203.
        View v = this.findViewById(com.applovin.sdk.R.id.start);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditCategory();
            }
        });


        handleIntentExtras();

        // Package broadcasts carry a "package:" data URI, so the filter must declare that scheme
        // or they would not match.
        packageReceiver = new PackageReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate returned early at the isTaskRoot check.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles extras delivered to the existing instance. A "type" of "test type" shows the
     * "message" extra as a toast. The promotion extras are handled as in handleIntentExtras, but
     * the package is saved before the dialog is shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        final Bundle data = intent.getExtras();
        if (data != null) {
            if (data.containsKey("type") && data.getString("type").equals("test type")) {
                Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
            }
            appPackageFromFcm = intent.getStringExtra(Constants.EXTRA_APP_PACKAGE);
            fcmImageUrl = intent.getStringExtra(Constants.EXTRA_APP_IMAGE);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageFromFcm);
            if (appPackageFromFcm != null && fcmImageUrl != null) {
                SharedPreferences appPackageNameFromFCM =
                        getApplicationContext().getSharedPreferences(Constants.PREFS_NAME,
                                MODE_PRIVATE);
                SharedPreferences.Editor editor = appPackageNameFromFCM.edit();
                editor.putString("appPackageNameFromFCM", appPackageFromFcm);
                editor.apply();
                showFcmDialog();
            }
        }

    }

    /**
     * Full-screen promotion dialog for the package in appPackageFromFcm. The close icon appears
     * once the image finishes loading or fails, and a tap on the image opens the store listing and
     * logs a SELECT_CONTENT event.
     */
    void showFcmDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        final ImageView close = dialog.findViewById(R.id.ad_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        final FrameLayout layoutContainer = dialog.findViewById
                (R.id.layoutContainer_dialog);
        layoutContainer.setVisibility(View.VISIBLE);
        final ImageView ivImage = layoutContainer.findViewById(com.applovin.sdk.R.id
                .image);
        // The image is 90 percent of the screen width wide and as tall as the screen is wide. For
        // example, at 1080 px it is 972 x 1080, and Picasso resizes to the same size.
        ivImage.getLayoutParams().width = screenWidth - (screenWidth / 10);
        ivImage.getLayoutParams().height = screenWidth;

        try {
            if (fcmImageUrl != null) {
                // NO_CACHE together with NO_STORE makes Picasso skip its disk cache both for
                // reading and writing, so the promotion image is always fetched fresh.
                Picasso.with(this)
                        .load(fcmImageUrl).resize(screenWidth - (screenWidth / 10),
                        screenWidth)
                        .placeholder(R.drawable.progress_animation).error(R.drawable.error)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        close.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError() {
                        close.setVisibility(View.VISIBLE);

                    }
                });
            }
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appPackageFromFcm));

                    // The market: scheme needs an installed store app. If none is present,
                    // startActivity throws, and only the outer try catches that.
                    startActivity(intent);
                    dialog.dismiss();
                    // analytics
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageFromFcm);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
                                bundle);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Storage results lead to the editor when granted. On API 33 and above the first three
            // results must all be granted; below that only the first is checked. Any denial opens
            // the dialog that points to app settings.
            case permissionRequestCode:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (grantResults.length > 0 && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(LanviTecMainActivityRetrofit.this, EditCategory.class);
                        startActivity(intent);

                    } else {
                        Log.e("TAG", "Permission is denied: ");
                        showPermissionDialog((Activity) appContext);


                    }
                } else {
                    if (grantResults.length > 0 && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(LanviTecMainActivityRetrofit.this, EditCategory.class);
                        startActivity(intent);

                    } else {
                        Log.e("TAG", "Permission is denied: ");
                        showPermissionDialog((Activity) appContext);


                    }
                }
        }
    }

    /**
     * Fetches the app version record through the Retrofit ApiClient asynchronously. A network
     * failure is only logged, and the stored version numbers stay unchanged.
     */
    private void checkAppVersion() {
        ApiClient.getApi().getAppVersion().enqueue(new Callback<AppVersion>() {
            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                Log.w("AppVersion", "Firebase Version Failure");
            }

            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                // An error status has no body; the stored numbers stay. commit writes synchronously,
                // so both version numbers are stored before the callback returns.
                if (response.body() == null) return;
                SharedPreferences prefs = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The two numbers from the response are stored as "fbOutDoingVersion" and
                // "fbhealthwVersion" in the "user" preferences file, the same file
                // closeShowLanguageDialog reads.
                editor.putInt("fbOutDoingVersion", response.body().getMainVersion());
                editor.putInt("fbhealthwVersion", response.body().getHealthVersion());
                editor.commit();

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mobile-ffmpeg-test", "loadAdsWithTimer: "+prefs.getBoolean("LANG_SHOWN", true));
        //  Load Native Ad Here
        if (reloadNativeOnResume) {
            String native_home = prefs.getString("native_home", "1");
            if (native_home.equals("1")) {
                LinearLayout homeNativeAdContainer = findViewById(R.id.nativeAdContainermain);
                loadNativeAd(homeNativeAdContainer, "YOUR_NATIVE_AD_UNIT_ID");
            }
            reloadNativeOnResume = false;
        }
    }
    /**
     * Declared after onResume but initialized with the instance, so it is false until the first
     * native ad click.
     */
    private boolean reloadNativeOnResume = false;

    @Override
    public void onAdClicked() {
        // Called by NativeAdLoader, to which this activity was passed as the listener. It only
        // marks that a reload is due, and the load itself waits for onResume.
        reloadNativeOnResume = true;
    }


}

/*
 * Shows a finished video, given by path in the "filepath" extra, and lets the user save it into
 * shared storage or send it through a share chooser. Taps on the two action buttons go through
 * onClick. While the rewarded_save setting is "1" and that action is still locked, an unlock
 * prompt leads to a rewarded ad, and the save or share runs once that ad closes, fails to show or
 * fails to load. The default SharedPreferences hold the settings that switch ads and the app grid
 * on or off, along with a preview counter and a feedback flag that decide on back whether a
 * feedback dialog appears. Creation also starts a media scan of the file, may load a native ad,
 * and may fill a three-column grid of app entries parsed from JSON in the "user" preferences.
 */
package com.facebook.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.lanvitec.LanviTecAdapter;
import lanvitec.RecyclerItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the click listener for both action buttons and as the listener passed to the native ad
 * loader, whose onAdClicked marks the native ad for reload on the next resume.
 */
public class Videosharekit extends AppCompatActivity implements View.OnClickListener, AdClickListener {

    AppBarLayout appBarLayout;
    private int screenHeight;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    LanviTecAdapter adapter;
    Toolbar toolbar;
    private String packageName;
    /**
     * Entries parsed from the stored JSON and read by position in the grid click handler. It stays
     * null when the grid is off, the JSON is empty or parsing fails, and a null value hides the
     * toolbar.
     */
    private List<AppItem> apps;
    /**
     * Path taken from the "filepath" extra. It is read by the media scan, by both save routes and
     * by the extension lookup in saveVideoToMediaStore.
     */
    private String videoPath;
    private ProgressDialog progressDialog;
    private SharedPreferences settingsPrefs;
    /**
     * Static and reassigned by setFeedbackGiven and incrementPreviewCount. Each of them takes a
     * fresh editor and applies it at once.
     */
    static SharedPreferences.Editor prefsEditor;
    private SharedPreferences defaultPrefs;
    /**
     * notYetSaved stops saveVideo from making a second copy. actionInProgress is a one-second
     * guard shared by save and share, so a tap on either blocks both for that second.
     * needsNativeReload is set by a native ad click and consumed in onResume.
     */
    private boolean notYetSaved = true, actionInProgress = false, needsNativeReload = false;
    /**
     * Holds whichever dialog was built last, either the unlock prompt or the waiting dialog. The
     * ad load callbacks dismiss the one it holds.
     */
    private Dialog dialog;
    /**
     * Takes one of the values "tipsAd", "failedtoload" or "adloaded". The load callbacks write it,
     * and onClick resets it to "tipsAd" before each unlock prompt.
     */
    private String adStatus = "tipsAd";
    private RewardedAd rewardedAd;
    /**
     * The button last tapped. It is handed to saveVideo or sharevideo when the action runs later
     * from an ad callback, where it supplies postDelayed for the tap guard.
     */
    View pendingView;
    ImageView shareLockIcon,saveLockIcon;
    /**
     * Set only by an earned reward and kept only in memory, so a new instance of this screen
     * starts with both actions locked again.
     */
    boolean shareUnlocked = false,saveUnlocked=false;
    /**
     * Filled by the media scan callback. Only the pre-Q branch of sharevideo reads it, preferring
     * it to a plain file Uri.
     */
    private Uri mediaUri=null ;
    /**
     * True while the waiting dialog is up. The load callbacks act on the pending action only while
     * it is set, and closing or cancelling the dialog clears it.
     */
    private boolean waitingForAd=false;
    private void openUrl(final String url) {
        // Without a connection nothing is launched and only a message is shown. A failure to start
        // the viewer, for example when no app handles the Uri, is caught and logged.
        if (isNetworkAvailable()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getAppName(final Context context) {
        // The label comes from the application info through the package manager and is cast from
        // CharSequence to String.
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean isFeedbackGiven(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays false until setFeedbackGiven stores true. When it is true, onBackPressed never
        // takes the prompt path.
        return defaultPrefs.getBoolean("feedback_given", false);
    }
    public static int getPreviewCount(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The counter lives in preview_count and starts at 0. incrementPreviewCount moves it, and
        // onBackPressed compares it with the interval.
        return defaultPrefs.getInt("preview_count", 0);
    }

    public static String getRateusInterval(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as text with default "3". Callers parse it with Integer.parseInt, which throws
        // NumberFormatException for a non-numeric value.
        Log.e("rateus",""+defaultPrefs.getString("rateus_interval", "3"));
        return defaultPrefs.getString("rateus_interval", "3");
    }

    private void loadNativeAd() {
        NativeAdLoader adLoader;
        // The container is made visible before the load starts. This activity is passed as the
        // click listener, so onAdClicked can flag a reload.
        LinearLayout nativeAdContainer = findViewById(R.id.layoutNative);
        nativeAdContainer.setVisibility(View.VISIBLE);
        adLoader = new NativeAdLoader(this, nativeAdContainer, AdConfig.nativeAdId, this);
        adLoader.load();
    }
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns false when there is no active network or it is not connected. Any exception
            // from the lookup also yields false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts an asynchronous load and returns at once. The outcome arrives in the callbacks below,
     * which use the same action string to choose between sharevideo and saveVideo with
     * pendingView. Any action string other than "sharebtn" and "savebtn" runs nothing.
     */
    private void loadRewardedAd(final String action) {
        Log.e("TAG","workout frag loadRewardedAd");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.e("TAG","workout frag onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e("TAG","workout frag onAdFailedToShowFullScreenContent");
                        // No ad to watch: the action runs as if it had closed.
                        onAdDismissedFullScreenContent();

                    }

                    // The pending action runs when the ad closes or fails to show, whether or not
                    // the reward was earned. The reward only clears the lock for later taps.
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        Log.e("TAG","workout frag onAdDismissedFullScreenContent");
                        // The shown ad is used up, so the reference is cleared before the action
                        // runs.
                        rewardedAd = null;
                        switch (action){
                            case "sharebtn" :
                                sharevideo(pendingView);
                                break;
                            case "savebtn" :
                                saveVideo(pendingView);
                                break;
                        }
                    }
                };
        // Each call sends a new request. The full-screen callback built above is attached only to
        // an ad that loads.
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("REWARED_AD", "workout frag onAdFailedToLoad"+loadAdError.getMessage());
                        rewardedAd = null;
                        // Records the failure. A later performPendingAction that reads this value
                        // runs the action straight away after a message.
                        adStatus = "failedtoload";
                        // Only a user still on the waiting dialog gets the dialog closed, a
                        // failure message and the action run at once. If the dialog was already
                        // closed or cancelled, the failure is only recorded.
                        if(waitingForAd){
                            waitingForAd = false;
                            if(dialog !=null){dialog.dismiss();}
                            Toast.makeText(Videosharekit.this, getString(R.string.server_failed_msg), Toast.LENGTH_SHORT).show();
                            switch (action){
                                case "sharebtn" :
                                    sharevideo(pendingView);
                                    break;
                                case "savebtn" :
                                    saveVideo(pendingView);
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        Log.e("TAG","workout frag onAdLoaded");
                        // The ad is kept even when nobody is waiting, with adStatus "adloaded", so
                        // a later call can show it.
                        rewardedAd = ad;
                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {

                            }
                        });
                        adStatus = "adloaded";
                        // If the waiting dialog is still up, the ad is shown straight away, and
                        // its dismiss handler later runs the action.
                        if(waitingForAd){
                            waitingForAd = false;
                            if(dialog !=null){dialog.dismiss();}
                            Log.e("TAG video","waitingtime tip Ad was loaded."+waitingForAd);
                            showRewardedAd(action);
                        }
                        // Every loaded ad gets this callback, so its dismiss and show-failure
                        // handlers are what run the pending action after the ad.
                        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                    }
                });
    }
    /**
     * Called from the OK button of the unlock prompt. With the rewarded setting on, it starts a
     * fresh load and then branches on adStatus as it stood before that load, because the load
     * result only comes back later. With the setting off, the action runs directly.
     */
    private void performPendingAction(String action) {
        if (settingsPrefs.getString("rewarded_save", "1").equals("1")) {
            loadRewardedAd(action);
            Log.e("TAG1", "adStatus: " + adStatus);
            // After onClick sets "tipsAd", the waiting dialog opens and the load just started
            // decides what follows. A "failedtoload" or "adloaded" left by an earlier load leads
            // straight to the action or to showing the ad already held.
            switch (adStatus) {
                case "tipsAd" :
                    dialog = new Dialog(context, R.style.progressdialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_tipsad);
                    Window window = dialog.getWindow();
                    Objects.requireNonNull(window).setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    dialog.setCancelable(true);
                    // Cancelling with back or an outside touch clears the wait flag, so a load
                    // that finishes later neither shows an ad nor runs the action.
                    dialog.setOnCancelListener(d -> waitingForAd = false);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ImageButton closeDialogButton = dialog.findViewById(R.id.dialog_btn_close);
                    closeDialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nobody waits any more: the load callbacks then neither show the ad
                            // nor run the action.
                            waitingForAd = false;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(Videosharekit.this,getString(R.string.close_msg),Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Same focus and immersive sequence as in showUnlockDialog, so the
                    // navigation bar stays hidden.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // Set only after the dialog is shown. The load callbacks check it when they
                    // arrive.
                    waitingForAd = true;
                    break;
                case "failedtoload" :
                    // An earlier load failed, so the user gets a message and the action runs
                    // without an ad.
                    Toast.makeText(context,getString(R.string.feed_msg),Toast.LENGTH_SHORT).show();
                    switch (action){
                        case "sharebtn" :
                            sharevideo(pendingView);
                            break;
                        case "savebtn" :
                            saveVideo(pendingView);
                            break;
                    }
                    break;
                case "adloaded" :
                    // An ad from an earlier load is shown at once. The fresh load started above
                    // may replace rewardedAd when it arrives.
                    showRewardedAd(action);
                    break;
            }
        } else {
            // With the gate off there is no ad at all, and the action runs directly.
            switch (action) {
                case "sharebtn":
                    sharevideo(pendingView);
                    break;
                case "savebtn":
                    saveVideo(pendingView);
                    break;
            }
        }
    }
    private void showRewardedAd(String action) {
        Log.e("TAG","showRewardedAd mRewardedAd: "+rewardedAd);
        // With no loaded ad nothing is shown, and the action does not run from here.
        if (rewardedAd != null) {
            rewardedAd.show(Videosharekit.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.e("TAG", "The user earned the reward.");
                    // Only the lock of the matching button is lifted. Hiding its icon and setting
                    // its flag together keeps the visible lock in step with the check in onClick.
                    switch (action) {
                        case "sharebtn":
                            shareLockIcon.setVisibility(View.GONE);
                            shareUnlocked=true;
                            break;
                        case "savebtn":
                            saveLockIcon.setVisibility(View.GONE);
                            saveUnlocked=true;
                            break;
                    }
                }
            });
        }

    }
    /**
     * Builds the full-screen unlock prompt with the given title and text. Cancel only closes it;
     * OK closes it and hands the action to performPendingAction.
     */
    private void showUnlockDialog(String title, String content, String action) {
        dialog = new Dialog(context, R.style.progressdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_feedback_two);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TextView feedback = dialog.findViewById(R.id.feedback);
        TextView feedbackTxt = dialog.findViewById(R.id.dialog_feedback_txt);
        Button btnCencel = dialog.findViewById(R.id.dialog_btn_cencel);
        Button btnOk = dialog.findViewById(R.id.dialog_btn_ok);

        feedback.setText(title);
        feedbackTxt.setText(content);

        btnCencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                performPendingAction(action);
            }
        });
        // The window is kept non-focusable while it is shown, so the immersive flags can be set on
        // its decor view first. Focus is restored afterwards, which keeps the navigation bar
        // hidden as the dialog opens.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }
    public static void setFeedbackGiven(Context context, boolean value) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Overwrites the shared static editor. apply writes the flag to disk asynchronously.
        prefsEditor = defaultPrefs.edit();
        prefsEditor.putBoolean("feedback_given", value);
        prefsEditor.apply();
    }

    public void disableAppBarDrag(AppBarLayout appBarLayout) {
        // Does nothing when the bar has no layout params. The cast requires the bar to sit
        // directly in a CoordinatorLayout; otherwise it throws ClassCastException.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            // Because canDrag returns false, touches on the bar itself cannot drag it.
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }
    }
    /**
     * Copies the file into shared storage on Android 10+ and returns the new MediaStore Uri, or
     * null when the copy fails. Both callers guard on Q because RELATIVE_PATH, IS_PENDING and
     * VOLUME_EXTERNAL_PRIMARY need API 29. Every call inserts a new entry, so repeated calls make
     * duplicate copies.
     */
    public Uri saveVideoToMediaStore(File videoFile, Context ctx) {
        // The extension comes from videoPath, not from videoFile; both callers pass new
        // File(videoPath), so they match. With no dot the index is -1, and the whole path becomes
        // the extension.
        int index = videoPath.lastIndexOf('.');
        // Takes what follows the last dot of the path as the extension, e.g. "/x/clip.mp4" gives
        // "mp4" and MIME "video/mp4", "/x/clip.webm" gives "webm".
        String exe = videoPath.substring(index + 1);
        // The name is "video_" plus the current time in milliseconds plus the extension, so copies
        // made at different moments get different names.
        String vfilename = "video_" + System.currentTimeMillis() + "." + exe;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/VideoEditor");
        values.put(MediaStore.MediaColumns.TITLE, vfilename);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, vfilename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + exe);
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, which is why only the first is
        // divided by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        // IS_PENDING 1 keeps the entry hidden from other apps while the bytes are written. The
        // update below sets it to 0 once the copy is complete.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // The new row goes to the primary external volume. If insert returns null, opening the
        // descriptor below fails and the method returns null.
        Uri uri = ctx.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        try {
            ParcelFileDescriptor pdf = ctx.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
            FileInputStream fis = new FileInputStream(videoFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 at end of file, which ends the loop. Each chunk is at most 8192
            // bytes.
            while ((bytesRead = fis.read(buffer)) > 0)
                fos.write(buffer, 0, bytesRead);
            fos.close();
            fis.close();
            pdf.close();
            // After clearing, only the pending flag is left, so the update changes that column and
            // nothing else.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            ctx.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }
    public void showFeedbackDialog(Context context) {
        // FeedbackDialog receives the fragment manager, and what it shows is decided inside that
        // class.
        FeedbackDialog dialog = new FeedbackDialog( context,getSupportFragmentManager());
        dialog.showDialog(context);
    }
    public void incrementPreviewCount(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = defaultPrefs.edit();

        // With interval "3" the counter goes 0, 1, 2, 3, and the call after 3 resets it to 0. So
        // it equals the interval on every fourth call.
        int previewCount = getPreviewCount(context);
        int RATE_INTERVEL=Integer.parseInt(getRateusInterval(this));
        if (previewCount < RATE_INTERVEL) {previewCount++;} else {previewCount = 0;}

        prefsEditor.putInt("preview_count", previewCount);
        prefsEditor.apply();
    }
    @Override
    public void onBackPressed() {
        // rate_app_mode chooses what happens when the prompt is due. "0" finishes, "1" and "2"
        // open the feedback dialog, and any other value does nothing but still resets the counter.
        String show_rateus = settingsPrefs.getString("rate_app_mode", "1");
        Log.d("TAG888", "rateuspanel onBackPressed: " + show_rateus);
        // The prompt is due only when no feedback was given and the counter equals the interval;
        // otherwise back leaves normally. Because onCreate also increments, with interval 3 and a
        // start of 0 the counter reaches 3 on the third opening, and back on that visit takes the
        // prompt path.
        if (isFeedbackGiven(Videosharekit.this) || getPreviewCount(Videosharekit.this)!=Integer.parseInt(getRateusInterval(this))) {
            super.onBackPressed();
            finish();
        }else{
            Log.e("TAG888", "rateuspanel onBackPressed: " + show_rateus);

            switch (show_rateus) {
                case "0": {
                    finish();
                    break;
                }
                case "1":
                case "2": {
                    Log.e("TAG888", "feedback_show");
                    showFeedbackDialog(context);
                    break;
                }
            }
            // Runs after the chosen branch. From the interval the counter wraps to 0, so the
            // prompt is not due again until it climbs back.
            incrementPreviewCount(context);
        }

    }
    @Override
    public void onClick(View view) {
        // For both buttons the view is recorded first. When the ad gate is on and that button's
        // own lock is still set, adStatus is reset and the unlock prompt opens; otherwise the
        // action runs at once.
        int id = view.getId();
        if (id == R.id.sharedialog_btndownload) {
            pendingView = view;
            if (settingsPrefs.getString("rewarded_save", "1").equals("1") && !saveUnlocked) {
                adStatus ="tipsAd";
                showUnlockDialog(getResources().getString(R.string.unlocked_msg_title), getResources().getString(R.string.unlocked_msg_text), "savebtn");
            } else {
                saveVideo(view);
            }

        } else if (id == R.id.sharedialog_btnshare) {
            pendingView = view;
            if (settingsPrefs.getString("rewarded_save", "1").equals("1") && !shareUnlocked) {
                adStatus ="tipsAd";
                showUnlockDialog(getResources().getString(R.string.unlocked_msg_title_share), getResources().getString(R.string.unlocked_msg_text_share), "sharebtn");
            } else {
                sharevideo(view);
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which would otherwise make this call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videosharekit);
        this.context = this;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Posting video...");

        // Each opening of the screen advances the rate-prompt counter.
        incrementPreviewCount(this);

        //video getting from activity
        Intent intent = getIntent();
        // The extra may be missing even with an intent present. videoPath is then null, and new
        // File in scanVideoFile throws NullPointerException.
        if (intent != null) {
            videoPath = intent.getStringExtra("filepath"); // Retrieve the video file path
            scanVideoFile();
        } else {
            Toast.makeText(context, "No video selected to share.", Toast.LENGTH_SHORT).show();
        }

        packageName = getApplicationContext().getPackageName();
        recyclerView = findViewById(R.id.recycler);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);

        findViewById(R.id.sharedialog_btnshare).setOnClickListener(this);
        findViewById(R.id.sharedialog_btndownload).setOnClickListener(this);

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With native_share at "1", the default, a native ad is loaded into its slot.
        if (settingsPrefs.getString("native_share", "1").equals("1")){loadNativeAd();}
        shareLockIcon = findViewById(R.id.lock_icon_share);
        saveLockIcon = findViewById(R.id.lock_icon_save);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        Gson gson = new Gson();

        // jsonData stays empty unless the setting enables the grid, and an empty string skips the
        // parsing below.
        String jsonData = "";
        String jsonDataPhoto = preferences.getString("json_string", "");
        String lanviTecShareSetting = defaultPrefs.getString("lanvitec_share", "0");
        Log.e("TAG", "Lanvitec_share: " + lanviTecShareSetting);

        if (lanviTecShareSetting.equals("0")) {
            Log.e("TAG", "inside Lanvitec_share: " + lanviTecShareSetting);
        }

        // The promo list is read only when lanvitec_share is not "0". Otherwise apps stays null
        // and the toolbar is hidden below.
        if (!lanviTecShareSetting.equals("0")) {
            jsonData = jsonDataPhoto;
        }

        Log.e("TAG", "inside Lanvitec_share json : " + jsonData);

        try {
            if (!jsonData.isEmpty()) {
                apps = gson.fromJson(jsonData, new TypeToken<List<AppItem>>() {
                }.getType());

                // The grid shows three columns.
                layoutManager = new GridLayoutManager(context, 3);
                adapter = new LanviTecAdapter(this, apps);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Opens the store page for the tapped entry's package through openUrl,
                        // which needs a connection.
                        final String pName = apps.get(position).getPackageName();
                        String url = "https://play.google.com/store/apps/details?id=" + pName;
                        openUrl(url);
                    }
                }));
            }
            // This sits inside the try, so a parse failure skips the drag lock as well.
            disableAppBarDrag(appBarLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar is hidden whenever the grid was never filled: setting off, empty JSON or a
        // parse failure.
        if (apps == null) {
            toolbar.setVisibility(View.GONE);
        }
        // With the gate off, the lock icons are hidden to match onClick, which then runs the
        // actions directly.
        if (settingsPrefs.getString("rewarded_save", "1").equals("0")){
            shareLockIcon.setVisibility(View.GONE);
            saveLockIcon.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set by onAdClicked. The reload happens once per click, and only if native_share is still
        // "1".
        if (needsNativeReload) {
            // User came back after clicking a native ad: reload a new one
            if (settingsPrefs.getString("native_share", "1").equals("1")) {
                loadNativeAd();
            }
            needsNativeReload = false;
        }
    }
    /**
     * The completion callback may arrive later, on another thread. Until then mediaUri stays null,
     * and pre-Q sharing sends the file's own Uri.
     */
    public void scanVideoFile() {
        File videoFile = new File(videoPath);

        MediaScannerConnection.scanFile(
                context,
                new String[]{videoFile.toString()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Use the URI to share the video.
                        mediaUri = uri;
                    }
                }
        );
    }
    /**
     * Called directly for unlocked taps and from the ad callbacks with pendingView.
     */
    public void saveVideo(View view) {
        // This guard is shared with sharevideo, so taps within a second of the last accepted one
        // are ignored. The reset is posted through the tapped view.
        if (actionInProgress) return;
        actionInProgress = true;
        view.postDelayed(() -> actionInProgress = false, 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+ (Scoped Storage)
            // notYetSaved = !saved lets a failed copy be retried, while a successful one blocks
            // further copies with a message.
            if (notYetSaved) {
                boolean saved = saveVideoToMediaStore(new File(videoPath), this) != null;
                Toast toast = Toast.makeText(this, saved ? "Video saved to Movies/VideoEditor" : "Video could not be saved", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                notYetSaved = !saved;
            } else {
                Toast toast = Toast.makeText(this, "Video already saved to Movies/VideoEditor", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        } else { // Before Android 10
            // Below Q this method copies nothing; it only shows the message and marks the video as
            // saved.
            if (notYetSaved){
                Toast toast = Toast.makeText(this, "Video saved to folder InstaVideoEditor..", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                notYetSaved = false;
            }
            else {
                Toast toast = Toast.makeText(this, "Video already saved to folder InstaVideoEditor..", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
    }


    /**
     * Called directly for unlocked taps and from the ad callbacks with pendingView, under the same
     * one-second guard as saveVideo.
     */
    public void sharevideo(View view) {
        if (actionInProgress) return;
        actionInProgress = true;
        view.postDelayed(() -> actionInProgress = false, 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This local hides the field of the same name. Each Android 10+ share writes a new
            // MediaStore copy and sends its Uri, or null if the copy failed.
            Uri mediaUri = saveVideoToMediaStore(new File(videoPath), this);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoEditor");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "VideoEditor.");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Allow other apps to read the file
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // Allow other apps to modify it

            startActivityForResult(Intent.createChooser(shareIntent, ""), 10);
        } else {
            Uri uri = Uri.fromFile(new File(videoPath));
            String appName = getAppName(context);
            try {
                // On older versions sharing needs a connection; without one only a message
                // appears.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    // Uses the Uri from the media scan, or the file's own Uri if the scan has not
                    // completed.
                    intent.putExtra(Intent.EXTRA_STREAM, mediaUri != null ? mediaUri : uri);
                    // The shared text carries a store link to this app's own package.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
                    startActivity(Intent.createChooser(intent, ""));
                } else {
                    Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdClicked() {
        // Consumed in onResume, which reloads the native ad once the user comes back.
        needsNativeReload = true;
    }
}

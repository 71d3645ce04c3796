/*
 * Plays one video file whose path comes in the launching intent, showing its thumbnail until the
 * user taps play, and opens a sharing screen from the share button. onCreate reads the extras,
 * sizes a square video frame and wires the media controller and listeners. It also starts loading
 * an interstitial ad and, when the network is up and the "native_share" preference is "1", a
 * native ad. The native ad is loaded again when the sharing screen returns with request code 105,
 * or on the next onResume after onAdClicked sets pendingNativeShare. A loaded interstitial is
 * shown on back press, and its callbacks keep the static adPlaying and adDisplayed flags in step
 * with whether it is on screen.
 */
package com.facebook.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The activity is its own click listener for the share and play buttons, and it is passed as the
 * AdClickListener when each NativeAdLoader is built.
 */
public class VideoWithNativeAd extends AppCompatActivity implements
        View.OnClickListener,
        AdClickListener {

    /**
     * Static, so the values are shared by every instance of this activity; the interstitial
     * callbacks below are the only places that set these flags.
     */
    public static boolean adPlaying = false;
    public static boolean adDisplayed = false;

    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show,
     * so onBackPressed shows a given loaded ad only while this field still holds it.
     */
    private InterstitialAd interstitialAd;
    Context context;
    private Drawable thumbnail;
    private String filePath;
    private String folderName;

    private int sdkVersion;
    private int screenHeight;

    private Button playButton;
    private VideoView videoView;
    private MediaController mediaController;
    private SharedPreferences preferences;

    String videoFolder = Environment.getExternalStorageDirectory() + "/VideoEditor/Video Effects/";

    //handle single click
    private boolean clickLocked = false;

    AnimationDrawable animation;
    FrameLayout animationContainer;
    private String extractAudioFlag;
    NativeAdLoader nativeAdLoader = null;

    // ক্লিকের পর ফিরে এলে আবার নেটিভ অ্যাড লোড করতে flag
    private boolean pendingNativeShare = false;

    /**
     * Each load failure starts a new request at once, so loading keeps being retried with no delay
     * or retry limit.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(),
                AdConfig.interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        adPlaying = false;

                        // The full-screen callback is attached as soon as the ad loads, so the
                        // state flags are already tracked when onBackPressed shows it.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                adPlaying = false;
                                adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                adPlaying = false;
                                adDisplayed = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adPlaying = true;
                                adDisplayed = true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                        loadInterstitialAd();
                        adPlaying = false;
                    }
                }
        );
    }

    /**
     * The container is looked up again and a new loader is built on every call, replacing the
     * previous reference; the loader gets this activity as its click listener.
     */
    private void loadNativeAd() {
        LinearLayout nativeAdContainer = findViewById(R.id.nativeAdContainer);

        nativeAdLoader = new NativeAdLoader(
                context,
                nativeAdContainer,
                AdConfig.nativeAdUnitId,
                this
        );

        nativeAdLoader.load();
    }

    /**
     * Needs animationContainer to have been assigned, which onCreate does only for the
     * extractAudio case. The background resource must be an animation drawable or the cast fails.
     */
    public void startAudioAnimation() {
        animationContainer.setVisibility(View.VISIBLE);
        animationContainer.setBackgroundResource(R.drawable.animation);
        animation = (AnimationDrawable) animationContainer.getBackground();
        animation.start();
    }

    // ===== onActivityResult =====
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 105 matches the request code that onClick uses for the sharing screen. Because the
        // preference defaults to "1", an unset preference still loads the native ad.
        if (requestCode == 105) {
            String applovin_native = preferences.getString("native_share", "1");
            if (applovin_native.equals("1")) {
                loadNativeAd();
            }
        }
    }

    // ===== Back button =====
    @Override
    public void onBackPressed() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }

        // Both branches call super, play the back transition and finish; the only difference is
        // that playback is stopped first when the video is running.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        }
    }

    // ===== Click handler =====
    @Override
    public void onClick(final View view) {
        int id = view.getId();

        if (id == R.id.shareButton) {
            // A second tap within 1000 ms is ignored. For example, taps at 0 ms and 400 ms open
            // one sharing screen, while a tap at 1200 ms opens another.
            if (clickLocked) {
                return;
            }
            clickLocked = true;
            // Puts the thumbnail back over the video so the sharing screen returns to the still
            // image rather than a frozen frame.
            videoView.setBackground(thumbnail);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);

            Intent intent = new Intent(getApplicationContext(), Videosharekit.class);
            intent.putExtra("filepath", filePath);
            intent.putExtra("foldrname", folderName);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
        } else if (id == R.id.playButton) {
            // Clears the thumbnail background, which would otherwise cover the video while it
            // plays.
            videoView.setBackgroundColor(Color.TRANSPARENT);
            // Setting the path again means playback starts from the beginning, including after
            // onStop has paused it.
            videoView.setVideoPath(filePath);
            mediaController.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);
            videoView.start();
            // The play button is hidden only while playing; the completion listener and onResume
            // show it again.
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_facebook_video);

        context = this;

        DisplayMetrics displayMetriccs = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetriccs);
        int screenWidth = displayMetriccs.widthPixels;
        screenHeight = displayMetriccs.heightPixels;

        sdkVersion = Build.VERSION.SDK_INT;

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.black, getTheme()));

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("filepath");
            extractAudioFlag = intent.getStringExtra("extractAudio");
            folderName = intent.getStringExtra("foldername");

            Bitmap mainBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            thumbnail = new BitmapDrawable(mainBitmap);

            // The null check comes first, so a missing extractAudio extra skips the animation
            // instead of throwing.
            if (null != extractAudioFlag && extractAudioFlag.equalsIgnoreCase("extractAudio")) {
                animationContainer = findViewById(R.id.animationContainer);
                startAudioAnimation();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong!!", Toast.LENGTH_LONG).show();
            finish();
        }

        findViewById(R.id.shareButton).setOnClickListener(this);

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        videoView = findViewById(R.id.videoView);

        // Any exception from the network check or ad loading is caught here, so the rest of
        // onCreate still runs.
        try {
            if (isNetworkConnected()) {
                String applovin_native = preferences.getString("native_share", "1");
                if (applovin_native.equals("1")) {
                    loadNativeAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadInterstitialAd();

        // The frame's height is set equal to the screen width. For example, a 1080 px wide screen
        // gets a 1080 × 1080 frame whatever its height.
        FrameLayout frameLayout = findViewById(R.id.videoFrame);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        frameLayout.setLayoutParams(params);

        // The controller is anchored to and drives the videoView; the scroll, touch and completion
        // listeners below only toggle its visibility.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        thumbnail = drawable;

        // Shows the still thumbnail until play is tapped.
        videoView.setBackground(drawable);

        // on complete playing video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
                mediaController.setVisibility(View.GONE);
            }
        });

        // on scrolling hide media controller
        View scrollView = findViewById(R.id.scrollView);
        // Hides the controller when the scroll view scrolls, so it does not sit over other
        // content.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mediaController.setVisibility(View.INVISIBLE);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mediaController.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unconsumed, so the video view's normal touch
                // handling still runs after the controller is shown.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate and after returning from the sharing screen. In
        // each case where the video is not playing, the view is reset to the thumbnail, a visible
        // play button and a hidden controller.
        if (!videoView.isPlaying()) {
            videoView.setBackground(thumbnail);
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.GONE);
        }

        // onResume হলে native ad আবার ঠিকভাবে লোড করা
        if (pendingNativeShare) {
            // The flag is cleared after the check, so one ad click leads to at most one reload, on
            // the first resume that follows it.
            String applovin_native = preferences.getString("native_share", "1");
            if (applovin_native.equals("1")) {
                loadNativeAd();
            }
            pendingNativeShare = false;
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pausing here means the video is not playing on return, so onResume restores the
        // thumbnail state and the user taps play to start again.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. It returns
     * false when there is no active network or when any exception is thrown.
     */
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            } else
                return (ni.isConnected()) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // ===== Native ad callback =====
    @Override
    public void onAdClicked() {
        // ইউজার ক্লিক করে ফিরে এলে onResume এ নতুন native লোড করব
        pendingNativeShare = true;
    }
}

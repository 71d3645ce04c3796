/*
 * Plays one video, lets the user pick a start and end on a range seek bar, and cuts that span out
 * with an FFmpeg clip command. onCreate reads the path from the launching intent, probes its
 * duration with FFprobe, builds the progress dialog and starts a 250 ms main-thread loop. onResume
 * starts playback, and the first onPrepared builds the seek bar, whose listener keeps
 * selectedStart and selectedEnd in whole seconds. Saving runs FFmpeg asynchronously: progress
 * statistics reach the dialog through runOnUiThread, while the result is queued for that loop to
 * handle. On success the loop opens the result activity and may show an interstitial ad.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.android.VideoWithNativeAd;
import com.facebook.android.AdClickListener;
import com.facebook.android.NativeAdLoader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.VideoCommands;
import com.videoeditor.android.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.RangeSeekBar;
import util.TimeFormatter;
import dialogs.StyledDialog;

/**
 * Acts as its own listener for clicks, touches, video preparation and native-ad clicks, so the
 * handlers below switch on view ids or actions rather than using separate listener objects.
 */
public class TrimVideo extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, View.OnTouchListener, AdClickListener {

    /**
     * Static, so the path read in onCreate is visible through the class and outlives this
     * instance; playVideo and the save handler read it from here.
     */
    public static String videoPath;
    NativeAdLoader nativeAd;
    int currentPosition;
    int duration;
    Animation scaleAnimation;
    LinearLayout layoutContainer;
    FrameLayout adPlaceholder;
    ImageView popUpImageView;
    /**
     * Filled from the intent extra but set back to an empty string whenever a video path is
     * present.
     */
    String videoRotation = "";
    /**
     * Whole seconds of the probed duration; the fraction is dropped by the int cast, so 12.48
     * becomes 12.
     */
    int durationSeconds = 0;
    private LinearLayout popupButton;
    /**
     * Range bounds in whole seconds. The 0 and 15 defaults hold only until the first onPrepared
     * replaces them with the full clip. selectedLength changes only when the seek bar moves.
     */
    private int selectedStart = 0, selectedEnd = 15, selectedLength;
    /**
     * Set once a path is known and cleared after the bar is built. This matters because onResume
     * reloads the video and each reload prepares it again.
     */
    private boolean needsRangeSetup = false;
    /**
     * Latest statistics from FFmpeg's callback thread, read on the main thread by updateProgress.
     */
    private Statistics ffmpegStatistics;
    private Context context;
    private InterstitialAd interstitialAd;
    private VideoView videoView;
    private AlertDialog progressDialog;
    private String outputPath;
    private String outputDir;
    private ImageButton playButton;
    /**
     * While true, onClick ignores every click.
     */
    private boolean isBusy = false;
    private TextView startTimeText, endTimeText;
    private SharedPreferences preferences;

    /**
     * Needs context to be assigned first, because the animation is loaded through it.
     */
    private void setupViews() {

        popupButton = findViewById(R.id.popupButton);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);

        // Both sides come from the bitmap's width, so the view is square: a 100 px wide image
        // gives 120 × 120.
        params.width = (int) (bitmap.getWidth() * 1.2f);
        params.height = (int) (bitmap.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(params);


        // The popup container starts hidden, and its animation is set to repeat without end.
        layoutContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);

        scaleAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * Both exits lead to the same place: the Exit button and cancelling the dialog each dismiss it
     * and finish the activity.
     */
    private void showErrorDialog() {

        new StyledDialog.Builder(this).backgroundColor(ContextCompat.getColor(context, R.color.white))
                .titleRes(R.string.error)
                .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .contentRes(R.string.error_message)
                .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .positiveTextRes(R.string.exit)
                .positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
                .onPositive(new StyledDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull StyledDialog dialog, @NonNull dialogs.DialogButton which) {
                        dialog.dismiss();
                        TrimVideo.this.finish();
                    }


                }).cancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
                TrimVideo.this.finish();
            }
        }).show();

    }

    /**
     * Keeps at most one loaded ad in interstitialAd. The static VideoWithNativeAd.adDisplayed flag
     * is true only while the ad is on screen. When the ad is dismissed or fails to show, the
     * reference is cleared and another load starts if ads are still enabled.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        loadInterstitialIfEnabled();
                        VideoWithNativeAd.adDisplayed = false;

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        loadInterstitialIfEnabled();

                        VideoWithNativeAd.adDisplayed = false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        VideoWithNativeAd.adDisplayed = true;
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                // A failed load clears the reference and calls loadInterstitialIfEnabled, which
                // requests a new ad at once while the preference is "1".
                interstitialAd = null;
                loadInterstitialIfEnabled();
            }


        });

    }

    private void loadInterstitialIfEnabled() {

        // The "inter_done" preference defaults to "1", so ads load whenever the key has never been
        // written.
        if (preferences.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();


        }


    }


    /**
     * Bar values are in milliseconds from the video player. The listener turns them into whole
     * seconds by integer division, so 12,750 ms becomes 12. It also seeks the video to the new
     * start.
     */
    private void setupRangeSeekBar(int absMin, int absMax) {
        RangeSeekBar rangeSeekBar = new RangeSeekBar<>(absMin, absMax, context);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                startTimeText.setText(TimeFormatter.formatTime(minValue));
                endTimeText.setText(TimeFormatter.formatTime(maxValue));
                selectedStart = minValue / 1000;
                selectedEnd = maxValue / 1000;
                selectedLength = selectedEnd - selectedStart;
                // Writes the reported values back to the bar, so its thumbs match what the labels
                // show.
                rangeSeekBar.setSelectedMinValue(minValue);
                rangeSeekBar.setSelectedMaxValue(maxValue);
                videoView.seekTo(minValue);
            }
        });
        ((RelativeLayout) findViewById(R.id.rangeView)).addView(rangeSeekBar);
    }


    /**
     * Shows the non-cancelable dialog, then starts FFmpeg without blocking. The finish callback
     * arrives off the main thread, so its handling is pushed onto uiActionQueue and runs when the
     * 250 ms loop next drains it. On success the result activity opens; on failure a toast
     * appears. Either way the dialog is dismissed.
     */
    private void runFfmpegCommand(String[] command) {
        progressDialog.show();
        FFmpeg.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(long executionId, final int returnCode) {
                enqueueUiAction(new Callable<Object>() {
                    @Override
                    public Object call() {
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                            openResultActivity();
                            // The queue is drained on the main thread, so this runnable runs at
                            // once, after the result activity has been started.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                                    if (interstitialAd != null) {


                                        // The ad shows only when one has finished loading and the
                                        // preference still allows interstitials.
                                        if (preferences.getString("inter_done", "1").equals("1")) {
                                            interstitialAd.show(TrimVideo.this);
                                        }

                                    }
                                    Toast.makeText(getApplicationContext(), "SUCCESS.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }

                });
            }

        });
        // These log and statistics callbacks are registered on the library's Config after the job
        // has started. Log lines go to logcat with an empty tag.
        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.d("", logMessage.getText());
            }
        };

        // Stores each statistics sample and hands the percentage update to the main thread,
        // because it touches the dialog's views.
        final StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                ffmpegStatistics = statistics;
                runOnUiThread(new Runnable() { public void run() { updateProgress(); } });
            }
        };

        Config.enableStatisticsCallback(statisticsCallback);
        Config.enableLogCallback(logCallback);
    }

    /**
     * Runs on every resume, so the path is set again and playback restarts from the beginning.
     * Preparing the video then calls onPrepared, and touches on the video reach onTouch.
     */
    private void playVideo() {

        videoView = findViewById(R.id.videoView1);
        videoView.setVideoPath(videoPath);

        videoView.setKeepScreenOn(true);

        //request video focus
        videoView.requestFocus();
        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener(this);
        videoView.start();

    }

    /**
     * The result activity receives the trimmed file's path under the "filepath" extra.
     */
    public void openResultActivity() {

        Intent openResultActivityIntent = new Intent(this, VideoWithNativeAd.class);
        openResultActivityIntent.putExtra("filepath", outputPath);
        startActivity(openResultActivityIntent);
    }

    /**
     * Needs preferences to be set before it is called, since it reads "native_done" to decide
     * whether to load a native ad into the dialog's container. The dialog cannot be cancelled, so
     * only runFfmpegCommand's result handling dismisses it.
     */
    public AlertDialog createProgressDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(dialogView);

            final TextView textView = dialogView.findViewById(R.id.progressDialogText);
            if (textView != null) {
                textView.setText(message);
            }
            if (preferences.getString("native_done", "1").equals("1")) {
                LinearLayout layout = dialogView.findViewById(R.id.nativeAdContainer);
                nativeAd = new NativeAdLoader(context, layout, "YOUR_NATIVE_AD_UNIT_ID", this);
                nativeAd.isAdAvailable();
            }

        }

        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Does nothing until a statistics sample with a positive time has arrived. Capping at 99 keeps
     * 100% from showing while FFmpeg is still running.
     */
    protected void updateProgress() {
        if (ffmpegStatistics == null) {
            return;
        }
        final int timeInMilliseconds = ffmpegStatistics.getTime();
        if (timeInMilliseconds > 0) {
            // Percent of the selected range (at least a second), rounded half up: 4,500 ms into a
            // 10 s range gives 4,500 × 100 / 10,000 = 45.
            BigDecimal bd = (new BigDecimal(timeInMilliseconds)).multiply(new BigDecimal(100)).divide(new BigDecimal(Math.max(1, selectedEnd - selectedStart) * 1000), 0, RoundingMode.HALF_UP);
            String value = bd.toString();
            // Processed time can pass the selected span: 10,200 ms into a 10 s range rounds to
            // 102, which shows as 99.
            if (Integer.parseInt(value) > 99) {
                value = 99 + "";
            }
            // The text view is looked up in the dialog, not the activity layout, because the
            // dialog inflated its own view.
            final TextView textView = progressDialog.findViewById(R.id.progressDialogText);
            if (textView != null) {
                textView.setText("Processing Video : " + value + "%");
            }
        }

    }

    /**
     * The play button resumes playback. The save button pauses, chooses an output file, builds the
     * clip arguments for the selected seconds and starts FFmpeg unless the range is empty.
     */
    @Override
    public void onClick(View v) {

        if (isBusy) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnVideo2:
                videoView.start();
                playButton.setVisibility(View.GONE);
                break;
            case R.id.btn_save:
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                try {
                    // On Android 10 and later, output goes to a uniquely named temp file in the
                    // app cache. Earlier versions write a file named by the current milliseconds
                    // into a folder under external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final File cacheDir = context.getCacheDir();

                        try {

                            final File file = File.createTempFile("videoedit", ".mp4", cacheDir);
                            outputPath = file.getAbsolutePath();


                        } catch (final IOException ex) {
                            ex.printStackTrace();
                            // Rethrowing sends a temp-file failure to the outer catch, which shows
                            // the error dialog.
                            throw ex;
                        }
                    } else {
                        outputDir = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor/VideoTrimmer";
                        log(outputDir);
                        createDirectory(outputDir);
                        outputPath = outputDir + "/trimmedvideo" + System.currentTimeMillis() + ".mp4";
                    }

                    // The arguments are built before the empty-range check, which only decides
                    // whether they are run.
                    String[] complexCommand = VideoCommands.buildClipArgs(videoPath, selectedStart, selectedEnd, outputPath);

                    // Both bounds were truncated to seconds, so positions of 5,200 ms and 5,900 ms
                    // both give 5 and count as an empty selection.
                    if (selectedStart == selectedEnd) {
                        Toast.makeText(this, "please select some length video...  ", Toast.LENGTH_SHORT).show();

                    } else {
                        runFfmpegCommand(complexCommand);
                    }
                } catch (final Exception e) {
                    // Any failure while preparing the job returns RESULT_OK with the source path
                    // to the caller, then shows the error dialog, which finishes the activity.
                    final Intent cancelledIntent = new Intent();
                    cancelledIntent.putExtra("videoPath", videoPath);
                    setResult(RESULT_OK, cancelledIntent);
                    showErrorDialog();
                }

                break;
        }
    }

    /**
     * The order of steps matters here. context and preferences are set first because
     * createProgressDialog reads the preferences and setupViews loads an animation through
     * context.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim);

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(TrimVideo.this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        final Intent intent = getIntent();

        if (intent != null) {

            videoPath = intent.getStringExtra("videoPath");
            try {
                // The probed duration is a decimal string of seconds. If probing or parsing fails,
                // the activity shows a toast and finishes, and the return skips the rest of setup.
                double totalDuration = Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());
                durationSeconds = (int) totalDuration;
            } catch (final Exception e) {
                Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            videoRotation = getIntent().getStringExtra("videoRotation");
        }


        // Having a path is what arms the one-time seek bar setup in onPrepared.
        if (videoPath != null) {
            needsRangeSetup = true;
            videoRotation = "";
        }

        progressDialog = createProgressDialog("Processing...");

        loadInterstitialIfEnabled();
        final LinearLayout saveButton = findViewById(R.id.btn_save);
        playButton = findViewById(R.id.btnVideo2);
        startTimeText = findViewById(R.id.editText1);
        endTimeText = findViewById(R.id.editText2);
        saveButton.setOnClickListener(this);
        playButton.setOnTouchListener(this);

        RelativeLayout videoViewParent = findViewById(R.id.parent);
        ViewGroup.LayoutParams parms = videoViewParent.getLayoutParams();

        // Makes the video's parent square, using screenWidth for both sides.
        parms.height = parms.width = screenWidth;
        videoViewParent.setLayoutParams(parms);

        // The loop starts here so that an FFmpeg result queued later has something to drain it;
        // onDestroy stops it.
        startUiActionLoop();

        setupViews();

        playButton.setVisibility(View.GONE);


    }

    /**
     * Removing the runner ends the self-rescheduling loop; otherwise it would keep posting itself
     * after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(uiActionRunner);
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suspends playback; onResume sets the path again and resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times come from the player in milliseconds. Labels show the current position and full length
     * on every prepare, but the bar and the saved range are set only on the first one.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {


        currentPosition = videoView.getCurrentPosition();
        duration = videoView.getDuration();
        startTimeText.setText(TimeFormatter.formatTime(currentPosition));
        endTimeText.setText(TimeFormatter.formatTime(duration));

        if (needsRangeSetup) {
            setupRangeSeekBar(currentPosition, duration);
            // The bar starts with the whole clip selected, and so does the saved range (a started
            // second counting as one).
            selectedStart = currentPosition / 1000;
            // Rounds up: a 12,400 ms clip gives (12,400 + 999) / 1000 = 13.
            selectedEnd = (duration + 999) / 1000;
            needsRangeSetup = false;
        }

    }

    /**
     * playVideo runs before super.onResume, so videoView is assigned by the time resume is called
     * on it.
     */
    @Override
    protected void onResume() {
        playVideo();
        super.onResume();
        videoView.resume();
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on both the video and the play button. A press toggles between playing and paused
     * and shows the play button only while paused. The press is consumed, and every other action
     * returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);

                } else {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                }
                return true;

        }
        return false;
    }

    /**
     * A concurrent queue, because FFmpeg's callback thread adds to it while the main thread polls
     * it.
     */
    protected final Queue<Callable> uiActionQueue = new ConcurrentLinkedQueue<>();

    public void enqueueUiAction(final Callable callable) {
        uiActionQueue.add(callable);
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    protected final Handler uiHandler = new Handler();

    /**
     * The first drain happens 250 ms after this call.
     */
    public void startUiActionLoop() {
        uiHandler.postDelayed(uiActionRunner, 250);
    }

    // Drains the queued UI actions on the main thread, then reschedules itself every 250 ms until
    // onDestroy removes it.
    protected final Runnable uiActionRunner = new Runnable() {
        @Override
        public void run() {
            Callable callable;
            do {
                callable = uiActionQueue.poll();
                if (callable != null) {
                    try {
                        callable.call();
                    } catch (final Exception e) {
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                }
            } while (callable != null);
            // Rescheduling itself after each drain keeps the loop running at 250 ms intervals.
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Native ad clicks need no handling on this screen.
     */
    @Override
    public void onAdClicked() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}

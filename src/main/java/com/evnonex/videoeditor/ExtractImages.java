/*
 * Lets the user play a video, pick a time range on a seek bar, and extract that range as PNG
 * frames with FFmpeg into a new folder under the app's cache directory, then opens PreviewImages
 * on that folder. onPrepared builds the range bar once and sets startSeconds and endSeconds, which
 * the bar's listener keeps updating and extractFrames passes to the command builder. FFmpeg's
 * completion and statistics callbacks never touch views directly: they push Callables onto
 * uiActions, which uiPoller drains every 250 ms on the handler's thread. progressDialog is shown
 * when a run starts and replaced by a new one after it ends, and interstitial ads are loaded and
 * shown only while the "inter_done" preference is "1".
 */
package com.evnonex.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.RangeSeekBar;
import util.TimeFormatter;
import dialogs.StyledDialog;

/**
 * Acts as its own listener: onClick switches on the view id, onTouch toggles playback for any view
 * it is set on, and onPrepared fires once the VideoView has loaded the file.
 */
public class ExtractImages extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, View.OnTouchListener, com.facebook.android.AdClickListener {
    private Context context;
    /**
     * Whole seconds of the input's duration as reported by FFprobe, truncated; set in onCreate.
     */
    int durationSeconds = 0;
    /**
     * Folder of the current extraction, ending in a slash; set by extractFrames and passed to
     * PreviewImages.
     */
    String framesPath;
    private VideoView videoView;
    private ImageButton playButton;
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    public String videoPath;
    private TextView startText;
    /**
     * Selected range in whole seconds; the 0 and 15 defaults hold until onPrepared replaces them
     * when it first builds the range bar.
     */
    private int startSeconds = 0;
    private int endSeconds = 15;
    private TextView endText;
    private String extractFramesRoot;
    private boolean inputLocked = false;
    /**
     * True from onCreate until onPrepared builds the range bar, so any later onPrepared call
     * neither adds another bar nor resets the chosen range.
     */
    private boolean rangeSetupPending = false;
    NativeAdLoader nativeAd;
    private LinearLayout popupButton;
    private FrameLayout adPlaceholder;
    private LinearLayout layoutContainer;
    private ImageView popUpImage;
    private Animation scaleAnimation;
    /**
     * Latest FFmpeg statistics, written by the statistics callback and read by updateProgressText.
     */
    private Statistics statistics;
    private AlertDialog progressDialog;

    /**
     * Work that must run on the handler's thread; the concurrent queue lets FFmpeg callbacks add
     * to it while uiPoller drains it.
     */
    protected final Queue<Callable> uiActions = new ConcurrentLinkedQueue<>();

    /**
     * Created with the activity, so it posts to the looper of the thread that built it, which for
     * an activity is the main thread.
     */
    protected final Handler uiHandler = new Handler();

    // Runs all queued UI actions, then reschedules itself every 250 ms until onDestroy removes it.
    protected final Runnable uiPoller = new Runnable() {
        @Override
        public void run() {
            Callable action;
            do {
                action = uiActions.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                        // A failing action is logged and the loop goes on to the next, so one
                        // exception cannot stop the poller.
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                }
            } while (action != null);
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Prepares the completion popup: finds its views, sizes the image, hides the container and
     * makes the scale animation repeat forever. Needs context set first, since the animation is
     * loaded with it.
     */
    private void setupPopup() {
        popupButton = findViewById(R.id.popupButton);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImage = findViewById(R.id.popUpImageView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Both sides come from the drawable's width, so the image is square: a 100 px wide
        // drawable gives 120 x 120.
        layoutParams.width = (int) (bitmap.getWidth() * 1.2f);
        layoutParams.height = (int) (bitmap.getWidth() * 1.2f);
        popUpImage.setLayoutParams(layoutParams);

        layoutContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
    }


    /**
     * Shows progressDialog, starts the command asynchronously, then registers the log and
     * statistics callbacks; the completion callback only queues its work for uiPoller.
     */
    private void runFfmpeg(String[] cmd) {
        showProgressDialog();
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {

            @Override
            public void apply(long executionId, final int returnCode) {
                enqueueUiAction(new Callable() {
                    @Override
                    public Object call() {
                        // Dismisses the progress dialog and queues a new one, so the next run has
                        // a dialog of its own.
                        showEncodingDialog();
                        // On success the frames folder goes to PreviewImages; the interstitial is
                        // shown only if one has loaded and "inter_done" is "1".
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            Intent i = new Intent(ExtractImages.this, PreviewImages.class);
                            i.putExtra("folderpath", framesPath);
                            startActivity(i);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                                    if (interstitialAd != null && prefs.getString("inter_done", "1").equals("1"))
                                        interstitialAd.show(ExtractImages.this);

                                    Toast.makeText(getApplicationContext(), "SUCCESS.", Toast.LENGTH_SHORT).show();
                                }

                            });
                        } else {
                            showEncodingDialog();
                            Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }
        });

        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {

                // Each FFmpeg log line goes to logcat at debug level with an empty tag.
                android.util.Log.d("", logMessage.getText());
            }
        };

        // Keeps the newest statistics and queues a refresh of the percentage shown in the progress
        // dialog.
        StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Only the newest statistics are kept, so several queued refreshes may all read
                // the same latest value.
                statistics = newStatistics;
                enqueueUiAction(new Callable() {
                    @Override
                    public Object call() {
                        updateProgressText();
                        return null;
                    }
                });
            }
        };

        Config.enableLogCallback(logCallback);
        Config.enableStatisticsCallback(statisticsCallback);

    }


    /**
     * Builds a per-run folder under the cache directory and runs FFmpeg over the selected range. A
     * failure while creating the folder is only printed, and the command still runs with that
     * path.
     */
    private void extractFrames() {
        File cachdir = context.getCacheDir();
        try {
            extractFramesRoot = cachdir + "/InstaVideoEditor/extractframes";

            // The folder name is the current time in whole seconds, so two extractions started
            // within the same second share one folder.
            String pattern = "" + System.currentTimeMillis() / 1000;
            framesPath = extractFramesRoot + "/" + pattern + "/";
            createDirectory(framesPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Frames are written as numbered PNG files directly inside framesPath, which is why that
        // path ends in a slash.
        String[] cmd = VideoCommands.buildFrameExtractArgs(videoPath, startSeconds, endSeconds, framesPath + "%0d.png");
        runFfmpeg(cmd);
    }

    /**
     * Both the Exit button and cancelling the dialog close the activity.
     */
    private void showErrorDialog() {
        new StyledDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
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
                        finish();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Loads one interstitial; after it is dismissed or fails to show, the reference is cleared and
     * the next ad is requested, so at most one loaded ad is held at a time.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // The VideoWithNativeAd flags are true only between
                        // onAdShowedFullScreenContent and the dismissal or show failure that
                        // follows.
                        VideoWithNativeAd.adPlaying = false;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                loadAdIfEnabled();
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                loadAdIfEnabled();
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                VideoWithNativeAd.adPlaying = true;
                                VideoWithNativeAd.adDisplayed = true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load clears the ad and at once asks for another through
                        // loadAdIfEnabled.
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                        loadAdIfEnabled();
                        VideoWithNativeAd.adPlaying = false;
                    }
                });
    }

    /**
     * The default "1" means ads load unless the preference has been set to some other value.
     */
    private void loadAdIfEnabled() {
        if (prefs.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * start and end are in milliseconds, as passed by onPrepared; a new bar is added to
     * frameRangeView each time this runs.
     */
    private void setupRangeSeekBar(int start, int end) {

        final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(start, end, context);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                startText.setText(TimeFormatter.formatTime(minValue));
                endText.setText(TimeFormatter.formatTime(maxValue));
                // Integer division truncates: a handle at 12,750 ms gives 12 s.
                startSeconds = minValue / 1000;
                endSeconds = maxValue / 1000;

                // The chosen values are written back to the bar and the video jumps to the new
                // start, so the preview shows where extraction begins.
                rangeSeekBar.setSelectedMinValue(minValue);
                rangeSeekBar.setSelectedMaxValue(maxValue);
                videoView.seekTo(minValue);
            }
        });

        RelativeLayout layout = findViewById(R.id.frameRangeView);
        layout.addView(rangeSeekBar);
    }


    /**
     * Playback starts at once; onPrepared is called when the file has loaded.
     */
    private void setupVideoView() {
        videoView = findViewById(R.id.framevideoView);
        videoView.setVideoPath(videoPath);
        videoView.setKeepScreenOn(true);
        videoView.requestFocus();
        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener(this);
        videoView.start();
    }

    /**
     * The native ad is inflated only when isAdAvailable() returns true and "native_done" is "1", which is also
     * the default. If no inflater is available, the dialog has no custom view.
     */
    public AlertDialog createProgressDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ExtractImages.this);
        LayoutInflater inflater;
        inflater = (LayoutInflater) ExtractImages.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = null;
        if (inflater != null) {
            dialoglayout = inflater
                    .inflate(R.layout.progress_dialog_layout, null);
            builder.setView(dialoglayout);


            TextView dialogText = dialoglayout
                    .findViewById(R.id.progressDialogText);

            if (dialogText != null) {
                dialogText.setText(text);

            }

            LinearLayout layout = dialoglayout
                    .findViewById(R.id.nativeAdContainer);
            layout.setVisibility(View.VISIBLE);


            // A new NativeAdLoader replaces this.nativeAd on every call, each bound to this
            // dialog's own ad container.
            this.nativeAd = new NativeAdLoader(context, layout, "YOUR_NATIVE_AD_UNIT_ID", this);
            boolean adAvailable = this.nativeAd.isAdAvailable();
            Log.d("MainCheck", "" + adAvailable);

            if (adAvailable && prefs.getString("native_done", "1").equals("1"))
                this.nativeAd.showAd(layout);
        }
        // Not cancelable, so the back key cannot close the dialog while FFmpeg runs.
        builder.setCancelable(false);
        // create() returns the dialog without showing it; showProgressDialog shows it later.
        return builder.create();
    }

    /**
     * The old dialog is dismissed now, but its replacement is built only on a later uiPoller pass;
     * until then progressDialog still refers to the dismissed one.
     */
    protected void showEncodingDialog() {
        progressDialog.dismiss();

        enqueueUiAction(new Callable() {
            @Override
            public Object call() {
                progressDialog = createProgressDialog("Encoding video");
                return null;
            }
        });

    }

    /**
     * Percent = elapsed ms * 100 / (range seconds * 1000), the range counted as at least a second,
     * rounded half up. At 4500 ms of a 10 s range this gives 45. The text is capped at 99, so 100
     * never appears before ffmpeg reports completion.
     */
    protected void updateProgressText() {

        // Reads the field once, so a statistics update arriving mid-method cannot change the value
        // in use.
        final Statistics newStatistics = statistics;
        if (newStatistics == null) {
            return;
        }

        int timeInMilliseconds = newStatistics.getTime();
        // A zero time leaves the text unchanged.
        if (timeInMilliseconds > 0) {
            BigDecimal percentage = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100))
                    .divide(new BigDecimal(Math.max(1, endSeconds - startSeconds) * 1000), 0, BigDecimal.ROUND_HALF_UP);

            String percentText = percentage.toString();
            // The division keeps scale 0, so the text is a plain whole number that parses as an
            // int.
            int prog = Integer.parseInt(percentText);
            if (prog > 99) {
                percentText = "99";
            }
            // Looks up the text view in whichever dialog progressDialog holds now, the one
            // runFfmpeg showed.
            TextView dialogText = progressDialog
                    .findViewById(R.id.progressDialogText);

            if (dialogText != null) {
                dialogText.setText("Extracting Images : " + percentText + "%");
            }
        }

    }


    @Override
    public void onClick(View view) {
        // inputLocked is only read here; while it is true every click is ignored.
        if (inputLocked) // don't process any inputs if the lock flag is locked
            return;
        switch (view.getId()) {

            case R.id.btn_save:
                // Pause the videoView
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                try {
                    // extractFrames catches folder errors itself, so only failures from building
                    // or starting the command reach the catch below.
                    extractFrames();
                } catch (Exception e) {
                    // The caller gets RESULT_OK with the original path before the error dialog
                    // closes the activity.
                    Intent returnItent = new Intent();
                    returnItent.putExtra("videoPath", videoPath);
                    setResult(Activity.RESULT_OK, returnItent);
                    showErrorDialog();
                }
                break;

            case R.id.btnframeVideo:
                videoView.start();
                playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frames);
        // context must be set before setupPopup and createProgressDialog, which both use it.
        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");

            try {
                // A duration of "12.48" becomes 12. Any failure here, including a missing or
                // unparsable duration, shows a toast and closes the activity before any view is
                // set up.
                durationSeconds = (int) Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());

            } catch (Exception e) {
                Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Without a path the range bar is never built and the range keeps its 0 to 15 s defaults.
        if (videoPath != null) {
            rangeSetupPending = true;
        }

        // Created before the poller starts and before any FFmpeg run, since runFfmpeg,
        // showEncodingDialog and updateProgressText use it without a null check.
        progressDialog = createProgressDialog("Processing...");
        startUiPoller();

        LinearLayout btnSave = findViewById(R.id.btn_save);
        playButton = findViewById(R.id.btnframeVideo);
        startText = findViewById(R.id.frameEditText1);
        endText = findViewById(R.id.frameEditText2);
        btnSave.setOnClickListener(this);

        // The play button only gets the touch listener, which starts or pauses playback on press.
        playButton.setOnTouchListener(this);

        loadAdIfEnabled();
        RelativeLayout parentRelativeLayout = findViewById(R.id.frameParent);
        ViewGroup.LayoutParams params = parentRelativeLayout.getLayoutParams();
        // The preview area is made square, squareSize on each side.
        params.height = squareSize;
        params.width = squareSize;
        parentRelativeLayout.setLayoutParams(params);

        setupPopup();

        // Runs last, so onPrepared finds startText and endText already bound.
        setupVideoView();
        playButton.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poller, so queued actions no longer run against a destroyed activity.
        uiHandler.removeCallbacks(uiPoller);
        // videoView is still null when onCreate finished early on an unreadable file.
        if (videoView != null)
            videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resume in onResume, which reopens the video.
        videoView.suspend();
    }

    // When the video file ready for playback.
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        int startPosition = videoView.getCurrentPosition(); //in millisecond
        int endPosition = videoView.getDuration(); //in millisecond

        startText.setText(TimeFormatter.formatTime(startPosition));
        endText.setText(TimeFormatter.formatTime(endPosition));
        if (rangeSetupPending) {
            setupRangeSeekBar(startPosition, endPosition);
            // The bar starts with the whole clip selected, and so does the saved range (a started
            // second counting as one).
            startSeconds = startPosition / 1000;
            // A 10,400 ms clip gives endSeconds 11, while exactly 10,000 ms gives 10.
            endSeconds = (endPosition + 999) / 1000;
            rangeSetupPending = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        playButton.setVisibility(View.GONE);
    }


    @Override
    public void onStop() {
        super.onStop();
        videoView.stopPlayback();
    }

    // Toggles playback when the video or the play button is touched.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on the press and consumes it; every other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);

            } else {
                videoView.start();
                playButton.setVisibility(View.GONE);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAdClicked() {

    }

    /**
     * May be called from any thread; the action runs on a later uiPoller pass.
     */
    public void enqueueUiAction(Callable action) {
        uiActions.add(action);
    }

    /**
     * Shows whatever dialog progressDialog refers to at call time.
     */
    protected void showProgressDialog() {

        progressDialog.show();
    }


    /**
     * The first pass runs 250 ms after onCreate; uiPoller then keeps rescheduling itself.
     */
    public void startUiPoller() {
        uiHandler.postDelayed(uiPoller, 250);
    }
}

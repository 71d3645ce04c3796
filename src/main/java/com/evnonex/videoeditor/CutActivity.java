/*
 * Lets the user remove a span from a local video: the user picks a start and end second on a range
 * seek bar, and saving keeps only the part before the start and the part after the end,
 * stream-copied and joined into a new MP4. onCreate reads the video path from the intent, probes
 * its duration, and sets up the preview, the ads and the progress dialog. It also starts a 250 ms
 * polling loop, and onPrepared later adds the seek bar once the player knows the clip length.
 * Saving writes a concat list and runs one FFmpeg command that splits the clip into two temp
 * files; its success callback runs a concat command, whose success opens the result in
 * VideoWithNativeAd. FFmpeg callbacks arrive off the UI thread, so they are queued with postToUi
 * and run by the polling runnable, while statistics callbacks update the dialog's percentage.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.android.AdClickListener;
import com.facebook.android.NativeAdLoader;
import com.facebook.android.VideoWithNativeAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.videoeditor.android.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.Constants;
import util.RangeSeekBar;
import util.TimeFormatter;

public class CutActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, AdClickListener {


    /**
     * Path of the final joined MP4, set in the split step's success callback and read by
     * executeFfmpegAndShow when it hands the result to the next screen.
     */
    private String outputPath;


    private VideoView videoView;
    private Context context;
    private ImageButton playButton;
    public String videoPath;
    /**
     * Clip length in whole seconds from FFprobe, with the fraction dropped; updateProgressText
     * uses it as the 100% mark.
     */
    int totalSeconds = 0;
    int counter = 0;
    /**
     * Labels that show the selected bounds as formatted milliseconds, set in onPrepared and again
     * by the range listener.
     */
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Start and end are whole seconds. They hold 0 and 15 until the range seek bar is added with
     * the whole clip selected (the end's started second counting as one), and then follow the bar.
     */
    private int videoDurationSeconds, startSeconds = 0, endSeconds = 15, selectedDuration;

    /**
     * Non-cancelable dialog built in onCreate. It is shown when the split starts and stays up
     * through the concat step. It is dismissed when either command fails or once the joined file
     * is opened.
     */
    private AlertDialog progressDialog;
    /**
     * Latest FFmpeg statistics, written from the statistics callback and read on the UI thread by
     * updateProgressText.
     */
    private Statistics statistics;
    /**
     * Rotation metadata string, taken first from the intent and then replaced by the value read
     * from the file when a path is present; it can be null if the file has no rotation entry.
     */
    private String videoRotation = "";
    private boolean rangeChanged = false;
    /**
     * Stays true until the first onPrepared builds the range seek bar, so a later prepare, such as
     * the one after playPreview sets the path again, does not add a second bar.
     */
    private boolean needsRangeView = false;
   /**
    * outputDir and tempDir are chosen again on every save and depend on the Android version.
    */
   private String outputDir, tempDir,originalPath;
   public int requestCode = 101;

    // Logs will be tagged with this value.
    public final String logTag = "mobile-ffmpeg-test";

    private ArrayList<String> pendingFiles;

    // A handler to ensure that all UI operations are invoked from the same thread on the output screen.
    protected final Handler uiHandler;

    // A queue to store pending actions to execute on the UI thread
    protected final Queue<Callable> uiActions;

    MediaController mediaController;

    /**
     * Percentage view inside the progress dialog; it is found by the same id as the dialog title,
     * so each progress update replaces the title text.
     */
    private TextView progressText;

    /**
     * Created in onCreate, then used once by initVideoView for the duration and released there.
     */
    MediaMetadataRetriever metadataRetriever;

    /**
     * Loaded interstitial, or null while none is ready; it is cleared after each show or show
     * failure so a fresh one can load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Default shared preferences; the "inter_done" and "native_done" strings gate the ads, and
     * each counts as enabled when missing because the default read is "1".
     */
    private SharedPreferences preferences;
    /**
     * Native ad loader for the progress dialog, created in createProgressDialog.
     */
    NativeAdLoader nativeAd;

    /**
     * Runs the split command asynchronously and, on success, builds outputPath and starts the
     * concat step. The dialog is shown first so progress is visible during the split.
     */
    private void concatVideos(String[] cmds) {
        this.progressDialog.show();
        // The callback arrives on an FFmpeg worker thread, so the result handling is queued with
        // postToUi and later runs on the handler's thread.
        FFmpeg.executeAsync(cmds, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                postToUi(new Callable() {
                    public Object call() {
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {

                            // On Android 10 and later the output goes under the app cache
                            // directory, and earlier versions use the outputDir chosen in onClick.
                            // The file name is the current Unix time in seconds, so two saves
                            // within one second get the same name, and -y overwrites it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                outputPath = context.getCacheDir()
                                        + "/InstaVideoEditor/VideoCutter/" + System.currentTimeMillis() / 1000 + ".mp4";

                                // -f concat reads the list that writeTextFile wrote, -safe 0
                                // allows the absolute paths in that list, and -c copy joins the
                                // pieces without re-encoding them.
                                final String[] joinCommand = { "-y", "-f", "concat", "-safe", "0", "-i",
                                        context.getCacheDir()+"/VideoEditor/VideoCutter/" + "join.txt", "-c", "copy",
                                        outputPath };

                                executeFfmpegAndShow(joinCommand);
                            }
                            else {
                                outputPath = outputDir
                                        + "/" + System.currentTimeMillis() / 1000 + ".mp4";


                                final String[] joinCommand = { "-y", "-f", "concat", "-safe", "0", "-i",
                                        Environment.getExternalStorageDirectory() + "/VideoEditor/VideoCutter/" + "join.txt", "-c", "copy",
                                        outputPath };

                                executeFfmpegAndShow(joinCommand);
                            }
                            // The dialog stays up here on purpose, because executeFfmpegAndShow
                            // dismisses it when the concat step ends.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "SUCCESS",
                                            Toast.LENGTH_LONG).show();

                                    progressDialog.show();
                                }
                            });
                        } else {
                            // On a split failure nothing else runs, so join.txt and any partial
                            // temp files are left in place.
                            progressDialog.dismiss();
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Problem while processing",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }

        });


        // log callback forwards FFmpeg output to logcat
        final LogCallback logCallback = new LogCallback() {

            @Override
            public void apply(LogMessage message) {
                Log.d("", message.getText());
            }
        };


        // statistics callback will be called when execution statistics are
        // reported
        final StatisticsCallback statisticsCallback = new StatisticsCallback() {

            @Override
            public void apply(Statistics newStatistics) {
                statistics = newStatistics;
                runOnUiThread(new Runnable() { public void run() { updateProgressText(); } });
            }
        };

        // Both callbacks are set on the static Config after the execution has started, and they
        // stay in effect for the executions that follow.
        Config.enableLogCallback(logCallback);
        Config.enableStatisticsCallback(statisticsCallback);
    }

    /**
     * Reads the rotation tag with a short-lived retriever and releases it before returning; a
     * release failure is only printed.
     */
    private String getVideoRotation(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("video ratation >>>>>>>>", "" + videoRotation);
        return videoRotation;
    }

    /**
     * Runs the concat command. On success it opens the output in VideoWithNativeAd through the
     * "filepath" extra, dismisses the dialog and then offers the interstitial. On failure it
     * dismisses the dialog and shows an error toast.
     */
    private void executeFfmpegAndShow(String[] cmds) {
        FFmpeg.executeAsync(cmds, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                postToUi(new Callable() {
                    public Object call() {
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {

                            Intent intent = new Intent(CutActivity.this,
                                    VideoWithNativeAd.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            progressDialog.dismiss();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The interstitial shows only if one has loaded and the
                                    // "inter_done" preference is "1" or unset.
                                    if (interstitialAd != null){
                                        if (preferences.getString("inter_done","1").equals("1")) interstitialAd.show(CutActivity.this);
                                    }
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "SUCCESS.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Problem while processing",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }

        });

        // log callback forwards FFmpeg output to logcat
        final LogCallback logCallback = new LogCallback() {

            @Override
            public void apply(LogMessage message) {
                Log.d("", message.getText());
            }
        };


        // statistics callback will be called when execution statistics are
        // reported
        final StatisticsCallback statisticsCallback = new StatisticsCallback() {

            @Override
            public void apply(Statistics newStatistics) {
                statistics = newStatistics;
                runOnUiThread(new Runnable() { public void run() { updateProgressText(); } });
            }
        };

        // Setting the callbacks again here lets progress from the concat step also update the
        // dialog text.
        Config.enableLogCallback(logCallback);
        Config.enableStatisticsCallback(statisticsCallback);
    }

    /**
     * Requests one interstitial. On load it is stored and given a full-screen callback that clears
     * it and requests the next one when it is dismissed or fails to show, so the field holds at
     * most one ready ad.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(),
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // The static flags on VideoWithNativeAd record whether an interstitial is
                        // on screen; they are set while one shows and cleared on dismissal or
                        // failure.
                        VideoWithNativeAd.adPlaying = false;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadInterstitialIfEnabled();
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                loadInterstitialIfEnabled();
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                VideoWithNativeAd.adPlaying = true;
                                VideoWithNativeAd.adDisplayed = true;
                            }
                        });
                    }

                    // A failed load clears the field and asks for another ad at once if ads are
                    // enabled.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                        loadInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying = false;
                    }
                });
    }

    /**
     * Loads an ad only when the "inter_done" preference is "1" or missing.
     */
    private void loadInterstitialIfEnabled() {
        if (preferences.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * Adds a range bar to the rangeView layout that spans startTime to endTime in milliseconds.
     * Its listener turns the chosen bounds into whole seconds by truncation, so 4,750 ms to 12,300
     * ms gives startSeconds 4, endSeconds 12 and a selectedDuration of 8, and it seeks the preview
     * to the new start.
     */
    private void initRangeSeekBar(int startTime, int endTime) {
        final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(startTime, endTime, context);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                rangeChanged = true;
                startTimeText.setText(TimeFormatter.formatTime(minValue));
                endTimeText.setText(TimeFormatter.formatTime(maxValue));
                startSeconds = minValue / 1000;
                endSeconds = maxValue / 1000;
                selectedDuration = endSeconds - startSeconds;
                rangeSeekBar.setSelectedMinValue(minValue);
                rangeSeekBar.setSelectedMaxValue(maxValue);
                videoView.seekTo(minValue);
            }
        });

        RelativeLayout layout = findViewById(R.id.rangeView);
        layout.addView(rangeSeekBar);
    }

    /**
     * Attaches a fresh MediaController and starts playback. Setting the path again makes the
     * VideoView prepare once more, which calls onPrepared again.
     */
    private void playPreview() {
        MediaController controller = new MediaController(context);
        videoView.setMediaController(controller);
        controller.setMediaPlayer(videoView);
        videoView.setVideoPath(videoPath);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.start();
    }

    /**
     * Binds the VideoView and reads the duration in milliseconds through the shared retriever,
     * storing it as whole seconds. It then releases the retriever, so it must run only once per
     * retriever.
     */
    private void initVideoView() {
        videoView = findViewById(R.id.videoView1);
        videoView.setVideoPath(videoPath);
        videoView.setKeepScreenOn(true);
        videoView.requestFocus();

        metadataRetriever.setDataSource(videoPath);

        // A file with no duration entry makes Long.parseLong throw here. A duration of 59,999 ms
        // becomes 59 seconds.
        videoDurationSeconds = (int) (Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        playButton.setVisibility(View.VISIBLE);
    }

    // Create alert dialog for progress
    public AlertDialog createProgressDialog(String title) {
        Log.d(logTag, "createProgressDialog: " + title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // If the inflater service is missing, the dialog gets no custom view and progressText
        // stays null, a case updateProgressText checks for.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(dialogView);
            TextView dialogTitleTextBox = dialogView.findViewById(R.id.progressDialogText);
            progressText = dialogView.findViewById(R.id.progressDialogText);


            if (dialogTitleTextBox != null) {
                dialogTitleTextBox.setText(title);
            }

            LinearLayout adContainerView = dialogView.findViewById(R.id.nativeAdContainer);
            adContainerView.setVisibility(View.VISIBLE);
            // The activity serves as the click listener. The ad is shown only if it is already
            // available right after the loader is made and "native_done" is "1" or unset.
            nativeAd = new NativeAdLoader(context, adContainerView, "YOUR_NATIVE_AD_UNIT_ID",this);
            boolean isLoaded = nativeAd.isAdAvailable();
            Log.d("MainCheck",""+isLoaded);
            if (isLoaded) {
                if (preferences.getString("native_done", "1").equals("1")) {
                    nativeAd.showAd(adContainerView);
                }
            }
        }

        // Not cancelable, so the back key and taps outside the dialog do not close it during
        // processing.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Writes s to filename under VideoEditor/VideoCutter, in the app cache directory on Android 10
     * and later or in external storage before that, creating the folders first. Errors are printed
     * and shown as a toast, and the caller carries on anyway.
     */
    public void writeTextFile(Context context, String filename, String s) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                File file = new File(context.getCacheDir(), "VideoEditor/VideoCutter");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, filename);
                // A FileWriter opened without the append flag truncates any earlier file, so each
                // save rewrites join.txt from scratch.
                FileWriter writer = new FileWriter(file);
                writer.append(s);
                writer.flush();
                writer.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error , creating file", Toast.LENGTH_SHORT).show();

            }
        }
        else {

            try {
                File file = new File(Environment.getExternalStorageDirectory(), "VideoEditor/VideoCutter");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, filename);
                FileWriter writer = new FileWriter(file);
                writer.append(s);
                writer.flush();
                writer.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error , creating file", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Creates the path with any missing parents; if mkdirs fails, the result is not checked.
     */
    public void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // Log the video tab is active
    public void logVideoTab() {
        Log.i("TAG", "Video Tab Activated");
    }

    /**
     * The Handler is created with the activity object itself, so it binds to the looper of the
     * constructing thread, which for an activity is the main thread, and every polled action runs
     * there.
     */
    public CutActivity() {
        // Create main thread handler for UI operations
        uiHandler = new Handler();
        uiActions = new ConcurrentLinkedQueue<>();
        pendingFiles = new ArrayList<>();
    }

    /**
     * Computes the dialog percentage from the processed time reported by FFmpeg against the probed
     * clip length, and does nothing until statistics exist and report a positive time.
     */
    protected void updateProgressText() {

        if (statistics == null) {
            return;
        }

        int timeInMilliseconds = statistics.getTime();

        if (timeInMilliseconds > 0) {
            // The percentage is processed ms × 100 / (totalSeconds × 1000), rounded half up to a
            // whole number; for example, 4,500 ms of a 10 s clip gives 450,000 / 10,000 = 45.
            // Math.max keeps the divisor at least 1,000 when the duration probed as 0.
            BigDecimal processedPercen = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(
                    new BigDecimal(Math.max(1, totalSeconds) * 1000), 0, BigDecimal.ROUND_HALF_UP);
            String percent = processedPercen.toString();
            // The value is capped at 99 so the dialog never reads 100% while work is still
            // reported.
            if (Integer.parseInt(percent) > 99) {
                percent = "99";
            }
            if (progressText != null)
                progressText.setText("Cutting video : " + percent + "%");
        }
    }

    /**
     * Closes the screen first, then deletes the concat list and the working folders named in
     * Constants; any failure while deleting folders is only printed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Uses the same Android-version choice of base directory as writeTextFile, so it targets
        // the join.txt that was written.
        String joinListPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getCacheDir() : Environment.getExternalStorageDirectory())
                .toString() + "/VideoEditor/VideoCutter/" + "join.txt";

        TimeFormatter.deleteFile(joinListPath);

        try {
            TimeFormatter.deleteFolder(Constants.WORK_DIR);

            TimeFormatter.deleteFolder(Constants.TEMP_DIR);

            TimeFormatter.deleteFolder(Constants.CACHE_DIR);

            TimeFormatter.deleteFolder(Constants.SCRATCH_DIR);

            TimeFormatter.deleteFolder(Constants.STAGING_DIR);

            TimeFormatter.deleteFolder(Constants.BUFFER_DIR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.stopPlayback();
    }

    /**
     * Handles the play button, which starts the preview and hides itself, and the save button,
     * which builds and runs the cut.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnVideo2:
                playPreview();
                playButton.setVisibility(View.GONE);
                break;

            case R.id.btn_save:


                // On Android 10 and later both folders live under the app cache directory. Earlier
                // versions put them in external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    File file = context.getCacheDir();
                    try{
                        outputDir = file +  "/InstaVideoEditor/VideoCutter";
                        createDirectory(outputDir);
                        tempDir = file + "/VideoEditortemp/VideoCutter";
                        createDirectory(tempDir);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    outputDir = Environment.getExternalStorageDirectory()
                            .toString() + "/InstaVideoEditor/VideoCutter";
                    createDirectory(outputDir);
                    tempDir = Environment.getExternalStorageDirectory()
                            .toString() + "/VideoEditortemp";
                    createDirectory(tempDir);
                }
                // A start of 0 is raised to 1, so the first kept piece always holds at least the
                // first second.
                if (startSeconds == 0){
                    startSeconds = 1;
                }
                final String destPath = tempDir
                        + "/temp.mp4";
                final String destPath1 = tempDir
                        + "/temp1.mp4";
                // The list names the two pieces in playback order, and the concat step joins them
                // in that order.
                writeTextFile(
                        this,
                        "join.txt",
                        "file " + destPath + "\n" +
                                "file " + destPath1);

                // One FFmpeg run writes two outputs, and the options before each output path apply
                // only to that output. -t keeps the first startSeconds seconds in temp.mp4, and
                // -ss keeps everything from endSeconds onward in temp1.mp4, both by stream copy,
                // so cut points can land on nearby keyframes. For example, start 5 and end 20 on a
                // 60 s clip keep 0–5 s and 20–60 s.
                final String[] cutCommand = {
                        "-y",
                        "-i",
                        videoPath,
                        "-t",
                        "" + startSeconds,
                        "-c",
                        "copy",
                        destPath,
                        "-ss",
                        "" + endSeconds,
                        "-codec",
                        "copy",
                        destPath1
                };

                // Equal bounds mean nothing is selected, so no command runs. The check comes after
                // the 0-to-1 change, so a selection from 0 to 1 second is also rejected.
                if (startSeconds == endSeconds) {
                    Toast.makeText(
                            CutActivity.this,
                            "please select some lenghth video...  ",
                            Toast.LENGTH_SHORT).show();
                } else {
                    concatVideos(cutCommand);
                }
                break;
        }
    }

    /**
     * Sets up the fullscreen layout, reads the intent, probes the file, prepares the preview and
     * ads, and finally builds the progress dialog and starts UI polling. The dialog must exist
     * before onResume runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cut);
        context = CutActivity.this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent i = getIntent();
        if (i != null) {
            videoPath = i.getStringExtra("videopath");
            try {
                // FFprobe reports the duration as a decimal string of seconds, which is truncated
                // to int. Any exception while probing or parsing shows a toast and closes the
                // screen before the views are set up.
                totalSeconds = (int) Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());
            } catch (Exception e) {
                Toast.makeText(CutActivity.this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            videoRotation = getIntent().getStringExtra("videoRotation");
            originalPath = videoPath;
        }


            // A present path marks the range bar as still to be built and reads the rotation from
            // the file itself.
            if (videoPath != null) {
                needsRangeView = true;
                videoRotation = getVideoRotation(videoPath);

            }


        mediaController = new MediaController(this);
        // The retriever has to exist before initVideoView, which uses it and then releases it.
        metadataRetriever = new MediaMetadataRetriever();

        LinearLayout saveButton = findViewById(R.id.btn_save);
        playButton = findViewById(R.id.btnVideo2);
        startTimeText = findViewById(R.id.editText1);
        endTimeText = findViewById(R.id.editText2);

        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Initialize the VideoView for trimming and playback
        initVideoView();

        // The first interstitial request goes out at startup, so an ad may be ready by the time a
        // save completes.
        loadInterstitialIfEnabled();

        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
            playButton.setVisibility(View.VISIBLE);
            // The video thumbnail serves as the VideoView background until playPreview makes the
            // background transparent.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            BitmapDrawable thumbnailDrawable = new BitmapDrawable(getResources(), bitmap);

            videoView.setBackground(thumbnailDrawable);
            // These listeners make onPrepared build the range bar once the player knows the
            // duration.
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
        }

        logVideoTab();

        // Create alert dialog for progress
        progressDialog = createProgressDialog("Cutting video");

        // Start polling for actions that need to run on the UI thread
        startUiPolling();
    }



    /**
     * Removes the polling runnable so no queued UI action runs after destruction; any error from
     * stopping playback is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(uiPollRunnable);
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Runs on every prepare. The labels always refresh, but the range bar and the initial second
     * values are set only the first time.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        int startTime = videoView.getCurrentPosition();
        int endTime = videoView.getDuration();

        startTimeText.setText(TimeFormatter.formatTime(startTime));
        endTimeText.setText(TimeFormatter.formatTime(endTime));

        if (needsRangeView) {
            initRangeSeekBar(startTime, endTime);
            startSeconds = startTime / 1000;
            // The end second is rounded up while the start is truncated, so an end of 12,345 ms
            // gives (12,345 + 999) / 1000 = 13.
            endSeconds = (endTime + 999) / 1000;
            needsRangeView = false;
        }
    }

    /**
     * Resets the dialog text and resumes the VideoView. It relies on progressText having been set
     * by createProgressDialog, which onCreate calls before the first onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        progressText.setText("0");
        videoView.resume();
    }

    /**
     * Stops playback whenever the screen leaves view; any error this raises is only printed.
     */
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
     * Toggles play and pause on ACTION_DOWN for the play button and consumes the event. Other
     * actions and views return false, so normal touch handling continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {


            case R.id.btnVideo2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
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

        return false;
    }

    // Publish an action to the UI action queue
    public void postToUi(Callable uiAction) {
        // Adding to the concurrent queue is thread-safe, and queued actions run in order on the
        // next poll, up to 250 ms later.
        uiActions.add(uiAction);
    }

    /**
     * Native ad clicks need no handling here.
     */
    @Override
    public void onAdClicked() {

    }

    // Start the runnable that drains the UI action queue
    public void startUiPolling() {
        // The first poll runs after 250 ms, and each poll then schedules the next one.
        uiHandler.postDelayed(uiPollRunnable, 250);
    }

    // Runs queued UI actions and reschedules itself every 250 ms
    protected final Runnable uiPollRunnable = new Runnable() {
        @Override
        public void run() {
            Callable uiAction;
            // Each pass drains the whole queue, so several results that arrive between polls all
            // run on the same tick.
            do {
                uiAction = uiActions.poll();
                if (uiAction != null) {
                    try {
                        // An action that throws is logged, and the remaining actions still run.
                        uiAction.call();
                    } catch (Exception e) {
                        Log.e(logTag, "Running UI action received error.", e);
                    }
                }
            } while (uiAction != null);
            // The runnable reschedules itself every 250 ms after startUiPolling is first called,
            // until onDestroy removes it.
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Only passes the result on to the superclass; requestCode is not checked here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows a chosen video as a screen-width square, lets the user pick an output container, converts
 * the file with FFmpeg in the background, and then opens a result screen with the new file.
 * onCreate reads the path from the intent, probes its duration into totalSeconds and builds the
 * progress dialog. The format dialog builds an FFmpeg argument array and hands it to
 * executeCommand. The completion result reaches the UI through a queue that a handler drains every
 * 250 ms, while statistics reach it through runOnUiThread to update the percentage. Interstitial
 * and native ads load or show only while the stored "inter_done" and "native_done" preferences
 * equal "1", which is their default.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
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
import com.facebook.android.VideoWithNativeAd;
import com.facebook.android.NativeAdLoader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.MediaScanner;
import com.videoeditor.android.R;
import util.Constants;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts as the click listener for the play and convert buttons, and as the native ad loader's click
 * listener.
 */
public class ConvertVideo extends AppCompatActivity implements View.OnClickListener, AdClickListener {
    public final String logTag = "mobile-ffmpeg-test";
    int sdkVersion;
    /**
     * Duration in whole seconds from FFprobe, truncated by an int cast; it is the denominator of
     * the progress percentage.
     */
    int totalSeconds;
    private Context context;
    private VideoView videoView;
    private Button extractButton;
    private String videoPath;

    String inputExtension;
    private String outputExtension;
    private AlertDialog conversionDialog;
    private Button playButton;
    private String outputPath;
    /**
     * Duration from the platform metadata retriever, in milliseconds integer-divided by 1000; for
     * example, 61999 ms gives 61.
     */
    public int videoDurationSeconds;
    private InterstitialAd interstitialAd;
    private SharedPreferences preferences;
    /**
     * While true, onClick ignores both buttons; it starts as false.
     */
    private boolean inputBlocked = false;
    private AlertDialog progressDialog;
    private ImageView thumbnailView;
    private RelativeLayout videoContainer;
    /**
     * Latest statistics snapshot, written from FFmpeg's callback and read by
     * updateConversionProgress on the main thread; it stays null until the first callback.
     */
    private Statistics ffmpegStatistics;
    NativeAdLoader nativeAdView;
    private int screenWidth;
     public int apiLevel;

    /**
     * Turns FFmpeg's elapsed output time into a rounded percentage of the probed duration and
     * writes it into the progress dialog; it does nothing before statistics arrive or while the
     * time is still zero.
     */
    protected void updateConversionProgress() {
        if (ffmpegStatistics == null) {
            return;
        }

        final int timeInMilliseconds = ffmpegStatistics.getTime();
        if (timeInMilliseconds > 0) {
            // Percentage is time ms × 100 / (seconds × 1000), rounded half up to a whole number,
            // with Math.max keeping the divisor at least 1000. For example, 30500 ms of a 60 s
            // video gives 3050000 / 60000 = 50.83, shown as 51.
            String percentageValue = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(Math.max(1, totalSeconds) * 1000), 0, BigDecimal.ROUND_HALF_UP).toString();
            // Capped at 99, so the dialog never reads 100% while FFmpeg is still writing; a time
            // past the probed duration would otherwise go above 100.
            if (Integer.parseInt(percentageValue) > 99) {
                percentageValue = "99";
            }

                // The text view belongs to the dialog's inflated layout; the null check skips the
                // update when it is not found.
                TextView progressDialogText = progressDialog.findViewById(R.id.progressDialogText);
                    if (progressDialogText != null) {
                        progressDialogText.setText("Converting video : " + percentageValue + "%");
                    }


        }
    }


    /**
     * Must run after setContentView because each lookup searches the activity_convert layout;
     * onCreate resizes these views right afterwards.
     */
    private void bindViews() {
        videoContainer = findViewById(R.id.relativelayout);
        extractButton = findViewById(R.id.extract_btn);
        videoView = findViewById(R.id.ipVideoView);
        playButton = findViewById(R.id.btnVideo);
        thumbnailView = findViewById(R.id.thumbnailView);
    }

    /**
     * Broadcasts a media-scanner request for the output file so media apps can list it.
     */
    private void scanMediaFile(final String path) {
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(scanIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Requests an interstitial and, once it loads, stores it in interstitialAd for executeCommand
     * to show after a successful conversion. A dismissal, a failed show or a failed load each
     * clear the field and call showInterstitialIfEnabled to request a new ad. VideoWithNativeAd's
     * static flags track whether an ad is on screen.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd_) {
                        super.onAdLoaded(interstitialAd_);
                        interstitialAd = interstitialAd_;
                        VideoWithNativeAd.adPlaying=false;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                showInterstitialIfEnabled();
                                VideoWithNativeAd.adPlaying=false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                showInterstitialIfEnabled();
                                VideoWithNativeAd.adPlaying=false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                VideoWithNativeAd.adPlaying=true;
                                VideoWithNativeAd.adDisplayed = true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.e("TAG",adError.getMessage());
                        interstitialAd = null;
                        showInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying=false;
                    }
                });
    }

    /**
     * Only loads a new interstitial, without showing it, when "inter_done" is "1", the default
     * when the key is unset; showing happens in executeCommand.
     */
    private void showInterstitialIfEnabled() {
        String interDone = preferences.getString("inter_done", "1");
        if (interDone.equals("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * Attaches a new MediaController on each call and plays the file at videoPath from the start
     * of the set path.
     */
    private void playVideo() {
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    public void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void logTabActivated() {
        Log.i("TAG", "Video Tab Activated");
    }




    /**
     * Builds a new non-cancelable dialog on every call. The radio group sets outputExtension, and
     * OK derives outputPath from it and starts FFmpeg. Because outputExtension is an activity
     * field, a format picked in an earlier dialog carries over to the next one.
     */
    public void showConversionDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.video_conversion_dialog, null);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.points_radio_group);
        final Button okButton = dialogView.findViewById(R.id.dlg_ok_btn);
        final Button cancelButton = dialogView.findViewById(R.id.dlg_cancel_btn);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        conversionDialog = dialogBuilder.create();
        conversionDialog.setView(dialogView, 0, 0, 0, 0);
        conversionDialog.setCanceledOnTouchOutside(false);
        conversionDialog.setCancelable(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each radio button maps to one container extension; FFmpeg chooses the output
                // format from the file name's extension.
                switch (checkedId) {
                    case R.id.rb1:
                        outputExtension = ".mp4";
                        break;
                    case R.id.rb2:
                        outputExtension = ".3gp";
                        break;
                    case R.id.rb3:
                        outputExtension = ".avi";
                        break;
                    case R.id.rb4:
                        outputExtension = ".mkv";
                        break;
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] complexCommand = null;

                // With no format chosen, OK only shows a toast and the dialog stays open.
                if (outputExtension != null) {
                    // On Android 10 (Q) and later, the output is a uniquely named temp file in the
                    // app cache. Earlier versions write a timestamped file under external storage,
                    // for example .../InstaVideoEditor/VideoConvert/123456789.mkv.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File cacheDir = context.getCacheDir();
                        File dest = null;
                        try {
                            // createTempFile puts a generated part between the "videoedit" prefix
                            // and the extension; if it throws, outputPath keeps its earlier value.
                            dest = File.createTempFile("videoedit", outputExtension, cacheDir);
                            outputPath = dest.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String outputFolder = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor" + "/VideoConvert";
                        ensureDirectory(outputFolder);
                        outputPath = outputFolder + "/" + System.currentTimeMillis() + outputExtension;
                    }


                    Log.d("TAG", "output path: " + outputPath);
                    // The pairing test compares only the trailing letters of the input and output
                    // paths, in lower or upper case, so "clip.MP4" to ".avi" matches the first
                    // pair.
                    if (((videoPath.endsWith("mp4") || videoPath.endsWith("MP4")) && (outputPath.endsWith("avi") || outputPath.endsWith("AVI"))) ||
                            ((videoPath.endsWith("mkv") || videoPath.endsWith("MKV")) && (outputPath.endsWith("avi") || outputPath.endsWith("AVI"))) ||
                            ((videoPath.endsWith("avi") || videoPath.endsWith("AVI")) && (outputPath.endsWith("3gp") || outputPath.endsWith("3GP"))) ||
                            ((videoPath.endsWith("avi") || videoPath.endsWith("AVI")) && (outputPath.endsWith("mov") || outputPath.endsWith("MOV"))) ||
                            ((videoPath.endsWith("avi") || videoPath.endsWith("AVI")) && (outputPath.endsWith("flv") || outputPath.endsWith("FLV"))) ||
                            ((videoPath.endsWith("flv") || videoPath.endsWith("FLV")) && (outputPath.endsWith("avi") || outputPath.endsWith("AVI"))) ||
                            ((videoPath.endsWith("3gp") || videoPath.endsWith("3GP")) && (outputPath.endsWith("avi") || outputPath.endsWith("AVI"))) ||
                            ((videoPath.endsWith("mov") || videoPath.endsWith("MOV")) && (outputPath.endsWith("avi") || outputPath.endsWith("AVI")))) {

                        Log.d("TAG", "within if");
                        // -y overwrites an existing output, -r 20 sets 20 frames per second and
                        // -vb 20M sets the video bitrate. The audio becomes mono (-ac 1) AAC at
                        // 8000 Hz and 24 kbit/s, and -strict experimental lets FFmpeg use its AAC
                        // encoder.
                        complexCommand = new String[]{"-y", "-i", videoPath, "-r", "20", "-vb", "20M", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k",outputPath };
                    } else {
                        Log.d("TAG", "within else");
                        complexCommand = new String[]{"-y", "-i", videoPath, "-r", "20", "-vb", "20M", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k",outputPath};
                    }

                    // Checked after the pairing test, so these extensions override its result. A
                    // .3gp output also scales to 352x288 at a 400k video bitrate, and .flv leaves
                    // out the 8000 Hz sample-rate option.
                    if (outputPath.endsWith(".3gp")) {
                        complexCommand = new String[]{"-y", "-i", videoPath, "-r", "20", "-s", "352x288", "-vb", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", outputPath};
                    } else if (outputPath.endsWith(".flv")) {
                        complexCommand = new String[]{"-y", "-i", videoPath, "-r", "20", "-vb", "20M", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ab", "24k",outputPath };
                    }

                    // Reached only when outputExtension is set; outputPath holds whatever the
                    // branch above assigned.
                    executeCommand(complexCommand);
                } else {
                    Toast.makeText(context, "please select format to convert video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversionDialog.dismiss();
            }
        });


        conversionDialog.show();
    }


    /**
     * Deletes the shared temp directory and everything in it before leaving; any exception is only
     * logged, so back navigation still proceeds.
     */
    @Override
    public void onBackPressed() {
        try {
            File dir = new File(Constants.tempFilePath);
            if (dir.exists()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // While inputBlocked is set, both buttons do nothing.
        if (inputBlocked) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnVideo:
                playVideo();
                thumbnailView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.extract_btn:
                // Pausing the video and showing the thumbnail again returns the screen to its idle
                // state before the format dialog opens.
                videoView.pause();
                videoView.setVisibility(View.INVISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                showConversionDialog();
                break;

        }
    }

    /**
     * Order matters here. Preferences must exist before showInterstitialIfEnabled reads them,
     * views must be bound before they are resized, and the progress dialog is built after
     * preferences because createProgressDialog reads "native_done".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        showInterstitialIfEnabled();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        bindViews();
        logTabActivated();
        // The poller starts here and reposts itself every 250 ms until onDestroy removes it;
        // FFmpeg's completion result reaches the UI only through it.
        startUiPoller();


        // The container, video view and thumbnail are all sized to a square with the screen's
        // pixel width as its side.
        videoContainer.getLayoutParams().height = screenWidth;
        videoContainer.getLayoutParams().width = screenWidth;
        videoContainer.setBackgroundColor(Color.parseColor("#000000"));

        videoView.getLayoutParams().width = screenWidth;
        videoView.getLayoutParams().height = screenWidth;
        thumbnailView.getLayoutParams().width = screenWidth;
        thumbnailView.getLayoutParams().height = screenWidth;

        sdkVersion = Build.VERSION.SDK_INT;
        Intent intent = getIntent();
        // Any exception while probing or parsing the duration shows a toast and finishes the
        // activity, and the return skips the rest of setup.
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            try {
                // The probed duration is a seconds string that can have a fraction; the cast
                // truncates it, so "12.87" becomes 12.
                totalSeconds = (int) Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());
            } catch (Exception e) {
                Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }


        // A second duration read through the platform retriever; if it cannot open the file, the
        // retriever is released and the screen closes.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Toast.makeText(context, "corrupted video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // METADATA_KEY_DURATION is returned as a string of milliseconds.
        long time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        videoDurationSeconds = (int) (time / 1000);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        int len = videoPath.length();
        Log.v("secondActivity", "videolenghth" + len);
        // The last three characters are taken as the input extension, so "clip.mp4" gives "mp4".
        inputExtension = videoPath.substring(len - 3, len);
        Toast.makeText(getApplicationContext(), " selected Format is " + inputExtension, Toast.LENGTH_LONG).show();

        // Built once here and reused by every conversion; its native ad request starts at this
        // point.
        progressDialog = createProgressDialog("Converting video.....");

        Bitmap b = null;
        try {
            // If thumbnail creation throws, b stays null and the view gets a drawable without a
            // bitmap.
            b = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapDrawable d = new BitmapDrawable(b);
        thumbnailView.setBackgroundDrawable(d);

        playButton.setOnClickListener(this);
        extractButton.setOnClickListener(this);
        // When playback ends, the screen returns to the thumbnail with the play button visible.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.setVisibility(View.INVISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Closes the format dialog, shows progress and starts FFmpeg asynchronously. Statistics and
     * log callbacks are registered on the static Config after the async start. Every conversion
     * shares the one progress dialog and the outputPath field.
     */
    private void executeCommand(String[] complexCommand) {
        if (conversionDialog != null) {
            conversionDialog.dismiss();
        }
        progressDialog.show();
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            public void apply(final long executionId, final int returnCode) {
                // Queued instead of run directly because this callback runs on an FFmpeg thread;
                // uiPoller picks it up on the main thread within about 250 ms.
                enqueueUiAction(new Callable<Object>() {
                    public Object call() {
                        // On success the file is scanned, the result screen opens and progress
                        // closes. The interstitial then shows only if one is loaded and
                        // "inter_done" is "1". Any other return code closes progress and shows a toast.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            scanMediaFile(outputPath);
                            Intent intentResult = new Intent(ConvertVideo.this,
                                    VideoWithNativeAd.class);
                            intentResult.putExtra("filepath", outputPath);
                            startActivity(intentResult);
                            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            // The poller already runs on the main thread, so runOnUiThread runs
                            // this block at once, after the result screen has been started.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (interstitialAd != null) {
                                        String interDone = preferences.getString("inter_done", "1");
                                        if (interDone.equals("1")) {
                                            interstitialAd.show(ConvertVideo.this);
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
        // FFmpeg log lines are forwarded to logcat with an empty tag.
        LogCallback logCallback = new LogCallback() {
            public void apply(LogMessage logMessage) {
                Log.d("", logMessage.getText());
            }
        };
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics statistics) {
                ffmpegStatistics = statistics;
                // FFmpeg calls this on its own thread; the dialog is updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConversionProgress();
                    }
                });
            }
        });
        Config.enableLogCallback(logCallback);
    }




    /**
     * Pausing playback and restoring the thumbnail leaves the screen in its idle state; onResume
     * sets the same visibility again.
     */
    @Override
    protected void onPause() {
        videoView.pause();
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // stopPlayback releases the player, so the next play goes through playVideo's setVideoPath
        // again.
        videoView.stopPlayback();
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poller run so it no longer reposts itself after the activity is
        // gone.
        uiHandler.removeCallbacks(uiPoller);
    }

    /**
     * Inflates the progress layout with the given text, starts a native ad load into its container
     * and returns a non-cancelable dialog that the caller shows. The ad is shown right away only
     * if the loader already reports one available and "native_done" is "1".
     */
    public AlertDialog createProgressDialog(String text) {
        Log.d(logTag, "createProgressDialog: " + text);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View dialogLayout = inflater.inflate(R.layout.progress_dialog_layout, null);
            dialogBuilder.setView(dialogLayout);
            TextView progressDialogText = dialogLayout.findViewById(R.id.progressDialogText);
            if (progressDialogText != null) {
                progressDialogText.setText(text);
            }

            LinearLayout adContainer = dialogLayout.findViewById(R.id.nativeAdContainer);
            adContainer.setVisibility(View.VISIBLE);
            nativeAdView = new NativeAdLoader(context, adContainer, "YOUR_NATIVE_AD_UNIT_ID", ConvertVideo.this);
            boolean isLoad = nativeAdView.isAdAvailable();
            Log.d("MainCheck", "" + isLoad);
            if (isLoad) {
                String nativeDone = preferences.getString("native_done", "1");
                if (nativeDone.equals("1")) {
                    nativeAdView.showAd(adContainer);
                }
            }

        }

        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    /**
     * Looks up the path in the external images table. A match is deleted through its content URI;
     * otherwise the file is deleted directly and MediaScanner is run on the path with apiLevel.
     * The cursor is closed after either branch.
     */
    public void deleteFromMediaStore(final String path) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.ImageColumns.DATA + " = ?",
                new String[]{path},
                null);

        if (cursor.moveToFirst()) {
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            final Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
            );
            contentResolver.delete(uri, null, null);
        } else {
            File file = new File(path);
            file.delete();
            MediaScanner mediaScanner = new MediaScanner();
            mediaScanner.scanFile(this, path,apiLevel);
        }
        cursor.close();
    }

    void deleteRecursively(File file) {
            // apiLevel is set here, before any call to deleteFromMediaStore, which passes it on to
            // MediaScanner.
            apiLevel = android.os.Build.VERSION.SDK_INT;
        if (file.isDirectory()) {
            // Children are removed before their directory because File.delete only removes an
            // empty directory; each child's path is then removed from the media store.
            for (File child : file.listFiles()) {
                deleteRecursively(child);
                deleteFromMediaStore(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * A native ad click triggers no action.
     */
    @Override
    public void onAdClicked() {
    }

    /**
     * Holds UI actions added from any thread; the concurrent queue lets FFmpeg's thread add while
     * the main thread polls.
     */
    protected final Queue<Callable> uiActions = new ConcurrentLinkedQueue<>();
    /**
     * Created during field initialization on the main thread, so the runnables it posts run there.
     */
    protected final Handler uiHandler = new Handler();
    // Drains the queued UI actions on the main thread every 250 ms.
    protected final Runnable uiPoller = new Runnable() {
        public void run() {
            // Runs every queued action before rescheduling; an exception in one action is logged
            // and the loop moves on to the next.
            Callable uiAction;
            do {
                uiAction = uiActions.poll();
                if (uiAction != null) {
                    try {
                        uiAction.call();
                    } catch (Exception e) {
                        Log.e(logTag, "Running UI action received error.", e);
                    }
                }
            } while (uiAction != null);
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Safe to call from any thread; the action runs on the next poller pass.
     */
    public void enqueueUiAction(Callable uiAction) {
        uiActions.add(uiAction);
    }

    /**
     * Schedules the first pass 250 ms from now, and each pass reposts itself after that.
     */
    public void startUiPoller() {
        uiHandler.postDelayed(uiPoller, 250);
    }


}

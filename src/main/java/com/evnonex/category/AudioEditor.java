/*
 * Trims a chosen audio file with mobile-ffmpeg and saves the result to shared storage. It can also
 * register the untrimmed source file as the default ringtone. Audio plays through a MediaPlayer
 * while a background clip, copied from raw resources into the cache, plays in a VideoView; the two
 * are started and paused together. A range seek bar, built on the first onPrepared, keeps
 * startSeconds and endSeconds up to date, and the trim button turns them into -ss and -t
 * arguments. FFmpeg results arrive on a library thread and go into uiActions, which a Handler pump
 * drains on the main thread every 250 ms until onDestroy. Setting the ringtone needs the
 * write-settings permission; when it is missing, the system settings screen opens and onResume
 * retries.
 */
package com.evnonex.category;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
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

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.android.VideoWithNativeAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.MediaScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.Constants;
import util.RangeSeekBar;
import util.TimeFormatter;
import com.evnonex.videoeditor.BaseActivity;
import com.videoeditor.android.R;

/**
 * Listens to its own buttons and to touches. It also takes the prepared and completion events of
 * the VideoView, so onPrepared and onCompletion below refer to the background clip's player, not
 * to mediaPlayer.
 */
public class AudioEditor extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private Context context;
    public Uri audioUri = null;
    /**
     * Set when the settings screen is opened to ask for permission. onResume then calls
     * setRingtone once the permission is granted, and setRingtone clears the flag so the retry
     * happens only once.
     */
    boolean pendingWriteSettings = false;
    /**
     * On Android 10 and above, records that a MediaStore copy of the source exists, so setRingtone
     * can reuse ringtoneUri. insertAudioScoped sets it, clears it again if the copy throws, and
     * onBackPressed resets it.
     */
    public Boolean ringtoneSaved = false;
    private String audioPath, outputPath;
    private String extension = ".mp3";
    /**
     * Content URI of the MediaStore copy made by insertAudioScoped. It is kept so a repeat call
     * can point the ringtone at the same entry instead of inserting another.
     */
    private Uri ringtoneUri;
    private VideoView videoView;
    public int sdkVersion;
    private ImageButton playButton;
    /**
     * Work that FFmpeg callbacks hand to the main thread. The queue is concurrent because
     * callbacks add from the library's thread while uiPump polls on the main thread.
     */
    protected final Queue<Callable> uiActions = new ConcurrentLinkedQueue<>();
    protected final Handler uiHandler = new Handler();
    /**
     * Runs every queued action in arrival order. It catches and logs each action's exception so
     * one failure does not stop the rest. It then reposts itself, so it keeps running after
     * startUiPump until onDestroy removes it.
     */
    protected final Runnable uiPump = new Runnable() {
        @Override
        public void run() {
            Callable action;
            do {
                action = uiActions.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                }
            } while (action != null);
            uiHandler.postDelayed(this, 250);
        }
    };
    private LinearLayout popupButtonLayout, layoutContainer;
    private FrameLayout popupAdPlaceholder;
    private Animation scaleAnimation;
    private ImageView popupImageView;
    private AlertDialog progressDialog;
    private int pathLength;
    private String audioFilePath;
    /**
     * Counts setRingtone calls for this activity instance. Only the first call changes the
     * ringtone; every later call only shows an "already set" toast.
     */
    private int ringtoneAttempts = 0;
    /**
     * Trim range in whole seconds, taken from the seek bar's millisecond values. The defaults of 0
     * and 30 are used only if the bar is never moved.
     */
    private int startSeconds = 0;
    private int endSeconds = 30;
    /**
     * Chooses what happens to a successful FFmpeg output. When true, the output becomes the
     * ringtone. Otherwise it is saved as a music file.
     */
    private boolean setAsRingtone = false;
    private MediaPlayer mediaPlayer;
    private TextView startTimeView;
    private TextView endTimeView;
    private MediaScanner fileSaver;
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    /**
     * True only until the first onPrepared. This way the range seek bar is added to the layout
     * once, even though the background clip is prepared again on each replay.
     */
    private boolean hasInitialAudio = false;
    /**
     * When true, onClick ignores every button.
     */
    private boolean busy = false;
    private String videoCachePath;
    private String initialAudioPath;
    private String outputDirectory;
    public final String logTag = "mobile-ffmpeg-test";
    /**
     * Latest progress report from FFmpeg. It is written on the library's thread and read by
     * updateProgressText on the main thread. It is null until the first report arrives.
     */
    private Statistics ffmpegStatistics;
    /**
     * Label shown before the percentage in the progress dialog. The trim button sets it before
     * starting FFmpeg.
     */
    private String statusText = "Processig";

    /**
     * Must run after context is set, because the animation is loaded through it. The popup
     * container starts invisible.
     */
    private void initViews() {
        popupButtonLayout = findViewById(R.id.popupButton);
        popupAdPlaceholder = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popupImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
       // Both sides are set to 1.2 times the bitmap's width, so the popup image is square. For
       // example, a 100 px wide drawable gives a 120 × 120 view.
       Bitmap bitMap=BitmapFactory.decodeResource(getResources(),R.drawable.done);
       params.width= (int) (1.2f*(bitMap.getWidth()));
       params.height= (int) (1.2f*(bitMap.getWidth()));

        popupImageView.setLayoutParams(params);
        layoutContainer.setVisibility(View.INVISIBLE);
        popupButtonLayout.setOnClickListener(this);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Set as ringtone.
     */
    public void setRingtone(String soundPath) {

        // Counted before any checks, so even a call that ends in the "already set" branch uses up
        // the single attempt.
        ringtoneAttempts++;
        // Cleared here so that a later onResume does not call this method a second time.
        pendingWriteSettings = false;

        // Android 10 (SDK 29) and above: copy the file through MediaStore first.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Initially import the file to the phones folder.
            if (ringtoneAttempts == 1) {

                // First time on Android 10 and above: copy the file into MediaStore, then point
                // the default ringtone at the new entry.
                if (!ringtoneSaved.booleanValue()) {
                    File audioFile = new File(soundPath);
                    ringtoneUri = insertAudioScoped(audioFile, this);
                    ringtoneSaved = true;
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                } else {
                    // A copy was already marked as made. The stored URI is reused if present;
                    // otherwise a fresh copy is made.
                    if (ringtoneUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                    } else {
                        File audioFile = new File(soundPath);
                        ringtoneUri = insertAudioScoped(audioFile, this);
                        ringtoneSaved = true;
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                    }
                }
                Toast.makeText(getApplicationContext(), "Ringtone set...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Ringtone already set...", Toast.LENGTH_SHORT).show();
            }

        } else { // Below Android 10 the file can be inserted directly.
            // Below Android 10, the file path is registered directly through the DATA column, with
            // no copy made.
            if (ringtoneAttempts == 1) {
                File audioFile = new File(soundPath);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());

                values.put(MediaStore.MediaColumns.TITLE, "custonringtone");

                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.MediaColumns.ARTIST, "None");
                values.put(MediaStore.MediaColumns.SIZE, 215454);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                // Any existing row with the same path is deleted before the insert, so the file is
                // never listed twice.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{audioFile.getAbsolutePath()});
                //Insert it into the database
                Uri newUri = this.getContentResolver().insert(uri, values);
                // Only the ringtone call is inside the try; a failure is printed and no success
                // toast is shown.
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, newUri);

                    Toast.makeText(context, "Set as ringtone success..", Toast.LENGTH_SHORT).show();
                } catch (Exception t) {
                    t.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Ringtone already set...", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Copy video from raw folder to cache folder.
     *
     * @return file location of the video.
     */
    private String copyRawVideoToCache() {
        // Smaller screens (at most 320 × 480) get a different raw clip and cache file name than
        // other screens.
        InputStream rawVideoStream = null;
        File file;

        if (screenWidth <= 320 && screenHeight <= 480) {
            file = new File(getCacheDir(), "jay.mp4");
            rawVideoStream = getResources().openRawResource(R.raw.sizedvideo);
        } else {
            file = new File(getCacheDir(), "backgroundAudio.mp4");
            rawVideoStream = getResources().openRawResource(R.raw.default_equalizer);
        }

        // The resource is copied in 1 KB chunks; read returns -1 at the end of the stream, which
        // ends the loop.
        try {
            OutputStream os = new FileOutputStream(file.toString());
            byte[] data = new byte[1024];

            int len = 0;
            try {
                while ((len = rawVideoStream.read(data)) > 0) {
                    os.write(data, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Both streams are closed in finally, so they are released even when the copy
                // fails partway through.
                try {
                    rawVideoStream.close();
                    os.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }


            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The path is returned even if the copy failed. The VideoView then gets a missing or
        // partial file.
        return file.getAbsolutePath();

    }


    /**
     * Write the time in start time and end time textviews
     * in RangeSeekBar and logic of RangeSeekbar
     *
     * @param seekMin
     * @param seekMax
     */
    private void setupRangeSeekBar(int seekMin, int seekMax) {

        // The bounds come from onPrepared and are in milliseconds, so every listener value is in
        // milliseconds too.
        final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(seekMin, seekMax, context);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                startTimeView.setText(TimeFormatter.formatTime(minValue)); // these are colon time
                endTimeView.setText(TimeFormatter.formatTime(maxValue));
                // Integer division truncates. For example, a handle at 12,750 ms gives
                // startSeconds 12, and 42,999 ms gives endSeconds 42.
                startSeconds = minValue / 1000; // Seconds
                endSeconds = maxValue / 1000;
                seekBar.setSelectedMinValue(minValue);
                seekBar.setSelectedMaxValue(maxValue);
                // Moves playback to the new start, so the user hears the range from its beginning.
                mediaPlayer.seekTo(minValue);
            }
        });
        RelativeLayout layout = findViewById(R.id.rangeView);
        layout.addView(seekBar);
    }

    /**
     * Prepare the media player for the selected audio.
     */
    private void preparePlayer(String audioPath) {
        // A new player is created on each call. prepare() blocks until the source is ready.
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            // Restarts the audio when it ends, so it plays in a loop. On any exception the player
            // stays unprepared, and the error is only printed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the given FFmpeg command asynchronously and handles
     * the result on the UI thread.
     *
     * @param cmd command which has to be run
     */
    private void runFfmpegCommand(String[] cmd) {
        // Shown before the asynchronous run starts. It is dismissed only from the queued result
        // action.
        progressDialog.show();

        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                // The callback runs on FFmpeg's thread. Queuing the result moves the UI work onto
                // the main thread through uiPump, up to 250 ms later.
                queueUiAction(new Callable<Object>() {
                    @Override
                    public Object call() {
                        progressDialog.dismiss();
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            progressDialog.dismiss();

                            // On success the output path is used in one of four ways, depending on
                            // setAsRingtone and whether the device runs Android 10 or above.
                            if (setAsRingtone) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    File audioFile = new File(outputPath);
                                    insertAudioFile(audioFile, RingtoneManager.TYPE_RINGTONE);
                                } else {
                                    insertRingtoneLegacy(outputPath);
                                }

                            }
                            else {

                                // On Android 10 and above, the file in the app cache is copied
                                // into the shared Music collection. Below that, the file is
                                // already on external storage, so it is only scanned into the
                                // media index.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    File audioFile = new File(outputPath);
                                    saveAudioToMusicFolder(audioFile,AudioEditor.this);
                                }

                                else {
                                    fileSaver.scanFile(AudioEditor.this, outputPath, sdkVersion);
                                    Toast.makeText(getApplicationContext(), outputPath, Toast.LENGTH_LONG).show();
                                    // The interstitial is shown only if one has loaded and the
                                    // "inter_done" preference is "1" (the default).
                                    if (interstitialAd != null && prefs.getString("inter_done", "1").equals("1")) {
                                        interstitialAd.show(AudioEditor.this);
                                    }
                                }
                            }

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }
        });

        // Forwards each FFmpeg log line to logcat with an empty tag.
        com.arthenica.mobileffmpeg.LogCallback logCallback = new com.arthenica.mobileffmpeg.LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.d("", logMessage.getText());
            }
        };

        // Statistics and log callbacks are library-wide settings. Each command run registers them
        // again, replacing the previous ones.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                // Keeps only the latest statistics and refreshes the dialog text from them on the
                // main thread, as statistics arrive on ffmpeg's thread.
                ffmpegStatistics = statistics;
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateProgressText(statusText);
                    }
                });
            }
        });

        Config.enableLogCallback(logCallback);
    }

    /**
     * Loads one interstitial and stores it in interstitialAd. Whenever an ad is dismissed, fails
     * to show or fails to load, it clears the field and loads a new one if "inter_done" is still
     * "1".
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        InterstitialAd.load(getApplicationContext(), interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                // The static flags on VideoWithNativeAd are raised while the ad is on screen and
                // lowered when it goes away.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        if (prefs.getString("inter_done", "1").equals("1")) {
                            loadInterstitialAd();
                        }
                        VideoWithNativeAd.adPlaying = false;
                        VideoWithNativeAd.adDisplayed = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        if (prefs.getString("inter_done", "1").equals("1")) {
                            loadInterstitialAd();
                        }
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

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                interstitialAd = null;
                if (prefs.getString("inter_done", "1").equals("1")) {
                    loadInterstitialAd();
                }
                VideoWithNativeAd.adPlaying = false;
            }
        });


    }

    /**
     * Leaving the screen resets ringtoneSaved, stops both players and releases the audio player.
     * It then empties every working folder from Constants.
     */
    @Override
    public void onBackPressed() {
        ringtoneSaved = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // mediaPlayer may be null or in the wrong state here. Any exception is printed so the
        // folders are still cleared.
        try {
            videoView.stopPlayback();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearFolder(Constants.TEMP_FOLDER);
        clearFolder(Constants.CACHE_FOLDER);
        clearFolder(Constants.AUDIO_FOLDER);
        clearFolder(Constants.VIDEO_FOLDER);
        clearFolder(Constants.OUTPUT_FOLDER);
        clearFolder(Constants.FRAMES_FOLDER);
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while busy is true.
        if (!busy) {
            switch (v.getId()) {
                // Starts the audio and the background clip together and hides the play button.
                case R.id.btnPlay:

                    mediaPlayer.start();
                    videoView.setVideoPath(videoCachePath);
                    videoView.start();
                    playButton.setVisibility(View.GONE);

                    break;
                case R.id.ringtonebutton:
                    // Simple debounce: a Timer thread re-enables the button after 1000 ms. Until
                    // then, taps are dropped.
                    if (ringtoneClickEnabled) {
                        ringtoneClickEnabled = false;

                        // Ignore further clicks for one second.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ringtoneClickEnabled = true;
                            }
                        }, 1000);
                        // Uses initialAudioPath, so the ringtone is the untrimmed source, not a
                        // trimmed output.
                        setRingtoneIfPermitted();
                    }

                    break;


                // Pauses playback first, so the range does not keep playing while FFmpeg works.
                case R.id.trimButton:
                    mediaPlayer.pause();
                    videoView.pause();
                    setAsRingtone = false;
                    playButton.setVisibility(View.VISIBLE);

                    // On Android 10 and above, output goes to the cache and is copied into
                    // MediaStore afterwards. Below that, it is written straight to external
                    // storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        outputDirectory = getCacheDir() + "/InstaVideoEditor/AudioEditor/";
                        createDirectory(outputDirectory);
                    } else {
                        outputDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaVideoEditor/AudioEditor/";
                        createDirectory(outputDirectory);
                    }



                    Log.d("mobile-ffmpeg-testtest", "onClick: " + audioPath);
                    pathLength = audioPath.length();

                    // Only all-lower or all-upper suffixes match. Anything else, such as ".Mp3",
                    // keeps the previous extension, which starts as ".mp3". An .aac input gets
                    // ".mp3" too: it is re-encoded to MP3 below, which an ADTS file can't hold.
                    if (audioPath.endsWith(".mp3") || audioPath.endsWith(".MP3")) {
                        extension = ".mp3";
                    } else if (audioPath.endsWith(".wav") || audioPath.endsWith(".WAV")) {
                        extension = ".wav";
                    } else if (audioPath.endsWith(".aac") || audioPath.endsWith(".AAC")) {
                        extension = ".mp3";
                    } else if (audioPath.endsWith(".m4a") || audioPath.endsWith(".M4A")) {
                        extension = ".m4a";
                    } else if (audioPath.endsWith(".mpeg") || audioPath.endsWith(".MPEG")) {
                        extension = ".mpeg";
                    }

                    // Named by the current epoch seconds, so two trims within the same second
                    // write to the same name. For example, a seconds value of 1234 with ".mp3"
                    // gives "1234.mp3".
                    outputPath = outputDirectory + (System.currentTimeMillis() / 1000) + extension;
                    String[] command = null;

                    // M4A input is only stream-copied. Every other format is also given the
                    // libmp3lame audio encoder. The check has no dot, so any path ending in "m4a"
                    // matches.
                    if (audioPath.endsWith("m4a") || audioPath.endsWith("M4A")) {
                        // -ss sits after -i, so the cut is made in the output. For example,
                        // startSeconds 12 and endSeconds 42 give "-ss 00:00:12 -t 00:00:30".
                        command = new String[]{"-y", "-i", audioPath, "-ss", formatTime(startSeconds), "-t", formatDuration(startSeconds, endSeconds), "-c", "copy", outputPath};
                    } else {
                        command = new String[]{"-y", "-i", audioPath, "-ss", formatTime(startSeconds), "-t", formatDuration(startSeconds, endSeconds), "-c", "copy", "-c:a", "libmp3lame", outputPath};
                    }
                    statusText ="Trimming audio";
                    runFfmpegCommand(command);


                    break;

            }
        }
    }

    /**
     * Setup order matters. context must be set before initViews and prefs. The cached clip must
     * exist before its path is handed to the VideoView. The dialog must exist before the pump can
     * deliver a result that dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioeditor);
        context = this;
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        fileSaver = new MediaScanner();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        findViewById(R.id.trimButton).setOnClickListener(this);
        findViewById(R.id.ringtonebutton).setOnClickListener(this);

        playButton = findViewById(R.id.btnPlay);
        playButton.setVisibility(View.GONE);
        startTimeView = findViewById(R.id.editText1);
        endTimeView = findViewById(R.id.editText2);


        videoView = findViewById(R.id.videoView);
        RelativeLayout layout = findViewById(R.id.parent);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Forces the player area into a square of side squareSize.
        params.width = squareSize;
        params.height = squareSize;
        layout.setLayoutParams(params);
        initViews();


        if (prefs.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();
        }


        playButton.setOnTouchListener(this);

        videoCachePath = copyRawVideoToCache();

        progressDialog = createProgressDialog("Please Wait...");
        startUiPump();

        // The source path comes from the launching Intent. Without it the activity shows an error
        // and finishes.
        audioPath = getIntent().getStringExtra("audioPath");
        if (audioPath != null) {

            hasInitialAudio = true;
            audioFilePath = audioPath;
            updateAudioUri();
            // The audio player is prepared before the VideoView gets its listeners. onPrepared
            // reads mediaPlayer's duration, so mediaPlayer must already exist.
            preparePlayer(audioPath);

            videoView.setVideoPath(videoCachePath);
            videoView.setOnPreparedListener(this);
            videoView.setOnTouchListener(this);
            videoView.setOnCompletionListener(this);

        } else {
            Toast.makeText(context, "Error while loading audio 1...", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Keeps the untrimmed source path. The ringtone button and onResume pass it to
        // setRingtone.
        initialAudioPath = audioPath;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting pump, so no queued action runs after the activity is gone.
        uiHandler.removeCallbacks(uiPump);
        try {
            videoView.stopPlayback();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses audio and releases the VideoView's resources while the screen is hidden;
            // onResume shows the play button so the user can restart both.
            mediaPlayer.pause();
            videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the background clip is ready. It starts both players. The range seek bar is
     * built from the audio player's current position and duration, in milliseconds.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        mp.start();

        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        startTimeView.setText(TimeFormatter.formatTime(currentPosition));
        endTimeView.setText(TimeFormatter.formatTime(duration));

        // Only the first preparation builds the seek bar. Later replays just refresh the two time
        // labels.
        if (hasInitialAudio) {
            setupRangeSeekBar(currentPosition, duration);
            hasInitialAudio = false;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handles the return from the settings screen. If permission is now granted and a ringtone
        // request was pending, that request is carried out.
        if (Settings.System.canWrite(AudioEditor.this)) {
            if (pendingWriteSettings) {
                setRingtone(initialAudioPath);
            }
        }

        showPlayButton();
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
     * A press toggles playback based on the audio player's state. When resuming, the clip's path
     * is set again so it restarts from the beginning. ACTION_DOWN is consumed; any other action is
     * passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaPlayer.isPlaying()) {
                videoView.pause();
                mediaPlayer.pause();
                playButton.setVisibility(View.VISIBLE);
            } else {
                videoView.setVideoPath(videoCachePath);
                videoView.setBackgroundColor(Color.TRANSPARENT);
                videoView.start();
                mediaPlayer.start();
                playButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by the user. Its text view, found by R.id.progressDialogText,
     * is rewritten later by updateProgressText.
     */
    public AlertDialog createProgressDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View dialogLayout = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(dialogLayout);
            TextView textView = dialogLayout.findViewById(R.id.progressDialogText);
            if (textView != null) {
                textView.setText(title);
            }
        }
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Registers an audio file as the given ringtone type. It returns false if the Android 10+ copy
     * fails before the ringtone is changed, and true once setActualDefaultRingtoneUri has been
     * called.
     */
    private boolean insertAudioFile(File audioFile, int ringtoneType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, audioFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        // The flag column follows the type that is also passed to setActualDefaultRingtoneUri.
        if (RingtoneManager.TYPE_RINGTONE == ringtoneType) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == ringtoneType) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        // On Android 10 and above, a new entry is inserted and the file is written into it through
        // the resolver. Below that, the existing file path is registered directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = this.getContentResolver().openOutputStream(newUri);
                try {
                    // The whole file is read into one array sized by its length, cast to int. Both
                    // the file and the buffer are held in memory at once.
                    int size = (int) audioFile.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(audioFile));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        outputStream.write(bytes);
                        outputStream.close();
                        outputStream.flush();
                    } catch (IOException e) {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        return false;
                    }
                } catch (Throwable error) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }

                    throw error;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                return false;
            }

            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
            return true;
        } else {
            values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
            this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{audioFile.getAbsolutePath()});
            Uri newUri = this.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), values);
            return true;
        }
    }

    /**
     * Copies the file into Music under the app's AudioEditor subfolder, with a timestamped .mp3
     * name, and returns the new entry's URI.
     */
    public Uri insertAudioScoped(File file, Context context) {
        String fileName = "audio_" + System.currentTimeMillis() + ".mp3";
        ringtoneSaved = true;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music" + "//" +
                "InstaVideoEditor/AudioEditor" + "/");
        values.put(MediaStore.Audio.Media.TITLE, fileName);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
        // IS_PENDING set to 1 keeps the entry hidden from other apps until the copy completes and
        // the flag is set back to 0.
        values.put( MediaStore.Audio.Media.IS_PENDING,1);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);

        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");

            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
            parcelFileDescriptor.close();
            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            values.put( MediaStore.Audio.Media.IS_PENDING,0);
            context.getContentResolver().update(uri, values, null, null);
        }catch (Exception exception){
            // If the copy fails, the flag is cleared so a later call can try again. The URI is
            // still returned to the caller.
            ringtoneSaved =false;
            exception.printStackTrace();
        }
        return uri;
    }






    /**
     * Called from onResume, so the play button is visible again whenever the screen comes back.
     */
    protected void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
    }

    public void updateAudioUri() {
        File file = new File(audioFilePath);
        audioUri = Uri.fromFile(file);
    }


    /**
     * Safe to call from any thread; the action runs on the next uiPump pass.
     */
    public void queueUiAction(Callable action) {
        uiActions.add(action);
    }

    /**
     * Written by the Timer thread in onClick and read on the main thread.
     */
    private boolean ringtoneClickEnabled = true;

    /**
     * Splits seconds into hh:mm:ss. For example, 3725 gives 1 hour, 125 / 60 = 2 minutes and 5
     * seconds, so "01:02:05".
     */
    private String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Returns "00:00:00" when the range is empty or reversed; otherwise it returns the difference.
     * For example, 12 and 42 give "00:00:30".
     */
    private String formatDuration(int startSeconds, int endSeconds) {
        if (startSeconds < endSeconds) {
            return formatTime(endSeconds - startSeconds);
        } else {
            return formatTime(0);
        }
    }

    /**
     * Pads single digits with one zero. Values of 100 or more, which only hours can reach, are
     * printed as they are.
     */
    private String twoDigits(int n) {
        return (n == 0) ? "00" : ((n / 10) == 0) ? "0" + n : String.valueOf(n);
    }

    // Check the write-settings permission before setting the ringtone
    private boolean setRingtoneIfPermitted() {
        // The return value reports whether permission was already granted. When it was not, the
        // settings screen is opened and the request is left pending for onResume.
        boolean canWriteSettings = Settings.System.canWrite(this);
        Log.d("TAG", "Can Write Settings: " + canWriteSettings);

        if (canWriteSettings) {
            setRingtone(initialAudioPath);
        } else {
            requestWriteSettings();
            pendingWriteSettings = true;
        }
        return canWriteSettings;
    }

    // Open the system screen where the user grants the write-settings permission
    private void requestWriteSettings() {
        // The package URI opens the write-settings page for this app alone.
        Intent intent = new Intent(
                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * Used below Android 10 after a trim. It registers the output path directly as a ringtone
     * entry, titled with the current epoch seconds, and makes it the default.
     */
    private void insertRingtoneLegacy(String soundPath) {
        File audioFile = new File(soundPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "" + (System.currentTimeMillis() / 1000));
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.ARTIST, "artist");
        values.put(MediaStore.MediaColumns.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
        Uri newUri = context.getContentResolver().insert(uri, values);

        // set to ringtone
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(context, "Set as ringtone success..", Toast.LENGTH_SHORT).show();
    }


    /**
     * Copies the audio file into Music/InstaVideoEditor through MediaStore.
     *
     * @param file    audio file to copy
     * @param context context used to access the content resolver
     * @return uri of the inserted audio entry
     */
    public Uri saveAudioToMusicFolder(File file, Context context) {
        // Same copy pattern as insertAudioScoped, but into Music with the app folder and without
        // touching ringtoneSaved. A toast appears only after the pending flag is cleared.
        String fileName = "audio_" + System.currentTimeMillis() + ".mp3";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/InstaVideoEditor");
        values.put(MediaStore.Audio.Media.TITLE, fileName);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put( MediaStore.Audio.Media.IS_PENDING,1);


        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);

        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");

            FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
            parcelFileDescriptor.close();
            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            values.put( MediaStore.Audio.Media.IS_PENDING,0);
            context.getContentResolver().update(uri, values, null, null);
            Toast.makeText(context, "Audio saved in Music/InstaVideoEditor", Toast.LENGTH_SHORT).show();


        }catch (Exception exception){
            exception.printStackTrace();
        }


      return uri;
    }
    /**
     * Does nothing until statistics have arrived or while getTime() is not positive.
     */
    protected void updateProgressText(String title) {
        // Reports can arrive before any output time has been counted; those are skipped.
        if (ffmpegStatistics == null) {
            return;
        }
        int videoMiliseconds = ffmpegStatistics.getTime();
        if (videoMiliseconds > 0) {
            // Length of the trimmed range in mili seconds (at least 1 s)
            int videoLength = Math.max(1, endSeconds - startSeconds) * 1000;
            BigDecimal p = new BigDecimal(videoMiliseconds);
            p = p.multiply(new BigDecimal(100));
            // The percentage is getTime() × 100 / that length, rounded half up. For example, 15000
            // of a 30 s range gives 50.
            p = p.divide(new BigDecimal(videoLength), 0, BigDecimal.ROUND_HALF_UP);
            // The division uses scale 0, so the text is a plain integer that parseInt can read.
            int prog = Integer.parseInt(p.toString());
            // Capped at 99, so the dialog never shows 100% before the result action dismisses it.
            if (prog > 99) prog = 99;
            TextView textView = progressDialog.findViewById(R.id.progressDialogText);
            if (textView != null) {
                textView.setText(title + " : " + prog + "%");
            }

        }
    }

    /**
     * The first pass runs 250 ms after this call. After that, uiPump reposts itself.
     */
    public void startUiPump() {
        uiHandler.postDelayed(uiPump, 250);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarts the background clip when it ends, so it loops alongside the looping audio.
        mp.start();
    }


}

/*
 * An Android activity that lets the user choose a start and end point in one audio file, preview
 * that segment and hand either the trimmed file or the untouched source back to its caller through
 * setResult. onCreate reads the source path from the intent and starts a 250 ms UI poller.
 * onResume prepares a MediaPlayer, and its prepared callback builds the range slider. Pressing
 * play runs trimAudioFile, which writes an ffmpeg stream-copy command; the ffmpeg completion work
 * is queued on the static callQueue and runs when the poller drains it. On success that work swaps
 * the player over to the trimmed file. The trim button then checks the trimmed file's duration and
 * returns its path. The player, trimmedPath and playConfirmed are shared between these steps.
 */
package com.evnonex;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.android.AdClickListener;
import com.facebook.android.NativeAdLoader;
import com.evnonex.videoeditor.AddAudioNew;
import com.videoeditor.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.Constants;
import util.RangeSeekBar;
import util.TimeFormatter;

public class TrimAudio extends AppCompatActivity implements AdClickListener {

    /**
     * Built only in setupRangeSlider once the player is prepared, so it is null before that point;
     * its values are milliseconds.
     */
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * The two seconds views are created in code and never added to the layout. They hold whole
     * seconds as text, and the play button parses that text with Integer.parseInt.
     */
    private TextView startTimeView, endTimeView, durationAfterTrimView, startSecondsView, endSecondsView;
    private Button trimButton, originalPathButton;
    /**
     * Both values are in milliseconds, as returned by MediaPlayer.getCurrentPosition and
     * getDuration.
     */
    private int startTime, totalDuration;
    private MediaPlayer mediaPlayer;
    private Context context;
    private TimeFormatter timeFormatter;
    private ImageButton playButton, pauseButton;
    private String audioExtension, lastTrimmedPath, trimmedPath;
    /**
     * Static and set from the "audioPath" intent extra in onCreate. trimAudioFile reads it to pick
     * the output extension, and the completion work reads it to decide on the MP3 pass.
     */
    public static String audioPath;
    private SharedPreferences preferences;
    NativeAdLoader nativeAd;

    private AlertDialog progressDialog;
    /**
     * Shared by every instance of the activity. Any thread may add to it, and only uiActionPoller
     * removes and runs its entries.
     */
    protected static final Queue<Callable> callQueue;
    public int sdkVersion;

    /**
     * Set only by the play button and cleared whenever the range moves, so the trim button returns
     * a file only when it was made from the range currently selected.
     */
    private Boolean playConfirmed = false;
    public final String logTag = "mobile-ffmpeg-test";
    /**
     * Created during class initialisation without a Looper argument, so it posts to the looper of
     * the thread that first loads this class.
     */
    protected static final Handler uiHandler = new Handler();

    /**
     * Splits a count of seconds into hours, minutes and seconds for ffmpeg's time syntax. For
     * example, 3725 gives 1 h, 125 % 60 = 2 min and 5 s, which becomes "01:02:05".
     */
    private String formatTime(int time) {
        String timeString = null;

        int hour = time / 3600;
        int mins = time % 3600 / 60;
        int secs = time % 60;

        timeString = padTwoDigits(hour) + ":" + padTwoDigits(mins) + ":" + padTwoDigits(secs);
        return timeString;
    }

    /**
     * Loads the player asynchronously. The range slider and the seconds views exist only once
     * onPrepared has run, so the play button does nothing until that callback has fired.
     */
    private void prepareAudio(final String audioPath) {

        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
            // The listener fires once preparation finishes. Until then the slider and the seconds
            // views do not exist.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    startSecondsView = new TextView(context);
                    endSecondsView = new TextView(context);
                    // The position right after preparation becomes the lower bound of the slider,
                    // and the full duration becomes the upper bound.
                    startTime = mediaPlayer.getCurrentPosition();
                    totalDuration = mediaPlayer.getDuration();
                    startTimeView.setText("" + timeFormatter.formatTime(startTime));
                    endTimeView.setText("" + timeFormatter.formatTime(totalDuration));
                    startSecondsView.setText("" + startTime / 1000);
                    endSecondsView.setText("" + totalDuration / 1000);
                    setupRangeSlider(startTime, totalDuration);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Corrupted audio file..", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Each call creates a new slider and adds it to R.id.rangeView.
     */
    private void setupRangeSlider(int startTime, int totalDuration) {

        rangeSeekBar = new RangeSeekBar<>(startTime, totalDuration, context);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Moving either thumb invalidates any earlier preview, and a running preview is
                // paused so the buttons match the player state.
                playConfirmed = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pauseButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                }
                startTimeView.setText("" + timeFormatter.formatTime(minValue));
                endTimeView.setText("" + timeFormatter.formatTime(maxValue));
                // Each bound is truncated to whole seconds before subtracting. For example, min
                // 1500 ms and max 9800 ms give 9 - 1 = 8 sec rather than 8.3.
                String durationString = (maxValue / 1000 - minValue / 1000) + " sec";
                durationAfterTrimView.setText("" + durationString);
                startSecondsView.setText("" + minValue / 1000);
                endSecondsView.setText("" + maxValue / 1000);
                Log.i("total value>>>>>>", "" + (maxValue - minValue));
                rangeSeekBar.setSelectedMinValue(minValue);
                rangeSeekBar.setSelectedMaxValue(maxValue);
            }
        });
        // The slider is attached here rather than in the layout XML, because its bounds are only
        // known after preparation.
        RelativeLayout rangeLayout = findViewById(R.id.rangeView);
        rangeLayout.addView(rangeSeekBar);
    }


    /**
     * Builds a non-cancelable dialog, so only code can close it. executeFfmpeg shows it, and the
     * ffmpeg callbacks dismiss it.
     */
    public AlertDialog createProgressDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View progressLayout = layoutInflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(progressLayout);
            TextView progressText = progressLayout.findViewById(R.id.progressDialogText);
            if (progressText != null) {
                progressText.setText(message);
            }
            LinearLayout frameLayout = progressLayout.findViewById(R.id.nativeAdContainer);

            // The ad container is looked up without a null check. This relies on
            // progress_dialog_layout containing R.id.nativeAdContainer.
            frameLayout.setVisibility(View.VISIBLE);
            nativeAd = new NativeAdLoader(context, frameLayout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
            boolean loaded = nativeAd.isAdAvailable();
            Log.d("MainCheck", "" + loaded);
            if (loaded) {
                // The "native_done" key defaults to "1". When the key is absent, a loaded ad is
                // shown.
                String nativeAdState = preferences.getString("native_done", "1");
                if (nativeAdState.equals("1")) {
                    nativeAd.showAd(frameLayout);
                }
            }
        }
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Starts ffmpeg asynchronously and returns immediately. The progress dialog stays up until the
     * completion work dismisses it.
     */
    private void executeFfmpeg(String[] commands) {

        progressDialog.show();
        FFmpeg.executeAsync(commands, new ExecuteCallback() {
            @Override
            public void apply(long executionId, final int returnCode) {
                // The completion work is not run directly. It is queued, and it runs when
                // uiActionPoller next drains the queue on uiHandler's thread, up to about 250 ms
                // later.
                runOnUiQueue(new Callable<Object>() {
                    @Override
                    public Object call() {
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);
                            progressDialog.dismiss();
                            if (trimmedPath != null) {
                                try {
                                    // The previous player is released and replaced, so later play,
                                    // pause and completion handling all refer to the trimmed file,
                                    // not the source.
                                    mediaPlayer.release();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                mediaPlayer = new MediaPlayer();

                                try {
                                    mediaPlayer.setDataSource(trimmedPath);
                                    // This is a synchronous prepare. A freshly prepared player is
                                    // not playing, so the else branch runs and the trimmed segment
                                    // starts playing at once.
                                    mediaPlayer.prepare();
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                        playButton.setVisibility(View.VISIBLE);
                                        pauseButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        mediaPlayer.start();
                                        playButton.setVisibility(View.INVISIBLE);
                                        pauseButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Stores the path of the file that was just loaded into the
                                // player.
                                lastTrimmedPath = trimmedPath;
                            } else {
                                Toast.makeText(getApplicationContext(), "Error while trimming..", Toast.LENGTH_LONG).show();
                            }
                            // Registered on whichever player is current at this point. On the
                            // success path that is the new player for the trimmed file, so the
                            // buttons reset when its playback ends.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    playButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.INVISIBLE);
                                }
                            });
                            // Sources ending in lowercase ".m4a" get a second ffmpeg pass that
                            // re-encodes the trimmed file to 256 kbps stereo MP3 beside it (ffmpeg
                            // can't write the file it reads); Trim returns the MP3.
                            if (audioPath.endsWith(".m4a")) {
                                // Replaces the last four characters of the path. For example,
                                // ".../audioedit123.m4a" becomes ".../audioedit123.mp3".
                                String mp3Path = trimmedPath.substring(0, trimmedPath.length() - 4) + ".mp3";
                                String command[] = {"-i", trimmedPath, "-acodec", "mp3", "-ac", "2", "-ab", "256k", mp3Path};
                                // trimmedPath switches to the MP3 name as soon as the conversion
                                // starts, without waiting for runFfmpegCommand to finish.
                                trimmedPath = mp3Path;
                                runFfmpegCommand(command);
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

        // The log and statistics callbacks are global ffmpeg Config settings, set after the
        // command has started. Log lines go to Logcat with an empty tag, and statistics are
        // ignored.
        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.d("", message.getText());
            }
        };

        StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        };

        Config.enableStatisticsCallback(statisticsCallback);
        Config.enableLogCallback(logCallback);
    }

    /**
     * The dialog is dismissed when the command ends, whatever its return code.
     */
    private void runFfmpegCommand(String[] command) {

        progressDialog.show();
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Trims from startTime to endTime, both in whole seconds, into a new file and records that
     * file in trimmedPath. Any exception thrown in here is swallowed, so a failure shows up only
     * as a missing result later.
     */
    private void trimAudioFile(final String audioPath, int startTime, int endTime, String add_extension) {

        try {
            // Upper- and lowercase forms of the five known extensions map to the lowercase
            // extension. For any other ending, the add_extension passed in by the caller is kept.
            if (TrimAudio.audioPath.endsWith(".mp3") || TrimAudio.audioPath.endsWith(".MP3")) {
                add_extension = ".mp3";
            } else if (TrimAudio.audioPath.endsWith(".wav") || TrimAudio.audioPath.endsWith(".WAV")) {
                add_extension = ".wav";
            } else if (TrimAudio.audioPath.endsWith(".aac") || TrimAudio.audioPath.endsWith(".AAC")) {
                add_extension = ".aac";
            } else if (TrimAudio.audioPath.endsWith(".m4a") || TrimAudio.audioPath.endsWith(".M4A")) {
                add_extension = ".m4a";
            } else if (TrimAudio.audioPath.endsWith(".mpeg") || TrimAudio.audioPath.endsWith(".MPEG")) {
                add_extension = ".mpeg";
            }
            String ffmpegOutputPath = null;

            // On Android 10 and above the output goes to the app cache directory. Older versions
            // write under external storage in an "Instatemp" folder, which is created first if it
            // is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File mSaveFolder = context.getCacheDir();
                try {

                    // createTempFile already creates an empty file at this path. The command
                    // therefore needs "-y" so that ffmpeg overwrites it instead of stopping.
                    File downloadFile = File.createTempFile("audioedit", add_extension, mSaveFolder);
                    ffmpegOutputPath = downloadFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ffmpegOutputPath = Environment.getExternalStorageDirectory().toString() + "/Instatemp";

                ensureDirectory(ffmpegOutputPath);
                // A millisecond timestamp keeps the names distinct, for example
                // ".../Instatemp/trimmedvideo1700000000000.mp3".
                ffmpegOutputPath = ffmpegOutputPath + "/trimmedvideo" + System.currentTimeMillis() + add_extension;
            }
            // A preview already playing is paused on the UI thread before ffmpeg replaces it.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            trimmedPath = ffmpegOutputPath;
            Log.d("PathCheck", "TrimActivityRecordactivity" + audioPath);

            if (audioPath.endsWith("m4a") || audioPath.endsWith("M4A")) {
                String ffmpegStart = formatTime(startTime);
                String duration = formatDuration(startTime, endTime);
            } else {
                String ffmpegStart = formatTime(startTime);
                String duration = formatDuration(startTime, endTime);
            }

            // Seeks to the start and copies the streams without re-encoding, for the duration
            // between the two times. For example, 12 and 47 s give "-ss 00:00:12 -t 00:00:35".
            String[] complexCommand = {"-y", "-i", audioPath, "-ss", formatTime(startTime), "-t", formatDuration(startTime, endTime), "-c", "copy", ffmpegOutputPath};

            executeFfmpeg(complexCommand);

        } catch (Exception t) {
        }

    }

    /**
     * For 0 to 9 this prepends a zero: 0 becomes "00" and 7 becomes "07". Values from 10 upward
     * are returned unchanged, so 42 stays "42" and 120 stays "120".
     */
    private String padTwoDigits(int i) {

        String s;
        if (i == 0) {
            s = "00";
        } else {
            if (i / 10 == 0) {
                s = "0" + i;
            } else {
                s = String.valueOf(i);
            }
        }

        return s;
    }

    /**
     * Looks up the path in the external Images table. If a row is found, it is deleted through its
     * content URI. Otherwise the file itself is deleted and MediaScanner is called with
     * sdkVersion.
     */
    public void removeFromMediaStore(String videoFilePath) {
        String column[] = {MediaStore.Images.Media._ID};
        String videoFile[] = {videoFilePath};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(queryUri, column, MediaStore.Images.Media.DATA + " = ?", videoFile, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(uri, null, null);
        } else {
            File file = new File(videoFilePath);
            file.delete();

            new MediaScanner().scanFile(this, videoFilePath, sdkVersion);

        }
        // The cursor is closed on both branches.
        cursor.close();
    }

    /**
     * Deletes depth-first, because File.delete does not remove a directory that still has entries.
     * Each child is deleted and then passed to removeFromMediaStore.
     */
    void deleteRecursive(File fileOrDirectory) {
        // Sets the SDK level that removeFromMediaStore passes to MediaScanner.
        sdkVersion = Build.VERSION.SDK_INT;

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
                removeFromMediaStore(child.getPath());

            }
        }

        fileOrDirectory.delete();
    }

    static {
        callQueue = new ConcurrentLinkedQueue<Callable>();
    }

    /**
     * Safe to call from any thread because the queue is concurrent. The Callable runs later, not
     * before this method returns.
     */
    public static void runOnUiQueue(final Callable function) {
        callQueue.add(function);
    }

    /**
     * Both arguments are in seconds. An end before the start gives a duration of 0 rather than a
     * negative one. For example, 12 and 47 give "00:00:35", and 47 and 12 give "00:00:00".
     */
    private String formatDuration(int startTime, int endTime) {

        String durationTimeString = null;

        int startTimeseconds = startTime;
        int endTimeseconds = endTime;

        int durationSeconds;

        if (startTimeseconds <= endTimeseconds) {
            durationSeconds = endTimeseconds - startTimeseconds;
        } else {
            durationSeconds = 0;
        }

        durationTimeString = formatTime(durationSeconds);

        return durationTimeString;
    }

    public void closeActivity() {
        this.finish();

    }

    /**
     * Removing any pending run first means repeated calls leave a single polling chain instead of
     * several. This matters because onCreate calls this twice.
     */
    public void startUiPoller() {
        uiHandler.removeCallbacks(uiActionPoller);
        uiHandler.postDelayed(uiActionPoller, 250);
    }

    /**
     * mkdirs also creates missing parent directories. Its result is not checked.
     */
    public void ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    // Runs all queued UI actions, then reschedules itself every 250 ms.
    protected final Runnable uiActionPoller = new Runnable() {
        @Override
        public void run() {
            Callable function;
            do {
                function = callQueue.poll();
                if (function != null) {
                    try {
                        // An exception from one action is logged and does not stop the loop, so
                        // later queued actions still run.
                        function.call();
                    } catch (Exception e) {
                        Log.e(logTag, "Running UI action received error.", e);
                    }
                }
            } while (function != null);
            // Reschedules unconditionally; startUiPoller restarts this chain, onDestroy ends it.
            uiHandler.postDelayed(this, 250);
        }
    };

    @Override
    public void onBackPressed() {
        try {
            // The Constants.TEMP_FOLDER tree, including its media-store entries, is removed before
            // the activity closes.
            File file = new File(Constants.TEMP_FOLDER);
            if (file.exists()) {
                deleteRecursive(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeActivity();
        super.onBackPressed();

    }

    /**
     * Order matters here: context and preferences must be set before createProgressDialog runs,
     * because it uses both for the native ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimaudio);

        mediaPlayer = new MediaPlayer();
        sdkVersion = Build.VERSION.SDK_INT;
        startTimeView = findViewById(R.id.editText1);
        endTimeView = findViewById(R.id.editText2);
        durationAfterTrimView = findViewById(R.id.DurAftrTrim);
        playButton = findViewById(R.id.play);
        trimButton = findViewById(R.id.trim);
        pauseButton = findViewById(R.id.pause);
        originalPathButton = findViewById(R.id.original_path_btn);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        timeFormatter = new TimeFormatter();
        Intent receivingIntent = getIntent();
        startUiPoller();
        if (receivingIntent != null) {
            audioPath = receivingIntent.getStringExtra("audioPath");
        }
        progressDialog = createProgressDialog("Please Wait...");
        startUiPoller();
        originalPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the untouched source path as "Result", whatever range is selected.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                }
                Intent result = new Intent(getApplicationContext(), AddAudioNew.class);
                result.putExtra("Result", audioPath);
                setResult(RESULT_OK, result);
                playConfirmed = false;
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses are ignored until onPrepared has created the seconds views.
                if (startSecondsView == null) {
                    return;
                }
                playConfirmed = true;
                trimButton.setEnabled(true);
                // Each press trims again with the current whole-second bounds, so the trim button
                // afterwards returns the segment that was heard.
                trimAudioFile(audioPath, Integer.parseInt(startSecondsView.getText().toString()), Integer.parseInt(endSecondsView.getText().toString()), audioExtension);


                try {
                    // The source player starts straight away. When the queued ffmpeg work runs, it
                    // releases this player and plays the trimmed file instead.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });


        // Finishes with trimmedPath as "Result" only after a confirmed preview and a non-zero
        // duration check on the trimmed file.
        trimButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (playConfirmed) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The metadata duration is in milliseconds and is truncated to seconds.
                        // For example, "800" becomes 0, which counts as a failed trim.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(trimmedPath);
                        int audioDuration = (int) (Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L);
                        mediaMetadataRetriever.release();


                        if (audioDuration != 0) {
                            Intent result = new Intent(getApplicationContext(), AddAudioNew.class);
                            result.putExtra("Result", trimmedPath);
                            setResult(RESULT_OK, result);
                            playConfirmed = false;
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Not able to trim this audio...", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please confirm after clicking on play button...", Toast.LENGTH_SHORT).show();
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                pauseButton.setVisibility(View.INVISIBLE);
                                playButton.setVisibility(View.VISIBLE);


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Not able to trim this audio...", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Pausing here keeps playback from continuing while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    /**
     * prepareAudio runs on every resume and handles its own expected exceptions. Anything else
     * that escapes it is reported as a corrupted file and closes the activity.
     */
    @Override
    protected void onResume() {
        try {
            prepareAudio(audioPath);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Corrupted audio file..", Toast.LENGTH_SHORT).show();
            finish();
        }

        super.onResume();
    }

    /**
     * The player is stopped and released only if it is still playing at this point.
     */
    @Override
    protected void onStop() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        // uiHandler is static, so the poller keeps rescheduling itself after this activity is gone
        // unless it is removed here.
        uiHandler.removeCallbacks(uiActionPoller);
        super.onDestroy();
    }

    @Override
    public void onAdClicked() {

    }
}

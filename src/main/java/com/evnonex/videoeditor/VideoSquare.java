/*
 * Squares a video by laying a user-coloured border image over it with FFmpeg, inside an Android
 * activity. onCreate probes the source's duration and frame size, shows a thumbnail and play
 * button, and starts a 250 ms poller that runs work queued in uiQueue on the main thread. Picking
 * a colour paints the border frame and saves a snapshot of it as a PNG in the cache directory.
 * Only once that path exists does Save choose an output file and pass the overlay, frame sides,
 * clip length and paths to VideoCommands.buildImageOverlayArgs. The asynchronous FFmpeg run feeds
 * progress percentages to the dialog, and its completion, routed through uiQueue, opens
 * VideoWithNativeAd with the result.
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
import android.graphics.Canvas;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.MediaInformation;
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
import com.evnonex.VideoCommands;
import com.videoeditor.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as its own click, prepared and completion listener, so onClick dispatches by view id
 * between the play, save and paint buttons.
 */
public class VideoSquare extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener, com.facebook.android.AdClickListener {

    /**
     * Set from the "videoPath" intent extra in onCreate; being static, the value is shared by
     * every instance and outlives the activity.
     */
    public static String currentVideoPath;
    private SharedPreferences sp;
    private Context context;
    private VideoView videoView;
    private ImageButton playButton;
    private FrameLayout borderFrame;
    private RelativeLayout contentLayout, childLayout;
    /**
     * Null until a colour has been accepted in the picker; onClick refuses to save while it is
     * null.
     */
    private String overlayPath;
    private String videoDuration;
    private InterstitialAd ad;
    /**
     * Created in onCreate, where copyOverlayResource writes overlay.png into it, and deleted with
     * all its contents when the user presses back.
     */
    private String tempDirectory = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor/VideoSquare/temp/";
    /**
     * Whole seconds reported by FFprobe, truncated, and used as the denominator of the progress
     * percentage.
     */
    int probedDuration = 0;
    /**
     * onClick ignores every click while this is true.
     */
    private boolean isProcessing = false;
    /**
     * Latest FFmpeg statistics, written from the callback thread and read by updateProgressPercent
     * on the UI thread.
     */
    private Statistics encodeStatistics;
    private AlertDialog progressDialog;
    public final String logTag = "mobile-ffmpeg-test";
    String outputPath;
    com.facebook.android.NativeAdLoader nativeAdLoader;
    /**
     * A concurrent queue, so FFmpeg callback threads can add work that uiPoller later runs on the
     * main thread.
     */
    protected final Queue<Callable> uiQueue = new ConcurrentLinkedQueue<Callable>();
    /**
     * Created without a looper argument, so it posts to the looper of the thread constructing the
     * activity, which is the main thread.
     */
    protected final Handler uiHandler = new Handler();
    public int _sdk;
    /**
     * clipSeconds starts at 15 and is replaced in onCreate by the source length rounded up; the
     * two sizes come from a decoded frame.
     */
    int clipSeconds = 15, videoWidth, videoHeight;

    /**
     * Drains the whole queue on each run, logging and skipping any callable that throws so later
     * ones still run, then reposts itself.
     */
    protected final Runnable uiPoller = new Runnable() {
        @Override
        public void run() {
            Callable c;
            do {
                c = uiQueue.poll();
                if (c != null) {
                    try {
                        c.call();
                    } catch (final Exception e) {
                        Log.e(logTag, "Running UI action received error.", e);
                    }
                }
            } while (c != null);
            // Reposting makes this a 250 ms loop that lasts until onDestroy removes the callback.
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Copies the raw overlay resource into tempDirectory in 1 KB chunks; the loop stops when read
     * returns -1 at end of stream. The directory must already exist, so onCreate creates it first.
     */
    private void copyOverlayResource() throws IOException {
        InputStream inputStream = getResources().openRawResource(R.raw.overlay);
        FileOutputStream fileOutputStream = new FileOutputStream(tempDirectory + "/overlay.png");
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            fileOutputStream.write(buffer, 0, length);
        }
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();
    }

    /**
     * Creates dialog with custom view to show a custom progress dialog
     */
    public AlertDialog createProgressDialog(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View layout = inflater.inflate(R.layout.progress_dialog_layout, null);
            dialogBuilder.setView(layout);
            TextView msgTextView =  layout.findViewById(R.id.progressDialogText);
            if (msgTextView != null) {
                msgTextView.setText(msg);
            }
            // The dialog carries a native ad container; the ad is shown only when the loader
            // reports one available and the "native_done" preference is "1", which is also the
            // default when unset.
            final LinearLayout adContainer = layout.findViewById(R.id.nativeAdContainer);
            adContainer.setVisibility(View.VISIBLE);
            nativeAdLoader = new com.facebook.android.NativeAdLoader(context, adContainer,"YOUR_NATIVE_AD_UNIT_ID", this);
            boolean show = nativeAdLoader.isAdAvailable();
            Log.d("MainCheck", show + "");
            if (show) {
                boolean nativeAdEnabled = sp.getString("native_done", "1").equals("1");
                if(nativeAdEnabled) {
                    nativeAdLoader.showAd(adContainer);
                }
            }
        }
        // Not cancelable, so the dialog goes away only when code calls dismiss, as
        // resetProgressDialog does.
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }

    /**
     * Loads one interstitial into ad. When it is dismissed or fails to show, or when loading
     * fails, ad is cleared and another load is requested, so a fresh ad is kept ready while the
     * preference allows it. The static flags on VideoWithNativeAd record whether an ad is on
     * screen.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                ad = interstitialAd;
                VideoWithNativeAd.adPlaying = false;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        ad = null;
                        loadInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying = false;
                        VideoWithNativeAd.adDisplayed=false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        ad = null;
                        loadInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying = false;
                        VideoWithNativeAd.adDisplayed=false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        VideoWithNativeAd.adPlaying = true;
                        VideoWithNativeAd.adDisplayed=true;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                ad = null;
                loadInterstitialIfEnabled();
                VideoWithNativeAd.adPlaying = false;

            }
        });
    }

    /**
     * "inter_done" defaults to "1", so ads load unless the preference holds some other value.
     */
    private void loadInterstitialIfEnabled() {
        boolean interstitialEnabled = sp.getString("inter_done", "1").equals("1");
        if(interstitialEnabled) {
            loadInterstitialAd();
        }
    }

    /**
     * Attaches a new MediaController each time and clears the thumbnail background set in onCreate
     * so the video frames become visible.
     */
    private void playPreview() {
        MediaController controller = new MediaController(context);
        videoView.setMediaController(controller);
        videoView.setVideoPath(currentVideoPath);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.start();
    }

    /**
     * Runs the command asynchronously, shows the encoding progress and opens the result screen on success.
     *
     * @param command Command arguments
     */
    private void runFfmpeg(final String[] command) {
        showProgressDialog();
        // executeAsync returns at once; the completion callback runs off the UI thread, so its
        // work is posted to uiQueue and handled by uiPoller on a later poll.
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, final int result) {
                postToUi(new Callable<Object>() {
                    @Override
                    public Object call() {
                        // Dismisses the shown dialog and queues a replacement, so the next encode
                        // starts with fresh text instead of the last percentage.
                        resetProgressDialog();
                        if (result == Config.RETURN_CODE_SUCCESS) {
                            // outputPath is the file chosen in onClick before processVideo started
                            // this run.
                            scanMedia(outputPath);
                            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(VideoSquare.this, VideoWithNativeAd.class);
                            i.putExtra("filepath", outputPath);
                            startActivity(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                                    // The interstitial is shown only when one has finished loading
                                    // and the preference still allows it.
                                    if (ad != null) {
                                        boolean interstitialEnabled = sp.getString("inter_done", "1").equals("1");
                                        if(interstitialEnabled) {
                                            ad.show(VideoSquare.this);
                                        }
                                    }
                                    Toast.makeText(getApplicationContext(), "Success.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            resetProgressDialog();
                            Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }
        });
        // The log and statistics callbacks are registered after the run is started, replacing any
        // callbacks set by an earlier run.
        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.d("", logMessage.getText());
            }
        };
        StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Keeps only the newest statistics and refreshes the percentage on the UI thread,
                // because the callback arrives on FFmpeg's thread.
                encodeStatistics = newStatistics;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressPercent();
                    }
                });
            }
        };

        Config.enableLogCallback(logCallback);
        Config.enableStatisticsCallback(statisticsCallback);
    }

    public void showColorPicker() {
        // Opaque green (0xff00ff00) is the colour preselected in the picker.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Paints the border frame with the accepted colour and immediately snapshots it,
                // so overlayPath follows the latest colour chosen.
                try {
                    borderFrame.refreshDrawableState();
                    borderFrame.setBackgroundColor(color);
                    borderFrame.setDrawingCacheEnabled(true);
                    captureBorderOverlay();
                } catch (Exception e) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }

            // Cancelling keeps the previous colour and any overlay file already saved.
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Clears the child layout's background first so it does not cover the frame colour in the
     * snapshot. The PNG takes the on-screen size of the frameLayout view, which onCreate set to
     * squareSize on both sides.
     */
    protected void captureBorderOverlay() {
        childLayout.setBackground(null);
        View view = contentLayout.findViewById(R.id.frameLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = viewToBitmap(view);
        overlayPath = saveBitmapToTempFile(bitmap);
    }

    /**
     * Writes the bitmap as a PNG into a new uniquely named temp file in the app cache directory
     * and returns its absolute path, or null if the file could not be created. PNG is lossless, so
     * the quality value 100 is ignored. The bitmap is recycled afterwards, so callers must not
     * draw it again.
     */
    public String saveBitmapToTempFile(Bitmap bitmap) {
        String path = null;
        File storagePath = context.getCacheDir();
        File outputFile = null;
        try {
            outputFile = File.createTempFile("overlay", ".png", storagePath);
            path = outputFile.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(byteArray);
            fos.flush();
            stream.flush();
            fos.close();
            stream.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * to get view as bitmap
     */
    public Bitmap viewToBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException. ARGB_8888 keeps transparency wherever the view paints
        // nothing.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * When called from a uiQueue callable, the new dialog is built on a later poll, so
     * progressDialog briefly still refers to the dismissed one.
     */
    protected void resetProgressDialog() {
        progressDialog.dismiss();
        postToUi(new Callable() {
            @Override
            public Object call() {
                progressDialog = createProgressDialog("Encoding video");
                return null;
            }
        });
    }

    protected void updateProgressPercent() {
        if (encodeStatistics != null) {

            // Statistics time is in milliseconds, while probedDuration is in whole seconds (a clip
            // under 1 s counts as 1 s). For example, 45000 ms into a 90 s clip gives
            // 45000*100/90000 = 50%.
            int time = encodeStatistics.getTime();

            // A zero time means no frame has been encoded yet, so the text is left as it was.
            if (time > 0) {
                String percentage = new BigDecimal(time)
                        .multiply(new BigDecimal(100))
                        .divide(new BigDecimal(Math.max(1, probedDuration) * 1000), 0, BigDecimal.ROUND_HALF_UP)
                        .toString();

                // Capped at 99 so the dialog never shows 100% before the completion callback
                // arrives. The probed duration is truncated, so a 90.7 s clip counts as 90 s, and
                // at 90500 ms the division gives 100.56, rounded to 101, which becomes 99.
                if (Integer.parseInt(percentage) > 99) {
                    percentage = "99";
                }

                TextView textView = progressDialog.findViewById(R.id.progressDialogText);
                if (textView != null) {
                    textView.setText("Encoding video : " + percentage + "%");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the temp directory and the overlay.png copied into it before leaving the
            // screen.
            File file = new File(tempDirectory);
            if (file.exists()) {
                deleteRecursively(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while isProcessing is true.
        if (isProcessing) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                playButton.setVisibility(View.INVISIBLE);
                playPreview();
                break;
            case R.id.btn_save:
                videoView.pause();
                videoView.pause();
                // Saving needs the border overlay, which exists only after a colour has been
                // picked.
                if (overlayPath != null) {
                    // On Android 10 (Q) and later the output goes to a new temp file in the app
                    // cache directory. Earlier versions write a timestamped file under
                    // InstaVideoEditor/VideoSquare on external storage, creating the folder first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File storDir = context.getCacheDir();
                        File vTempFile = null;
                        try {
                            vTempFile = File.createTempFile("videoedit", ".mp4", storDir);
                            outputPath = vTempFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        outputPath = Environment.getExternalStorageDirectory().toString()
                                + "/InstaVideoEditor/VideoSquare";
                        createDirectory(outputPath);
                        outputPath = outputPath + "/videosquare" + System.currentTimeMillis() + ".mp4";

                    }
                    // processVideo reads outputPath and overlayPath from fields, so both must be
                    // set before this call.
                    processVideo(currentVideoPath);


                } else {
                    Toast.makeText(getApplicationContext(), "Please select color for border", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_paint:
                showColorPicker();
                break;
        }
    }

    @Override
    public void onAdClicked() {

    }

    /**
     * Shows the play button again when playback ends. onCreate later installs an anonymous
     * listener that does the same, replacing this one.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        playButton.setVisibility(ImageButton.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videosquare);

        context = this;
        _sdk = Build.VERSION.SDK_INT;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The temp directory must exist before copyOverlayResource writes into it below.
        createDirectory(tempDirectory);

        // The dialog and its native ad are built now but are only shown when encoding starts.
        progressDialog = createProgressDialog("Processing...");
        showStatus("Processing..");
        // Starts the 250 ms poll that runs queued callables until onDestroy.
        startUiPolling();
        try {
            copyOverlayResource();
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadInterstitialIfEnabled();
        videoView = findViewById(R.id.ipVideoView);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.fab_paint).setOnClickListener(this);

        playButton = findViewById(R.id.play);
        borderFrame = findViewById(R.id.frameLayout);
        contentLayout = findViewById(R.id.relative2);
        childLayout = findViewById(R.id.childRelLayout);


        // The frame and the child layout are both squareSize on each side, so the captured border
        // image is square.
        borderFrame.getLayoutParams().width = squareSize;
        borderFrame.getLayoutParams().height = squareSize;

        ViewGroup.LayoutParams params = childLayout.getLayoutParams();

        params.height =
                params.width = squareSize;
        childLayout.setLayoutParams(params);

        Intent intent = getIntent();
        if (intent != null) {
            // The "videoPath" extra names the source file. If FFprobe cannot read it or its
            // duration does not parse as a number, the activity closes with a toast.
            currentVideoPath = intent.getStringExtra("videoPath");
            videoDuration = getIntent().getStringExtra("videoDuration");
            try {
                MediaInformation mi = FFprobe.getMediaInformation(currentVideoPath);
                double doubleDuration = Double.parseDouble(mi.getDuration());
                // Truncates toward zero; for example, a duration of 12.73 s stores 12.
                probedDuration = (int) doubleDuration;
            } catch (Exception e) {
                Toast.makeText(VideoSquare.this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        if (currentVideoPath != null) {
            videoView.setVideoPath(currentVideoPath);
            videoView.requestFocus();
            playButton.setVisibility(ImageButton.VISIBLE);
            // The thumbnail is used as the view's background until playPreview clears it.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(currentVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Integer.parseInt on a null or non-numeric duration and a null frame both raise
                // RuntimeExceptions, which the handler below turns into a toast and closing the
                // activity.
                retriever.setDataSource(currentVideoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int timeInMillisec = Integer.parseInt(duration);
                // The retriever reports milliseconds, rounded up to whole seconds so that the -t
                // keeps the whole clip: 12730 gives a clipSeconds value of 13.
                clipSeconds = (int) ((timeInMillisec + 999) / 1000L);
                // frame size of the source video
                Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Reads the source's pixel size from an actual decoded frame near the start.
                videoWidth = bitmap.getWidth();
                videoHeight = bitmap.getHeight();
                Log.d("VideoSquareCheck","width= " + bitmap.getWidth() +" height = " +bitmap.getHeight());
            } catch (RuntimeException e) {
                e.printStackTrace();
                Toast.makeText(context, "corrupted video", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } finally {
                try {
                    // Runs in finally, so the retriever is released on success and also when the
                    // activity is closing because of an error.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumb);
            videoView.setBackground(thumbDrawable);
            videoView.setOnPreparedListener(VideoSquare.this);
            videoView.setOnCompletionListener(VideoSquare.this);
        }
        playButton.setOnClickListener(VideoSquare.this);

        // Replaces the completion listener set above with one that only shows the play button.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setVisibility(View.VISIBLE);
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller so it no longer reposts itself after the activity is destroyed.
        uiHandler.removeCallbacks(uiPoller);
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Suspending releases the player while the screen is hidden.
            videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback was stopped in onStop, so the play button is shown again for the user to
        // restart the preview.
        playButton.setVisibility(ImageButton.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
    }

    public void showStatus(String message) {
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
     * Deletes children before the directory itself, because File.delete fails on a directory that
     * is not empty. For each child it also removes a matching MediaStore row.
     */
    void deleteRecursively(File fileOrDirectory) {
        _sdk = Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
                deleteMediaStoreEntry(child.getPath());
            }
        fileOrDirectory.delete();
    }

    /**
     * Finds an entry in the images table whose DATA column equals the path. A match is deleted
     * through its content URI; otherwise the file is deleted and MediaScanner is asked to scan the
     * path with the stored SDK level.
     */
    public void deleteMediaStoreEntry(String filePath) {
        String[] projection = {MediaStore.Images.Media._ID};
        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{filePath};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        // If found, delete it
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            new File(filePath).delete();
            new MediaScanner().scanFile(this, filePath, _sdk);
        }
        cursor.close();
    }


    /**
     * Callable from any thread because the queue is concurrent; the callable runs on the main
     * thread at the next poll of uiPoller.
     */
    public void postToUi(Callable callable) {
        uiQueue.add(callable);
    }

    /**
     * Shows the dialog prepared in onCreate or by the latest resetProgressDialog.
     */
    protected void showProgressDialog() {
        // show processing progress dialog to user
        progressDialog.show();
    }

    public void startUiPolling() {
        uiHandler.postDelayed(uiPoller, 250);
    }

    /**
     * Passes the larger frame side as _scale and the smaller as _scaleH. A 1920×1080 source gives
     * 1920 and 1080, and a portrait 720×1280 source gives 1280 and 720, so orientation does not
     * change the pair.
     */
    private void processVideo(String filepath) {
        showStatus("Squaring video...");
        int _scale = videoWidth > videoHeight ? videoWidth : videoHeight;
        int _scaleH = videoWidth < videoHeight ? videoWidth : videoHeight;
        String[] _command = VideoCommands.buildImageOverlayArgs(overlayPath, _scale, _scaleH, currentVideoPath, clipSeconds, outputPath);
        runFfmpeg(_command);
    }
}

/*
 * Lets the user type a text watermark, style it and place it at the centre or one of four corners
 * of a video, then burns it into a copy with FFmpeg. onCreate reads the video path and duration
 * from the launching intent, probes rotation, length and frame width, and shows a thumbnail until
 * playback starts. Tapping done renders the centre field's text to a bitmap chosen by frame width,
 * writes it as a PNG in the cache, builds overlay arguments and runs FFmpeg asynchronously.
 * FFmpeg's completion arrives on a background thread, so it is queued in uiQueue and run on the
 * main thread by uiRunnable, which startUiPolling must have started. Styling choices live in
 * shared fields (textColor, fontSize, typeface, alignment) that both the on-screen editors and the
 * rendered bitmap read.
 */
package com.evnonex.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.Constants;
import dialogs.StyledDialog;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Editing screen that acts as its own click listener for every toolbar button and its own
 * completion listener for the preview, so onClick and onCompletion carry most of the UI flow.
 */
public class WaterMark extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, com.facebook.android.AdClickListener {

    /**
     * Static, so it is shared by every instance of this screen; set from the intent on each
     * onCreate and read by playback, the text button guard and startWatermarking.
     */
    public static String videoPath;
    /**
     * Captured in onCreate; decides in startWatermarking whether output goes to a cache temp file
     * (Q and above) or external storage, and is passed to the media scanner.
     */
    public int sdkVersion;
    private Context appContext;
    private ImageButton playButton;
    private VideoView videoView;
    /**
     * The only field whose text is rendered into the watermark; the four corner fields only mirror
     * it through syncTextToOverlays so the chosen position can be previewed.
     */
    private EditText centerEditText;
    private EditText topRightEditText;
    private EditText topLeftEditText;
    private EditText bottomRightEditText;
    private EditText bottomLeftEditText;
    /**
     * The two tool tables and the row below are swapped between the main toolbar and the
     * text-editing toolbar by the text, ok and close clicks.
     */
    private TableLayout toolsTable;
    private TableLayout toolsTable2;
    private TableLayout toolsRow;
    private MediaController mediaController;
    private ArrayAdapter<String> fontAdapter;
    private AlertDialog myAlertDialog;
    private SharedPreferences prefs;
    private Typeface typeface;
    /**
     * Cycles 0 to 4 together with alignment in the align click; the two must stay in step, since
     * alignment is what reaches the FFmpeg command.
     */
    private int alignIndex = 0;
    /**
     * Used in sp for the on-screen fields and, divided by a width-dependent factor, as the pixel
     * text size in drawTextBitmap; for example 20 with factor 1.5 gives 13.33 px.
     */
    private int fontSize = 10;
    private String workDir = Environment.getExternalStorageDirectory() + "/InstaVideoEditor/Watermark/";

    /**
     * Empty until extractRotation runs; passed as is to the overlay command.
     */
    private String rotation = "";
    /**
     * Set by startWatermarking before runFfmpeg, then read by the completion callback to open the
     * result or report failure.
     */
    private String outputPath;

    /**
     * String from the intent; startWatermarking parses it with Integer.parseInt, so a value such
     * as "12.5" throws NumberFormatException there.
     */
    private String videoDuration;
    private LinearLayout popupButton;
    private LinearLayout layoutContainer;
    private FrameLayout adParent;
    private ImageView popUpImageView;
    /**
     * Width in pixels of the frame at 1000 microseconds; chooses which template and scale factor
     * the watermark bitmap uses.
     */
    private int videoWidth;
    private String fontName = null;
    /**
     * One of "center", "top-right", "top-left", "bottom-left" or "bottom-right", passed as the
     * position to the overlay command.
     */
    private String alignment = "center";

    private com.facebook.android.NativeAdLoader loader;
    private InterstitialAd mInterstitialAd;

    /**
     * Each name maps to the asset fonts/<name>.ttf, and array positions double as the font
     * dialog's row positions.
     */
    private String[] fonts = new String[]{
            "GearedSlab", "Oswald_Regular", "DroidSans", "DroidSansMono", "DroidSans-Bold", "DroidSerif",
            "DroidSerif-Bold", "DroidSerif-Italic", "DroidSerif-BoldItalic",
            "Titania", "Shardee", "RitzFLF", "MoulinRougeFLF"
    };

    /**
     * ARGB colour with a 0xff alpha byte, so text starts fully opaque; drawTextBitmap paints with
     * whatever value this holds when done is tapped.
     */
    private int textColor = 0xfff7fafa;
    /**
     * While true, onClick returns at once and every button and video tap is ignored.
     */
    private boolean lock = false;
    private Animation scaleAnimation;
    /**
     * Latest progress sample from FFmpeg, written on the callback thread and read on the main
     * thread by updateProgress.
     */
    private Statistics statistics;
    /**
     * Whole seconds, truncated from the probed duration (12.9 becomes 12); stays 0 when no video
     * path was given and serves as the progress denominator.
     */
    int totalDuration = 0;

    public final String logTag = "mobile-ffmpeg-test";

    /**
     * Concurrent so FFmpeg's callback thread can add actions while the main thread drains them.
     */
    protected final Queue<Callable> uiQueue = new ConcurrentLinkedQueue<>();
    /**
     * Created with no looper argument during construction, so it binds to the main thread and
     * uiRunnable runs there.
     */
    protected final Handler uiHandler = new Handler();
    // Drains the queued UI actions and reschedules itself every 250 ms
    protected final Runnable uiRunnable = new Runnable() {
        @Override
        public void run() {
            Callable uiAction;
            // Keeps polling until the queue is empty, so actions added by an action in the same
            // pass (as showProgressDialog does) run before the next reschedule; a throwing action
            // is logged and the rest still run.
            do {
                uiAction = uiQueue.poll();
                if (uiAction != null) {
                    try {
                        uiAction.call();
                    } catch (Exception e) {
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                }
            } while (uiAction != null);

            // The chain repeats every 250 ms until onDestroy removes the callback.
            uiHandler.postDelayed(this, 250);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermrk);
        appContext = WaterMark.this;
        // Default preferences hold the "inter_done" and "native_done" flags that gate both ad
        // kinds; a missing key reads as "1", which enables the ad.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sdkVersion = Build.VERSION.SDK_INT;
        // Ad SDK start-up is not awaited; the completion listener does nothing and ad loads are
        // requested right after.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Must run before anything below touches the view fields, which are all assigned here.
        bindViews();
        RelativeLayout layout = findViewById(R.id.parent);
        ViewGroup.LayoutParams layout_params = layout.getLayoutParams();
        // Makes the preview container a square whose side is screenWidth.
        layout_params.height = layout_params.width = screenWidth;
        layout.setLayoutParams(layout_params);
        initPopup();
        // A missing extra leaves videoPath null; the probe below is then skipped, rotation stays
        // "" and totalDuration stays 0.
        videoPath = getIntent().getStringExtra("videoPath");
        videoDuration = getIntent().getStringExtra("videoDuration");
        createDirectory(workDir);

        if (videoPath != null) {
            try {
                // If the file cannot be read, the probe fails or its value cannot be parsed, the
                // activity closes before any views are set up for playback.
                rotation = extractRotation(videoPath);
                // Duration comes as a decimal string, is parsed as a double and truncated to whole
                // seconds.
                totalDuration = (int) Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());
            } catch (Exception e) {
                Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Built once up front and reused by runFfmpeg; building it also sets up the native ad
        // inside the dialog.
        myAlertDialog = createProgressDialog("Please Wait...");
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // Must happen before any FFmpeg run, or completion actions would sit in uiQueue and never
        // reach the UI.
        startUiPolling();
        showInterstitialIfEnabled();
        // The thumbnail stands in as background until a play tap sets the background transparent.
        BitmapDrawable background = new BitmapDrawable(getResources(), thumb);
        videoView.setBackground(background);
        Bitmap bMap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so this is the frame 1 ms in; a null frame makes
            // getWidth throw, which lands in the catch and closes the screen.
            bMap = mediaMetadataRetriever.getFrameAtTime(1000);
            videoWidth = bMap.getWidth();
        } catch (Exception e) {
            // Set before finish, but the screen closes either way.
            videoWidth = 345;
            e.printStackTrace();
            Toast.makeText(appContext, "corrupted video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } finally {
            // The finally block runs even after the return above, so the retriever is always
            // released and the probe frame recycled, since only its width is kept.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bMap != null) {
                bMap.recycle();
            }
        }

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        playButton.setVisibility(View.VISIBLE);
        videoView.setOnClickListener(this);
        // Returning true marks the error as handled, so the system's own error dialog is not
        // shown; the screen closes instead.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                Toast.makeText(appContext, "Sorry, problem while loading video..", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        centerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Editable e = centerEditText.getText();


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit in the centre field is copied to the four corner fields, so whichever
                // one is visible shows the same text.
                Editable e = centerEditText.getText();
                syncTextToOverlays(e);


            }
        });

        // Rows follow the fonts array, so the position handed to the style dialog's listener
        // indexes fonts directly.
        fontAdapter = new FontAdapter(this, R.layout.drawer_list_item, fonts);


    }

    /**
     * Sizes the popup image to a square 1.2 times the done drawable's width (a 100 px drawable
     * gives 120 by 120), hides its container and sets the scale animation to repeat forever
     * without starting it.
     */
    private void initPopup() {
        popupButton = findViewById(R.id.popupButton);
        adParent = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(appContext, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        layout_params.width = (int) (1.2f * bmp.getWidth());
        layout_params.height = (int) (1.2f * bmp.getWidth());
        popUpImageView.setLayoutParams(layout_params);
        layoutContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void onAdClicked() {
    }

    /**
     * The colour dialog is not blocking, so this returns the colour held before the user picks;
     * onOk later sets textColor and recolours all five fields.
     */
    private int pickTextColor() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onOk(AmbilWarnaDialog dialog, int color) {
                textColor = color;
                centerEditText.setTextColor(color);
                topRightEditText.setTextColor(color);
                topLeftEditText.setTextColor(color);
                bottomLeftEditText.setTextColor(color);
                bottomRightEditText.setTextColor(color);
            }

            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
        return textColor;
    }

    /**
     * Same width bands as the done click, for use when saveBitmapToFile gets a recycled bitmap;
     * returns null with a toast when the centre field is empty.
     */
    private Bitmap createWatermarkBitmap() {
        Bitmap bitmap;
        if (centerEditText.getText().toString().length() != 0) {
            // Below 320 px the small template with factor 1.75 is used, 320 to 479 the medium with
            // 1.5, 480 to 719 the large with 1.25; a 640-wide video gets the large template.
            if (videoWidth < 320) {
                bitmap = drawTextBitmap(this, R.drawable.txtsmall, 1.75f, centerEditText.getText().toString());
            } else if (videoWidth >= 320 && videoWidth < 480) {
                bitmap = drawTextBitmap(this, R.drawable.txtmedium, 1.5f, centerEditText.getText().toString());
            } else if (videoWidth >= 480 && videoWidth < 720) {
                bitmap = drawTextBitmap(this, R.drawable.textlarge, 1.25f, centerEditText.getText().toString());
            } else {
                // At 720 px and wider no template is used: the centre field itself, with its
                // background cleared, becomes the bitmap, so its on-screen size and styling are
                // what get burned in.
                centerEditText.refreshDrawableState();
                centerEditText.setBackgroundColor(Color.TRANSPARENT);
                centerEditText.setDrawingCacheEnabled(true);
                // On Q and above the view is drawn into a new ARGB_8888 bitmap. Older versions
                // copy the view's drawing cache, which was enabled just above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    bitmap = Bitmap.createBitmap(viewToBitmap(centerEditText));
                } else {
                    bitmap = Bitmap.createBitmap(centerEditText.getDrawingCache());
                }
            }
        } else {
            Toast.makeText(appContext, "please add watermark..", Toast.LENGTH_SHORT).show();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * This returns the rotation metadata string unchanged, for example "90", or "" when the video
     * has none. It is passed to the overlay command as returned.
     */
    private String extractRotation(String media_path) {
        String rotation;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A path that cannot be opened throws here; onCreate catches it and closes the screen.
        // Only a missing rotation key is turned into "".
        retriever.setDataSource(media_path);
        rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("video ratation >>>>>>>>", "" + rotation);
        return rotation == null ? "" : rotation;
    }

    /**
     * Registers this activity as listener for each toolbar button; the ids used here must match
     * the cases in onClick or the tap does nothing.
     */
    public void bindViews() {

        (findViewById(com.applovin.sdk.R.id.text)).setOnClickListener(this);
        (findViewById(R.id.done)).setOnClickListener(this);
        (findViewById(R.id.close)).setOnClickListener(this);
        (findViewById(R.id.ok)).setOnClickListener(this);
        (findViewById(R.id.style)).setOnClickListener(this);
        (findViewById(R.id.size)).setOnClickListener(this);
        (findViewById(R.id.align)).setOnClickListener(this);
        (findViewById(R.id.color)).setOnClickListener(this);
        playButton = findViewById(R.id.play);
        videoView = findViewById(R.id.videoplay);
        // When playback ends onCompletion reloads the file and shows the play button again.
        videoView.setOnCompletionListener(this);
        toolsTable = findViewById(R.id.tablelayout);
        toolsTable2 = findViewById(R.id.tablelayout2);
        centerEditText = findViewById(R.id.EditTextCenter);
        topRightEditText = findViewById(R.id.EditTextTopRight);
        topLeftEditText = findViewById(R.id.EditTextTopLeft);
        bottomRightEditText = findViewById(R.id.EditTextBottomRight);
        bottomLeftEditText = findViewById(R.id.EditTextBottomLeft);
        toolsRow = findViewById(R.id.tableRow21);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting the path again resets the player, so the next start plays from the beginning.
        videoView.setVideoPath(videoPath);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the shared progress dialog, then starts FFmpeg without blocking; the result is handled
     * on the main thread through postUiAction.
     */
    private void runFfmpeg(final String[] command) {
        myAlertDialog.show();
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                postUiAction(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // On success the dialog is swapped for a fresh one, the output is scanned
                        // and stopped playback hands outputPath to the result screen; a null
                        // outputPath instead returns the input path as the result and shows the
                        // error dialog.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            showProgressDialog();
                            scanMedia(outputPath);
                            videoView.stopPlayback();
                            if (outputPath != null) {
                                Intent intent = new Intent(WaterMark.this, VideoWithNativeAd.class);
                                intent.putExtra("filepath", outputPath);
                                startActivity(intent);
                            } else {
                                Intent i = new Intent();
                                i.putExtra("videoPath", videoPath);
                                setResult(RESULT_OK, i);
                                showErrorDialog();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                                    // The interstitial shows only when one has finished loading
                                    // and the "inter_done" preference is "1".
                                    if (mInterstitialAd != null && prefs.getString("inter_done", "1").equals("1")) {
                                        mInterstitialAd.show(WaterMark.this);
                                    }
                                    Toast.makeText(getApplicationContext(), "SUCCESS.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // On any non-success return code the dialog is dismissed and the user
                            // stays on this screen to try again.
                            myAlertDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }
        });

        // Every FFmpeg log line goes to logcat under an empty tag.
        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.d("", logMessage.getText());
            }
        };

        StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                // Runs on FFmpeg's thread; the sample is stored first, then the percentage is
                // redrawn on the main thread.
                WaterMark.this.statistics = statistics;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };

        // These library-wide callbacks are registered after the run starts and replace any set
        // earlier, so each run reports to the latest handler.
        Config.enableStatisticsCallback(statisticsCallback);
        Config.enableLogCallback(logCallback);
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap; a view with zero
     * width or height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as PNG to one fixed cache file that each call overwrites, and returns that
     * path even when writing fails; the bitmap is recycled afterwards, so the caller must not
     * reuse it.
     */
    public String saveBitmapToFile(Bitmap bitmapCall) {

        Bitmap bitmap;
        if (bitmapCall.isRecycled()) {
            // A recycled input is replaced by a newly rendered bitmap from the centre field's
            // current text.
            bitmap = createWatermarkBitmap();


        } else {
            Log.d("mobile-ffmpeg-test", "convertBitmaptoFile: provided bitmap is not recyled  ");
            bitmap = bitmapCall;
        }


        File f = new File(getCacheDir(), "watermarkimage" + ".png");

        try {
            if (!f.exists()) {
                boolean success = f.createNewFile();
                Log.d("fileCreation", success + "");
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the whole image is encoded
        // in memory before the file is written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            bos.flush();
            fos.close();
            bos.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return f.toString();
    }

    @Override
    public void onClick(View v) {
        // A single guard covers every button, so no case below runs while lock is set.
        if (lock) {
            return;
        }
        switch (v.getId()) {
            case R.id.close:
                // Close leaves editing mode and discards the text; clearing the centre field fires
                // its watcher, which empties the corner copies too.
                toolsTable.setVisibility(View.VISIBLE);
                toolsTable2.setVisibility(View.INVISIBLE);
                toolsRow.setVisibility(View.INVISIBLE);
                centerEditText.clearFocus();
                centerEditText.getText().clear();
                centerEditText.setEnabled(false);
                centerEditText.setVisibility(View.INVISIBLE);
                topRightEditText.clearFocus();
                topRightEditText.setEnabled(false);
                topRightEditText.setVisibility(View.INVISIBLE);
                topLeftEditText.clearFocus();
                topLeftEditText.setEnabled(false);
                topLeftEditText.setVisibility(View.INVISIBLE);
                bottomLeftEditText.clearFocus();
                bottomLeftEditText.setEnabled(false);
                bottomLeftEditText.setVisibility(View.INVISIBLE);
                bottomRightEditText.clearFocus();
                bottomRightEditText.setEnabled(false);
                bottomRightEditText.setVisibility(View.INVISIBLE);
                videoView.setEnabled(true);
                break;
            case com.applovin.sdk.R.id.text:
                // Editing needs a video; with no path only a toast is shown.
                if (videoPath != null) {
                    toolsTable.setVisibility(View.GONE);
                    toolsTable2.setVisibility(View.VISIBLE);
                    toolsRow.setVisibility(View.VISIBLE);
                    // Pauses the preview, opens the keyboard on the centre field and sizes all
                    // five fields to half the video view's width (a 1080 px view gives 540).
                    // alignIndex and alignment keep their previous values.
                    videoView.pause();
                    centerEditText.setVisibility(View.VISIBLE);
                    centerEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(centerEditText, InputMethodManager.SHOW_IMPLICIT);
                    centerEditText.requestFocus();
                    playButton.setVisibility(View.INVISIBLE);
                    centerEditText.setWidth(videoView.getWidth() / 2);
                    topRightEditText.setWidth(videoView.getWidth() / 2);
                    topLeftEditText.setWidth(videoView.getWidth() / 2);
                    bottomLeftEditText.setWidth(videoView.getWidth() / 2);
                    bottomRightEditText.setWidth(videoView.getWidth() / 2);
                    centerEditText.setEnabled(true);
                    topRightEditText.setEnabled(true);
                    topLeftEditText.setEnabled(true);
                    bottomLeftEditText.setEnabled(true);
                    bottomRightEditText.setEnabled(true);
                    topRightEditText.setVisibility(View.INVISIBLE);
                    topLeftEditText.setVisibility(View.INVISIBLE);
                    bottomLeftEditText.setVisibility(View.INVISIBLE);
                    bottomRightEditText.setVisibility(View.INVISIBLE);
                    // Disabling the video view stops taps on it from reaching the videoplay case
                    // while text is being edited.
                    videoView.setEnabled(false);
                } else {
                    Toast.makeText(this, "Please select a video before adding text.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.done:
                // Done needs text; without it nothing is rendered or run.
                if (centerEditText.getText().toString().length() == 0) {
                    Toast.makeText(appContext, "please add watermark..", Toast.LENGTH_SHORT).show();
                    break;
                }
                String path;
                Bitmap bitmap;
                // The same width bands as createWatermarkBitmap pick the template and scale factor
                // for the bitmap that is burned in.
                if (videoWidth < 320) {
                    bitmap = drawTextBitmap(this, R.drawable.txtsmall, 1.75f, centerEditText.getText().toString());
                } else if (videoWidth >= 320 && videoWidth < 480) {
                    bitmap = drawTextBitmap(this, R.drawable.txtmedium, 1.5f, centerEditText.getText().toString());
                } else if (videoWidth >= 480 && videoWidth < 720) {
                    bitmap = drawTextBitmap(this, R.drawable.textlarge, 1.25f, centerEditText.getText().toString());
                } else {
                    centerEditText.refreshDrawableState();
                    centerEditText.setBackgroundColor(Color.TRANSPARENT);
                    centerEditText.setDrawingCacheEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = Bitmap.createBitmap(viewToBitmap(centerEditText));
                    } else {
                        bitmap = Bitmap.createBitmap(centerEditText.getDrawingCache());
                    }
                }
                path = saveBitmapToFile(bitmap);
                // Position comes from alignment, which tracks the corner field currently shown.
                startWatermarking(videoPath, path, alignment);
                break;

            case R.id.ok:
                // Ok leaves editing mode but keeps the text and whichever overlay is visible, so
                // done can still use them.
                toolsTable.setVisibility(View.VISIBLE);
                toolsTable2.setVisibility(View.INVISIBLE);
                toolsRow.setVisibility(View.INVISIBLE);
                centerEditText.clearFocus();
                centerEditText.setEnabled(false);
                topRightEditText.clearFocus();
                topRightEditText.setEnabled(false);
                topLeftEditText.clearFocus();
                topLeftEditText.setEnabled(false);
                bottomLeftEditText.clearFocus();
                bottomLeftEditText.setEnabled(false);
                bottomRightEditText.clearFocus();
                bottomRightEditText.setEnabled(false);
                videoView.setEnabled(true);
                break;

            case R.id.align:
                // Each tap shows the next position and hides the rest: centre, top-right,
                // top-left, bottom-left, bottom-right, then back to centre; three taps from centre
                // give bottom-left.
                if (alignIndex == 0) {
                    centerEditText.setVisibility(View.INVISIBLE);
                    topRightEditText.setVisibility(View.VISIBLE);
                    topLeftEditText.setVisibility(View.INVISIBLE);
                    bottomLeftEditText.setVisibility(View.INVISIBLE);
                    bottomRightEditText.setVisibility(View.INVISIBLE);
                    alignIndex++;
                    alignment = "top-right";
                } else if (alignIndex == 1) {
                    centerEditText.setVisibility(View.INVISIBLE);
                    topRightEditText.setVisibility(View.INVISIBLE);
                    topLeftEditText.setVisibility(View.VISIBLE);
                    bottomLeftEditText.setVisibility(View.INVISIBLE);
                    bottomRightEditText.setVisibility(View.INVISIBLE);
                    alignIndex++;
                    alignment = "top-left";
                } else if (alignIndex == 2) {
                    centerEditText.setVisibility(View.INVISIBLE);
                    topRightEditText.setVisibility(View.INVISIBLE);
                    topLeftEditText.setVisibility(View.INVISIBLE);
                    bottomLeftEditText.setVisibility(View.VISIBLE);
                    bottomRightEditText.setVisibility(View.INVISIBLE);
                    alignIndex++;
                    alignment = "bottom-left";
                } else if (alignIndex == 3) {
                    centerEditText.setVisibility(View.INVISIBLE);
                    topRightEditText.setVisibility(View.INVISIBLE);
                    topLeftEditText.setVisibility(View.INVISIBLE);
                    bottomLeftEditText.setVisibility(View.INVISIBLE);
                    bottomRightEditText.setVisibility(View.VISIBLE);
                    alignIndex++;
                    alignment = "bottom-right";
                } else if (alignIndex == 4) {
                    centerEditText.setVisibility(View.VISIBLE);
                    topRightEditText.setVisibility(View.INVISIBLE);
                    topLeftEditText.setVisibility(View.INVISIBLE);
                    bottomLeftEditText.setVisibility(View.INVISIBLE);
                    bottomRightEditText.setVisibility(View.INVISIBLE);
                    alignIndex = 0;
                    alignment = "center";
                }
                break;
            case R.id.color:
                // Stores the colour held before the dialog opens; onOk updates textColor again
                // once a colour is chosen.
                textColor = pickTextColor();
                break;
            case R.id.size:
                final CharSequence[] items = {"10", "15", "20", "25", "30"};
                androidx.appcompat.app.AlertDialog.Builder sizebuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                sizebuilder.setTitle("Pick a font size");
                sizebuilder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        CharSequence size = items[item];
                        // Comparing with == works because items[item] is the same array element
                        // reference as items[n], not an equal copy.
                        if (size == items[0]) {
                            fontSize = 10;
                            // setTextSize with a plain number uses sp units; the same fontSize
                            // also drives the pixel size in drawTextBitmap.
                            applyTextSize(fontSize);
                        } else if (size == items[1]) {
                            fontSize = 15;
                            applyTextSize(fontSize);
                        } else if (size == items[2]) {
                            fontSize = 20;
                            applyTextSize(fontSize);
                        } else if (size == items[3]) {
                            fontSize = 25;
                            applyTextSize(fontSize);
                        } else if (size == items[4]) {
                            fontSize = 30;
                            applyTextSize(fontSize);
                        }
                    }
                });
                sizebuilder.show();
                break;
            case R.id.style:
                androidx.appcompat.app.AlertDialog.Builder fontbuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                fontbuilder.setTitle("Pick a font style");
                fontbuilder.setAdapter(fontAdapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int position) {
                        fontName = fonts[position];
                        // createFromAsset throws if fonts/<name>.ttf is absent; the chosen
                        // typeface is also what drawTextBitmap paints with.
                        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
                        centerEditText.setTypeface(typeface);
                        topRightEditText.setTypeface(typeface);
                        topLeftEditText.setTypeface(typeface);
                        bottomLeftEditText.setTypeface(typeface);
                        bottomRightEditText.setTypeface(typeface);
                    }
                });
                fontbuilder.show();
                break;
            case R.id.play:
                // While the preview is playing this tap only shows the play button and does not
                // pause.
                if (videoView.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    // This removes the thumbnail background so the playing video is visible.
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                    // Reloading the path makes playback start from the beginning, with the media
                    // controller attached.
                    videoView.setVideoPath(videoPath);
                    videoView.setMediaController(mediaController);
                    videoView.start();
                    playButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.videoplay:
                // A paused preview resumes where it stopped; a playing one is reloaded and
                // restarts from the beginning.
                if (!videoView.isPlaying()) {
                    videoView.start();
                    playButton.setVisibility(View.INVISIBLE);
                } else {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                    videoView.setVideoPath(videoPath);
                    videoView.setMediaController(mediaController);
                    videoView.start();
                    playButton.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    /**
     * Copies the centre field's text into the four corner fields; only the centre field's text is
     * rendered, so this keeps the preview in step.
     */
    public void syncTextToOverlays(Editable e) {
        topRightEditText.setText(e);
        bottomRightEditText.setText(e);
        bottomLeftEditText.setText(e);
        topLeftEditText.setText(e);
    }

    public void startWatermarking(String inputVideoPath, String imagePath, String position) {

        // From Q on, output is a uniquely named temp file in the app cache; if creating it throws,
        // outputPath keeps its previous value, which is null on the first run.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            File cacheDir = appContext.getCacheDir();
            try {
                File outputFile = File.createTempFile("videoedit", ".mp4", cacheDir);
                outputPath = outputFile.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            // Below Q, output goes to a folder on external storage, named with the current time in
            // milliseconds so runs do not overwrite each other.
            String outputDir = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor/WaterMark";
            createDirectory(outputDir);

            File outputFile = new File(outputDir,
                    "watermark" + System.currentTimeMillis() + ".mp4");
            outputPath = outputFile.getAbsolutePath();
        }

        // videoDuration comes from the intent extra and must be an integer string. rotation may be
        // empty when no video path was given or the video has no rotation metadata.
        String[] cmd = VideoCommands.buildOverlayArgs(inputVideoPath, imagePath, outputPath, Integer.parseInt(videoDuration), rotation, position);

        runFfmpeg(cmd);
    }

    /**
     * Inflates the progress layout, sets its message and creates a native ad loader in the
     * dialog's ad container; the ad shows only if one is already available and "native_done" is
     * "1".
     */
    public AlertDialog createProgressDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no inflater the dialog has no custom view, and updateProgress then finds no text
        // view to update.
        if (inflater != null) {
            final View layout = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(layout);
            TextView tv = layout.findViewById(R.id.progressDialogText);

            if (tv != null) {
                tv.setText(msg);
            }

            LinearLayout nativeAdParent = layout.findViewById(R.id.nativeAdContainer);
            nativeAdParent.setVisibility(View.VISIBLE);
            final com.facebook.android.NativeAdLoader nativeAdHelper = new com.facebook.android.NativeAdLoader(appContext, nativeAdParent, "YOUR_NATIVE_AD_UNIT_ID", this);
            loader = nativeAdHelper;
            boolean check = nativeAdHelper.isAdAvailable();
            Log.d("MainCheck", String.valueOf(check));

            if (check && prefs.getString("native_done", "1").equals("1")) {
                nativeAdHelper.showAd(nativeAdParent);
            }
        }
        // Not cancelable, so back and outside taps cannot dismiss it while FFmpeg is running.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Dismisses the current dialog and queues a rebuild; since this is called from a queued
     * action, the rebuild runs in the same drain pass and the next run gets a fresh dialog and ad.
     */
    protected void showProgressDialog() {
        myAlertDialog.dismiss();
        postUiAction(new Callable() {
            @Override
            public Object call() throws Exception {
                myAlertDialog = createProgressDialog("Please Wait...");
                return null;
            }
        });
    }

    /**
     * Looks up an image row whose stored path equals the given path; if one exists its row is
     * deleted by id, otherwise the file is deleted directly and the path is rescanned.
     */
    public void removeFromMediaStore(String fileStorePath) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        String[] params = new String[]{fileStorePath};
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(uri,
                projection,
                MediaStore.Images.ImageColumns.DATA + " = ?", params, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
        } else {
            File fdelete = new File(fileStorePath);
            fdelete.delete();
            new MediaScanner().scanFile(this, fileStorePath, sdkVersion);
        }
        c.close();

    }

    public Bitmap drawTextBitmap(Context gContext, int resource, float factor, String gText) {
        Resources resources = gContext.getResources();
        // The template drawable only sets the bitmap's size; its pixels are cleared to transparent
        // below, so just its dimensions matter.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resource);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode wipes every pixel, alpha included, so only the drawn text is opaque in the
        // saved PNG.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // Tablets halve the size: fontSize 20 with factor 1.5 gives 13.33 px on a phone and 6.67
        // px on a tablet.
        if (getResources().getBoolean(R.bool.isTablet)) {
            paint.setTextSize(fontSize / (factor * 2));
        } else {
            paint.setTextSize(fontSize / factor);
        }
        paint.setTypeface(typeface);
        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centres the text box; x is the left edge and y the baseline, so a 300 by 100 bitmap with
        // 120 by 20 text bounds gives x 90 and y 60.
        int text_x = (bitmap.getWidth() - bounds.width()) / 2;
        int text_y = (bitmap.getHeight() + bounds.height()) / 2;
        canvas.drawText(gText, text_x, text_y, paint);

        return bitmap;
    }

    /**
     * Before leaving, the app folder under Constants.APP_DIR is deleted recursively; any failure
     * is logged and the back action still happens.
     */
    @Override
    public void onBackPressed() {
        try {
            File appdata = new File(Constants.APP_DIR);
            if (appdata.exists()) {
                deleteRecursively(appdata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    /**
     * Safe to call from any thread; the action runs on the main thread within 250 ms once polling
     * has started.
     */
    public void postUiAction(Callable uiAction) {
        uiQueue.add(uiAction);
    }

    /**
     * Both the exit button and cancelling close the dialog and finish this screen.
     */
    private void showErrorDialog() {
        new StyledDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(appContext, R.color.white))
                .titleRes(R.string.error).titleColor(ContextCompat.getColor(appContext, R.color.textColorSecondary)).contentRes(R.string.error_message).contentColor(ContextCompat.getColor(appContext, R.color.textColorSecondary)).positiveTextRes(R.string.exit).positiveColor(ContextCompat.getColor(appContext, R.color.textBackgroundSecondary)).onPositive(new StyledDialog.ButtonCallback() {
            @Override
            public void onClick(@NonNull StyledDialog dialog, @NonNull dialogs.DialogButton which) {
                dialog.dismiss();
                finish();
            }
        }).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Requests one interstitial; once it is dismissed or fails to show, the field is cleared and
     * another is requested, and the flags on VideoWithNativeAd track whether an ad is on screen.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        VideoWithNativeAd.adPlaying = false;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                                showInterstitialIfEnabled();
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mInterstitialAd = null;
                                showInterstitialIfEnabled();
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
                        // A failed load requests another at once, so repeated failures cause
                        // back-to-back requests while "inter_done" is "1".
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                        showInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying = false;
                    }
                });
    }

    /**
     * Only requests a load, and only when "inter_done" is "1"; the ad is shown later, from
     * runFfmpeg's success path.
     */
    private void showInterstitialIfEnabled() {
        if (prefs.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * Applies one sp size to all five fields so the preview matches whichever position is visible.
     */
    private void applyTextSize(int size) {
        centerEditText.setTextSize(size);
        topRightEditText.setTextSize(size);
        topLeftEditText.setTextSize(size);
        bottomLeftEditText.setTextSize(size);
        bottomRightEditText.setTextSize(size);
    }

    protected void updateProgress() {
        if (statistics == null) {
            return;
        }

        int timeInMilliseconds = statistics.getTime();
        if (timeInMilliseconds > 0) {
            // Progress percent is time × 100 / (totalDuration × 1000), rounded half up to a whole
            // number. totalDuration is in seconds (a video under 1 s counts as 1 s), so 4550 ms into
            // a 10 s video gives 455000 / 10000 = 45.5, shown as 46.
            String statValue = new BigDecimal(timeInMilliseconds)
                    .multiply(new BigDecimal(100))
                    .divide(new BigDecimal(Math.max(1, totalDuration) * 1000), 0, BigDecimal.ROUND_HALF_UP)
                    .toString();

            // Processed time can pass the truncated duration: a 12.9 s video gives totalDuration
            // 12, and 12900 ms gives 107.5, rounded to 108, shown as 99.
            if (Integer.parseInt(statValue) > 99) {
                statValue = "99";
            }

            // When the dialog has no matching view, the percentage is simply not shown.
            TextView tv = myAlertDialog.findViewById(R.id.progressDialogText);

            if (tv != null) {
                tv.setText("Processing Video" + " : " + statValue + "%");
            }
        }
    }

    /**
     * Depth first: each child is deleted, then its path is removed from the media index, and the
     * directory itself is deleted last.
     */
    void deleteRecursively(File f) {
        sdkVersion = Build.VERSION.SDK_INT;

        if (f.isDirectory()) {
            for (File temp : f.listFiles()) {
                deleteRecursively(temp);
                removeFromMediaStore(temp.getPath());
            }
        }
        f.delete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the play button again after returning to this screen, since playback was stopped
        // in onStop.
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the 250 ms polling chain; any actions still queued are never run.
        uiHandler.removeCallbacks(uiRunnable);
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Playback stops whenever the screen is hidden; a failure here is logged so the
            // lifecycle call still completes.
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Suspends the player when paused; the play and video taps set the path again, which
            // reloads it.
            videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font dialog adapter: each row shows a font's name drawn in that font, with the row's label
     * cached in a FontHolder tag so recycled rows skip findViewById.
     */
    private class FontAdapter extends ArrayAdapter<String> {
        Context context;
        String[] fonts;
        int layoutRes;

        private FontAdapter(Context context, int layoutRes, String[] objects) {
            super(context, layoutRes, objects);
            this.layoutRes = layoutRes;
            this.context = context;
            this.fonts = objects;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            FontHolder fontHolder;
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutRes, parent, false);
                fontHolder = new FontHolder();
                fontHolder.label = convertView.findViewById(R.id.text1);
                convertView.setTag(fontHolder);
            } else {
                fontHolder = (FontHolder) convertView.getTag();
            }
            // The typeface is loaded from assets on every getView call, including for recycled
            // rows.
            Typeface myTyperface = Typeface.createFromAsset(getAssets(), "fonts/" + fonts[position] + ".ttf");
            fontHolder.label.setTypeface(myTyperface);
            fontHolder.label.setText(fonts[position]);

            return convertView;
        }

        /**
         * Holds the row's label so a recycled row can be restyled without looking it up again.
         */
        class FontHolder {
            TextView label;
        }
    }

    /**
     * Starts the drain chain after a first 250 ms delay; each call adds another chain, so onCreate
     * calls it once.
     */
    public void startUiPolling() {
        uiHandler.postDelayed(uiRunnable, 250);
    }

}

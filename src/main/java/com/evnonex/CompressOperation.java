/*
 * Lets the user preview a video passed in by Intent and re-encode it at one of four bitrates
 * derived from the source's own bitrate. onCreate probes the file with FFprobe for its duration,
 * grabs a frame and a thumbnail, makes the preview square at the screen width, starts a 250 ms UI
 * loop, and preloads two interstitial ads when the "inter_done" preference is "1". Tapping
 * compress picks an output path, probes the source bitrate and opens the quality dialog. Choosing
 * a quality builds FFmpeg arguments through VideoCommands and runs them asynchronously. FFmpeg's
 * completion result goes through uiQueue to the main thread, statistics callbacks drive the
 * progress text, and success opens VideoWithNativeAd with the output file.
 */
package com.evnonex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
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
import com.arthenica.mobileffmpeg.MediaInformation;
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
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CompressOperation extends AppCompatActivity implements View.OnClickListener, AdClickListener {
    /**
     * Frame read from the source in onCreate; only its width and height are taken from it.
     */
    Bitmap firstFrame;
    /**
     * Destination file for the encode, chosen in the compress case before the quality dialog
     * appears, then passed both into the FFmpeg arguments and as the "filepath" extra of the
     * result activity.
     */
    String outputPath;
    /**
     * Null until the compress button probes the file, so the quality cases depend on the dialog
     * only being reachable after that probe succeeds.
     */
    Long sourceBitrate;
    /**
     * Most recently chosen target bitrate as a decimal string, in the same kbit/s unit as
     * sourceBitrate.
     */
    String targetBitrate;
    /**
     * Whole seconds from the retriever's millisecond duration, truncated toward zero, or 0 when
     * that metadata is missing or not an integer.
     */
    public int videoSeconds;
    private Bitmap thumbnail;
    private ImageView thumbnailView;
    /**
     * A new dialog is built on every compress tap and is dismissed by the quality cases in
     * onClick.
     */
    Dialog qualityDialog;
    private Button playButton;
    private Button compressButton;
    private VideoView videoView;
    private FrameLayout frameLayout;
    Display display;
    private String videoPath;
    private int screenWidth;
    private Drawable thumbnailDrawable;
    /**
     * While true, onClick ignores every click; nothing in this class sets it.
     */
    private boolean clickLocked = false;
    /**
     * FFprobe duration truncated to whole seconds in onCreate; it is the denominator for the
     * progress percentage.
     */
    int durationSeconds = 0;
    /**
     * Taken from the "videoDuration" Intent extra, default 15, and only logged in this class.
     */
    public int videoDuration = 15;
    /**
     * Created by createProgressDialog against the dialog's ad container.
     */
    NativeAdLoader nativeAd;
    /**
     * Built once in onCreate and reused for every run; runCompression shows it and the queued
     * completion action dismisses it.
     */
    private AlertDialog progressDialog;
    /**
     * Latest FFmpeg statistics, written on FFmpeg's thread and read by updateProgress on the main
     * thread.
     */
    private Statistics ffmpegStatistics;
    //for quality bitrate selection dialog
    private TextView highButton;
    private TextView mediumButton;
    private TextView lowButton;
    private TextView veryLowView;

    /**
     * Set to this activity at the start of onCreate, before createProgressDialog hands it to
     * NativeAdLoader.
     */
    private Context context;

    /**
     * Default shared preferences. They must be assigned before either ad load starts, because
     * every ad callback reads "inter_done" from them.
     */
    private SharedPreferences preferences;

    /**
     * Shown after a successful encode. It is null until a load completes and becomes null again
     * after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    /**
     * Shown on back press. After one dismissal it is not reloaded, so later back presses find it
     * null; only a load failure triggers a new request.
     */
    private InterstitialAd backInterstitialAd;
    private MediaController mediaController;
    /**
     * Pixel size of the first frame, recorded in onCreate.
     */
    private int frameHeight;
    private int frameWidth;

    /**
     * Builds an untitled, cancelable, full-screen dialog from bitrate_row and routes its four
     * quality views to this activity's onClick. A failure inside the try block is only printed,
     * and the dialog is still sized to match parent and shown.
     */
    private void showQualityDialog() {
        qualityDialog = new Dialog(this,R.style.Theme_Dialog);
        try{
            qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            qualityDialog.setContentView(R.layout.bitrate_row);
            qualityDialog.setTitle("Select Quality");
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity= Gravity.CENTER;
            qualityDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        qualityDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        qualityDialog.setCancelable(true);

        // These views exist only after setContentView, so the lookups have to come after it.
        highButton = qualityDialog.findViewById(R.id.high);
        mediumButton = qualityDialog.findViewById(R.id.medium);
        lowButton = qualityDialog.findViewById(R.id.low);
        veryLowView = qualityDialog.findViewById(R.id.very_low);

        // All four views share onClick, which tells them apart by view id.
        highButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);
        veryLowView.setOnClickListener(this);

        qualityDialog.show();
    }

    /**
     * Passes videoPath, the bitrate string, the duration from getVideoDuration (0 if MediaPlayer
     * cannot open the file) and outputPath to VideoCommands.buildBitrateArgs, then runs the
     * resulting arguments.
     */
    private void startCompression(String bitrate){
        String source = videoPath;
        String[] command = VideoCommands.buildBitrateArgs(source, bitrate, getVideoDuration(source),outputPath);
        runCompression(command);
    }

    /**
     * Loads the post-compression interstitial into interstitialAd. A load failure starts another
     * load straight away while "inter_done" is "1", and so does a dismissal or a failure to show.
     * The static VideoWithNativeAd flags are true only while the ad is on screen.
     */
    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(),
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        super.onAdLoaded(interstitialAd);
                        // Qualified with the activity because the callback parameter has the same
                        // name and shadows the field.
                        CompressOperation.this.interstitialAd = interstitialAd;
                        VideoWithNativeAd.adPlaying = false;
                        CompressOperation.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                // Clearing the field makes runCompression's null check skip the ad
                                // until a fresh load completes.
                                CompressOperation.this.interstitialAd = null;
                                if( preferences.getString("inter_done","1").equals("1")) {
                                    loadInterstitialAd();
                                }
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                CompressOperation.this.interstitialAd = null;
                                if( preferences.getString("inter_done","1").equals("1")) {
                                    loadInterstitialAd();
                                }
                                VideoWithNativeAd.adPlaying = false;
                                VideoWithNativeAd.adDisplayed = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                VideoWithNativeAd.adPlaying = true;
                                VideoWithNativeAd.adDisplayed = true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        // No parameter shadows the name in this callback, so this clears the
                        // activity's field.
                        interstitialAd = null;
                        if( preferences.getString("inter_done","1").equals("1")) {
                            loadInterstitialAd();
                        }
                        VideoWithNativeAd.adPlaying = false;
                    }
                });
    }

    /**
     * Same flow as loadInterstitialAd, but for the ad shown on back press. A dismissal or failure
     * to show only clears the field and does not reload it.
     */
    private void loadBackInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(),
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        backInterstitialAd = interstitialAd;
                        VideoWithNativeAd.adPlaying = false;
                        backInterstitialAd.setFullScreenContentCallback
                                (new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        backInterstitialAd = null;
                                        VideoWithNativeAd.adPlaying = false;
                                        VideoWithNativeAd.adDisplayed = false;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        backInterstitialAd = null;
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
                        backInterstitialAd = null;
                        if( preferences.getString("inter_done","1").equals("1")) {
                            loadBackInterstitialAd();
                        }
                        VideoWithNativeAd.adPlaying = false;
                    }
                });
    }

    /**
     * Attaches a fresh MediaController on each play, then sets the path and starts playback; the
     * play case in onClick swaps the views afterwards.
     */
    private void playVideo() {
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    /**
     * Shows the progress dialog and starts FFmpeg asynchronously. The completion callback runs off
     * the main thread, so its handling is wrapped in a Callable and queued for uiRunner, which
     * runs it within about 250 ms. The log and statistics callbacks are process-wide and are
     * registered after the job starts, replacing any earlier ones.
     */
    private void runCompression(String[] command) {
        progressDialog.show();

        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                enqueueUiAction(new Callable<Object>() {
                    @Override
                    public Object call() {

                        progressDialog.dismiss();
                        Log.d("mobile-ffmpeg-test", "call: "+returnCode);
                        // Any code other than success, including a cancelled run, shows the
                        // failure toast and leaves the result activity unopened.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {

                            // The result activity is started first, then the interstitial is shown
                            // if it has loaded and "inter_done" is still "1".
                            openResultActivity();
                            progressDialog.dismiss();

                            // This block already runs on the main thread through uiRunner, so
                            // runOnUiThread executes it at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CompressOperation.this.interstitialAd != null
                                            && preferences.getString("inter_done", "1").equals("1")) {
                                        CompressOperation.this.interstitialAd.show(CompressOperation.this);
                                    }
                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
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

        LogCallback logCallback = new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.d("LogMessageCompress", message.getText());
            }
        };

        StatisticsCallback statisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Stored before updateProgress reads it; FFmpeg calls this on its own thread, so
                // the dialog is updated on the main thread.
                ffmpegStatistics = newStatistics;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });}
            };

        Config.enableLogCallback(logCallback);
        Config.enableStatisticsCallback(statisticsCallback);

    }

    /**
     * Hands the encoded file's path to VideoWithNativeAd under the "filepath" key.
     */
    public void openResultActivity(){
        Intent intent  = new Intent(this, VideoWithNativeAd.class);
        intent.putExtra("filepath", outputPath);
        startActivity(intent);
    }

    //used to show custom dialog
    public AlertDialog createProgressDialog(final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(dialogView);
            TextView progressTextView = dialogView.findViewById(R.id.progressDialogText);
            if(progressTextView != null) progressTextView.setText(title);
            LinearLayout layout = dialogView.findViewById(R.id.nativeAdContainer);
            layout.setVisibility(View.VISIBLE);
            nativeAd = new NativeAdLoader(context, layout, "YOUR_NATIVE_AD_UNIT_ID", this);
            boolean check = nativeAd.isAdAvailable();
            Log.d("MainCheck", ""+check);

            if(check && preferences.getString("native_done", "1").equals("1")) {
                nativeAd.showAd(layout);
            }
        }
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Opens the file with MediaPlayer and converts milliseconds to whole seconds by integer
     * division, for example 9,999 ms gives 9. It returns 0 after an IOException, and the finally
     * block releases the player on both paths.
     */
    public int getVideoDuration( String path){

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return mp.getDuration()/1000;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            mp.release();
        }
        return 0;
    }

    /**
     * Percentage is elapsed milliseconds times 100 over durationSeconds times 1,000, rounded half
     * up. For example, 30,500 ms of a 60 s video gives 3,050,000 / 60,000 = 50.83, shown as 51.
     * Math.max keeps the divisor at least 1,000 when durationSeconds is 0, and nothing is written
     * until FFmpeg reports a positive time.
     */
    protected void updateProgress() {

        if (ffmpegStatistics == null) return;
        int timeInMilliseconds = ffmpegStatistics.getTime();
        if (timeInMilliseconds > 0) {
            int completePercentage = new BigDecimal(timeInMilliseconds)
                    .multiply(new BigDecimal(100))
                    .divide(new BigDecimal(Math.max(1, durationSeconds)*1000), 0, BigDecimal.ROUND_HALF_UP)
                    .intValue();

            String per = Integer.toString(completePercentage);
            // A result above 99, such as 100 on the last frame, is shown as 99; the dialog closes
            // through the completion action instead.
            if ((Integer.parseInt(per) > 99)) {
                per = "99";
            }
            TextView progressDialogText = progressDialog.findViewById(R.id.progressDialogText);

            if (progressDialogText != null) progressDialogText.setText("Processing Video : " + per + "%");
        }
    }

    /**
     * Creates the directory and any missing parents when the path does not exist yet; the result
     * of mkdirs is not checked.
     */
    public void ensureDirectory(String path){

        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * The back interstitial is shown if loaded and enabled, and super.onBackPressed runs in every
     * case, so the ad appears while the activity is being closed.
     */
    @Override
    public void onBackPressed()
    {
        if (backInterstitialAd != null
                && preferences.getString("inter_done", "1").equals("1")) {
            backInterstitialAd.show(this);
        }
        super.onBackPressed();
    }

    /**
     * Handles the compress, play and four quality views by id.
     */
    @Override
    public void onClick(View v) {
        if(clickLocked){
            return;
        }
        switch(v.getId()) {

            case R.id.compress:

                //create destination directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File root = context.getCacheDir();
                    try {
                        File file = File.createTempFile("videocompress", ".mp4", root);
                        outputPath = file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String root = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor/VideoCompress";
                    ensureDirectory(root);
                    outputPath = root + "/videocompress" + System.currentTimeMillis() + ".mp4";
                }

                // A running preview is replaced by the thumbnail and play button before the dialog
                // opens; only the views are swapped here.
                if (videoView.isPlaying()) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                }
                try {
                    MediaInformation mediaInformation = FFprobe.getMediaInformation(videoPath);
                    // sourceBitrate is the source bitrate reported by FFprobe in kbit/s; the four
                    // quality cases below derive the target bitrate from it, and a probe failure or
                    // non-numeric bitrate closes the activity.
                    sourceBitrate = Long.valueOf(mediaInformation.getBitrate()) / 1000;
                    showQualityDialog();
                }catch (Exception e){
                    Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;

            case R.id.high:

                // High keeps two thirds of the source bitrate, multiplying before the integer
                // division to keep precision: 1,500 * 10 / 15 = 1,000 kbit/s.
                targetBitrate = String.valueOf((((sourceBitrate*10)/15)));
                startCompression(targetBitrate);
                // The dialog closes only after the FFmpeg job has been started.
                qualityDialog.dismiss();
                break;

            case R.id.medium:
                // Medium keeps half the source bitrate: 1,500 / 2 = 750 kbit/s.
                targetBitrate = String.valueOf((((sourceBitrate))/2));
                startCompression(targetBitrate);
                qualityDialog.dismiss();
                break;

            case R.id.low:
                // Low keeps two fifths of the source bitrate: 1,500 * 10 / 25 = 600 kbit/s.
                targetBitrate = String.valueOf((((sourceBitrate*10)/25)));
                startCompression(targetBitrate);
                qualityDialog.dismiss();
                break;

            case R.id.very_low:
                // Very low keeps a third of the source bitrate, truncated by long division:
                // 1,500 / 3 = 500 kbit/s.
                targetBitrate = String.valueOf((((sourceBitrate))/3));
                startCompression(targetBitrate);
                qualityDialog.dismiss();
                break;

            // Starts playback first, then hides the thumbnail and play button so the VideoView
            // shows.
            case R.id.play:
                playVideo();
                thumbnailView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Required by AdClickListener; clicks on the native ad need no handling here.
     */
    @Override
    public void onAdClicked() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.compress_operation);
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(CompressOperation.this);
        if( preferences.getString("inter_done","1").equals("1")) {
            loadInterstitialAd();
        }
        // Both ad loads use the same check. The default "1" makes them load unless a different
        // value is stored.
        if( preferences.getString("inter_done","1").equals("1")) {
            loadBackInterstitialAd();
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusbarcolor,getTheme()));
        progressDialog = createProgressDialog("Processing video");
        display = getWindowManager().getDefaultDisplay();
        frameLayout = findViewById(R.id.relativelayout);
        videoView = findViewById(R.id.ipVideoView);
        compressButton = findViewById(R.id.compress);
        playButton = findViewById(R.id.play);
        thumbnailView = findViewById(R.id.thumbnailView);
        // Screen width in pixels, used as the side of the square preview.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        //Initialize Paths
        final Intent intent = getIntent();

        if (intent != null) {

            videoPath = intent.getStringExtra("videopath");
            try{
                MediaInformation mediaInformation = FFprobe.getMediaInformation(videoPath);
                // FFprobe reports seconds with a fraction, truncated here, so "42.7" becomes 42.
                // Any exception from probing or parsing closes the activity.
                durationSeconds = (int) Double.parseDouble(mediaInformation.getDuration());
            }catch (Exception e){
                Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
                finish();
                return ;
            }
            // videoDuration is read from the Intent only after the probe succeeds.
            videoDuration = intent.getIntExtra("videoDuration", 15);
            Log.d("CompressTet", "duration = " + videoDuration);
        } else {

            Toast.makeText(getApplicationContext(), "Error occured...", Toast.LENGTH_LONG).show();
            finish();
        }
        // release declares IOException here, which is why each call is wrapped in its own try.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch(RuntimeException ex) {
            ex.printStackTrace();
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "corrupted video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        firstFrame = mediaMetadataRetriever.getFrameAtTime();
        frameHeight = firstFrame.getHeight();
        frameWidth = firstFrame.getWidth();

        String duration = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Stays 0 when the duration metadata is missing or not an integer, because parseInt then
        // throws NumberFormatException, which is caught.
        long timeInmillisec = 0l;
        try {
            timeInmillisec = Integer.parseInt( duration );
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Integer division truncates, so 12,345 ms gives 12 seconds.
        videoSeconds = (int) ( timeInmillisec / 1000 );
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // MINI_KIND thumbnail shown behind the play button while the preview is not playing.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbnailDrawable = new BitmapDrawable(thumbnail);
        thumbnailView.setBackgroundDrawable(thumbnailDrawable);

        // Frame and thumbnail become squares as wide as the screen, for example 1080 by 1080
        // pixels on a 1080-pixel-wide display.
        frameLayout.getLayoutParams().width = screenWidth;
        frameLayout.getLayoutParams().height = screenWidth;
        frameLayout.setBackgroundColor(Color.parseColor("#000000"));

        thumbnailView.getLayoutParams().width = screenWidth;
        thumbnailView.getLayoutParams().height = screenWidth;

        playButton.setOnClickListener(this);
        compressButton.setOnClickListener(this);

        // Starts the 250 ms polling that runs queued FFmpeg results on the main thread; onDestroy
        // stops it.
        startUiLoop();

        // When playback ends, the preview returns to the thumbnail and play button.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                thumbnailView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        // Pauses a running preview and restores the thumbnail view before the activity loses
        // focus.
        if (videoView.isPlaying()) {
            videoView.pause();
            thumbnailView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On return, a preview that is not playing is shown as the thumbnail with the play button.
        if (!videoView.isPlaying()) {
            thumbnailView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only the views are swapped here; onPause has already paused any running playback.
        if (videoView.isPlaying()) {
            thumbnailView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    /**
     * The actions we want to perform on the UI thread.
     */
    protected final Queue<Callable> uiQueue = new ConcurrentLinkedQueue<>();

    /**
     * Runs on the UI thread.
     */
    protected final android.os.Handler uiHandler = new android.os.Handler();

    /**
     * Submits actions to the main UI thread.
     */
    public void enqueueUiAction(Callable action) {
        // The concurrent queue lets FFmpeg's callback thread add actions without locking while
        // uiRunner polls them on the main thread.
        uiQueue.add(action);
    }

    /**
     * UI loop.
     */
    public void startUiLoop() {
        // The Handler was created with no Looper argument while the activity was constructed, so
        // it posts to the main thread. The first drain runs 250 ms after this call.
        uiHandler.postDelayed(uiRunner, 250);
    }

    /**
     * Processes UI actions in the UI thread.
     */
    protected final Runnable uiRunner = new Runnable() {
        // Drains the whole queue on each tick. An exception from one action is logged, and the
        // remaining actions still run.
        @Override
        public void run() {

            // Process UI actions
            Callable action;
            do {
                action = uiQueue.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                        Log.e("TAG", "Running UI action received error.", e);
                    }
                }
            } while (action != null);

            // Reposts itself, so draining repeats every 250 ms until onDestroy removes it.
            uiHandler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runner ends the loop; actions still in the queue are never run.
        uiHandler.removeCallbacks(uiRunner);
        // The global callbacks would otherwise keep this activity until the next job replaces them.
        Config.enableLogCallback(null);
        Config.enableStatisticsCallback(null);
    }

    /**
     * Only calls super.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}

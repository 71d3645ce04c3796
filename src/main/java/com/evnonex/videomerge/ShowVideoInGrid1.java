/*
 * Lets the user pick between two and five videos one at a time, shows a thumbnail of each in a
 * grid, and joins them into one MP4 at a chosen size using mobile-ffmpeg. Each pick goes from the
 * media picker through onActivityResult and onMediaSelected into VideoLoadTask, which turns the
 * picked URI into a local path, checks its duration and extension, and appends to videoPaths and
 * frames together. The Done button opens a resolution dialog, and the choice drives mergeVideos to
 * probe the total length, build one ffmpeg concat command and hand it to encodeVideo. Encode
 * progress updates the reused processingDialog, and the final result comes back through the
 * uiActions queue, which uiTaskRunner drains every 250 ms on the handler started in onCreate.
 * Interstitial and native ads load alongside, each gated by a string preference that must equal
 * "1".
 */
package com.evnonex.videomerge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.evnonex.DocumentUriChecker;
import com.videoeditor.android.R;

import picker.MediaPicker;
import pickercallback.MediaSelectionListener;
import pickedmedia.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class  ShowVideoInGrid1 extends Activity implements View.OnClickListener, MediaSelectionListener, AdClickListener {
    private static final String TAG = "mobile-ffmpeg-test";
    AdRequest adRequest;
    GridImageAdapter adapter;
    Display display;
    LinearLayout layoutContainer;
    AlertDialog tipsDialog;
    /**
     * Set by mergeVideos before each run and read when the encode finishes, so the result screen
     * gets the file that was just written.
     */
    String outputPath;
    boolean nativeAdReady;
    private int count = 0;
    private Button done, gallery;
    /**
     * Thumbnails, one per accepted video, appended together with videoPaths so that grid position
     * i matches path i.
     */
    ArrayList<Thumbnail> frames = new ArrayList<>();

    private int screenHeight;

    private int screenWidth;
    /**
     * Local file paths of the accepted videos in pick order; this order is the order of the clips
     * in the merged output.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Cleared when the picker opens and set again in onResume, so repeated taps cannot open a
     * second picker.
     */
    private boolean canPick = true;
    private Context context;
    private String durationText;
    private long durationMs;
    private AlertDialog processingDialog;
    private int durationSec,sdkVersion;
    private  int videoDurationSum;
    private SharedPreferences prefs;
    private RelativeLayout relativeLayout;
    private GridView gridView;
    private MediaPicker mediaPicker;
    /**
     * Compared with 100 in onActivityResult and used as the request code for the picker intent
     * that onRequestPermissionsResult starts.
     */
    private int requestCode = 100;
    /**
     * The most recent picker result, set in onActivityResult and read by
     * VideoLoadTask.doInBackground and copyUriToFile.
     */
    private Uri videoUri;
    private ProgressDialog progressDialog;
    private Bitmap frame;
    private  boolean busy=false;
    private final int pickRequestLimit = 100;
    /**
     * Latest encode statistics, written from the ffmpeg statistics callback and read by
     * updateProgress.
     */
    private Statistics statistics;
    private InterstitialAd interstitialAd;
    private NativeAdLoader nativeAd=null;
    /**
     * Total length in seconds of all inputs, recomputed by mergeVideos; updateProgress divides by
     * it.
     */
    private double videoLengthSum=0;
    /**
     * A "WxH" string from showResolutionDialog that is inserted into every scale filter; it stays
     * null until the user picks a size.
     */
    private String resolution = null;
    /**
     * Static, so one Handler serves every instance; uiTaskRunner has to be removed from it in
     * onDestroy to stop the polling loop.
     */
    protected final static Handler uiHandler = new Handler();

    /**
     * Closes the picker download dialog if one was shown; any exception from dismissing is printed
     * and swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the ffmpeg run without blocking and sets up result, log and progress handling. The
     * tips dialog is closed and the processing dialog shown first, because the result path
     * dismisses processingDialog.
     */
    private void encodeVideo(final String[] command) {

        if (tipsDialog != null) tipsDialog.dismiss();
        showProcessingDialog();
        Log.d(TAG, "encodeVideo: " + command);
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, final int returnCode) {


                // The result goes through runOnUiQueue, so it is handled by uiTaskRunner on the
                // handler's thread within about 250 ms, where dialogs and toasts can be touched.
                runOnUiQueue(new Callable<Object>() {
                    @Override
                    public Object call() {
                        processingDialog.dismiss();
                        // On success the result screen is opened with outputPath under the
                        // "filepath" extra before any interstitial is shown over it.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {

                            Intent intent = new Intent(ShowVideoInGrid1.this, VideoWithNativeAd.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            ShowVideoInGrid1.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                                    // The interstitial is shown only if one has loaded and the
                                    // inter_done preference, defaulting to "1", equals "1";
                                    // interstitialAd is cleared once the ad closes, so the same ad
                                    // cannot be shown twice.
                                    if (interstitialAd != null&& prefs.getString("inter_done", "1").equals("1")) {
                                        interstitialAd.show(ShowVideoInGrid1.this);
                                    }
                                       Toast.makeText(getApplicationContext(), "Success.", Toast.LENGTH_SHORT).show();

                                }
                            });

                        } else {
                            processingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Problem while processing.", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });
            }
        });

        // Config callbacks apply to the whole library, so these replace any registered earlier;
        // here they are set after executeAsync has been called.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.d("LogMessageConfig", logMessage.getText());
            }
        });

        Config.enableStatisticsCallback(new StatisticsCallback() {

            @Override
            public void apply(Statistics statistics) {
                // Only the latest sample is kept, and updateProgress reads this field instead of
                // taking a parameter, so the store has to happen before the posted update runs.
                ShowVideoInGrid1.this.statistics = statistics;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        });
    }

    /**
     * Returns true if any network the system reports is in the CONNECTED state; a missing service,
     * a null array or any exception gives false.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (NetworkInfo info : allNetworkInfo) {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Offers fixed output sizes. Choosing one stores it in resolution and immediately starts
     * mergeVideos, so no merge starts without a size; closing the dialog without a choice merges
     * nothing.
     */
    private void showResolutionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowVideoInGrid1.this);

        // Setting the title
        builder.setTitle("Select a Group Name");

        // The output resolutions to choose from
        final String[] resolutions = new String[]{
                "426x240",
                "360x640",
                "480x854",
                "720x1280",
                "1080x1920",
        };

        // Setting the choices
        builder.setSingleChoiceItems(resolutions, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen text, such as "720x1280", is used as-is in the ffmpeg scale filters.
                resolution = resolutions[i];
                dialogInterface.dismiss();
                mergeVideos();
            }
        });
        AlertDialog resolutionDialog = builder.create();

        // Displays the dialog
        resolutionDialog.show();
    }

    /**
     * A new MediaPicker is made for each pick with this activity as its callback, so
     * onMediaSelected receives the result after onActivityResult submits the data.
     */
    private void openMediaPicker() {
        mediaPicker = new MediaPicker(this);
        mediaPicker.setGenerateMetadata(true);
        mediaPicker.setGeneratePreviews(true);
        mediaPicker.setPickerCallback(this);
        mediaPicker.pickVideo();
    }

    /**
     * Requests an interstitial and, once it loads, keeps it in interstitialAd with callbacks that
     * clear it and request a new one after it closes or fails to show. The static flags on
     * VideoWithNativeAd are true only while the ad is on screen.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000001", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                VideoWithNativeAd.adPlaying= false;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        interstitialAd = null;
                        reloadInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying= false;
                        VideoWithNativeAd.adDisplayed=false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        interstitialAd = null;
                        reloadInterstitialIfEnabled();
                        VideoWithNativeAd.adPlaying= false;
                        VideoWithNativeAd.adDisplayed=false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        VideoWithNativeAd.adPlaying= true;
                        VideoWithNativeAd.adDisplayed=true;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                interstitialAd = null;
                // A failed load clears the reference and requests again when the preference
                // allows.
                reloadInterstitialIfEnabled();
                VideoWithNativeAd.adPlaying= false;
            }
        });
    }

    /**
     * Loads only when the inter_done preference equals "1"; a missing preference counts as "1". It
     * reads prefs, so it cannot run before onCreate sets that field.
     */
    private void reloadInterstitialIfEnabled() {
        if (prefs.getString("inter_done", "1").equals("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * Replaces progressDialog with a new modal dialog that neither the back key nor an outside tap
     * can close; dismissProgress closes it.
     */
    private void showProgress(String msg, String title) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Copies the content behind uri into app-private storage and returns the new file's path. The
     * file name comes from the provider's display name, and a non-empty path names a subfolder
     * under getFilesDir, created if absent; an empty path writes straight into getFilesDir. A file
     * with the same name is overwritten.
     */
    private String copyUriToFile(Uri uri, String path) {
        String displayName = "";
        File file = null;
        Cursor returnCursor =
                getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE}, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        displayName = returnCursor.getString(nameIndex);
        if (displayName != null) {
            // Keeps only the last path segment, so a display name containing slashes cannot place
            // the file outside the target folder.
            displayName = new File(displayName).getName();
        }
        Long.toString(returnCursor.getLong(sizeIndex));
        returnCursor.close();
        if (!path.equals("")) {
            File folder = new File(this.getFilesDir() + "/" + path);

            if (!folder.exists()) {
                // mkdir creates a single level, which is enough here because getFilesDir already
                // exists.
                folder.mkdir();
            }

            file = new File(this.getFilesDir() + "/" + path + "/" + displayName);

        } else {
            file = new File(this.getFilesDir() + "/" + displayName);
        }


        // try-with-resources closes both streams whether the copy ends normally or throws.
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // On failure a user message is returned instead of a path: a connection hint when
            // videoUri's text contains the photos app package and no network is connected,
            // otherwise a not-supported message.
            if (videoUri.toString().contains("com.google.android.apps.photos")) {
                if (!isNetworkConnected()) {
                    return "Please check Internet Connection";
                } else {
                    return "Voideo Not Supported";
                }

            } else {
                return "Voideo Not Supported";
            }

        }

        return file.getPath();
    }

    /**
     * Builds, but does not show, the non-cancelable merge dialog from progress_dialog_layout with
     * message as its text. A NativeAdLoader fills nativeAdContainer when an ad is already
     * available and native_done is "1". It reads the context and prefs fields, so onCreate must
     * set both first; if no inflater is found the dialog is built without this view.
     */
    public AlertDialog createProgressDialog(String message) {
        Log.d(TAG, "createProgressDialog: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            @SuppressLint("InflateParams") View alertDialogView = layoutInflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(alertDialogView);


            TextView progressDialogTextView = alertDialogView.findViewById(R.id.progressDialogText);

            if (progressDialogTextView != null) {
                progressDialogTextView.setText(message);
            }


            final LinearLayout native_ad_container = alertDialogView.findViewById(R.id.nativeAdContainer);

            native_ad_container.setVisibility(View.VISIBLE);

            nativeAd = new NativeAdLoader(context, native_ad_container, "ca-app-pub-0000000000000000/0000000002", this);
            boolean status = nativeAd.isAdAvailable();
            Log.d("MainCheck", status + "");


            if ((status) && prefs.getString("native_done", "1").equals("1")) {
                nativeAd.showAd(native_ad_container);
            }


        }
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Builds and starts the merge in three steps: the total input length first, then an output
     * path, then one ffmpeg command for the current number of inputs.
     */
    public void mergeVideos() {


        String[] complexCommand;

        try {

            showProcessingDialog();

            // Reset on each run so that a second merge measures progress against its own inputs
            // only.
            videoLengthSum = 0;

            for (String path : videoPaths) {
                try {
                    // FFprobe reports duration as a seconds string such as "12.480". Any input
                    // that cannot be probed or parsed ends the activity before anything is
                    // written.
                    double duration = Double.parseDouble(FFprobe.getMediaInformation(path).getDuration());
                    videoLengthSum += duration;
                } catch (Exception e) {
                    Toast.makeText(ShowVideoInGrid1.this, "File not exist  ", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            // From Android 10 the output is a new temp file in the cache directory named with the
            // videoedit prefix and .mp4 suffix. Older versions write a timestamped file in a fixed
            // folder on shared external storage, which is created first. If the temp file cannot
            // be created, outputPath keeps its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {


                File cacheDir = context.getCacheDir();
                try {
                    File file = File.createTempFile("videoedit", ".mp4", cacheDir);
                    outputPath = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                String outputPathDir = Environment.getExternalStorageDirectory().toString() + "/" +  "InstaVideoEditor" + "/" + "VideoMerge";

                // Ensure the output directory exists
                ensureDirectory(outputPathDir);

                outputPath = outputPathDir + "/videomerge" + System.currentTimeMillis() + ".mp4";
            }


            Log.d(TAG + "out", "encodeVideo: " + outputPath);
            // There is one fixed command for each input count from 2 to 5. Each input's video is
            // scaled to resolution with setsar=1 so concat gets matching frames, and each input
            // needs an audio stream because its [i:a] label is required. Streams join in pick
            // order into [v] and [a], the only mapped outputs; -y overwrites the file and -r fixes
            // the output frame rate. For two inputs at 720x1280 the filter starts with
            // [0:v]scale=720x1280,setsar=1[v0].
            switch (videoPaths.size()) {
                case (2): {
                    complexCommand = new String[]{"-y", "-i", videoPaths.get(0), "-i", videoPaths.get(1),
                            "-filter_complex", "[0:v]scale=" + resolution + ",setsar=1[v0];[1:v]scale=" + resolution + ",setsar=1[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]",
                            "-vsync",  "2", "-r", "59.94006065616729", "-map", "[v]", "-map", "[a]", outputPath};
                    break;
                }
                case (3): {
                    // Same pattern for three inputs, with -enc_time_base -1 added.
                    complexCommand = new String[]{"-y", "-i", videoPaths.get(0), "-i", videoPaths.get(1), "-i", videoPaths.get(2)
                            ,
                            "-filter_complex", "[0:v]scale=" + resolution + ",setsar=1[v0];[1:v]scale=" + resolution + ",setsar=1[v1];[2:v]scale=" + resolution + ",setsar=1[v2];[v0][0:a][v1][1:a][v2][2:a]concat=n=3:v=1:a=1[v][a]"
                            ,
                            "-enc_time_base","-1",  "-vsync", "2", "-r", "59.94006065616729", "-map", "[v]", "-map", "[a]", outputPath};
                    break;
                }
                case (4): {
                    complexCommand = new String[]{"-y", "-i", videoPaths.get(0), "-i", videoPaths.get(1), "-i", videoPaths.get(2), "-i", videoPaths.get(3)
                            , "-filter_complex", "[0:v]scale=" + resolution + ",setsar=1[v0];[1:v]scale=" + resolution + ",setsar=1[v1];[2:v]scale=" + resolution + ",setsar=1[v2];[3:v]scale=" + resolution + ",setsar=1[v3];[v0][0:a][v1][1:a][v2][2:a][v3][3:a]concat=n=4:v=1:a=1[v][a]",
                            "-vsync", "2", "-r", "59.94006065616729", "-map", "[v]", "-map", "[a]", outputPath};
                    break;
                }
                case (5): {
                    complexCommand = new String[]{"-y", "-i", videoPaths.get(0), "-i", videoPaths.get(1), "-i", videoPaths.get(2), "-i", videoPaths.get(3), "-i", videoPaths.get(4)
                            , "-vsync", "2", "-filter_complex", "[0:v]scale=" + resolution + ",setsar=1[v0];[1:v]scale=" + resolution + ",setsar=1[v1];[2:v]scale=" + resolution + ",setsar=1[v2];[3:v]scale=" + resolution + ",setsar=1[v3];[4:v]scale=" + resolution + ",setsar=1[v4];[v0][0:a][v1][1:a][v2][2:a][v3][3:a][v4][4:a]concat=n=5:v=1:a=1[v][a]",
                            "-vsync", "2", "-r", "59.94006065616729", "-map", "[v]", "-map", "[a]", outputPath};
                    break;
                }
                // Any other count gets an empty argument list. onClick only reaches this method
                // with at least 2 paths, and the gallery button will not open the picker once 5
                // are held.
                default: {
                    complexCommand = new String[]{};
                    break;
                }
            }
            encodeVideo(complexCommand);
        } catch (Exception e) {
            Log.e(TAG, "Encode video failed", e);
        }
    }


    /**
     * Resolves a picker URI to a filesystem path on Android 9 and below. Document URIs are split
     * by provider, plain content URIs are looked up through DocumentUriChecker.getDataColumn, and
     * file URIs return their own path. Any case not handled returns null, which VideoLoadTask
     * reports as not supported.
     */
    public String getFilePathFromUri(Context mContext, Uri imageUri) {
        Uri mediaUri = null;
        if (DocumentsContract.isDocumentUri(mContext, imageUri)) {
            // ExternalStorageProvider
            if (DocumentUriChecker.isExternalStorageDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                // A document id such as "primary:DCIM/clip.mp4" gives the type "primary" and the
                // path below the external storage root; other volumes fall through to null.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (DocumentUriChecker.isDownloadsDocument(imageUri)) {
                String id = DocumentsContract.getDocumentId(imageUri);
                // Ids of the form "raw:/path" already hold the path after the prefix. Any other id
                // has to be numeric, because Long.valueOf throws on anything else.
                if (id.startsWith("raw")) {
                    return id.replaceFirst("raw:", "");
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return DocumentUriChecker.getDataColumn(mContext, contentUri, null, null);
            } else if (DocumentUriChecker.isMediaDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                String[] split = docId.split(":");
                String type = split[0];

                // For an id such as "video:42" the Video table is queried with _id=42; an unknown
                // type leaves mediaUri null.
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};
                return DocumentUriChecker.getDataColumn(mContext, mediaUri, selection, selectionArgs);
            }
        } else {
            if ("content".equalsIgnoreCase(imageUri.getScheme())) {
                return DocumentUriChecker.getDataColumn(mContext, imageUri, null, null);
            } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                return imageUri.getPath();
            }
        }
        return null;
    }


    /**
     * Returns the length in whole seconds, truncated, so 12999 ms gives 12. It returns 0 when
     * setting the source or preparing throws an IOException, and the player is released in every
     * case.
     */
    public int getVideoDurationSeconds(String videoPath) {
        int durationInSeconds = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            durationInSeconds = duration / 1000; // Convert milliseconds to seconds
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return durationInSeconds;
    }

    /**
     * mkdirs also creates any missing parent folders.
     */
    public void ensureDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public void logVideoTabActivated() {
        Log.i("TAG", "Video Tab Activated");
    }

    /**
     * Turns the encoded time into a percentage of videoLengthSum, rounded half up and capped at 99
     * so 100% never shows before the result arrives. For example, 15000 ms of a 30.7 s total
     * becomes duration 30 after truncation, and 15000*100/30000 gives 50; at 30500 ms the raw 102
     * is shown as 99. It does nothing until statistics exist or while the time is still 0.
     */
    protected void updateProgress() {
        if (statistics == null) {
            return;
        }

        int timeInMilliseconds = statistics.getTime();
        if (timeInMilliseconds > 0) {
            int duration = (int) videoLengthSum;
            String completePercentage = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(duration * 1000), 0, BigDecimal.ROUND_HALF_UP).toString();
            int per = Integer.parseInt(completePercentage);
            if (per > 99) {
                completePercentage = "99";
            }
            // If the text view is not found the update is skipped.
            TextView progressDialogTextView = processingDialog.findViewById(R.id.progressDialogText);
            if (progressDialogTextView != null) {
                progressDialogTextView.setText("Processing Video : " + completePercentage + "%");
            }

        }
    }

    /**
     * Starts loading the first selected item only; an empty list throws inside the try and ends in
     * the dismiss-and-toast path.
     */
    @Override
    public void onMediaSelected(List<MediaItem> media) {

        final Uri uri;
        try {
            uri = Uri.parse(media.get(0).getQueryUri());
            new VideoLoadTask(uri).execute();
        } catch (Exception e) {
            dismissProgress();
            Toast.makeText(ShowVideoInGrid1.this, "video not supported", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only a result for request code 5333 is forwarded to mediaPicker, which then calls
     * onMediaSelected. videoUri is read from data first; a null data throws and is caught, so
     * super still runs.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        try {
            videoUri = data.getData();
            if (this.requestCode == 100) {
                if (requestCode == 5333) {
                    showProgress("Please wait.", "Downloading file");
                    mediaPicker.setPickerCallback(this);
                    mediaPicker.submit(data);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the tips dialog before finishing, so its window is not left attached to a finishing
     * activity.
     */
    @Override
    public void onBackPressed() {

        tipsDialog.dismiss();
        finish();

        super.onBackPressed();
    }

    /**
     * Done needs at least 2 videos before the resolution dialog opens; Gallery opens the picker
     * only while picking is allowed and fewer than 5 videos are held.
     */
    @Override
    public void onClick(View view) {
        if (busy) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.done:
                // Refreshes nativeAdReady only when a network is connected and an ad loader
                // exists; otherwise it keeps its last value.
                if (isNetworkConnected()) {
                    if (nativeAd != null) {
                        nativeAdReady = nativeAd.isAdAvailable();
                    }
                }
                if (videoPaths.size() < 2) {
                    Toast.makeText(ShowVideoInGrid1.this, "Please select atleast 2 videos to merge", Toast.LENGTH_SHORT).show();
                } else {
                    showResolutionDialog();
                }
                break;
            case R.id.gallery:
                if (canPick) {
                    if (videoPaths.size() >= 5) {
                        Toast.makeText(ShowVideoInGrid1.this, "You can select Maximum 5 videos to merge", Toast.LENGTH_SHORT).show();
                    } else {
                        // Picking and the button are both disabled before the picker opens, so a
                        // second tap cannot start another pick; onResume turns both back on.
                        canPick = false;
                        gallery.setEnabled(false);
                        openMediaPicker();
                        canPick = false;
                    }
                }
        }
    }

    /**
     * Order matters here. schedulePoll starts the UI queue before any encode can post to it,
     * context and prefs are set before createProgressDialog and reloadInterstitialIfEnabled read
     * them, and processingDialog is built once and reused by every merge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.show_video_in_grid);
        WindowManager window = getWindowManager();
        display = window.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        schedulePoll();
        sdkVersion = Build.VERSION.SDK_INT;
        context = ShowVideoInGrid1.this;
        layoutContainer = findViewById(R.id.layoutContainer);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        gallery = findViewById(R.id.gallery);
        done = findViewById(R.id.done);
        gridView = findViewById(R.id.gridView1);
        relativeLayout = findViewById(R.id.relativeLay1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the content down by a seventh of the screen height using integer division, for
        // example 274 px on a display 1920 px tall.
        params.setMargins(0, screenHeight/7,0, 0);
        relativeLayout.setLayoutParams(params);

        adRequest = new AdRequest.Builder().build();
        gallery.setOnClickListener(this);
        done.setOnClickListener(this);
        reloadInterstitialIfEnabled();

        LayoutInflater layoutInflater = getLayoutInflater();

        View alertDialogView = layoutInflater.inflate(R.layout.tips_dialog, null);
        Button okBtn = alertDialogView.findViewById(R.id.ok_btn);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // The tips dialog is shown on each start and ignores the back key and outside taps; only
        // its OK button, encodeVideo or onBackPressed dismiss it.
        tipsDialog = dialogBuilder.create();
        tipsDialog.setView(alertDialogView, 0, 0, 0, 0);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();

        isNetworkConnected();

        processingDialog = createProgressDialog("Merging videos");

        logVideoTabActivated();
    }

    @Override
    public void onError(String errorCode) {
    }

    @Override
    public void onAdClicked() {
    }

    /**
     * When permission request 100 is granted, opens the system video picker directly, limited to
     * local videos, with requestCode as the request code.
     */
    @Override
    @SuppressLint("IntentReset")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canPick = false;
                gallery.setEnabled(false);
                @SuppressLint("IntentReset") Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, this.requestCode);

            }
        }

    }

    /**
     * Turns picking back on whenever the activity returns to the foreground, including after the
     * picker closes.
     */
    @Override
    protected void onResume() {
        gallery.setEnabled(true);
        canPick = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removes the self-reposting uiTaskRunner from the static handler; without this the loop would
     * keep running and keep this activity reachable after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacks(uiTaskRunner);
        super.onDestroy();
    }


    /**
     * Resolves videoUri to a local path off the main thread, then checks the result and adds it to
     * the grid on the main thread.
     */
    private class VideoLoadTask extends AsyncTask<URL, Integer, String> {
        String videoPath;
        Uri uri;

        public VideoLoadTask(Uri uri) {

            this.uri = uri;

        }

        @Override
        protected void onPostExecute(String videoPath) {
            super.onPostExecute(videoPath);
            dismissProgress();
            // A null path, which getFilePathFromUri returns for URIs it does not handle, is
            // reported as not supported.
            if (videoPath != null) {

                try {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));


                    durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // A missing duration makes parseInt throw, which is reported as a corrupted
                    // file. A clip shorter than one second, such as 800 ms, gives durationSec 0
                    // and is rejected.
                    durationMs = Integer.parseInt(durationText);
                    durationSec = (int) (durationMs / 1000);

                    if (durationSec != 0) {
                        // Accepts only these suffixes written all in lower case or all in upper
                        // case, so "clip.MOV" or "clip.Mp4" is rejected with a toast.
                        if (videoPath.endsWith("mp4") || videoPath.endsWith("MP4") || videoPath.endsWith("3gp") || videoPath.endsWith("3GP") || videoPath.endsWith(".avi") || videoPath.endsWith(".AVI") ||
                                videoPath.endsWith(".mkv") || videoPath.endsWith(".MKV") || videoPath.endsWith(".flv") || videoPath.endsWith(".FLV") ){
                            MediaMetadataRetriever frameRetriever = new MediaMetadataRetriever();
                            frameRetriever.setDataSource(context, Uri.parse(videoPath));
                            frame = frameRetriever.getFrameAtTime();
                            frameRetriever.release();
                            // The thumbnail and the path are appended together, which keeps frames
                            // and videoPaths the same length and order; the grid gets a new
                            // adapter over the whole list each time.
                            frames.add(new Thumbnail(frame));
                            adapter = new GridImageAdapter(ShowVideoInGrid1.this, R.layout.row_grid, frames);
                            gridView.setAdapter(adapter);
                            videoPaths.add(videoPath);
                            count++;
                            // Adds a second duration reading, in whole seconds from MediaPlayer,
                            // to videoDurationSum.
                            videoDurationSum = videoDurationSum + getVideoDurationSeconds(videoPath);

                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Supports mp4 and 3gp videos only...", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Supports mp4 and 3gp videos only...", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Corroupted file...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Video not supported...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(URL... params) {

            // On Android 10 and later the content is copied into the VideoEditorScope folder in
            // app storage, because scoped storage limits direct file paths there; older versions
            // resolve the URI to an existing path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {


                videoPath = copyUriToFile(videoUri,"VideoEditorScope");


            } else {

                videoPath = getFilePathFromUri(getApplicationContext(), videoUri);
            }

            return videoPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


    }

    /**
     * Shows the dialog built in onCreate; it is never rebuilt, so its native ad view is the one
     * loaded at startup.
     */
    protected void showProcessingDialog() {

        processingDialog.show();
    }

    /**
     * Runs on the main thread via uiHandler and drains every queued action, then re-posts itself
     * every 250 ms until onDestroy removes it. A throwing action is logged and does not stop
     * the rest of the queue.
     */
    protected final Runnable uiTaskRunner = new Runnable() {
        @Override
        public void run() {
            Callable uiAction;
            do {
                uiAction = uiActions.poll();
                if (uiAction != null) {
                    try {
                        uiAction.call();
                    } catch (Exception e) {
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                }
            } while (uiAction != null);

            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * UI actions queue.
     */
    protected final Queue<Callable> uiActions;

    /**
     * Creates the queue as a ConcurrentLinkedQueue, so callbacks on other threads can add actions
     * while uiTaskRunner polls it.
     */
    public ShowVideoInGrid1() {
        uiActions = new ConcurrentLinkedQueue<>();
    }

    /**
     * Has to run once per instance, as onCreate does; after that uiTaskRunner re-posts itself.
     */
    public void schedulePoll() {
        uiHandler.postDelayed(uiTaskRunner, 250);
    }

    /**
     * Queues the action without running it; it runs on the next uiTaskRunner pass, in the order it
     * was added.
     */
    public void runOnUiQueue(final Callable callable) {
        uiActions.add(callable);
    }
}

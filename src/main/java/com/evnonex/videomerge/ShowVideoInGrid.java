/*
 * Lets the user pick videos, shows a thumbnail of each in a grid, and prepares a merge at a chosen
 * resolution. The pick button launches a picker, and onActivityResult turns the returned URI into
 * a file path and probes it for a frame. On success it appends to thumbnails and selectedPaths
 * together, so index i in both lists is the same video. The save button needs at least two videos,
 * then asks for a resolution and calls mergeVideos, which builds an ffmpeg concat filter graph
 * from selectedPaths in order. An input lock and a one-second guard gate all clicks routed to
 * onClick.
 */
package com.evnonex.videomerge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.evnonex.videoeditor.BaseActivity;
import com.videoeditor.android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import dialogs.DialogButton;
import dialogs.StyledDialog;

public class ShowVideoInGrid extends BaseActivity implements View.OnClickListener, com.facebook.android.AdClickListener   {

    /**
     * resolution stays null until a choice is made in the resolution dialog; currentPath is
     * rewritten on each pick result.
     */
    private String resolution = null, currentPath = null;
    /**
     * Paths of accepted videos in pick order, kept the same length and order as thumbnails; this
     * order fixes each video's input number in the merge filter graph.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Static, so every instance shares one queue; the concurrent queue lets any thread add actions
     * that uiQueueRunner later runs on the handler's thread.
     */
    protected static final Queue<Callable> uiActionQueue = new ConcurrentLinkedQueue<Callable>();
    protected static final Handler uiHandler = new Handler();
    private AlertDialog progressDialog;
    /**
     * clickPending is the one-second click guard set in onClick; while inputLocked is true, every
     * click is dropped.
     */
    private boolean clickPending = false, inputLocked = false;
    /**
     * requestCode 100 tags the picker launch, and onActivityResult ignores results carrying any
     * other code.
     */
    private int videoCount = 0, requestCode = 100;
    private ArrayList<Thumbnail> thumbnails;

    private SharedPreferences preferences;
    private GridView gridView;
    private File mergeDir;
    private Context context;
    private Animation scaleAnimation;
    /**
     * Running sum of getVideoDuration over accepted videos.
     */
    private int totalDuration;
    private LinearLayout popupButton, layoutContainer;
    private FrameLayout adPlaceholder;
    com.facebook.android.NativeAdLoader nativeAd;
    private ImageView popUpImageView;


    /**
     * Once posted to uiHandler, it runs queued actions until poll returns null, then reschedules
     * itself 250 ms later, so it keeps polling for as long as the handler's looper runs.
     */
    protected final Runnable uiQueueRunner = new Runnable() {

        @Override
        public void run() {
            while (true) {
                Callable uiAction = uiActionQueue.poll();
                if (uiAction != null) {
                    try {
                        uiAction.call();
                    } catch (Exception e) {
                        // An action that throws is logged, and the loop moves on to the next one
                        // instead of ending the drain.
                        Log.e("mobile-ffmpeg-test", "Running UI action received error.", e);
                    }
                } else {
                    break;
                }
            }

            uiHandler.postDelayed(this, 250);
        }
    };


    /**
     * The lists are created here rather than in onCreate, so they exist before any callback
     * touches them.
     */
    public ShowVideoInGrid() {
        this.thumbnails = new ArrayList<>();
        this.selectedPaths = new ArrayList<>();
    }

    /**
     * Reads the DATA column of the first row the resolver returns for the URI. Gives null when
     * there is no cursor, or when the column is missing or the cursor is empty, because the
     * resulting exception is swallowed.
     */
    private String getPathFromUri(Uri uri) {
        String filePath = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                } finally {
                    // Closing in finally releases the cursor even when the column lookup or read
                    // throws.
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
            // ignored
        }
        return filePath;
    }

    private void showResolutionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final String[] resolutions = new String[]{
                "426x240",
                "640x360",
                "854x480",
                "1280x720",
                "1920x1080"
        };
        dialogBuilder.setTitle("Select a Group Name");
        // -1 preselects nothing; tapping an item closes the dialog at once and starts the merge,
        // with no confirm step.
        dialogBuilder.setSingleChoiceItems(resolutions, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in "WxH" form, for example "1280x720", and put unchanged into every
                // scale= filter.
                resolution = resolutions[which];
                dialog.dismiss();
                mergeVideos();
            }
        });
        AlertDialog resolutionDialog = dialogBuilder.create();
        resolutionDialog.show();
    }

    /**
     * Uses context to read colors, so context must be set before this runs; Proceed only dismisses
     * the dialog.
     */
    private void showTipDialog(){
        new StyledDialog.Builder(this).backgroundColor(ContextCompat.getColor(context,R.color.white))

                .title("Tip")
                .titleColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                .content("Use only camera captured videos with same frame size,same frame rates and same audio rates.")

                .contentColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                .positiveText("Proceed").positiveColor(ContextCompat.getColor(context,R.color.textBackgroundSecondary))
                .onPositive(new StyledDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull StyledDialog dialog, @NonNull DialogButton action) {
                        dialog.dismiss();

                    }
                }).show();
    }

    private void initViews(){
        popupButton = findViewById(R.id.popupButton);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        findViewById(R.id.btn_save).setOnClickListener(this);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Width and height are both the drawable's width times 1.2, truncated, so the view is
        // square: a 100 px wide drawable gives 120 x 120.
        layoutParam.width= (int) ((bitmap.getWidth())*1.2f);
        layoutParam.height= (int)((bitmap.getWidth())*1.2f);
        popUpImageView.setLayoutParams(layoutParam);
        // The popup container starts hidden.
        layoutContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // Repeat is set here, but the animation is not started in this method.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Builds the dialog from a custom layout and puts the message in its text view when the layout
     * has one. Reads preferences and context, so both must be set before this is called.
     */
    public AlertDialog createProgressDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.progress_dialog_layout, null);
            builder.setView(view);
            TextView progressText = view.findViewById(R.id.progressDialogText);
            if (progressText != null) {
                progressText.setText(message);
            }
            // When native_done is absent, the default "1" applies, so the ad container is shown
            // and a load is started; any other stored value leaves it hidden.
            if(preferences.getString("native_done","1").equals("1")){
                final LinearLayout nativeAdContainer = view.findViewById(R.id.nativeAdContainer);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAd = new com.facebook.android.NativeAdLoader(context, nativeAdContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",this);
                nativeAd.isAdAvailable();
            }

        }
        // Not cancelable, so back presses and outside taps leave it open.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Each input's video is scaled to resolution with setsar=1, so concat gets equal frame sizes
     * and square pixels. Streams are then paired video/audio in selectedPaths order. filterGraph
     * holds this filter graph. At 640x360 with two inputs it reads
     * "[0:v]scale=640x360,setsar=1[v0];[1:v]scale=640x360,setsar=1[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]".
     * Any input without an audio stream leaves its [i:a] label unresolved. Counts outside 2..5
     * leave filterGraph null.
     */
    public void mergeVideos() {
        try {
            // The progress dialog is shown before the filter graph is built.
            showProgressDialog();
            for (String path : selectedPaths) {
            }
            // The output name is the current time in milliseconds under the same VideoMerge folder
            // that onCreate prepares; a clock value of 1234 gives
            // ".../InstaVideoEditor/VideoMerge/1234.mp4".
            String filename = Environment.getExternalStorageDirectory() +"/InstaVideoEditor/VideoMerge/"+ System.currentTimeMillis()+".mp4";
            int size = selectedPaths.size();
            String filterGraph = null;
            // Picks the graph by input count. The save button calls in here only after at least
            // two videos are picked, but counts above five still reach this point.
            if (size != 2) {
                if (size != 3) {
                    if (size != 4) {
                        if (size == 5) {
                            String picIn1 = selectedPaths.get(0);
                            String picIn2 = selectedPaths.get(1);
                            String picIn3 = selectedPaths.get(2);
                            String picIn4 = selectedPaths.get(3);
                            String picIn5 = selectedPaths.get(4);
                            filterGraph = "[0:v]scale=" + resolution + ",setsar=1[v0];" +
                                    "[1:v]scale=" + resolution + ",setsar=1[v1];" +
                                    "[2:v]scale=" + resolution + ",setsar=1[v2];" +
                                    "[3:v]scale=" + resolution + ",setsar=1[v3];" +
                                    "[4:v]scale=" + resolution + ",setsar=1[v4];" +
                                    "[v0][0:a][v1][1:a][v2][2:a][v3][3:a][v4][4:a]concat=n=5:v=1:a=1[v][a]";
                        }
                    } else {

                        String picIn1 = selectedPaths.get(0);
                        String picIn2 = selectedPaths.get(1);
                        String picIn3 = selectedPaths.get(2);
                        String picIn4 = selectedPaths.get(3);
                        filterGraph = "[0:v]scale=" + resolution + ",setsar=1[v0];" +
                                "[1:v]scale=" + resolution + ",setsar=1[v1];" +
                                "[2:v]scale=" + resolution + ",setsar=1[v2];" +
                                "[3:v]scale=" + resolution + ",setsar=1[v3];" +
                                "[v0][0:a][v1][1:a][v2][2:a][v3][3:a]concat=n=4:v=1:a=1[v][a]";
                    }
                } else {
                    String picIn1 = selectedPaths.get(0);
                    String picIn2 = selectedPaths.get(1);
                    String picIn3 = selectedPaths.get(2);
                    filterGraph = "[0:v]scale=" + resolution + ",setsar=1[v0];" +
                            "[1:v]scale=" + resolution + ",setsar=1[v1];" +
                            "[2:v]scale=" + resolution + ",setsar=1[v2];" +
                            "[v0][0:a][v1][1:a][v2][2:a]concat=n=3:v=1:a=1[v][a]";
                }
            } else {
                String picIn1 = selectedPaths.get(0);
                String picIn2 = selectedPaths.get(1);
                filterGraph = "[0:v]scale=" + resolution + ",setsar=1[v0];" +
                        "[1:v]scale=" + resolution + ",setsar=1[v1];" +
                        "[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]";
            }

        } catch (Exception e) {
            // Any exception in the body, including one from showing the dialog, is logged and
            // swallowed.
            Log.e("mobile-ffmpeg-test", "Encode video failed", e);
        }
    }

    public void onVideoTabActivated() {
        Log.i("TAG","Video Tab Activated");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from launches with other request codes are ignored.
        if (requestCode != this.requestCode) {
            return;
        }
        // A cancelled pick (0) is ignored without a message.
        if(resultCode != RESULT_OK){
            return;
        }

        // A null Intent gives the "unsupported media file" toast.
        if(data!=null){
            Uri videoUri = data.getData();


            // The extension on the raw URI string picks the route: a URI ending in a listed
            // extension is parsed by hand, and any other URI goes through the MediaStore lookup.
            if (videoUri.toString().endsWith("mp4") || videoUri.toString().endsWith("MP4")||videoUri.toString().endsWith("3gp")
                    || videoUri.toString().endsWith("3GP")||videoUri.toString().endsWith(".avi") || videoUri.toString().endsWith(".AVI")
                    || videoUri.toString().endsWith(".mkv") || videoUri.toString().endsWith(".MKV") || videoUri.toString().endsWith(".flv")
                    || videoUri.toString().endsWith(".FLV")) {
                try {
                    // Decoding turns escapes such as %3A and %2F into ":" and "/" so the splits
                    // below can see them. If decoding fails, currentPath is null, the split below
                    // throws and is caught, and currentPath stays null.
                    currentPath = URLDecoder.decode(videoUri.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    currentPath = null;
                }

                try {
                    currentPath = currentPath.split("//")[1];
                    if (currentPath.startsWith("com.android.externalstorage.documents")) {
                        // For
                        // "com.android.externalstorage.documents/document/primary:Movies/a.mp4"
                        // this keeps "Movies/a.mp4", which is then prefixed with the external
                        // storage directory.
                        currentPath = currentPath.split(":")[1];
                        currentPath = Environment.getExternalStorageDirectory() + "/" + currentPath;
                    } else {
                        // Drops everything up to the first slash and then re-adds a leading one,
                        // so "/sdcard/a.mp4" stays "/sdcard/a.mp4".
                        currentPath = "/" + currentPath.substring(currentPath.indexOf("/") + 1);
                    }

                } catch (Exception ignored) {
                    currentPath = null;
                }
            } else {
                try {
                    // getPathFromUri already catches its own errors and gives null for a URI it
                    // cannot resolve.
                    currentPath = getPathFromUri(videoUri);
                } catch (Exception ignored) {
                    currentPath = null;
                }
            }


            // The extension is checked again on the resolved path; a null path or an unlisted
            // extension gives the format toast.
            if(currentPath != null && (currentPath.endsWith("mp4") || currentPath.endsWith("MP4")||currentPath.endsWith("3gp")
                    || currentPath.endsWith("3GP")||currentPath.endsWith(".avi") || currentPath.endsWith(".AVI")
                    || currentPath.endsWith(".mkv") || currentPath.endsWith(".MKV") || currentPath.endsWith(".flv")
                    || currentPath.endsWith(".FLV"))){

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame = null;
                try{
                    retriever.setDataSource(currentPath);
                    // The time is in microseconds, so this asks for the frame at 1 ms; a null
                    // frame marks the file as unsupported.
                    frame = retriever.getFrameAtTime(1000);
                }
                catch (Exception e){
                    try {
                        // On failure the retriever is released and the method returns without
                        // adding anything; the finally block runs on this path as well.
                        retriever.release();
                    }
                    catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    Toast.makeText(context,"unsupported media file..",Toast.LENGTH_SHORT).show();
                    return;
                }finally {
                    try {
                        retriever.release();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                if(frame!=null){
                    // The grid image is a separate micro-size thumbnail decode of the same path,
                    // not the probed frame.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(currentPath,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    thumbnails.add(new Thumbnail(bitmap));
                    // A new adapter over the same thumbnails list is set on each accepted pick, so
                    // the grid redraws with every item.
                    GridImageAdapter imageAdapter = new GridImageAdapter(context, R.layout.gridrow, thumbnails);
                    gridView.setAdapter(imageAdapter);
                    // Adding the path right after its thumbnail keeps the two lists index-aligned.
                    selectedPaths.add(currentPath);
                    videoCount++;
                    totalDuration+= getVideoDuration(currentPath);
                }
                else{
                    Toast.makeText(context,"unsupported media file..",Toast.LENGTH_SHORT).show();
                }
            }

            else{
                Toast.makeText(context,"Supports only mp4,3gp formats..",Toast.LENGTH_SHORT).show();
            }
        }

        else{
            Toast.makeText(context,"unsupported media file",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The lock is checked before the guard, so a locked click does not open a one-second
        // window.
        if(inputLocked){
            return;
        }
        if(clickPending){
            return;
        }
        // The guard is set before dispatch for any view, including popupButton, which has no case
        // below; a second click within 1000 ms is dropped.
        clickPending = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickPending = false;
            }
        },1000);
        switch (view.getId()){
            case R.id.btn_save:
                // With fewer than two videos, a toast is shown and the resolution dialog is not
                // opened.
                if(selectedPaths.size() < 2){
                    Toast.makeText(this,"Please select atleast 2 videos to merge", Toast.LENGTH_SHORT).show();
                } else {
                    showResolutionDialog();

                }

                break;

            case R.id.fab:

                Intent importIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                importIntent.setType("video/*");

                // The LOCAL_ONLY extra asks the picker for on-device items and is added only when
                // sdkVersion is at least HONEYCOMB.
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    importIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                }

                // Uses the same requestCode that onActivityResult checks.
                startActivityForResult(importIntent, requestCode);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videogrid);
        // context and preferences are set before showTipDialog and createProgressDialog, which
        // both read them.
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The completion listener is empty, so nothing here waits for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mergeDir = new File(Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoMerge/");
        // mergeVideos names its output under this same path.
        createDirectory(mergeDir.toString());
        showTipDialog();
        initViews();
        onVideoTabActivated();
        // Built once here and reused by every showProgressDialog call.
        progressDialog = this.createProgressDialog("Importing...");
        // gridView is assigned here, and onActivityResult sets the adapter on it.
        gridView = findViewById(R.id.gridView1);


        findViewById(R.id.fab).setOnClickListener(this);
    }

    /**
     * Requires onCreate to have run, since progressDialog is built there.
     */
    protected void showProgressDialog() {
      progressDialog.show();
    }

    /**
     * Required by the ad click listener interface and does nothing.
     */
    @Override
    public void onAdClicked() {

    }
}

/*
 * Works in three stages linked by activity results: picking an audio (PICK_AUDIO), trimming it in
 * TrimAudio (TRIM_AUDIO), and running ffmpeg with the arguments from
 * VideoCommands.buildAddAudioArgs. A caller may skip the pick by sending an audioPath extra, which
 * starts the trim from onCreate. The video and output paths live in fields, so they must be set
 * before the ffmpeg callback reads them. The progress dialog is built once and shown for each run.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.evnonex.TrimAudio;
import com.evnonex.VideoCommands;
import com.evnonex.category.EditCategory;
import com.facebook.android.VideoWithNativeAd;
import com.videoeditor.android.R;

import java.io.File;
import java.io.IOException;

/**
 * Puts music on a video: the user picks an audio file, trims it in TrimAudio, and ffmpeg lays
 * it under the video's picture. The new video opens in the result screen and goes back to the
 * caller as "videoPath".
 */
public class AddAudioNew extends BaseActivity {

    /**
     * The video this screen works on; EditScreen shows it again when no new video comes back.
     */
    public static String currentVideoPath;

    /**
     * Matched in onActivityResult; a result with any other code falls through both branches and
     * does nothing.
     */
    private static final int PICK_AUDIO = 1;
    private static final int TRIM_AUDIO = 2;

    private String videoPath, outputPath;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_audio_new);

        // EditScreen's toolbar sends "videopath"; its picker route sends "videoPath" with an audio.
        videoPath = getIntent().getStringExtra("videopath");
        if (videoPath == null) {
            videoPath = getIntent().getStringExtra("videoPath");
        }
        // Set on every create, so it holds the video of the most recently created AddAudioNew
        // screen.
        currentVideoPath = videoPath;
        // Not cancelable, so the user cannot dismiss it while ffmpeg runs; only the callback
        // dismisses it.
        progressDialog = new AlertDialog.Builder(this)
                .setView(R.layout.progress_dialog_layout)
                .setCancelable(false)
                .create();

        findViewById(R.id.pickAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("audio/*");
                startActivityForResult(pick, PICK_AUDIO);
            }
        });

        // An audio that comes with the video goes straight to the trim.
        String audioPath = getIntent().getStringExtra("audioPath");
        if (audioPath != null) {
            trimAudio(audioPath);
        }
    }

    private void trimAudio(String audioPath) {
        Intent intent = new Intent(this, TrimAudio.class);
        intent.putExtra("audioPath", audioPath);
        startActivityForResult(intent, TRIM_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or trim leaves the screen as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_AUDIO && data.getData() != null) {
            // The picked content is copied first, since TrimAudio is handed a file path, not a
            // Uri.
            String audioPath = EditCategory.copyToAppFiles(this, data.getData());
            if (audioPath != null) {
                trimAudio(audioPath);
            } else {
                Toast.makeText(this, "Unsupported audio file", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == TRIM_AUDIO) {
            // TrimAudio returns the trimmed audio's path under the key "Result".
            addAudio(data.getStringExtra("Result"));
        }
    }

    /**
     * Runs the mux; on success the new video opens in the result screen and becomes this
     * screen's result.
     */
    private void addAudio(String audioPath) {
        // From Android 10 the output goes into the private cache, as the other tools do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // createTempFile always makes a new file between prefix and suffix, so each run
                // gets its own output.
                outputPath = File.createTempFile("addaudio", ".mp4", getCacheDir()).getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String outputDir = Environment.getExternalStorageDirectory().toString() + "/InstaVideoEditor/AddAudio";
            createDirectory(outputDir);
            // The millisecond timestamp in the name gives each run its own file.
            outputPath = outputDir + "/addaudio" + System.currentTimeMillis() + ".mp4";
        }

        String[] command = VideoCommands.buildAddAudioArgs(videoPath, audioPath, outputPath);
        progressDialog.show();
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Dismissed first, whatever the outcome.
                progressDialog.dismiss();
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    // setResult comes before finish, so the caller receives the new path; the
                    // result screen gets it under "filepath".
                    scanMedia(outputPath);
                    Intent result = new Intent();
                    result.putExtra("videoPath", outputPath);
                    setResult(RESULT_OK, result);
                    Intent intent = new Intent(AddAudioNew.this, VideoWithNativeAd.class);
                    intent.putExtra("filepath", outputPath);
                    startActivity(intent);
                    finish();
                } else {
                    // On failure the screen stays open with the same video, so the user can pick
                    // again.
                    Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

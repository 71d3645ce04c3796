/*
 * Runs a video editing screen: it previews one working video, launches the separate tool screens
 * with that video, and runs some edits (speed, rotation, re-encode, audio extraction) itself with
 * FFmpeg. onCreate reads the path from the "videoPath" extra and probes its length with FFprobe
 * for progress display. It then wires the tool buttons and player, and starts a main-thread
 * poller. FFmpeg completion callbacks arrive off the main thread, so they queue their UI work
 * through postUiAction into uiActions, which uiPoller drains every 250 ms. Edited videos come back
 * through onActivityResult or RenderTask, which replace videoPath and refresh the preview.
 * outputPath, duration and selectionMade are shared by the dialogs and FFmpeg flows, and
 * interstitial ads are gated by the "inter_done" preference.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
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
import com.evnonex.CompressOperation;
import com.evnonex.VideoCommands;
import com.videoeditor.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import dialogs.DialogButton;
import dialogs.StyledDialog;
import util.Constants;
import util.PathResolver;

/**
 * Implements the player, click, list-item and ad-click listener interfaces itself, so this one
 * activity receives prepare, completion and error events, tool button taps and list selections.
 */
public class EditScreen extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnClickListener, AdapterView.OnItemClickListener, AdClickListener
{
	/**
	 * Request code for the audio picker opened by onItemClick position 2; onActivityResult matches
	 * it to handle the chosen file.
	 */
	private static int AUDIO_REQUEST = 800;
	private ImageButton playButton;
	private MediaController mediaController;

	private VideoView videoView;
	/**
	 * The video that is currently being edited and previewed. onActivityResult and
	 * RenderTask.onPostExecute replace it, and the click handlers check it for null before using
	 * it.
	 */
	private String videoPath = null;
	private NativeAdLoader nativeAd;
	/**
	 * Length in whole seconds, set by onPrepared and 0 until the first prepare completes. It goes
	 * to the tool screens as the string extra "videoDuration" and into the VideoCommands argument
	 * builders.
	 */
	private int duration;
	private InterstitialAd fullscreenAd;
	/**
	 * Default shared preferences. Both "inter_done" and "native_done" are read with the default
	 * "1", so ads are loaded and shown unless another value has been stored.
	 */
	private SharedPreferences prefs;

	/**
	 * The four keys extractAudioKey, conversionKey, compressKey and rotateKey are compared in
	 * RenderTask.doInBackground to choose the output folder and extension.
	 */
	private String extractAudioKey="extractAudio";
	private InterstitialAd audioAd;
	private AlertDialog progressDialog;
	private Context context;
	private String conversionKey="conversion";
	/**
	 * Choices listed by showFormatDialog. The chosen entry, dot included, is appended as the
	 * extension of the converted file's name in RenderTask.
	 */
	private String[] formats = new String[] {".mp4", ".3gp", ".avi", ".mkv", ".flv"};
	/**
	 * Rotation choices passed as text to rotateVideo, where "0" skips FFmpeg entirely.
	 */
	private String[] angles = new String[]{"0", "90", "180", "270"};
	private String[] durationOptions = new String[]{"15sec", "30sec", "45sec", "1min", "2min", "3min", "Original"};
	private String compressKey = "compress";
	private String rotateKey = "rotate";

	/**
	 * Set to true only after onCreate has probed the file. The default branch of onClick starts
	 * playback only when this is true.
	 */
	private Boolean isReady = false;

	/**
	 * Shared by onClick and onItemClick, so once either accepts a tap, taps on both are ignored
	 * until the delayed reset 1000 ms later.
	 */
	private boolean clickLocked = false;

	long lastPosition;

	/**
	 * Loads audioAd only when "inter_done" is "1". It is called from onCreate and from each
	 * dismiss or failure callback of audioAd, so a new ad is requested whenever the old one is
	 * used up.
	 */
	private void loadAudioAdIfAllowed() {
		if (prefs.getString("inter_done","1").equals("1")) {
			loadAudioInterstitial();
		}
	}

	/**
	 * Points the player at path without starting it and uses the file's thumbnail as the view
	 * background so the screen is not blank. It re-registers onPrepared so duration is recomputed
	 * for the new file. Any exception, such as a failed thumbnail, is printed and the remaining
	 * steps are skipped.
	 */
	private void showVideoPreview(String path) {
		try {
			Log.d("CheckPath", path);
			videoView.setVideoPath(path);
			videoView.requestFocus();
			videoView.setOnPreparedListener(this);
			Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);
			videoView.setBackground(backgroundDrawable);
			playButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-time player setup called from onCreate: it loads videoPath with its thumbnail, attaches
	 * the controller and registers this activity for prepare, error and completion.
	 */
	private void setupPlayer(MediaController mediaController) {
		videoView.setVideoPath(videoPath);
		Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);
		videoView.setBackground(backgroundDrawable);
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		// Returning false leaves the touch unconsumed, so the VideoView's own touch handling still
		// runs.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View c, MotionEvent e) {
				return false;
			}
		});
	}

	/**
	 * Target of the FFmpeg-based operations. It is assigned just before a command is built and
	 * read again by the completion callbacks, not captured, so it must still name the running
	 * job's output when FFmpeg returns.
	 */
	private String outputPath;
	/**
	 * Latest FFmpeg statistics, written by the statistics callback and read by updateProgress.
	 */
	private Statistics statistics;

	/**
	 * Chooses an output file, builds speed arguments from the rate and pitch strings and the
	 * current duration, and hands them to executeFfmpeg.
	 */
	private void runSpeedCommand(String videoPath, String videoRate, String videoPitch) {

		// On Android 10 (Q) and later the output is a temp file in the app cache. Below that it is
		// a timestamped file under a folder on external storage, created first. If createTempFile
		// throws, outputPath keeps its previous value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File cacheDir = context.getCacheDir();
			String tmpName = "videoespeed";
			try {
				File file = File.createTempFile(tmpName, ".mp4", cacheDir);
				outputPath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			String folder = Environment.getExternalStorageDirectory().toString()+"/InstaVideoEditor/VideoSpeed";
			createDirectory(folder);
			outputPath = folder + "/videoespeed" + System.currentTimeMillis() + ".mp4";
		}

		// The empty string fills one builder argument as an empty value. duration is the
		// whole-second length from onPrepared.
		String[] command = VideoCommands.buildSpeedArgs(videoPath, videoRate, videoPitch, duration,"",outputPath);

		executeFfmpeg(command);
		
	}

	
	/**
	 * Shows the shared progress dialog, starts the command asynchronously and registers log and
	 * statistics callbacks. The callbacks are set on Config rather than on this execution, so each
	 * call replaces those of the previous operation. The result is shown in VideoWithNativeAd;
	 * videoPath is not changed, so the editor keeps previewing its input.
	 */
	private void executeFfmpeg(String[] command) {

		progressDialog.show();

		FFmpeg.executeAsync(command, new ExecuteCallback() {

			@Override
			public void apply(long executionId, final int returnCode) {
				// The execute callback does not touch views. It queues this Callable, and uiPoller
				// runs it on the main thread within about 250 ms.
				postUiAction(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// Dismissed before the return code is checked, so the dialog closes on
						// success and on failure alike.
						progressDialog.dismiss();

						if (returnCode == Config.RETURN_CODE_SUCCESS) {
							// On success the viewer screen gets outputPath under the key
							// "filepath".
							Intent intent = new Intent(EditScreen.this, VideoWithNativeAd.class);
							intent.putExtra("filepath", outputPath);
							startActivity(intent);
							progressDialog.dismiss();
							// This Callable already runs on the main thread through uiPoller, so
							// runOnUiThread runs the block at once. The interstitial is shown only
							// if one has loaded and "inter_done" is "1".
							runOnUiThread(new Runnable() {
								public void run() {
									if (fullscreenAd!=null) {
										if (prefs.getString("inter_done", "1").equals("1")) {
											fullscreenAd.show(EditScreen.this);
										}
									}
										Toast.makeText(getApplicationContext(), "Success.", Toast.LENGTH_SHORT).show();
									}
								});

							} else {
								Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
							}

							return null;
					}
				});
			}
		});


		// Sends every FFmpeg log line to Logcat under an empty tag.
		LogCallback logCallback = new LogCallback() {
			@Override
			public void apply(LogMessage message) {
				Log.d("", message.getText());
			}
		};

		StatisticsCallback staticsCallback = new StatisticsCallback() {
			@Override
			public void apply(Statistics newStatistics) {
				// The value is stored before posting, so updateProgress reads the newest
				// statistics even if several updates arrive before the main thread runs.
				statistics = newStatistics;
				// FFmpeg calls this on its own thread; the dialog is updated on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						updateProgress();
					}
				});
			}
		};

		// Registered after executeAsync has been called, using the same global Config as
		// executeFfmpeg.
		Config.enableLogCallback(logCallback);
		Config.enableStatisticsCallback(staticsCallback);

	}
	
	
	/**
	 * Same queued-callback flow as executeFfmpeg, but for audio extraction. On success it shows
	 * audioAd, publishes the file so other apps can find it and toasts outputPath, and the video
	 * preview is left unchanged.
	 */
	private void executeAudioFfmpeg(String[] command) {

		progressDialog.show();

		FFmpeg.executeAsync(command, new ExecuteCallback() {

			@Override
			public void apply(long executionId, final int returnCode) {

				postUiAction(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						if (returnCode == Config.RETURN_CODE_SUCCESS) {
							progressDialog.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									if (audioAd!=null) {
										if (prefs.getString("inter_done", "1").equals("1")) {
											audioAd.show(EditScreen.this);
										}
									}
									Toast.makeText(getApplicationContext(), "SUCCESS.", Toast.LENGTH_SHORT).show();
								}
							});


							// On Q and later the output lives in private cache, so its bytes are
							// copied into a MediaStore entry. Older versions wrote straight to
							// external storage and only need a media scan.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								File audioFile = new File(outputPath);
								saveAudioToMediaStore(audioFile,EditScreen.this);
							}
							else {
								scanMediaFile();
							}
							// Shows the raw outputPath, which on Q and later is the cache copy
							// rather than the MediaStore entry.
							Toast.makeText(context, outputPath, Toast.LENGTH_SHORT).show();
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
				Log.d("", message.getText());
			}
		};

		Config.enableStatisticsCallback(new StatisticsCallback() {
			@Override
			public void apply(Statistics newStatistics) {
				statistics = newStatistics;
				runOnUiThread(new Runnable() {
					public void run() {
						updateProgress();
					}
				});
			}
		});
		Config.enableLogCallback(logCallback);

	}

	/**
	 * Confirms that MediaPlayer can prepare the audio file synchronously before opening the mixer.
	 * Only if prepare returns does it start AddAudioNew with both paths and the duration, using
	 * request 200, so the result comes back through onActivityResult. On failure it toasts
	 * "unsupported audio file" and launches nothing.
	 */
	private void checkAndAddAudio(String audioFilePath, String videoFilePath) {
		boolean isAudioCompatible = false;

		MediaPlayer audioPlayer = new MediaPlayer();
		try {
			audioPlayer.setDataSource(audioFilePath);
			// A file MediaPlayer cannot decode makes prepare throw, so isAudioCompatible stays
			// false.
			audioPlayer.prepare();
			isAudioCompatible = true;
		} catch (Exception e) {
			e.printStackTrace();
			audioPlayer.release();
			Toast.makeText(context, "unsupported audio file", Toast.LENGTH_SHORT).show();
		} finally {
			audioPlayer.release();
		}

		if (isAudioCompatible) {
			Intent audioIntent = new Intent(context, AddAudioNew.class);
			audioIntent.putExtra("videoPath", videoFilePath);
			audioIntent.putExtra("audioPath", audioFilePath);
			// Duration travels as a string; for example, 96 becomes "96".
			audioIntent.putExtra("videoDuration", ""+duration);
			startActivityForResult(audioIntent, 200);
		}
	}
	

	/**
	 * Re-encodes the current video into a cache temp file on every Android version, passing an
	 * empty second argument to the builder, then runs it through executeFfmpeg. It is reached from
	 * showConfirmDialog with action 1, the list's compress item.
	 */
	private void encodeVideo(String videoPath) {
		File cacheDir = context.getCacheDir();
		String tmpName = "videoedit";
		try {
			File file = File.createTempFile(tmpName, ".mp4", cacheDir);
			outputPath = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If createTempFile threw, outputPath still holds the previous operation's file name.
		String[] command = VideoCommands.buildVideoFilterArgs(videoPath, "",
				duration, outputPath);

		executeFfmpeg(command);
	}

	/**
	 * Full-screen yes/no dialog whose text comes from the string resource id in message. Callers
	 * pass action 1 for compress and 9 for audio extraction. Yes runs the action and then
	 * dismisses; No only dismisses.
	 */
	private void showConfirmDialog(final String path, int message, final int action) {
		final Dialog myDialog = new Dialog(context, R.style.Theme_Dialog);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Objects.requireNonNull(myDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myDialog.setContentView(R.layout.confirmdialog);
		((TextView) myDialog.findViewById(R.id.sub_title_text)).setText(getResources().getString(message));

		Objects.requireNonNull(myDialog.getWindow()).setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		myDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the value 1 re-encodes; any other action extracts audio. Re-encoding reads
				// the videoPath field rather than path, which callers set to the same value.
				if (action==1) {
					encodeVideo(videoPath);
				}
				else {
					extractAudio(path);
				}
				myDialog.dismiss();
			}
		});
		myDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * Picks an .aac output location as runSpeedCommand does: cache temp file on Q and later,
	 * timestamped external file below. It builds extraction arguments for the video in value and
	 * runs them through executeAudioFfmpeg.
	 */
	private void extractAudio(String value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File cacheDir = context.getCacheDir();
			String tmpName = "audioextract";
			try {
				File file = File.createTempFile(tmpName, ".aac", cacheDir);
				outputPath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			String folder = Environment.getExternalStorageDirectory().toString()+"/InstaVideoEditor/AudioExtact";
			createDirectory(folder);
			outputPath = folder + "/audioextract" + System.currentTimeMillis() + ".aac";
		}

		String[] command = VideoCommands.buildAudioExtractArgs(value, outputPath);

		executeAudioFfmpeg(command);
	}

	private String resolveMediaPath(Uri uri) {
		String mediaPath = null;
		try {
			String[] projectionArray = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projectionArray, null, null, null);
			try {
				getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (cursor!=null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The result of moveToFirst is not checked. On an empty cursor getString throws,
				// the outer catch swallows it and null is returned.
				cursor.moveToFirst();
				mediaPath = cursor.getString(columnIndex);
				cursor.close();
			}
		} catch (Exception e) {
		}
		return mediaPath;
	}

	/**
	 * Shown by RenderTask.onPostExecute when the result cannot be loaded. Both OK and cancel just
	 * dismiss it.
	 */
	private void showErrorDialog() {
		new StyledDialog.Builder(EditScreen.this)
				.backgroundColor(ContextCompat.getColor(context, R.color.white))
				.titleRes(R.string.error)
				.titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
				.contentRes(R.string.error_message)
				.contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
				.positiveTextRes(R.string.Ok)
				.positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
				.onPositive(new StyledDialog.ButtonCallback() {
					@Override
					public void onClick(@NonNull StyledDialog dialog, @NonNull DialogButton which) {
						dialog.dismiss();

					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Asks the media scanner to index outputPath so pre-Q audio output appears in media apps. The
	 * completion listener only prints the resulting URI.
	 */
	private void scanMediaFile() {
		File file = new File(outputPath);
		MediaScannerConnection.scanFile(EditScreen.this, new String[]{file.toString()}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						System.out.println("------------------------------->" + uri.toString());

					}
				});
	}

	/**
	 * Loads one interstitial into fullscreenAd and attaches callbacks that keep the static
	 * VideoWithNativeAd.adPlaying and adDisplayed flags in step with what is on screen.
	 */
	private void loadFullscreenAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						super.onAdLoaded(interstitialAd);
						// Assigned only here. The dismiss, show-failure and load-failure callbacks
						// clear it again, so a null field means no ad is ready to show.
						fullscreenAd = interstitialAd;
						VideoWithNativeAd.adPlaying = false;
						fullscreenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								fullscreenAd = null;
								// After an ad is used up or fails to show, another is requested
								// through the "inter_done" gate, so one is ready for the next
								// operation.
								reloadAd();
								VideoWithNativeAd.adPlaying = false;
								VideoWithNativeAd.adDisplayed = false;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								fullscreenAd = null;
								reloadAd();
								VideoWithNativeAd.adPlaying = false;
								VideoWithNativeAd.adDisplayed = false;
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								VideoWithNativeAd.adPlaying = true;
								VideoWithNativeAd.adDisplayed = true;

							}
						});

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Log.e("TAG", loadAdError.getMessage());
						// A failed load also triggers reloadAd straight away, so loading is
						// retried as long as "inter_done" is "1".
						fullscreenAd = null;
						reloadAd();
						VideoWithNativeAd.adPlaying = false;
					}
				});
	}

	/**
	 * Same pattern as loadFullscreenAd, but for audioAd, which is shown after audio extraction;
	 * its callbacks reload through loadAudioAdIfAllowed.
	 */
	private void loadAudioInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						super.onAdLoaded(interstitialAd);
						audioAd = interstitialAd;
						VideoWithNativeAd.adPlaying = false;
						audioAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								audioAd = null;
								loadAudioAdIfAllowed();
								VideoWithNativeAd.adPlaying = false;
								VideoWithNativeAd.adDisplayed = false;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								audioAd = null;
								loadAudioAdIfAllowed();
								VideoWithNativeAd.adPlaying = false;
								VideoWithNativeAd.adDisplayed = false;
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								VideoWithNativeAd.adPlaying = true;
								VideoWithNativeAd.adDisplayed = true;

							}
						});

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Log.e("TAG", loadAdError.getMessage());
						audioAd = null;
						loadAudioAdIfAllowed();
						VideoWithNativeAd.adPlaying = false;
					}
				});
	}

	/**
	 * Loads fullscreenAd only when "inter_done" is "1". It is called from onCreate and from the
	 * ad's failure and dismiss callbacks.
	 */
	private void reloadAd() {
		if (prefs.getString("inter_done","1").equals("1")) {
			loadFullscreenAd();
		}
	}

	/**
	 * Called after the save screen is opened. It shows fullscreenAd only when one has loaded and
	 * "inter_done" is "1", and prints any exception.
	 */
	void showSaveAd(){

		try {
			if (fullscreenAd != null) {
				if (prefs.getString("inter_done", "1").equals("1")) {
					fullscreenAd.show(this);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Progress = timeInMilliseconds × 100 / (totalSeconds × 1000), rounded half up and capped at
	 * 99. Example: 45,000 ms into a 60 s video gives 4,500,000 / 60,000 = 75, shown as "Processing
	 * : 75%". totalSeconds comes from the input file; a clip under 1 s truncates it to 0, so at
	 * least 1 s is divided by.
	 */
	protected void updateProgress() {
		Statistics newStatistics=statistics;
		if (newStatistics == null) {
			return;
		}
		int timeInMilliseconds = newStatistics.getTime();
		if (timeInMilliseconds > 0) {
			String progressText =new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(Math.max(1, totalSeconds)*1000), 0, BigDecimal.ROUND_HALF_UP).toString();
			if (Integer.parseInt(progressText)>99){
				progressText="99";
			}
			TextView loadingText=progressDialog.findViewById(R.id.progressDialogText);
			if (loadingText!=null) {
				loadingText.setText("Processing : "+progressText + "%");
			}
		}
	}

	/**
	 * Copies src to dst in 1 KB chunks. It is used by rotateVideo for a 0-degree rotation below Q.
	 */
	public void copyFile(File src, File dst) throws IOException
	{
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dst);
		byte[] buffer = new byte[1024];

		int length;
		// read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop stops
		// exactly at the end of the file.
		while((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}

		in.close();
		out.close();
	}


    /**
     * For each request code, RESULT_OK takes the new file from the "videoPath" extra.
     * RESULT_CANCELED falls back to a static path held by the tool activity: TrimVideo.videoPath
     * for 100, AddAudioNew.currentVideoPath for 200, WaterMark.videoPath for 500, and
     * VideoSquare.currentVideoPath for 400, 900 and 1000. A cancelled 600 keeps the current path,
     * and 700 has no branch.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parent class sees the result first. Each branch below then replaces videoPath and
		// refreshes the preview without starting playback.
		super.onActivityResult(requestCode, resultCode, data);
		new MediaMetadataRetriever();
		// data is read without a null check in the RESULT_OK branches, so tool screens are
		// expected to return an intent carrying "videoPath".
		if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 100) && (resultCode == RESULT_CANCELED)) {
			videoPath=TrimVideo.videoPath;
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 200) && (resultCode == RESULT_OK)) {

			videoPath = data.getStringExtra("videoPath");
			Log.d("PathCheck", videoPath);
			showVideoPreview(videoPath);

		}
		else if ((requestCode == 200) && (resultCode == RESULT_CANCELED)) {
			videoPath=AddAudioNew.currentVideoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 600) && (resultCode == RESULT_OK)) {
			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 600) && (resultCode == RESULT_CANCELED)) {
			videoPath=videoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 500) && (resultCode == RESULT_OK)) {
			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 500) && (resultCode == RESULT_CANCELED)) {
			videoPath=WaterMark.videoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 400) && (resultCode == RESULT_OK)) {

			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 400) && (resultCode == RESULT_CANCELED)) {

			videoPath=VideoSquare.currentVideoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 1000) && (resultCode == RESULT_OK)) {

			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 1000) && (resultCode == RESULT_CANCELED)) {

			videoPath=VideoSquare.currentVideoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == 900) && (resultCode == RESULT_OK)) {

			videoPath = data.getStringExtra("videoPath");
			showVideoPreview(videoPath);
		}

		else if ((requestCode == 900) && (resultCode == RESULT_CANCELED)) {

			videoPath=VideoSquare.currentVideoPath;
			showVideoPreview(videoPath);
		}
		else if ((requestCode == AUDIO_REQUEST) && (resultCode == RESULT_OK)) {
			// Result of the audio picker opened by onItemClick position 2. The URI is turned into
			// a file path, checked for an MP3, M4A, AAC or WAV extension, and passed to
			// checkAndAddAudio. Any exception is printed and nothing else happens.
			if (data != null) {
				try {
					Uri uri = data.getData();
					String targetFilePath=null;
					PathResolver pathResolverObj=null;
					// On KitKat and later, URIs whose text ends in an audio extension are decoded
					// and parsed as strings. All others are resolved by PathResolver.getPath. The
					// first test checks "mp3" without a dot, unlike the other extensions.
					if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
						if ((uri.toString().endsWith("mp3") || uri.toString().endsWith(".m4a") || uri.toString().endsWith(".aac") || uri.toString().endsWith(".wav"))||(uri.toString().endsWith(".MP3") || uri.toString().endsWith(".M4A") || uri.toString().endsWith(".AAC") || uri.toString().endsWith(".WAV"))) {
							String path= URLDecoder.decode(uri.toString(), "UTF-8");
							// For this one provider, the decoded URI carries the absolute path
							// after "document//". Replacing that prefix with "/" turns prefix +
							// "storage/emulated/0/a.mp3" into "/storage/emulated/0/a.mp3".
							if(path.startsWith("content://eu.lequem.lollipopfileexplorer.documents/document//")){
								targetFilePath=path.replace("content://eu.lequem.lollipopfileexplorer.documents/document//","/");
							}
							else {
								try {
									String[] element = path.split("//");
									String pathResolver = element[1];
									if (pathResolver.startsWith("com.android.externalstorage.documents")) {
										String[] parts = pathResolver.split(":");
										targetFilePath = Environment.getExternalStorageDirectory()+"/"+parts[1];
									} else {
										// For other authorities, everything after the first "/" is
										// kept and prefixed with "/"; for example
										// "x/storage/a.mp3" becomes "/storage/a.mp3". Any
										// exception, such as a URI without a second "//", leaves
										// the path null, which is reported as "unsupported media
										// file".
										targetFilePath = "/" + pathResolver.substring(pathResolver.indexOf("/") + 1);
									}
								}
								catch (Exception e){
									targetFilePath = null;
								}
							}
						}
						else {
							pathResolverObj = new PathResolver();
							targetFilePath = pathResolverObj.getPath(context,uri);
						}

						// The resolved path is checked again, this time with dotted extensions,
						// because PathResolver results have not been checked yet.
						if (targetFilePath != null) {
							if (targetFilePath.endsWith(".mp3") || targetFilePath.endsWith(".m4a") || targetFilePath.endsWith(".aac") || targetFilePath.endsWith(".wav")||targetFilePath.endsWith(".MP3") || targetFilePath.endsWith(".M4A") || targetFilePath.endsWith(".AAC") || targetFilePath.endsWith(".WAV"))
								checkAndAddAudio(targetFilePath, videoPath);
							else {
								Toast.makeText(context, "Audio format not supported,supports only MP3,M4A,AAC,WAV files", Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();

					} else {
						String path=null;
						if ((uri.toString().startsWith("content") || uri.toString().startsWith("file"))) {
							// Only this prefix is resolved through MediaStore. Other content or
							// file URIs without an audio extension are reported as unsupported.
							if (uri.toString().startsWith("content://media")) {
								path = resolveMediaPath(uri);
							}
							else{
								if (uri.toString().endsWith("mp3") || uri.toString().endsWith(".m4a") || uri.toString().endsWith(".aac") || uri.toString().endsWith(".wav")||uri.toString().endsWith(".MP3") || uri.toString().endsWith(".M4A") || uri.toString().endsWith(".AAC") || uri.toString().endsWith(".WAV")) {
									String decodePath= URLDecoder.decode(uri.toString(), "UTF-8");
									if(decodePath.startsWith("content://eu.lequem.lollipopfileexplorer.documents/document//")){
										path=decodePath.replace("content://eu.lequem.lollipopfileexplorer.documents/document//","/");
									}
									else{
										try {
											String[] element = decodePath.split("//");
											String pathResolver = element[1];
											if (pathResolver.startsWith("com.android.externalstorage.documents")) {
												String[] parts = pathResolver.split(":");
												path = Environment.getExternalStorageDirectory()+"/"+parts[1];
											} else {
												path = "/" + pathResolver.substring(pathResolver.indexOf("/") + 1);
											}
										}
										catch (Exception e){
											path = null;
										}
									}
								}
							}
						}
						if (path != null) {
							if (path.endsWith(".mp3") || path.endsWith(".m4a") || path.endsWith(".aac") || path.endsWith(".wav")||path.endsWith(".MP3") || path.endsWith(".M4A") || path.endsWith(".AAC") || path.endsWith(".WAV"))
								checkAndAddAudio(path, videoPath);
							else {
								Toast.makeText(context, "Audio format not supported,supports only MP3,M4A,AAC,WAV files", Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();

					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}

    }

	/**
	 * Before leaving, each of the six Constants working directories is passed to clearFolder.
	 * RESULT_OK is then set for the screen that started this one.
	 */
	@Override
	public void onBackPressed() {
		clearFolder(Constants.TEMP_DIR);
		clearFolder(Constants.CACHE_DIR);
		clearFolder(Constants.WORK_DIR);
		clearFolder(Constants.EDIT_DIR);
		clearFolder(Constants.SCRATCH_DIR);
		clearFolder(Constants.BUFFER_DIR);

		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Handles the tool buttons and save. After the debounce, every tap pauses playback and hides
	 * the controller. The tools here are started with startActivity, not startActivityForResult,
	 * so unlike onItemClick their results never reach onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		if(clickLocked){
			return;
		}
		clickLocked = true;
		// debounce time in ms
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 1000);

		if (videoPath==null){
			Toast.makeText(context, "Invalid video file...", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Runs even when the null check above has called finish, because finish does not end this
		// method.
		mediaController.setVisibility(View.INVISIBLE);
		videoView.pause();
		playButton.setVisibility(View.VISIBLE);
		switch (v.getId()) {
            case R.id.actionTrim:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent  intentTrim = new Intent(context, TrimVideo.class);
					intentTrim.putExtra("videoPath", videoPath);
					intentTrim.putExtra("videoDuration", ""+duration);
					startActivity(intentTrim);

            break;
            case R.id.actionCompress:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				// Compression is allowed only when the path ends in mp4, avi or 3gp, all lower
				// case or all upper case; for example "clip.Mp4" is rejected. On rejection the
				// preview and thumbnail are reloaded.
				if (!videoPath.endsWith("mp4") && !videoPath.endsWith("MP4") && !videoPath.endsWith("avi") && !videoPath.endsWith("AVI")&&!videoPath.endsWith("3gp") && !videoPath.endsWith("3GP")) {
					Toast toast = Toast.makeText(context, "Compress supports mp4,3gp,avi formats only!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					videoView.setVideoPath(videoPath);
					Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);

					videoView.setBackground(backgroundDrawable);
					playButton.setVisibility(View.VISIBLE);
				}else {

					Intent intentCompress = new Intent(this, CompressOperation.class);
					intentCompress.putExtra("videopath", videoPath);
					// Duration is put as an int extra here, whereas the other tools receive its
					// string form. The path key here is "videopath" in lower case.
					intentCompress.putExtra("videoDuration", duration);
					startActivity(intentCompress);
				}
            	break;
            case R.id.actionAudio:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent audioIntent = new Intent(context, AddAudioNew.class);
					audioIntent.putExtra("videopath", videoPath);
					audioIntent.putExtra("videoDuration", ""+duration);
					startActivity(audioIntent);

            	break;
			case R.id.actionExtractor:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				// 9 is any value other than 1, so the confirmation leads to extractAudio.
				showConfirmDialog(videoPath, R.string.extractAudio, 9);

            	break;
			case R.id.actionSquare:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent  intentSquare = new Intent(context, VideoSquare.class);
				intentSquare.putExtra("videoPath", videoPath);
				intentSquare.putExtra("videoDuration", ""+duration);
				startActivity(intentSquare);
            	break;

            case R.id.actionWatermark:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent watermarkIntent = new Intent(context, WaterMark.class);
				watermarkIntent.putExtra("videoPath", videoPath);
				watermarkIntent.putExtra("videoDuration", ""+duration);
				startActivity(watermarkIntent);
				break;
			case R.id.actionSpeed:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				showSpeedDialog(videoPath);
				break;
			case R.id.actionEffects:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent  intentEffects = new Intent(context, Effects.class);
				intentEffects.putExtra("videoPath", videoPath);
				intentEffects.putExtra("videoDuration", ""+duration);
				startActivity(intentEffects);
				break;
            case R.id.actionCut:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent  intentCut = new Intent(this, CutActivity.class);
				intentCut.putExtra("videopath", videoPath);
				startActivity(intentCut);
				break;
			case R.id.actionFrames:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent intentFrames = new Intent(context, ExtractImages.class);
					intentFrames.putExtra("videoPath", videoPath);
					intentFrames.putExtra("videoDuration", ""+duration);
					startActivity(intentFrames);
				break;
            case R.id.actionConvert:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent convertIntent = new Intent(context, ConvertVideo.class);
				convertIntent.putExtra("videoPath", videoPath);
				convertIntent.putExtra("videoDuration", ""+duration);
				startActivity(convertIntent);
            	break;
			case R.id.actionRotate:
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				if(videoPath!=null) {
					showRotationDialog(videoPath);
				}

				break;
            case R.id.btn_save:
				// Only an existing file opens the viewer, which gets the path as "filepath" in a
				// Bundle. The save interstitial is shown right after.
				File video = new File(videoPath);
				if (video.exists()) {
					Intent intentSave = new Intent(context, VideoWithNativeAd.class);
					Bundle extras = new Bundle();
					extras.putString("filepath", videoPath);
					intentSave.putExtras(extras);
					startActivity(intentSave);
					showSaveAd();
				} else {
					Toast.makeText(context, "Unsupported video file...", Toast.LENGTH_SHORT).show();
				}

            	break;
            	
            // Any view sent to this listener without its own case starts playback if the probe
            // succeeded, and otherwise keeps the play button visible.
            default:
            	if(isReady){
            		videoView.start();
            		playButton.setVisibility(View.INVISIBLE);
            		mediaController.setVisibility(View.VISIBLE);
            	}else{
            		playButton.setVisibility(View.VISIBLE);
            		mediaController.setVisibility(View.INVISIBLE);
            	}
            	break;
        }
	}

	/**
	 * When playback ends, the thumbnail background and play button return, so the view looks the
	 * same as before playback started.
	 */
	@Override
	public void onCompletion(MediaPlayer p1) {
		Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);
		videoView.setBackground(backgroundDrawable);
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Order matters here. prefs must be set before createProgressDialog and reloadAd read it, and
	 * the FFprobe probe must succeed before the poller starts and the views are wired. A failed
	 * probe finishes and returns early, leaving videoView and the listeners unset.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.editscreen);
		context = this;

		// Read by createProgressDialog ("native_done") and by every ad gate ("inter_done").
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		Intent intentFrom = getIntent();
		videoPath = intentFrom.getStringExtra("videoPath");
		if (videoPath == null) {
			Toast.makeText(context, "Invalid media file..", Toast.LENGTH_SHORT).show();
			finish();
		}

		try{
			// FFprobe reports seconds as text; "95.600000" is parsed and truncated to 95. This
			// value drives updateProgress only, while duration comes from the player.
			totalSeconds = (int) Double.parseDouble(com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(videoPath).getDuration());
		}
		catch (Exception e){
			Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// One dialog is created here and reused by every FFmpeg run. updateProgress rewrites its
		// text view.
		progressDialog = createProgressDialog("Processing...");
		// From here on, uiPoller reposts itself every 250 ms until onDestroy. Actions queued with
		// postUiAction run only while it is active.
		startProgressPoller();
		// Set only after a successful probe, so the default branch of onClick cannot start a file
		// that failed to probe.
		isReady = true;
		// Both interstitials start loading now so they can be ready when the first operation
		// completes.
		reloadAd();
		loadAudioAdIfAllowed();
		videoView = findViewById(R.id.videoView);
		findViewById(R.id.actionTrim).setOnClickListener(this);
		findViewById(R.id.actionCompress).setOnClickListener(this);
		findViewById(R.id.actionAudio).setOnClickListener(this);
		findViewById(R.id.actionWatermark).setOnClickListener(this);
		findViewById(R.id.actionRotate).setOnClickListener(this);
		findViewById(R.id.actionConvert).setOnClickListener(this);
		findViewById(R.id.actionSquare).setOnClickListener(this);
		findViewById(R.id.actionEffects).setOnClickListener(this);
		findViewById(R.id.actionSpeed).setOnClickListener(this);
		findViewById(R.id.actionExtractor).setOnClickListener(this);
		findViewById(R.id.actionFrames).setOnClickListener(this);
		findViewById(R.id.actionCut).setOnClickListener(this);
		playButton = findViewById(R.id.btnPlay);
		findViewById(R.id.btn_save).setOnClickListener(this);
		mediaController = new MediaController(context);

      	setupPlayer(mediaController);

		// Reloads videoPath before starting, because a tool may have replaced it since the last
		// load.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (videoPath!= null) {
					videoView.setVideoPath(videoPath);
					// Swaps the thumbnail background for a transparent one so it does not cover
					// the playing frames.
					videoView.setBackgroundColor(Color.TRANSPARENT);
					mediaController.setVisibility(View.VISIBLE);
					videoView.setMediaController(mediaController);
					videoView.start();
					playButton.setVisibility(View.INVISIBLE);
				}
			}

      	});
	}

	/**
	 * Removes the poller so it stops reposting itself. Actions still queued in uiActions are never
	 * run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Has no effect when onCreate returned early, because the poller was never posted.
		uiHandler.removeCallbacks(uiPoller);
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the current file with its thumbnail so the user can try again, or finishes when
	 * there is no path or reloading throws.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try{  
			if(videoPath!=null){
				videoView.setVideoPath(videoPath);
				Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);

				videoView.setBackground(backgroundDrawable);
				playButton.setVisibility(View.VISIBLE);
			}else {				
				 finish();
			}
		      } catch (Exception e) {
			         finish();
		      }catch(StackOverflowError e) {
		    	  e.printStackTrace();
		    	   finish();
		      }
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
		// called.
		return true;
	}

	/**
	 * Handles the tool list by position from 0 to 10. Tools started here use
	 * startActivityForResult with request codes 100, 500, 400, 600 and 700, and the audio picker
	 * uses 800, so their results reach onActivityResult. Compress, rotation, format, speed and
	 * extraction open dialogs. A null videoPath toasts and finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(clickLocked){
			return;
		}
		clickLocked = true;
		// debounce time in ms
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 1000);
		Toast toast =null;
		if (videoPath != null ) {
			if (position == 0) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent intentTrim = new Intent(context, TrimVideo.class);
				intentTrim.putExtra("videoPath", videoPath);
				intentTrim.putExtra("videoDuration", ""+duration);
				// Request 100 lets onActivityResult replace the preview with the trimmed file, or
				// fall back to TrimVideo.videoPath if cancelled.
				startActivityForResult(intentTrim, 100);
			}
			if (position == 1) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				if (!videoPath.endsWith("mp4") && !videoPath.endsWith("MP4") && !videoPath.endsWith("avi") && !videoPath.endsWith("AVI")&&!videoPath.endsWith("3gp") && !videoPath.endsWith("3GP")) {
					toast = Toast.makeText(context, "Compress supports mp4,3gp,avi formats only!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					videoView.setVideoPath(videoPath);
					Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);

					videoView.setBackground(backgroundDrawable);
					playButton.setVisibility(View.VISIBLE);
				}else {
					// position is 1 here, so the confirmation leads to encodeVideo.
					showConfirmDialog(videoPath, R.string.compressVideo, position);
				}
			}
			if (position == 2) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				// Both picker variants ask for local audio, and both deliver the result to
				// onActivityResult under AUDIO_REQUEST.
				if (sdkVersion < Build.VERSION_CODES.KITKAT) { // below Android 4.4
					Intent	audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
					audioIntent.setType("audio/*");
					if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
						audioIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					audioIntent.putExtra("videoPath", videoPath);
					startActivityForResult(audioIntent, AUDIO_REQUEST);
				}
				else {  // Android 4.4 and above
					Intent	audioIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
					audioIntent.setType("audio/*");
					audioIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					audioIntent.putExtra("videoPath", videoPath);
					startActivityForResult(audioIntent, AUDIO_REQUEST);				
				}
			
			}

			if (position == 3) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				Intent watermarkIntent = new Intent(context, WaterMark.class);
				watermarkIntent.putExtra("videoPath", videoPath);
				watermarkIntent.putExtra("videoDuration", "" + duration);
				startActivityForResult(watermarkIntent, 500);
			}

			if (position == 4) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				if (videoPath != null) {
					showRotationDialog(videoPath);
				}
			}

			if (position == 5) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				if(videoPath!=null) {
					showFormatDialog(videoPath);
				}
			}

			if (position == 6) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent intent = new Intent(context, VideoSquare.class);
					intent.putExtra("videoPath", videoPath);
					intent.putExtra("videoDuration", "" + duration);
					startActivityForResult(intent, 400);

			}
			if (position == 7) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent intent = new Intent(context, Effects.class);
					intent.putExtra("videoPath", videoPath);
					intent.putExtra("videoDuration", "" + duration);
					startActivityForResult(intent, 600);

			}
			if (position == 8) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				showSpeedDialog(videoPath);
			}
			if (position == 9) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				showConfirmDialog(videoPath, R.string.extractAudio,position);
			}
			if (position == 10) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
					Intent intent = new Intent(context, ExtractImages.class);
					intent.putExtra("videoPath", videoPath);
					intent.putExtra("videoDuration", "" + duration);
					// Request 700 has no branch in onActivityResult, so returning from frame
					// extraction leaves videoPath unchanged.
					startActivityForResult(intent, 700);
			}

		} else {
			Toast.makeText(context, "Invalid video file...", Toast.LENGTH_SHORT).show();

			finish(); 
		}
	}

	/**
	 * Records the playback position in lastPosition. An exception, for example when onCreate
	 * returned before videoView was set, is printed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			lastPosition = videoView.getCurrentPosition();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Whole seconds, a started second counting as one, so that a tool's -t keeps the whole clip:
	 * 95,600 ms gives 96. getDuration returns -1 when no duration is known, which gives 0. Every
	 * prepare overwrites the value, so it reflects the file loaded last.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		try{
			duration = (mp.getDuration() + 999) / 1000;
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Each resume reopens videoPath and starts it, including the first show after onCreate and
	 * each return from a tool screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (videoPath!= null) {
			videoView.setVideoPath(videoPath);
			videoView.setBackgroundColor(Color.TRANSPARENT);
			mediaController.setVisibility(View.VISIBLE);
			videoView.setMediaController(mediaController);
			videoView.start();
			playButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Playback is stopped on every stop; onResume reopens the file.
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
	 * Whole seconds from the FFprobe probe in onCreate, used by updateProgress. It stays 0 if the
	 * probe never ran.
	 */
	int totalSeconds=0;

	public final String logTag = "mobile-ffmpeg-test";
	/**
	 * Builds the progress dialog from its layout with the given message, and it cannot be
	 * dismissed by back or outside taps. When "native_done" is "1", it also loads a native ad into
	 * the dialog's container, reporting clicks to this activity. If no inflater is available, the
	 * dialog has no custom view, and updateProgress's null check then skips the text.
	 */
	public AlertDialog createProgressDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater adbInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (adbInflater != null) {
			View dialogView = adbInflater.inflate(R.layout.progress_dialog_layout, null);
			builder.setView(dialogView);


			TextView loadingText=dialogView.findViewById(R.id.progressDialogText);

			if (loadingText!=null) {
				loadingText.setText(message);

			}

			// Runs once per dialog, so a single native ad is shown across all runs that reuse this
			// dialog.
			if (prefs.getString("native_done", "1").equals("1")) {
				LinearLayout nativeAdContainer = dialogView.findViewById(R.id.nativeAdContainer);
				nativeAd = new NativeAdLoader(context, nativeAdContainer,  "YOUR_NATIVE_AD_UNIT_ID",this);
				nativeAd.load();
			}

		}
		// Only FFmpeg completion dismisses it, so the user cannot close it mid-run.
		builder.setCancelable(false);

		return builder.create();
	}

	/**
	 * A concurrent queue, because FFmpeg callbacks add to it from a background thread while
	 * uiPoller removes items on the main thread.
	 */
	protected final Queue<Callable> uiActions = new ConcurrentLinkedQueue<>();
	/**
	 * Created in a field initializer without a Looper, so it is bound to the thread that
	 * constructs the activity, which is the main thread.
	 */
	protected final Handler uiHandler = new Handler();
	// Runs the queued UI actions, then polls again every 250 ms
	protected final Runnable uiPoller = new Runnable() {
		@Override
		public void run() {
			// The loop drains every queued action in one pass. An action that throws is logged and
			// the remaining ones still run.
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

			// Reposting itself keeps polling going until onDestroy removes it.
			uiHandler.postDelayed(this, 250);
		}
	};

	/**
	 * Single-choice list with no item preselected (-1). Choosing an item records selectedFormat
	 * and sets selectionMade. On OK it starts a RenderTask conversion or asks for a choice, and
	 * the dialog is also returned to the caller.
	 */
	protected Dialog showFormatDialog(final String path) {
		androidx.appcompat.app.AlertDialog.Builder quality = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
		quality.setTitle("Select Video Format");
		// Selecting an item only records it; nothing runs until the OK button is pressed.
		quality.setSingleChoiceItems(formats, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface paramDialogInterface, int which) {
						selectionMade = true;
						selectedFormat = formats[which];

					}
				});
		// The positive button is labelled "cancel" and does nothing but close the dialog. The
		// negative button, labelled "ok", does the work.
		quality.setPositiveButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int p2) {

			}
		});

		quality.setNegativeButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// selectionMade is reset after every OK, so the next dialog needs a fresh choice.
				if (selectionMade){
					new RenderTask(path, selectedFormat, conversionKey).execute();
				}
				else
					Toast.makeText(context, "Please select required format...", Toast.LENGTH_SHORT).show();
				selectionMade = false;

			}
		});
		Dialog alert = quality.create();
		alert.show();
		return alert;
	}

	private String selectedFormat;

	/**
	 * Shared by the format, rotation and speed dialogs. A list choice or slider move sets it, and
	 * each dialog's OK checks it and resets it.
	 */
	boolean selectionMade = false;
	
	/**
	 * Same layout as showFormatDialog. On OK it passes the chosen angle string to rotateVideo; an
	 * IOException from the copy path is printed.
	 */
	protected Dialog showRotationDialog(String videoPath ) {
		final String value =videoPath;
		androidx.appcompat.app.AlertDialog.Builder quality = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
		quality.setTitle("Select Rotation Angle");
		quality.setSingleChoiceItems(angles, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface paramDialogInterface, int which) {
						selectionMade = true;
						selectedAngle = angles[which];

					}
				});
		// Cleared while the dialog is built, so a selection left over from another dialog does not
		// count.
		selectionMade = false;
		quality.setPositiveButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int p2) {

			}
		});

		quality.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (selectionMade){
					try {
						rotateVideo(value, selectedAngle);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else
					Toast.makeText(context, "Please select required angle..", Toast.LENGTH_SHORT).show();
				selectionMade = false;

			}
		});
		Dialog alert = quality.create();
		alert.show();
		return alert;
	}
	
	private String selectedAngle;
	/**
	 * Picks an output location like runSpeedCommand, then handles "0" without FFmpeg. Any other
	 * angle is built into rotation arguments and run through executeFfmpeg. The comparison ignores
	 * case, but the dialog only offers "0", "90", "180" and "270".
	 */
	public void rotateVideo(String videoPath, String angle) throws IOException {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File cacheDir = context.getCacheDir();
			String tmpName = "videoedit";
			try {
				File file = File.createTempFile(tmpName, ".mp4", cacheDir);
				outputPath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			String folder = Environment.getExternalStorageDirectory().toString()+"/InstaVideoEditor/VideoRotate";
			createDirectory(folder);
			outputPath = folder + "/videorotate" + System.currentTimeMillis() + ".mp4";
		}
		// For "0", the viewer is opened on the input itself in both branches. On Q and later the
		// cache temp file chosen above is left unused.
		if (angle.equalsIgnoreCase("0")) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				Intent intent = new Intent(EditScreen.this, VideoWithNativeAd.class);
				intent.putExtra("filepath", videoPath);
				startActivity(intent);
			}
			else {
				// Below Q the input is copied to the external outputPath and scanned so a copy
				// appears in the gallery, but the viewer still gets the original path.
				File src = new File(videoPath);
				File dst = new File(outputPath);
				copyFile(src, dst);
				scanMedia(outputPath);
				Intent intent = new Intent(EditScreen.this, VideoWithNativeAd.class);
				intent.putExtra("filepath", videoPath);
				startActivity(intent);
			}

		} else {
			// Other angles go through executeFfmpeg, whose success opens the viewer on outputPath.
			String command[] = VideoCommands.buildRotateArgs(videoPath, angle, outputPath);
			executeFfmpeg(command);
		}
	}

	/**
	 * Publishes a cache file to shared storage on Q and later. It inserts an entry under
	 * Music/InstaAudioExtract with a timestamped name, copies the bytes through a file descriptor
	 * in 8 KB chunks, then clears IS_PENDING so other apps can see the entry. The inserted URI is
	 * returned even if the copy throws, in which case the exception is printed.
	 */
	public Uri saveAudioToMediaStore(File audioFile, final Context context) {

		String audioFileName = "audio_" + System.currentTimeMillis() + ".mp3";
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC+"/InstaAudioExtract");
		contentValues.put(MediaStore.Audio.Media.TITLE, audioFileName);
		contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFileName);
		contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
		contentValues.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
		// IS_PENDING = 1 keeps the entry hidden from other apps while its bytes are being written.
		contentValues.put(MediaStore.Audio.Media.IS_PENDING, 1);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

		try {
			// Opened for writing; the copy runs on the calling thread, which here is the main
			// thread via uiPoller.
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
			FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
			FileInputStream in = new FileInputStream(audioFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

			out.close();
			in.close();
			pfd.close();

			contentValues.clear();
			// Setting IS_PENDING to 0 once the copy is complete makes the file visible.
			contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
			contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
			context.getContentResolver().update(uri, contentValues, null,null);
			// The dialog has already been dismissed by executeAudioFfmpeg; this call repeats it.
			progressDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "Audio saved in Music/InstaAudioExtract", Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Required by AdClickListener; ad clicks are ignored.
	 */
	@Override
	public void onAdClicked() {

	}

	/**
	 * Background task started by showFormatDialog with conversionKey. It picks an output file from
	 * type, runs the process in command, turns its stderr into progress and returns the path to
	 * preview. onPostExecute then makes that path, or the input on failure, the new videoPath.
	 */
	private class RenderTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shadows the activity's outputPath, so writes here do not affect the FFmpeg flows and
		 * their callbacks.
		 */
		private String outputPath = null;
		private List<String> command;
		/**
		 * Shadows the activity's progressDialog with a separate dialog that is created in
		 * onPreExecute.
		 */
		private StyledDialog progressDialog;

		private String inputPath, option, type;
		
		boolean cancelable = true; 

		private RenderTask(String input, String option, String type) {
			this.inputPath = input;
			this.option = option;
			this.type = type;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Each key maps to its own folder under external storage. The file name is the current
			// time in whole seconds, so two runs in the same second with the same type would
			// produce the same name.
			if (type.equals(rotateKey)) {
				try {
					// A "0" rotation returns the input at once without running the process.
					if (option.equals("0")) {
						return inputPath;
					} else {

						File file = new File(Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoRotate");
						createDirectory(file.getAbsolutePath());
						outputPath = Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoRotate" + "/" +	System.currentTimeMillis() / 1000 + ".mp4";

						int newvalue = duration;
						if (duration >= duration)
							duration = newvalue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(conversionKey)) {
				try {

					File file = new File(Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoConversion");
					createDirectory(file.getAbsolutePath());
					// For conversion, option is the chosen extension; for example ".mkv" gives
					// "<seconds>.mkv".
					outputPath = Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoConversion" + "/" + System.currentTimeMillis() / 1000 + option;
					int newvalue = duration;
					if (duration >= duration)
						duration = newvalue;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(compressKey)) {
				try {				 
					File file = new File(Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoCompress");
					createDirectory(file.getAbsolutePath());
					outputPath = Environment.getExternalStorageDirectory()+"/InstaVideoEditor/VideoCompress" + "/" + System.currentTimeMillis() / 1000 + ".mp4";
					int newvalue = duration;
					if (duration >= duration)
						duration = newvalue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(extractAudioKey)) {
				try {
					File file = new File(Environment.getExternalStorageDirectory()+"/InstaVideoEditor/AudioExtract");
					createDirectory(file.getAbsolutePath());
					outputPath = Environment.getExternalStorageDirectory()+"/InstaVideoEditor/AudioExtract" + "/" + System.currentTimeMillis() / 1000 + ".aac";
					int newvalue = duration;
					if (duration >= duration)
						duration = newvalue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Process process = new ProcessBuilder().command(command).start();
				readStream(process.getErrorStream());
				// Starts at 1 so an interrupted waitFor counts as failure.
				int exit = 1;
				try {
					exit = process.waitFor();
				} catch (Exception iex) {
				}
				// On a non-zero exit the partial output is removed and null is returned, which
				// onPostExecute treats as an error.
				if (exit != 0) {
					removeFile(outputPath);
					return null;
				}
				scanMedia(outputPath);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Extraction keeps the preview on the input video, so the input path is returned
			// instead of the .aac file.
			if (type.equals(extractAudioKey)) {
				return inputPath; 
			}
			else {
				return outputPath;
			}
		}

		/**
		 * Reads stderr line by line until the process closes it, passing each line to
		 * parseProgress. Draining it before waitFor keeps the process from blocking on a full
		 * pipe.
		 */
		private void readStream(InputStream inputStream) {
			BufferedReader reader = null;
			try {
				String line = "";
				reader = new BufferedReader(new InputStreamReader(inputStream));
				while ((line = reader.readLine()) != null) {
					parseProgress(line);
				}
				reader.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		/**
		 * Converts each "time=" value found in the line to a percentage of the activity's
		 * duration.
		 */
		private void parseProgress(String out) {
			try {
				Scanner sc = new Scanner(out);
				double duration = EditScreen.this.duration;
				String timeString = null;
				// The lookbehind returns only the digits, colons and dots that follow "time=".
				String timePattern = "(?<=time=)[\\d:.]*";
				while ((timeString = sc.findWithinHorizon(timePattern, 0)) != null) {
					String[] timeStringSplitter = timeString.split(":");
					int hour = Integer.parseInt(timeStringSplitter[0]) * 3600;
					int minute = Integer.parseInt(timeStringSplitter[1]) * 60;
					double second = Double.parseDouble(timeStringSplitter[2]);
					second = second + hour + minute;
					// For "00:01:30.50" the seconds come to 0 + 60 + 30.5 = 90.5; with a duration
					// of 120 this publishes (int) 75.4 = 75. A duration of 0 makes the quotient
					// infinite, which casts to Integer.MAX_VALUE. A value with fewer than three
					// parts throws and is caught, and that line is skipped.
					publishProgress((int) ((second / duration) * 100));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Checks that the result can be given to a MediaPlayer before making it the new videoPath.
		 * Otherwise it restores the input and shows the error dialog. Either way the preview and
		 * thumbnail are reloaded.
		 */
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			String finalPath = null;

			// The player is released straight away. Only whether setDataSource and prepareAsync
			// throw is used, and a throw leaves finalPath null.
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(res);
				mp.prepareAsync();
				finalPath = res;
			} catch (Exception e) {
				e.printStackTrace();
				finalPath = null;
			} finally {
				mp.release();
			}

			try {
				progressDialog.dismiss();
				// A null finalPath falls back to the task's input, so the editor always keeps a
				// path to preview.
				if (finalPath != null) {
					videoPath = finalPath;
				} else {
					videoPath = inputPath;
					showErrorDialog();
				}
				videoView.setVideoPath(videoPath);
				Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);

				videoView.setBackground(backgroundDrawable);
				playButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only the first value of each publishProgress call is applied.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built and shown on the main thread before doInBackground starts, so it can receive
			// the percentages from onProgressUpdate. It cannot be cancelled by the user.
			progressDialog = new StyledDialog.Builder(context)
					.backgroundColor(ContextCompat.getColor(context, R.color.white))
					.title("Rendering video..")
					.titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
					.contentRes(R.string.please_wait)
					.contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
					.progress(false, 100, cancelable)
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.show();
		}
		
		
	}

	/**
	 * The first drain of uiActions happens 250 ms after this call; uiPoller then reposts itself.
	 */
	public void startProgressPoller() {
		uiHandler.postDelayed(uiPoller, 250);
	}

	/**
	 * May be called from any thread because uiActions is a concurrent queue. The action runs on
	 * the main thread at the next poll, and only while the poller is active, so actions posted
	 * after onDestroy never run.
	 */
	public void postUiAction(Callable action) {
		uiActions.add(action);
	}

	// show speed change dialog

	private int speedIndex=1;
	/**
	 * Slider dialog for speed. speedIndex starts at 1 and changes only when the slider moves; the
	 * initial setProgress(3) comes before the listener is attached and does not count. OK without
	 * moving the slider only toasts. Cancel reloads the preview.
	 */
	public void showSpeedDialog(final String path) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.speedprogress);
		SeekBar seek_bar=dialog.findViewById(R.id.slider);
		// The slider runs from 0 to 7 and starts at position 3.
		seek_bar.setMax(7);
		seek_bar.setProgress(3);
		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String videoPitch= "0.5";
				String videoRate= "0";
				// Slider index 1 to 7 maps to rate "2.0" down to "0.5" in steps of 0.25, while
				// pitch rises from "0.75" to "2.0"; for example index 5 gives pitch "1.5" and rate
				// "1.0". The defaults "0.5" and "0" would apply only outside 1 to 7, which the
				// slider cannot produce.
				if (speedIndex==1){
					videoPitch="0.75";
					videoRate="2.0";
				}
				else if(speedIndex==2){
					videoPitch="0.75";
					videoRate="1.75";
				}
				else if(speedIndex==3){
					videoPitch="1.0";
					videoRate="1.5";
				}
				else if(speedIndex==4){
					videoPitch="1.25";
					videoRate="1.25";
				}
				else if(speedIndex==5){
					videoPitch="1.5";
					videoRate="1.0";
				}
				else if(speedIndex==6){
					videoPitch="1.75";
					videoRate="0.75";
				}
				else if(speedIndex==7){
					videoPitch="2.0";
					videoRate="0.5";
				}

				// Only a moved slider counts as a choice. The flag is reset afterwards, so each
				// dialog needs its own move.
				if (selectionMade) {

					runSpeedCommand(path,videoRate,videoPitch);
				}
				else{
					Toast.makeText(context, "Please change video speed..", Toast.LENGTH_SHORT).show();
				}
				selectionMade = false;
			}
		});
		// Cancel reloads the file and its thumbnail so the preview looks the same as before the
		// dialog.
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				videoView.setVideoPath(path);
				Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), createVideoThumbnail);

				videoView.setBackground(backgroundDrawable);
				playButton.setVisibility(View.VISIBLE);
			}

		});
		// Every move, including by touch or key, sets selectionMade and records the index used by
		// OK.
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

				selectionMade = true;
				// Position 0 is treated as 1, so the slowest two positions both give rate "2.0"
				// and pitch "0.75".
				if (progress==0){
					speedIndex=1;
				}
				else
					speedIndex=progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		dialog.show();
	}
}

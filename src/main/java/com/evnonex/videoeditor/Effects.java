/*
 * Previews one input video, lets the user pick a filter from a gallery, renders the filtered copy
 * with an asynchronous FFmpeg run and returns the chosen path to the caller. onCreate reads the
 * source path from the intent, probes its duration with FFprobe and starts a 250 ms main-thread
 * poller. A gallery pick in onItemClick picks an output file, builds arguments through
 * VideoCommands and calls runFfmpegCommand. FFmpeg callbacks arrive off the main thread, so
 * completion work is queued in uiActions and run by uiPoller, while statistics drive the
 * percentage text. Interstitial loading and display, and the native ad in the progress dialog, are
 * gated by the "inter_done" and "native_done" preferences.
 */
package com.evnonex.videoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import adapters.FilterGalleryAdapter;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.arthenica.mobileffmpeg.FFprobe;
import com.facebook.android.VideoWithNativeAd;
import com.facebook.android.AdClickListener;
import com.facebook.android.NativeAdLoader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.VideoCommands;
import com.videoeditor.android.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Effects extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, AdapterView.OnItemClickListener,
		AdClickListener {

	/**
	 * Source video from the "videoPath" intent extra; every filter run reads this file, so effects
	 * never stack on a previous output.
	 */
	public String videoPath;
	private String videoDuration;
	VideoView videoView;
	Gallery effectsGallery;
	private Context context;
	private MediaController mediaController;
	private ImageButton playButton;
	/**
	 * Index-aligned with effectNames: a gallery position picks both the icon and the effect name,
	 * so both arrays must keep the same order and length (14 each).
	 */
	int[] filterIcons = { R.drawable.original, R.drawable.bnw,
			R.drawable.colorswing, R.drawable.negative, R.drawable.noise,
			R.drawable.unsharp, R.drawable.sharp, R.drawable.vignette,
			R.drawable.oldfilm, R.drawable.sepia, R.drawable.redboost,
			R.drawable.blue, R.drawable.contrast, R.drawable.brightness, };
	/**
	 * Whole seconds from FFprobe, truncated by the int cast, and used as the progress denominator.
	 */
	int durationSeconds;
	boolean effectSelected = false;
	String[] effectNames = { "original", "blacknwhite", "colorswing",
			"negative", "noise", "unsharp", "sharp", "vignette", "oldfilm",
			"sepia", "redboost", "blue", "contrast", "bright" };
	/**
	 * Latest successful output, or the source after onCreate; save and play use it in preference
	 * to videoPath.
	 */
	private String handledVideoPath = null;
	/**
	 * Passed as the music argument to VideoCommands.buildEffectArgs; onCreate keeps it empty.
	 */
	private String music = "";
	String effectsDirectory = Environment.getExternalStorageDirectory()
			+ "/InstaVideoEditor/Effects/";
	/**
	 * While true, onClick and onItemClick return at once.
	 */
	private boolean processing = false;

	private InterstitialAd interstitialAd;
	private SharedPreferences preferences;
	/**
	 * Resets the fields to the same values their initializers give.
	 */
	public Effects() {
		durationSeconds = 0;
		handledVideoPath = null;
		filterIcons = (new int[] { R.drawable.original, R.drawable.bnw,
				R.drawable.colorswing, R.drawable.negative, R.drawable.noise,
				R.drawable.unsharp, R.drawable.sharp, R.drawable.vignette,
				R.drawable.oldfilm, R.drawable.sepia, R.drawable.redboost,
				R.drawable.blue, R.drawable.contrast, R.drawable.brightness, });
		effectSelected = false;
		effectNames = (new String[] { "original", "blacknwhite", "colorswing",
				"negative", "noise", "unsharp", "sharp", "vignette", "oldfilm",
				"sepia", "redboost", "blue", "contrast", "bright" });
	}

	/**
	 * Replaced after each run by resetProgressDialog, so updateProgressText always looks up the
	 * text view in the current instance.
	 */
	private AlertDialog processingDialog;

	/**
	 * Sets up the popup views; the image is made square at 1.2 times the width of the done
	 * drawable, e.g. 100 px wide gives 120 by 120. The container starts hidden and the scale
	 * animation is set to repeat but is not started here.
	 */
	private void initViews() {
		popupButton = findViewById(R.id.popupButton);
		popupAdPlaceholder = findViewById(R.id.popup_adplaceholder);

		layoutContainer = findViewById(R.id.layoutContainer);

		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
		popUpImageView = findViewById(R.id.popUpImageView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.done);

		// Set new Image size

		params.width = (int) ((bmp.getWidth()) * 1.2f);
		params.height = (int) ((bmp.getWidth()) * 1.2f);
		popUpImageView.setLayoutParams(params);

		layoutContainer.setVisibility(View.INVISIBLE);

		popupButton.setOnClickListener(this);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Shows the progress dialog, then starts FFmpeg asynchronously. The execute callback runs off
	 * the main thread, so its result handling is wrapped in a Callable for uiPoller to run later.
	 * The log and statistics callbacks are registered through static Config methods after the run
	 * has been started.
	 */
	private void runFfmpegCommand(String[] cmd) {

		showProcessingDialog();

		FFmpeg.executeAsync(cmd, new ExecuteCallback() {

			@Override
			public void apply(final long executionId, final int returnCode) {
				postUiAction(new Callable() {

					@Override
					public Object call() {
						resetProgressDialog();
						if (returnCode == Config.RETURN_CODE_SUCCESS) {
							// outputPath is the field set by onItemClick just before this run
							// started; save and play hand it on from now.
							handledVideoPath = outputPath;
							scanMedia(outputPath);
							Toast.makeText(getApplicationContext(), "SUCCESS",
									Toast.LENGTH_LONG).show();
							// The result opens in VideoWithNativeAd, passed as the "filepath"
							// extra.
							Intent in = new Intent(Effects.this,VideoWithNativeAd.class);
							in.putExtra("filepath", outputPath);
							startActivity(in);
							runOnUiThread(new Runnable() { public void run() {
								// The interstitial shows only if one has loaded and "inter_done"
								// is "1", its default.
								if (Effects.this.interstitialAd != null && preferences.getString("inter_done", "1").equals("1")) {
									Effects.this.interstitialAd.show(Effects.this);
								}
								Toast.makeText(getApplicationContext(), "SUCCESS.", Toast.LENGTH_SHORT).show();
							}});
						} else {
							resetProgressDialog();
							Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
						}
						return null;
					}
				});
			}
		});

		LogCallback logCallback = new LogCallback() {
			@Override
			public void apply(LogMessage logMessage) {
				// Every FFmpeg log line goes to Log.d under an empty tag.
				Log.d("", logMessage.getText());
			}
		};
		StatisticsCallback statisticsCallback = new StatisticsCallback() {
			@Override
			public void apply(Statistics statistics) {
				// Kept for updateProgressText, which reads it on the main thread.
				ffmpegStatistics = statistics;
				runOnUiThread(new Runnable() { public void run() { updateProgressText(); } });
			}
		};
		Config.enableStatisticsCallback(statisticsCallback);
		Config.enableLogCallback(logCallback);
	}

	/**
	 * On load, stores the ad and installs a full-screen callback: dismissal or a failed show
	 * clears the field and loads the next ad if enabled, and the static VideoWithNativeAd flags
	 * track whether an ad is on screen. A failed load also clears the field and starts another
	 * load when enabled.
	 */
	private void loadInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				Effects.this.interstitialAd = interstitialAd;
				VideoWithNativeAd.adPlaying = false;
				Effects.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						Effects.this.interstitialAd = null;
						reloadInterstitialIfEnabled();
						VideoWithNativeAd.adPlaying = false;
						VideoWithNativeAd.adDisplayed = false;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError e) {
						Effects.this.interstitialAd = null;
						reloadInterstitialIfEnabled();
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
				Effects.this.interstitialAd = null;
				reloadInterstitialIfEnabled();
				VideoWithNativeAd.adPlaying = false;
			}
		});
	}

	/**
	 * "inter_done" counts as enabled when it is "1" or unset.
	 */
	private void reloadInterstitialIfEnabled() {
		if(preferences.getString("inter_done", "1").equals("1"))
			loadInterstitialAd();
	}

	/**
	 * Builds a non-cancelable dialog from progress_dialog_layout with the given text and a new
	 * NativeAdLoader each time. If no inflater is returned, the dialog has no custom view and the
	 * text is not shown.
	 */
	public AlertDialog createProgressDialog(String text) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			View view = inflater.inflate(R.layout.progress_dialog_layout, null);
			dialogBuilder.setView(view);
			TextView progressDialogText = view.findViewById(R.id.progressDialogText);
			if (progressDialogText != null)
				progressDialogText.setText(text);
			LinearLayout nativeAdContainer = view.findViewById(R.id.nativeAdContainer);
			nativeAdContainer.setVisibility(View.VISIBLE);
			nativeAd = new NativeAdLoader(context, nativeAdContainer, "YOUR_NATIVE_AD_UNIT_ID", this);
			boolean check = nativeAd.isAdAvailable();
			Log.d("MainCheck", ""+check);
			// The native ad is attached only when nativeAd.isAdAvailable() is true and the "native_done"
			// preference is "1", which is also the default when it is unset.
			if (check && preferences.getString("native_done", "1").equals("1")) {
				nativeAd.showAd(nativeAdContainer);
			}
		}
		dialogBuilder.setCancelable(false);

		return dialogBuilder.create();

	}

	/**
	 * Dismisses the current dialog and queues creation of a fresh "Encoding video" dialog; the
	 * replacement exists only after uiPoller next runs.
	 */
	protected void resetProgressDialog() {
		processingDialog.dismiss();
		postUiAction(new Callable() {

			@Override
			public Object call() {
				processingDialog = createProgressDialog("Encoding video");
				return null;
			}
		});
	}

	/**
	 * Returns early until the first statistics arrive, and skips reports whose time is zero or
	 * negative.
	 */
	protected void updateProgressText() {
		if (ffmpegStatistics == null) {
			return;
		}
		int timeinMilliseconds = ffmpegStatistics.getTime();
		if (timeinMilliseconds > 0) {
			// Percent is elapsed ms × 100 / (durationSeconds × 1000), durationSeconds counted as at
			// least 1, with scale 0 and rounding mode 4 (half-up). For example, 7500 ms into a 15 s
			// clip gives 750000 / 15000 = 50.
			BigDecimal completePercentage = new BigDecimal(timeinMilliseconds).multiply(new BigDecimal( 100))
				.divide(new BigDecimal(Math.max(1, durationSeconds) * 1000), 0, BigDecimal.ROUND_HALF_UP);
		String value = completePercentage.toString();
		// Truncated durations can push the percent past 100: a 15.9 s clip probed as 15 s gives
		// 103 at 15500 ms, shown as 99.
		if (Integer.parseInt(value) > 99) {
			value = "99";
		}
		TextView progressDialogText = processingDialog.findViewById(R.id.progressDialogText);
		if (progressDialogText != null)
			progressDialogText.setText("Applying effect : " + value + "%");
		}
	}

	@Override
	public void onClick(View v) {
		if (processing) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_save:
			videoView.pause();
			playButton.setVisibility(View.VISIBLE);
			if (handledVideoPath != null) {
				Intent in = new Intent();
				in.putExtra("videoPath", handledVideoPath);
				setResult(RESULT_OK, in);
				finish();
			} else {
				Intent in = new Intent();
				in.putExtra("videoPath", videoPath);
				setResult(RESULT_OK, in);
				finish();
			}
			break;
		case R.id.btnEffectPlay:
			if (handledVideoPath != null) {
				videoView.setVideoPath(handledVideoPath);
				videoView.setBackgroundColor(Color.TRANSPARENT);
				videoView.setMediaController(mediaController);
				videoView.start();
				playButton.setVisibility(View.INVISIBLE);
			} else {
				videoView.setVideoPath(videoPath);
				videoView.setBackgroundColor(Color.TRANSPARENT);
				videoView.setMediaController(mediaController);
				videoView.start();
				playButton.setVisibility(View.INVISIBLE);
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.effects);
		context = this;
		preferences= PreferenceManager.getDefaultSharedPreferences(this);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

		RelativeLayout layout = findViewById(R.id.parent);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// The preview container is forced to a square of squareSize on each side.
		params.height = squareSize;
		params.width = squareSize;
		layout.setLayoutParams(params);


		initViews();

		processingDialog = createProgressDialog("Processing...");

		// Starts draining uiActions; without it FFmpeg results and dialog replacements would never
		// run.
		schedulePolling();

		try {
			videoPath = getIntent().getStringExtra("videoPath");
			videoDuration = getIntent().getStringExtra("videoDuration");
			try {
				// A probe failure or a non-numeric duration shows a toast and finishes the
				// activity; a valid value is truncated, e.g. "12.73" gives 12.
				durationSeconds = (int) Double.parseDouble(FFprobe.getMediaInformation(videoPath).getDuration());
			} catch (Exception ex) {
				Toast.makeText(this, "Error Unsupported file...  ", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} catch (Exception ex) {
			videoDuration = "15";
		}

		if (videoPath != null) {
			music = "";
			// Starting from the source means save without any effect returns the original path.
			handledVideoPath = videoPath;
		}
		reloadInterstitialIfEnabled();
		LinearLayout save = findViewById(R.id.btn_save);

		playButton = findViewById(R.id.btnEffectPlay);
		save.setOnClickListener(this);
		playButton.setOnClickListener(this);

		videoView = findViewById(R.id.effectsVideo);
		effectsGallery = findViewById(R.id.effectsGallery);
		FilterGalleryAdapter adapter = new FilterGalleryAdapter(context, filterIcons);
		effectsGallery.setAdapter(adapter);
		effectsGallery.setOnItemClickListener(this);

		if (videoPath != null) {
			videoView.setVideoPath(videoPath);
			videoView.requestFocus();

			// A mini thumbnail of the source serves as the view background until playback clears
			// it.
			Bitmap bitmap = null;
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			videoView.setBackground(drawable);
			mediaController = new MediaController(context);

			videoView.setMediaController(mediaController);

			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poller so queued actions no longer run on this activity after it is destroyed.
		uiHandler.removeCallbacks(uiPoller);
		try {
			videoView.stopPlayback();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (processing) {
			return;
		}
		effectSelected = true;
		String effectName = this.effectNames[position];
		videoView.pause();

		playButton.setVisibility(View.VISIBLE);

		String outputDirectoryPath = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File outVideoPath = context.getCacheDir();
			try {
				outputPath = File.createTempFile("videoedit",".mp4",outVideoPath).getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Problem while processing", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			outputDirectoryPath = Environment.getExternalStorageDirectory().toString();
			outputDirectoryPath = outputDirectoryPath + "/InstaVideoEditor/VideoEffects";
			createDirectory(outputDirectoryPath);
			outputPath = outputDirectoryPath + "/videoeeffects" + System.currentTimeMillis() + ".mp4";
		}

		// outputPath is a field because the completion handler reads it after FFmpeg finishes.
		String[] cmds = VideoCommands.buildEffectArgs(videoPath, effectName, getVideoDuration(videoPath), music, outputPath);
		runFfmpegCommand(cmds);

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The player is suspended on pause; onRestart shows the play button so the user starts
			// playback again.
			videoView.suspend();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			videoView.stopPlayback();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onAdClicked() {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the play button again so the clip can be replayed.
		playButton.setVisibility(View.VISIBLE);
	}

	protected void showProcessingDialog() {
		processingDialog.show();
	}

	/**
	 * Concurrent because FFmpeg callback threads add to it while the main thread polls it.
	 */
	protected final Queue<Callable> uiActions = new ConcurrentLinkedQueue();

	public void postUiAction(final Callable action) {
		uiActions.add(action);
	}

	public final String logTag = "mobile-ffmpeg-test";
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * the main thread, where the queued actions then run.
	 */
	final protected Handler uiHandler = new Handler();

	public void schedulePolling() {
		// Each run of uiPoller calls this again, so polling continues every 250 ms from onCreate
		// until onDestroy removes it.
		this.uiHandler.postDelayed(this.uiPoller, 250);
	}

	// Runs all queued UI actions, then checks the queue again after 250 ms.
	protected final Runnable uiPoller = new Runnable() {
		@Override
		public void run() {
			// Polls until the queue is empty; each action's exception is logged so later actions
			// and the rescheduling still run.
			Callable action;
			do {
				action = Effects.this.uiActions.poll();
				if (action != null) {
					try {
						action.call();
					} catch (Exception ex) {
						Log.e(Effects.this.logTag, "Running UI action received error.", ex);
					}
				}
			} while (action != null);
			Effects.this.schedulePolling();
		}
	};
	private ImageView popUpImageView;

	private LinearLayout popupButton;
	private FrameLayout popupAdPlaceholder;
	private LinearLayout layoutContainer;
	private Animation scaleAnimation;

	/**
	 * Replaced with each dialog built by createProgressDialog.
	 */
	NativeAdLoader nativeAd;
	/**
	 * Latest FFmpeg statistics, written by the callback and read by updateProgressText.
	 */
	private Statistics ffmpegStatistics;
	private String outputPath;
}

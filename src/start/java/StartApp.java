/*
 * A Robolectric test that boots the launcher activity, takes a screenshot with the first dialog
 * over it, presses that dialog's start button, and takes a second screenshot after three seconds
 * of looper time. screenshot() draws the activity's decor view into a bitmap, lays the dialog's
 * decor view out at the same size and draws it on top, then writes a PNG under target/screens and
 * prints its path.
 */
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evnonex.newscreen.LanviTecMainActivityRetrofit;
import com.videoeditor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (mvn -B -q -Pstart test): starts the app as Android does (the Application from
 * the manifest, then the LAUNCHER activity), advances the clock through the start-up and writes
 * target/screens/*.png of what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Android creates the manifest's providers when the process starts; Robolectric leaves them to us.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.videoeditor.android.lifecycle-process");
        // A fixed ANDROID_ID is written before the activity starts, so anything that reads it
        // during start-up gets the same value on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-device");
        // The package manager's launch intent is the one a LAUNCHER entry would send, and setup()
        // runs create, start and resume and makes the activity visible.
        Activity launcher = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()))
                .setup().get();
        // Half a second of main-looper time lets posted start-up work run before the dialog is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // getLatestDialog returns null when no dialog was shown, and the click below then throws.
        Dialog terms = ShadowDialog.getLatestDialog();
        screenshot("1-launcher-terms", launcher, terms);

        terms.findViewById(R.id.button_start).performClick();
        // Three seconds of looper time let delayed work started by the button finish before the
        // second screenshot.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screenshot("2-after-start", launcher, null);
    }

    private static void screenshot(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must be visible first;
        // createBitmap rejects a zero width or height.
        int width = root.getWidth(), height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // Drawing the activity does not lay out the dialog's window, so the dialog is measured
            // and laid out at the activity's exact size before it is drawn over it.
            dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            dialogRoot.layout(0, 0, width, height);
            dialogRoot.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first run and does nothing once it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}

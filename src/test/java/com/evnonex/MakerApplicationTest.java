/*
 * A Robolectric test of the app-open ad flow across home presses. It starts the launcher with
 * preset preferences, including openAd "1", and then repeats a home-key broadcast followed by stop
 * and restart. On the third such return the loading overlay dialog must be showing and
 * MakerApplication.shouldShowOpenAd must be false, and two seconds later the overlay must be gone.
 */
package com.evnonex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evnonex.newscreen.LanviTecMainActivityRetrofit;
import com.facebook.android.VideoWithNativeAd;
import com.videoeditor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MakerApplicationTest {

    /**
     * Sends the close-system-dialogs broadcast with reason homekey, as the system does for a home
     * press, then stops the activity and later restarts it; the one-second gap lets stop-time work
     * run.
     */
    private static void pressHomeAndReturn(ActivityController<?> controller) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().start().resume();
    }

    /**
     * The latest dialog counts as the overlay only if it contains R.id.textloading; otherwise this
     * returns null.
     */
    private static Dialog loadingOverlay() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.findViewById(R.id.textloading) != null ? latest : null;
    }

    @Test
    public void afterHomePressesTheAppOpenAdIsLoadedThenShownOverTheActivityWithTheOverlay() {
        // Statics outlive a test in Robolectric's sandbox; a fresh process starts with no ad on screen.
        VideoWithNativeAd.adDisplayed = false;
        // Android creates the manifest's providers when the process starts; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.videoeditor.android.lifecycle-process");
        // A fixed ANDROID_ID is written before the activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // The preferences are written before the activity is built, so its start-up already sees
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsncondonce", false).putBoolean("LANG_SHOWN", false)
                .putBoolean("notification_req", true).putString("openAd", "1").apply();
        ActivityController<LanviTecMainActivityRetrofit> controller = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup();
        // Three seconds of looper time let start-up work finish before adEnabled is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("ads started", MakerApplication.adEnabled);

        // A return without a home press shows nothing; the first return after one prepares the ad
        // manager, the second loads an ad, the third shows it.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().start().resume();
        pressHomeAndReturn(controller);
        pressHomeAndReturn(controller);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog shown before the third return is kept so the overlay can be proven to be a
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();

        pressHomeAndReturn(controller);
        Dialog overlay = loadingOverlay();
        // The overlay must exist, differ from the earlier dialog and be showing.
        assertTrue(overlay != null && overlay != before && overlay.isShowing());
        // The flag must already be false while the overlay is up.
        assertFalse(MakerApplication.shouldShowOpenAd);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two more seconds of looper time must dismiss the overlay together with the ad.
        assertFalse("dismissed with the ad", overlay.isShowing());
    }
}

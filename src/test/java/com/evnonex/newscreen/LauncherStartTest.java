/*
 * Drives the launcher activity under Robolectric through its first-run path: the terms dialog, its
 * Start button, the language picker, and then a later launch where neither shows. Each test builds
 * the activity with setup() and then advances the main looper by fixed amounts, so that delayed
 * posts run before views and preferences are checked. Preferences written by one launch are read
 * by the next launch in the same test, which is how the second-launch case is reached. One test
 * presets those preferences instead, to start past the first-run dialog.
 */
package com.evnonex.newscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.videoeditor.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Before
    public void setUp() {
        // Every launch in these tests reads the same fixed secure Android ID, written before any
        // activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    @Test
    public void firstLaunchShowsTermsThenStartLeadsToLanguagePickerAndSecondLaunchShowsNeither() {
        LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        assertTrue(terms.isShowing());
        // A full back press, down then up, is sent to the dialog itself; the assertion after it
        // checks that the dialog stays up.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back keeps the terms dialog up", terms.isShowing());

        terms.findViewById(R.id.button_start).performClick();
        // Two seconds of main-looper time let the work posted by the Start click run before the
        // dialog, flag and layout are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertFalse(terms.isShowing());
        // The default of true makes this fail if the flag was never written, not only if it was
        // written true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("termsncondonce", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());

        // Built within the same test, this second launch reads the preferences the first launch
        // left behind.
        LanviTecMainActivityRetrofit second = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // getShownDialogs still holds the first launch's terms dialog, which is dismissed by now,
        // so only dialogs still showing are checked for a Start button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) assertTrue(dialog.findViewById(R.id.button_start) == null);
        }
        assertEquals(View.GONE, second.findViewById(R.id.langLay).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ad_loading_layout).getVisibility());
    }

    @Test
    public void anAdThatLoadsAfterTheTimeoutIsNotShownOverTheLanguagePicker() {
        LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_start).performClick();
        // The 20 s wait runs out before the ad answers.
        shadowOf(activity.loadingTimer).invokeFinish();
        // Finishing the timer at once shows the picker; three more seconds of looper time then
        // give a late ad the chance to appear, and an empty log under that tag is taken as no
        // full-screen ad.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        assertTrue("no late ad", ShadowLog.getLogsForTag("TAGShowesdAdFullScreen").isEmpty());
    }

    @Test
    public void withTheSplashAdOffTheLoadedLaunchAdGivesWayToTheLanguagePicker() {
        // These keys are read while the activity is created, so they are written before it is
        // built; the terms flag false matches what the first test saw after Start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsncondonce", false).putBoolean("notification_req", true)
                .putString("inter_splash", "0").apply();
        LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        // Every dialog shown during the test is checked, not just the latest, because a loading
        // dialog could have been opened before another one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.textloading) != null);
        }
    }

    @Test
    public void firstLaunchLeftAndResumedBeforeTheNotificationPromptIsAnsweredGoesOn() {
        ActivityController<LanviTecMainActivityRetrofit> controller = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup();
        // Idling with no time argument runs only what is due now, which is enough for the first
        // launch to request the notification permission.
        ShadowLooper.idleMainLooper();
        // The request is left unanswered, so the lifecycle steps below run while it is still
        // pending.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);

        // Leaving and returning, with state saved in between, must neither finish the activity nor
        // drop the terms dialog.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(controller.get().isFinishing());
    }
}

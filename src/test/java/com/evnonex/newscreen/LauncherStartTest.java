package com.evnonex.newscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;


import com.videoeditor.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    @Test
    public void firstLaunchShowsTermsThenStartLeadsToLanguagePicker() {
        LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        assertTrue(terms.isShowing());
        View start = terms.findViewById(R.id.button_start);
        assertNotNull(start);

        start.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertFalse(terms.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("termsncondonce", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
    }
}

/*
 * Tests the launcher activity's start-up jobs under Robolectric: the language picker, settings
 * links, the cross-promotion grid fed from a server and cached in the user preferences, the
 * push-promo dialog, the notification-permission prompt and the ad slots. The default preferences
 * decide which first-run screens show, so each test seeds them before launch, and returningUser
 * skips the terms and language steps. setUp fixes ANDROID_ID and points ApiClient at an address
 * with no listener. Tests that need real responses start a PromoServer and use its base URL
 * instead. tearDown resets the default locale, which the language test changes.
 */
package com.evnonex.newscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.videoeditor.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import testsupport.Media;
import util.Constants;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A separate preferences file named user, holding the promotion versions and the cached JSON
     * list.
     */
    private final SharedPreferences user = app.getSharedPreferences("user", 0);

    @Before
    public void setUp() {
        // A fixed ANDROID_ID, so code reading the device id gets the same value on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Nothing listens here, so fetches fail unless a test starts its own server.
        ApiClient.setBaseUrl("http://127.0.0.1:9/");
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    /** A returning user: terms accepted and the language picked, so the launch ends on the home screen. */
    private void returningUser() {
        // The first-run flags set to false mark both steps done, and notification_req true means
        // the permission was already asked.
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("LANG_SHOWN", false)
                .putBoolean("notification_req", true).apply();
    }

    private LanviTecMainActivityRetrofit launch(Intent intent) {
        LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class, intent).setup().get();
        // Two seconds of main-looper time let delayed launch work, such as the launch ad, play
        // out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Registers an activity that handles https VIEW intents so a browser resolves; before this,
     * the settings links find none.
     */
    private void registerBrowser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static Dialog dialogWith(int id) {
        // Returns the first shown dialog that contains the view id, and fails the test if none
        // does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) return dialog;
        }
        throw new AssertionError("no dialog");
    }

    private static void tap(RecyclerView list, View row) {
        // Taps the row's centre in list coordinates: down and up 50 ms apart form a tap, and the
        // idle lets the click handler run.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void languagePickerChecksOnlyTheTappedRowStoresTheChoiceAndAppliesTheLocale() {
        // LANG_SHOWN is left unset here, so the language layout appears.
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("notification_req", true).apply();
        LanviTecMainActivityRetrofit activity = launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_language);

        // Taps the second row; afterwards only row 1 may be checked.
        tap(list, list.getChildAt(1));

        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton radio = list.getChildAt(i).findViewById(R.id.radio_button);
            assertEquals("row " + i, i == 1, radio.isChecked());
        }
        // Row 1's choice is stored as its language code and index, langnew is set, and the
        // configuration locale switches at once.
        assertEquals("zh", prefs.getString("languageToLoad", null));
        assertEquals(1, prefs.getInt("radiobtnposition", -1));
        assertTrue(prefs.getBoolean("langnew", false));
        assertEquals("zh", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        activity.findViewById(R.id.donelang).performClick();
        // Done hides the picker layout.
        assertEquals(View.GONE, activity.findViewById(R.id.langLay).getVisibility());
    }

    @Test
    public void settingsLinksOpenTheBrowserOrSayThereIsNone() {
        returningUser();
        LanviTecMainActivityRetrofit activity = launch(null);
        activity.findViewById(R.id.rl_setting).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(2, popup.getListView().getAdapter().getCount());

        // With no activity resolving the link, item 0 shows a toast and starts nothing.
        popup.performItemClick(0);
        assertEquals("No browser available to open the link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        registerBrowser();
        activity.findViewById(R.id.rl_setting).performClick();
        // Once a browser is registered, item 1 opens the terms page as a VIEW intent.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://apps.example/p/terms-and-conditions.html", started.getDataString());
    }

    @Test
    public void promotionGridShowsTheServedAppsWithoutThisOneAndOpensTheirStorePage() throws Exception {
        returningUser();
        // lanvitec_share set to 1 turns the promotion grid on.
        prefs.edit().putString("lanvitec_share", "1").apply();
        try (PromoServer server = new PromoServer()) {
            ApiClient.setBaseUrl(server.baseUrl());
            // Built without launch()'s extra idle, so the wait below follows the live fetch.
            LanviTecMainActivityRetrofit activity = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
            // The fetch is done once the adapter is set and the stored version has reached 2.
            Media.waitFor(() -> grid.getAdapter() != null && user.getInt("fbOutDoingVersion", 0) == 2, 10000);

            assertEquals(1, user.getInt("fbhealthwVersion", 0));
            // The cached JSON still includes this app's own package while the grid shows three
            // items, so the adapter leaves this app out.
            assertTrue(user.getString("json_string", "").contains("com.videoeditor.android"));
            assertEquals(3, grid.getAdapter().getItemCount());
            // Waits for the rows to be laid out and the third row's icon to load before reading
            // titles.
            Media.waitFor(() -> grid.getChildCount() == 3, 5000);
            Media.waitFor(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.imageLanviTecFirst)).getDrawable() != null, 10000);
            assertEquals("Photo Frames", ((TextView) grid.getChildAt(0).findViewById(R.id.tvLanviTecFirst)).getText().toString());
            assertEquals("Music Player", ((TextView) grid.getChildAt(1).findViewById(R.id.tvLanviTecFirst)).getText().toString());

            // Tapping a row's url layout opens that app's store page as a web URL.
            grid.getChildAt(2).findViewById(R.id.urllayout).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.collage",
                    shadowOf(activity).getNextStartedActivity().getDataString());

            // Exit dialog: once the launch ad is over, back shows the apps in a horizontal list.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            activity.onBackPressed();
            // The exit dialog is the shown one with a Yes button, and its recycler lists the same
            // three apps.
            Dialog exit = dialogWith(R.id.btnYes);
            assertTrue(exit.isShowing());
            RecyclerView apps = exit.findViewById(R.id.recycler);
            assertEquals(3, apps.getAdapter().getItemCount());
            assertNotNull(exit.findViewById(R.id.btnYes));
        }
    }

    @Test
    public void promotionGridFallsBackToTheCachedListAndHidesWhenSharingIsOff() {
        returningUser();
        // A cached one-app list with an unreachable icon address; the fetch to the default base
        // URL fails, so the grid shows the cached list.
        user.edit().putString("json_string", "[{\"title\":\"Cached App\",\"packageName\":\"com.example.cached\",\"imageUrl\":\"http://127.0.0.1:9/cached.png\"}]").apply();
        prefs.edit().putString("lanvitec_share", "1").apply();
        LanviTecMainActivityRetrofit activity = launch(null);
        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        Media.waitFor(() -> grid.getAdapter() != null, 10000);
        assertEquals(1, grid.getAdapter().getItemCount());

        // Sharing is set to 0 before a second launch.
        prefs.edit().putString("lanvitec_share", "0").apply();
        LanviTecMainActivityRetrofit off = launch(null);
        RecyclerView hidden = off.findViewById(R.id.recycler_view_crosspromtion);
        // The grid is hidden and never gets an adapter, the more-apps row is hidden, and back
        // finishes at once rather than showing the exit dialog.
        Media.waitFor(() -> hidden.getVisibility() == View.GONE, 10000);
        assertNull(hidden.getAdapter());
        assertEquals(View.GONE, off.findViewById(R.id.trMorerelative).getVisibility());
        off.onBackPressed();
        assertTrue(off.isFinishing());
    }

    @Test
    public void anErrorStatusFromTheServerKeepsTheStoredVersionsAndTheCachedGrid() throws Exception {
        returningUser();
        // Version 2 is stored beforehand so the test can see that it is not overwritten.
        user.edit().putInt("fbOutDoingVersion", 2)
                .putString("json_string", "[{\"title\":\"Cached App\",\"packageName\":\"com.example.cached\",\"imageUrl\":\"http://127.0.0.1:9/cached.png\"}]").apply();
        prefs.edit().putString("lanvitec_share", "1").apply();
        try (PromoServer server = new PromoServer()) {
            // The extra path segment makes the server answer with an error status.
            ApiClient.setBaseUrl(server.baseUrl() + "gone/");
            LanviTecMainActivityRetrofit activity = launch(null);
            RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
            Media.waitFor(() -> grid.getAdapter() != null, 10000);
            // An extra second so that any late response handling has run before the checks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, grid.getAdapter().getItemCount());
            assertEquals(2, user.getInt("fbOutDoingVersion", 0));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void fcmPromoShowsTheImageStoresThePackageAndOpensTheStore() throws Exception {
        returningUser();
        try (PromoServer server = new PromoServer()) {
            // A launch intent carrying a promoted package and an image URL served by PromoServer.
            Intent intent = new Intent(app, LanviTecMainActivityRetrofit.class)
                    .putExtra(Constants.EXTRA_APP_PACKAGE, "com.example.promoted")
                    .putExtra(Constants.EXTRA_APP_IMAGE, server.baseUrl() + "icons/app1.png");
            ActivityController<LanviTecMainActivityRetrofit> controller = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class, intent).setup();
            LanviTecMainActivityRetrofit activity = controller.get();
            Dialog promo = dialogWith(R.id.ad_close);
            ImageView image = promo.findViewById(R.id.image);
            assertTrue(promo.isShowing());
            // The package is stored while the dialog shows; the close icon becomes visible later,
            // and by then the image has a drawable.
            assertEquals("com.example.promoted", app.getSharedPreferences(Constants.PREFS_NAME, 0).getString("appPackageNameFromFCM", null));
            View close = promo.findViewById(R.id.ad_close);
            Media.waitFor(() -> close.getVisibility() == View.VISIBLE, 10000);
            assertNotNull(image.getDrawable());

            // Tapping the image opens the market URI for the package, dismisses the dialog and
            // logs an analytics event naming the package.
            image.performClick();
            assertEquals("market://details?id=com.example.promoted", shadowOf(activity).getNextStartedActivity().getDataString());
            assertFalse(promo.isShowing());
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("com.example.promoted"));

            // Re-delivered to the running launcher: the dialog shows again and its close icon dismisses it.
            controller.newIntent(new Intent(intent).putExtra(Constants.EXTRA_APP_PACKAGE, "com.example.other"));
            Dialog again = ShadowDialog.getLatestDialog();
            // A new dialog instance rather than the dismissed one, and the stored package is
            // replaced by the new one.
            assertTrue(again != promo && again.findViewById(R.id.ad_close) != null);
            assertTrue(again.isShowing());
            assertEquals("com.example.other", app.getSharedPreferences(Constants.PREFS_NAME, 0).getString("appPackageNameFromFCM", null));
            View closeAgain = again.findViewById(R.id.ad_close);
            Media.waitFor(() -> closeAgain.getVisibility() == View.VISIBLE, 10000);
            closeAgain.performClick();
            assertFalse(again.isShowing());
        }
    }

    @Test
    public void notificationPermissionIsAskedOnceAndTheAnswerStored() {
        // notification_req is left unset, so the prompt is due.
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("LANG_SHOWN", false).apply();
        LanviTecMainActivityRetrofit activity = launch(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        // A denial still stores true, which marks the prompt as done, so the next launch asks
        // nothing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(prefs.getBoolean("notification_req", false));

        LanviTecMainActivityRetrofit next = launch(null);
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void grantedNotificationPermissionStoresFalse() {
        // A grant stores false; contains is also checked because an absent key would read as the
        // default.
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("LANG_SHOWN", false).apply();
        LanviTecMainActivityRetrofit activity = launch(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.contains("notification_req"));
        assertFalse(prefs.getBoolean("notification_req", true));
    }

    @Test
    public void bannerHidesItsShimmerAndANativeAdClickReloadsOnResume() {
        returningUser();
        // Full setup plus two seconds, so the banner load completes and hides its shimmer.
        ActivityController<LanviTecMainActivityRetrofit> controller = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LanviTecMainActivityRetrofit activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_shimmer).getVisibility());

        LinearLayout slot = activity.findViewById(R.id.nativeAdContainermain);
        // The native slot holds one view whose text is Ad.
        View ad = slot.getChildAt(0);
        assertEquals("Ad", ((TextView) ad).getText().toString());
        ad.performClick();
        // After the ad is clicked, a pause and resume replace it with a new view, and the slot
        // keeps exactly one child.
        controller.pause().resume();
        assertEquals(1, slot.getChildCount());
        assertTrue("reloaded", slot.getChildAt(0) != ad);
    }
}

/*
 * Tests for the main screen under Robolectric. Each test launches MainActivity through its whole
 * start-up and reads the app's "sharedPreference" store to check the launch counters, the rating
 * dialog and its buttons, the storage-permission dialog, and the three buttons that open other
 * screens. Dialogs are found through ShadowDialog's latest dialog. Preferences carry over between
 * launches within one test, so a second launch sees the counters the first one left.
 */
package com.tallaren.whatstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the app's preference file. Robolectric starts each test with an empty one.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);

    /**
     * The permission must be granted before setup(), because the screen checks it while starting;
     * without it the permission dialog appears instead. A grant lasts for the rest of the test.
     */
    private MainActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() drives the activity through create, start and resume, so everything done at
        // launch has happened by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The dialog hands its button clicks on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Fixtures.idle();
    }

    @Test
    public void firstLaunchSeedsCountersAndShowsButtonsAndBanner() {
        MainActivity activity = launch(true);
        // A first launch stores 1 in both counters and shows no dialog.
        assertEquals(1, prefs.getInt("adCounter", 0));
        assertEquals(1, prefs.getInt("rateCounter", 0));
        assertNotNull(activity.findViewById(R.id.adView));
        assertNull(ShadowDialog.getLatestDialog());

        // The second launch raises rateCounter to 2 and still shows nothing.
        launch(true);
        assertEquals(2, prefs.getInt("rateCounter", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fifthLaunchAsksForRatingAndRateAppOpensTheStore() {
        // With 4 stored, the launch raises the count to 5, the value that brings up the rating
        // dialog.
        prefs.edit().putInt("rateCounter", 4).commit();
        MainActivity activity = launch(true);
        AlertDialog dialog = latestDialog();
        assertEquals("Rate Me!", title(dialog));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.tallaren.whatstatus", intent.getDataString());
        // Choosing to rate removes rateCounter and sets rated? to true.
        assertFalse(prefs.contains("rateCounter"));
        assertTrue(prefs.getBoolean("rated?", false));

        // Once rated, later launches neither seed the counter again nor ask.
        ShadowDialog.reset();
        launch(true);
        assertFalse(prefs.contains("rateCounter"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateAppFallsBackToTheWebPageWithoutAStore() {
        // The stored 9 becomes 10 on launch, which also brings the dialog up.
        prefs.edit().putInt("rateCounter", 9).commit();
        String web = "http://play.google.com/store/apps/details?id=com.tallaren.whatstatus";
        // With activity checking on, starting an intent that nothing resolves throws. Only the web
        // page is registered, so the market link fails and the http link has to be the one that is
        // started.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        MainActivity activity = launch(true);

        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("rated?", false));
    }

    @Test
    public void remindMeLaterKeepsTheCounter() {
        prefs.edit().putInt("rateCounter", 4).commit();
        MainActivity activity = launch(true);
        // The negative button opens nothing, leaves the count at 5 and never writes rated?.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, prefs.getInt("rateCounter", 0));
        assertFalse(prefs.contains("rated?"));
    }

    @Test
    public void missingStoragePermissionIsAskedForWithCode100() {
        MainActivity activity = launch(false);
        AlertDialog dialog = latestDialog();
        assertEquals("Permission Request", title(dialog));
        // Nothing is requested until the dialog's positive button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void buttonsOpenTheirScreensAndLogTheSelection() {
        MainActivity activity = launch(true);
        // The first three children of the layout root are taken to be the Photos, Videos and Saved
        // buttons, in that order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Photos and Videos open the same screen and differ only in the Extra string. Saved opens
        // NewRecent with no extra.
        Class<?>[] screens = {TempActivity.class, TempActivity.class, NewRecent.class};
        String[] extras = {"Photos", "Videos", null};
        for (int i = 0; i < 3; i++) {
            // performClick returns true only when a click listener ran.
            assertTrue(((Button) root.getChildAt(i)).performClick());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(extras[i], intent.getStringExtra("Extra"));
        }
        // Each click is expected to leave one FirebaseAnalytics log line starting with
        // select_content, which makes three in all.
        long logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("select_content")).count();
        assertEquals(3, logged);
    }
}

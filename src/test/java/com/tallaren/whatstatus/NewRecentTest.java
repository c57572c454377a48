/*
 * Tests for the saved-status screen NewRecent and its twin RecentActivity, which list the files of
 * the WhatStatus folder as a grid of three cells a row. Each test writes files with save(), opens
 * the screen through MainActivity's GoSaved the way a user would, then finds cells by their
 * CheckBox label through cells(). Two shadows are installed: one lets VideoView keep its uri, and
 * the other makes MediaStore.Images.Media.getBitmap decode the real file. The tests check deletes,
 * the adCounter and adResizedCounter preferences, and the screen closing, through the files on
 * disk, toasts and isFinishing.
 */
package com.tallaren.whatstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Fixtures.RealVideoView.class, NewRecentTest.DecodingMediaStore.class})
public class NewRecentTest {

    /** The host's getBitmap gives a blank bitmap; a device's decodes the stream. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The uri is opened through the resolver and decoded. The result is null when the
            // bytes are not an image, and the stream is closed either way.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
    private File saved;

    @Before
    public void setUp() throws Exception {
        // This runs before anything in the test can build a content uri.
        Fixtures.resetFileProvider();
        // The permission is granted before any screen opens, so the permission dialog never
        // appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test starts with an existing, empty WhatStatus folder. The empty-folder test
        // deletes it to cover the missing case.
        saved = Fixtures.folder("WhatStatus");
    }

    /** Opens the saved screen the way the app does, from the main screen's Saved button. */
    private NewRecent open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.GoSaved(null);
        // The intent that GoSaved started is replayed to build NewRecent, so the screen gets
        // exactly what the main screen sends. Opening MainActivity also seeds adCounter to 1 the
        // first time a test opens it.
        return Robolectric.buildActivity(NewRecent.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void save(String... names) throws IOException {
        for (String name : names) {
            // The suffix picks the content. A .jpg or .png name gets a real 90 x 60 image in that
            // format. Any other name, such as c.mp4 or d.txt, gets a short text like "bytes of
            // c.mp4".
            if (name.endsWith(".jpg") || name.endsWith(".png")) {
                Fixtures.image(saved, name, name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, 60);
            } else {
                Fixtures.file(saved, name, "bytes of " + name);
            }
        }
    }

    /** Each cell's children by the name on its CheckBox; a cell with no CheckBox under "". */
    private static Map<String, LinearLayout> cells(Activity activity) {
        Map<String, LinearLayout> cells = new HashMap<>();
        LinearLayout grid = activity.findViewById(R.id.motherLL);
        for (int i = 0; i < grid.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                LinearLayout cell = (LinearLayout) row.getChildAt(j);
                // A cell with exactly two children is read as a preview plus a CheckBox and is
                // keyed by the box's label. All cells without a box share the key "", and cells
                // with repeated labels share a key too, so only the last cell for each key is
                // kept.
                cells.put(cell.getChildCount() == 2 ? ((CheckBox) cell.getChildAt(1)).getText().toString() : "", cell);
            }
        }
        return cells;
    }

    @Test
    public void savedFilesShowAsAGridOfThreeCellsARow() throws Exception {
        save("a.jpg", "b.png", "c.mp4", "d.txt");
        NewRecent activity = open();

        LinearLayout grid = activity.findViewById(R.id.motherLL);
        // Four files at three a row give two rows: three cells, then one.
        assertEquals(2, grid.getChildCount());
        assertEquals(3, ((LinearLayout) grid.getChildAt(0)).getChildCount());
        Map<String, LinearLayout> cells = cells(activity);
        // d.txt is neither an image nor a video, so its cell is left empty.
        assertEquals(0, cells.get("").getChildCount());
        for (String image : new String[]{"a.jpg", "b.png"}) {
            // The thumbnails come from files decoded through DecodingMediaStore.
            assertNotNull(((BitmapDrawable) ((ImageView) cells.get(image).getChildAt(0)).getDrawable()).getBitmap());
        }
        VideoView video = (VideoView) cells.get("c.mp4").getChildAt(0);
        assertEquals(new File(saved, "c.mp4").getPath(), Fixtures.videoUri(video).getPath());
    }

    @Test
    public void touchingACellPreviewsItUntilTouchedAgain() throws Exception {
        save("a.jpg", "c.mp4");
        Map<String, LinearLayout> cells = cells(open());

        ImageView image = (ImageView) cells.get("a.jpg").getChildAt(0);
        Fixtures.touch(image);
        Dialog photo = ShadowDialog.getLatestDialog();
        // The touch shows the dialog, but its preview bitmap is set only by posted work, which is
        // why the test idles before reading it.
        Fixtures.idle();
        ImageView preview = photo.findViewById(R.id.imageDialog);
        // The preview shows the cell's own Bitmap object, not a second decode.
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Touching the dialog's root view dismisses it.
        Fixtures.touch(photo.findViewById(R.id.dialogParent2));
        assertFalse(photo.isShowing());

        // The video dialog needs no idle: it is showing and has its uri straight after the touch.
        Fixtures.touch(cells.get("c.mp4").getChildAt(0));
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertEquals(new File(saved, "c.mp4").getPath(), Fixtures.videoUri(video.findViewById(R.id.videoDialog)).getPath());
        Fixtures.touch(video.findViewById(R.id.dialogParent));
        assertFalse(video.isShowing());
    }

    @Test
    public void deleteRemovesTheCheckedFilesAndRebuildsTheGrid() throws Exception {
        save("a.jpg", "b.png", "c.mp4", "e.jpg");
        NewRecent activity = open();
        Map<String, LinearLayout> cells = cells(activity);
        ((CheckBox) cells.get("a.jpg").getChildAt(1)).setChecked(true);
        ((CheckBox) cells.get("c.mp4").getChildAt(1)).setChecked(true);

        activity.findViewById(R.id.imgDelete).performClick();
        assertEquals(2, saved.list().length);
        assertTrue(new File(saved, "b.png").exists() && new File(saved, "e.jpg").exists());
        assertEquals(2, cells(activity).size());
        // A deleted video counts toward the number of Photos in the toast as well.
        assertEquals("2 Photos Deleted Successfully.", ShadowToast.getTextOfLatestToast());
        // The open seeded adCounter to 1, and this delete raised it to 2.
        assertEquals(2, prefs.getInt("adCounter", 0));

        // Checking every remaining cell and deleting them empties the folder, and the screen then
        // closes.
        for (LinearLayout cell : cells(activity).values()) {
            ((CheckBox) cell.getChildAt(1)).setChecked(true);
        }
        activity.findViewById(R.id.imgDelete).performClick();
        assertEquals(0, saved.list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCellWithNoCheckBoxStopsNoDeleteOnEitherScreen() throws Exception {
        // The same steps run on NewRecent, then on RecentActivity, with the files written again
        // for the second pass.
        for (int twin = 0; twin < 2; twin++) {
            save("a.jpg", "b.png", "d.txt");
            // This makes sure the toast checked below belongs to this pass.
            ShadowToast.reset();
            Activity activity = twin == 0 ? open() : Robolectric.buildActivity(RecentActivity.class).setup().get();
            ((CheckBox) cells(activity).get("a.jpg").getChildAt(1)).setChecked(true);
            ((CheckBox) cells(activity).get("b.png").getChildAt(1)).setChecked(true);

            activity.findViewById(R.id.imgDelete).performClick();
            // This lets a delete that waits on posted work finish before the checks.
            Fixtures.idle();
            assertArrayEquals(new String[]{"d.txt"}, saved.list());
            // Only d.txt's empty cell is left, under "", and it did not stop the two checked files
            // from being deleted.
            assertEquals(1, cells(activity).size());
            assertEquals("2 Photos Deleted Successfully.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void everyFifthDeleteWaitsForTheInterstitial() throws Exception {
        save("a.jpg", "b.png");
        NewRecent activity = open();
        // The count is set after open(), so the value seeded at launch does not replace it.
        prefs.edit().putInt("adCounter", 5).commit();
        ((CheckBox) cells(activity).get("a.jpg").getChildAt(1)).setChecked(true);

        activity.findViewById(R.id.imgDelete).performClick();
        // At 5 the delete waits: the counter has already moved to 6, but the file stays until the
        // posted work runs.
        assertTrue(new File(saved, "a.jpg").exists());
        assertEquals(6, prefs.getInt("adCounter", 0));
        Fixtures.idle();
        assertFalse(new File(saved, "a.jpg").exists());

        ((CheckBox) cells(activity).get("b.png").getChildAt(1)).setChecked(true);
        // At 6 the delete happens within the click.
        activity.findViewById(R.id.imgDelete).performClick();
        assertFalse(new File(saved, "b.png").exists());
    }

    @Test
    public void nothingSavedClosesTheScreen() {
        // The folder is empty, so delete succeeds and the first open meets a missing folder; the
        // second open meets an empty one.
        assertTrue(saved.delete());
        assertTrue(open().isFinishing());
        assertEquals("You Don't Have Any Saved Status", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Fixtures.folder("WhatStatus");
        assertTrue(open().isFinishing());
        assertEquals("You Don't Have Any Saved Status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpCloseTheScreenWithTheInterstitialOnEveryFifth() throws Exception {
        save("a.jpg");
        // The count before each close decides what happens. At 4 the screen closes at once and the
        // count becomes 5. At 5 it waits for the posted work and becomes 6. At 6 it closes at once
        // and becomes 7. At 10 it waits again.
        prefs.edit().putInt("adResizedCounter", 4).commit();
        NewRecent activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(5, prefs.getInt("adResizedCounter", 0));

        activity = open();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Fixtures.idle();
        assertTrue(activity.isFinishing());

        activity = open();
        // The action bar shows the up arrow, and its home item closes the screen the same way back
        // does.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(7, prefs.getInt("adResizedCounter", 0));

        prefs.edit().putInt("adResizedCounter", 10).commit();
        activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());
        Fixtures.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderTwinStartsWithTheSameGrid() throws Exception {
        save("a.jpg", "c.mp4");
        // This screen is built directly, with no intent from the main screen.
        RecentActivity activity = Robolectric.buildActivity(RecentActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.imgDelete));
        assertEquals(2, cells(activity).size());
        assertTrue(cells(activity).get("a.jpg").getChildAt(0) instanceof ImageView);
        assertTrue(cells(activity).get("c.mp4").getChildAt(0) instanceof VideoView);
    }
}

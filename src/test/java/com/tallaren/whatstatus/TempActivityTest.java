/*
 * Tests for TempActivity, which lists the status files in WhatsApp/Media/.Statuses and lets the
 * user preview, save or share them. The "Extra" intent string picks photos or videos. Each test
 * writes status files, opens the screen with that extra, and walks the motherLL layout to reach a
 * row's preview and buttons. Saves are checked through the WhatStatus folder, the MediaStore
 * inserts the shadow resolver records, toasts and the adResizedCounter preference, and shares are
 * checked through the chooser intent. ScannerCallsBack makes MediaScannerConnection.scanFile
 * answer within the call, so a flow that waits on a scan finishes inside the click.
 */
package com.tallaren.whatstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Fixtures.RealVideoView.class, TempActivityTest.ScannerCallsBack.class})
public class TempActivityTest {

    /** Robolectric's scanner never calls back; a device's does, with the scanned file's uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerCallsBack {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
    // The folder is not created here. The app makes it when saving, or a test makes it to seed
    // earlier saves.
    private final File saved = new File(Environment.getExternalStorageDirectory(), "WhatStatus");

    @Before
    public void setUp() throws Exception {
        Fixtures.resetFileProvider();
        // A device's BitmapFactory gives null for what is not an image; the host's gives a blank one unless told.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private static File statuses() {
        // This creates the status folder on every call, and the folder may already exist.
        return Fixtures.folder("WhatsApp/Media/.Statuses");
    }

    private static void photo() throws IOException {
        Fixtures.image(statuses(), "a.jpg", Bitmap.CompressFormat.JPEG, 300, 200);
    }

    private TempActivity open(String extra) {
        Intent intent = new Intent(app, TempActivity.class).putExtra("Extra", extra);
        // The Extra string chooses between photos and videos.
        return Robolectric.buildActivity(TempActivity.class, intent).setup().get();
    }

    private static View row(TempActivity activity, int n) {
        // Rows sit at even indexes. Two files give four children, so each row is followed by one
        // more view, and row 1 is child 2.
        return ((LinearLayout) activity.findViewById(R.id.motherLL)).getChildAt(2 * n);
    }

    private static Bitmap thumbnail(RelativeLayout row) {
        // A photo row's first child is its ImageView.
        return ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static View videoButton(View row, int n) {
        // A video row's second child holds its buttons: 0 saves and 1 shares.
        return ((LinearLayout) ((LinearLayout) row).getChildAt(1)).getChildAt(n);
    }

    private static VideoView video(View row) {
        // A video row's first child is a RelativeLayout that wraps the VideoView.
        return (VideoView) ((RelativeLayout) ((LinearLayout) row).getChildAt(0)).getChildAt(0);
    }

    private List<ShadowContentResolver.InsertStatement> inserts() {
        // These are the inserts the shadow resolver recorded, in the order they were made.
        return shadowOf(app.getContentResolver()).getInsertStatements();
    }

    private static Intent shared(TempActivity activity) {
        // Sharing is expected to go through a chooser that wraps an ACTION_SEND intent, and that
        // intent is returned for further checks.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void photosGetOneThumbnailRowPerImageInItsOwnShape() throws Exception {
        photo();
        Fixtures.image(statuses(), "b.png", Bitmap.CompressFormat.PNG, 120, 240);
        // With invalid data disallowed, this file decodes to null and gets no row, so the two
        // images give four children.
        Fixtures.file(statuses(), "notes.txt", "not an image");
        TempActivity activity = open("Photos");

        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.motherLL)).getChildCount());
        Set<String> sizes = new HashSet<>();
        for (int n = 0; n < 2; n++) {
            RelativeLayout row = (RelativeLayout) row(activity, n);
            assertEquals(3, row.getChildCount());
            // The sizes are collected as a set because file listing order is not fixed. Each
            // thumbnail keeps its image's own size.
            sizes.add(thumbnail(row).getWidth() + "x" + thumbnail(row).getHeight());
        }
        assertEquals(Set.of("300x200", "120x240"), sizes);
    }

    @Test
    public void savingAPhotoWritesAJpegOfItsThumbnail() throws Exception {
        photo();
        // At 3 no interstitial comes first, so the save completes inside the click and the count
        // goes to 4.
        prefs.edit().putInt("adResizedCounter", 3).commit();
        RelativeLayout row = (RelativeLayout) row(open("Photos"), 0);

        // Child 0 is the thumbnail, 1 is the save button and 2 is the share button.
        row.getChildAt(1).performClick();
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Image-\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved file is a JPEG whatever the source
        // format was.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        Bitmap written = BitmapFactory.decodeFile(files[0].getPath());
        // The file is written at the thumbnail's full 300 x 200.
        assertEquals(300, written.getWidth());
        assertEquals(200, written.getHeight());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        // The MediaStore row points at the written file through its DATA column.
        assertEquals(files[0].getPath(), inserts().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("Image Successfully Saved.You Can View in Phone Gallery.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs.getInt("adResizedCounter", 0));
    }

    @Test
    public void savingAPhotoKeepsEveryEarlierSave() throws Exception {
        photo();
        prefs.edit().putInt("adResizedCounter", 3).commit();
        saved.mkdirs();
        // These are ten thousand earlier saves, each holding the 7 bytes of "earlier".
        for (int n = 0; n < 10000; n++) {
            Fixtures.file(saved, "Image-" + n + ".jpg", "earlier");
        }

        ((RelativeLayout) row(open("Photos"), 0)).getChildAt(1).performClick();
        // The new save takes a name that none of them holds, and none of them is overwritten.
        assertEquals(10001, saved.list().length);
        for (int n = 0; n < 10000; n++) {
            assertEquals(7, new File(saved, "Image-" + n + ".jpg").length());
        }
    }

    @Test
    public void interstitialComesFirstOnCountOneAndEvenCounts() throws Exception {
        photo();
        // Starting at 1, counts 1 and 2 make the save wait for posted work, so the insert shows
        // only after idle. Count 3 saves at once, and the counter ends at 4.
        prefs.edit().putInt("adResizedCounter", 1).commit();
        View save = ((RelativeLayout) row(open("Photos"), 0)).getChildAt(1);

        for (int count = 1; count <= 2; count++) {
            save.performClick();
            // Before idle, the new insert is not there yet.
            assertEquals(count - 1, inserts().size());
            Fixtures.idle();
            assertEquals(count, inserts().size());
        }
        save.performClick();
        assertEquals(3, inserts().size());
        assertEquals(4, prefs.getInt("adResizedCounter", 0));
    }

    @Test
    public void sharingAPhotoSharesTheSavedCopy() throws Exception {
        photo();
        TempActivity activity = open("Photos");

        ((RelativeLayout) row(activity, 0)).getChildAt(2).performClick();
        // This runs what the share click posted before the chooser is read.
        Fixtures.idle();
        Intent send = shared(activity);
        assertEquals("image/*", send.getType());
        // The share points at the saved copy, not at the status file.
        File copy = saved.listFiles()[0];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This is a content uri under the app's FileProvider authority and its external root,
        // which is why setUp clears the provider cache.
        assertEquals("content://com.tallaren.whatstatus.fileprovider/external/WhatStatus/" + copy.getName(), stream.toString());
        // Decoding through the resolver shows that the uri reaches a readable image.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void videosGetOneRowPerMp4() throws Exception {
        // Only the .mp4 suffix selects these files; their bytes are plain text.
        File first = Fixtures.file(statuses(), "a.mp4", "first");
        File second = Fixtures.file(statuses(), "b.mp4", "second");
        Fixtures.file(statuses(), "c.txt", "not a video");
        TempActivity activity = open("Videos");

        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.motherLL)).getChildCount());
        // Both sides are sorted because listing order is not fixed.
        assertEquals(List.of(first.getPath(), second.getPath()).stream().sorted().toList(),
                List.of(Fixtures.videoUri(video(row(activity, 0))).getPath(),
                        Fixtures.videoUri(video(row(activity, 1))).getPath()).stream().sorted().toList());
    }

    @Test
    public void savingAVideoCopiesItByteForByte() throws Exception {
        File status = Fixtures.file(statuses(), "a.mp4", "video bytes");
        // At 3 the save is done inside the click.
        prefs.edit().putInt("adResizedCounter", 3).commit();

        videoButton(row(open("Videos"), 0), 0).performClick();
        File copy = new File(saved, "a.mp4");
        // The copy keeps the status file's name and its exact bytes, unlike a photo save, which is
        // renamed.
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        ContentValues values = inserts().get(0).getContentValues();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        assertEquals(copy.getPath(), values.getAsString(MediaStore.Video.Media.DATA));
        assertEquals("Successfully Saved To /WhatStatus/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAVideoCopiesItAndSharesTheScannedCopy() throws Exception {
        Fixtures.file(statuses(), "a.mp4", "video bytes");
        TempActivity activity = open("Videos");

        // The share button copies the file first and then shares it.
        videoButton(row(activity, 0), 1).performClick();
        Fixtures.idle();
        assertTrue(new File(saved, "a.mp4").exists());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        Intent send = shared(activity);
        assertEquals("video/*", send.getType());
        // The stream is the file uri that the scanner callback supplies, not a FileProvider uri as
        // with photos.
        assertEquals(Uri.fromFile(new File(saved, "a.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void touchingAThumbnailPreviewsItUntilTouchedAgain() throws Exception {
        photo();
        RelativeLayout row = (RelativeLayout) row(open("Photos"), 0);

        // The preview dialog shows at once, but its bitmap is set by posted work, which is why the
        // test idles.
        Fixtures.touch(row.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Fixtures.idle();
        ImageView preview = dialog.findViewById(R.id.imageDialog);
        // The preview holds the thumbnail's own Bitmap.
        assertSame(thumbnail(row), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Touching the photo dialog's root closes it; for the video dialog the root is
        // dialogParent.
        Fixtures.touch(dialog.findViewById(R.id.dialogParent2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void touchingAVideoPlaysItUntilTouchedAgain() throws Exception {
        File status = Fixtures.file(statuses(), "a.mp4", "video bytes");

        Fixtures.touch(video(row(open("Videos"), 0)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(status.getPath(), Fixtures.videoUri(dialog.findViewById(R.id.videoDialog)).getPath());
        Fixtures.touch(dialog.findViewById(R.id.dialogParent));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingOrEmptyStatusFolderClosesTheScreen() {
        String message = "You Don't have Whatsapp Installed, Or No Recent Status.";
        // With no status folder at all, the screen closes with this toast.
        assertTrue(open("Photos").isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An existing but empty folder closes the screen the same way.
        statuses();
        assertTrue(open("Videos").isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleSizeFollowsTheShorterSide() {
        // These cases pin calculateInSampleSize for a 1080 x 1920 request.
        int[][] cases = {
                // width, height, expected, for a request of 1080 x 1920
                {4000, 3000, 2}, {2160, 3840, 2}, {1000, 800, 1}, {3000, 500, 0}, {-1, -1, 1}};
        // Only outWidth and outHeight are set, as a bounds-only decode would leave them. The 3000
        // x 500 case expects 0, which BitmapFactory treats as 1. The -1 x -1 case, which is what a
        // failed bounds decode reports, expects 1.
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(c[2], TempActivity.calculateInSampleSize(options, 1080, 1920));
        }
    }
}

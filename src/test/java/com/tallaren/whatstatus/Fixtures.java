/*
 * Helpers shared by the screens' Robolectric tests. They create folders and files under the
 * emulated external storage, clear FileProvider's static cache, drain the main looper, tap a view
 * and read a VideoView's private uri. RealVideoView takes effect only in test classes that list it
 * in their @Config shadows, and videoUri depends on it, since the field it reads is the one the
 * app sets.
 */
package com.tallaren.whatstatus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Files on external storage and the host's differences from a device, shared by the screens' tests. */
final class Fixtures {

    /** Robolectric's own VideoView shadow keeps no mUri, which the app reads: this one lets the real code run. */
    @Implements(VideoView.class)
    public static class RealVideoView extends ShadowSurfaceView {
    }

    static File folder(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        // The result of mkdirs is ignored, so a folder that already exists is fine, and the same
        // path comes back on every call.
        dir.mkdirs();
        return dir;
    }

    static File image(File dir, String name, Bitmap.CompressFormat format, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 matters only for JPEG, since PNG output is lossless and ignores it. The
            // stream is closed before the file is returned, so callers always read a complete
            // image.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    static File file(File dir, String name, String text) throws IOException {
        // The bytes come from the platform default charset and replace any earlier content. For
        // ASCII text the length equals the character count, so "earlier" gives a 7-byte file.
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has a new one. */
    static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs what the app, a dialog or the ad stand-in posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at the same time and at point (1, 1) go straight to the view, which is
        // enough for a touch listener that reacts to either action.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static Uri videoUri(VideoView view) throws Exception {
        // This is a private field of the framework VideoView, and it stays null until a uri or
        // path is set.
        Field uri = VideoView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        return (Uri) uri.get(view);
    }
}

/*
 * Test helpers for Robolectric that prepare storage, write real image files and drive the main
 * looper. setUp wipes and recreates target/device, points both external storage roots at it and
 * registers MediaStoreProvider under the authority media. The other helpers advance the main
 * looper by set amounts, so posted work, tap timeouts and animations run in a known order.
 */
package com.dordavo.pip.camera.effects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The device the tests and the start command run the app on: external storage in target/device,
 * with the media-store stand-in registered.
 */
public class Device {
    /**
     * Resolved once against the working directory, so every test uses the same absolute folder.
     */
    public static final File STORAGE = new File("target/device").getAbsoluteFile();
    public static final File PICTURES = new File(STORAGE, "Pictures");

    /**
     * Empties the device's storage and points Android's external storage at it.
     */
    public static void setUp() {
        // The recursive delete leaves nothing from an earlier test behind.
        delete(STORAGE);
        PICTURES.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // The public root is the storage root too, so Pictures resolves to PICTURES.
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children are gone, because a folder that still holds files can't be
        // deleted. A failed delete is not reported.
        file.delete();
    }

    /**
     * Writes a real image file of one colour.
     */
    public static File image(File file, int width, int height) throws IOException {
        // ImageIO doesn't create folders, so the parents are made first.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        String name = file.getName();
        // The format follows the extension, so any name not ending in .png is written as JPEG.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, so a condition that never holds lets the test's own assertion fail
        // instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Advancing the clock runs what is due, and the short real sleep gives background
            // threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The last idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A single tap, confirmed once no second tap follows.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at (10,10), 50 ms apart, which is short enough to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waiting 500 ms passes the double-tap timeout, so the gesture detector confirms the
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Draws the screen frame by frame for a second, as Android does while views animate.
     */
    public static Bitmap settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the activity must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms each is about one second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * The texts of the shown views under this one, one a line.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Hidden views and empty texts are skipped. Children of a hidden parent are visited, but
        // isShown is false for them as well.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}

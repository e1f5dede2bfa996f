/*
 * Copies each file named in the images property into the app's save folder, maps the screen
 * property to an activity class and its intent, and builds that activity as Android starts one. It
 * then lets the main looper and other threads run for a while, takes the bitmap Device.settle
 * returns as the screenshot, and prints the texts found on screen.
 */
package com.dordavo.pip.camera.effects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts one screen of the app under Robolectric as Android does, writes a screenshot to
 * target/screenshots/SCREEN.png and prints the texts on screen. Not a test: the test command
 * doesn't run it. See the README for the command.
 * <p>
 * -Dscreen=saved|picker|viewer|save, -Dimages=a comma list of image files, copied into the
 * device's Pictures/PipEffect before the start; the viewer pages over them from -Dindex, the save
 * screen shows the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Device.setUp();
        ArrayList<String> images = new ArrayList<>();
        // An unset property splits into one empty string, which the isEmpty check skips, so
        // nothing is copied.
        for (String path : System.getProperty("images", "").split(",")) {
            if (!path.isEmpty()) {
                // Only the file name is kept, so of two inputs with the same name the later copy
                // wins.
                File copy = new File(StorageHelper.saveFolderPath, new File(path).getName());
                copy.getParentFile().mkdirs();
                Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                images.add(copy.getAbsolutePath());
            }
        }
        String screen = System.getProperty("screen", "saved");
        // Any screen value other than picker, viewer or save starts the saved grid with an empty
        // intent, yet the PNG is still named after that value.
        Class<? extends Activity> type = SavedActivity.class;
        Intent intent = new Intent();
        if (screen.equals("picker")) {
            type = ImagePickerActivity.class;
        } else if (screen.equals("viewer")) {
            type = ImageActivity.class;
            intent.putExtra("index", Integer.getInteger("index", 0)).putStringArrayListExtra("list", images);
        } else if (screen.equals("save")) {
            type = SaveActivity.class;
            // Needs at least one image: with none, get(0) throws before the activity starts.
            intent.setData(Uri.fromFile(new File(images.get(0))));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // gives the loads on other threads time to finish
        for (int i = 0; i < 20; i++) {
            // Each round advances the main looper's clock 100 ms and sleeps 50 ms of real time, so
            // 2 s and about 1 s over the 20 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Bitmap screenshot = Device.settle(activity);
        File png = new File("target/screenshots/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png + "\n" + Device.texts(activity.getWindow().getDecorView()));
    }
}

/*
 * Opens the save screen on a 300x200 image in Pictures/PipEffect, waiting each time for its
 * background load. The tests check the shown image and the toggled bar, subsampling by the shared
 * BitmapLoader and an unreadable file, sharing to an installed or missing app through a content
 * URI, and the set-as, rate and home menu actions.
 */
package com.dordavo.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.AppConstants;
import com.BitmapLoader;
import com.framographyapps.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private File image;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        image = Device.image(new File(Device.PICTURES, "PipEffect/saved.jpg"), 300, 200);
    }

    private SaveActivity start(Uri data) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).setData(data);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // The load runs on loadThread, so the helper waits for that thread to end before any
        // assertion.
        Device.idleUntil(() -> !save.loadThread.isAlive());
        return save;
    }

    /**
     * Clicks the first view whose text matches; with no match, get(0) throws
     * IndexOutOfBoundsException.
     */
    private void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsTheImageAndTapTogglesTheBar() throws Exception {
        SaveActivity save = start(Uri.fromFile(image));
        // Starting the screen also creates the hidden .temp folder beside the saved image.
        assertTrue(new File(Device.PICTURES, "PipEffect/.temp").isDirectory());
        assertEquals(image.getPath(), AppConstants.savedImagePath);
        Bitmap shown = ((BitmapDrawable) save.imageView.getDrawable()).getBitmap();
        // A width of 300 shows the bitmap on screen was not scaled down.
        assertEquals(300, shown.getWidth());
        assertTrue(Device.texts(save.getWindow().getDecorView()).contains("Pinch to zoom picture"));

        // A tap toggles the action bar, hiding it from its shown state.
        Device.tap(save.imageView);
        assertFalse(save.actionBar.isShowing());
    }

    @Test
    public void largeImagesAreSubsampledAndUnreadableOnesLeaveTheViewEmpty() throws Exception {
        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(RuntimeEnvironment.getApplication(),
                Uri.fromFile(image), 100, 100);
        // 300x200 into a 100x100 bound gives 75x50, both sides divided by 4 with the ratio kept;
        // halving alone, 150x100, would still be wider than the bound.
        assertEquals(75, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        // A missing file leaves the view without a drawable, and the screen stays open rather than
        // finishing.
        SaveActivity save = start(Uri.fromFile(new File(Device.PICTURES, "missing.png")));
        assertNull(save.imageView.getDrawable());
        assertFalse(save.isFinishing());
    }

    @Test
    public void sharesToTheInstalledAppOrSaysItIsMissing() throws Exception {
        // Registers a package with an ACTION_SEND image activity so the Facebook button resolves
        // to that composer.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(composer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(composer, filter);
        SaveActivity save = start(Uri.fromFile(image));

        click(save, "Facebook");
        Intent shared = shadowOf(save).getNextStartedActivity();
        assertEquals(composer, shared.getComponent());
        // The stream is a content URI from the app's file provider, the file's external path
        // following the authority, not a file URI.
        assertEquals(Uri.parse("content://com.framographyapps.pipcamera.provider/external/Pictures/PipEffect/saved.jpg"),
                shared.getParcelableExtra(Intent.EXTRA_STREAM));

        click(save, "Twitter");
        assertEquals("Twitter not Installed", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes each intent, so null means the missing app started
        // nothing.
        assertNull(shadowOf(save).getNextStartedActivity());

        click(save, "Share");
        Intent chooser = shadowOf(save).getNextStartedActivity();
        // Share opens a chooser that wraps the ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void menuGoesHomeSetsAsAndRates() throws Exception {
        SaveActivity save = start(Uri.fromFile(image));
        shadowOf(save).clickMenuItem(R.id.menu_setas);
        // Set as goes through a chooser wrapping ACTION_ATTACH_DATA on a content URI.
        Intent setAs = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());

        shadowOf(save).clickMenuItem(R.id.menu_rate_app);
        // Rate opens the store page for the app's own package id.
        assertEquals(Uri.parse("market://details?id=com.framographyapps.pipcamera"),
                shadowOf(save).getNextStartedActivity().getData());

        shadowOf(save).clickMenuItem(R.id.menu_home);
        // Home closes the screen with RESULT_OK for the caller.
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
    }
}

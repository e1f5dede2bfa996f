/*
 * Robolectric tests of ImageActivity and of TouchImageView's matrix. Before each test, storage is
 * rebuilt and three 30x20 images are written into Pictures/PipEffect. Each activity test then
 * starts ImageActivity with the extras index and list. Helpers find the page at the pager's scroll
 * position and delete the current image through its menu item and the confirmation dialog.
 */
package com.dordavo.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import com.dordavo.pip.camera.effects.views.TouchImageView;
import com.framographyapps.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    /**
     * Absolute paths in the order written. A test may edit the list before start() to pass a
     * missing file or fewer images.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        for (String name : new String[] {"a.png", "b.jpg", "c.png"}) {
            paths.add(Device.image(new File(Device.PICTURES, "PipEffect/" + name), 30, 20).getAbsolutePath());
        }
    }

    private ImageActivity start(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("index", index).putStringArrayListExtra("list", paths);
        // setup() takes the activity through create, start, resume and visible, so the pager is
        // laid out before the test reads it.
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    private View page(ImageActivity viewer) {
        for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
            View page = viewer.viewPager.getChildAt(i);
            // The pager keeps neighbouring pages as children too. The page on screen is the child
            // whose left edge equals the scroll offset.
            if (page.getLeft() == viewer.viewPager.getScrollX()) {
                return page;
            }
        }
        // Returns null while no child sits at the scroll offset, such as during a scroll.
        return null;
    }

    private void delete(ImageActivity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        // Idling lets the menu action show its dialog before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the delete and the pager update finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesFromTheGivenIndexAndTapTogglesTheBar() throws Exception {
        ImageActivity viewer = start(1);
        // Index 1 of three images gives the title 2/3, counted from 1.
        assertEquals("2/3", viewer.getTitle().toString());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertTrue(Device.texts(viewer.getWindow().getDecorView()).contains("Pinch to zoom picture"));
        TouchImageView image = page(viewer).findViewById(R.id.imgZoomView);
        // The page's image arrives after work off the main thread, so the test waits for a
        // drawable.
        Device.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // A confirmed single tap hides the action bar. A back press then shows it again instead of
        // closing.
        Device.tap(image);
        assertFalse(viewer.actionBar.isShowing());
        viewer.onBackPressed();
        assertTrue(viewer.actionBar.isShowing());
        assertFalse(viewer.isFinishing());

        viewer.viewPager.setCurrentItem(2);
        assertEquals("3/3", viewer.getTitle().toString());
        // Drawing frames for a second lets the page change animate, so the transformer sets the
        // alpha of the outgoing page.
        Device.settle(viewer);
        // The other of the first two children is the page that slid away.
        View left = page(viewer) == viewer.viewPager.getChildAt(0) ? viewer.viewPager.getChildAt(1) : viewer.viewPager.getChildAt(0);
        assertTrue("the page that slid away fades", left.getAlpha() < 1);
    }

    @Test
    public void showsTheErrorWhenAFileCantBeLoaded() throws Exception {
        // Points at a file that was never written.
        paths.set(0, new File(Device.PICTURES, "gone.png").getAbsolutePath());
        ImageActivity viewer = start(0);
        ViewSwitcher switcher = page(viewer).findViewById(R.id.viewSwicher);
        // Child 0 of the page's switcher is the one shown when loading fails.
        Device.idleUntil(() -> switcher.getDisplayedChild() == 0);
        assertEquals(0, switcher.getDisplayedChild());
    }

    @Test
    public void zoomStaysInBoundsAndTheImageCoversTheView() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        // A 200x100 view with a 100x100 bitmap fits at scale 1.
        view.layout(0, 0, 200, 100);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        float[] values = new float[9];
        // 10 clamps to MAX_ZOOM, so the scale is 4 and the image is 400x400.
        view.setZoom(10);
        // The centre (2,-1) clamps to x 0.75 and y 0.125. The image's right edge then meets the
        // view's right edge (x = 200 - 400) and its top meets the top (y = 50 - 50 = 0).
        view.setScrollPosition(2, -1);
        view.getImageMatrix().getValues(values);
        assertEquals(TouchImageView.MAX_ZOOM, values[Matrix.MSCALE_X], 0.001);
        assertEquals(200 - 400, values[Matrix.MTRANS_X], 0.001);
        assertEquals(0, values[Matrix.MTRANS_Y], 0.001);

        // 0.1 clamps to MIN_ZOOM. The 100 px image is narrower than the 200 px view, so it is
        // centred at x 50.
        view.setZoom(0.1f);
        view.getImageMatrix().getValues(values);
        assertEquals(1, values[Matrix.MSCALE_X], 0.001);
        assertEquals(50, values[Matrix.MTRANS_X], 0.001);
    }

    @Test
    public void deletingDropsThePageAndReportsIt() throws Exception {
        ImageActivity viewer = start(1);
        String deleted = paths.get(1);
        delete(viewer);
        assertFalse(new File(deleted).exists());
        // Two pages remain and the title recounts: index 1 of two gives 2/2.
        assertEquals(2, viewer.pagerAdapter.getCount());
        assertEquals("2/2", viewer.getTitle().toString());
        // Back after a delete finishes the viewer with RESULT_OK.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void deletingTheOnlyImageClosesTheViewer() throws Exception {
        // Leaves only a.png.
        paths.subList(1, 3).clear();
        ImageActivity viewer = start(0);
        delete(viewer);
        // Deleting the last image shows the toast and closes the viewer at once, with no back
        // press.
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void sharesTheCurrentImage() {
        ImageActivity viewer = start(2);
        shadowOf(viewer).clickMenuItem(R.id.menu_share);
        // Sharing opens a chooser, so the send intent is read from the chooser's EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file Uri has become a content Uri under the provider authority, with the file's path
        // below the storage root.
        assertEquals("content://com.framographyapps.pipcamera.provider/external/Pictures/PipEffect/c.png",
                stream.toString());

        shadowOf(viewer).clickMenuItem(R.id.menu_whatsapp);
        // The menu_whatsapp item skips the chooser and addresses the send intent to package
        // com.whatsapp, with the same stream.
        Intent whatsapp = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(stream, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

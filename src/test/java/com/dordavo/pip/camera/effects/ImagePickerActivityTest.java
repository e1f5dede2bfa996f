/*
 * Drives the image picker under Robolectric over three images, one in DCIM/Camera and two in
 * Pictures/Beach, so its folder list holds All images, Camera and Beach. Each test starts through
 * start(), then checks browsing by folder from the drawer list, back handling with the drawer
 * open, an empty device, picking a grid image, and the hand-off to the system gallery.
 */
package com.dordavo.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ImageFolder;
import com.framographyapps.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    /**
     * The only image in Camera; tappingAnImagePicksIt expects its URI as the picker's result.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        camera = Device.image(new File(Device.STORAGE, "DCIM/Camera/c.jpeg"), 20, 20);
        Device.image(new File(Device.PICTURES, "Beach/a.png"), 40, 30);
        Device.image(new File(Device.PICTURES, "Beach/b.jpg"), 30, 40);
    }

    private ImagePickerActivity start() throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        // setup() returning does not mean folderAdapter is set, so the helper waits for it;
        // asserting at once could meet a null adapter.
        Device.idleUntil(() -> picker.folderAdapter != null);
        Device.settle(picker);
        return picker;
    }

    @Test
    public void browsesImagesByFolder() throws Exception {
        ImagePickerActivity picker = start();
        // All images sits at 0, Camera at 1 and Beach at 2, the positions the clicks below use.
        assertEquals(3, picker.folderAdapter.getCount());
        ImageFolder all = picker.folderAdapter.getItem(0);
        // An id of -1 marks the entry that spans every folder.
        assertEquals(-1, all.getId());
        assertEquals("All images", picker.getSupportActionBar().getTitle());
        assertEquals(3, picker.imageAdapter.getItemCount());
        assertEquals(3, picker.recyclerView.getChildCount());
        assertEquals(1, picker.imageAdapter.getItemViewType(0));
        // 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the drawer can be swiped; it also starts open.
        assertEquals(0, picker.drawerLayout.getDrawerLockMode(Gravity.START));
        assertTrue(picker.drawerLayout.isDrawerOpen(Gravity.START));

        // Choosing Beach retitles the bar, narrows the grid to a.png and b.jpg and closes the
        // drawer.
        picker.navListView.performItemClick(null, 2, 2);
        Device.settle(picker);
        assertEquals("Beach", picker.getSupportActionBar().getTitle());
        assertEquals(2, picker.imageAdapter.getItemCount());
        assertFalse(picker.drawerLayout.isDrawerOpen(Gravity.START));

        // Title and count change on the click itself, with no settle; Camera holds only c.jpeg,
        // and position 0 restores all three.
        picker.navListView.performItemClick(null, 1, 1);
        assertEquals("Camera", picker.getSupportActionBar().getTitle());
        assertEquals(1, picker.imageAdapter.getItemCount());
        picker.navListView.performItemClick(null, 0, 0);
        assertEquals(3, picker.imageAdapter.getItemCount());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() throws Exception {
        ImagePickerActivity picker = start();
        // The first back only closes the drawer; the second, with nothing open, finishes the
        // activity.
        picker.onBackPressed();
        Device.settle(picker);
        assertFalse(picker.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void emptyDeviceShowsOnlyTheAllFolder() throws Exception {
        // This second setUp must leave no images, so only the All images entry stays, the grid is
        // empty and the picker stays open.
        Device.setUp();
        ImagePickerActivity picker = start();
        assertEquals(1, picker.folderAdapter.getCount());
        assertEquals(0, picker.imageAdapter.getItemCount());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void tappingAnImagePicksIt() throws Exception {
        ImagePickerActivity picker = start();
        // With only Camera shown, child 0 is c.jpeg; idling the main looper lets the grid rebind
        // before the click.
        picker.navListView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        picker.recyclerView.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(camera), shadow.getResultIntent().getData());
    }

    @Test
    public void picksFromTheSystemGallery() throws Exception {
        ImagePickerActivity picker = start();
        // Request code 100 is the one receiveResult answers below.
        picker.findViewById(R.id.fab_select_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(100, request.requestCode);

        // A cancelled pick keeps the picker open; an OK one becomes the picker's own result with
        // the URI unchanged.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        assertEquals(picked, shadowOf(picker).getResultIntent().getData());
    }
}

/*
 * Fills the app's save folder with three small images and a text file, then drives the
 * saved-images grid. start() waits for the listing on loadThread, and choose() fires an
 * action-mode menu item and idles the main looper so posted work runs. The tests cover listing
 * order, opening the viewer and reloading after a deletion, selection mode, sharing one or several
 * images, and confirmed deletion.
 */
package com.dordavo.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.StorageHelper;
import com.framographyapps.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        folder = new File(StorageHelper.saveFolderPath);
        Device.image(new File(folder, "a.png"), 20, 20);
        Device.image(new File(folder, "b.jpg"), 20, 20);
        Device.image(new File(folder, "c.jpeg"), 20, 20);
        // A non-image file the listing must leave out, so the grid has three entries.
        new File(folder, "notes.txt").createNewFile();
    }

    private SavedActivity start() throws Exception {
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        Device.idleUntil(() -> !saved.loadThread.isAlive());
        return saved;
    }

    private boolean editShown(SavedActivity saved) {
        Toolbar toolbar = saved.findViewById(R.id.toolbar);
        // The edit item is shown only while there are images to select.
        return toolbar.getMenu().findItem(R.id.menu_edit).isVisible();
    }

    private void choose(SavedActivity saved, int item) {
        saved.actionMode.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheSavedImagesNewestListingFirst() throws Exception {
        List<String> expected = new ArrayList<>();
        // The expected list is listFiles() in its own order with the .txt dropped, then reversed;
        // imagePaths must match it exactly.
        for (File file : folder.listFiles()) {
            if (!file.getName().endsWith(".txt")) {
                expected.add(file.getAbsolutePath());
            }
        }
        Collections.reverse(expected);
        SavedActivity saved = start();
        assertEquals(expected, saved.imagePaths);
        assertEquals(3, saved.recyclerView.getChildCount());
        assertTrue(editShown(saved));
        assertTrue(Device.texts(saved.getWindow().getDecorView()).contains("long press to select"));

        // Emptying the folder and starting again gives an empty grid with the edit item hidden.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        SavedActivity empty = start();
        assertEquals(0, empty.adapter.getImageCount());
        assertFalse(editShown(empty));
    }

    @Test
    public void tapOpensTheViewerAndItsDeletionReloads() throws Exception {
        SavedActivity saved = start();
        saved.recyclerView.getChildAt(1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(saved).getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), request.intent.getComponent().getClassName());
        // Tapping child 1 opens the viewer at index 1 with the whole list, under request code 300.
        assertEquals(1, request.intent.getIntExtra("index", -1));
        assertEquals(saved.imagePaths, request.intent.getStringArrayListExtra("list"));
        assertEquals(300, request.requestCode);

        // Deleting the file before the OK result makes the reload find only two images.
        new File(saved.imagePaths.get(1)).delete();
        shadowOf(saved).receiveResult(request.intent, Activity.RESULT_OK, null);
        // join() ends the reload, but its new list is posted to the main thread, so the adapter
        // still counts three until the looper is idled.
        saved.loadThread.join();
        assertEquals("the grid's list changes only on the UI thread", 3, saved.adapter.getItemCount());
        Device.idleUntil(() -> !saved.loadThread.isAlive());
        assertEquals(2, saved.recyclerView.getChildCount());
    }

    @Test
    public void longPressSelectsAndTheModeFollowsTheSelection() throws Exception {
        SavedActivity saved = start();
        // A long press starts the action mode with one selection and tints that thumbnail with a
        // colour filter.
        saved.recyclerView.getChildAt(0).performLongClick();
        Device.settle(saved);
        assertEquals("1 selected", saved.actionMode.getTitle());
        assertNotNull(((ImageView) saved.recyclerView.findViewHolderForAdapterPosition(0).itemView).getColorFilter());
        // In the mode a tap toggles selection instead of opening the viewer, so no activity
        // starts.
        saved.recyclerView.getChildAt(1).performClick();
        assertEquals("2 selected", saved.actionMode.getTitle());
        assertNull(shadowOf(saved).getNextStartedActivity());

        // Select with some images unselected picks all three and relabels the item Select none;
        // choosing it again clears them and ends the mode.
        choose(saved, R.id.menu_select);
        assertEquals("3 selected", saved.actionMode.getTitle());
        assertEquals("Select none", saved.actionMode.getMenu().findItem(R.id.menu_select).getTitle());
        choose(saved, R.id.menu_select);
        assertNull(saved.actionMode);
        assertEquals(0, saved.adapter.getSelectedCount());

        // The edit item starts the mode with nothing selected; only deselecting back to zero ends
        // it, as the two toggles below show.
        shadowOf(saved).clickMenuItem(R.id.menu_edit);
        assertEquals("0 selected", saved.actionMode.getTitle());
        saved.toggleItemSelection(2);
        saved.toggleItemSelection(2);
        assertNull("deselecting the last image ends the mode", saved.actionMode);

        saved.toggleItemSelection(0);
        // Back while the mode is open ends it and clears the selection instead of finishing.
        saved.onBackPressed();
        assertNull(saved.actionMode);
        assertEquals(0, saved.adapter.getSelectedCount());
        assertFalse(saved.isFinishing());
    }

    @Test
    public void sharesTheSelectedImages() throws Exception {
        SavedActivity saved = start();
        saved.toggleItemSelection(0);
        // One image goes through a chooser around ACTION_SEND, its stream a content URI from the
        // app's provider with read permission granted.
        choose(saved, R.id.menu_share);
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.framographyapps.pipcamera.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(saved.imagePaths.get(0)).getName()));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        saved.toggleItemSelection(1);
        // Two images to WhatsApp become one ACTION_SEND_MULTIPLE aimed at that package, with no
        // chooser.
        choose(saved, R.id.menu_whatsapp);
        Intent several = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("com.whatsapp", several.getPackage());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void deletesTheSelectedFilesThatStillExist() throws Exception {
        SavedActivity saved = start();
        // Kept as their own list so the files can be checked after the delete.
        List<String> selected = Arrays.asList(saved.imagePaths.get(0), saved.imagePaths.get(2));
        saved.toggleItemSelection(0);
        saved.toggleItemSelection(2);

        choose(saved, R.id.menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(selected.get(0)).exists());

        // One selected file vanishes first; confirming then deletes only the other. The grid drops
        // just that entry, 3 - 1 = 2 children, keeping the vanished one listed, and the mode ends.
        new File(selected.get(1)).delete();
        choose(saved, R.id.menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(selected.get(0)).exists());
        assertEquals(2, saved.recyclerView.getChildCount());
        assertNull(saved.actionMode);
        assertTrue(Device.texts(saved.getWindow().getDecorView()).contains("File deleted successfully"));
    }
}

/*
 * Runs one media-store query on a background thread, keeping every row's path and bucket id and
 * the first-seen name of each bucket. The static loadThread marks the single load whose result may
 * still be delivered. load() and release() are synchronized and replace or clear it. The runnable
 * posted through the decor view delivers only if loadThread still refers to its own thread.
 */
package com;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.framographyapps.pipcamera.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the images that Android's media store lists, off the UI thread, and hands them to the
 * callback on the UI thread, grouped into folders, once the screen is laid out.
 */
public class GalleryLoader {

    public interface Callback {
        /**
         * The first folder has id -1 and stands for all images; one folder per bucket follows.
         */
        void onLoaded(List<ImageFolder> folders, List<ImageItem> allImages);
    }

    /**
     * The loop reads columns by index (1 path, 2 bucket id, 3 bucket name), so this order must not
     * change.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private static Thread loadThread;

    public static synchronized void load(final Activity activity, final Callback callback) {
        // Interrupts and forgets any earlier load, so only the one started here can deliver.
        release();
        // A post to the screen's view runs once the screen is laid out.
        final View screen = activity.getWindow().getDecorView();
        loadThread = new Thread() {
            @Override
            public void run() {
                final List<ImageItem> images = new ArrayList<>();
                // Keeps one folder per bucket id, in the order buckets are first met in the rows.
                Map<Long, ImageFolder> buckets = new LinkedHashMap<>();
                try (Cursor cursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null)) {
                    // Stops on a null cursor, at the last row, or once this thread is interrupted.
                    // A partial list is still posted, but the identity check below then drops it.
                    while (cursor != null && cursor.moveToNext() && !isInterrupted()) {
                        long folderId = cursor.getLong(2);
                        images.add(new ImageItem(cursor.getString(1), folderId));
                        if (!buckets.containsKey(folderId)) {
                            buckets.put(folderId, new ImageFolder(folderId, cursor.getString(3)));
                        }
                    }
                } catch (Exception e) {
                    // A failing query leaves the lists as far as they got, and the callback still
                    // runs with them.
                    e.printStackTrace();
                }
                final List<ImageFolder> folders = new ArrayList<>();
                // The all-images entry is always first, even when no image was found.
                folders.add(new ImageFolder(-1, activity.getString(R.string.all_images)));
                folders.addAll(buckets.values());
                // Inside the Runnable, this would mean the Runnable, so the thread is captured for
                // the identity check.
                final Thread self = this;
                screen.post(new Runnable() {
                    @Override
                    public void run() {
                        // A released or newer load delivers nothing.
                        if (loadThread == self && !activity.isFinishing()) {
                            // Cleared before the callback, so a load started from inside the
                            // callback keeps its own thread here.
                            loadThread = null;
                            callback.onLoaded(folders, images);
                        }
                    }
                });
            }
        };
        loadThread.start();
    }

    /**
     * Stops a load still running; its result is dropped.
     */
    public static synchronized void release() {
        // interrupt only sets the flag the query loop checks. The thread may still post, but the
        // cleared field makes that post deliver nothing.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
    }
}

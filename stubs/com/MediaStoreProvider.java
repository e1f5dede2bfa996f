// Stand-in for Android's media store, which the host provides on a device and Robolectric lacks.
// The tests and the start command register it for the authority "media"; the app does not. It
// answers an image query with the image files really present under external storage.
package com;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI, selection, arguments and sort order are ignored, so every image under external
        // storage comes back, walked in sorted name order; the real media store filters and orders
        // by them.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addImages(cursor, Environment.getExternalStorageDirectory());
        return cursor;
    }

    private void addImages(MatrixCursor cursor, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(cursor, file);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                File parent = file.getParentFile();
                MatrixCursor.RowBuilder row = cursor.newRow();
                // As on a device, the bucket id is the hash of the folder's lower-case path.
                row.add(MediaStore.Images.Media._ID, cursor.getCount());
                row.add(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                row.add(MediaStore.Images.Media.BUCKET_ID, parent.getAbsolutePath().toLowerCase().hashCode());
                row.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting stores nothing here and returns null, unlike the real media store.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Turns file Uris into content Uris of the app's FileProvider and wraps them in send,
 * send-multiple or attach-data intents, each granting read access to those Uris. share and
 * shareFiles both go through send, which either targets one package or opens a chooser. The save
 * folder path is computed once, when the class loads, from the public Pictures directory.
 */
package com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder of saved images and the intents that share them or hand them to other apps.
 */
public class StorageHelper {
    /**
     * Pictures/PipEffect, the folder the save screen creates and the saved list shows.
     */
    public static String saveFolderPath = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "PipEffect").getAbsolutePath();

    /**
     * mkdirs also makes missing parents, and nothing happens when the folder already exists.
     */
    public static void createFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * A file Uri becomes a content Uri of the app's FileProvider, which other apps may read.
     */
    private static Uri contentUri(Activity activity, Uri uri) {
        // Only file Uris are converted. Content Uris pass through unchanged.
        if ("file".equals(uri.getScheme())) {
            // The authority is the package name plus .provider and must match the declared
            // provider. getUriForFile throws when the file lies outside the provider's configured
            // paths.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                    new File(uri.getPath()));
        }
        return uri;
    }

    /**
     * Sends the image to the app with the given package, or lets the user choose when it is null.
     */
    public static void share(Activity activity, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(activity, uri));
        send(activity, intent, packageName);
    }

    public static void shareFile(Activity activity, String path, boolean whatsapp) {
        // A null package makes send open the chooser instead.
        share(activity, Uri.fromFile(new File(path)), whatsapp ? "com.whatsapp" : null);
    }

    public static void shareFiles(Activity activity, ArrayList<Uri> uris, boolean whatsapp) {
        // Each Uri is converted on its own, so the list may mix file and content Uris.
        ArrayList<Uri> streams = new ArrayList<>();
        for (Uri uri : uris) {
            streams.add(contentUri(activity, uri));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // Here EXTRA_STREAM carries a list, which is what ACTION_SEND_MULTIPLE reads.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        send(activity, intent, whatsapp ? "com.whatsapp" : null);
    }

    private static void send(Activity activity, Intent intent, String packageName) {
        // The receiving app needs this flag to open the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (packageName == null) {
                // The chooser wraps the intent, so the real intent travels in the chooser's
                // EXTRA_INTENT.
                activity.startActivity(Intent.createChooser(intent, "Share image"));
            } else {
                // A named package skips the chooser. If no activity in that package handles the
                // intent, startActivity throws and the toast below is shown.
                intent.setPackage(packageName);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can open this", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the image as wallpaper, contact photo and the like.
     */
    public static void setAs(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(contentUri(activity, uri), "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Set as"));
    }

    /**
     * Opens the store page of the package, in the browser when no store app is there.
     */
    public static void rateApp(Activity activity, String packageName) {
        try {
            // Only a store app handles market: Uris. Without one, the exception leads to the web
            // page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

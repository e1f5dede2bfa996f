/*
 * Shows one image, passed in as the intent's data URI, in a zoomable view, and offers menu and
 * button actions to share it, set it as something, rate the app, or send it straight to a
 * particular installed app, with an adaptive banner ad below. onCreate makes the picture folders
 * and sets up the toolbar, then decodes the image on a background thread and hands the bitmap back
 * to the UI thread. The URI's path is also stored in AppConstants.savedImagePath, which the
 * per-app button handlers read when they call shareToApp. onDestroy interrupts the loader and
 * destroys the ad view.
 */
package com.dordavo.pip.camera.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dordavo.pip.camera.effects.views.TouchImageView;
import com.framographyapps.pipcamera.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.BitmapLoader;
import com.AppConstants;
import com.ResultHandler;
import com.StorageHelper;

import java.io.File;
import java.util.List;

public class SaveActivity extends AppCompatActivity {

    /**
     * Stays null when the activity is started without intent data, and the set-as and share
     * actions then receive null.
     */
    public Uri imageUri = null;
    public Intent shareIntent;

    public ActionBar actionBar;
    public TouchImageView imageView;
    /**
     * Only created when the intent carries data, so it can be null in onDestroy.
     */
    public Thread loadThread;

    /**
     * onPrepareOptionsMenu reads these two flags; when either is false, the matching menu item is
     * hidden.
     */
    public boolean showRateApp = true;
    public boolean showSetAs = true;
    /**
     * Written by the loader thread and read inside the runnable it posts to the UI thread.
     */
    public Bitmap bitmap;

    public AdView adView;

    /**
     * getPackageInfo throws for a package that is not installed, and any exception here is
     * reported as not installed.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception ignore) {

        }

        return false;
    }

    /**
     * Wraps the file in a content URI from the FileProvider whose authority is the package name
     * plus ".provider", asks the package manager which activities accept an image ACTION_SEND, and
     * starts the first one whose class name contains appTitle as a case-sensitive substring. If no
     * activity matches, nothing is started and no message is shown.
     */
    public void shareToApp(String appTitle, String filePath){
        shareIntent = new Intent(Intent.ACTION_SEND);
        // These flags are only kept if nothing matches, because a match replaces them.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri mUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        // Find the first activity whose name contains the app title
        ComponentName finalComponent = null;
        for(ResolveInfo info : resInfo){
            if(info.activityInfo.name.contains(appTitle)){
                finalComponent = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(finalComponent);
                // The receiving app needs this grant to read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Toast.makeText(getApplicationContext(), "Share With "+appTitle, Toast.LENGTH_SHORT).show();
                startActivity(shareIntent);
                break;
            }
        }
    }

    /**
     * The adaptive banner takes its width in dp, so pixels are divided by density and truncated;
     * for example 1080 px at density 2.75 gives 392 dp.
     */
    public final AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The gBanner container is emptied before the new AdView goes in, so calling this again leaves
     * one banner rather than stacking them.
     */
    public final void setupBannerAd() {

        adView = new AdView(this);
        // The ad unit id is set before loadBannerAd runs, because the request needs it.
        adView.setAdUnitId(getResources().getString(R.string.banner_id));

        ((RelativeLayout) findViewById(R.id.gBanner)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.gBanner)).addView(adView);

        loadBannerAd();
    }

    public final void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // The size has to be on the AdView before loadAd is called.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        // Both callbacks only call super, so a failed load just leaves the banner area empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public final void showSnackbar(String message) {
        Snackbar.make(imageView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * ResultHandler.handle() runs after every result, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultHandler.handle();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save);

        // Create necessary folders for temp and saved images
        File tempFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/PipEffect/.temp");
        StorageHelper.createFolder(tempFolder);

        File imageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/PipEffect");
        StorageHelper.createFolder(imageFolder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        imageView = findViewById(R.id.image_full_save);

        if (getIntent().getData() != null) {
            imageUri = getIntent().getData();
            // The share buttons later turn this URI path back into a File for FileProvider.
            AppConstants.savedImagePath = imageUri.getPath();

            loadThread = new Thread() {
                @Override
                public void run() {
                    // An image that can't be read or decoded is reported, and the view stays empty.
                    try {
                        // The screen height bounds both dimensions, so the decode target is a
                        // square.
                        int size = MainApplication.screenHeight;
                        bitmap = BitmapLoader.getInstance().loadBitmap(SaveActivity.this,
                                imageUri, size, size);
                        if (bitmap == null) {
                            // A null bitmap is treated as a failure and goes to the catch below,
                            // which shows the toast.
                            throw new IllegalArgumentException("Not an image: " + imageUri);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have finished while decoding, and then the view
                                // is left alone.
                                if (!isFinishing() && bitmap != null) {
                                    imageView.setImageBitmap(bitmap);

                                    imageView.setZoom(1);
                                    // Posting waits until the view has processed the new bitmap
                                    // and zoom; the point 0.5, 0.5 centres the image.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setScrollPosition(0.5f, 0.5f);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SaveActivity.this, "Unable to open image", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
            loadThread.start();
        }

        // This makes the framework run onPrepareOptionsMenu again for the visibility flags.
        ActivityCompat.invalidateOptionsMenu(this);

        // A single tap toggles the action bar, giving a full-screen view; the double-tap callbacks
        // return false, so they are not consumed here.
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (actionBar == null) {
                    return false;
                }

                if (actionBar.isShowing()) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // getPreferences is private to this activity, so the pinch hint appears on the first visit
        // only and the flag is then stored as false.
        if (getPreferences(MODE_PRIVATE).getBoolean("show_pich_save", true)) {
            showSnackbar("Pinch to zoom picture");
            getPreferences(MODE_PRIVATE).edit().putBoolean("show_pich_save", false)
                    .apply();
        }

        setupBannerAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The interrupt only asks the loader to stop; the runnable it may still post checks
     * isFinishing before it touches the view.
     */
    @Override
    public void onDestroy() {
        try {
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
            }
        } catch (Exception e) {

        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Shares the saved file to the activity whose name contains "facebook" if that package is
     * installed, and otherwise shows a toast.
     */
    public void onMoreApp(View view) {
        if (isAppInstalled("com.facebook.katana")) {
            shareToApp("facebook", AppConstants.savedImagePath);
        } else {
            Toast.makeText(SaveActivity.this, "Facebook not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returns RESULT_OK to the caller and closes this screen.
            case R.id.menu_home:
                setResult(Activity.RESULT_OK);
                finish();
                break;

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_setas:
                StorageHelper.setAs(this, imageUri);
                return true;

            case R.id.menu_rate_app:
                StorageHelper.rateApp(this, getPackageName());
                return true;

            case R.id.menu_fb:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are only touched when at least one flag is false; with both true, the default
        // menu stays as inflated.
        if (!showRateApp || !showSetAs) {
            menu.findItem(R.id.menu_rate_app).setVisible(showRateApp);
            menu.findItem(R.id.menu_setas).setVisible(showSetAs);
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same pattern as onMoreApp: checks the package, then shares to the activity whose name
     * contains "instagram".
     */
    public void onSetAs(View v) {
        if (isAppInstalled("com.instagram.android")) {
            shareToApp("instagram", AppConstants.savedImagePath);
        } else {
            Toast.makeText(SaveActivity.this, "Instagram not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses imageUri directly, which is null if the activity was opened without data.
     */
    public void onShareImage(View v) {
        StorageHelper.share(this, imageUri, null);
    }

    /**
     * Same pattern as onMoreApp: checks the package, then shares to the activity whose name
     * contains "twitter".
     */
    public void onWhatsApp(View v) {
        if (isAppInstalled("com.twitter.android")) {
            shareToApp("twitter", AppConstants.savedImagePath);
        } else {
            Toast.makeText(SaveActivity.this, "Twitter not Installed", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lists the png, jpg and jpeg files in StorageHelper.saveFolderPath in a grid and opens a tapped
 * image in ImageActivity. A selection mode lets the user share, delete or select all. imagePaths
 * is the one list shared by the ImageAdapter and the ImageActivity intent. A background thread
 * builds a fresh list and swaps it into imagePaths on the UI thread, then the options menu is
 * re-prepared so the edit item follows the image count. The actionMode field is non-null exactly
 * while the selection bar is shown, and updateActionMode, onBackPressed and ActionModeCallback
 * keep it in step with the adapter's selection. A native banner ad is requested in onCreate and
 * rendered when it loads.
 */
package com.dordavo.pip.camera.effects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.framographyapps.pipcamera.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ImageCache;
import com.ImageAdapter;
import com.ResultHandler;
import com.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedActivity extends AppCompatActivity {

    /**
     * Rebuilt from saveFolderPath on each load.
     */
    public File imageDir;
    /**
     * The same instance is given to the adapter and, through the cast in openImage, to
     * ImageActivity, so it is only changed on the UI thread and must stay an ArrayList.
     */
    public List<String> imagePaths = new ArrayList<>();

    public RecyclerView recyclerView;
    public Thread loadThread;
    public ImageAdapter adapter;
    /**
     * Non-null only while the selection action mode is on screen.
     */
    public ActionMode actionMode;

    public NativeAdLayout adContainer;
    public LinearLayout bannerContainer;
    public NativeBannerAd nativeBannerAd;

    /**
     * Does nothing before onCreate has built the adapter.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Drops any earlier view registration, inflates the banner layout into the ad container, and
     * fills it from the ad's metadata. The title and call-to-action button become the clickable
     * views, and the icon view is passed separately for the ad icon.
     */
    public final void renderNativeBannerAd(final NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container
        adContainer = findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(SavedActivity.this);

        // Inflate the Ad view.
        bannerContainer = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(bannerContainer);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = bannerContainer.findViewById(R.id.ad_choices_container);
        // The options view is built with the outer container as its layout.
        AdOptionsView adOptionsView = new AdOptionsView(SavedActivity.this, nativeBannerAd, adContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        nativeAdCallToAction.setVisibility( nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(bannerContainer, nativeAdIconView, clickableViews);
    }

    /**
     * Creates the folder if it is missing, collects non-directory files whose absolute path
     * contains one of the image extensions as a substring, and hands them to the UI thread. Any
     * exception is printed and leaves the current list and grid unchanged.
     */
    public void loadImages() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // imagePaths is the same list the adapter was built with, so the files are
                    // listed into a new list that replaces its contents on the UI thread.
                    final List<String> paths = new ArrayList<>();
                    imageDir = new File(StorageHelper.saveFolderPath);

                    if (imageDir != null) {
                        if (!imageDir.exists()) {
                            imageDir.mkdirs();
                        }
                        if (imageDir.isDirectory() && imageDir.canRead()) {
                            // listFiles can still return null, for example on an I/O error; the
                            // exception that follows is caught below and nothing is shown.
                            for (File file : imageDir.listFiles()) {
                                if (!file.isDirectory()) {
                                    String path = file.getAbsolutePath();

                                    // This is a substring test on the whole path, so
                                    // "shot.jpg.tmp" passes as well as "shot.jpg".
                                    if (path.contains(".png")
                                            || path.contains(".jpg")
                                            || path.contains(".jpeg")) {
                                        paths.add(path);
                                    }
                                }
                            }
                            // Reverses the order listFiles returned, which java.io.File does not
                            // guarantee to be sorted.
                            if (paths.size() > 1) {
                                Collections.reverse(paths);
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePaths.clear();
                            imagePaths.addAll(paths);
                            adapter.refresh(false);

                            ActivityCompat.invalidateOptionsMenu(SavedActivity.this);

                            // The one-time hint only appears once there is at least one image to
                            // tap.
                            if (imagePaths.size() > 0) {
                                if (getPreferences(MODE_PRIVATE).getBoolean("show_saved", true)) {
                                    showSnackbar("Click image to view and long press to select");
                                    getPreferences(MODE_PRIVATE).edit().putBoolean("show_saved", false)
                                            .apply();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        loadThread.start();
    }

    /**
     * Replaces the nativeBannerAd field with a new request; its listener only renders on a
     * successful load, and failures are ignored.
     */
    public final void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only render the ad that belongs to the current request
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                renderNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Request an ad
        nativeBannerAd.setAdListener(adListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Shows nothing if there is no adapter or no selection. After confirmation, each selected file
     * that exists and is deleted is counted and removed from imagePaths, so failed deletes stay in
     * the list. For example, 3 selected with 1 failing gives a count of 2 and the message "Files
     * deleted successfully".
     */
    public void deleteSelectedImages(final ActionMode mode) {

        if (adapter == null) {
            return;
        }

        int count = adapter.getSelectedCount();
        if (count == 0) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to Delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int count = 0;

                for (String path : adapter.getSelectedPaths()) {
                    File file = new File(path);

                    if (file.exists() && file.delete()) {
                        count++;
                        // remove(Object) drops the first equal path string.
                        imagePaths.remove(path);
                    }
                }

                // The selection and the action mode are cleared even if no file was deleted.
                clearSelection();

                if (mode != null) {
                    mode.finish();
                }

                if (count > 0) {
                    showSnackbar( (count > 1 ? "Files" : "File") +
                            " deleted successfully");

                    // Re-prepares the menu so the edit item hides when the last image is gone.
                    ActivityCompat.invalidateOptionsMenu(SavedActivity.this);
                }
            }
        });
        builder.setNegativeButton("No", null);

        // The dialog is shown through runOnUiThread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Outside selection mode a tap opens the image; once anything is selected, taps toggle
     * selection instead.
     */
    public void onItemClick(int position) {
        if (actionMode == null && adapter.getSelectedCount() == 0) {
            openImage(position);
        } else {
            toggleItemSelection(position);
        }
    }

    /**
     * Tapping the only selected item deselects it. With a count of 0, updateActionMode closes the
     * mode and returns true, and because the item is now unselected, it opens.
     */
    public void toggleItemSelection(int position) {
        if (adapter != null) {
            boolean selected = adapter.toggleSelection(position);

            if (updateActionMode() && !selected) {
                openImage(position);
            }
        }
    }

    public final boolean updateActionMode() {
        return updateActionMode(false);
    }

    /**
     * Starts the mode when something is selected or force is set, and ends it when neither holds.
     * It then updates the select-all item and the "N selected" title. It returns true when no
     * action mode remains. For example, the edit menu with nothing selected forces the mode open
     * with the title "0 selected".
     */
    public final boolean updateActionMode(boolean force) {

        if (adapter == null) {
            return false;
        }

        final int selectedCount = adapter.getSelectedCount();
        boolean isVisible = selectedCount > 0 || force;

        if (isVisible && actionMode == null) {
            actionMode = startSupportActionMode(new ActionModeCallback());
        } else if (!isVisible && actionMode != null) {
            // finish() also triggers onDestroyActionMode, which clears the selection and nulls the
            // field as well.
            actionMode.finish();
            actionMode = null;
        }

        if (actionMode != null) {
            MenuItem selectMenuItem = actionMode.getMenu().findItem(R.id.menu_select);

            if (selectMenuItem != null) {
                // The item toggles between "select none" and "select all" to match what a tap on
                // it will do.
                if (adapter.isAllSelected()) {
                    selectMenuItem.setTitle(R.string.menu_select_none);
                    selectMenuItem.setIcon(R.drawable.abc_ic_clear_mtrl_alpha);
                } else {
                    selectMenuItem.setIcon(R.drawable.abc_ic_menu_selectall_mtrl_alpha);
                    selectMenuItem.setTitle(android.R.string.selectAll);
                }
            }

            actionMode.setTitle(String.valueOf(selectedCount) + " selected");
        }

        return actionMode == null;
    }

    /**
     * @param whatsapp flag to open in whatsapp directly
     * @return true if nothing was shared
     */
    public boolean shareSelected(boolean whatsapp) {

        if (adapter == null) {
            return true;
        }

        int size = adapter.getSelectedCount();
        if (size == 0) {
            return true;
        } else if (size == 1) {
            String path = adapter.getSelectedPaths().get(0);
            if (path != null) {
                StorageHelper.shareFile(this, path, whatsapp);
                return false;
            }
        }

        // Only reached when the single selected path was null, which counts as nothing shared.
        if (size <= 1) {
            return true;
        }

        final ArrayList<Uri> files = new ArrayList<>();
        for (String path : adapter.getSelectedPaths()) {

            files.add(Uri.fromFile(new File(path)));
        }

        StorageHelper.shareFiles(this, files, whatsapp);
        return false;
    }

    public final void showSnackbar(String message) {
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Request code 300 is matched in onActivityResult. The ArrayList cast holds because the field
     * is created as an ArrayList.
     */
    public void openImage(int index) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("list", (ArrayList<String>) imagePaths);

        startActivityForResult(intent, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK reply for the image viewer's request reloads the folder listing.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            loadImages();
        }

        ResultHandler.handle();
    }

    @Override
    public void onBackPressed() {
        // The first back press with a selection only clears it and closes the mode; otherwise back
        // behaves normally.
        if (actionMode != null && adapter != null && adapter.getSelectedCount() > 0) {
            clearSelection();
            actionMode.finish();
            actionMode = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_image_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab_select_image);
        fab.setVisibility(View.GONE);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The ad request starts first, and its rendering waits for the load callback.
        loadNativeBannerAd();
        // The adapter has to exist before loadImages, because the UI-thread step calls
        // adapter.refresh.
        adapter = new ImageAdapter(this, imagePaths);

        recyclerView = findViewById(R.id.recylerView);

        // Three columns on large screens, two otherwise; the lookup below lets non-image items
        // fill a whole row.
        final int spanSize = MainApplication.isLargeScreen ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanSize);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Items of view type 1 take one cell, all others span the whole row
                return adapter.getItemViewType(i) == ImageAdapter.TYPE_IMAGE ? 1 : spanSize;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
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

    @Override
    public void onDestroy() {
        try {
            // The interrupt only asks the loader to stop; the loop itself does not check for it.
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
            }
        } catch (Exception e) {

        }

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Frees the shared image cache's memory when the system is low on memory.
        ImageCache.getInstance().clearMemory();
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_edit) {
            updateActionMode(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (adapter == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        MenuItem item = menu.findItem(R.id.menu_edit);
        if (item == null) {
            return true;
        }

        // The edit item is offered only when the adapter reports at least one image.
        item.setVisible(adapter.getImageCount() > 0);
        return true;
    }

    /**
     * Drives the selection bar: the menu is inflated once in onCreateActionMode.
     * onPrepareActionMode returns false, meaning the menu was not changed. Closing the bar by any
     * route clears the selection and nulls actionMode.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_saved, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (adapter == null) {
                return false;
            }

            switch (item.getItemId()) {
                // The whatsapp flag is passed down to StorageHelper's share calls.
                case R.id.menu_whatsapp:
                    shareSelected(true);
                    return true;
                case R.id.menu_share:
                    shareSelected(false);
                    return true;
                case R.id.menu_delete:
                    deleteSelectedImages(mode);
                    return true;
                // Flips between selecting all and none, then refreshes the title and select item.
                case R.id.menu_select:
                    if (adapter.isAllSelected()) {
                        adapter.clearSelection();
                    } else {
                        adapter.selectAll();
                    }

                    updateActionMode();
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearSelection();
            actionMode = null;
        }
    }
}

/*
 * Shows device images in a grid, filtered by a folder picked from a navigation drawer, with a
 * native banner ad, and returns a chosen image to the caller as a result Uri. GalleryLoader.load
 * fills allImages and the folder list in its callback; until then the grid is empty and the drawer
 * is locked. selectFolder() filters allImages into the ImageAdapter and closes the drawer. The
 * floating button opens the system picker with request code 100, and onActivityResult() passes
 * that pick back before finishing.
 */
package com.dordavo.pip.camera.effects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.ImageCache;
import com.FolderAdapter;
import com.ImageAdapter;
import com.ImageFolder;
import com.AdsHelper;
import com.GalleryLoader;
import com.ImageItem;
import com.ResultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity {
    /**
     * Every image from the last load; folder selections filter from this list without loading
     * again.
     */
    public final List<ImageItem> allImages        = new ArrayList<>();
    public       ImageAdapter       imageAdapter;
    public NativeAdLayout            adContainer;
    public LinearLayout              adView;
    public NativeBannerAd            nativeBannerAd;
    public FolderAdapter folderAdapter;
    public DrawerLayout              drawerLayout;
    public ListView                  navListView;
    public RecyclerView recyclerView;
    /**
     * Position of the folder on display. It starts at 0 to match the folder selected after
     * loading, so tapping that folder again does not refilter.
     */
    public int selectedFolderIndex = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.fab_select_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImagePickerActivity.this.openGallery();
            }
        });
        this.drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        this.recyclerView = findViewById(R.id.recylerView);
        this.navListView = findViewById(R.id.list_view_inside_nav);
        // Starts empty; the loader callback fills it through selectFolder().
        this.imageAdapter = new ImageAdapter(this, new ArrayList<>());
        int columns = 3;
        // Large screens get 4 columns, others 3.
        if (MainApplication.isLargeScreen) {
            columns = 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
        final int columns2 = columns;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Image cells take one span, while any other view type fills a whole row, such as all
            // 3 spans on a normal screen.
            public int getSpanSize(int i) {
                return ImagePickerActivity.this.imageAdapter.getItemViewType(i) == ImageAdapter.TYPE_IMAGE ? 1 : columns2;
            }
        });
        // The ad request starts before the gallery load and renders on its own once loaded.
        loadNativeBannerAd();
        // Locked closed, so the drawer stays shut until
        // the folders have loaded.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.imageAdapter);
        // onLoaded selects folder 0 first, so the folder list is expected to hold at least one
        // entry.
        GalleryLoader.load(this, new GalleryLoader.Callback() {
            @Override
            public void onLoaded(List<ImageFolder> folders, List<ImageItem> allImages) {
                folderAdapter = new FolderAdapter(ImagePickerActivity.this, folders);
                // Without the nav list the drawer stays locked, but the images still load into the
                // grid.
                if (navListView != null) {
                    // Unlocked, now that folders exist to choose from.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    navListView.setAdapter(folderAdapter);
                    navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                            // Any tap closes the drawer, but the grid is refiltered only when the
                            // tapped position differs from selectedFolderIndex.
                            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                                drawerLayout.closeDrawer(Gravity.START);
                            }
                            if (selectedFolderIndex != i) {
                                selectedFolderIndex = i;
                                selectFolder(folderAdapter.getItem(i));
                            }
                        }
                    });
                    // Opens the drawer only on a fresh start, not when the activity is recreated
                    // from saved state.
                    if (savedInstanceState == null) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
                // Clears before adding, so a repeated load replaces the images rather than
                // duplicating them.
                ImagePickerActivity.this.allImages.clear();
                ImagePickerActivity.this.allImages.addAll(allImages);
                selectFolder(folderAdapter.getItem(0));
                AdsHelper.showAd(ImagePickerActivity.this);
            }
        });
    }

    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    public final void loadNativeBannerAd() {
        this.nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        this.nativeBannerAd.setAdListener(new NativeAdListener() {
            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
                // Ignores load events for any ad object other than the current one.
                if (nativeBannerAd != null && nativeBannerAd == ad) {
                    renderAd(nativeBannerAd);
                }
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }
        });
        this.nativeBannerAd.loadAd();
    }

    public final void renderAd(NativeBannerAd nativeBannerAd2) {
        // Clears any earlier view registration before a new layout is built for this ad.
        nativeBannerAd2.unregisterView();
        this.adContainer = findViewById(R.id.native_banner_ad_container);
        this.adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, this.adContainer, false);
        this.adContainer.addView(this.adView);
        RelativeLayout adChoicesContainer = this.adView.findViewById(R.id.ad_choices_container);
        // The options view is built against the container and placed first in ad_choices_container
        // after that container is cleared.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd2, this.adContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = this.adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = this.adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = this.adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = this.adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = this.adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd2.getAdCallToAction());
        // INVISIBLE rather than GONE, so the button keeps its space even when there is no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd2.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd2.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd2.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd2.getSponsoredTranslation());
        // Only the title and the call-to-action button are registered as clickable; the icon view
        // is passed separately as the ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd2.registerViewForInteraction(this.adView, nativeAdIconView, clickableViews);
    }

    public void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // onActivityResult() accepts only request code 100. Any exception here, such as no app
            // able to handle the pick, is swallowed and nothing opens.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
        }
    }

    public final void selectFolder(ImageFolder folder) {
        if (folder != null) {
            List<ImageItem> images = new ArrayList<>();
            // The folder name becomes the toolbar title.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(folder.getName());
            }
            // an id of -1 stands for all images
            if (folder.getId() == -1) {
                images.addAll(this.allImages);
            } else {
                // For example, folder id 7 keeps only images whose getFolderId() is 7, in
                // allImages order.
                for (ImageItem image : this.allImages) {
                    if (image.getFolderId() == folder.getId()) {
                        images.add(image);
                    }
                }
            }
            this.imageAdapter.setImages(images);
            // Returns the user to the grid after a selection; nothing happens if the drawer is
            // already closed.
            closeDrawer();
        }
    }

    /**
     * Returns true only when it actually closed an open start drawer, so onBackPressed() spends
     * one back press on closing it.
     */
    public final boolean closeDrawer() {
        if (this.drawerLayout == null || !this.drawerLayout.isDrawerOpen(Gravity.START)) {
            return false;
        }
        this.drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    public void onBackPressed() {
        if (!closeDrawer()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or another request code only calls ResultHandler.handle()
        // and keeps the picker open.
        if (requestCode != 100 || resultCode != RESULT_OK) {
            ResultHandler.handle();
            return;
        }
        Intent result = new Intent();
        Uri data = intent.getData();
        // A null Uri finishes without setting a result here, so the caller gets whatever result
        // was set before, cancelled by default.
        if (data != null) {
            result.setData(data);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Returns the item's path as a file Uri with RESULT_OK, the same shape as a system pick.
     */
    public void finishWithImage(ImageItem image) {
        Intent result = new Intent();
        result.setData(Uri.fromFile(new File(image.getPath())));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Releases the loader and destroys the ad before the superclass teardown.
     */
    public void onDestroy() {
        GalleryLoader.release();
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    public void onLowMemory() {
        // On low memory, clears ImageCache's in-memory cache before the default handling.
        ImageCache.getInstance().clearMemory();
        super.onLowMemory();
    }
}

/*
 * Shows a full-screen pager over image file paths passed in the launching intent as "list",
 * starting at "index", with pinch-zoom pages and options to delete or share the image on screen.
 * ImagePagerAdapter reads the same list object the activity edits. Removing a path and calling
 * notifyDataSetChanged() therefore updates both the pages and the "n/total" title. Each page
 * change updates currentIndex and the title and calls the ad helpers. A real deletion sets
 * imageDeleted, so leaving the screen reports RESULT_OK to the caller.
 */
package com.dordavo.pip.camera.effects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordavo.pip.camera.effects.views.TouchImageView;
import com.framographyapps.pipcamera.R;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.CustomPageTransformer;
import com.AdsHelper;
import com.ResultHandler;
import com.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends AppCompatActivity {

    public ActionBar actionBar;

    public ImagePagerAdapter pagerAdapter;
    public ViewPager         viewPager;
    /**
     * Zero-based position of the page on screen. onPageSelected keeps it current, and delete and
     * share use it as the index into imagePaths.
     */
    public int currentIndex = 0;
    /**
     * Counts calls to updateTitle(). Starting at 3, the fifth call is the first to find it above 6
     * and call ResultHandler.handle(). After each reset the increment leaves it at 1, so later
     * triggers fall on every seventh call.
     */
    public int interstitialCounter = 3;
    /**
     * Set only after a file is really deleted; onBackPressed() then finishes with RESULT_OK
     * instead of the default back behaviour.
     */
    public boolean           imageDeleted = false;
    /**
     * Replaced in onCreate by the intent's "list" extra; the adapter is handed this same list
     * object.
     */
    public List<String>      imagePaths   = new ArrayList<String>();

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Intent intent = getIntent();
        // Without an "index" extra the pager opens on the first image.
        this.currentIndex = intent.getIntExtra("index", 0);
        this.imagePaths = intent.getStringArrayListExtra("list");
        this.viewPager = findViewById(R.id.pager);
        this.pagerAdapter = new ImagePagerAdapter(this, this.imagePaths);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i) {
            }

            public void onPageScrolled(int i, float f, int i2) {
            }

            // Fires whenever the pager's selected page changes, keeping currentIndex and the title
            // in step with what is shown.
            public void onPageSelected(int i) {
                ImageActivity.this.currentIndex = i;
                ImageActivity.this.updateTitle();
            }
        });
        setTitle((this.currentIndex + 1) + "/" + this.pagerAdapter.getCount());
        this.viewPager.setCurrentItem(this.currentIndex);
        try {
            // The transformer is built by reflection; any failure is only printed, and the pager
            // runs without a custom transformer.
            this.viewPager.setPageTransformer(true, CustomPageTransformer.class.newInstance());
        } catch (InstantiationException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }  catch (Exception e6) {
            e6.printStackTrace();
        }
        updateTitle();
        // These are activity-private preferences. The flag is written false right after the hint,
        // so the pinch hint appears on the first open only.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences.getBoolean("show_pich_image", true)) {
            showSnackbar("Pinch to zoom picture");
            sharedPreferences.edit().putBoolean("show_pich_image", false).apply();
        }

    }

    public final void showSnackbar(String str) {
        Snackbar.make(viewPager, str, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The title is 1-based: index 0 of 5 pages reads "1/5". Every call, including each swipe, also
     * calls showInterstitialAd().
     */
    public final void updateTitle() {
        setTitle((this.currentIndex + 1) + "/" + this.pagerAdapter.getCount());
        showInterstitialAd();
        if (interstitialCounter>6) {
            interstitialCounter = 0;
            ResultHandler.handle();
        }
        interstitialCounter++;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saved_popup, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The up arrow goes through onBackPressed(), so a hidden action bar or a deletion is
        // handled the same way as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_delete) {
            deleteCurrentImage();
            return true;
        } else if (itemId == R.id.menu_share) {
            shareImage();
            return true;
        } else if (itemId != R.id.menu_whatsapp) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            shareToWhatsApp();
            return true;
        }
    }

    /**
     * Passes a file Uri and a fixed target package to StorageHelper.share. A missing file does
     * nothing, and any exception, such as an index out of range, is swallowed silently.
     */
    public final void shareToWhatsApp() {
        try {
            File file = new File(this.imagePaths.get(this.currentIndex));
            if (file.exists()) {
                StorageHelper.share(this, Uri.fromFile(file), "com.whatsapp");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works like shareToWhatsApp() but passes a null package, leaving the target choice to
     * StorageHelper.share.
     */
    public final void shareImage() {
        try {
            File file = new File(this.imagePaths.get(this.currentIndex));
            if (file.exists()) {
                StorageHelper.share(this, Uri.fromFile(file), null);
            }
        } catch (Exception e) {
        }
    }

    public void deleteCurrentImage() {
        final File file;
        boolean canDelete = false;
        List<String> paths;
        // Deletion needs the adapter and list in place and currentIndex inside the list; with 5
        // paths, only indexes 0 to 4 pass.
        if (!(this.pagerAdapter == null || (paths = this.imagePaths) == null)) {
            canDelete = paths.size() != 0 && this.currentIndex >= 0 && this.currentIndex <= this.imagePaths.size() - 1;
        }
        if (canDelete) {
            file = new File(this.imagePaths.get(this.currentIndex));
            // A path whose file is already gone gets no dialog and no change.
            if (file.exists()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure want to Delete?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If delete() returns false, nothing changes: the path stays listed and no
                        // message is shown.
                        if (file.delete()) {
                            ImageActivity.this.imageDeleted = true;
                            ImageActivity.this.imagePaths.remove(ImageActivity.this.currentIndex);
                            // Together with getItemPosition() returning POSITION_NONE, this
                            // rebuilds every page so the deleted one disappears; the title then
                            // counts the pages left.
                            ImageActivity.this.pagerAdapter.notifyDataSetChanged();
                            setTitle((ImageActivity.this.currentIndex + 1) + "/" + ImageActivity.this.pagerAdapter.getCount());
                            // With pages left, a snackbar confirms the delete. With none, a toast
                            // is used instead, because the activity goes back right after.
                            if (ImageActivity.this.pagerAdapter.getCount() != 0) {
                                ImageActivity.this.showSnackbar("File deleted successfully");
                                return;
                            }
                            Toast.makeText(ImageActivity.this, "File deleted successfully", Toast.LENGTH_SHORT).show();
                            // With the action bar showing, this finishes with RESULT_OK, since
                            // imageDeleted is now set. If the bar is hidden, this back press only
                            // shows the bar.
                            ImageActivity.this.onBackPressed();
                        }
                    }
                });
                builder.setNegativeButton("No", null);
                runOnUiThread(new Runnable() {
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }
    }

    public final void showInterstitialAd() {
        AdsHelper.showAd(this);
    }

    public void onBackPressed() {
        // A back press first restores an action bar hidden by a single tap; only the next press
        // leaves.
        if ((this.actionBar != null) && (!this.actionBar.isShowing())) {
            this.actionBar.show();
        } else if (this.imageDeleted) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    /**
     * Builds each page fresh for its position from the shared path list, as a ViewSwitcher around
     * a TouchImageView that Picasso loads from the file.
     */
    public static class ImagePagerAdapter extends PagerAdapter {
        public final List<String>  imagePaths;
        public final ImageActivity activity;

        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public Object instantiateItem(ViewGroup viewGroup, int i) {
            // Inflated without attaching; it is added by hand below with -1, -1, which are
            // MATCH_PARENT for width and height.
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.row_image, viewGroup, false);
            final ViewSwitcher viewSwitcher = inflate.findViewById(R.id.viewSwicher);
            final TouchImageView touchImageView = inflate.findViewById(R.id.imgZoomView);
            // The switcher starts on child 1 and stays there when the load succeeds; a load error
            // flips it to child 0.
            viewSwitcher.setDisplayedChild(1);
            Picasso.with(this.activity).load(new File(this.imagePaths.get(i))).into(touchImageView, new Callback() {
                public void onSuccess() {
                }

                public void onError() {
                    viewSwitcher.setDisplayedChild(0);
                }
            });
            viewGroup.addView(inflate, -1, -1);
            touchImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }

                public boolean onDoubleTap(MotionEvent motionEvent) {
                    return false;
                }

                // a single tap toggles the action bar
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    // Uses the owning activity's action bar, so the hidden state carries across
                    // pages and onBackPressed() can restore it.
                    ActionBar bar = ImageActivity.ImagePagerAdapter.this.getActivity().getSupportActionBar();
                    if (bar == null) {
                        return false;
                    }
                    if (bar.isShowing()) {
                        bar.hide();
                    } else {
                        bar.show();
                    }
                    return true;
                }
            });
            // The page view is its own key object: isViewFromObject() matches it by identity and
            // destroyItem() removes it.
            return inflate;
        }

        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged().
            return POSITION_NONE;
        }

        public int getCount() {
            return this.imagePaths.size();
        }

        private ImageActivity getActivity() {
            return this.activity;
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        public Parcelable saveState() {
            return null;
        }

        public ImagePagerAdapter(ImageActivity imageActivity, List<String> list) {
            // Keeps the caller's list reference, so removals the activity makes show up in
            // getCount().
            this.imagePaths = list;
            this.activity = imageActivity;
        }
    }
}

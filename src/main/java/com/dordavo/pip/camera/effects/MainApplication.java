/*
 * Holds app-wide static values: the application context, display metrics, a large-screen flag and
 * screen sizes, all set in onCreate() after the helper init calls. Until then, defaults of 480 by
 * 800 and a 200 px thumbnail apply, and dipToPixels() falls back to density 2.
 */
package com.dordavo.pip.camera.effects;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ImageCache;
import com.AppInitializer;
import com.EffectUtils;

public class MainApplication extends Application {

    public static Context context;
    public static DisplayMetrics displayMetrics;
    public static boolean isLargeScreen;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static int thumbnailSize = 200;

    /**
     * Before the context is set, density 2 is assumed, so 10 dp becomes 20 px. Otherwise, at
     * density 3, 10 dp becomes 30 px.
     */
    public static float dipToPixels(float f) {
        if (context == null) {
            return f * 2.0f;
        }
        // Covers calls made after context is set but before onCreate() stores the metrics, such as
        // calls from the init helpers.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        try {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, displayMetrics);
        } catch (Exception unused) {
            // On failure the dp value comes back unchanged, as if the density were 1.
            return f;
        }
    }


    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppInitializer.init(this);
        EffectUtils.init();
        ImageCache.init(context);
        // Large or xlarge screens count as large.
        isLargeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // One thumbnail per grid column, matching ImagePickerActivity's 3 or 4 columns: 1080 px
        // wide gives 360, and a large screen 1600 px wide gives 400.
        thumbnailSize = isLargeScreen ? screenWidth / 4 : screenWidth / 3;
    }
}

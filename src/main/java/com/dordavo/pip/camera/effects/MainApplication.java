package com.dordavo.pip.camera.effects;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ImageCache;
import com.AppInitializer;
import com.EffectUtils;

public class MainApplication extends Application {

    public static Context context;
    public static DisplayMetrics displayMetrics;
    public static boolean isLargeScreen;
    /**
     * Defaults used until onCreate() reads the real display.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static int thumbnailSize = 200;

    /**
     * Before the context is set, density 2 is assumed, so 10 dp becomes 20 px. Otherwise unit 1 is
     * COMPLEX_UNIT_DIP; at density 3, 10 dp becomes 30 px.
     */
    public static float dipToPixels(float f) {
        Context context2 = context;
        if (context2 == null) {
            return f * 2.0f;
        }
        if (displayMetrics == null) {
            displayMetrics = context2.getResources().getDisplayMetrics();
        }
        try {
            return TypedValue.applyDimension(1, f, displayMetrics);
        } catch (Exception unused) {
            return f;
        }
    }


    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppInitializer.init(this);
        EffectUtils.init();
        ImageCache.init(context);
        Context context2 = context;
        // The mask 0xF takes the screen size class. A value of 3 or more means large or xlarge.
        isLargeScreen = (context2.getResources().getConfiguration().screenLayout & 0xF) >= 3;
        displayMetrics = context2.getResources().getDisplayMetrics();
        DisplayMetrics displayMetrics2 = displayMetrics;
        screenWidth = displayMetrics2.widthPixels;
        screenHeight = displayMetrics2.heightPixels;
        // Matches the picker's column count. A 1080 px wide screen gives 360 px with 3 columns, or
        // 270 px when large with 4 columns.
        thumbnailSize = (int) ((float) (isLargeScreen ? screenWidth / 4 : screenWidth / 3));
    }
}

// Stand-in for the Google Mobile Ads SDK class of this name, which is not built here: it lets
// the app's banner code run and serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The whole given width, 50 dp high.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp here; the SDK derives it per device.
        return new AdSize(width, 50);
    }
}

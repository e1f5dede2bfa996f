// Stand-in for the app's interstitial ad helper, whose ad service is not built here: it shows
// nothing.
package com;

import android.app.Activity;

public class AdsHelper {

    public static void showAd(Activity activity) {
    }
}

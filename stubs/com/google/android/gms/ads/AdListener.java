// Stand-in for the Google Mobile Ads SDK class of this name, which is not built here: it lets
// the app's banner code run and serves no ads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}

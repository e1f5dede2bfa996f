// Stand-in for the Facebook Audience Network SDK class of this name, which is not built here: it
// lets the app's ad code run and shows nothing but what the app renders itself.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * loadAd() reports a loaded ad with fixed sample texts to the listener on the main thread.
 */
public class NativeBannerAd implements Ad {
    private NativeAdListener listener;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing and never calls onError: unlike the SDK, every load succeeds on a later
     * main-loop turn unless destroy() came first.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View view, AdIconView icon, List<View> clickableViews) {
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getAdvertiserName() {
        return "Sample advertiser";
    }

    public String getAdSocialContext() {
        return "Stand-in native banner";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }
}

// Stand-in for the Facebook Audience Network SDK class of this name, which is not built here: it
// lets the app's ad code run and shows nothing but what the app renders itself.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The ad's choices button: the letter i here.
 */
public class AdOptionsView extends TextView {

    /**
     * The ad and layout arguments are ignored here; the SDK view uses them for the ad's choices.
     */
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
        setText("i");
    }
}

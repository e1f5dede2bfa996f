// Stand-in for the Facebook Audience Network SDK class of this name, which is not built here: it
// lets the app's ad code run and shows nothing but what the app renders itself.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

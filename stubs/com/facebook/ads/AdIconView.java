// Stand-in for the Facebook Audience Network SDK class of this name, which is not built here: it
// lets the app's ad code run and shows nothing but what the app renders itself.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The advertiser's icon: a plain coloured square here.
 */
public class AdIconView extends View {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(66, 103, 178));
    }
}

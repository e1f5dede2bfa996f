/*
 * ViewPager calls transformPage for each page with its offset from the centre, and the effect
 * stops growing one page away.
 */
package com;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades and shrinks a page a little as it slides away; the page in the middle is shown whole.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // At position 0.4 alpha is 0.8 and scale 0.94. At 1 or further it is 0.5 and 0.85.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * offset;
        page.setAlpha(1f - 0.5f * offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

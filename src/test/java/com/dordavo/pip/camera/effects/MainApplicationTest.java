/*
 * Checks the screen values MainApplication keeps in static fields once the app starts, and that
 * the saved and save screens show the ad views.
 */
package com.dordavo.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.framographyapps.pipcamera.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void startReadsTheScreen() {
        // The app's start has already run before the test, so context holds the Robolectric
        // application.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.context);
        // Integer division: a row holds three thumbnails on a normal screen and four with the
        // large qualifier below.
        assertEquals(MainApplication.screenWidth / 3, MainApplication.thumbnailSize);
        assertEquals(MainApplication.displayMetrics.density * 10, MainApplication.dipToPixels(10), 0.01);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenHasFourThumbnailsARow() {
        assertTrue(MainApplication.isLargeScreen);
        assertEquals(MainApplication.screenWidth / 4, MainApplication.thumbnailSize);
    }

    @Test
    public void screensShowTheStandInAds() throws Exception {
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // The banner appears only after NativeBannerAd reports onAdLoaded on the main looper,
        // hence the wait; its texts are the fixed ones that class returns.
        Device.idleUntil(() -> saved.bannerContainer != null);
        String banner = Device.texts(saved.findViewById(R.id.native_banner_ad_container));
        assertTrue(banner, banner.contains("Sample advertiser") && banner.contains("Install"));

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ViewGroup container = save.findViewById(R.id.gBanner);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}

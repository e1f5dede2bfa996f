// Stand-in for the start of the ad SDKs, which are not built here: it does nothing.
package com;

import android.content.Context;

public class AppInitializer {

    public static void init(Context context) {
    }
}

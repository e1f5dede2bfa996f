// Stand-in for the app's interstitial ad helper that runs when a screen comes back, whose ad
// service is not built here: it shows nothing.
package com;

public class ResultHandler {

    public static void handle() {
    }
}

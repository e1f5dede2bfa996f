/*
 * Exposes a static init() that takes no arguments and keeps no state.
 */
package com;

/**
 * Holds the photo effects of the editing screens, which are not part of this source; the
 * application calls init() once at start.
 */
public class EffectUtils {

    public static void init() {
    }
}

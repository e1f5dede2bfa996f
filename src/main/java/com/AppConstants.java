/*
 * Holds one static, mutable field that any screen may set or read.
 */
package com;

public class AppConstants {
    /**
     * Path of the image the save screen shows, which its share buttons send.
     */
    public static String savedImagePath;
}

/*
 * Reads each image Uri twice through the content resolver. The first pass reads only the bounds.
 * The second decodes at the power-of-two sample size that makes both rounded-up sides fit the
 * limits. getInstance() gives one shared instance, which keeps no state.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image Uri (file or content) no larger than asked, subsampling big images while they
 * are read.
 */
public class BitmapLoader {
    private static final BitmapLoader instance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * Returns null when the Uri can't be read as an image.
     */
    public Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without decoding pixels. The stream
        // can't be rewound, so it is opened again for the real decode.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Non-positive bounds mean the header couldn't be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // maxWidth and maxHeight must be at least 1, or no sample size ever fits and the loop
        // doesn't end.
        int sampleSize = 1;
        // Decoders round a subsampled side up, so the rounded-up side is compared.
        while ((options.outWidth + sampleSize - 1) / sampleSize > maxWidth
                || (options.outHeight + sampleSize - 1) / sampleSize > maxHeight) {
            // For example, 4000x3000 with limits 1024x1024 gives 4000 wide at 1 and 2000 at 2,
            // then 1000x750 at 4, so 4 is used.
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

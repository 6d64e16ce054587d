/*
 * A single instance, made on first use, decodes a file twice: first for its size only, then with
 * the sample size that size calls for, before turning the picture upright.
 */
package obdelio.imagecompressor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;

/**
 * Decodes pictures for previews: downsampled so that neither side is above MAX_SIDE, and upright.
 */
public class ImageUtils {
    private static final int MAX_SIDE = 1024;
    private static ImageUtils instant;

    public static ImageUtils getInstant() {
        if (instant == null) {
            instant = new ImageUtils();
        }
        return instant;
    }

    public Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path, options );
        int sampleSize = 1;
        // The sample size doubles until the larger side divided by it is 1024 or less: 4000 x 3000
        // goes 4000, 2000, 1000 and stops at 4, while a 40 x 30 picture keeps 1.
        while (Math.max( options.outHeight, options.outWidth ) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile( path, options );
        try {
            return NewImageCompressorActivity.modifyOrientation( bitmap, path );
        } catch (IOException e) {
            Log.d( "ImageUtils", "" + e );
            // If turning fails, the downsampled picture is returned as stored.
            return bitmap;
        }
    }
}

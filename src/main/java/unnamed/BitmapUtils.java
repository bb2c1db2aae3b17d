package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps no larger than needed.
 */
public class BitmapUtils {

    /**
     * Decodes the drawable resId, sampled down by the largest power of two that keeps it at least
     * width x height pixels.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; it decodes no pixels.
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still covers both sizes. A 2000x1000
        // image asked for 400x300 stops at 2, because 1000/4 is below 300.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}

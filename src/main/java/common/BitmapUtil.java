/*
 * Decodes an image in two passes: a bounds-only pass reads its size, then the sample size doubles
 * while both halved dimensions still reach the request.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /** Decodes the file halved while it stays at least reqWidth x reqHeight; null if it can't. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For 1200 x 900 at 64 x 64: 2, 4 and 8 pass (8 gives 150 x 112), 16 would leave 56 rows,
        // so 8 is kept.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}

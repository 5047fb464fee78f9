/*
 * Decodes Base64 icon data from Dart into bitmaps and scales them; decode turns every bad input
 * into null instead of an exception.
 */
package app.mapbox.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Icons as Dart sends them: Base64 image data.
 */
public class BitmapUtils {

    /**
     * Returns null for null, for text that is not Base64 and for data that is not an image.
     */
    public static Bitmap decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null by itself for bytes that are no image; the catch covers
            // only malformed Base64.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // true asks for filtering, which smooths a scaled icon.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

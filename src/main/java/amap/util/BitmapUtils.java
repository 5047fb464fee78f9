/*
 * Turns Base64 text from Dart into bytes or a bitmap and scales bitmaps; loadAssetBitmap decodes
 * through decodeBase64 and maps bad Base64 text to null.
 */
package amap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images and style blobs arrive from Dart as Base64 text.
 */
public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the Base64 image that Dart sent. Null when there is none or it is not an image.
     */
    public static Bitmap loadAssetBitmap(String base64) {
        try {
            byte[] bytes = decodeBase64(base64);
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] decodeBase64(String base64) {
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }
}

/*
 * Derives stable style image ids from arbitrary keys by hashing them, and formats colour values as
 * six hex digits for label colour text.
 */
package app.mapbox.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Ids of the style images that markers and lines use, and the colour text for labels.
 */
public class MarkerIds {

    /**
     * The same key always gives the same id, so an icon already in the style is found again.
     */
    public static String generate(String key) {
        try {
            // MD5 gives 16 bytes, so the id is "icon_" plus 32 lower-case hex digits; a null key
            // throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("icon_");
            for (byte b : digest) {
                id.append(String.format("%02x", b & 0xff));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            // String.hashCode is also the same on every run, so the fallback ids stay repeatable.
            return "icon_" + Integer.toHexString(key.hashCode());
        }
    }

    /**
     * The RRGGBB digits of an ARGB colour, to follow "#".
     */
    public static String colorToHex(long color) {
        // The mask drops alpha: 0xFF336699 gives "336699"; %06X zero-pads, so 0xFF0000FF gives
        // "0000FF".
        return String.format("%06X", color & 0xFFFFFF);
    }
}

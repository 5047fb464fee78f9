/*
 * Holds the default 16-byte session key that BleUtils.encrypt and decrypt take for frames.
 */
package app.bluetooth.util;

public class BleConstants {
    /**
     * The 16-byte AES session key that frames are encrypted with until connectTo sets the bike's
     * own key.
     */
    public static final byte[] DEFAULT_SKEY = {
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F
    };
}

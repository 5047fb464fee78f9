/*
 * Static helpers for the Bluetooth code: hex text to bytes and back, unsigned reads of a byte or a
 * hex number, AES frame encryption and decryption under a given key, and a SHA-1 of a file. All
 * hex output goes through the shared HEX table, so it is upper case unless a caller lowers it, as
 * fileHash does.
 */
package app.bluetooth.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex conversions, the frame cipher and the firmware file hash.
 */
public class BleUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** "0A1B" gives {0x0A, 0x1B}; the text must hold an even number of hex digits. */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit, since length / 2 rounds down; a non-hex digit makes
        // parseInt throw NumberFormatException. Each pair parses to 0..255 and the cast keeps the
        // low 8 bits, so "FF" becomes -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Upper-case hex, two digits a byte, no separators: {0x01, 0x0A} gives "010A". */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b >> 4 sign-extends a negative byte, and & 0x0F keeps only the high nibble: b = -1
            // gives HEX[15] twice, "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /** Hex for the log, bytes separated by blanks: "01 0A". */
    public static String toHexLog(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /** An unsigned big-endian number in hex, up to 8 digits: "012C" gives 300. */
    public static int hexToInt(String hex) {
        // Parsing as long accepts 8 digits with the top bit set: "FFFFFFFF" gives 4294967295,
        // which the int cast turns into -1. Longer text keeps only its low 32 bits until it
        // exceeds a long, which throws NumberFormatException.
        return (int) Long.parseLong(hex, 16);
    }

    /** Each integer is one byte, written as two upper-case hex digits: [1, 255] gives "01FF". */
    public static String integersToHexString(Integer[] values) {
        StringBuilder sb = new StringBuilder(values.length * 2);
        for (Integer value : values) {
            // Values outside 0..255 lose their higher bits, so 256 gives "00" and -1 gives "FF"; a
            // null element throws NullPointerException on unboxing.
            sb.append(HEX[(value >> 4) & 0x0F]).append(HEX[value & 0x0F]);
        }
        return sb.toString();
    }

    /** AES-128 in ECB mode without padding: a 16-byte frame under the 16-byte session key. */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // With NoPadding, doFinal throws IllegalBlockSizeException unless the data length is a
        // multiple of 16; ECB treats each 16-byte block on its own, so longer whole-block input
        // also works.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // init throws InvalidKeyException unless the key is 16, 24 or 32 bytes long.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** The error code in an error byte of the real-time reply, read unsigned (0 means none). */
    public static int decodeError(byte error) {
        // The mask turns a negative byte into 128..255: (byte) 0x80 gives 128, not -128.
        return error & 0xFF;
    }

    /** The SHA-1 of the file as lower-case hex. */
    public static String fileHash(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the file and may fill less than the buffer, so
            // only its first n bytes are hashed.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        // A SHA-1 digest is 20 bytes, so the result is 40 hex digits.
        return toHex(digest.digest()).toLowerCase();
    }
}

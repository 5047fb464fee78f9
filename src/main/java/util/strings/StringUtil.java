/*
 * Appends three strings to the given builder and returns its whole contents, including any text it
 * already held.
 */
package util.strings;

public class StringUtil {

    public static String concat(StringBuilder buffer, String first, String second, String third) {
        buffer.append(first);
        buffer.append(second);
        buffer.append(third);
        return buffer.toString();
    }
}

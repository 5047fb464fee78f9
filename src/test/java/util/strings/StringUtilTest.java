/*
 * Checks that StringUtil.concat appends to the buffer it is given, so a second call returns the
 * first call's text as well.
 */
package util.strings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void concatKeepsWhatTheBufferHeld() {
        StringBuilder buffer = new StringBuilder("a");
        assertEquals("abcd", StringUtil.concat(buffer, "b", "c", "d"));
        assertEquals("abcdef", StringUtil.concat(buffer, "e", "f", ""));
    }
}

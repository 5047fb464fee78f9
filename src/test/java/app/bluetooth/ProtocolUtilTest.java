/*
 * Checks three ProtocolUtil helpers on their own: cutting a byte array into fixed-size pieces,
 * rebuilding a version string that may span several 16-byte frames, and building the result map
 * handed back for a state, device, command and result. The frame helper builds the input frames
 * that parseVersion reads.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolUtilTest {
    @Test
    public void splitBytesCutsIntoPiecesWithAShorterLastOne() {
        byte[] data = new byte[45];
        // Only bytes 20 to 39 are 1, so the second piece matching them proves pieces are cut at
        // offsets 0, 20 and 40; 45 bytes give pieces of 20, 20 and 5.
        Arrays.fill(data, 20, 40, (byte) 1);
        byte[][] pieces = ProtocolUtil.splitBytes(data, 20);
        assertEquals(3, pieces.length);
        assertArrayEquals(Arrays.copyOfRange(data, 20, 40), pieces[1]);
        assertEquals(5, pieces[2].length);
        // An exact multiple yields no empty trailing piece, and empty input yields no pieces at
        // all.
        assertEquals(2, ProtocolUtil.splitBytes(new byte[40], 20).length);
        assertEquals(0, ProtocolUtil.splitBytes(new byte[0], 20).length);
    }

    /**
     * Builds a 16-byte frame with the text length at index 2 and the ASCII text from index 3, so
     * at most 13 characters fit; longer text would overrun the array.
     */
    private static byte[] frame(String text) {
        byte[] frame = new byte[16];
        frame[2] = (byte) text.length();
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, frame, 3, text.length());
        return frame;
    }

    @Test
    public void parseVersionKeepsAFullFrameOpenAndPrefixesTheEarlierPart() {
        // A 13-character version fills the frame, so the flag is false and the text is not yet
        // final. A shorter frame is appended to the earlier part and returns true. An empty frame
        // returns the earlier part alone.
        assertEquals(List.of(Map.of("version", "BLE_V5.0.2_20"), false), ProtocolUtil.parseVersion(frame("BLE_V5.0.2_20"), null));
        assertEquals(List.of(Map.of("version", "BLE_V5.0.2_20240915"), true), ProtocolUtil.parseVersion(frame("240915"), "BLE_V5.0.2_20"));
        assertEquals(List.of(Map.of("version", "V1"), true), ProtocolUtil.parseVersion(frame(""), "V1"));
    }

    @Test
    public void buildResultMapHoldsOnlyWhatIsGiven() {
        assertEquals(Map.of("state", BleState.disConnect.ordinal(), "stateDes", "断开连接"),
                ProtocolUtil.buildResultMap(BleState.disConnect, null, null, null, null));
        BleDevice device = new BleDevice();
        device.setName("Bike-1");
        Map<String, Object> map = ProtocolUtil.buildResultMap(BleState.sendCmdSuccess, device, Command.getGear, Map.of("gear", 2), "x");
        assertEquals(Command.getGear.ordinal(), map.get("cmd"));
        assertEquals("查询档位", map.get("cmdDes"));
        assertEquals(Map.of("gear", 2), map.get("cmdResult"));
        assertEquals("Bike-1", ((Map<?, ?>) map.get("scanResult")).get("name"));
        assertEquals("x", map.get("ext"));
        // The seven keys are state, stateDes, cmd, cmdDes, cmdResult, scanResult and ext.
        assertEquals(7, map.size());
    }
}

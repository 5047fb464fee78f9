/*
 * Tests the rules the manager's jobs depend on: version text joined across frames,
 * protocol-dependent replies, the layout of encrypted frames, block retries and the failure codes
 * during an upgrade, and firmware download failures. Each test builds a fresh BleHarness, which
 * resets the manager singleton. It then creates simulated bikes, connects through the channel, and
 * reads what reached Dart as stateListener events.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.bluetooth.sim.Bike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The rules that the jobs rest on: frames, replies, versions, the upgrade's states. */
@RunWith(RobolectricTestRunner.class)
public class BikeBleManagerTest {
    private BleHarness ble;

    @Before
    public void setUp() throws Exception {
        // A new harness per test also means a new manager and a new list of recorded events.
        ble = new BleHarness();
    }

    @After
    public void tearDown() {
        // Closing stops the firmware server and powers off the bikes, so no background thread
        // carries into the next test.
        ble.close();
    }

    @Test
    public void versionsAreJoinedAcrossFramesAndReportedOnce() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:11", 2);
        // The display version is placed on the bike under 0x0104 before connecting.
        bike.versions.put(0x0104, "DIS_V1.2.3456");
        ble.connect(bike);
        assertEquals("BLE_V5.0.2_20240915_rel", ble.command(Command.bleFirmware).get("version"));
        // exactly 13 characters: an empty frame ends the text
        assertEquals("DIS_V1.2.3456", ble.command(Command.displayFirmware).get("version"));
        // Index 0 is the token reply, which has no version, so indices 1 and 2 show that each
        // version was reported exactly once.
        assertEquals(List.of("BLE_V5.0.2_20240915_rel", "DIS_V1.2.3456"), ble.values(BleState.sendCmdSuccess, "version").subList(1, 3));
    }

    @Test
    public void tokenReplySetsTheProtocolWhichDecidesRidingDataAndSmallPackages() throws Exception {
        Bike old = ble.bike("AA:BB:CC:DD:EE:12", 2);
        ble.connect(old);
        // A protocol-2 bike answers the token request with ptcver bytes 2, 0.
        assertArrayEquals(new byte[] { 2, 0 }, (byte[]) ble.result(BleState.sendCmdSuccess, Command.getToken).get("ptcver"));
        // Under protocol 2, riding data has only three keys.
        assertEquals(Set.of("rtime", "rmil", "tmil"), ble.command(Command.queryRidingData).keySet());
        // Under protocol 2, the bleOTA reply carries no mtu.
        assertFalse(ble.command(Command.bleOTA, 100).containsKey("mtu"));
        // The first bike is disconnected before the second one connects.
        ble.call("disconnect", null);

        Bike bike = ble.bike("AA:BB:CC:DD:EE:13", 3);
        // 70000 comes back as tmil 7000.0, so the reply scales it down by 10.
        bike.totalMileage = 70000;
        ble.connect(bike);
        assertArrayEquals(new byte[] { 3, 0 }, (byte[]) ble.result(BleState.sendCmdSuccess, Command.getToken).get("ptcver"));
        Map<String, Object> riding = ble.command(Command.queryRidingData);
        assertEquals(Map.of("rtime", 35, "rmil", 10.2, "tmil", 7000.0, "max", 32.1, "avg", 17.6), riding);
        // small packages: the piece size that the bike grants, below the link's MTU
        assertEquals(100, ble.command(Command.bleOTA, 100).get("mtu"));
    }

    @Test
    public void framesCarryCodeLengthPayloadAndTokenPaddedTo16Bytes() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:14", 2);
        ble.connect(bike);
        // The token from the getToken reply is part of every later frame, so its first four bytes
        // are turned into hex for comparison.
        byte[] token = (byte[]) ble.result(BleState.sendCmdSuccess, Command.getToken).get("token");
        String hex = String.format("%02X%02X%02X%02X", token[0], token[1], token[2], token[3]);
        // 2 code bytes, 1 length byte of 2, the 2 payload bytes 01 04, 4 token bytes and 7 zero
        // bytes make 16.
        assertEquals("0805" + "02" + "0104" + hex + "0".repeat(14), written(Command.setWheelDiameter, 1, 4));
        // 2 + 1 + 1 payload byte + 4 token bytes + 8 zero bytes = 16.
        assertEquals("0102" + "01" + "01" + hex + "0".repeat(16), written(Command.inquiryUnit));
        // getToken is sent before any token exists, so 12 zero bytes follow its 4 header and
        // payload bytes.
        assertEquals("0601" + "01" + "01" + "0".repeat(24), written(Command.getToken));
    }

    @Test
    public void lockRpmPowerNavigationSpeedLimitAndBatteryRepliesReachTheirCommands() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:16", 2);
        bike.hubLocked = false;
        ble.connect(bike);
        assertEquals(Map.of("ret", (byte) 0), ble.command(Command.hubLock));
        // The command changed the bike's own state, not just the reply.
        assertEquals(true, bike.hubLocked);
        assertEquals(Map.of("rpm", 62), ble.command(Command.getRpm));
        assertEquals(Map.of("power", 250), ble.command(Command.getMotorPower));
        assertEquals(Map.of("ret", (byte) 0), ble.command(Command.setupNavigation, 1));
        assertEquals(Map.of("mo", 1, "sm", 20), ble.command(Command.writeSpeedLimit, 1, 20));
        // rcp 87 matches rcap over tcap: 8700 / 10000 is 87 percent.
        assertEquals(Map.of("tcap", 10000, "rcap", 8700, "rcp", 87, "acp", 87), ble.command(Command.bmsBasic));
        assertEquals(Map.of("cycnum", 120, "maxuct", 48, "nctl", 3), ble.command(Command.bmsMaintain));
    }

    @Test
    public void elkUpgradeSendsABlockThatTheBikeRefusedOnceMore() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:17", 2);
        // The bike refuses one block once, so the upgrade must send that block again.
        bike.naks = 1;
        ble.connect(bike);
        byte[] firmware = BleHarness.firmware(2500);
        ble.ota(Command.elkOTA, firmware, "ELK_V2.0.0.bin", null);
        ble.waitFor(() -> !ble.states(BleState.firmwareUpgradeSuccess).isEmpty(), 10000);
        assertArrayEquals(firmware, bike.firmware);
        // After success, the bike's version under 0x010C is the file name without .bin.
        assertEquals("ELK_V2.0.0", bike.versions.get(0x010C));
    }

    @Test
    public void downloadFailsOnAnErrorStatusOrACutBody() throws Exception {
        // The first answer is a 404 with an empty body; the second announces a chunk of 0x64,
        // which is 100 bytes, sends 10 and then closes.
        for (String answer : new String[] { "404 Not Found\r\nContent-Length: 0\r\n\r\n",
                "200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n0123456789" }) {
            // Port 0 picks any free port on the loopback address; a backlog of 1 is enough for the
            // single request.
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                new Thread(() -> {
                    try (Socket socket = server.accept()) {
                        // The request is read once before answering; closing the socket afterwards
                        // cuts the body short.
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write(("HTTP/1.1 " + answer).getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException ignored) {
                    }
                }).start();
                List<Boolean> results = new ArrayList<>();
                String path = ble.application.getCacheDir() + "/BLE_V8.bin";
                new FirmwareDownloader(results::add, path, "http://127.0.0.1:" + server.getLocalPort() + "/BLE_V8.bin").execute();
                ble.waitFor(() -> !results.isEmpty(), 3000);
                // The callback is called exactly once, with false, for each bad answer.
                assertEquals(List.of(false), results);
            }
        }
    }

    /**
     * Sends a command, then takes the last value written to the write characteristic and decrypts
     * it with AES in ECB mode, without padding, under KEY. It returns the plaintext as uppercase
     * hex, which only works if the frame is a whole number of 16-byte blocks.
     */
    private String written(Command command, Integer... params) throws Exception {
        ble.call("sendCommand", params.length == 0 ? Map.of("cmd", command.name())
                : Map.of("cmd", command.name(), "params", new java.util.ArrayList<>(List.of(params))));
        byte[] frame = BikeBleManager.getInstance(ble.application).getWriteCharacteristic().getValue();
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(app.bluetooth.util.BleUtils.hexToBytes(BleHarness.KEY), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(frame)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void tenRequestsDuringTheTransferGive2004AndADropGives2003() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:15", 2);
        ble.connect(bike);
        ble.ota(Command.bleOTA, BleHarness.firmware(3000), "BLE_V7.bin", null);
        ble.waitFor(() -> !ble.states(BleState.firmwareDuringUpgrade).isEmpty(), 8000);
        for (int i = 0; i < 9; i++) {
            bike.send((byte) 0x43);
        }
        ble.pause(200);
        assertEquals(0, ble.states(BleState.firmwareUpgradeFailed).size());
        // The tenth request fails the upgrade with code 2004.
        bike.send((byte) 0x43);
        ble.waitFor(() -> !ble.states(BleState.firmwareUpgradeFailed).isEmpty(), 1000);
        assertEquals(List.of(2004), ble.values(BleState.firmwareUpgradeFailed, "code"));

        // the manager dropped the link and finds the bike again; a new upgrade, then the link drops
        ble.waitFor(() -> ble.states(BleState.connectSuccess).size() == 2, 3000);
        ble.ota(Command.bleOTA, BleHarness.firmware(3000), "BLE_V7.bin", null);
        ble.waitFor(() -> ble.states(BleState.firmwareDuringUpgrade).size() > 1, 8000);
        // the new upgrade counted the bike's requests again before sending
        assertEquals(List.of(1, 2, 3, 1, 2, 3), ble.values(BleState.firmwarePrepareUpgrade, "value"));
        // The link is dropped in the middle of the new upgrade, so the second failure carries
        // 2003.
        bike.drop();
        ble.waitFor(() -> ble.states(BleState.firmwareUpgradeFailed).size() == 2, 1000);
        assertEquals(List.of(2004, 2003), ble.values(BleState.firmwareUpgradeFailed, "code"));
    }
}

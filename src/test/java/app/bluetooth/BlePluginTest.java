/*
 * Runs each job of the plugin's channel from the Dart side against simulated bikes. It covers
 * checking the adapter, scanning with permission requests, connecting and the token exchange,
 * sending commands and decoding replies, firmware upgrades, and adapter and activity changes. Each
 * test uses a fresh BleHarness, whose recorded events are the only view of what reached Dart.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.sim.Bike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each job of the me_ble_plugin channel, run from the channel against the bike. */
@RunWith(RobolectricTestRunner.class)
public class BlePluginTest {
    private BleHarness ble;

    @Before
    public void setUp() throws Exception {
        ble = new BleHarness();
    }

    @After
    public void tearDown() {
        ble.close();
    }

    private BluetoothAdapter adapter() {
        // Tests use the system's Bluetooth adapter so that its shadow can be switched and
        // inspected.
        return ((BluetoothManager) ble.application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void checkBluetoothEnabledTurnsTheAdapterOnAndTellsWhetherItWas() throws Exception {
        shadowOf(adapter()).setEnabled(false);
        // The reply tells whether the adapter was already on; this call also turns it on, so the
        // second call returns true.
        assertEquals(false, ble.call("checkBluetoothEnabled", null));
        assertTrue(adapter().isEnabled());
        assertEquals(true, ble.call("checkBluetoothEnabled", null));
    }

    @Test
    public void startScanAsksForPermissionsThenReportsEachBikeOnceAndConnectsToTheMac() throws Exception {
        Bike one = ble.bike("AA:BB:CC:DD:EE:01", 2);
        ble.bike("AA:BB:CC:DD:EE:02", 2);
        Map<String, Object> args = new HashMap<>(Map.of("stopScanWhenDidConnect", true));
        // Without permissions, startScan still returns 0 but only asks for the two permissions; no
        // discover event follows.
        assertEquals(0, ble.call("startScan", args));
        assertEquals(List.of("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"),
                Arrays.asList(shadowOf(ble.activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(ble.states(BleState.discover).isEmpty());

        ble.grant();
        assertEquals(0, ble.call("startScan", args));
        ble.waitFor(() -> ble.states(BleState.discover).size() >= 2, 1000);
        // Bikes keep advertising, so the pause gives each one several chances to be reported
        // twice.
        ble.pause(400); // several rounds of advertising
        List<Object> macs = new ArrayList<>();
        for (Map<String, Object> found : ble.states(BleState.discover)) {
            macs.add(((Map<?, ?>) found.get("ext")).get("mac"));
        }
        // Each bike appears once, with its MAC given without colons.
        assertEquals(List.of("AABBCCDDEE01", "AABBCCDDEE02"), macs);
        // scanListener was called exactly twice, once per bike.
        assertEquals(2, ble.events.stream().filter(e -> e.method.equals("scanListener")).count());
        assertEquals(true, ble.call("stopScan", null));
        // stopScan returns true and leaves no LE scan callback registered.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());

        // With a mac set, the scan connects to that bike once it is found.
        args.put("mac", "AABBCCDDEE01");
        assertEquals(0, ble.call("startScan", args));
        ble.waitFor(() -> ble.states(BleState.connectSuccess).size() == 1, 2000);
        // The didConnect event carries the scan result of the bike that was connected, including
        // its name.
        assertEquals(one.name, ((Map<?, ?>) ble.states(BleState.didConnect).get(0).get("scanResult")).get("name"));
    }
    @Test
    public void afterAConfigChangeThePermissionAskGoesToTheNewActivity() throws Exception {
        // After a config change, permission requests must go to the recreated activity and not to
        // the old one.
        ble.plugin.onDetachedFromActivityForConfigChanges();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        ble.plugin.onReattachedToActivityForConfigChanges(() -> recreated);
        assertEquals(0, ble.call("startScan", Map.of("stopScanWhenDidConnect", true)));
        assertEquals(2, shadowOf(recreated).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void connectToNeedsKeyAndMacThenConnectsAndExchangesTheToken() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:03", 2);
        ble.grant();
        // An empty skey is refused at once with false.
        assertEquals(false, ble.call("connectTo", Map.of("autoReconnect", true, "skey", "", "mac", "AABBCCDDEE03")));
        // A missing mac is refused the same way.
        assertEquals(false, ble.call("connectTo", Map.of("autoReconnect", true, "skey", BleHarness.KEY)));
        ble.connect(bike);
        assertEquals(1, ble.states(BleState.didConnect).size());
        assertEquals(1, ble.states(BleState.connectSuccess).size());
        assertEquals(1, ble.states(BleState.discoverService).size());
        assertTrue(ble.events.stream().anyMatch(e -> e.method.equals("connectListener") && Boolean.TRUE.equals(e.arguments)));
        // The token is 4 bytes, the same 4 that appear in every frame after it.
        assertEquals(4, ((byte[]) ble.result(BleState.sendCmdSuccess, Command.getToken).get("token")).length);

        assertEquals(true, ble.call("disconnect", null));
        // Disconnecting gives exactly one disConnect state and a connectListener call with false.
        ble.waitFor(() -> ble.states(BleState.disConnect).size() == 1, 1000);
        assertTrue(ble.events.stream().anyMatch(e -> e.method.equals("connectListener") && Boolean.FALSE.equals(e.arguments)));
    }

    @Test
    public void sendCommandWritesTheFrameAndDecodesTheReply() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:04", 2);
        bike.speed = 312;
        bike.battery = 64;
        bike.error1 = 0x15;
        ble.connect(bike);
        Map<String, Object> data = ble.command(Command.realTimeData, 1, 0);
        // One sendCmd event per command, so a command is not written twice.
        assertEquals(1, ble.states(BleState.sendCmd).stream().filter(m -> m.get("cmd").equals(Command.realTimeData.ordinal())).count());
        // A speed of 312 is decoded as 31.2, in tenths.
        assertEquals(31.2, data.get("speed"));
        assertEquals((byte) 64, data.get("reblv"));
        assertEquals(45.2, data.get("remil"));
        // An error byte of 0x15 becomes the decimal text "21".
        assertEquals("21", data.get("err1"));
        assertEquals("33", data.get("err2"));
        assertEquals(36, data.get("vol"));
    }

    @Test
    public void otaChecksTheFileSendsItAndRefusesOtherCommandsMeanwhile() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:05", 2);
        ble.connect(bike);
        byte[] firmware = BleHarness.firmware(2500);
        // The hash "00" cannot match the file, so the upgrade fails with 2005 before anything is
        // sent.
        ble.ota(Command.bleOTA, firmware, "BLE_V6.0.0.bin", "00");
        ble.waitFor(() -> !ble.states(BleState.firmwareUpgradeFailed).isEmpty(), 3000);
        assertEquals(List.of(2005), ble.values(BleState.firmwareUpgradeFailed, "code"));

        ble.ota(Command.bleOTA, firmware, "BLE_V6.0.0.bin", null);
        ble.waitFor(() -> ble.result(BleState.sendCmdSuccess, Command.bleOTA) != null, 3000);
        // While the upgrade runs, other commands are refused with false.
        assertEquals(false, ble.call("sendCommand", Map.of("cmd", "getGear")));
        ble.waitFor(() -> !ble.states(BleState.firmwareUpgradeSuccess).isEmpty(), 10000);
        assertEquals(List.of(1, 2, 3), ble.values(BleState.firmwarePrepareUpgrade, "value"));
        // 2500 bytes in 1024-byte pieces give 0.4096, 0.8192 and then 1.0 as the last, shorter
        // piece completes.
        assertEquals(List.of(1024 / 2500.0, 2048 / 2500.0, 1.0), ble.values(BleState.firmwareDuringUpgrade, "value"));
        // The only failure is still the 2005 from the first attempt.
        assertEquals(1, ble.states(BleState.firmwareUpgradeFailed).size());
        assertTrue(Arrays.equals(firmware, bike.firmware));
        assertEquals("BLE_V6.0.0.bin", bike.firmwareName);
    }

    @Test
    public void adapterChangesReachDartAndLosingTheActivityDisconnects() throws Exception {
        Bike bike = ble.bike("AA:BB:CC:DD:EE:06", 2);
        ble.connect(bike);
        for (int state : new int[] { BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON }) {
            // Three adapter states are broadcast through the activity.
            ble.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        List<Object> central = new ArrayList<>();
        ble.waitFor(() -> {
            central.clear();
            ble.events.stream().filter(e -> e.method.equals("centralListener")).forEach(e -> central.add(e.arguments));
            return central.size() >= 2;
        }, 1000);
        // Three broadcasts produce exactly two centralListener values, 7 and then 6.
        assertEquals(List.of(7, 6), central);

        // Losing the activity for good makes the plugin disconnect the bike.
        ble.plugin.onDetachedFromActivity();
        ble.waitFor(() -> ble.states(BleState.disConnect).size() == 1, 1000);
        // The last call sent to Dart is connectListener with false.
        assertEquals(Boolean.FALSE, ble.events.get(ble.events.size() - 1).arguments);
    }
}

/*
 * Bridges a Bluetooth bike manager to Flutter over the "me_ble_plugin" method channel. Dart calls
 * arrive in onMethodCall, which checks runtime permissions and forwards scan, connect, command,
 * upgrade and disconnect requests to the BikeBleManager. The manager reports back through the
 * BleListener callbacks. Each callback posts to the main looper and sends an event map built by
 * ProtocolUtil.buildResultMap to "stateListener" or to a dedicated Dart listener. Engine attach
 * creates the channel and registers this object with the manager, and activity attach then builds
 * the PermissionsChecker and a receiver for adapter broadcasts, so scan and connect requests need
 * an attached activity.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bluetooth.util.BleUtils;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as channel handler, manager listener and activity-aware plugin at once, so one instance
 * receives Dart calls, BLE events and lifecycle changes.
 */
public class BlePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, BikeBleManager.BleListener, ActivityAware {
    /**
     * Set in onAttachedToEngine; every callback below reads it inside its posted runnable, that is
     * when the runnable runs rather than when the event arrives.
     */
    private MethodChannel channel;
    Context context;
    Activity activity;
    BikeBleManager bleManager;
    BluetoothStateReceiver stateReceiver;
    /**
     * Null until onAttachedToActivity; startScan and connectTo call it, so they depend on an
     * activity having been attached.
     */
    PermissionsChecker permissionsChecker;
    @Override
    public void onLog(String message) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod("loggerListener", message);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onCommandSent(Command command, Object data) {
        // Reports a command as sent with state sendCmd, passing the data object to buildResultMap
        // as the payload; the bike info is read inside the runnable, so it reflects the manager at
        // delivery time.
        Log.i("onSendCommand", command.name() + "_" + data);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.sendCmd;
                Map event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, data, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onError(Command command, int code, String message) {
        Log.i("onUpgradeFailed", command.name());

        // The code and message are packed under the keys "code" and "error" before posting; every
        // error, whatever its command, is sent with state firmwareUpgradeFailed.
        Map errorInfo = new HashMap();
        errorInfo.put("code", code);
        errorInfo.put("error", message);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.firmwareUpgradeFailed;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, errorInfo, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onUpgradeStatus(Command command, Map<String, Object> result) {
        // The manager's result map is forwarded as the payload under state firmwarePrepareUpgrade.
        Log.i("onUpgradePrepare", command.name());

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.firmwarePrepareUpgrade;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, result, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onUpgradeProgress(Command command, double fraction) {
        Log.i("onUpgradeDuring", command.name());
        // Wraps the fraction under the key "value", so a fraction of 0.25 reaches Dart as
        // {"value": 0.25} inside a firmwareDuringUpgrade event.
        Map progress = new HashMap();
        progress.put("value", fraction);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.firmwareDuringUpgrade;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, progress, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onTokenTimeout(Command command, Object data) {
        // A token timeout reaches Dart as a failed send, with state sendCmdFailed, carrying the
        // command and the data the manager passed in.
        Log.i("onSendCommandFailed", command.name() + "_" + data);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.sendCmdFailed;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, data, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onDeviceFound(BleDevice device) {
        Log.i("onScanChanged", device.getName() + ":" + device.name);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.discover;
                // The device map fills the last slot of the event, and a second map from toMap is
                // sent alone to "scanListener", so Dart can follow discoveries through either
                // listener.
                Map event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), null, null, device.toMap());
                channel.invokeMethod("stateListener", event);
                channel.invokeMethod("scanListener", device.toMap());
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onConnecting(BleDevice device) {
        // The device may be null; that case is only logged differently and is still passed on.
        if (device != null)
            Log.i("onDidConnect", device.identifier);
        else
            Log.i("onDidConnect", "null");

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.didConnect;
                // Unlike the other callbacks, this event uses the given device rather than
                // getCurrentBikeInfo, so a null device goes into the didConnect event as it is.
                Map event = ProtocolUtil.buildResultMap(state, device, null, null, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onConnectionChanged(BluetoothGatt gatt, int status, int newState) {
        Log.i("onConnectionStateChange", "status: " + status + " newState: " + newState);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // connectListener gets true only for STATE_CONNECTED, and any other state,
                // including connecting and disconnecting, sends false; stateListener gets an event
                // only for the connected and disconnected states.
                boolean ok = false;
                if (newState == BluetoothGatt.STATE_CONNECTED)
                {
                    ok = true;
                    Map connected = new HashMap();
                    // The extra map {"state": true} goes with the connectSuccess event.
                    connected.put("state", Boolean.valueOf(true));
                    Map event = ProtocolUtil.buildResultMap(BleState.connectSuccess, bleManager.getCurrentBikeInfo(), null, null, connected);
                    channel.invokeMethod("stateListener", event);
                }
                else if (newState == BluetoothGatt.STATE_DISCONNECTED)
                {
                    BleState state = BleState.disConnect;
                    Map event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), null, null, null);
                    channel.invokeMethod("stateListener", event);
                }
                channel.invokeMethod("connectListener", ok);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onUpgradeSuccess(Command command) {
        // Success carries only the command, with no payload and no extra map.
        Log.i("onUpgradeSuccess", command.name());

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.firmwareUpgradeSuccess;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, null, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onCommandResult(Command command, Map<String, Object> result) {
        // A command result arrives here with the manager's result map, which is sent as the
        // payload of a sendCmdSuccess event.
        Log.i("onSendCommandChanged", command.name() + "_" + result);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.sendCmdSuccess;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), command, result, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only signals that a notification arrived: the characteristic is logged by its UUID, but
        // its value is not put into the updateValue event.
        Log.i("onCharacteristicChanged", "uuid: " + characteristic.getUuid().toString());

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.updateValue;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), null, null, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The GATT status is only logged; the discoverService event is sent whatever the status
        // is.
        Log.i("onServicesDiscovered", String.valueOf(status));

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BleState state = BleState.discoverService;
                Map<String, Object> event = ProtocolUtil.buildResultMap(state, bleManager.getCurrentBikeInfo(), null, null, null);
                channel.invokeMethod("stateListener", event);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The write, RSSI and read callbacks are accepted but send nothing to Dart.
     */
    @Override
    public void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onRssiRead(BluetoothGatt gatt, int rssi, int status) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Also runs on reattach after a configuration change, so each attach builds a new
        // PermissionsChecker and a new receiver; the previous receiver has to be unregistered on
        // detach first.
        this.activity = binding.getActivity();

        // Uses the application context from onAttachedToEngine, which Flutter calls before any
        // activity attach, together with the activity that permission requests need.
        permissionsChecker = new PermissionsChecker(context, activity);

        stateReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity, so adapter broadcasts arrive only while an activity is
        // attached; both detach paths unregister it.
        this.activity.registerReceiver(stateReceiver, intentFilter);

        stateReceiver.setListener(new BluetoothStateReceiver.StateListener() {
            @Override
            public void onTurningOn() {
                Log.d("blueToothStateReceiver", "onStateTurningOn");
            }

            @Override
            public void onTurningOff() {
                Log.d("blueToothStateReceiver", "onStateTurningOff");
            }

            @Override
            public void onTurnedOn() {
                Log.d("blueToothStateReceiver", "onStateOn");
                // Only the on and off states reach Dart, as the integer codes given here; the
                // turning states are only logged.
                channel.invokeMethod("centralListener", 6);
            }

            @Override
            public void onTurnedOff() {
                Log.d("blueToothStateReceiver", "onStateOff");
                channel.invokeMethod("centralListener", 7);
            }
        });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Unregisters the receiver only; unlike onDetachedFromActivity, the Bluetooth connection
        // stays up across the configuration change.
        activity.unregisterReceiver(stateReceiver);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Reuses the full attach path, which creates a fresh receiver to replace the one just
        // unregistered.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Final detach drops the connection through disconnect(true) before unregistering the
        // receiver.
        bleManager.disconnect(true);
        activity.unregisterReceiver(stateReceiver);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side opens.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "me_ble_plugin");
        channel.setMethodCallHandler(this);

        context = flutterPluginBinding.getApplicationContext();
        // The manager comes from BikeBleManager.getInstance with the application context, and
        // adding this listener is what routes the BLE callbacks above to Dart.
        bleManager = BikeBleManager.getInstance(context);
        bleManager.addListener(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Takes this instance off the manager's listeners list directly, after the channel has
        // stopped taking calls.
        bleManager.listeners.remove(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch replies through result; a method name with no case gets notImplemented.
        switch (call.method) {
            case "checkBluetoothEnabled":
                // The enable check runs on the main looper and replies from there, so the answer
                // arrives after onMethodCall has returned.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean ret = bleManager.enableBluetooth();
                        result.success(Boolean.valueOf(ret));
                    }
                };
                mainHandler.post(myRunnable);
                break;
            case "startScan":
            {
                Map args = (Map) call.arguments;
                // The cast unboxes the argument, so Dart must send stopScanWhenDidConnect as a
                // bool; it is stored through setAutoConnect before the permission check, so it is
                // kept even when no scan starts.
                boolean stopScanWhenDidConnect = (boolean) args.get("stopScanWhenDidConnect");
                bleManager.setAutoConnect(stopScanWhenDidConnect);

                // Despite its name, the list holds the permissions still denied; an empty list
                // means everything needed is granted.
                ArrayList<String> grantedPermissions = permissionsChecker.getMissingPermissions();
                Log.i("startScan", "grantedPermissions：" + grantedPermissions.toString());
                if (grantedPermissions.isEmpty()) {

                    String mac = (String) args.get("mac");
                    // The reply is the integer that startScan returns for the given mac.
                    int value = bleManager.startScan(mac);
                    result.success(Integer.valueOf(value));
                } else {
                    // The permission request is asynchronous: the reply 0 goes back at once, and
                    // this call starts no scan.
                    permissionsChecker.requestPermissions(grantedPermissions);

                    result.success(Integer.valueOf(0));
                    return;
                }

            }
            break;
            case "stopScan":
                bleManager.stopScan();
                result.success(Boolean.valueOf(true));
                break;
            case "connectTo":
                ArrayList<String> grantedPermissions = permissionsChecker.getMissingPermissions();
                if (grantedPermissions.isEmpty()) {
                    Map args = (Map) call.arguments;

                    // The autoReconnect flag goes to setScanEnabled before any of the checks
                    // below, so it is stored even when the call then answers false.
                    boolean autoReconnect = (boolean) args.get("autoReconnect");
                    bleManager.setScanEnabled(autoReconnect);

                    String skeyString = (String) args.get("skey");
                    // A null skey is folded into the empty string so that one check covers both
                    // cases; either answers false before any connection attempt.
                    skeyString = skeyString == null || skeyString.isEmpty() ? "" : skeyString;
                    if (skeyString.isEmpty()) {
                        Log.i("connectTo", "skey isEmpty");
                        result.success(Boolean.valueOf(false));
                        return;
                    }
                    // The skey is stored before the mac is checked, so a call with a valid skey
                    // and an empty mac still replaces the stored key and answers false.
                    bleManager.setSkey(BleUtils.hexToBytes(skeyString));

                    String mac = (String) args.get("mac");
                    if (mac == null || mac.isEmpty()) {
                        Log.i("connectTo", "mac isEmpty");
                        result.success(Boolean.valueOf(false));
                        return;
                    }

                    // true only says that connectToMac was called; connection progress reaches
                    // Dart later through the listener callbacks.
                    bleManager.connectToMac(mac);
                    result.success(Boolean.valueOf(true));
                } else {
                    // With permissions missing, the request is raised and false is returned
                    // without connecting, and no argument is read.
                    permissionsChecker.requestPermissions(grantedPermissions);
                    Log.i("connectTo", "no permission");
                    result.success(Boolean.valueOf(false));
                }
                break;
            case "ota":
                {
                    Map args = (Map) call.arguments;
                    String cmdDes = (String) args.get("cmdDes");
                    // Command.valueOf throws IllegalArgumentException for a name that matches no
                    // constant, so cmdDes must be the exact enum name.
                    Command command = Command.valueOf(cmdDes);
                    String fileName = (String) args.get("fileName");
                    String fileURL = (String) args.get("url");
                    String fileSha1 = (String) args.get("hash");
                    Log.d("onMethodCall ota", args.toString());
                    // The upgrade is posted to the main looper, so true is sent before
                    // startFirmwareUpgrade runs; the listener callbacks report how the upgrade
                    // goes.
                    Handler otaHandler = new Handler(Looper.getMainLooper());
                    Runnable otaRunnable = new Runnable() {
                        @Override
                        public void run() {
                            bleManager.startFirmwareUpgrade(command, fileName, fileURL, ProtocolUtil.getDfuPath(), fileSha1);
                        }
                    };
                    otaHandler.post(otaRunnable);
                    result.success(Boolean.valueOf(true));
                }
                break;
            case "disconnect":
                // Makes the same disconnect(true) call as onDetachedFromActivity, and the reply is
                // always true.
                bleManager.disconnect(true);
                result.success(Boolean.valueOf(true));
                break;
            case "sendCommand":
                Map args = (Map) call.arguments;
                String cmd = (String) args.get("cmd");
                ArrayList<Integer> params = (ArrayList<Integer>) args.get("params");
                // A null or empty params list becomes the empty string; otherwise the integers are
                // handed to BleUtils.integersToHexString as an array.
                String paramsData = (params == null || params.size() <= 0) ? "" : BleUtils.integersToHexString(params.toArray(new Integer[0]));
                Command command = Command.valueOf(cmd);
                // The reply is whatever sendCommand returns, sent at once; any device reply is
                // reported separately through the listener callbacks.
                result.success(bleManager.sendCommand(command, paramsData));
                break;
            default:
                result.notImplemented();
                break;
        }
    }

}

/*
 * Keeps one BLE link to a bike and runs both its command protocol and its firmware upgrade.
 * Scanning finds devices, and a device whose MAC matches the target is connected. After
 * connecting, the code requests a 512-byte MTU, discovers a fixed service, enables notifications
 * and asks for a session token. Commands go out as 16-byte frames encrypted with skey and carrying
 * the token. Incoming 16-byte notifications are decrypted and parsed into key/value maps for every
 * BleListener. An upgrade runs through upgradeState: startFirmwareUpgrade, then scheduleOtaRetry,
 * then the OTA ack, then startFileTransfer, then OtaTransfer driving otaCallback.sendData;
 * getInstance must run first because it stores the Context that initialize and connect use.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bluetooth.util.BleConstants;
import app.bluetooth.util.BleUtils;
import app.bluetooth.util.OtaCallback;
import app.bluetooth.util.OtaTransfer;
import app.bluetooth.util.SmallPacketSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Singleton reached through getInstance. Its state is changed from the scan callback, GATT
 * callbacks, Timer threads, the OTA sender thread and the main looper, with no locking other than
 * in getInstance.
 */
public class BikeBleManager {
    // 扫描设备用的映射表
    private final Map<String, BleDevice> scannedDevices = new HashMap<>();
    /**
     * Holds the partial "version" string that ProtocolUtil.parseVersion returned for a version
     * command whose reply was not yet complete. The entry is removed on a successful parse and
     * whenever that command is sent again.
     */
    private final Map<Command, String> pendingVersionCommands = new HashMap<>();
    /**
     * Every event loop skips null entries. Nothing removes entries, and a listener added twice
     * receives every callback twice.
     */
    List<BleListener> listeners = new ArrayList<>();
    /**
     * Built once in the constructor, so startLeScan and stopLeScan always receive the same
     * instance and a stop matches the running scan.
     */
    BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set from the fixed service UUID after a successful discovery and set back to null on
     * disconnect.
     */
    private BluetoothGattService bleService;
    public BleDevice currentBikeInfo;
    /**
     * Null before discovery and after a disconnect. While it is null, sendCommand builds and
     * encrypts the frame but writes nothing, and the OTA sender thread aborts the transfer.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private OtaTransfer otaTransfer;

    byte[] pendingData;
    boolean sendingData;
    /**
     * Eight hex characters taken from the token reply and appended to every command frame except
     * getToken. An empty value means no session: sendTokenCommand keeps retrying while it is
     * empty, and setConnected(false), closeGatt and disconnect reset it.
     */
    String token = "";
    /**
     * Usable payload bytes per write. It starts at 24, becomes the negotiated ATT MTU minus 3 in
     * onMtuChanged (512 gives 509), and in small-package mode handleOtaResponse may lower it
     * further to the size the device reports.
     */
    private int mtu = 24;
    /**
     * When true, a successful connection stops the running LE scan.
     */
    public boolean autoConnect = true;
    /**
     * scanEnabled and manualDisconnect are read only when choosing the "unknown" log branch on
     * disconnect. The delayed rescan after a disconnect runs whatever their values.
     */
    public boolean scanEnabled = true;
    public boolean manualDisconnect = false;

    /**
     * Set to "dis" as a side effect of building a displayOTA frame, and cleared at upgrade start,
     * on success and on failure. It enables the token-triggered OTA retry and the 30 ms packet
     * spacing on older Android versions.
     */
    private String otaTarget = "";
    /**
     * Download folder joined directly with the file name. startFileTransfer reads it when the OTA
     * ack arrives.
     */
    private String firmwarePath = "";
    /**
     * While this is false, the sender thread uses 20-byte chunks unless the API 28-or-lower
     * 40-byte rule applies.
     */
    boolean largeMtuSupported = false;
    /**
     * Counts "43" replies received in waitEnter. Once it is 3 or more, the next non-16-byte
     * notification prepares the transfer and moves the state to during.
     */
    private int tokenRetryCount = 0;
    /**
     * Set only when a firmware download succeeds. Progress, success, upgrade status and transfer
     * errors are reported under this command.
     */
    private Command currentCommand = Command.other;
    /**
     * Upgrade phase: unknown, then start, then waitEnter, then during, then end, and back to
     * unknown on the next disconnect. Hash or download failure, a disconnect during the transfer,
     * or ten interrupt replies also return it to unknown. sendCommand refuses ordinary commands
     * whenever it is not unknown, which includes end.
     */
    private UpgradeState upgradeState = UpgradeState.unknown;
    /**
     * Shared retry counter for the token request chain. setConnected(true) sets it to zero and
     * each 500 ms timer that still finds no token increments it.
     */
    private int tokenAttempts = 0;
    /**
     * The key passed to BleUtils.encrypt and BleUtils.decrypt for every frame in both directions.
     * It must be set through setSkey before connecting, because the token request is sent straight
     * after service discovery.
     */
    private byte[] skey = BleConstants.DEFAULT_SKEY;
    /**
     * Taken from the protocol version in the token reply: true when the first version byte is
     * above 2. It selects SmallPacketSender over the sender thread and changes the OTA command
     * payload to the MTU byte.
     */
    private boolean smallPackageMode = false;
    /**
     * Updated only by token replies whose length byte is 10.
     */
    byte[] protocolVersion = { 0, 0 };
    /**
     * Created by startFileTransfer only in small-package mode. Code outside small-package mode
     * checks it for null before stopping it.
     */
    SmallPacketSender smallPacketSender = null;

    /**
     * Private so that only getInstance can build it. initialize reads appContext, so the static
     * context has to be stored before this constructor runs.
     */
    private BikeBleManager() {
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Normalised form used as the map key and compared with targetMac; the raw address
                // with colons is stored on the model.
                String macAddress = device.getAddress().replace(":", "").toUpperCase();
                String name = device.getName();

                // The model is built for every advertisement but kept only on the first sighting
                // of this MAC during the current scan.
                BleDevice model = new BleDevice();
                model.setName(name);
                model.setMac(device.getAddress());
                model.setRssi(rssi);
                model.loadDevice(device);

                // Later advertisements from a known MAC are ignored, so onDeviceFound fires once
                // per device per scan and RSSI updates are not reported.
                if(!scannedDevices.containsKey(macAddress)) {

                    // A device with no name is not stored, so each of its later advertisements is
                    // checked again in case a name appears.
                    if(macAddress.isEmpty() || name == null) {
                        return;
                    }

                    scannedDevices.put(macAddress, model);

                    // Only the upper-casing is applied to targetMac, so a match needs the target
                    // given as 12 hex digits without colons, in either case. An empty target means
                    // scan-only, with no automatic connect.
                    if(!targetMac.isEmpty()) {
                        if(macAddress.equals(targetMac.toUpperCase())) {
                            notifyLog("onLeScan", "put in scanResult");
                            // Connects only when no link is up; connect stops the scan as its
                            // first step.
                            if( !connected ) {
                                connect(device);
                            }
                        }
                    }
                    // Listeners hear about the device after a possible connect call, so
                    // onConnecting can arrive before onDeviceFound for the target.
                    for(BleListener listener : listeners) {
                        if(listener != null) {
                            listener.onDeviceFound(model);
                        }
                    }
                }
            }
        };

        // A false result leaves bluetoothAdapter null; scan, connect and enable calls dereference
        // it.
        if(!initialize()) {
            notifyLog("BluetoothLeService init", "蓝牙适配器adapter初始化失败!!!");
        }
    }

    /**
     * The thread that writes OTA chunks outside small-package mode. sendData starts a new one on
     * every call, and an interrupt reply clears sendActive and interrupts it.
     */
    Thread sendThread = null;
    boolean sendActive = false;
    /**
     * One-shot retry timer for the OTA command. scheduleOtaRetry replaces it on every call, and it
     * is cancelled and nulled when the transfer is prepared.
     */
    Timer otaTimer   = new Timer();
    /**
     * Delay before the next OTA command. It starts at 1000 ms and scheduleOtaRetry sets it to 5000
     * ms after the first send; nothing sets it back, so later upgrades in the same process also
     * wait 5000 ms.
     */
    private int otaTimerDelay = 1000;
    /**
     * Incremented on every firing of the retry task. OTA commands go out only while it is below 3,
     * so one upgrade sends at most three.
     */
    int otaRetryCount  = 0;
    /**
     * Counts "43" replies during the transfer. Any reply other than 18, 15 or 43 resets it; 18 and
     * 15 leave it unchanged. At 10 the upgrade is abandoned.
     */
    int otaInterruptCount = 0;

    /**
     * Changed only through setConnected, which also resets the token state.
     */
    private boolean connected = false;

    /**
     * Called by Android on a binder thread, not the main thread, so listeners are notified from
     * that thread as well.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            notifyLog("onConnectionStateChange", " status: " + status + " newState: " + newState +" UpgradeState: " + upgradeState.name());
            // Discovery is not started here on Lollipop and later; it waits for onMtuChanged, so
            // the larger MTU is in place before any write.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                if(autoConnect) {
                    stopScan();
                }
                setConnected(true);
                // Reads the device from the bluetoothGatt field, which connect set to the object
                // returned by connectGatt.
                deviceAddress = bluetoothGatt.getDevice().getAddress();
                deviceName = bluetoothGatt.getDevice().getName();

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The logged value is only whether the request was accepted. The negotiated
                    // size arrives later in onMtuChanged.
                    notifyLog("设置MTU：", "512 is " + bluetoothGatt.requestMtu(512));
                }else{
                    bluetoothGatt.discoverServices();
                }
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                // setConnected(false) clears the token, so command frames built before the next
                // token reply carry no token.
                setConnected(false);

                bleService = null;

                // A new Timer rescans for targetMac 500 ms after every disconnect, whatever the
                // upgrade state. After disconnect(), targetMac is "", so this scan reports devices
                // but connects to none.
                new Timer().schedule(new TimerTask(){
                    @Override
                    public void run() {
                        notifyLog("onConnectionStateChange", "startScan: " + targetMac);
                        startScan(targetMac);
                    }
                },500);

                // Nulling both characteristics stops sendCommand and the sender thread from
                // writing through a dead link.
                notifyCharacteristic = null;
                writeCharacteristic = null;

                // waitEnter is left unchanged so the upgrade flow stays active across this
                // disconnect, while end is returned to unknown here.
                if(upgradeState == UpgradeState.waitEnter){
                    notifyLog("onConnectionStateChange", "waitEnter");
                }else if(upgradeState == UpgradeState.end){
                    notifyLog("onConnectionStateChange", "end");
                    tokenRetryCount = 0;
                    upgradeState = UpgradeState.unknown;
                }else if(upgradeState == UpgradeState.unknown && scanEnabled && !manualDisconnect) {
                    notifyLog("onConnectionStateChange", "unknown");
                }else if(upgradeState == UpgradeState.during) {
                    notifyLog("onConnectionStateChange", "during");
                    tokenRetryCount = 0;
                    upgradeState = UpgradeState.unknown;
                    if(otaTransfer != null) {
                        otaTransfer.abort();
                    }
                    for(BleListener listener : listeners) {
                        if(listener != null) {
                            listener.onError(currentCommand, 2003, "升级期间蓝牙断开");
                        }
                    }
                }
            }

            // Listeners see every state change after the internal handling above, including states
            // other than connected and disconnected.
            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onConnectionChanged(gatt, status, newState);
                }
            }
        }

        // Descriptor writes are only logged; a failed notification enable shows up only as a
        // status value in the log.
        @SuppressLint("LongLogTag")
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            notifyLog("BluetoothLeService onDescriptorWrite",
                    "onDescriptorWrite: status=" + status + "   uuid=" + descriptor.getUuid().toString());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            notifyLog("onServicesDiscovered", String.valueOf(status));
            // Failed discovery leaves everything unset and sends no token request. The device must
            // expose this service UUID, because the next line calls the returned service directly.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                bleService = gatt.getService(UUID.fromString("60000001-0000-1000-8000-00805F9B34FB"));
                writeCharacteristic = bleService.getCharacteristic(UUID.fromString("60000003-0000-1000-8000-00805F9B34FB"));

                // Notifications are enabled before the token request so the reply can reach
                // onCharacteristicChanged. Android runs one GATT operation at a time, so if the
                // token write is refused the 500 ms retry in sendTokenCommand covers it.
                enableNotifications(bleService, gatt);

                for(BleListener listener : listeners) {
                    if(listener != null) {
                        listener.onServicesDiscovered(gatt, status);
                    }
                }
                notifyLog("onServicesDiscovered", "sendTokenCommand");
                // Passes attempt 0, but the retry chain that follows counts with the tokenAttempts
                // field, which setConnected(true) reset.
                sendTokenCommand(0);
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onCharacteristicRead(gatt, characteristic, status);
                }
            }
        }

        // Routing is by UUID: the notify characteristic carries all replies and OTA traffic, and a
        // change on the write characteristic re-captures it and asks for a token again.
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            if( characteristic.getUuid().toString().equalsIgnoreCase("60000002-0000-1000-8000-00805F9B34FB") ) {
                for(BleListener listener : listeners) {
                    if(listener != null) {
                        listener.onNotify(gatt, characteristic);
                    }
                }

                // Stores the characteristic that delivered the notification before it is parsed.
                notifyCharacteristic = characteristic;

                handleReadResponse(gatt, characteristic);
            }else if( characteristic.getUuid().toString().equalsIgnoreCase("60000003-0000-1000-8000-00805F9B34FB") ) {
                writeCharacteristic = characteristic;

                // Each such change starts another token request chain that shares the
                // tokenAttempts counter.
                sendTokenCommand(0);
            }

        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            notifyLog("onCharacteristicWrite", "status=" + status);

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onCharacteristicWritten(gatt, characteristic, status);
                }
            }
        }

        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onRssiRead(gatt, rssi, status);
                }
            }
        }

        // Runs whether or not the request succeeded. On failure the MTU passed in is used the same
        // way, so a default of 23 gives 20.
        public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
            super.onMtuChanged(gatt, newMtu, status);

            // Subtracts the 3-byte ATT header. For example, a granted 512 stores 509 as the usable
            // payload.
            mtu = newMtu - 3;

            if(status == BluetoothGatt.GATT_SUCCESS) {
                notifyLog("MTU修改成功：", "MTU = " + mtu);
            }else{
                notifyLog("MTU修改失败：", "MTU = " + mtu);
            }

            // Service discovery starts only from here on Lollipop and later, so an MTU callback
            // that never arrives means no discovery and no token.
            gatt.discoverServices();
        }

        // Splits traffic by length: exactly 16 bytes is an encrypted command reply, and any other
        // length is raw upgrade traffic handled according to upgradeState. Raw traffic arriving in
        // start or unknown state is logged and dropped.
        private void handleReadResponse(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            Map<String, Object> result = new HashMap<>();
            notifyLog("handlerReadCharacteristicResponse", "收到原文长度：" + characteristic.getValue().length+" 收到原文内容："+BleUtils.toHex(characteristic.getValue()));

            if(data.length == 16) {
                handleResponse(data);
            }else{
                if(upgradeState == UpgradeState.waitEnter) {
                    notifyLog("handlerReadCharacteristicResponse ", "OTAC_COUNT: " + tokenRetryCount);

                    // Trace: three "43" replies raise the count to 1, 2 and 3, and each is
                    // reported through onUpgradeStatus. The next non-16-byte notification of any
                    // value then prepares otaTransfer, which startFileTransfer must already have
                    // built after the OTA ack.
                    if(tokenRetryCount >= 3) {
                        otaTransfer.prepare();

                        // Stops further OTA command retries once the device has entered the
                        // transfer.
                        if(otaTimer != null) {
                            otaTimer.cancel();
                            otaTimer = null;
                        }

                        upgradeState = UpgradeState.during;
                    }else{
                        String hexString = BleUtils.toHex(data);
                        notifyLog("handlerReadCharacteristicResponse", "等待升级返回 hexString："+hexString);

                        // In waitEnter, replies other than "43" are only logged.
                        if(hexString.equals("43")) {
                            tokenRetryCount++;

                            for(BleListener listener : listeners) {
                                if(listener != null) {
                                    // Every listener receives the same map, holding the updated
                                    // count.
                                    result.put("value", tokenRetryCount);
                                    listener.onUpgradeStatus(currentCommand, result);
                                }
                            }
                        }
                    }
                }else if(upgradeState == UpgradeState.during) {
                    notifyLog("handlerReadCharacteristicResponse", "upgradeState: during");
                    String hexString = BleUtils.toHex(data);

                    // Any of these three replies stops the chunk currently being sent: the sender
                    // thread is told to stop and interrupted, and the small-packet sender is
                    // stopped. Only "43" counts toward abandoning.
                    if(hexString.equals("18") || hexString.equals("15") || hexString.equals("43")) {
                        if( sendThread != null ) {
                            sendActive = false;

                            try {
                                sendThread.interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(smallPacketSender != null) {
                            smallPacketSender.stop();
                        }

                        if(hexString.equals("43")) {
                            otaInterruptCount++;
                        }
                    }else{
                        otaInterruptCount = 0;
                    }

                    // Trace: the replies 43, 18, 43 give a count of 2 because 18 does not reset
                    // it. Ten counts reached without an intervening other reply abort the
                    // transfer, report error 2004 and force a reconnect.
                    if(otaInterruptCount >= 10) {
                        upgradeState = UpgradeState.unknown;
                        tokenRetryCount = 0;
                        for(BleListener listener : listeners) {
                            if(listener != null) {
                                listener.onError(currentCommand, 2004, "无法进入升级状态");
                            }
                        }
                        if(otaTransfer != null) {
                            otaTransfer.abort();
                        }
                        reconnect();
                    }else{
                        // In small-package mode a "0A" reply goes to the sender's ack handling if
                        // the sender is ready. Every other reply, including the three interrupt
                        // values just handled, is passed to otaTransfer.feed.
                        if(smallPackageMode && hexString.equals("0A") && smallPacketSender.isReady()) {
                            smallPacketSender.sendAck();
                        }else{
                            otaTransfer.feed(data);
                        }
                    }
                }
            }
        }

        // Frames are decrypted with skey. Bytes 0 and 1 give the command code, byte 2 is a length,
        // and the payload starts at byte 3. Any exception is caught and printed, so a frame that
        // fails to decrypt or parse reaches no listener.
        private void handleResponse(final byte[] data) {
            Map<String, Object> result = new HashMap<>();

            try {
                byte[] decrypted = BleUtils.decrypt(data, skey);

                if(decrypted != null) {
                    notifyLog("handlerCommandResult","长度：："+"："+"：" + decrypted.length + " 接收数据:" + BleUtils.toHexLog(decrypted));
                }

                // Takes the first four hex characters: a frame starting with bytes 05 46 gives
                // "0546". Upper-casing makes the matching independent of the case BleUtils.toHex
                // produces.
                String commandCode = BleUtils.toHex(decrypted).substring(0, 4).toUpperCase();

                switch(commandCode) {
                    case "0102":
                        // Single-byte fields go into the map as signed Byte objects, so values of
                        // 0x80 and above read as negative.
                        result.put("unit", decrypted[3]);
                        dispatchResult(Command.inquiryUnit, result);
                        break;
                    case "0103":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.modifyUnit, result);
                        break;
                    case "0104":
                        // Version replies are handled by handleVersionResponse, which may hold a
                        // result back until the full version string has arrived.
                        handleVersionResponse(decrypted, Command.displayFirmware);
                        break;
                    case "0105":
                        handleVersionResponse(decrypted, Command.displayHardware);
                        break;
                    case "0106":
                        handleVersionResponse(decrypted, Command.ecuFirmware);
                        break;
                    case "0107":
                        handleVersionResponse(decrypted, Command.ecuHardware);
                        break;
                    case "0108":
                        handleVersionResponse(decrypted, Command.bmsFirmware);
                        break;
                    case "0109":
                        handleVersionResponse(decrypted, Command.bmsHardware);
                        break;
                    case "010A":
                        handleVersionResponse(decrypted, Command.ccuFirmware);
                        break;
                    case "010B":
                        handleVersionResponse(decrypted, Command.ccuHardware);
                        break;
                    case "010C":
                        handleVersionResponse(decrypted, Command.elkFirmware);
                        break;
                    case "010D":
                        handleVersionResponse(decrypted, Command.elkHardware);
                        break;
                    case "010E":
                        handleVersionResponse(decrypted, Command.rgbFirmware);
                        break;
                    case "010F":
                        handleVersionResponse(decrypted, Command.rgbHardware);
                        break;
                    case "0110":
                        handleVersionResponse(decrypted, Command.bleFirmware);
                        break;
                    case "0111":
                        handleVersionResponse(decrypted, Command.bleHardware);
                        break;
                    case "0237":
                        result.put("lvl", decrypted[3]);
                        dispatchResult(Command.getScreenIntensity, result);
                        break;
                    case "0238":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.setScreenIntensity, result);
                        break;
                    case "023B":
                    {
                        // Bytes 3 and 4 become a four-character hex string, which
                        // BleUtils.hexToInt turns into the value.
                        int rpm = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                        result.put("rpm", rpm);
                        dispatchResult(Command.getRpm, result);

                    }
                    break;
                    case "023C":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.uploadRpm, result);
                        break;
                    case "0241":
                    {
                        int power = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                        result.put("power", power);
                        dispatchResult(Command.getMotorPower, result);
                    }
                    break;
                    case "0242":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.uploadMotorPower, result);
                        break;
                    case "0246":
                        result.put("time", decrypted[3]);
                        dispatchResult(Command.getShutdownTime, result);
                        break;
                    case "0247":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.setShutdownTime, result);
                        break;
                    case "0301":
                        handleOtaResponse(decrypted, Command.bleOTA);
                        break;
                    case "0302":
                        handleOtaResponse(decrypted, Command.motorDiverOTA);
                        break;
                    case "0304":
                        handleOtaResponse(decrypted, Command.displayOTA);
                        break;
                    case "0305":
                        handleOtaResponse(decrypted, Command.bmsOTA);
                        break;
                    case "0306":
                        handleOtaResponse(decrypted, Command.ccuOTA);
                        break;
                    case "0307":
                        handleOtaResponse(decrypted, Command.elkOTA);
                        break;
                    case "0308":
                        handleOtaResponse(decrypted, Command.rgbOTA);
                        break;
                    case "0501":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.motorUnlock, result);
                        break;
                    case "0502":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.hubUnlock, result);
                        break;
                    case "050C":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.motorLock, result);
                        break;
                    case "050D":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.hubLock, result);
                        break;
                    case "050E":
                        result.put("sta", decrypted[3]);
                        dispatchResult(Command.motorLockState, result);
                        break;
                    case "050F":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.hubLockState, result);
                        break;
                    case "0545":
                        result.put("sta", decrypted[3]);
                        dispatchResult(Command.lightState, result);
                        break;
                    case "0546":
                    {
                        // Fixed layout that fills all 16 bytes. Speed (bytes 3-4) and remaining
                        // mileage (bytes 9-10) are divided by 10.0, so a raw 253 becomes 25.3.
                        // Current and voltage stay raw integers, and bytes 14-15 are error bytes
                        // turned into strings by BleUtils.decodeError.
                        double speed = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2))) / 10.0;
                        int current = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2)));
                        int voltage = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 2)));
                        double mileage = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 9, 2))) / 10.0;
                        byte battery = decrypted[11];
                        byte chargeStatus = decrypted[12];
                        byte switchStatus = decrypted[13];
                        String error = String.valueOf(BleUtils.decodeError(decrypted[14]));
                        String error2 = String.valueOf(BleUtils.decodeError(decrypted[15]));

                        result.put("speed", speed);
                        result.put("curr", current);
                        result.put("vol", voltage);
                        result.put("remil", mileage);
                        result.put("reblv", battery);
                        result.put("chra", chargeStatus);
                        result.put("lsta", switchStatus);
                        result.put("err1", error);
                        result.put("err2", error2);

                        dispatchResult(Command.realTimeData, result);
                    }
                    break;
                    case "0547":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.lightControl, result);
                        break;
                    case "0548":
                    {
                        // The length byte selects the layout: 8 gives ride time, ride mileage and
                        // a 4-byte total mileage, and 12 adds maximum and average values at bytes
                        // 11-12 and 13-14. Any other length dispatches an empty map.
                        int byteLength = decrypted[2];
                        if(byteLength == 8) {
                            int rtime = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                            double rmil = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2))) / 10.0;
                            double tmil = (double) BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 4))) / 10.0;
                            result.put("rtime", rtime);
                            result.put("rmil", rmil);
                            result.put("tmil", tmil);
                        }else if(byteLength == 12) {
                            int rtime = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                            double rmil = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2))) / 10.0;
                            double tmil = (double) BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 4))) / 10.0;
                            double max = (double) BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 11, 2))) / 10.0;
                            double avg = (double) BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 13, 2))) / 10.0;
                            result.put("rtime", rtime);
                            result.put("rmil", rmil);
                            result.put("tmil", tmil);
                            result.put("max", max);
                            result.put("avg", avg);
                        }

                        dispatchResult(Command.queryRidingData, result);
                    }
                    break;
                    case "0549":
                    {
                        // 0549 and 054A replies share one layout, a mode byte at 3 and a
                        // speed-mode byte at 4, and differ only in the command reported.
                        int mode = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 1)));
                        int speedMode = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 4, 1)));
                        result.put("mo", mode);
                        result.put("sm", speedMode);
                        dispatchResult(Command.readSpeedLimit, result);
                    }
                    break;
                    case "054A":
                    {
                        int mode = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 1)));
                        int speedMode = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 4, 1)));
                        result.put("mo", mode);
                        result.put("sm", speedMode);
                        dispatchResult(Command.writeSpeedLimit, result);
                    }
                    break;
                    case "0601":
                        // Each byte occupies two hex characters, so substring(6, 14) covers bytes
                        // 3 to 6, the same four bytes stored as "token". The frame is decrypted a
                        // second time here.
                        token = BleUtils.toHex(BleUtils.decrypt(data, skey)).substring(6, 14);
                        byte[] tokenBytes = ProtocolUtil.copyBytes(decrypted, 3, 4);
                        result.put("token", tokenBytes);
                        result.put("vmod", decrypted[7]);
                        result.put("fwver", ProtocolUtil.copyBytes(decrypted, 8, 3));
                        // The protocol version is present only when the length byte is 10.
                        // Otherwise both the version and smallPackageMode keep their values from
                        // an earlier token reply.
                        if(decrypted[2] == 10) {
                            byte[] version = ProtocolUtil.copyBytes(decrypted, 11, 2);
                            result.put("ptcver", version);
                            protocolVersion = version;
                            // Signed comparison: version {3, 0} turns small-package mode on and
                            // {2, 5} turns it off. A first byte of 0x80 or above is negative and
                            // also turns it off.
                            if(version[0] > 2) {
                                smallPackageMode = true;
                            }else{
                                smallPackageMode = false;
                            }
                        }

                        // For a display upgrade outside small-package mode, a fresh token while
                        // waiting re-arms the OTA command timer. otaRetryCount is not reset, so
                        // the three-send limit still holds.
                        if(!smallPackageMode && upgradeState == UpgradeState.waitEnter && otaTarget.equals("dis")) {
                            scheduleOtaRetry(currentCommand);
                        }

                        dispatchResult(Command.getToken, result);
                        break;

                    case "0801":
                        int gear = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 1)));
                        int egear = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 4, 1)));
                        result.put("gear", gear);
                        result.put("gmax", egear);
                        dispatchResult(Command.getGear, result);

                        break;

                    case "0804":
                        // The left operand is a double, so the division is floating-point: a raw
                        // 265 gives 26.5.
                        double wheelDiameter= (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2))) / 10;
                        result.put("dm", wheelDiameter);
                        dispatchResult(Command.getWheelDiameter, result);
                        break;
                    case "0805":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.setWheelDiameter, result);
                        break;
                    case "0A01":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.setupNavigation, result);
                        break;
                    case "0A05":
                        result.put("ret", decrypted[3]);
                        dispatchResult(Command.goNavigation, result);
                        break;
                    case"0B01":
                        if(decrypted[2] == 6){
                            int tcap = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                            int rcap = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2)));
                            int rcp = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 1)));
                            int acp = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 8, 1)));
                            result.put("tcap", tcap);
                            result.put("rcap", rcap);
                            result.put("rcp", rcp);
                            result.put("acp", acp);
                            dispatchResult(Command.bmsBasic, result);
                        }else{
                            result.put("ret", decrypted[3]);
                            dispatchResult(Command.bmsBasic, result);
                        }
                        break;
                    case"0B02":
                        if(decrypted[2] == 7){
                            int charge = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 1)));
                            double curr = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 4, 2))) / 10.0;
                            int vol = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 6, 3)));
                            int temp = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 9, 1)));
                            result.put("charge", charge);
                            result.put("curr", curr);
                            result.put("vol", vol);
                            result.put("temp", temp);
                            dispatchResult(Command.bmsStatus, result);
                        }else{
                            result.put("ret", decrypted[3]);
                            dispatchResult(Command.bmsStatus, result);
                        }
                        break;
                    case"0B03":
                        if(decrypted[2] == 7){
                            int csnum = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 1)));
                            int cpnum = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 4, 1)));
                            int dcap = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2)));
                            double maxcc = (double)BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 1))) / 10.0;
                            int maxdc = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 8, 1)));
                            int dcnum = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 9, 1)));
                            result.put("csnum", csnum);
                            result.put("cpnum", cpnum);
                            result.put("dcap", dcap);
                            result.put("maxcc", maxcc);
                            result.put("maxdc", maxdc);
                            result.put("dcnum", dcnum);
                            dispatchResult(Command.bmsPara, result);
                        }else{
                            result.put("ret", decrypted[3]);
                            dispatchResult(Command.bmsPara, result);
                        }
                        break;
                    case"0B04":
                        if(decrypted[2] == 7){
                            int cycnum = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 3, 2)));
                            int maxuct = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 5, 2)));
                            int nctl = BleUtils.hexToInt(BleUtils.toHex(ProtocolUtil.copyBytes(decrypted, 7, 2)));
                            result.put("cycnum", cycnum);
                            result.put("maxuct", maxuct);
                            result.put("nctl", nctl);
                            dispatchResult(Command.bmsMaintain, result);
                        }else{
                            result.put("ret", decrypted[3]);
                            dispatchResult(Command.bmsMaintain, result);
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Handles the ack to an OTA command. In small-package mode byte 4 is read unsigned as the
        // device's packet size and mtu becomes the smaller of it and the current value: with mtu
        // 509 and byte 0xF0, mtu becomes 240.
        private void handleOtaResponse(final byte[] decryptedData, Command command) {
            notifyLog("handlerOtaCommandResult", "cmd:" + command.name());
            Map<String, Object> result = new HashMap<>();
            byte status = decryptedData[3];

            if(smallPackageMode) {
                int packetSize = decryptedData[4] & 0xFF;
                if(packetSize > getMtu()) {
                    mtu = getMtu();
                } else {
                    mtu = packetSize;
                }

                result.put("mtu", mtu);
                notifyLog("handlerOtaCommandResult", "handleSmallPackage: " + smallPackageMode + " bleMtu:" + mtu);
            }

            // Only the first successful ack acts, because the state then moves off start and later
            // acks for this upgrade are only dispatched. The transfer objects are built on the
            // main looper.
            if( status == (byte) 0x00 && upgradeState == UpgradeState.start ) {
                upgradeState = UpgradeState.waitEnter;

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        startFileTransfer(false);
                    }
                });
            }

            // The result code goes out as a one-byte array, unlike the Byte values other handlers
            // store under "ret".
            result.put("ret", ProtocolUtil.copyBytes(decryptedData, 3, 1));

            dispatchResult(command, result);

        }

        private void handleVersionResponse(final byte[] data, Command command) {
            // parseVersion receives this reply plus any partial string stored for the command
            // (null when none) and returns the result map and a success flag.
            List<Object> parsed = ProtocolUtil.parseVersion(data, pendingVersionCommands.get(command));
            Map<String, Object> result = (Map<String, Object>) parsed.get(0);
            boolean success = (Boolean) parsed.get(1);

            notifyLog("handlerVersionCommandResult", "cmd:" + command.name() + " result: " + parsed);

            // On success the stored partial is dropped and listeners get the map. Otherwise the
            // map's "version" value is stored for the next reply to the same command, and
            // listeners hear nothing yet.
            if(success) {
                pendingVersionCommands.remove(command);
                dispatchResult(command, result);
            } else {
                pendingVersionCommands.put(command, (String) result.get("version"));
            }
        }

        // All listeners receive the same map instance, so a change made by one listener is seen by
        // the next.
        private void dispatchResult(Command command, Map<String, Object> result) {
            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onCommandResult(command, result);
                }
            }
        }
    };

    /**
     * Proceeds only when the notify characteristic exists and Android accepts the local
     * notification setting. Every descriptor of that characteristic is then written, not just one.
     */
    private void enableNotifications(BluetoothGattService bleService, BluetoothGatt bleGatt) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(bleService, UUID.fromString("60000002-0000-1000-8000-00805F9B34FB"));

        if( characteristic != null && bleGatt.setCharacteristicNotification(characteristic, true) ) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

            for(BluetoothGattDescriptor descriptor : descriptors) {
                if(descriptor == null) {
                    continue;
                }

                // Notification is preferred over indication. A descriptor on a characteristic with
                // neither property is written with whatever value it already holds.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }

                bleGatt.writeDescriptor(descriptor);
            }

        }
    }

    // 先找支持通知的特征，找不到再找支持指示的特征
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService parentService, UUID desiredUuid) {
        // Returns null when no characteristic with the UUID has either property, and
        // enableNotifications then does nothing.
        List<BluetoothGattCharacteristic> characteristics = parentService.getCharacteristics();
        BluetoothGattCharacteristic characteristic = null;
        Iterator<BluetoothGattCharacteristic> iterator = characteristics.iterator();

        while(iterator.hasNext()) {
            BluetoothGattCharacteristic candidate = iterator.next();
            if ((candidate.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    && desiredUuid.equals(candidate.getUuid())) {
                characteristic = candidate;
                break;
            }
        }

        if(characteristic != null) {
            return characteristic;
        }

        for(BluetoothGattCharacteristic candidate : characteristics) {
            if ((candidate.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    && desiredUuid.equals(candidate.getUuid())) {
                characteristic = candidate;
                break;
            }
        }

        return characteristic;
    }

    /**
     * Shared callback given to both OtaTransfer and SmallPacketSender, so either path reports
     * progress, data to send and the final result through these methods.
     */
    private final OtaCallback otaCallback = new OtaCallback() {
        @Override
        public void onSuccess() {
            if(smallPacketSender != null) {
                smallPacketSender.stop();
            }

            upgradeState = UpgradeState.end;

            otaTransfer.abort();

            notifyLog("onSuccess", "update successed");

            otaTarget = "";

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onUpgradeSuccess(currentCommand);
                }
            }
        }

        @Override
        public void onFailed(String msg) {
            upgradeState = UpgradeState.end;

            if(smallPacketSender != null) {
                smallPacketSender.stop();
            }

            otaTransfer.abort();

            notifyLog("onFailed", "failed:" + msg);

            otaTarget = "";

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onError(currentCommand, 2002, "升级指令返回失败");
                }
            }
        }

        @Override
        public void onProgress(int progress, int totalLength) {
            double fraction = (double)progress / (double)totalLength;
            notifyLog("进度：：：：", fraction+"");

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onUpgradeProgress(currentCommand, fraction);
                }
            }
        }

        @Override
        public void sendData(byte[] data) {
            upgradeState = UpgradeState.during;
            pendingData = data;
            notifyLog("写入总数据：", BleUtils.toHexLog(data));

            if(smallPackageMode) {
                smallPacketSender.send(data, mtu);
            }else{
                sendActive = true;
                sendThread = new Thread(new Runnable() {
                    @SuppressLint("LongLogTag")
                    public void run() {
                        // Chunk size starts at mtu and falls to 20 unless large MTU is supported
                        // on API 26 or later. Trace: large MTU off, API 28, mtu 509, target not
                        // "dis" gives 20, then 40, with 15 ms spacing. On API 24 with a display
                        // target the size is 20 with 30 ms spacing.
                        int defaultPacketSize = getMtu();
                        if(!largeMtuSupported || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                            defaultPacketSize = 20;
                        }

                        int sendDuration = 15;
                        if(largeMtuSupported) {
                            // The large-MTU branch keeps the 15 ms spacing and the chunk size
                            // chosen above.
                            int sdkInt = android.os.Build.VERSION.SDK_INT;
                        }else if(otaTarget.equals("dis") && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                            sendDuration = 30;
                        }
                        else if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                                && getMtu() >= 40)
                        {
                            defaultPacketSize = 40;
                        }

                        byte[][] splitData = ProtocolUtil.splitBytes(data, defaultPacketSize);
                        notifyLog("写入数据长度：", splitData.length+" sendDuration: "+sendDuration);

                        // 只有写入成功才发送下一包
                        for(int i = 0; i < splitData.length && sendActive; ) {
                            notifyLog("写入分包数据：", BleUtils.toHexLog(splitData[i]));

                            try {
                                Thread.sleep(sendDuration);

                                // Re-checked after the sleep so that an interrupt reply arriving
                                // during the delay stops the send before another chunk goes out.
                                if(!sendActive) {
                                    sendingData = false;
                                    return;
                                }

                                if(writeCharacteristic != null) {
                                    writeCharacteristic.setValue(splitData[i]);

                                    if(writeCharacteristic(writeCharacteristic)) {
                                         i++;
                                    }
                                }else{
                                    // A null characteristic means the link has gone, so the
                                    // transfer is aborted instead of spinning.
                                    otaTransfer.abort();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                sendingData = false;
                                return;
                            }
                        }

                        sendingData = false;
                        notifyLog("DfuActivity", "分包数据发送完成");

                        // Signals OtaTransfer that this block has been fully written, so it can
                        // move on.
                        otaTransfer.complete();
                    }
                });
                sendThread.start();
            }
        }

        @Override
        public void onComplete() {
            notifyLog("升级：：：：", "完成");
            otaTransfer.complete();
        }
    };

    /**
     * The Context from the first call is kept for every later use; later calls ignore their
     * argument. The null checks with the class lock make sure only one instance is built.
     */
    public static BikeBleManager getInstance(Context context) {
        if(instance == null) {
            appContext = context;

            synchronized(BikeBleManager.class) {
                if(instance == null) {
                    instance = new BikeBleManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns false when the system has no BluetoothManager or no adapter. The constructor only
     * logs that result.
     */
    private boolean initialize() {
        notifyLog("BluetoothLeService", "initialize!!!");

        if(bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        if(bluetoothManager == null) {
            return false;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null ? true : false;
    }

    /**
     * Log lines go only to listeners, as "tag, message"; nothing here writes to Logcat.
     */
    private void notifyLog(String tag, String message) {
        for(BleListener listener : listeners) {
            if(listener != null) {
                listener.onLog(tag + ", " + message);
            }
        }
    }

    /**
     * Cancels any previous timer and schedules one task on a new Timer. The task sends the OTA
     * command while the state is start or waitEnter and fewer than three sends have been made,
     * then re-arms itself. Cancelling the timer from inside its own task is allowed: the running
     * task finishes and the new Timer holds the next one.
     */
    private void scheduleOtaRetry(Command command) {
        notifyLog("sendOTAUpgradeCmd", "cmd: " + command.name());

        try {
            if(otaTimer != null) {
                otaTimer.cancel();
                otaTimer = null;
            }

            otaTimer = new Timer();
            otaTimer.schedule(new TimerTask() {
                @SuppressLint("LongLogTag")
                public void run() {
                    if (upgradeState == UpgradeState.start || upgradeState == UpgradeState.waitEnter) {
                        if(otaRetryCount < 3) {
                            if(smallPackageMode) {
                                // In small-package mode the payload is the MTU's low byte as
                                // lower-case hex: an mtu of 240 gives "f0". Otherwise the payload
                                // is "01".
                                String hex = Integer.toHexString(getMtu() & 0xFF);
                                sendCommand(command, hex);
                            }else{
                                sendCommand(command, "01");
                            }
                            otaTimerDelay = 5000;
                            scheduleOtaRetry(command);
                        }
                    }
                    // Counts every firing, including ones that send nothing, so counts 0, 1 and 2
                    // send, and the firing that finds 3 stops the chain.
                    otaRetryCount++;
                }
            }, otaTimerDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh OtaTransfer for firmwarePath with 1024-byte blocks and otaCallback, replacing
     * any earlier one. The file name is the text after the last "/": "/sdcard/fw/app.bin" gives
     * "app.bin".
     */
    private void startFileTransfer(boolean forceRestart) {
        notifyLog("startTransmisson", "文件路径 === " + firmwarePath);
        OtaTransfer.Builder builder = new OtaTransfer.Builder();
        builder.setContext(appContext);
        builder.setFilePath(firmwarePath);
        builder.setFileName(firmwarePath.substring(firmwarePath.lastIndexOf("/")+1, firmwarePath.length()));
        builder.setFolder("");
        builder.setForceRestart(forceRestart);
        builder.setBlockSize(1024);
        builder.setCallback(otaCallback);

        otaTransfer = builder.build();

        // The small-packet sender is created only when the token reply selected small-package
        // mode, and it reports through the same callback.
        if(smallPackageMode) {
            smallPacketSender = new SmallPacketSender(this, otaCallback);
        }
    }

    public void addListener(BleListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the state before the call, so false means enabling has just been requested and the
     * adapter may not be on yet.
     */
    public boolean enableBluetooth() {
        boolean enabled = bluetoothAdapter.isEnabled();

        if(!enabled) {
            bluetoothAdapter.enable();
        }

        return enabled;
    }

    /**
     * An empty token makes the next command frames carry no token, and keeps any pending
     * sendTokenCommand timer retrying.
     */
    void clearToken() {
        token = "";
    }

    @SuppressLint("LongLogTag")
    public void connect(BluetoothDevice device) {
        bluetoothAdapter.stopLeScan(scanCallback);
        this.manualDisconnect = false;
        this.currentBikeInfo = this.scannedDevices.get(device.getAddress().replace(":", "").toUpperCase());

        notifyLog("connect", "currentBikeInfoModel is null " + device.getAddress());

        for(BleListener listener : listeners) {
            if(listener != null) {
                listener.onConnecting(currentBikeInfo);
            }
        }

        closeGatt();

        bluetoothGatt = device.connectGatt(appContext, false, gattCallback);
    }

    /**
     * Clears the token and closes the GATT. The field keeps the closed object until connect
     * replaces it.
     */
    public void closeGatt() {
        clearToken();
        if(bluetoothGatt != null) {
            bluetoothGatt.close();
        }
    }

    /**
     * Clearing targetMac means the rescan scheduled on the coming disconnect event connects to
     * nothing. The flag is stored first so the disconnect branch can read it.
     */
    public void disconnect(boolean manualDisconnect) {
        this.scanEnabled = false;
        this.manualDisconnect = manualDisconnect;
        targetMac = "";
        clearToken();
       if(bluetoothGatt != null) {
          bluetoothGatt.disconnect();
       }
    }

    public int getMtu() {
        return this.mtu;
    }

    /**
     * Returns null while no link is up, even though the field keeps the last device.
     */
    public BleDevice getCurrentBikeInfo() {
        return this.connected ? this.currentBikeInfo : null;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return this.writeCharacteristic;
    }

    /**
     * Starts a new scan at once. When a link was up, its disconnect callback starts another scan
     * 500 ms later, which clears the results and scans again.
     */
    public void reconnect() {
        if(connected){
            bluetoothGatt.disconnect();
        }
        startScan(targetMac);
    }

    /**
     * The scan callback connects on the first advertisement whose normalised MAC matches this
     * value, so it needs 12 hex digits without colons.
     */
    public void connectToMac(String mac) {
        targetMac = mac;
        reconnect();
    }

    /**
     * Builds code, length, payload and token as hex, pads with "00" to 32 characters, encrypts
     * with skey and writes. It returns false only when the state gate rejects the command or
     * encryption throws; a missing characteristic or a refused write still returns true.
     */
    public boolean sendCommand(Command command, String data) {
        boolean isOtaCommand = command == Command.bleOTA || command == Command.motorDiverOTA || command == Command.audioOTA
                || command == Command.displayOTA || command == Command.bmsOTA || command == Command.ccuOTA
                || command == Command.elkOTA || command == Command.rgbOTA;

        // 升级过程中只允许发送获取token和OTA指令
        if( command != Command.getToken && upgradeState != UpgradeState.unknown && !isOtaCommand) {
            return false;
        }

        String token = this.token;
        byte[] encryptedData;
        String hexData;

        // A new request discards any partial version reply stored for this command, so parsing
        // starts fresh.
        pendingVersionCommands.remove(command);

            // data must already be hex text of the right length; it is not checked. Commands with
            // no case, audioOTA among them, start from an empty string, so the frame is padding
            // only.
            switch(command) {
                case inquiryUnit:
                    // Trace with token "11223344": "0102" + "01" + "01" + "11223344" is 16
                    // characters, and the loop below adds eight "00" pairs to reach 32, that is 16
                    // bytes before encryption.
                    hexData = "0102" + "01" + "01" + token;
                    break;
                case inquiryUnitReply:
                    hexData = "0102" + "01" + "00" + token;
                    break;
                case modifyUnit:
                    hexData = "0103" + "01" + data + token;
                    break;
                case displayFirmware:
                    hexData = "0104" + "01" + "01" + token;
                    break;
                case displayHardware:
                    hexData = "0105" + "01" + "01" + token;
                    break;
                case ecuFirmware:
                    hexData = "0106" + "01" + "01" + token;
                    break;
                case ecuHardware:
                    hexData = "0107" + "01" + "01" + token;
                    break;

                case bmsFirmware:
                    hexData = "0108" + "01" + "01" + token;
                    break;
                case bmsHardware:
                    hexData = "0109" + "01" + "01" + token;
                    break;

                case ccuFirmware:
                    hexData = "010A" + "01" + "01" + token;
                    break;
                case ccuHardware:
                    hexData = "010B" + "01" + "01" + token;
                    break;
                case elkFirmware:
                    hexData = "010C" + "01" + "01" + token;
                    break;
                case elkHardware:
                    hexData = "010D" + "01" + "01" + token;
                    break;
                case rgbFirmware:
                    hexData = "010E" + "01" + "01" + token;
                    break;
                case rgbHardware:
                    hexData = "010F" + "01" + "01" + token;
                    break;
                case bleFirmware:
                    hexData = "0110" + "01" + "01" + token;
                    break;
                case bleHardware:
                    hexData = "0111" + "01" + "01" + token;
                    break;

                case clearing:
                    hexData = "0220" + "01" + data + token;
                    break;
                case getScreenIntensity:
                    hexData = "0237" + "01" + "01" + token;
                    break;
                case setScreenIntensity:
                    hexData = "0238" + "01" + data + token;
                    break;
                case getRpm:
                    hexData = "023B" + "01" + "01" + token;
                    break;
                case uploadRpm:
                    hexData = "023C" + "02" + data + token;
                    break;
                case getMotorPower:
                    hexData = "0241" + "01" + "01" + token;
                    break;
                case uploadMotorPower:
                    hexData = "0242" + "02" + data + token;
                    break;
                case getShutdownTime:
                    hexData = "0246" + "01" + "01" + token;
                    break;
                case getShutdownTimeReply:
                    hexData = "0246" + "01" + "00" + token;
                    break;
                case setShutdownTime:
                    hexData = "0247" + "01" + data + token;
                    break;

                case bleOTA:
                    hexData = "0301" + "01" + data + token;
                    break;
                case motorDiverOTA:
                    hexData = "0302" + "01" + data + token;
                    break;
                case displayOTA:
                    // Building this frame also marks the upgrade as a display upgrade.
                    otaTarget = "dis";
                    hexData = "0304" + "01" + data + token;
                    break;
                case bmsOTA:
                    hexData = "0305" + "01" + data + token;
                    break;
                case ccuOTA:
                    hexData = "0306" + "01" + data + token;
                    break;
                case elkOTA:
                    hexData = "0307" + "01" + data + token;
                    break;
                case rgbOTA:
                    hexData = "0308" + "01" + data + token;
                    break;

                case motorUnlock:
                    hexData = "0501" + "01" + "01" + token;
                    break;
                case hubUnlock:
                    hexData = "0502" + "01" + "01" + token;
                    break;
                case chainUnlock:
                    hexData = "0505" + "01" + "01" + token;
                    break;
                case chainLock:
                    hexData = "0506" + "01" + "00" + token;
                    break;
                case chainState:
                    hexData = "0507" + "01" + "01" + token;
                    break;
                case chainStateReply:
                    hexData = "0507" + "01" + "00" + data + token;
                    break;

                case motorLock:
                    hexData = "050C" + "01" + "01" + token;
                    break;
                case hubLock:
                    hexData = "050D" + "01" + "01" + token;
                    break;
                case motorLockState:
                    hexData = "050E" + "01" + "01" + token;
                    break;
                case motorLockStateReply:
                    hexData = "050E" + "01" + "00" + token;
                    break;
                case hubLockState:
                    hexData = "050F" + "01" + "01" + token;
                    break;
                case hubLockStateReply:
                    hexData = "050F" + "01" + "00" + token;
                    break;

                case lightState:
                    hexData = "0545" + "01" + "01" + token;
                    break;
                case lightStateReply:
                    hexData = "0545" + "01" + "00" + token;
                    break;
                case realTimeData:
                    hexData = "0546" + "02" + data + token;
                    break;
                case lightControl:
                    hexData = "0547" + "01" + data + token;
                    break;

                case queryRidingData:
                    hexData = "0548" + "01" + "01" + token;
                    break;
                case uploadRidingData:
                    hexData = "0548" + "02" + data + token;
                    break;
                case readSpeedLimit:
                    hexData = "0549" + "01" + "01" + token;
                    break;
                case readSpeedLimitReply:
                    hexData = "0549" + "01" + "00" + token;
                    break;
                case writeSpeedLimit:
                    hexData = "054A" + "02" + data + token;
                    break;

                case getToken:
                    // The token request needs no session, so it carries zeros where other frames
                    // carry the token.
                    hexData = "0601" + "01" + "01" + "0000" + "0000" + "0000" + "0000" + "0000";
                    break;

                case getGear:
                    hexData = "0801" + "01" + "01" + token;
                    break;
                case gearReply:
                    hexData = "0801" + "01" + "00" + token;
                    break;
                case setGear:
                    hexData = "0802" + "02" + data + token;
                    break;
                case getWheelDiameter:
                    hexData = "0804" + "01" + "01" + token;
                    break;
                case setWheelDiameter:
                    hexData = "0805" + "02" + data + token;
                    break;
                case setupNavigation:
                    hexData = "0A01" + "01" + data + token;
                    break;
                case goNavigation:
                    hexData = "0A05" + "08" + data + token;
                    break;

                case bmsBasic:
                    hexData = "0B01" + "01" + "01" + token;
                    break;
                case bmsBasicRegularUpload:
                    hexData = "0B01" + "02" + data + token;
                    break;
                case bmsStatus:
                    hexData = "0B02" + "01" + "01" + token;
                    break;
                case bmsStatusRegularUpload:
                    hexData = "0B02" + "02" + data + token;
                    break;
                case bmsPara:
                    hexData = "0B03" + "01" + "01" + token;
                    break;
                case bmsParaRegularUpload:
                    hexData = "0B03" + "02" + data + token;
                    break;
                case bmsMaintain:
                    hexData = "0B04" + "01" + "01" + token;
                    break;
                case bmsMaintainRegularUpload:
                    hexData = "0B04" + "02" + data + token;
                    break;
                case bmsCell:
                    hexData = "0B05" + "01" + "01" + token;
                    break;
                case bmsCellRegularUpload:
                    hexData = "0B05" + "02" + data + token;
                    break;

                default:
                    hexData = "";
                    break;
            }

        // Listeners are told the command was sent before encryption or the write happen, so they
        // are told even when nothing is written.
        for(BleListener listener : listeners) {
            if(listener != null) {
                listener.onCommandSent(command, null);
            }
        }

            // Pads to exactly 16 bytes. A longer hexData is not cut, so a long data argument
            // produces a frame longer than 16 bytes.
            for(; hexData.length() < 32; hexData = hexData + "00") {
                ;
            }

            this.notifyLog("sendCommand", "加密前：" + hexData);
            byte[] hex2Bytes = BleUtils.hexToBytes(hexData);

            try {
                encryptedData = BleUtils.encrypt(hex2Bytes, skey);
                this.notifyLog("sendCommand", "加密后：" + BleUtils.toHex(encryptedData));

                if(writeCharacteristic != null) {
                    writeCharacteristic.setValue(encryptedData);
                    writeCharacteristic(writeCharacteristic);
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


    }


    /**
     * Attempts 0 to 2 send the fixed token request. Each send schedules a 500 ms check that
     * increments tokenAttempts and retries while the token is still empty. The call that reaches 3
     * reports onTokenTimeout if there is still no token.
     */
    public void sendTokenCommand(int attempt) {
        String hex;
        byte[] encrypted;

        if(attempt < 3) {
            hex = "0601" + "01" + "01" + "0000" + "0000" + "0000" + "0000" + "0000";

            for(; hex.length() < 32; hex = hex + "00") {
                ;
            }

            for(BleListener listener : listeners) {
                if(listener != null) {
                    listener.onCommandSent(Command.getToken, null);
                }
            }

            notifyLog("getToken", "第" + String.valueOf(attempt+1) + "次");
            notifyLog("getToken", "加密前：" + hex);
            byte[] hex2Bytes = BleUtils.hexToBytes(hex);

            try {
                encrypted = BleUtils.encrypt(hex2Bytes, skey);
                notifyLog("getToken", "加密后：" + BleUtils.toHex(encrypted));

                // With no write characteristic nothing is sent and no timer is scheduled, so that
                // chain ends without a timeout report.
                if(writeCharacteristic != null) {
                    writeCharacteristic.setValue(encrypted);
                    writeCharacteristic(writeCharacteristic);

                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            // A retry uses the shared field rather than attempt + 1, so chains
                            // started from different callbacks advance one counter together.
                            if(token.isEmpty()) {
                                tokenAttempts++;
                                sendTokenCommand(tokenAttempts);
                            }
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if(token.isEmpty()) {
                for(BleListener listener : listeners) {
                    if(listener != null) {
                        listener.onTokenTimeout(Command.getToken, null);
                    }
                }
            }
        }
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    /**
     * Connecting resets the token retry counter before discovery triggers the token request;
     * disconnecting clears the session token.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if(!connected) {
            clearToken();
        }else{
            tokenAttempts = 0;
        }
    }

    /**
     * String concatenation prints the array's identity string, not the key bytes. Frames built
     * after this call use the new key.
     */
    public void setSkey(byte[] skey) {
        Log.i("setSkey", "skey: " + skey);
        this.skey = skey;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Null until the first startScan, connectToMac or disconnect call; an empty string means no
     * auto-connect target.
     */
    private String targetMac;
    /**
     * Recorded from the GATT device on each connect.
     */
    private String deviceAddress;
    private String deviceName;

    /**
     * Resets counters and enters start before the download finishes. A matching hash schedules the OTA command and
     * leaves the state at start for the OTA ack. A mismatch, a hash error or a failed download all
     * return to unknown with 2005.
     */
    public void startFirmwareUpgrade(Command command, String fileName, String fileDownloadUrl, String fileDownloadPath, String fileHashValue) {
        // The hash check runs inside the download callback, whatever thread FirmwareDownloader
        // uses for it.
        notifyLog("startFirmwareUpgrade", "cmd:" + command.name()+" fileName:"+fileName+" downloadUrl:"+fileDownloadUrl+" savePath:"+fileDownloadPath+" hash:"+fileHashValue);
        // Entering start before the download means sendCommand refuses ordinary commands for the
        // whole download.
        upgradeState = UpgradeState.start;
        otaRetryCount = 0;
        otaInterruptCount = 0;
        otaTarget = "";
        // The save path is fileDownloadPath and fileName joined with no separator, so
        // fileDownloadPath needs its trailing "/": "/sdcard/fw/" and "a.bin" give
        // "/sdcard/fw/a.bin".
        FirmwareDownloader task = new FirmwareDownloader(new DownloadCallback() {
            @Override
            public void onDownloadResult(boolean result) {
                notifyLog("startFirmwareUpgrade", String.valueOf(result));
                if(result) {
                    // currentCommand and firmwarePath change only after a successful download; the
                    // failure branches report errors under the command argument.
                    currentCommand = command;
                    firmwarePath = fileDownloadPath + fileName;

                    try {

                        String hashValue = BleUtils.fileHash(firmwarePath);
                        // A case-sensitive exact comparison, so the expected hash must use the
                        // same letter case as BleUtils.fileHash. A null expected value throws and
                        // is reported as 2005 by the catch below.
                        if(fileHashValue.equals(hashValue)) {
                            notifyLog("startFirmwareUpgrade", "success");
                            // The first OTA command goes out after otaTimerDelay.
                            scheduleOtaRetry(command);
                        } else {
                            upgradeState = UpgradeState.unknown;

                            for(BleListener listener : listeners) {
                                if(listener != null) {
                                    listener.onError(command, 2005, "invalid hash value");
                                }
                            }
                        }
                        notifyLog("startFirmwareUpgrade", "cmd:" + command.name()+" fileName:"+fileName+" downloadUrl:"+fileDownloadUrl+" savePath:"+fileDownloadPath+" hashValue: "+hashValue);
                    } catch (Exception e){
                        upgradeState = UpgradeState.unknown;

                        for(BleListener listener : listeners) {
                            if(listener != null) {
                                listener.onError(command, 2005, "invalid hash value");
                            }
                        }
                    }
                }else{
                    upgradeState = UpgradeState.unknown;

                    for(BleListener listener : listeners) {
                        if(listener != null) {
                            listener.onError(command, 2005, "下载固件文件失败");
                        }
                    }
                }
            }
        },fileDownloadPath+fileName,fileDownloadUrl);
        // Starts the download; the result comes back through onDownloadResult above.
        task.execute();
    }

    /**
     * Returns -1 when the adapter cannot be enabled, otherwise 0 once the LE scan starts. Clearing
     * the map makes every nearby device count as newly found again.
     */
    public int startScan(String address) {
        notifyLog("startScan", "mac: " + address);
        stopScan();

        this.targetMac = address == null ? "" : address;

        scannedDevices.clear();
        notifyLog("mBluetoothAdapter", "isEnabled:" + bluetoothAdapter.isEnabled());
        // BluetoothAdapter.enable returns true when the adapter is already on, so the scan goes
        // ahead in the usual case.
        if(!bluetoothAdapter.enable()){
            notifyLog("mBluetoothAdapter", "enable false");
            return -1;
        }
        bluetoothAdapter.startLeScan(scanCallback);
        return 0;
    }

    public void stopScan() {
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * The result tells only whether Android accepted the write request, not whether the device
     * received it. The OTA sender thread advances to the next chunk only on true.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written;
        try{
            if(bluetoothAdapter != null && bluetoothGatt != null) {
                written = this.bluetoothGatt.writeCharacteristic(characteristic);
            } else {
                written = false;
            }
        }catch (Exception e){
            written = false;
        }
        return written;
    }

    /**
     * Single channel for all output: log lines, command results, scan, connection and GATT events,
     * and upgrade progress. Calls arrive on the scan callback, GATT binder, Timer, sender and main
     * threads, so implementations must not assume the main thread.
     */
    public static interface BleListener {
        void onLog(String message);

        void onCommandSent(Command command, Object data);

        void onTokenTimeout(Command command, Object data);

        void onCommandResult(Command command, Map<String, Object> result);

        void onDeviceFound(BleDevice device);

        void onConnectionChanged(BluetoothGatt gatt, int status, int newState);
        void onServicesDiscovered(BluetoothGatt gatt, int status);
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
        void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
        void onRssiRead(BluetoothGatt gatt, int rssi, int status);

        void onUpgradeSuccess(Command command);

        /**
         * Progress is the fraction completed, from 0.0 to 1.0.
         */
        void onUpgradeProgress(Command command, double progress);

        /**
         * Codes raised in this class: 2002 transfer failure, 2003 link lost mid-transfer, 2004 too
         * many interrupt replies, 2005 download or hash failure.
         */
        void onError(Command command, int code, String message);
        void onUpgradeStatus(Command command, Map<String, Object> result);
        void onConnecting(BleDevice device);
    }

    /**
     * Created lazily by getInstance and never released.
     */
    @SuppressLint("StaticFieldLeak")
    private static BikeBleManager instance = null;

    /**
     * Set only by the first getInstance call, and read by initialize, connect and
     * startFileTransfer.
     */
    @SuppressLint("StaticFieldLeak")
    static private Context appContext = null;

}

// Stand-in for the bike (its Bluetooth LE controller, a device): over Robolectric's Bluetooth shadows it advertises, takes the connection and answers each encrypted frame from its own state; it receives firmware files.
package app.bluetooth.sim;

import static org.robolectric.Shadows.shadowOf;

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

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A bike that the plugin finds by scanning. Commands arrive as 16-byte AES frames (code, length,
 * payload, token) and are answered the same way; a firmware file arrives YMODEM-style (the bike
 * asks with 'C', acknowledges with ACK) after an OTA command. A bike of protocol 3 or more takes
 * small packages: it answers each written piece with 0x0A.
 */
public class Bike {
    public static final UUID SERVICE = UUID.fromString("60000001-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("60000003-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("60000002-0000-1000-8000-00805F9B34FB");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int ATT_MTU = 247;
    private static final byte SOH = 1, STX = 2, EOT = 4, ACK = 6, NAK = 0x15, C = 0x43;
    /** OTA command code and the version query that reports the part it upgrades. */
    private static final int[][] OTA_PARTS = { { 0x0301, 0x0110 }, { 0x0302, 0x0106 }, { 0x0304, 0x0104 },
            { 0x0305, 0x0108 }, { 0x0306, 0x010A }, { 0x0307, 0x010C }, { 0x0308, 0x010E } };

    public final String mac;
    public final String name;
    public final byte[] key;
    public final int protocol;
    /** The largest piece that the bike takes in small-package mode. */
    public int smallPacket = 128;

    public int unit = 0;
    public int gear = 2;
    public int maxGear = 5;
    /** tenths of an inch */
    public int wheelDiameter = 275;
    /** minutes */
    public int shutdownTime = 10;
    public int light = 0;
    public boolean motorLocked = true;
    public boolean hubLocked = true;
    /** speed and mileages in tenths of km/h and km, current in A, voltage in V */
    public int speed = 253, current = 4, voltage = 36, range = 452, battery = 87, charging = 0;
    public int error1 = 0, error2 = 0x21;
    /** riding data: minutes, tenths of km and of km/h */
    public int rideTime = 35, rideMileage = 102, totalMileage = 123456, maxSpeed = 321, avgSpeed = 176;
    /** battery pack: mAh, %, tenths of A, mV, degrees */
    public int capacity = 10000, remaining = 8700, packCurrent = 12, packVoltage = 36500, temperature = 24;
    /** the pack's charge cycles; the pedals' rpm and the motor's power in W */
    public int cycles = 120, rpm = 62, motorPower = 250;
    /** the speed limit's mode and speed */
    public int limitMode = 0, limitSpeed = 25;
    /** Data blocks still to refuse with NAK, once each, as after a line error. */
    public int naks = 0;
    public final Map<Integer, String> versions = new HashMap<>();
    /** The last firmware file received over the air, and its name. */
    public volatile byte[] firmware;
    public volatile String firmwareName;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "bike-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler air = new Handler(Looper.getMainLooper());
    private final byte[] record;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final byte[] token = new byte[4];
    private boolean on = true;

    // the firmware on its way in
    private int otaCode;
    private ScheduledFuture<?> asking;
    private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    private int stage;
    private int nextBlock;
    private String incomingName;
    private int incomingSize;

    public Bike(Context context, String mac, String name, byte[] key, int protocol) {
        this.mac = mac;
        this.name = name;
        this.key = key;
        this.protocol = protocol;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        record = new byte[text.length + 5];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        String[] parts = { "DIS", "ECU", "BMS", "CCU", "ELK", "RGB" };
        for (int i = 0; i < parts.length; i++) {
            versions.put(0x0104 + 2 * i, parts[i] + "_V1." + i + ".0");
            versions.put(0x0105 + 2 * i, parts[i] + "_HW_A" + i);
        }
        versions.put(0x0110, "BLE_V5.0.2_20240915_rel");
        versions.put(0x0111, "BLE_HW_NRF52X");
        advertise();
    }

    /** Every 100 ms while nobody holds the link, each running LE scan hears the bike. */
    private void advertise() {
        if (on && gatt == null) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -58, record);
            }
        }
        air.postDelayed(this::advertise, 100);
    }

    /** The bike drops the link (out of range, reboot). */
    public void drop() {
        radio.execute(() -> {
            BluetoothGatt link = gatt;
            if (link != null) {
                shadowOf(link).notifyDisconnection(mac);
            }
        });
    }

    /** Raw bytes on the notify characteristic, as the bike's transfer layer sends them. */
    public void send(byte... raw) {
        radio.execute(() -> notifyApp(raw));
    }

    public void powerOff() {
        on = false;
        drop();
        radio.shutdown();
    }

    private void connecting(BluetoothGatt link) {
        ShadowBluetoothGatt shadow = shadowOf(link);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = link;
        radio.schedule(() -> {
            new SecureRandom().nextBytes(token);
            endOta();
            shadow.notifyConnection(mac);
        }, 30, TimeUnit.MILLISECONDS);
    }

    /** Sits between the GATT and the plugin's callback: the bike sees each write, the MTU is the bike's. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == gatt) {
                gatt = null;
                radio.execute(Bike.this::endOta);
            }
            app.onConnectionStateChange(link, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt link, int mtu, int status) {
            app.onMtuChanged(link, Math.min(mtu, ATT_MTU), status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            app.onServicesDiscovered(link, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(link, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(link, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            radio.execute(() -> receive(link, value));
            app.onCharacteristicWrite(link, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt link, int rssi, int status) {
            app.onReadRemoteRssi(link, rssi, status);
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyApp(byte[] value) {
        BluetoothGatt link = gatt;
        if (link != null) {
            notify.setValue(value);
            app.onCharacteristicChanged(link, notify);
        }
    }

    private void receive(BluetoothGatt link, byte[] value) {
        if (link != gatt) {
            return;
        }
        if (otaCode != 0 && (packet.size() > 0 || value.length != 16)) {
            take(value);
            return;
        }
        byte[] frame;
        try {
            frame = cipher(Cipher.DECRYPT_MODE, value);
        } catch (Exception e) {
            return;
        }
        int code = (frame[0] & 0xFF) << 8 | frame[1] & 0xFF;
        int length = Math.min(frame[2] & 0xFF, 13);
        answer(code, Arrays.copyOfRange(frame, 3, 3 + length));
    }

    private void answer(int code, byte[] data) {
        int first = data.length > 0 ? data[0] & 0xFF : 0;
        switch (code) {
            case 0x0601:
                new SecureRandom().nextBytes(token);
                reply(code, token[0], token[1], token[2], token[3], 1, 1, 2, 0, protocol, 0);
                break;
            case 0x0102:
                reply(code, unit);
                break;
            case 0x0103:
                unit = first;
                reply(code, 0);
                break;
            case 0x0246:
                reply(code, shutdownTime);
                break;
            case 0x0247:
                shutdownTime = first;
                reply(code, 0);
                break;
            case 0x0501:
            case 0x050C:
                motorLocked = code == 0x050C;
                reply(code, 0);
                break;
            case 0x0502:
            case 0x050D:
                hubLocked = code == 0x050D;
                reply(code, 0);
                break;
            case 0x050E:
                reply(code, motorLocked ? 1 : 0);
                break;
            case 0x050F:
                reply(code, hubLocked ? 1 : 0);
                break;
            case 0x0545:
                reply(code, light);
                break;
            case 0x0547:
                light = first;
                reply(code, 0);
                break;
            case 0x054A:
                limitMode = first;
                limitSpeed = data.length > 1 ? data[1] & 0xFF : 0;
                reply(code, limitMode, limitSpeed);
                break;
            case 0x0546:
                reply(code, speed >> 8, speed, current >> 8, current, voltage >> 8, voltage, range >> 8, range,
                        battery, charging, light, error1, error2);
                break;
            case 0x0548:
                int[] riding = { rideTime >> 8, rideTime, rideMileage >> 8, rideMileage, totalMileage >> 24,
                        totalMileage >> 16, totalMileage >> 8, totalMileage, maxSpeed >> 8, maxSpeed, avgSpeed >> 8, avgSpeed };
                // Bikes before protocol 3 know no top and average speed.
                reply(code, Arrays.copyOf(riding, protocol > 2 ? 12 : 8));
                break;
            case 0x0801:
                reply(code, gear, maxGear);
                break;
            case 0x0802:
                gear = Math.min(Math.max(first, 1), maxGear);
                reply(code, 0);
                break;
            case 0x0804:
                reply(code, wheelDiameter >> 8, wheelDiameter);
                break;
            case 0x0805:
                wheelDiameter = first << 8 | (data.length > 1 ? data[1] & 0xFF : 0);
                reply(code, 0);
                break;
            case 0x023B:
                reply(code, rpm >> 8, rpm);
                break;
            case 0x0241:
                reply(code, motorPower >> 8, motorPower);
                break;
            case 0x0A01:
            case 0x0A05:
                reply(code, 0);
                break;
            case 0x0B04:
                // cycles, then two counters and a spare byte
                reply(code, cycles >> 8, cycles, 0, 48, 0, 3, 0);
                break;
            case 0x0B01:
                reply(code, capacity >> 8, capacity, remaining >> 8, remaining, remaining * 100 / capacity, battery);
                break;
            case 0x0B02:
                reply(code, charging, packCurrent >> 8, packCurrent, packVoltage >> 16, packVoltage >> 8, packVoltage, temperature);
                break;
            case 0x0B03:
                reply(code, 10, 4, capacity >> 8, capacity, 20, 25, 1);
                break;
            default:
                if (code >= 0x0104 && code <= 0x0111) {
                    sendVersion(code);
                } else if (partOf(code) != 0) {
                    startOta(code, first);
                }
                break;
        }
    }

    /** 13 characters a frame; a frame with fewer (none, if need be) ends the text. */
    private void sendVersion(int code) {
        byte[] text = versions.get(code).getBytes(StandardCharsets.US_ASCII);
        for (int at = 0; ; at += 13) {
            int count = Math.min(13, text.length - at);
            reply(code, Arrays.copyOfRange(text, at, at + count));
            if (count < 13) {
                break;
            }
        }
    }

    private static int partOf(int otaCode) {
        for (int[] part : OTA_PARTS) {
            if (part[0] == otaCode) {
                return part[1];
            }
        }
        return 0;
    }

    /** Acknowledges the OTA command with status 0 and its piece size, then asks for the file with 'C'. */
    private void startOta(int code, int asked) {
        int size = asked >= 20 ? Math.min(asked, smallPacket) : smallPacket;
        reply(code, 0, size);
        if (otaCode != 0) {
            return;
        }
        otaCode = code;
        stage = 0;
        nextBlock = 0;
        packet.reset();
        file.reset();
        asking = radio.scheduleWithFixedDelay(new Runnable() {
            int asks;

            @Override
            public void run() {
                if (++asks > 60) {
                    endOta();
                } else {
                    notifyApp(new byte[] { C });
                }
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    private void endOta() {
        otaCode = 0;
        if (asking != null) {
            asking.cancel(false);
            asking = null;
        }
    }

    /** One written piece of the transfer. */
    private void take(byte[] piece) {
        if (asking != null) {
            asking.cancel(false);
            asking = null;
        }
        if (protocol > 2) {
            notifyApp(new byte[] { 0x0A });
        }
        packet.write(piece, 0, piece.length);
        byte[] received = packet.toByteArray();
        // An EOT gets one ACK at once and no 'C' asking for the next header, so the sender has to
        // send the closing block unasked; YMODEM receivers NAK the first EOT, ACK the second and
        // then send 'C'.
        if (received[0] == EOT) {
            packet.reset();
            stage = 2;
            nextBlock = 0;
            notifyApp(new byte[] { ACK });
            return;
        }
        int size = received[0] == SOH ? 128 : received[0] == STX ? 1024 : -1;
        if (size > 0 && received.length < size + 5) {
            return;
        }
        packet.reset();
        // A block sent again after a lost ACK still carries the previous number, so it gets a NAK
        // here, where receivers of the XMODEM family ACK such a duplicate and drop it.
        if (size < 0 || received.length != size + 5 || (received[1] & 0xFF) != (nextBlock & 0xFF) || (received[2] & 0xFF) != (~nextBlock & 0xFF)
                || crc16(received, 3, size) != ((received[size + 3] & 0xFF) << 8 | received[size + 4] & 0xFF)) {
            notifyApp(new byte[] { NAK });
            return;
        }
        if (stage == 0) {
            String[] header = new String(received, 3, size, StandardCharsets.US_ASCII).split("\0");
            incomingName = header[0];
            incomingSize = Integer.parseInt(header[1].trim());
            stage = 1;
            nextBlock = 1;
            notifyApp(new byte[] { ACK });
            notifyApp(new byte[] { C });
        } else if (stage == 1 && naks > 0) {
            naks--;
            notifyApp(new byte[] { NAK });
        } else if (stage == 1) {
            file.write(received, 3, size);
            nextBlock++;
            notifyApp(new byte[] { ACK });
        } else {
            // the empty first block: the batch is over, the bike flashes the file and restarts
            notifyApp(new byte[] { ACK });
            // The block's contents are never read, so a block that names a second file also ends
            // the batch here, where YMODEM would take it as that file's header and only an empty
            // name ends the batch.
            firmware = Arrays.copyOf(file.toByteArray(), incomingSize);
            firmwareName = incomingName;
            int dot = incomingName.lastIndexOf('.');
            versions.put(partOf(otaCode), dot > 0 ? incomingName.substring(0, dot) : incomingName);
            endOta();
            radio.schedule(this::drop, 300, TimeUnit.MILLISECONDS);
        }
    }

    private void reply(int code, int... bytes) {
        byte[] payload = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            payload[i] = (byte) bytes[i];
        }
        reply(code, payload);
    }

    private void reply(int code, byte[] payload) {
        byte[] frame = new byte[16];
        frame[0] = (byte) (code >> 8);
        frame[1] = (byte) code;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        try {
            notifyApp(cipher(Cipher.ENCRYPT_MODE, frame));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] cipher(int mode, byte[] frame) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(frame);
    }

    private static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}

/*
 * Holds one scanned Bluetooth device and flattens its fields into a string-keyed map for callers.
 * loadDevice fills the name and a compact MAC from an Android BluetoothDevice, and gives every
 * load a fresh random id.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleDevice {
    String id = "";
    String name = "";
    int rssi = -1;      // 信号
    String mac = "";
    String version = "";
    String manufacturerHex = "";
    String identifier = "";

    public String getName() {
        return name;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> dicMap = new HashMap<>();
        dicMap.put("id", id);
        dicMap.put("manufacturerHex", manufacturerHex);
        dicMap.put("name", name);
        dicMap.put("identifier", identifier);
        dicMap.put("mac", mac);
        dicMap.put("version", version);
        dicMap.put("rssi", rssi);

        return dicMap;
    }

    public void  loadDevice(BluetoothDevice device) {
        id = UUID.randomUUID().toString();
        String decodeName = device.getName();
        // A device that reports no name gets an empty string, so loadDevice never leaves name
        // null.
        if (decodeName != null) {
            name = decodeName;
        } else {
            name = "";
        }

        // Strips the colons and upper-cases the address, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". setMac only upper-cases, so any colons passed to it stay.
        mac = device.getAddress().replace(":", "").toUpperCase();
    }

    public void setMac(String mac) {
        this.mac = mac.toUpperCase();
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}

/*
 * Writes one packet piece by piece to the manager's write characteristic: send splits it with
 * ProtocolUtil.splitBytes and writes the first piece, and each sendAck call writes the next until
 * none are left. ready marks that a written piece still awaits its answer; stop or a missing
 * characteristic drops the packet without any callback.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.BikeBleManager;
import app.bluetooth.ProtocolUtil;

/**
 * Small-package mode (protocol version above 2): a packet goes out in pieces of the negotiated
 * size, and the next piece only after the device has answered the one before with 0x0A. After the
 * last piece's answer the callback hears onComplete.
 */
public class SmallPacketSender {
    private final BikeBleManager manager;
    private final OtaCallback callback;
    private byte[][] pieces;
    private int next;
    private boolean ready;

    public SmallPacketSender(BikeBleManager manager, OtaCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public synchronized void send(byte[] data, int mtu) {
        // A new send replaces any packet still in progress; its remaining pieces are never
        // written.
        pieces = ProtocolUtil.splitBytes(data, mtu);
        next = 0;
        writeNext();
    }

    /** True while a piece is out and its 0x0A is awaited. */
    public synchronized boolean isReady() {
        return ready;
    }

    /** The device answered the last piece: the next goes out, or the packet is complete. */
    public synchronized void sendAck() {
        ready = false;
        // With no packet pending, sendAck only clears ready.
        if (pieces != null && next < pieces.length) {
            writeNext();
        } else if (pieces != null) {
            // pieces is cleared before onComplete, so a further sendAck does nothing and the
            // callback may start a new send.
            pieces = null;
            callback.onComplete();
        }
    }

    public synchronized void stop() {
        pieces = null;
        ready = false;
    }

    private void writeNext() {
        BluetoothGattCharacteristic characteristic = manager.getWriteCharacteristic();
        if (characteristic == null) {
            // The packet is dropped and onComplete never comes.
            stop();
            return;
        }
        // next advances before the write so sendAck can tell whether this was the last piece.
        characteristic.setValue(pieces[next++]);
        ready = true;
        manager.writeCharacteristic(characteristic);
    }
}

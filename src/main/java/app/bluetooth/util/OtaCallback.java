/*
 * Receives an OTA transfer's output: sendData for every packet, onProgress after each acknowledged
 * data block, and onSuccess or onFailed when the transfer ends.
 */
package app.bluetooth.util;

/**
 * What an OtaTransfer (and the SmallPacketSender) hands back to the manager: each packet to write,
 * the progress, and how the transfer ended.
 */
public interface OtaCallback {
    void onSuccess();

    void onFailed(String msg);

    /** sent bytes of the file out of totalLength */
    void onProgress(int progress, int totalLength);

    /** One whole packet to write; the writer calls OtaTransfer.complete() once it is out. */
    void sendData(byte[] data);

    /** The small-package sender wrote the last piece of a packet. */
    void onComplete();
}

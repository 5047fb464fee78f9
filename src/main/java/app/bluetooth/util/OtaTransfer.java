/*
 * Runs the sender as a state machine: prepare() must come first, then each device reply goes to
 * feed(), which chooses the next packet from the current step and the reply's first byte. The last
 * packet sent stays in packet so a NAK can resend it unchanged, and block records the data block
 * last sent so an ACK knows how far the file got. prepare, feed and abort are synchronized, so
 * replies from another thread see a consistent step. feed ignores everything while step is idle or
 * done.
 */
package app.bluetooth.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The sender side of a YMODEM-style file transfer. The device asks for the transfer with 'C',
 * acknowledges each packet with ACK, asks for it again with NAK and cancels with CAN. prepare()
 * sends the first block, which names the file and its size; after its ACK and a 'C' the file goes
 * out in blocks of blockSize bytes (each after the ACK of the one before, which counts towards the
 * progress), then EOT and an empty first block that ends the batch. Each packet goes out through
 * callback.sendData, whose writer calls complete() once it is written.
 */
public class OtaTransfer {
    static final byte SOH = 0x01;
    static final byte STX = 0x02;
    static final byte EOT = 0x04;
    static final byte ACK = 0x06;
    static final byte NAK = 0x15;
    static final byte CAN = 0x18;
    static final byte C = 0x43;

    /**
     * idle before prepare; header, start, data, eot and end say what went out last and so what an
     * ACK means; done after success, failure, cancel or abort.
     */
    private enum Step { idle, header, start, data, eot, end, done }

    private final File file;
    private final String fileName;
    private final int blockSize;
    private final OtaCallback callback;

    /**
     * The whole file in memory, read by prepare; data blocks index into it by blockSize.
     */
    private byte[] content;
    /**
     * Number of the data block last sent, counted from 1; prepare resets it to 0.
     */
    private int block;
    /**
     * The packet last sent, kept for resending on NAK.
     */
    private byte[] packet;
    private Step step = Step.idle;

    private OtaTransfer(Builder builder) {
        // A non-empty folder wins: the file is fileName inside it and filePath is ignored.
        // Otherwise filePath is read and fileName only names the file in the header; with neither,
        // new File(null) throws NullPointerException.
        this.file = builder.folder == null || builder.folder.isEmpty()
                ? new File(builder.filePath) : new File(builder.folder, builder.fileName);
        this.fileName = builder.fileName;
        this.blockSize = builder.blockSize;
        this.callback = builder.callback;
    }

    /** Reads the file and sends the first block (name and size): the device has asked with 'C'. */
    public synchronized void prepare() {
        try {
            content = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // done is set before onFailed, so any later feed call returns at once.
            step = Step.done;
            callback.onFailed("cannot read " + file);
            return;
        }
        block = 0;
        // Header data is the name, a NUL, the size in decimal digits and a NUL: "fw.bin" of 3000
        // bytes gives "fw.bin\0" then "3000\0". US_ASCII turns any non-ASCII character of the name
        // into '?'.
        byte[] name = (fileName + "\0" + content.length + "\0").getBytes(StandardCharsets.US_ASCII);
        // The header is always a 128-byte SOH block padded with zeros, whatever blockSize is; name
        // and size text longer than 128 bytes makes the copy in packet throw.
        send(Step.header, packet(0, name, 128, (byte) 0));
    }

    /** One reply of the device. */
    public synchronized void feed(byte[] reply) {
        // Only the first byte of a reply counts; other bytes are ignored.
        if (reply == null || reply.length == 0 || step == Step.idle || step == Step.done) {
            return;
        }
        switch (reply[0]) {
            case CAN:
                step = Step.done;
                callback.onFailed("cancelled by the device");
                break;
            case NAK:
                // Resends the stored packet unchanged in any step, header and EOT included, and
                // leaves step as it is.
                callback.sendData(packet);
                break;
            case C:
                // After the first block's ACK the device asks for the data with 'C'.
                if (step == Step.start) {
                    // A 'C' in any other step is ignored, so a repeated 'C' cannot restart the
                    // data.
                    sendBlock(1);
                }
                break;
            case ACK:
                if (step == Step.header) {
                    // The header's ACK sends nothing: the first data block waits for the device's
                    // 'C'.
                    step = Step.start;
                } else if (step == Step.data) {
                    // Progress counts whole blocks, capped at the file size: 3000 bytes in
                    // 1024-byte blocks reports 1024, 2048, then 3000.
                    callback.onProgress(Math.min(block * blockSize, content.length), content.length);
                    // The long cast keeps the product from overflowing int. For 3000 bytes the ACK
                    // of block 3 ends the data, since 3072 >= 3000, and EOT goes out.
                    if ((long) block * blockSize >= content.length) {
                        send(Step.eot, new byte[] { EOT });
                    } else {
                        sendBlock(block + 1);
                    }
                } else if (step == Step.eot) {
                    // After EOT's ACK, block 0 with an empty name tells the device that no further
                    // file follows.
                    send(Step.end, packet(0, new byte[0], 128, (byte) 0));
                } else if (step == Step.end) {
                    // done is set before onSuccess, so a reply fed during the callback is ignored.
                    step = Step.done;
                    callback.onSuccess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The writer has sent the whole packet. The device's answer, which may come before this call,
     * moves the transfer on, so nothing is left to do here.
     */
    public void complete() {
    }

    /**
     * Only stops feed from reacting: nothing is sent to the device and no callback is called.
     */
    public synchronized void abort() {
        step = Step.done;
    }

    private void sendBlock(int number) {
        block = number;
        // Block 1 starts at byte 0; with blockSize 1024, block 3 covers bytes 2048 to 3071, cut at
        // the file's end.
        int from = (number - 1) * blockSize;
        // The last block may be short and is padded by packet; an empty file still yields block 1
        // made of padding only.
        byte[] data = Arrays.copyOfRange(content, from, Math.min(from + blockSize, content.length));
        // Data blocks are padded with 0x1A, so the real length is known only from the size in the
        // header block.
        send(Step.data, packet(number, data, blockSize, (byte) 0x1A));
    }

    private void send(Step next, byte[] bytes) {
        // step and packet change before sendData, so a NAK or ACK handled during the write already
        // refers to this packet.
        step = next;
        packet = bytes;
        callback.sendData(bytes);
    }

    /** SOH (128 bytes) or STX (1024), the number and its complement, the data padded, CRC-16. */
    static byte[] packet(int number, byte[] data, int size, byte pad) {
        // size + 5 bytes: marker, number, complement, size data bytes and two CRC bytes; 133 for
        // SOH, 1029 for STX.
        byte[] result = new byte[size + 5];
        // Any size other than 128 is marked STX, including a blockSize that is neither 128 nor
        // 1024.
        result[0] = size == 128 ? SOH : STX;
        // Only the low 8 bits are kept: block 256 goes out as 0 with the complement 0xFF.
        result[1] = (byte) number;
        result[2] = (byte) ~number;
        // Padding comes first, so data shorter than size leaves pad bytes after it.
        Arrays.fill(result, 3, 3 + size, pad);
        System.arraycopy(data, 0, result, 3, data.length);
        // The CRC covers only the size data bytes, not the three header bytes.
        int crc = crc16(result, 3, size);
        // The CRC goes high byte first.
        result[size + 3] = (byte) (crc >> 8);
        result[size + 4] = (byte) crc;
        return result;
    }

    /** CRC-16/XMODEM (polynomial 0x1021, start 0). */
    static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // Each byte enters the top of the 16-bit register; each of the eight shifts XORs in
            // 0x1021 when bit 15 was set before it.
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The left shifts leave bits above bit 15 in crc; the mask drops them, and they never
        // reach the lower bits.
        return crc & 0xFFFF;
    }

    /**
     * Collects settings; build() copies them, so setter calls after build do not change a built
     * transfer.
     */
    public static class Builder {
        private String filePath;
        private String fileName;
        private String folder;
        /**
         * 1024 unless setBlockSize changes it.
         */
        private int blockSize = 1024;
        private OtaCallback callback;

        /** Kept for the caller; the transfer reads the file by its path. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** A folder that holds fileName; empty means filePath. */
        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        /** Kept for the caller: every transfer starts from the first block. */
        public Builder setForceRestart(boolean forceRestart) {
            return this;
        }

        /** 1024 (STX blocks) or 128 (SOH blocks). */
        public Builder setBlockSize(int blockSize) {
            // Not checked: any value other than 128 gives STX-marked blocks of that size.
            this.blockSize = blockSize;
            return this;
        }

        public Builder setCallback(OtaCallback callback) {
            this.callback = callback;
            return this;
        }

        public OtaTransfer build() {
            return new OtaTransfer(this);
        }
    }
}

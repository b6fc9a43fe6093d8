/*
 * Runs one Modbus RTU request and reply over a stream connection. execute connects if needed, then
 * under a lock on the transaction drains stale input, writes the framed request and reads one full
 * reply with readResponse, retrying on IOException up to mRetries more times. readResponse works
 * out the reply's length from its function code, checks the CRC, and hands the bytes without CRC
 * to a jamod response built for that function code.
 */
package net.wimpi.modbus.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.msg.ExceptionResponse;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.net.RTUStreamConnection;
import net.wimpi.modbus.util.ModbusUtil;

/**
 * One Modbus RTU request/reply over a byte stream, shared by the TCP, Bluetooth and BLE
 * transactions: the frame is unit id, PDU and CRC16 (low byte first); the whole reply is read (its
 * length follows from the function code and byte count), its CRC checked, and an exception reply
 * raised as ModbusSlaveException, as jamod's own transactions do.
 */
abstract class ModbusRTUStreamTransaction implements ModbusTransaction {

    /** 串口桥两帧之间的静默时间 */
    private static final int FRAME_GAP_MS = 50;

    /**
     * Shared by every execute on this transaction; the lock in execute keeps one request on it at
     * a time.
     */
    private final RTUStreamConnection mConnection;
    private ModbusRequest mRequest;
    private ModbusResponse mResponse;
    /**
     * Count of extra attempts after the first: with 3, a request is written up to 4 times.
     */
    private int mRetries = Modbus.DEFAULT_RETRIES;
    private boolean mCheckingValidity = Modbus.DEFAULT_VALIDITYCHECK;
    /**
     * Raised once per execute that gets past connecting, whether or not the exchange then
     * succeeds.
     */
    private int mTransactionID;

    ModbusRTUStreamTransaction(RTUStreamConnection connection) {
        mConnection = connection;
    }

    public void setRequest(ModbusRequest req) {
        mRequest = req;
        // A new request clears the old reply, so getResponse gives null until this request has
        // been executed.
        mResponse = null;
    }

    public ModbusRequest getRequest() {
        return mRequest;
    }

    public ModbusResponse getResponse() {
        return mResponse;
    }

    public int getTransactionID() {
        return mTransactionID;
    }

    public void setRetries(int retries) {
        mRetries = retries;
    }

    public int getRetries() {
        return mRetries;
    }

    public void setCheckingValidity(boolean b) {
        mCheckingValidity = b;
    }

    public boolean isCheckingValidity() {
        return mCheckingValidity;
    }

    public void execute() throws ModbusException {
        if (mRequest == null || mConnection == null) {
            throw new ModbusException("Assertion failed, transaction not executable");
        }
        // one request at a time on this transaction; closing the link meanwhile ends a pending read
        synchronized (this) {
            if (!mConnection.isConnected()) {
                try {
                    // Any connect failure, checked or not, becomes ModbusIOException and nothing
                    // is written.
                    mConnection.connect();
                } catch (Exception e) {
                    throw new ModbusIOException("Connecting failed.");
                }
            }
            mTransactionID++;
            for (int tries = 0; ; tries++) {
                try {
                    // The frame is rebuilt and stale bytes drained on each try, so a late reply to
                    // an earlier try is not read as this one's.
                    byte[] frame = frame(mRequest);
                    InputStream in = mConnection.getInputStream();
                    drain(in);
                    OutputStream out = mConnection.getOutputStream();
                    out.write(frame);
                    out.flush();
                    mResponse = readResponse(in, mRequest.getFunctionCode());
                    break;
                } catch (IOException e) {
                    // Example: mRetries 3 allows tries 0 to 3; an interrupted thread stops after
                    // the current failure.
                    if (tries >= mRetries || Thread.currentThread().isInterrupted()) {
                        throw new ModbusIOException("Executing transaction failed (tried " + mRetries
                                + " times): " + e.getMessage());
                    }
                }
            }
        }
        // The check runs after the lock is released, and the exception reply stays in mResponse.
        if (mResponse instanceof ExceptionResponse) {
            throw new ModbusSlaveException(((ExceptionResponse) mResponse).getExceptionCode());
        }
    }

    /** Drops bytes left from an earlier reply (one that came after its timeout). */
    private void drain(InputStream in) throws IOException {
        do {
            while (in.available() > 0) {
                // skip may skip fewer bytes than asked, so the loop repeats until nothing is
                // buffered.
                in.skip(in.available());
            }
            // With isWifiHack the loop also waits FRAME_GAP_MS and checks again, so bytes still
            // arriving are dropped too; otherwise it ends after one pass.
            if (mConnection.isWifiHack()) {
                try {
                    Thread.sleep(FRAME_GAP_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so execute's retry check sees it and stops
                    // retrying.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("interrupted");
                }
            }
        } while (in.available() > 0);
    }

    /** unit id + PDU + CRC16, low byte first */
    static byte[] frame(ModbusRequest req) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Headless makes writeTo emit unit id and PDU without a TCP header.
        req.setHeadless();
        req.writeTo(new DataOutputStream(buf));
        byte[] pdu = buf.toByteArray();
        int[] crc = ModbusUtil.calculateCRC(pdu, 0, pdu.length);
        // calculateCRC gives the two CRC bytes in the order they are sent, low byte first.
        buf.write(crc[0]);
        buf.write(crc[1]);
        return buf.toByteArray();
    }

    /** Reads one whole RTU reply to a request of function code fc. */
    static ModbusResponse readResponse(InputStream in, int fc) throws IOException {
        // Big enough for the longest reply: unit, function, count byte, 255 data bytes and 2 CRC
        // bytes.
        byte[] buf = new byte[3 + 255 + 2];
        readFully(in, buf, 0, 2);
        int rfc = buf[1] & 0xFF;
        // An exception reply sets bit 0x80 on the request's code, so only the low 7 bits are
        // compared: request 3 accepts reply 3 or 0x83.
        if ((rfc & 0x7F) != fc) {
            throw new IOException("reply function " + rfc + " to request " + fc);
        }
        int length;
        int have = 2;
        if ((rfc & 0x80) != 0) {
            length = 5; // unit, fc|0x80, exception code, CRC
        } else if (rfc == Modbus.WRITE_COIL || rfc == Modbus.WRITE_SINGLE_REGISTER
                || rfc == Modbus.WRITE_MULTIPLE_COILS || rfc == Modbus.WRITE_MULTIPLE_REGISTERS) {
            length = 8; // unit, fc, address, value/count, CRC
        } else {
            readFully(in, buf, 2, 1); // byte count
            have = 3;
            // Example: reading two holding registers returns count 4, so length is 3 + 4 + 2 = 9.
            length = 3 + (buf[2] & 0xFF) + 2;
        }
        readFully(in, buf, have, length - have);
        // The CRC covers everything but its own two bytes and must match them in the same
        // low-first order.
        int[] crc = ModbusUtil.calculateCRC(buf, 0, length - 2);
        if (crc[0] != (buf[length - 2] & 0xFF) || crc[1] != (buf[length - 1] & 0xFF)) {
            throw new IOException("CRC error: " + ModbusUtil.toHex(buf, 0, length));
        }
        ModbusResponse res = ModbusResponse.createModbusResponse(rfc);
        res.setHeadless();
        // The CRC is left out so readFrom sees only unit id and PDU, the same layout frame writes.
        res.readFrom(new DataInputStream(new ByteArrayInputStream(buf, 0, length - 2)));
        return res;
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // read may return fewer bytes than asked, and blocks until at least one arrives or the
            // stream ends.
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new EOFException("link closed");
            }
            off += n;
            len -= n;
        }
    }
}

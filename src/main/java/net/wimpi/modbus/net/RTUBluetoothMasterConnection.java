/*
 * Carries Modbus RTU over a classic Bluetooth RFCOMM socket opened to the SPP service record.
 * connect() opens the socket once and wraps its input in TimedInput, which polls available() so
 * that reads give up after mTimeout ms. Output goes straight to the socket. close() clears both,
 * and the stream getters throw until the next connect().
 */
package net.wimpi.modbus.net;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.UUID;

import net.wimpi.modbus.Modbus;

/**
 * Modbus RTU over classic Bluetooth: RTU frames on the streams of an RFCOMM (serial port profile)
 * socket to the inverter's Bluetooth serial adapter.
 */
public class RTUBluetoothMasterConnection implements RTUStreamConnection {

    /** 串口服务 SPP */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final boolean mWifiHack;
    private int mTimeout = Modbus.DEFAULT_TIMEOUT;
    private BluetoothSocket mSocket;
    private InputStream mInput;

    public RTUBluetoothMasterConnection(Context context, BluetoothDevice device, boolean wifiHack) {
        mContext = context;
        mDevice = device;
        mWifiHack = wifiHack;
    }

    /**
     * Returns early while the socket reports connected. A failed connect closes the new socket and
     * rethrows, leaving the fields as they were.
     */
    public synchronized void connect() throws Exception {
        if (isConnected()) {
            return;
        }
        BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        mSocket = socket;
        // Only the input is wrapped; getOutputStream() fetches the socket's own output stream on
        // each call.
        mInput = new TimedInput(socket.getInputStream());
    }

    public synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
            mInput = null;
        }
    }

    public synchronized boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isWifiHack() {
        return mWifiHack;
    }

    public InputStream getInputStream() throws IOException {
        if (mInput == null) {
            throw new IOException("not connected");
        }
        return mInput;
    }

    public OutputStream getOutputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        return mSocket.getOutputStream();
    }

    /** A Bluetooth socket's stream blocks without end: wait for bytes up to the timeout. */
    private class TimedInput extends InputStream {
        private final InputStream mIn;

        TimedInput(InputStream in) {
            mIn = in;
        }

        /**
         * Polls every 5 ms until a byte is available or the deadline passes. With mTimeout 3000,
         * that is roughly 600 checks before InterruptedIOException is thrown.
         */
        private void await() throws IOException {
            long end = System.currentTimeMillis() + mTimeout;
            while (mIn.available() <= 0) {
                if (System.currentTimeMillis() >= end) {
                    throw new InterruptedIOException("read timed out");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("interrupted");
                }
            }
        }

        @Override
        public int read() throws IOException {
            await();
            return mIn.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            await();
            // Asks for no more than available(), so the underlying read does not block. After
            // await(), that count is at least 1.
            return mIn.read(b, off, Math.min(len, mIn.available()));
        }

        @Override
        public int available() throws IOException {
            return mIn.available();
        }
    }
}

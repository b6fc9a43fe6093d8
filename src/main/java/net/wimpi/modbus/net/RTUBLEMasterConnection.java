/*
 * Runs Modbus RTU over a BLE GATT link and presents it to RTU transactions as two blocking
 * streams. The GATT callbacks and the callers share state through mLock. Callbacks set flags or
 * append notified bytes, then call notifyAll. connect(), checkCharacteristic() and both streams
 * wait on the same lock through await() until a deadline of mTimeout. connect() must bring the
 * link up, discover services, pick the characteristics and enable notifications before the output
 * stream will write. The input stream only hands out bytes that notifications have queued in
 * mReceived.
 */
package net.wimpi.modbus.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import net.wimpi.modbus.Modbus;

/**
 * Modbus RTU over BLE: a request frame is written to the serial module's write characteristic in
 * pieces of at most 20 bytes; the reply arrives as notifications of its notify characteristic and
 * is read back as a stream. The characteristics are found by their properties (the code names no
 * UUIDs).
 */
public class RTUBLEMasterConnection implements RTUStreamConnection {

    /**
     * Bytes per characteristic write. A 45-byte frame goes out as writes of 20, 20 and 5 bytes,
     * and each write waits for its own callback before the next starts.
     */
    private static final int CHUNK = 20;
    /** Client Characteristic Configuration */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final String mAddress;
    /**
     * Guards the mutable fields below. It is also the monitor that the callbacks notify and that
     * await() waits on, because the callbacks run on a different thread from the callers.
     */
    private final Object mLock = new Object();
    private int mTimeout = Modbus.DEFAULT_TIMEOUT;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWrite;
    private BluetoothGattCharacteristic mNotify;
    private boolean mConnected;
    private boolean mDiscovered;
    /**
     * mWritten and mWriteStatus are shared by characteristic and descriptor writes, so only one
     * GATT write can be outstanding at a time. Each writer clears mWritten before starting its
     * write.
     */
    private boolean mWritten;
    private int mWriteStatus;
    /** 已收到、尚未读走的通知字节 */
    private byte[] mReceived = new byte[0];

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (mLock) {
                // A drop clears discovery and both characteristics. The next connect() then
                // discovers services again and searches afresh, instead of reusing old handles.
                mConnected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!mConnected) {
                    mDiscovered = false;
                    mWrite = null;
                    mNotify = null;
                }
                mLock.notifyAll();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (mLock) {
                // A failed discovery leaves mDiscovered false, so connect() keeps waiting until it
                // times out.
                mDiscovered = status == BluetoothGatt.GATT_SUCCESS;
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            synchronized (mLock) {
                // Records the outcome for the output stream, which checks the status only after
                // await() sees mWritten; enableNotification() relies on the same flag.
                mWriteStatus = status;
                mWritten = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            synchronized (mLock) {
                mWriteStatus = status;
                mWritten = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            // Notifications from any characteristic other than the chosen notify one are ignored,
            // as are null values.
            if (c != mNotify || value == null) {
                return;
            }
            synchronized (mLock) {
                // Appends to the unread bytes in arrival order. With 3 bytes pending and a 5-byte
                // notification, the buffer becomes 8 bytes.
                byte[] all = Arrays.copyOf(mReceived, mReceived.length + value.length);
                System.arraycopy(value, 0, all, mReceived.length, value.length);
                mReceived = all;
                mLock.notifyAll();
            }
        }
    };

    private final InputStream mInput = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            // The & 0xFF keeps a 0xFF byte from reading as -1. The bulk read never returns -1
            // here; on timeout it throws instead.
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (mLock) {
                // Blocks until at least one byte is queued, or throws InterruptedIOException after
                // mTimeout ms. It may return fewer than len bytes, so callers loop to build a
                // whole frame.
                await(new Condition() {
                    public boolean met() {
                        return mReceived.length > 0;
                    }
                }, "read timed out");
                int n = Math.min(len, mReceived.length);
                System.arraycopy(mReceived, 0, b, off, n);
                // Keeps the unread tail. Reading 4 of 10 queued bytes leaves bytes 4..9 for the
                // next read.
                mReceived = Arrays.copyOfRange(mReceived, n, mReceived.length);
                return n;
            }
        }

        @Override
        public int available() {
            synchronized (mLock) {
                return mReceived.length;
            }
        }
    };

    private final OutputStream mOutput = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // With len 0 the loop never runs, so nothing is written and no connection check
            // happens.
            for (int i = off; i < off + len; i += CHUNK) {
                synchronized (mLock) {
                    // Checked on every chunk, because the lock is released while waiting and a
                    // disconnect callback can clear mWrite between chunks.
                    if (mGatt == null || mWrite == null) {
                        throw new IOException("not connected");
                    }
                    // Cleared before the call, so a callback that fires inside
                    // writeCharacteristic() or right after it still counts.
                    mWritten = false;
                    mWrite.setValue(Arrays.copyOfRange(b, i, Math.min(off + len, i + CHUNK)));
                    if (!mGatt.writeCharacteristic(mWrite)) {
                        throw new IOException("write failed");
                    }
                    await(new Condition() {
                        public boolean met() {
                            return mWritten;
                        }
                    }, "write timed out");
                    if (mWriteStatus != BluetoothGatt.GATT_SUCCESS) {
                        throw new IOException("write failed");
                    }
                }
            }
        }
    };

    private interface Condition {
        boolean met();
    }

    /** Waits on mLock (held by the caller) until the condition holds or the timeout passes. */
    private void await(Condition condition, String message) throws IOException {
        // Uses one deadline for the whole wait, so any notifyAll on mLock only shortens the
        // remaining time. With mTimeout 3000 and a wake-up at 1000 ms, the next wait is about 2000
        // ms. The caller must hold mLock, or wait() throws IllegalMonitorStateException.
        long end = System.currentTimeMillis() + mTimeout;
        while (!condition.met()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new InterruptedIOException(message);
            }
            try {
                mLock.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted");
            }
        }
    }

    public RTUBLEMasterConnection(Context context, String address) {
        mContext = context;
        mAddress = address;
    }

    public void connect() throws Exception {
        synchronized (mLock) {
            // The first call creates the GATT client. Later calls after a drop reconnect that same
            // client rather than opening a second one.
            if (mGatt == null) {
                mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress)
                        .connectGatt(mContext, false, mCallback);
            } else if (!mConnected) {
                mGatt.connect();
            }
            await(new Condition() {
                public boolean met() {
                    return mConnected;
                }
            }, "BLE connect timed out");
            // Discovery runs once per link; a drop resets mDiscovered, so it runs again after a
            // reconnect.
            if (!mDiscovered) {
                mGatt.discoverServices();
                await(new Condition() {
                    public boolean met() {
                        return mDiscovered;
                    }
                }, "BLE service discovery timed out");
            }
        }
        checkCharacteristic();
    }

    /**
     * Finds the write and notify characteristics (one service holding both is preferred) and
     * turns the notifications on; does nothing once they are set.
     */
    public void checkCharacteristic() throws IOException {
        synchronized (mLock) {
            if (mGatt == null || !mConnected) {
                throw new IOException("not connected");
            }
            if (mWrite != null && mNotify != null) {
                return;
            }
            // Both characteristics must come from the same service. Within a service, the first
            // writable one and the first notifying or indicating one are taken, and a service that
            // offers only one of the two is skipped.
            for (BluetoothGattService service : mGatt.getServices()) {
                BluetoothGattCharacteristic write = null;
                BluetoothGattCharacteristic notify = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                    if (notify == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify = c;
                    }
                }
                if (write != null && notify != null) {
                    // Notifications are enabled before the fields are set. If enabling fails,
                    // mWrite and mNotify stay null and the next call searches again.
                    enableNotification(notify);
                    mWrite = write;
                    mNotify = notify;
                    return;
                }
            }
            throw new IOException("no BLE serial characteristic");
        }
    }

    /**
     * Called with mLock held, because it uses await(). When the characteristic has the CCCD
     * descriptor, it writes the descriptor and waits for the descriptor callback; otherwise only
     * the local switch is set.
     */
    private void enableNotification(BluetoothGattCharacteristic notify) throws IOException {
        mGatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor d = notify.getDescriptor(CCCD);
        if (d == null) {
            return;
        }
        // Indication is chosen only when the characteristic cannot notify. One that offers both
        // gets notifications.
        boolean indicate = (notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
        d.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mWritten = false;
        // If the stack refuses the descriptor write, setup goes on without waiting.
        if (mGatt.writeDescriptor(d)) {
            await(new Condition() {
                public boolean met() {
                    return mWritten;
                }
            }, "BLE notification setup timed out");
            if (mWriteStatus != BluetoothGatt.GATT_SUCCESS) {
                throw new IOException("BLE notification setup failed");
            }
        }
    }

    /** Drops the link and keeps the object for a later connect(). */
    public void disConnect() {
        // Clears the state at once instead of waiting for the disconnect callback. isConnected()
        // turns false immediately, and the next connect() reconnects and rediscovers.
        synchronized (mLock) {
            if (mGatt != null) {
                mGatt.disconnect();
            }
            mConnected = false;
            mDiscovered = false;
            mWrite = null;
            mNotify = null;
        }
    }

    /** Releases the GATT client. */
    public void close() {
        synchronized (mLock) {
            // Calls disConnect() with mLock already held, which Java monitors allow because they
            // are reentrant.
            disConnect();
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            // Drops unread bytes, so they cannot be read as part of a later reply.
            mReceived = new byte[0];
        }
    }

    public boolean isConnected() {
        synchronized (mLock) {
            return mGatt != null && mConnected;
        }
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isWifiHack() {
        return true;
    }

    public InputStream getInputStream() {
        return mInput;
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }
}

/*
 * Carries Modbus RTU over a plain TCP socket and hands RTU transactions the socket's own streams.
 * connect() uses mTimeout as both the connect timeout and the read timeout, and turns off Nagle so
 * each short request is sent at once. setTimeout() updates both the field and any open socket.
 */
package net.wimpi.modbus.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.wimpi.modbus.Modbus;

/**
 * Modbus RTU over TCP: raw RTU frames (unit id, PDU, CRC16) on a socket, as the Wi-Fi module's
 * transparent port passes them to the inverter's serial line. No MBAP header.
 */
public class RTUTCPMasterConnection implements RTUStreamConnection {

    private final InetAddress mAddress;
    private final int mPort;
    private final boolean mWifiHack;
    private int mTimeout = Modbus.DEFAULT_TIMEOUT;
    private Socket mSocket;

    public RTUTCPMasterConnection(InetAddress address, int port, boolean wifiHack) {
        mAddress = address;
        mPort = port;
        mWifiHack = wifiHack;
    }

    public synchronized void connect() throws Exception {
        if (isConnected()) {
            return;
        }
        Socket socket = new Socket();
        try {
            // Through SO_TIMEOUT a slow reply raises SocketTimeoutException. That is an
            // InterruptedIOException subtype, matching what RTUStreamConnection states for its
            // reads.
            socket.connect(new InetSocketAddress(mAddress, mPort), mTimeout);
            socket.setSoTimeout(mTimeout);
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            // Closes the half-opened socket, so a failed attempt leaves mSocket unchanged.
            socket.close();
            throw e;
        }
        mSocket = socket;
    }

    public synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    public synchronized boolean isConnected() {
        // A socket that the peer has closed still passes this check; only the local close() makes
        // it false.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * A later connect() also uses the new value. Failures to apply it to an open socket are
     * ignored.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
        try {
            if (mSocket != null) {
                mSocket.setSoTimeout(timeout);
            }
        } catch (IOException ignored) {
        }
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isWifiHack() {
        return mWifiHack;
    }

    public InputStream getInputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        return mSocket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected");
        }
        return mSocket.getOutputStream();
    }
}

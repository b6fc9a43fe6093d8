package net.wimpi.modbus.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link that carries Modbus RTU frames as a byte stream (a TCP socket to a serial bridge, a
 * Bluetooth socket, BLE notifications). The RTU transactions write and read through it.
 */
public interface RTUStreamConnection {

    boolean isConnected();

    void connect() throws Exception;

    /** Reads on this stream give up with an InterruptedIOException after getTimeout() ms. */
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    int getTimeout();

    /**
     * 串口桥（HF Wi-Fi 模块、蓝牙透传）: keep a quiet gap before each request so the bridge does
     * not join two frames on its serial side.
     */
    boolean isWifiHack();
}

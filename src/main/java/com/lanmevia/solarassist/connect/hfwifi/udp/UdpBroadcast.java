/*
 * Runs the module search. start() opens a broadcast socket and a worker thread that sends the
 * probe at most once per second and passes every received datagram to the listener on that thread.
 * The socket is the only shared state. close() closes it and nulls mSocket; the worker holds its
 * own reference and exits when send or receive fails on the closed socket. Because start() calls
 * close() first, starting again replaces any running search.
 */
package com.lanmevia.solarassist.connect.hfwifi.udp;

import android.util.Log;

import com.lanmevia.solarassist.connect.util.LocalSetting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Description: 汉枫模块的 UDP 搜索：向 48899 端口广播 "HF-A11ASSISTHREAD"（每秒一次），
 * 收到的每个数据报在工作线程上交给监听者。close() 停止本次搜索，之后可以再 start()。
 */
public class UdpBroadcast {
    private static final String TAG = UdpBroadcast.class.getSimpleName();
    private static final String SEARCH_CMD = "HF-A11ASSISTHREAD";
    /**
     * This is the probe period in ms. Half of it is the receive timeout, so the time to send is
     * checked at least every 500 ms.
     */
    private static final int SEND_INTERVAL = 1000;

    public interface OnRecieveListener {
        void onResponse(DatagramPacket packet);
    }

    private final OnRecieveListener mListener;
    private DatagramSocket mSocket;

    public UdpBroadcast(OnRecieveListener listener) {
        mListener = listener;
    }

    public synchronized void start() {
        close();
        final DatagramSocket socket;
        final InetAddress target;
        try {
            // The target address and port come from LocalSetting, so properties can redirect the
            // search to a fixed host. If setup fails, the error is logged and no search runs.
            target = InetAddress.getByName(LocalSetting.host("255.255.255.255"));
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(SEND_INTERVAL / 2);
        } catch (IOException e) {
            Log.e(TAG, "start", e);
            return;
        }
        mSocket = socket;
        final byte[] cmd = SEARCH_CMD.getBytes();
        final DatagramPacket probe = new DatagramPacket(cmd, cmd.length, target, LocalSetting.port(48899));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every packet, so the listener must copy the data before
                // returning because the next receive overwrites it. Replies longer than 512 bytes
                // are cut.
                byte[] buffer = new byte[512];
                // nextSend starts at 0, so the first probe goes out at once.
                long nextSend = 0;
                // 套接字关闭（close/finish）时结束
                while (!socket.isClosed()) {
                    try {
                        if (System.currentTimeMillis() >= nextSend) {
                            socket.send(probe);
                            nextSend = System.currentTimeMillis() + SEND_INTERVAL;
                        }
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        mListener.onResponse(packet);
                    } catch (SocketTimeoutException e) {
                        // 到时间再发一次
                    } catch (IOException e) {
                        // Any other I/O error ends the thread, including the one receive throws
                        // after close().
                        break;
                    }
                }
            }
        }, TAG).start();
    }

    public synchronized void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public void finish() {
        // Same as close(); a later start() can still begin a new search.
        close();
    }
}

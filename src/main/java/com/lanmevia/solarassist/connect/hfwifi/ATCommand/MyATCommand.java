/*
 * Talks to the module with UDP datagrams from a worker thread per call. reboot only sends;
 * searchWiFiMode and startSSIDScan first send a handshake string, read one reply, answer "+ok",
 * pause, then send an AT command and pass every following datagram to a callback until stopped;
 * execute sends the commands queued by addCommand one by one and waits for a reply to each. All of
 * them share the udpSocket field, creating and binding it if null and closing and clearing it when
 * done, and close() stops the open-ended loops through mIsSocketNormal and by closing that socket.
 * Failures reach the ATCommandCallback given to the constructor.
 */
package com.lanmevia.solarassist.connect.hfwifi.ATCommand;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lanmevia.solarassist.connect.util.LocalSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends AT commands to the module over UDP at mIP:mPort, binding the local socket to that same
 * port number (another free one when the setting moves the module to this machine).
 */
public class MyATCommand {
    public static final String TAG = "MyATCommand";

    /**
     * Failure sink: every call in this class passes false together with the exception message,
     * which may be null.
     */
    public interface ATCommandCallback {
        void onResponse(boolean isSucess, String msg);
    }

    /**
     * Receives each reply datagram as text, decoded with the platform default charset.
     */
    public interface ATSingleCommandCallback {
        void onResponse(String msg);
    }

    /**
     * One queued command and the callback for its reply; cmd is sent byte for byte, so any
     * terminating carriage return must be part of it, as in the built-in AT strings.
     */
    public static class ATMessage {
        public String cmd;
        private ATSingleCommandCallback mCallback;

        public ATMessage(String cmd, ATSingleCommandCallback callback) {
            this.cmd = cmd;
            mCallback = callback;
        }

        /**
         * A null callback is allowed; the reply is then only logged by execute.
         */
        private void singleATCommandResponse(String msg) {
            if (mCallback != null) {
                mCallback.onResponse(msg);
            }
        }
    }

    /**
     * Largest reply read in one receive; a longer datagram is cut to this length.
     */
    private final static int BUFFER_SIZE = 2048;
    /**
     * Filled by addCommand and read in order by execute; execute does not empty it, so a second
     * execute sends the whole list again.
     */
    private List<ATMessage> mMessages;
    private String mIP;
    private int mPort;
    private int mLocalPort;
    private ATCommandCallback mListener;
    /**
     * Shared by every operation and volatile so close() on the caller's thread sees the worker's
     * socket; overlapping operations use the same socket, and the first to finish closes and
     * clears it.
     */
    private volatile DatagramSocket udpSocket;
    /**
     * Loop condition for the receive loops in searchWiFiMode and startSSIDScan; close() clears it.
     */
    private volatile boolean mIsSocketNormal = true;
    /**
     * One buffer reused by every receive; each reply is copied into a String before the next
     * receive overwrites it.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    private final String CMD_REBOOT = "AT+Z\r";

    public MyATCommand(@NonNull String ip, int port) {
        // Without a callback, failures are only logged.
        this(ip, port, null);
    }

    public MyATCommand(@NonNull String ip, int port, ATCommandCallback callback) {
        mIP = ip;
        mPort = LocalSetting.port(port);
        // When the setting moves the module's port to a stand-in on this machine, that port is
        // taken here, so the local end takes a free one.
        mLocalPort = mPort == port ? port : 0;
        mMessages = new ArrayList<>();
        mListener = callback;
    }

    /**
     * The flag is cleared before the socket is closed, so when a blocked receive throws,
     * startSSIDScan's catch already sees false; closing is also what ends a loop waiting on
     * receive, which has no timeout in startSSIDScan.
     */
    public void close() {
        mIsSocketNormal = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
    }

    /**
     * 重启设备
     */
    public void reboot() {
        // Fire and forget: the command is sent once and no reply is read, so success is never
        // reported.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress ipAdd = InetAddress.getByName(mIP);
                    if (udpSocket == null) {
                        // Created unbound so the reuse option can be set, which only takes effect
                        // before bind; binding to port 0 lets the system pick a free port.
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mLocalPort));
                    }
                    udpSocket.setSoTimeout(10000);
                    Log.d(TAG, "cmd:" + CMD_REBOOT);
                    DatagramPacket outPacket = new DatagramPacket(CMD_REBOOT.getBytes(),
                            CMD_REBOOT.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                        udpSocket = null;
                    }
                }
            }
        };
        // A fresh single-thread executor per call; shutdown() lets the queued task run to
        // completion and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    /**
     * 搜索WiFi模式
     *
     * @param wifiModelCallback 模块重启后返回的模块工作模式
     */
    public void searchWiFiMode(final ATSingleCommandCallback wifiModelCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress ipAdd = InetAddress.getByName(mIP);
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mLocalPort));
                    }
                    udpSocket.setSoTimeout(10000);

                    // Set here on the worker thread rather than before scheduling, so only a
                    // close() made after this point stops the loop.
                    mIsSocketNormal = true;

                    // Handshake: the module's first reply is only logged, not checked, before
                    // "+ok" is sent back.
                    String modeCmd = "HF-A11ASSISTHREAD";
                    Log.d(TAG, "cmd:" + modeCmd);
                    DatagramPacket outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);

                    DatagramPacket inPacket = new DatagramPacket(buffer, BUFFER_SIZE);
                    udpSocket.receive(inPacket);
                    String result = new String(inPacket.getData(), 0, inPacket.getLength());
                    Log.d(TAG, result);

                    modeCmd = "+ok";
                    Log.d(TAG, "cmd:" + modeCmd);
                    outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);

                    Thread.sleep(1500);

                    modeCmd = "AT+WMODE\r";
                    Log.d(TAG, "cmd:" + modeCmd);
                    outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);

                    udpSocket.setSoTimeout(10000);
                    DatagramPacket inPacket2 = new DatagramPacket(buffer, BUFFER_SIZE);
                    // The loop ends when mIsSocketNormal is false at the check, or through the
                    // catch when a receive times out after 10 s or the socket is closed; this
                    // catch reports false to the ATCommandCallback in both of those cases.
                    while (mIsSocketNormal) {
                        udpSocket.receive(inPacket2);
                        String result2 = new String(inPacket2.getData(), 0, inPacket2.getLength());
                        Log.d(TAG, result2);
                        if (wifiModelCallback != null) {
                            wifiModelCallback.onResponse(result2);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "searchWiFiMode :" + e.getMessage(), e);
                    mIsSocketNormal = false;
                    ATCommandsResponse(false, e.getMessage());
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                        udpSocket = null;
                    }
                }
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    /**
     * 扫描路由
     *
     * @param scanCallback 模块重启后返回的扫描路由结果，直到点击取消再结束
     */
    public void startSSIDScan(final ATSingleCommandCallback scanCallback) {
        // Set on the caller's thread before the task is scheduled, so a close() made any time
        // after this call makes the worker return at the check below or leave the loop.
        mIsSocketNormal = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress ipAdd = InetAddress.getByName(mIP);
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mLocalPort));
                    }
                    // No timeout: the loop keeps waiting for scan replies until close() closes the
                    // socket.
                    udpSocket.setSoTimeout(0);

                    // close() came before the task ran; finally still closes the socket, and
                    // nothing is sent.
                    if (!mIsSocketNormal) {
                        return;
                    }

                    String modeCmd = "HF-A11ASSISTHREAD";
                    Log.d(TAG, "cmd:" + modeCmd);
                    DatagramPacket outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);

                    DatagramPacket inPacket = new DatagramPacket(buffer, BUFFER_SIZE);
                    udpSocket.receive(inPacket);
                    String result = new String(inPacket.getData(), 0, inPacket.getLength());
                    Log.d(TAG, result);

                    modeCmd = "+ok";
                    Log.d(TAG, "cmd:" + modeCmd);
                    outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);

                    Thread.sleep(1000);

                    modeCmd = "AT+WSCAN\r";
                    Log.d(TAG, "cmd:" + modeCmd);
                    outPacket = new DatagramPacket(modeCmd.getBytes(),
                            modeCmd.getBytes().length, ipAdd, mPort);
                    udpSocket.send(outPacket);


                    DatagramPacket inPacket2 = new DatagramPacket(buffer, BUFFER_SIZE);
                    while (mIsSocketNormal) {
                        udpSocket.receive(inPacket2);
                        String result2 = new String(inPacket2.getData(), 0, inPacket2.getLength());
                        Log.d(TAG, result2);
                        if (scanCallback != null) {
                            scanCallback.onResponse(result2);
                        }
                    }
                } catch (Exception e) {
                    // Errors other than those caused by close() are reported to mListener.
                    Log.e(TAG, e.getMessage(), e);
                    if (mIsSocketNormal) {
                        ATCommandsResponse(false, e.getMessage());
                    }
                    mIsSocketNormal = false;
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                        udpSocket = null;
                    }
                }
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    /**
     * synchronized covers only scheduling; the commands run later on the worker thread. Each
     * command waits up to 10 s for a reply, and the first timeout or error stops the rest and goes
     * to the ATCommandCallback; success is reported only through each message's own callback. With
     * an empty queue nothing is sent.
     */
    public synchronized void execute() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress ipAdd = InetAddress.getByName(mIP);
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mLocalPort));
                    }

                    udpSocket.setSoTimeout(10000);
                    for (ATMessage msg : mMessages) {
                        String cmd = msg.cmd;
                        Log.d(TAG, "cmd:" + cmd);
                        DatagramPacket outPacket = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, ipAdd, mPort);
                        udpSocket.send(outPacket);

                        DatagramPacket inPacket = new DatagramPacket(buffer, BUFFER_SIZE);
                        // The next datagram to arrive is taken as this command's reply; replies
                        // are matched by order, not by content.
                        udpSocket.receive(inPacket);

                        String result = new String(inPacket.getData(), 0, inPacket.getLength());
                        Log.d(TAG, "response: " + result);

                        msg.singleATCommandResponse(result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    ATCommandsResponse(false, e.getMessage());
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                        udpSocket = null;
                    }
                }
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    /**
     * Returns this so calls can be chained; commands are sent in the order added.
     */
    public MyATCommand addCommand(ATMessage msg) {
        mMessages.add(msg);
        return this;
    }

    /**
     * Does nothing when no callback was given to the constructor.
     */
    private void ATCommandsResponse(boolean isSuccess, String msg) {
        if (mListener != null) {
            mListener.onResponse(isSuccess, msg);
        }
    }
}

/*
 * Switches a Bluetooth module into pass-through mode on a new thread. It connects over RFCOMM with
 * the SPP UUID, writes one encoded HFThroughPutMessage, waits up to five seconds for a reply, and
 * lets the message judge the reply through checkResult. The handler receives progress messages in
 * this order: status 2, status 3, device name, written bytes, read bytes. The socket is closed
 * before onOk or onFail runs.
 */
package com.lanmevia.solarassist.connect.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmevia.solarassist.connect.hfwifi.message.HFThroughPutMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Description: 连接蓝牙模块（SPP），发透传指令把模块切到透传模式，再断开。
 * 向 handler 报告：1 = 状态（arg1 2 连接中 / 3 已连接），2 = 读到的数据（arg1 字节数），3 = 写出的数据，
 * 4 = 设备名（"device_name"），5 = 连接失败。onFail / onOk 在工作线程上运行。
 */
public class BluetoothChecker {
    private static final String TAG = BluetoothChecker.class.getSimpleName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** 等模块应答的最长时间 */
    private static final int REPLY_TIMEOUT = 5000;

    private final Handler mHandler;

    public BluetoothChecker(Handler handler) {
        mHandler = handler;
    }

    public void changeModuleMode(final BluetoothDevice device, final Runnable onFail, final Runnable onOk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                boolean ok = false;
                try {
                    mHandler.obtainMessage(1, 2, -1).sendToTarget();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect() blocks until the link is up. A failure throws IOException, which
                    // leaves ok false so the failure path runs.
                    socket.connect();
                    mHandler.obtainMessage(1, 3, -1).sendToTarget();
                    Message name = mHandler.obtainMessage(4);
                    Bundle bundle = new Bundle();
                    bundle.putString("device_name", device.getName());
                    name.setData(bundle);
                    name.sendToTarget();

                    // 蓝牙模块没有 IP，IP 字节为 0
                    HFThroughPutMessage msg = new HFThroughPutMessage("0.0.0.0");
                    byte[] data = msg.encode();
                    socket.getOutputStream().write(data);
                    socket.getOutputStream().flush();
                    // The written bytes are sent to the handler as message 3 only after the flush.
                    mHandler.obtainMessage(3, -1, -1, data).sendToTarget();

                    byte[] resp = new byte[64];
                    int count = readReply(socket.getInputStream(), resp);
                    // A timeout gives -1, which the handler sees as a length of 0; decode still
                    // receives the raw count.
                    mHandler.obtainMessage(2, Math.max(count, 0), -1, resp).sendToTarget();
                    msg.decode(resp, 0, count);
                    // ok becomes true only here, so any exception above leaves it false.
                    ok = msg.checkResult();
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "changeModuleMode", e);
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(TAG, "close", e);
                        }
                    }
                }
                // These callbacks run after the socket is closed and on this worker thread, so any
                // callback that touches views must post to the UI thread itself.
                if (ok) {
                    onOk.run();
                } else {
                    mHandler.sendEmptyMessage(5);
                    onFail.run();
                }
            }
        }, TAG).start();
    }

    // 蓝牙流没有读超时：等到有数据或超时
    private int readReply(InputStream in, byte[] resp) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + REPLY_TIMEOUT;
        // Polls every 20 ms. After 5000 ms with no data it returns -1; otherwise it returns the
        // result of a single read, at most resp.length bytes.
        while (in.available() == 0) {
            if (System.currentTimeMillis() > end) {
                return -1;
            }
            Thread.sleep(20);
        }
        return in.read(resp);
    }
}

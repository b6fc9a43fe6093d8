/*
 * Sends configuration requests to the Wi-Fi module over a fresh TCP connection per call. Each
 * public method stores its listener in mResponse or mResponse2 and hands an HFMessage to
 * doRequest, whose thread sends a through-put message and then the request, reads one reply to
 * each, and posts the outcome of the request's checkResult to mHandler; update uses
 * doRequestUpdate, which sends only the request. mHandler then calls the stored listener on the
 * thread that created the object. Because each listener kind is a single field, a new request
 * started before an earlier one finishes replaces the earlier request's listener.
 */
package com.lanmevia.solarassist.connect.hfwifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFIdentificeMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFRebootMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetPasswordMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSsidMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFThroughPutMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFUpdateMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFUpdateReadyMessage;
import com.lanmevia.solarassist.connect.util.LocalSetting;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Description: 系取华方wifi模块的操作类
 */

public class HFWifiModule {
    public static final String TAG = HFWifiModule.class.getSimpleName();

    /**
     * Listener for requests that only succeed or fail: the set, reboot, update and identify
     * requests.
     */
    public interface OnResponseListener {
        void onResponse(boolean success);
    }

    /**
     * Listener for the get requests; result holds the message's result text on success and is null
     * on failure.
     */
    public interface OnResponseListener2 {
        void onResponse(boolean success, String result);
    }

    private String mIP;
    private int mPort;
    private OnResponseListener mResponse;
    private OnResponseListener2 mResponse2;
    /**
     * Milliseconds to wait for the TCP connection.
     */
    private final int mConnectTimeout = 10000;
    /**
     * Milliseconds a read may block; when it runs out the read throws and the request fails.
     */
    private final int mReadTimeout = 15000;
    private static final int MSG_FAILED = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_SUCCESS_RESULT = 2;
    /**
     * Bound to the looper of the constructing thread, so the object must be created on a thread
     * that has a Looper, and all listeners run on that thread rather than on the worker.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure is reported to the listener kind of the request that failed (arg1 is 1
                // for text-returning requests).
                case MSG_FAILED:
                    if (msg.arg1 == 1) {
                        invokeCallback2(false, null);
                    } else {
                        invokeCallback(false);
                    }
                    break;

                case MSG_SUCCESS:
                    invokeCallback(true);
                    break;

                case MSG_SUCCESS_RESULT:
                    // obj is the request's getResultStr(), set by the worker thread.
                    String result = msg.obj.toString();
                    invokeCallback2(true, result);
                    break;
            }
        }
    };

    public HFWifiModule(@NonNull String ip) {
        // Uses the default port 8899 when none is given (or the port the setting gives for it).
        this(ip, LocalSetting.port(8899));
    }

    /**
     * The port is used as given; only the one-argument constructor passes its default through
     * LocalSetting.
     */
    public HFWifiModule(@NonNull String ip, int port) {
        this.mIP = ip;
        this.mPort = port;
    }

    /**
     * 修改SSID设置
     *
     * @param name     设置WIFI的名称
     * @param response 修改结果回调
     */
    public void setSSID(@NonNull String name, OnResponseListener response) {
        // Replaces any listener set by an earlier request of the same kind.
        mResponse = response;
        doRequest(new HFSetSsidMessage(mIP, name));
    }

    /**
     * 设备重启
     *
     * @param response 重启结果回调
     */
    public void reboot(OnResponseListener response) {
        mResponse = response;
        doRequest(new HFRebootMessage(mIP));
    }

    /**
     * 进入升级准备模式
     *
     * @param response 准备进入结果回调
     */
    public void updateReady(OnResponseListener response) {
        mResponse = response;
        doRequest(new HFUpdateReadyMessage(mIP));
    }

    /**
     * 模块升级
     *
     * @param binFilePath 升级文件路径
     * @param response    模块升级结果回调
     */
    public void update(String binFilePath, OnResponseListener response) {
        mResponse = response;
        // Goes through doRequestUpdate, which skips the through-put step that every other request
        // sends first.
        doRequestUpdate(new HFUpdateMessage(mIP, binFilePath), false);
    }

    /**
     * 取消密码设置
     *
     * @param response 密码修改结果回调
     */
    public void cancelPassword(OnResponseListener response) {
        // Just setPassword with an empty string, so it shares that request and listener.
        setPassword("", response);
    }

    /**
     * 修改密码设置
     *
     * @param pwd      密码
     * @param response 密码修改结果回调
     */
    public void setPassword(@NonNull String pwd, OnResponseListener response) {
        mResponse = response;
        doRequest(new HFSetPasswordMessage(mIP, pwd));
    }

    /**
     * 设置串口属性
     *
     * @param info     串口属性
     * @param response 串口属性设置结果回调
     */
    public void setSerial(HFSetSerialMessage.WifiModuleSerialInfo info, OnResponseListener response) {
        mResponse = response;
        // The command text is built from info first and then wrapped in the message.
        String cmd = HFSetSerialMessage.buildCMD(info);
        doRequest(new HFSetSerialMessage(mIP, cmd));
    }

    /**
     * 获取串口属性
     *
     * @param response 串口属性设置结果回调
     */
    public void getSerial(OnResponseListener2 response) {
        mResponse2 = response;
        // needResult true routes success through MSG_SUCCESS_RESULT and failure to mResponse2.
        doRequest(new HFGetSerialMessage(mIP), true);
    }

    /**
     * 设置协议
     *
     * @param info     协议属性
     * @param response 协议属性设置结果回调
     */
    public void setProtocol(HFSetProtocolMessage.ProtocolInfo info, OnResponseListener response) {
        mResponse = response;
        String cmd = HFSetProtocolMessage.buildCMD(info);
        doRequest(new HFSetProtocolMessage(mIP, cmd));
    }

    /**
     * 获取协议
     *
     * @param response 协议属性设置结果回调
     */
    public void getProtocol(OnResponseListener2 response) {
        mResponse2 = response;
        doRequest(new HFGetProtocolMessage(mIP), true);
    }

    /**
     * 检测Wifi模块的型号
     *
     */
    public void checkWifiModule(OnResponseListener response) {
        mResponse = response;
        doRequest(new HFIdentificeMessage(mIP));
    }

    private void doRequest(HFMessage msg) {
        // Requests with no result text use the success-or-failure listener.
        doRequest(msg, false);
    }

    /**
     * 处理数据请求
     *
     * @param msg 请求内容
     */
    private void doRequest(final HFMessage msg, final boolean needResult) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // One socket per request, closed in finally whatever the outcome.
                Socket socket = new Socket();
                try {
                    socket.setSoTimeout(mReadTimeout);
                    socket.connect(new InetSocketAddress(mIP, mPort), mConnectTimeout);
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                    byte[] resp = new byte[64];
                    int result = 0;

                    // 发送透传指令
                    Log.d(TAG, "发送命令：透传指令");
                    HFThroughPutMessage throughPutMessage = new HFThroughPutMessage(mIP);
                    byte[] data = throughPutMessage.encode();
                    // The through-put encoding is sent twice back to back in a single write: for a
                    // 10-byte encoding, data1 is 20 bytes, with bytes 0–9 and 10–19 both holding
                    // it.
                    byte[] data1 = new byte[data.length * 2];
                    System.arraycopy(data, 0, data1, 0, data.length);
                    System.arraycopy(data, 0, data1, data.length, data.length);
                    BytePrinter.print(data1, 0, data1.length);
                    socket.getOutputStream().write(data1);
                    socket.getOutputStream().flush();
                    Log.d(TAG, "发送命令：发送完成");

                    // One read takes whatever has arrived, up to 64 bytes, and may return -1 at
                    // end of stream; that count goes to decode as the length. Only the request's
                    // result is checked later, so this reply does not decide success.
                    result = in.read(resp);

                    Log.d(TAG, "收到字节数：" + result);
                    throughPutMessage.decode(resp, 0, result);

                    // Half-second pause between the through-put reply and the request.
                    Thread.sleep(500);
                    Log.d(TAG, "发送命令：" + msg.getClass().getSimpleName());
                    socket.getOutputStream().write(msg.encode());
                    socket.getOutputStream().flush();

                    // A fresh buffer, so a short or missing reply is never read as the through-put one.
                    resp = new byte[64];
                    result = in.read(resp);

                    Log.d(TAG, "收到字节数：" + result);
                    msg.decode(resp, 0, result);
                    if (msg.checkResult()) {
                        if (needResult) {
                            mHandler.obtainMessage(MSG_SUCCESS_RESULT, msg.getResultStr()).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(MSG_SUCCESS);
                        }
                    } else {
                        // arg1 carries needResult so the handler picks the listener kind for the
                        // failure.
                        mHandler.obtainMessage(MSG_FAILED, needResult ? 1 : 0, 0).sendToTarget();
                    }
                } catch (InterruptedException | IOException e) {
                    // Only interrupts and I/O errors, read and connect timeouts included, are
                    // caught; any other exception ends the thread with no callback.
                    Log.e(TAG, "命令失败", e.getCause());
                    mHandler.obtainMessage(MSG_FAILED, needResult ? 1 : 0, 0).sendToTarget();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A new thread per request; requests can run at the same time, each on its own socket.
        new Thread(runnable).start();
    }

    /**
     * Same as doRequest without the through-put exchange: after the 500 ms pause the request goes
     * out, and one read of up to 64 bytes decides the result.
     */
    private void doRequestUpdate(final HFMessage msg, final boolean needResult) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.setSoTimeout(mReadTimeout);
                    socket.connect(new InetSocketAddress(mIP, mPort), mConnectTimeout);
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                    byte[] resp = new byte[64];
                    int result = 0;

                    Thread.sleep(500);
                    Log.d(TAG, "发送命令：" + msg.getClass().getSimpleName());
                    socket.getOutputStream().write(msg.encode());
                    socket.getOutputStream().flush();

                    result = in.read(resp);
                    Log.d(TAG, "收到字节数：" + result);
                    msg.decode(resp, 0, result);
                    if (msg.checkResult()) {
                        if (needResult) {
                            mHandler.obtainMessage(MSG_SUCCESS_RESULT, msg.getResultStr()).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(MSG_SUCCESS);
                        }
                    } else {
                        mHandler.obtainMessage(MSG_FAILED, needResult ? 1 : 0, 0).sendToTarget();
                    }
                } catch (InterruptedException | IOException e) {
                    Log.e(TAG, "命令失败", e.getCause());
                    mHandler.obtainMessage(MSG_FAILED, needResult ? 1 : 0, 0).sendToTarget();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Skipped when no listener was given.
     */
    private void invokeCallback(boolean isSuccess) {
        if (mResponse != null) {
            mResponse.onResponse(isSuccess);
        }
    }

    private void invokeCallback2(boolean isSuccess, String result) {
        if (mResponse2 != null) {
            mResponse2.onResponse(isSuccess, result);
        }
    }

    private boolean checkEnv() {
        return true;
    }

    // 是否已连接wifi
    private boolean checkWifiConnect() {
        return false;
    }

    // 是否开启wifi热点
    public boolean checkWifiAP() {
        // Returns false in every case.
        return false;
    }

}

/*
 * Contract for controlling a device link: start, stop, cancel a command, close communication and
 * disconnect.
 */
package com.lanmevia.solarassist.device.interfaces;

/**
 * 设备通讯接口
 */
public interface ISolarHandle {
    /**
     * 关闭已打开的数据通信
     */
    void close();

    /**
     * 取消正在执行的命令
     */
    void cancel();

    /**
     * 断开物理连接，如串口、蓝牙等
     */
    void disconnect();

    void start();

    void stop();
}

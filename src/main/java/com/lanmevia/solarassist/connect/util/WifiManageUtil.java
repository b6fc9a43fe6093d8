/*
 * Reads the current Wi-Fi connection from WifiManager: the DHCP server address as dotted text and
 * the network name without quotes, or "" when there is nothing to report.
 */
package com.lanmevia.solarassist.connect.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Description: 当前 Wi-Fi 连接的信息
 */
public class WifiManageUtil {

    /**
     * DHCP 服务器的地址（手机连在模块热点上时就是模块自己的地址）
     *
     * @return 点分格式的 IP；没有连 Wi-Fi 时为 ""
     */
    public static String getDhcpIP(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 没有连 Wi-Fi 时 DHCP 信息全为 0
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.serverAddress == 0) {
            return "";
        }
        return intToIp(dhcp.serverAddress);
    }

    /**
     * 当前连接的 Wi-Fi 名称
     */
    public static String getWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Removes every double quote, so a quoted name such as "Home" becomes Home.
        return info.getSSID().replace("\"", "");
    }

    // DhcpInfo 里的地址是小端序
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}

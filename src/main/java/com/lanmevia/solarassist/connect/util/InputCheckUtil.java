/*
 * Validates the Wi-Fi connection fields: the IP must be well formed, the port must be 1–65535 and
 * the slave address must be 0–247.
 */
package com.lanmevia.solarassist.connect.util;

/**
 * Description: 输入检查
 */
public class InputCheckUtil {

    /**
     * IPv4 地址、端口 1~65535、从机地址 0~247
     */
    public static boolean checkWifiParameters(String ip, String port, String slave) {
        return isIp(ip) && inRange(port, 1, 65535) && inRange(slave, 0, 247);
    }

    private static boolean isIp(String ip) {
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRange(String text, int min, int max) {
        // Allowing at most five digits keeps parseInt from overflowing. Leading zeros pass, so
        // "080" counts as 80.
        if (text == null || !text.matches("\\d{1,5}")) {
            return false;
        }
        int value = Integer.parseInt(text);
        return value >= min && value <= max;
    }
}

/*
 * Swaps the addresses and ports written in the code for system property values, and falls back to
 * the code value when a property is unset.
 */
package com.lanmevia.solarassist.connect.util;

/**
 * Description: 本地设备地址的设置（见 README）。
 * 系统属性 solarassist.host 给出时，代码里写定的设备地址（模块的 10.10.100.254、10.10.100.240、
 * 172.16.1.56、UDP 搜索的广播地址）都换成它；solarassist.port.&lt;代码里的端口&gt; 给出时换成那个端口。
 * 没有设置时照代码原样。
 */
public class LocalSetting {

    public static String host(String codeAddress) {
        String host = System.getProperty("solarassist.host");
        // An empty property counts as unset.
        return host == null || host.isEmpty() ? codeAddress : host;
    }

    public static int port(int codePort) {
        // Reads a key such as solarassist.port.48899. Integer.getInteger returns codePort when the
        // property is missing or is not a number.
        return Integer.getInteger("solarassist.port." + codePort, codePort);
    }
}

/*
 * Sends "ssid=" followed by the second argument and succeeds only when the module replies "ok"
 * with the matching IP byte.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 设置ssid的命令。
 */

public class HFSetSsidMessage extends HFMessage {

    private static final String CMD = "ssid=";

    /**
     * 构造函数
     */
    public HFSetSsidMessage(String initialIP, String password) {
        super(initialIP, CMD + password);
    }
}

/*
 * Sends "psd=" followed by the given password and uses the base decode, which succeeds only on an
 * "ok" reply from the matching IP.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 设置密码的命令。
 */

public class HFSetPasswordMessage extends HFMessage {

    private static final String CMD = "psd=";

    /**
     * 构造函数
     */
    public HFSetPasswordMessage(String initialIP, String password) {
        super(initialIP, CMD + password);
    }
}

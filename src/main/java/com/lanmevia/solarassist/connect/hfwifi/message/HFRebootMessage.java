/*
 * Sends "reboot" to the module and relies on the base decode, so checkResult() is true only for an
 * "ok" reply from the matching IP.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 重启命令
 */

public class HFRebootMessage extends HFMessage {

    private static final String CMD_REBOOT = "reboot";

    /**
     * 构造函数
     */
    public HFRebootMessage(String initialIP) {
        super(initialIP, CMD_REBOOT);
    }
}

/*
 * Sends the fixed "update" command; the base decode reports success only when the module answers
 * "ok" with the matching IP byte.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 准备升级的命令
 */

public class HFUpdateReadyMessage extends HFMessage {
    private static final String CMD_UPDATE = "update";

    /**
     * 构造函数
     */
    public HFUpdateReadyMessage(String initialIP) {
        super(initialIP, CMD_UPDATE);
    }

}

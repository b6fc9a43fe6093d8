/*
 * Sends the fixed "throughput" command and uses the base decode, so the result is true only for an
 * "ok" reply carrying this message's IP byte.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 发送throughput命令。
 */

public class HFThroughPutMessage extends HFMessage {

    private static final String CMD = "throughput";

    /**
     * 构造函数
     */
    public HFThroughPutMessage(String initialIP) {
        super(initialIP, CMD);
    }

}

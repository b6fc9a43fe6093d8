/*
 * Puts the second argument into the frame with no prefix, and judges success with the base "ok"
 * reply check.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

/**
 * 升级消息，命令内容由调用方给出。
 */

public class HFUpdateMessage extends HFMessage {

    /**
     * 构造函数
     */
    public HFUpdateMessage(String initialIP, String password) {
        super(initialIP, password);
    }

}

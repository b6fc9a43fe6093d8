/*
 * Sends "protocol=" plus a caller-supplied argument string and judges the result with the base
 * "ok" check. buildCMD produces such an argument from a ProtocolInfo. ProtocolInfo also carries
 * the fields HFGetProtocolMessage parses from a query reply, with accessors that turn mode and
 * protocol into ints.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.StringUtil;

/**
 * 设置协议的命令。
 */

public class HFSetProtocolMessage extends HFMessage {

    private static final String CMD = "protocol=";

    /**
     * 构造函数
     */
    public HFSetProtocolMessage(String initialIP, String password) {
        super(initialIP, CMD + password);
    }

    /**
     * 把1,1,0,1,0 生成cmd指令
     */
    public static String buildCMD(ProtocolInfo info) {
        // The first two fields are always sent as "1", regardless of num and port; e.g. mode "0",
        // slaveAddress "1", protocol "0" gives "1,1,0,1,0\n".
        String[] strings = {"1", "1", info.mode, info.slaveAddress, info.protocol};
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            if (i == (strings.length - 1)) {
                buf.append(strings[i]);
            } else {
                buf.append(strings[i]);
                buf.append(",");
            }
        }
        buf.append('\n');
        String string = buf.toString();
        Log.d("HFSetProtocolMessage", string);
        return string;
    }

    /**
     * 协议信息类
     */
    public static class ProtocolInfo {
        public String num;
        public String port;
        public String mode;
        public String slaveAddress;
        public String protocol;

        /**
         * 获取模式类型
         */
        public int getMode() {
            return StringUtil.stringConvertInt(mode, 0);
        }

        /**
         * 获取协议类型
         */
        public int getProtocolIndex() {
            return StringUtil.stringConvertInt(protocol, 1);
        }
    }
}

/*
 * Sends "serial=" plus a caller-supplied argument string and judges the result with the base "ok"
 * check. buildCMD renders a WifiModuleSerialInfo as five comma-separated fields ending in a
 * newline. WifiModuleSerialInfo is also the type HFGetSerialMessage fills from a query reply.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.StringUtil;

/**
 * 设置串口通讯的命令
 */

public class HFSetSerialMessage extends HFMessage {

    private static final String CMD = "serial=";

    /**
     * 构造函数
     */
    public HFSetSerialMessage(String initialIP, String password) {
        super(initialIP, CMD + password);
    }

    /**
     * 根据wifi模块的串口信息生成cmd指令
     */
    public static String buildCMD(WifiModuleSerialInfo serialInfo) {

        // Port is always sent as "1", regardless of serialInfo.port; e.g. baud "9600", data bits
        // "8", parity "0" and stop "1" give "1,9600,8,0,1\n".
        String[] strings = {"1", serialInfo.baudRate, serialInfo.dataBit, serialInfo.parityIndex, serialInfo.stopBit};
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
        Log.d("HFSetSerialMessage", string);
        return string;
    }

    /**
     * Holds each serial setting as text, as parsed from a reply or to be sent; the getters convert
     * data bits, parity index and stop bit to int.
     */
    public static class WifiModuleSerialInfo {
        public String port;
        public String baudRate;
        public String dataBit;
        public String parityIndex;
        public String stopBit;

        public int getDataBit() {
            return StringUtil.stringConvertInt(dataBit, 8);
        }

        public int getParityIndex() {
            return StringUtil.stringConvertInt(parityIndex, 0);
        }

        public int getStopBit() {
            return StringUtil.stringConvertInt(stopBit, 1);
        }
    }


}

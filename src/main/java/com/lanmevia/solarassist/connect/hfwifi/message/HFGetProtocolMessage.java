/*
 * Sends the "protocol?" query to the module and keeps the reply text, then turns that text into a
 * ProtocolInfo. decode checks that the reply's IP byte matches this message's and, if so, stores
 * the payload as the result string without testing it for "ok". A caller reads getResultStr()
 * after decode and passes it to decodeResultString.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class HFGetProtocolMessage extends HFMessage {

    private static final String CMD = "protocol?";

    /**
     * 构造函数
     *
     * @param initialIP 设备ip
     */
    public HFGetProtocolMessage(String initialIP) {
        super(initialIP, CMD);
    }

    @Override
    public void decode(byte[] src, int start, int count) {
        BytePrinter.print(src, start, count);
        BytePrinter.print(src, 0, 4);
        Log.w("HFMessage", "本消息ip:" + (mIP & 0xFF) + ",收到的ip:" + (src[offset_ip] & 0xFF));
        // A mismatched IP byte leaves the result false and mResultStr untouched, so getResultStr()
        // still returns the initial empty string.
        if (src[offset_ip] != mIP)//ip check
        {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }
        if (mDecodeResult) {
            int length = ByteConvert.convertInt16(src, offset_data_length);
            String command = convert2String(src, offset_command, length);
            Log.d("HFGetProtocolMessage", command);
            mDecodeResult = true;
            mResultStr = command;
        }
    }

    /**
     * 把protocol=...返回字符串信息转化为一个类
     */
    public static HFSetProtocolMessage.ProtocolInfo decodeResultString(String info) {
        HFSetProtocolMessage.ProtocolInfo protocolInfo = new HFSetProtocolMessage.ProtocolInfo();
        //protocol=1,1,0,1,0
        int length = "protocol=".length();
        // Drops the "protocol=" prefix and the last character, e.g. "protocol=1,1,0,1,0\n" becomes
        // "1,1,0,1,0"; the text needs at least five comma-separated fields or the indexing below
        // throws.
        info = info.substring(length, info.length() - 1);
        String[] subInfo = info.split("\\,");
        protocolInfo.num = subInfo[0];
        protocolInfo.port = subInfo[1];
        protocolInfo.mode = subInfo[2];
        protocolInfo.slaveAddress = subInfo[3];
        protocolInfo.protocol = subInfo[4];
        Log.d("HFGetProtocolMessage", info);
        return protocolInfo;
    }
}

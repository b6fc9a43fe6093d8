/*
 * Queries the module's serial settings with "serial?" and parses the reply into a
 * WifiModuleSerialInfo. decode accepts any payload whose IP byte matches and stores it as the
 * result string. decodeResultString then splits that string, so it is called with getResultStr()
 * after decode has run.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class HFGetSerialMessage extends HFMessage {

    private static final String CMD = "serial?";

    /**
     * 构造函数
     *
     * @param initialIP 设备ip
     */
    public HFGetSerialMessage(String initialIP) {
        super(initialIP, CMD);
    }

    @Override
    public void decode(byte[] src, int start, int count) {
        BytePrinter.print(src, start, count);
        BytePrinter.print(src, 0, 4);
        Log.w("HFMessage", "本消息ip:" + (mIP & 0xFF) + ",收到的ip:" + (src[offset_ip] & 0xFF));
        // Both sides are bytes, so an octet such as 200 compares equal as -56 on each side.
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
     * 把serial=...返回字符串信息转化为一个类
     */
    public static HFSetSerialMessage.WifiModuleSerialInfo decodeResultString(String info) {
        HFSetSerialMessage.WifiModuleSerialInfo serialInfo = new HFSetSerialMessage.WifiModuleSerialInfo();
        int length = "serial=".length();
        // Removes "serial=" and the final character; the fields then map in order to port, baud
        // rate, data bits, parity index and stop bit, and fewer than five fields makes the
        // indexing throw.
        info = info.substring(length, info.length() - 1);
        String[] subInfo = info.split("\\,");
        serialInfo.port = subInfo[0];
        serialInfo.baudRate = subInfo[1];
        serialInfo.dataBit = subInfo[2];
        serialInfo.parityIndex = subInfo[3];
        serialInfo.stopBit = subInfo[4];
        return serialInfo;
    }
}

/*
 * Sends the "Who are you?" request and treats the device as recognised only when the reply's IP
 * byte matches and its payload text equals "EAST-WIFI-001" exactly; checkResult() reports that
 * match. The reply text is not stored, so getResultStr() stays empty.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

/**
 * 识别命令
 */

public class HFIdentificeMessage extends HFMessage {

    private static final String CMD_REQUEST = "Who are you?";
    private static final String CMD_RESPONSE_OK = "EAST-WIFI-001";

    /**
     * 构造函数
     */
    public HFIdentificeMessage(String initialIP) {
        super(initialIP, CMD_REQUEST);
    }

    @Override
    public void decode(byte[] src, int start, int count) {
        BytePrinter.print(src, start, count);
        BytePrinter.print(src, 0, 4);
        Log.w("HFMessage", "本消息ip:" + (mIP & 0xFF) + ",收到的ip:" + (src[offset_ip] & 0xFF));
        if (src[offset_ip]!=mIP)//ip check
        {
            mDecodeResult = false;
        }else
        {
            mDecodeResult = true;
        }
        // Stops early on an IP mismatch so the payload of a reply meant for another device is
        // never read.
        if (!mDecodeResult) {
            return;
        }

        int length = ByteConvert.convertInt16(src, offset_data_length);
        String command = convert2String(src, offset_command, length);
        Log.d("HFIdentificeMessage", command);
        if (command != null && command.equals(CMD_RESPONSE_OK)) {
            mDecodeResult = true;
        } else {
            mDecodeResult = false;
        }
    }
}

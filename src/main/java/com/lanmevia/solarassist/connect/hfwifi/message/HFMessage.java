/*
 * Builds and parses the frames exchanged with the Wi-Fi module: a 4-byte "wifi" header, one IP
 * byte, two fixed bytes, a two-byte payload length with the high byte first, and the command text.
 * The constructor precomputes the IP byte, payload and length; encode() assembles the frame.
 * decode() sets mDecodeResult, and in some subclasses mResultStr, which checkResult() and
 * getResultStr() then expose. The base decode accepts a reply only when its payload is exactly
 * "ok", so subclasses that need the reply text override it.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

import java.io.UnsupportedEncodingException;

/**
 * HF HFWifiDeviceController 消息。消息封装、解析等基本功能
 */

public abstract class HFMessage {

    protected static final String CMD_OK = "ok";

    private static final byte[] HEAD = {'w', 'i', 'f', 'i'};
    private static final byte[] CF = {1, 0};

    private byte[] mContent;
    /**
     * Low 8 bits of the last dotted octet of the device address, written into outgoing frames and
     * compared with replies.
     */
    protected byte mIP;
    private byte[] mLength = new byte[2];

    protected boolean mDecodeResult = false;
    protected String mResultStr = "";

    /**
     * 构造函数
     *
     * @param initialIP 设备IP
     * @param initialCMD 命令
     */
    public HFMessage(String initialIP, String initialCMD) {
        try {
            mIP = (byte) (Integer.parseInt(initialIP.split("\\.")[3]) & 0xFF);
            mContent = initialCMD.getBytes("ISO-8859-1");
            int length = mContent.length;
            // High byte first: the 6 bytes of "reboot" give {0, 6}, and a 300-byte payload gives
            // {1, 44}.
            mLength[0] = (byte) ((length >>> 8) & 0xFF);
            mLength[1] = (byte) (length & 0xFF);

        } catch (Exception e) {
            Log.e("HFMessage", e.getMessage());
        }
    }

    /**
     * 返回此消息是发送成功，还是发送失败
     *
     * @return true:发送成功,false:发送失败
     */
    public boolean checkResult() {
        return mDecodeResult;
    }

    /**
     * These offsets follow the layout encode() writes: header at 0 to 3, IP at 4, fixed bytes at 5
     * and 6, length at 7 and 8, payload from 9.
     */
    protected static final int offset_ip = 4;
    protected static final int offset_data_length = 7;
    protected static final int offset_command = 9;

    /**
     * 封装消息
     *
     * @return 封装好的消息数据
     */
    public byte[] encode() {
        int offset = 0;
        // Nine framing bytes precede the payload, so "reboot" yields a 15-byte frame.
        byte[] dest = new byte[mContent.length + 9];
        System.arraycopy(HEAD, 0, dest, 0, HEAD.length);
        offset += HEAD.length;
        dest[offset++] = mIP;
        System.arraycopy(CF, 0, dest, offset, CF.length);
        offset += CF.length;
        System.arraycopy(mLength, 0, dest, offset, mLength.length);
        offset += mLength.length;
        System.arraycopy(mContent, 0, dest, offset, mContent.length);
        BytePrinter.print(dest, 0, dest.length);
        return dest;
    }

    /**
     * 解析并判断该消息是否发送成功
     */
    public void decode(byte[] src, int start, int count) {

        BytePrinter.print(src, start, count);
        BytePrinter.print(src, 0, 4);
        Log.i("HFMessage", "本消息ip:" + (mIP & 0xFF) + ",收到的ip:" + (src[offset_ip] & 0xFF));
        if (src[offset_ip] != mIP)//ip check
        {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }
        Log.i("HFMessage", "decode: mDecodeResult : " + mDecodeResult);
        if (mDecodeResult) {
            int length = ByteConvert.convertInt16(src, offset_data_length);
            String command = convert2String(src, offset_command, length);
            Log.d("HFMessage", command);
            if (command != null && command.equals(CMD_OK)) {
                mDecodeResult = true;
            } else {
                mDecodeResult = false;
            }
        }
    }

    /**
     * 得到命令执行后返回的结果字符串
     *
     * @return 字符串结果
     */
    public final String getResultStr() {
        return mResultStr;
    }

    /**
     * Returns null only when the charset lookup throws; callers compare with null-checked equals
     * for that case.
     */
    protected String convert2String(byte[] src, int start, int count) {
        String result = null;
        try {
            result = new String(src, start, count, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Formats byte ranges as spaced upper-case hex for logging.
 */
package com.lanmevia.solarassist.resoure.util.print;

import android.util.Log;

/**
 * 报文十六进制打印
 */
public class BytePrinter {

    private static final String TAG = "BytePrinter";

    public static String hexEncode(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        // Stops at the array end even if len runs past it. For example, 0x01, 0xAB gives "01 AB"
        // once the trailing space is trimmed.
        for (int i = offset; i < offset + len && i < data.length; i++)
            sb.append(String.format("%02X ", data[i] & 0xFF));
        return sb.toString().trim();
    }

    public static void print(byte[] data, int offset, int count) {
        Log.d(TAG, hexEncode(data, offset, count));
    }
}

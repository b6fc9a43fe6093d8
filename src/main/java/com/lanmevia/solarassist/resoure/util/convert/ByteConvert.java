/*
 * Reads big-endian numbers from byte arrays.
 */
package com.lanmevia.solarassist.resoure.util.convert;

/**
 * 字节转换
 */
public class ByteConvert {

    /** 大端 16 位无符号数 */
    public static int convertInt16(byte[] src, int offset) {
        // For example, 0x12, 0x34 gives 4660; the masks keep bytes above 0x7F positive.
        return ((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF);
    }
}

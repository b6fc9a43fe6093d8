/*
 * Decodes big-endian Modbus register bytes into unsigned and signed numbers.
 */
package com.lanmevia.solarassist.resoure.util.convert;

/**
 * 寄存器字节解析（Modbus 大端）
 */
public class SolarByteHelper {

    /** 无符号字节 0..255 */
    public static int getIntFromByte(byte b) {
        return b & 0xFF;
    }

    /** 大端无符号 16 位 0..65535 */
    public static int getIntFromByte2Big(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /** 大端有符号 16 位 */
    public static short getShortFromByte2Big(byte[] data, int offset) {
        // The cast keeps the low 16 bits, so FF FE gives 65534 unsigned and -2 here.
        return (short) getIntFromByte2Big(data, offset);
    }
}

/*
 * Builds a Modbus function 6 request that writes one register; the int and short constructors
 * split the value into two big-endian bytes.
 */
package com.lanmevia.solarassist.device.solar;

public class Solar0x06 extends Solar0x {
    public Solar0x06(int address , byte[] data) {
        super(6, address, 1, data);
    }
    public Solar0x06(int address, int data) {
        super(6, address, 1, null);

        // For example, 0x1234 gives bytes 0x12 and 0x34; any bits above the low 16 are dropped.
        this.data = new byte[]{(byte)((data >> 8) & 0xff), (byte)(data & 0xff)};
    }
    public Solar0x06(int address, short data) {
        super(6, address, 1, null);

        this.data = new byte[]{(byte)((data >> 8) & 0xff), (byte)(data & 0xff)};
    }
}

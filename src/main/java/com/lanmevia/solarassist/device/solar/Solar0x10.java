/*
 * Modbus function 16 write; the register count is the byte length halved, so 6 bytes give 3.
 */
package com.lanmevia.solarassist.device.solar;

public class Solar0x10 extends Solar0x {

    public Solar0x10(int address, byte[] data) {
        super(16, address, data.length / 2, data);
    }
}

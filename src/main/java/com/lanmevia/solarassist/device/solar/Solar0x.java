/*
 * Base for Modbus write requests: stores the function code, start register address, register count
 * and raw data bytes that each subclass supplies.
 */
package com.lanmevia.solarassist.device.solar;

public abstract class Solar0x {

    /** 起始地址 */
    protected int address;
    /** 寄存器数量 */
    protected int count;
    /** 数据区 */
    protected byte[] data;

    /**
     * Set by the subclass constructor, for example 6 for a single-register write or 16 for a
     * multi-register write.
     */
    protected int functionCode;

    /** 起始地址 */
    public int getAddress() {
        return address;
    }
    /** 数据区 */
    public byte[] getData() {
        return data;
    }

    public Solar0x(int functionCode, int address, int count, byte[] data) {
        this.functionCode = functionCode;
        this.address = address;
        this.count = count;
        this.data = data;
    }
}

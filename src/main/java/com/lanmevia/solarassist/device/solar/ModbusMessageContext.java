/*
 * Holds one Modbus read group: the function code, the start offset, and how many registers or
 * coils the group spans.
 */
package com.lanmevia.solarassist.device.solar;

/**
 * 用来存放分组后的索引偏移和数量
 */
public class ModbusMessageContext {

    //Modbus 的功能码: 有 01 02 03 04
    public int functionCode;
    //寄存器组的偏移值
    public int offset;
    //寄存器的个数
    public int count;

    public ModbusMessageContext(int functionCode) {
        this.functionCode = functionCode;
    }
}

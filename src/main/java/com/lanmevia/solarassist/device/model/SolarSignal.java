/*
 * Shared state of a device signal: its register address, display name, decoded text value and
 * reserve or fault flags, which subclasses fill in through their decode methods.
 */
package com.lanmevia.solarassist.device.model;

/**
 * 太阳能逆变器信号基类，包括开关量、模拟量
 */
public abstract class SolarSignal {
	public String name;
	public String val = "0";
	public int address;
	public boolean isReserve; // 是否为保留
	public boolean isAlert; // 是否为故障项
	public int initValue; // 信号的初始值，数值类型为int

	public static final String KEY_CODE_OUTPUT_POWER = "key_code_output_power";
	public static final String KEY_CODE_DAILY_ENERGY = "key_code_daily_energy";
	public static final String KEY_CODE_TOTAL_ENERGY = "key_code_total_energy";

	public SolarSignal(int address, String name) {
		this.address = address;
		this.name = name;
		this.isReserve = false;
		// A new signal counts as a fault item until told otherwise.
		this.isAlert = true;
		this.initValue = 0;
	}
}

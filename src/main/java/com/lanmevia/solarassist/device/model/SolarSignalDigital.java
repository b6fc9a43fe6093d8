/*
 * Two-state signal that shows caller-set text v0 or v1 for a raw 0 or 1, keeping the raw number in
 * realValue.
 */
package com.lanmevia.solarassist.device.model;

public class SolarSignalDigital extends SolarSignal {
	public int realValue;
	public String v1;
	public String v0;

	public SolarSignalDigital(int address, String name) {
		super(address, name);
	}

	public void decode(int actualValue) {
		realValue = actualValue;

		if (actualValue == 0) {
			val = v0;
		} else if (actualValue == 1) {
			val = v1;
		} else {
			val = "解码错误";
		}
	}

	/**
	 * Pairs the name with the set-state text.
	 */
	public String getAlertSting() {
		return name + "->" + v1;
	}
}

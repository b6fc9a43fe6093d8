/*
 * Plain value holder for a read-then-write setting: readFuntionCode, readOffset and readCount
 * describe the register read, while sendAddress, sendValueMax, sendValueMin and sendValueDefault
 * describe where the new value goes and within what range.
 */
package com.lanmevia.solarassist.device.model;

public class PowerDerate {
	public int readFuntionCode;
	public int readOffset;
	public int readCount;

	public int sendAddress;
	public int sendValueMax;
	public int sendValueMin;
	public int sendValueDefault;

	public PowerDerate() {

	}

	public PowerDerate(int readFuntionCode, int readOffset, int readCount, int sendAddress, int sendValueMax,
					   int sendValueMin, int sendValueDefault) {
		super();
		this.readFuntionCode = readFuntionCode;
		this.readOffset = readOffset;
		this.readCount = readCount;
		this.sendAddress = sendAddress;
		this.sendValueMax = sendValueMax;
		this.sendValueMin = sendValueMin;
		this.sendValueDefault = sendValueDefault;
	}

	/**
	 * Leaves the value range and default at 0.
	 */
	public PowerDerate(int readFuntionCode, int readOffset, int readCount, int sendAddress) {
		super();
		this.readFuntionCode = readFuntionCode;
		this.readOffset = readOffset;
		this.readCount = readCount;
		this.sendAddress = sendAddress;
	}

	/**
	 * Copies only the two fields the builder holds, so readCount, sendAddress and the value range
	 * stay 0.
	 */
	public PowerDerate(Builder builder) {
		this.readFuntionCode = builder.readFuntionCode;
		this.readOffset = builder.readOffset;
	}

	static public class Builder {
		public int readFuntionCode;
		public int readOffset;

		public Builder setReadFuntionCode(int readFuntionCode) {
			this.readFuntionCode = readFuntionCode;
			return this;
		}

		public Builder setReadOffset(int readOffset) {
			this.readOffset = readOffset;
			return this;
		}

		public PowerDerate build() {
			return new PowerDerate(this);
		}
	}
}

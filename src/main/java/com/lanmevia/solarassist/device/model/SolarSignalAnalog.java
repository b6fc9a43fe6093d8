/*
 * Decodes one configured signal from Modbus input registers into display text in val, according to
 * parse, then may replace that text with a dataDict entry. decode reads registers[index], and the
 * 32-bit formats also read registers[index + 1]. parse must be set before decode, since a null
 * parse throws NullPointerException.
 */
package com.lanmevia.solarassist.device.model;

import android.util.Log;
import android.util.SparseArray;

import com.lanmevia.solarassist.device.solar.SolarTextKVItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.wimpi.modbus.procimg.InputRegister;

public class SolarSignalAnalog extends SolarSignal {
	public static final String TAG = "SolarSignalAnalog";
	public static final String PARSE_INT16 = "int16";
	public static final String PARSE_UINT16 = "uint16";
	public static final String PARSE_INT32 = "int32";
	public static final String PARSE_UINT32 = "uint32";
	public static final String PARSE_BIT32 = "bit32"; // 32位位图
	public static final String PARSE_UINT32_SWAP = "uint32swap"; // 低地址为低16位的32位的uint
	public static final String UNIT_NO = "no"; // 单位无为no（非null）

	public String parse; // 解析
	public String unit; //	单位
	public int factor; // 因子
	public boolean isEnum = false; // 是否是枚举
	public int length; // 长度
	public int dataDictId; // 故障信息字典
	public int unitFactor = 1; //单位换算因子，如W -> KW，1000
	public String signalCode = null;
	/**
	 * Number of decimals; above 0 the raw value is divided by factor, e.g. raw 1234 with factor 10
	 * and digit 1 gives "123.4", while at 0 factor is ignored.
	 */
	public int digit;
	/**
	 * Treats the decoded 32-bit value as a dataDict key instead of a number to show.
	 */
	public boolean isAlertBits = false;
	public int enumValue = 0;

	public SparseArray<SolarTextKVItem> dataDict;

	public SolarSignalAnalog(int address, String name) {
		super(address, name);
	}

	public void decode(InputRegister[] registers, int index) {
		if (parse.equals(PARSE_UINT16)) {
			// getValue gives the register unsigned, so 0xFFFF reads as 65535, whereas the int16
			// branch below reads it as -1.
			int val = registers[index].getValue();

			if (digit > 0) {
				this.val = String.format("%." + digit + "f", (float) val / factor);
			} else {
				this.val = "" + val;
			}

		} else if (parse.equals(PARSE_INT16)) {
			short val = registers[index].toShort();
			if (digit > 0) {
				this.val = String.format("%." + digit + "f", (float) val / factor);
			} else {
				this.val = "" + val;
			}

		} else if (parse.equals(PARSE_INT32)) {
			// Register index holds the high word: 0x0001 then 0x0002 gives 0x00010002 = 65538,
			// read as a signed int.
			byte[] buffer1 = registers[index].toBytes();
			byte[] buffer2 = registers[index + 1].toBytes();
			byte[] buffer = new byte[4];
			System.arraycopy(buffer1, 0, buffer, 0, 2);
			System.arraycopy(buffer2, 0, buffer, 2, 2);

			int val = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN).getInt();
			if (digit > 0) {
				this.val = String.format("%." + digit + "f", (double) val / factor);
			} else {
				this.val = "" + val;
			}

		} else if (parse.equals(PARSE_UINT32)) {
			byte[] buffer1 = registers[index].toBytes();
			byte[] buffer2 = registers[index + 1].toBytes();
			// Four leading zero bytes keep the long non-negative, so values above 0x7FFFFFFF stay
			// unsigned.
			byte[] buffer = new byte[8];
			byte[] buffer0 = new byte[]{0, 0, 0, 0};

			System.arraycopy(buffer0, 0, buffer, 0, 4);
			buffer[4] = buffer1[0];
			buffer[5] = buffer1[1];
			buffer[6] = buffer2[0];
			buffer[7] = buffer2[1];

			long val = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN).getLong();
			if (digit > 0) {
				this.val = String.format("%." + digit + "f", (double) val / factor);
			} else {
				this.val = "" + val;
			}

		} else if (parse.equals(PARSE_UINT32_SWAP)) {
			byte[] buffer1 = registers[index].toBytes();
			byte[] buffer2 = registers[index+1].toBytes();
			byte[] buffer = new byte[8];
			byte[] buffer0 = new byte[] {0, 0, 0, 0};

			System.arraycopy(buffer0, 0, buffer, 0, 4);
			// Word order reversed: register index is the low word, so 0x0001 then 0x0002 gives
			// 0x00020001 = 131073.
			buffer[4] = buffer2[0];
			buffer[5] = buffer2[1];
			buffer[6] = buffer1[0];
			buffer[7] = buffer1[1];

			long val = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN).getLong();
			if (digit > 0) {
				this.val = String.format("%." + digit + "f", (double) val / factor);
			} else {
				this.val = "" + val;
			}
		} else if (parse.equals(PARSE_BIT32)) {

			byte[] buffer1 = registers[index].toBytes();
			byte[] buffer2 = registers[index+1].toBytes();
			byte[] buffer = new byte[8];
			byte[] buffer0 = new byte[] {0, 0, 0, 0};

			System.arraycopy(buffer0, 0, buffer, 0, 4);
			buffer[4] = buffer2[0];
			buffer[5] = buffer2[1];
			buffer[6] = buffer1[0];
			buffer[7] = buffer1[1];

			// Same word order as uint32swap but never scaled, because the bitmap is used as a key.
			val = ""+ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN).getLong();
		} else {
			val = "不支持该解码";
		}

		if (isEnum) {
			// Uses the first register's unsigned value even for 32-bit formats and overwrites the
			// numeric text.
			decodeEnum(registers[index].getValue());
		}

		// Long.parseLong needs val to be a plain integer, so this path needs digit 0 and a non-null
		// dataDict. Bitmap 0 yields an empty string.
		if (isAlertBits) {
			//故障位图解码
			int index0 = (int) Long.parseLong(val);
			// Returning here also skips the unit normalisation below.
			if (index0 == 0) {
				val = "";
				return;
			}

			// The whole bitmap value is the key, not single bits: bitmap 4 looks up
			// dataDict.get(4).
			SolarTextKVItem item = dataDict.get(index0);

			if (item == null || item.IsReserve) {
				val = "";
			} else {
				val = item.Text;
			}
		}

		if (unit == null || UNIT_NO.equals(unit)) {
			unit = "";
		}
	}

	private void decodeEnum(int index) {
		enumValue = index;

		// A missing dictionary and an unknown or reserved key all give "N/A"; only the latter is
		// logged.
		if(dataDict == null){
			val = "N/A";
			return;
		}

		SolarTextKVItem item = dataDict.get(index);

		if (item == null || item.IsReserve) {
			Log.w(TAG, "枚举解析失败，枚举值：" + index + "，信号：" + name);
			val = "N/A";
			return;
		}

		val = item.Text;
	}
}

/*
 * Fills the device-information and version lists for this device type from one read. refreshData
 * requests 48 registers from 0x8004 with function 4. The callback decodes byte-swapped ASCII
 * fields and two version numbers into the value lists, then notifies both adapters. initData loads
 * the label arrays for both lists from resources.
 */
package com.lanmevia.solarassist.device.device.eabgdy.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;
import java.util.regex.Pattern;

public class EabgdyDeviceInfor extends DeviceInfor {

	@Override
	public void initData(Context context){
		initDeviceData(context, R.array.device_eabgdy);
		initVersionData(context, R.array.version_eabgdy);
		
	}

	@Override
	public RealTimeDataAdapter getDeviceAdapter() {
		return mDeviceAdapter;
	}

	@Override
	public void refreshData(Context context) {
		SolarTask solarTask = new SolarTask(context,null,null);
		solarTask.add(0x04, 0x8004, 48, decodeEA900_32772_to_32819).execute();


	}

	@Override
	public RealTimeDataAdapter getVersionAdapter() {
		return mVersionAdapter;
	}

	private SolarTask.OnDataCallback decodeEA900_32772_to_32819 = (byte[] data) -> {
		// Both lists are cleared first so a repeated refresh replaces values rather than appending
		// them; the three strings at offsets 0, 16 and 32 become device entries.
		mVersionValueList.clear();
		mDeviceValueList.clear();
		String str1 = decodeAsciiEightByte(data, 0);
		mDeviceValueList.add(str1);
		String str2 = decodeAsciiEightByte(data, 16);
		mDeviceValueList.add(str2);
		String str3 = decodeAsciiEightByte(data, 32);
		mDeviceValueList.add(str3);
		// The register is rendered in hex and that text read as decimal hundredths: raw 0x0123
		// gives "123", then 1.23 and "V1.2". A value with a hex letter, such as 0x01A0, fails
		// isInteger and shows "V0.0".
		String str4 = Integer.toHexString(SolarByteHelper.getIntFromByte2Big(data, 48));
		int i4 = 0;
		if (isInteger(str4)) {
			i4 = Integer.parseInt(str4);
		}
		mVersionValueList.add(String.format(Locale.CHINA, "V%.1f", i4*0.01f));
		// The register at offset 50 holds tenths, so raw 25 shows "V2.5".
		String str5 = String.format(Locale.CHINA, "V%.1f", (float) SolarByteHelper.getIntFromByte2Big(data, 50) * 0.1F);
		mVersionValueList.add(str5);
		String str6 = decodeAsciiEightByte28(data, 66);
		mVersionValueList.add(str6);
		mVersionAdapter.notifyDataSetChanged();
		mDeviceAdapter.notifyDataSetChanged();
	};
	/*
		 * 将16字节按两两交换顺序解码为ASCII字符串
		 * 
		 * **/
		private String decodeAsciiEightByte(byte[] data, int start) {
			String s = "";
			String middle = "";
			// Parity comes from the absolute index, so start must be even. Each even-index byte
			// waits in middle and the next byte is written in front of it, turning the bytes
			// 'B','A' into "AB".
			for (int i = start, len = start + 16; i < len; i++) {
				int index = SolarByteHelper.getIntFromByte(data[i]);
				if (i %2 == 0) {
					middle +=  ParseDataUtil.IntChangeASC(index);
				} else {
					 String s1= ParseDataUtil.IntChangeASC(index) + middle;
					s+=s1;
					 middle = "";
				}
			}
			return s;
		}

	/*
	 * 将28字节按两两交换顺序解码为ASCII字符串
	 */
	private String decodeAsciiEightByte28(byte[] data, int start) {
		String s = "";
		String middle = "";
		// Same pairing over 28 bytes; starting at 66 it ends at byte 94, inside the 96 bytes of 48
		// registers.
		for (int i = start, len = start + 28; i < len; i++) {
			int index = SolarByteHelper.getIntFromByte(data[i]);
			if (i %2 == 0) {
				middle +=  ParseDataUtil.IntChangeASC(index);
			} else {
				String s1= ParseDataUtil.IntChangeASC(index) + middle;
				s+=s1;
				middle = "";
			}
		}
		return s;
	}
	/**
	 * 判断是否为整数
	 * @param str 传入的字符串
	 * @return 是整数返回true,否则返回false
	 */

	public static boolean isInteger(String str)
	{
		//用正则表达式过滤,含有非数字的字符则返回false
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}
}

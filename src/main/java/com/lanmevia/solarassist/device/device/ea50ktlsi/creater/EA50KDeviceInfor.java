/*
 * Supplies the device-information and version rows for this device type. initData sets up both row
 * sets from string arrays. refreshData queues two reads, and their callbacks clear and refill the
 * lists inherited from DeviceInfor, then notify the matching adapter so the rows redraw.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA50KDeviceInfor extends DeviceInfor {
	/**
	 * Needs at least 16 bytes: eight fields at offsets 0 to 14. Each field is printed as "V" plus
	 * at least three zero-padded digits, so 7 becomes "V007". Clearing first keeps exactly eight
	 * rows across refreshes.
	 */
	private SolarTask.OnDataCallback decodeEALPV_32788_to_32795 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			mVersionValueList.clear();
			int major1, minor1, major2, minor2, major3, minor3,major4, minor4;
			major1 = SolarByteHelper.getIntFromByte2Big(data, 0);  //数字板软件版本号
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", major1));
			major2 = SolarByteHelper.getIntFromByte2Big(data, 2);  //数字板软件构建次数
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", major2));
			major3 = SolarByteHelper.getIntFromByte2Big(data, 4);  //模拟板软件版本号
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", major3));
			major4 = SolarByteHelper.getIntFromByte2Big(data, 6);  //模拟板软件构建次数
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", major4));
			minor1 = SolarByteHelper.getIntFromByte2Big(data, 8);  //显示板软件版本号
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", minor1));
			minor2 = SolarByteHelper.getIntFromByte2Big(data, 10);  //显示板软件构建次数
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", minor2));
			minor3 = SolarByteHelper.getIntFromByte2Big(data, 12);  //监视板软件版本号
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", minor3));
			minor4 = SolarByteHelper.getIntFromByte2Big(data, 14);  //监视板软件构建次数
			mVersionValueList.add(String.format(Locale.CHINA, "V%03d", minor4));
			mVersionAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Produces two rows. The first is a serial whose prefix is the first four bytes, each
	 * converted on its own by IntChangeASC, followed by UTF-16 text read from byte 4. The second
	 * is UTF-16 text read from byte 20.
	 */
	private SolarTask.OnDataCallback decodeEALPV_187_to_211 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			mDeviceValueList.clear();
			int one = SolarByteHelper.getIntFromByte(data[0]);
			int two = SolarByteHelper.getIntFromByte(data[1]);
			int three = SolarByteHelper.getIntFromByte(data[2]);
			int four = SolarByteHelper.getIntFromByte(data[3]);
			String head = ParseDataUtil.IntChangeASC(one)
					+ ParseDataUtil.IntChangeASC(two)
					+ ParseDataUtil.IntChangeASC(three)
					+ ParseDataUtil.IntChangeASC(four);
			String serial = head + ParseDataUtil.getUTF16String(data, 4, 16);
			mDeviceValueList.add(serial);
			String value = ParseDataUtil.getUTF16String(data, 20, 30);
			mDeviceValueList.add(value);
			mDeviceAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void initData(Context context) {
		initDeviceData(context, R.array.device_ea50ktlsi); // 初始化实时数据item
		initVersionData(context, R.array.version_ea50ktlsi);  // 初始化版本数据item

	}

	@Override
	public RealTimeDataAdapter getDeviceAdapter() {
		return mDeviceAdapter;
	}

	@Override
	public RealTimeDataAdapter getVersionAdapter() {
		return mVersionAdapter;
	}

	@Override
	public void refreshData(Context context) {
		// Both reads share one SolarTask. The counts match the ranges in the callback names: 187
		// with 25 reaches 211, and 32788 with 8 reaches 32795, whose eight fields give the 16
		// bytes the version callback reads.
		new SolarTask(context, null, null)
				.add(3, 187, 25, decodeEALPV_187_to_211)			//机器信息
				.add(3, 32788, 8, decodeEALPV_32788_to_32795)    //版本号
				.execute();
	}
}

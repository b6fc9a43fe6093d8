/*
 * Fetches this inverter's identity and firmware version from the device and writes them into the
 * device and version value lists that the base class's adapters display. initData loads the label
 * arrays through the base class. refreshData then queues three SolarTask reads whose callbacks
 * fill device slots 0, 1 and 2 and rebuild the four version rows, notifying the matching adapter
 * after each. The production-information callback appends to whatever slot 0 holds when it runs,
 * so its result depends on the serial-number callback having filled that slot first.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater;

import android.content.Context;
import android.util.Log;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.text.DecimalFormat;
import java.util.Locale;

public class EA1_5KDeviceInfor extends DeviceInfor {
	private static final String TAG = EA1_5KDeviceInfor.class.getSimpleName();

	@Override
	public void initData(Context context) {
		initDeviceData(context, R.array.device_ea1_5ktlsi);
		initVersionData(context, R.array.version_ea1_5ktlsi);
	}

	@Override
	public RealTimeDataAdapter getDeviceAdapter() {
		return mDeviceAdapter;
	}

	@Override
	public RealTimeDataAdapter getVersionAdapter() {
		return mVersionAdapter;
	}

	/**
	 * 用户点击刷新设备信息反馈
	 */
	@Override
	public void refreshData(Context context) {
		SolarTask task = new SolarTask(context, null, null);
		// The three callbacks are field initialisers, so they already exist when refreshData runs;
		// the chain queues the serial-number read before the production read, whose callback
		// builds on slot 0.
		task.add(4, 0x800C, 8, decodeEALPV_32780_to_32787)
				.add(3, 0x0002, 6, decodeEALPV_2_to_7)
				.add(4, 0x801C, 4, decodeEALPV_32796_to_32799).execute();
	}

	/**
	 * 解析版本信息
	 */
	private SolarTask.OnDataCallback decodeEALPV_32796_to_32799 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// The list is cleared and refilled with exactly four rows in order: hardware,
			// software, main and secondary versions, read from byte offsets 0, 2, 4 and 6, so data
			// must hold at least 8 bytes.
			mVersionValueList.clear();
			DecimalFormat df = new DecimalFormat("#0.00");

			// The hardware version is the raw two-byte value scaled by 0.01 and shown with two
			// decimals, e.g. raw 125 becomes "1.25".
			double hard = SolarByteHelper.getIntFromByte2Big(data, 0) * 0.01;
			mVersionValueList.add(df.format(hard));

			int soft = SolarByteHelper.getIntFromByte2Big(data, 2);
			// %02d pads to at least two digits, e.g. 3 gives "V03" and 123 gives "V123".
			mVersionValueList.add(String.format(Locale.CHINA, "V%02d", soft));

			int main = SolarByteHelper.getIntFromByte2Big(data, 4);
			mVersionValueList.add(String.format(Locale.CHINA, "V%02d", main));

			int secondary = SolarByteHelper.getIntFromByte2Big(data, 6);
			mVersionValueList
					.add(String.format(Locale.CHINA, "V%02d", secondary));

			mVersionAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * 解析序列号信息
	 */
	private SolarTask.OnDataCallback decodeEALPV_32780_to_32787 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			String str = "";
			int len = data.length;
			// Each byte becomes one character through IntChangeASC, so the serial string has one
			// character per received byte.
			for (int i = 0; i < len; i++) {
				str += ParseDataUtil
						.IntChangeASC(SolarByteHelper.getIntFromByte(data[i]));
			}

			// set replaces an existing row, so the device list must already hold at least three
			// entries from initData or set throws.
			mDeviceValueList.set(0, str);

			mDeviceAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 解析软件版本信息及生产信息
	 */
	private SolarTask.OnDataCallback decodeEALPV_2_to_7 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			String str = "";
			// Starts from the serial number already in slot 0 so slot 2 ends up as a composite
			// code.
			if (mDeviceValueList.get(0) != null)
				str = mDeviceValueList.get(0);

			// 软件版本
			String produce = "";
			try {
				produce = new String(data, 4, 2, "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// Two zero bytes decode to a non-empty string of NUL characters, so the byte check is
			// needed besides the empty check; either case falls back to "DG".
			if (((0 == data[4]) && (0 == data[5])) || ("".equals(produce))) {
				produce = "DG";
			}

			mDeviceValueList.set(1, produce);

			str += produce;

			// 生产日期
			int light = SolarByteHelper.getIntFromByte2Big(data, 6);

			// The composite code is built as serial + two-character code + four-digit value +
			// two-digit month + two-digit day + four-digit number, e.g. 2019, 3, 7, 42 append
			// "2019", "03", "07", "0042".
			str += String.format(Locale.CHINA, "%04d", light);

			// 生产日期
			int month = SolarByteHelper.getIntFromByte(data[8]);
			str += String.format(Locale.CHINA, "%02d", month);
			int day = SolarByteHelper.getIntFromByte(data[9]);
			str += String.format(Locale.CHINA, "%02d", day);

			// 生产编号
			int serial = SolarByteHelper.getIntFromByte2Big(data, 10);
			str += String.format(Locale.CHINA, "%04d", serial);

			mDeviceValueList.set(2, str);

			mDeviceAdapter.notifyDataSetChanged();
		}
	};
}

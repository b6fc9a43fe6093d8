/*
 * Dialog helpers that confirm or collect a value from the user and then write it to the device
 * through SolarRequest. The read-then-edit flows show a non-cancelable spinner, read the current
 * value with readDataFromSlave on the shared DeviceManager device, and on success prefill the
 * follow-up dialog from the reply bytes; a read failure or the spinner's cancel button still opens
 * that dialog with a failure note or a default. The PowerDerate argument supplies both the read
 * request and the write address and range.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

public class SolarRequestUtil {
	/**
	 * Asks for confirmation before sending value to address; the same callback is passed for both
	 * callback arguments of SolarRequest, and the negative button sends nothing.
	 */
	public static void restartDeviceMonitor(final Context mContext, final int address, final short value,
											final Runnable callback) {
		// The start-button label is put into the question and a fixed note is appended.
		String start = mContext.getResources().getString(R.string.fragment_device_main_start);
		String note = String.format(Locale.CHINA,
				mContext.getResources().getString(R.string.fragment_main_monitor_ask), start);
		note += mContext.getResources().getString(R.string.fragment_main_monitor_note);

		new AlertDialog.Builder(mContext).setTitle(R.string.fragment_main_tip).setMessage(Html.fromHtml(note))
				.setCancelable(false).setNegativeButton(mContext.getString(R.string.cancel), null)
				.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SolarRequest(mContext, callback, callback).sendData(address, value);
					}
				}).create().show();
	}

	/**
	 * Confirms, then sends value to address without callbacks.
	 */
	public static void sendSolarRequest(final Context mContext, final int address, final short value,
			@StringRes int textRes) {
		// The chosen string resource is inserted into the note template and rendered as HTML.
		String message = String.format(mContext.getResources().getString(R.string.fragment_main_note),
				mContext.getString(textRes));

		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
				.setMessage(Html.fromHtml(message)).setCancelable(false)
				.setNegativeButton(mContext.getResources().getString(R.string.no), null)
				.setPositiveButton(mContext.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new SolarRequest(mContext).sendData(address, value);
							}
						})
				.create().show();
	}

	public static void sendSolarRequest(final Context mContext, final int address, final short value, String text) {
		// Shows text as a question with no title; only the positive button sends the write.
		text += " ?";

		new AlertDialog.Builder(mContext)
		.setMessage(text).setCancelable(false)
				.setNegativeButton(mContext.getResources().getString(R.string.no), null)
				.setPositiveButton(mContext.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new SolarRequest(mContext).sendData(address, value);
							}
						})
				.create().show();
	}

	/**
	 * 读取当前降额值后弹出输入对话框
	 */
	public static void solarPowerDerate(Context mContext, final PowerDerate derate) {
		String failMsg = mContext.getResources().getString(R.string.fragment_main_tip_power_drop)
				+ mContext.getResources().getString(R.string.activity_read_failed);
		// The spinner can only be closed by its cancel button or by the read reply.
		final ProgressDialog mProgress = new ProgressDialog(mContext);
		mProgress.setCancelable(false);
		mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceManager.getInstance().getDevice().cancel();// 稍后到达的读取结果不再打开第二个对话框
						// Without a reading the edit dialog still opens, with the failure text and
						// the derate range.
						new SolarRequest(mContext).sendDataWithEditDialog(derate.sendAddress, failMsg,
								derate.sendValueMax, derate.sendValueMin,
								derate.sendValueDefault);
					}
				});
		// Shown before the read starts, so the reply's dismiss always has a dialog to close.
		mProgress.show();

		DeviceManager.getInstance().getDevice().readDataFromSlave(derate.readFuntionCode, derate.readOffset,
				derate.readCount, new SolarDevice.OnReadDataFromSlaveListener() {

					@Override
					public void onDataRecieve(boolean isSuccess, int retryNo, byte[] buffer) {
						mProgress.dismiss();

						if (isSuccess) {
							// The first two reply bytes form one big-endian 16-bit value, e.g.
							// 0x01 0xF4 gives 500, appended to the prompt.
							int raw = (buffer[0] & 0xFF) << 8 | (buffer[1] & 0xFF);

							String message = String.format(Locale.CHINA,
									mContext.getResources()
											.getString(R.string.fragment_main_tip_power_drop) + "%d",
									raw);
							new SolarRequest(mContext).sendDataWithEditDialog(derate.sendAddress,
									message, derate.sendValueMax, derate.sendValueMin,
									derate.sendValueDefault);
						} else {
							// A read failure shows the same failure text as cancelling.
							new SolarRequest(mContext).sendDataWithEditDialog(derate.sendAddress, failMsg,
									derate.sendValueMax, derate.sendValueMin, derate.sendValueDefault);
						}
					}
				});
	}

	/**
	 * Reads the current module selection, then offers a single-choice list preselected with it;
	 * derate's value range fields are not used here.
	 */
	public static void setSolarDeviceExtraModule(final Context mContext, final PowerDerate derate) {
		final ProgressDialog mProgress = new ProgressDialog(mContext);
		mProgress.setCancelable(false);
		mProgress.setMessage(mContext.getString(R.string.activity_loading));
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceManager.getInstance().getDevice().cancel();// 稍后到达的读取结果不再打开第二个对话框
						// Cancel preselects the first option.
						openSolarDeviceExtraModuleDialog(mContext, 0, derate.sendAddress);
					}
				});
		mProgress.show();

		DeviceManager.getInstance().getDevice().readDataFromSlave(derate.readFuntionCode, derate.readOffset, derate.readCount,
				new SolarDevice.OnReadDataFromSlaveListener() {

					@Override
					public void onDataRecieve(boolean flag, int retryCount, byte[] data) {
						mProgress.dismiss();
						if (flag) {
							// Only the low byte of the first register is used; anything outside 0
							// to 2 falls back to option 0, so a value of 5 preselects the first
							// entry.
							byte val = data[1];
							if (val < 0 || val > 2) {
								val = 0;
							}
							openSolarDeviceExtraModuleDialog(mContext, val, derate.sendAddress);
						} else {
							openSolarDeviceExtraModuleDialog(mContext, 0, derate.sendAddress);
						}
					}
				});
	}

	private static void openSolarDeviceExtraModuleDialog(final Context mContext, int index, final int address) {
		// Only the failure path gets a callback, which shows a long toast; success passes null.
		final Runnable failedCallback = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, R.string.send_success_wifi_restart, Toast.LENGTH_LONG).show();
			}
		};

		new AlertDialog.Builder(mContext).setTitle(R.string.activity_box_engineer_bt3_bt7)
				.setSingleChoiceItems(mContext.getResources().getStringArray(R.array.enginner_communications_module), index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Picking the already-selected option just closes the dialog; any
								// other choice sends its position as the value.
								if (which == index) {
									return;
								}
								new SolarRequest(mContext, null, failedCallback).sendData(address, (short) which);
							}
						})
				.create().show();
	}

	/**
	 * 加载对话框，发送输入总能量的框
	 */
	public static void calibrateTotalPower(final Context mContext, final PowerDerate derate) {
		// Reads the stored total energy, then opens an entry dialog for a new total.
		final String failMsg = mContext.getString(R.string.electric_energy_read_failed);
		final ProgressDialog mProgress = new ProgressDialog(mContext);
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceManager.getInstance().getDevice().cancel();// 稍后到达的读取结果不再打开第二个对话框
						// Cancelling still opens the energy entry dialog, with limits 0 to
						// 4294967295, the unsigned 32-bit maximum.
						new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, failMsg,
								4294967295l, 0, true);
					}
				});
		mProgress.show();

		DeviceManager.getInstance().getDevice().readDataFromSlave(derate.readFuntionCode, derate.readOffset,
				derate.readCount, new SolarDevice.OnReadDataFromSlaveListener() {

					@Override
					public void onDataRecieve(boolean isSuccess, int retryNo, byte[] buffer) {
						mProgress.dismiss();

						if (isSuccess) {
							// 低16位在前，高16位在后
							long raw = (buffer[2] & 0xFFL) << 24 | (buffer[3] & 0xFFL) << 16
									| (buffer[0] & 0xFFL) << 8 | (buffer[1] & 0xFFL);
							// Bytes 0x00 0x10 0x00 0x01 give raw 0x00010010 = 65552, shown as
							// 655.52; as a float, totals beyond about seven significant digits are
							// rounded in the text.
							float energy = raw / 100f;
							String text = String
									.format(Locale.CHINA, mContext.getString(R.string.total_electric_energy), energy);
							new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, text,
									4294967295l, 0, true);
						} else {
							new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, failMsg,
									4294967295l, 0, true);
						}
					}
				});
	}
}

/*
 * Shows a list of protocols and, once one is tapped, passes control to the next screen according
 * to the connection channel given in the launching intent. initIntentExtraData fills the fields
 * for one of three channels: classic Bluetooth, BLE, or otherwise Wi-Fi. For the two Bluetooth
 * channels, the chosen protocol's device type is set on the DeviceManager singleton, and the
 * SolarDevice it returns is given its IO and slave id 1 before DeviceMainActivity starts. For
 * Wi-Fi, the protocol name, IP, module version and slave address are forwarded to
 * LocaleMonitorParamsConfirm, and the activity finishes after any of these hand-offs.
 */
package com.lanmevia.solarassist.connect.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.adapter.ProtocolAdapter;
import com.lanmevia.solarassist.connect.util.ProtocolUnit;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class ChooseProtocolActivity extends EBaseActivity {

	/**
	 * Filled only for the classic Bluetooth channel; the BLE fields and the Wi-Fi fields below are
	 * likewise filled only for their own channel.
	 */
	private String mBluetoothAddress;

	private int mChanel;

	private String mDeviceName;
	private String mDeviceAddress;

	private String mIp;
	private int mWifiModuleVersion;
	private String mSlaveAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_protocol);
		initView();
	}

	private void initView() {
		setupToolBar();
		initIntentExtraData();
		initListView();
	}

	private void initIntentExtraData() {
		// A missing extra gives CHANEL_NONE, which is handled by the Wi-Fi branch.
		mChanel = getIntent().getIntExtra(HomeActivity.PARA_CHANEL,
				HomeActivity.CHANEL_NONE);
		if (mChanel == HomeActivity.CHANEL_BLUETOOTH) {
			mBluetoothAddress = getIntent().getStringExtra(
					HomeActivity.PARA_BLUETOOTH_ADDRESS);
		} else if (mChanel == HomeActivity.CHANEL_BLE) {
			mDeviceName = getIntent().getStringExtra("DEVICE_NAME");
			mDeviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		}else {
			mIp = getIntent().getStringExtra(HomeActivity.MODULE_WIFI_IP);
			mWifiModuleVersion = getIntent().getIntExtra(
					HomeActivity.WIFI_MODULE_VERSION, 0);
			mSlaveAddress = getIntent().getStringExtra(
					HomeActivity.WIFI_SLAVE_ADDRESS);
			// When the extra is absent, the slave address defaults to "1" and the module version
			// defaults to 0.
			if (mSlaveAddress == null) {
				mSlaveAddress = "1";
			}
		}
	}

	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.activity_device_chose_list);

		// The protocol list is static and shared, so it is built from the application context only
		// when it is missing or empty, and otherwise reused.
		if (ProtocolUnit.sProtocolList == null
				|| ProtocolUnit.sProtocolList.size() <= 0) {
			ProtocolUnit.initProtocolList(getApplicationContext());
		}

		ProtocolAdapter adapter = new ProtocolAdapter(this,
				ProtocolUnit.sProtocolList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position indexes the same static list the adapter was given, so item is the
				// name of the tapped protocol.
				String item = ProtocolUnit.sProtocolList.get(position)
						.getDeviceName();

				startWiFiConnectActivity(item);

			}
		});
	}

	private void startWiFiConnectActivity(String item) {
		if (mChanel == HomeActivity.CHANEL_BLUETOOTH) {
			Intent intent = new Intent(this, DeviceMainActivity.class);
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(mBluetoothAddress);

			String deviceType = ProtocolUnit.getDeviceType(item);//得到对应的协议

			DeviceManager.getInstance().setDeviceType(deviceType);//设备管理的实例
			SolarDevice solarDevice = DeviceManager.getInstance().getDevice(
					getApplicationContext());//找到对应的设备实例
			solarDevice.setIO(device);//连接并写入device
			// On both Bluetooth channels the slave id is fixed at 1.
			solarDevice.slaveId = 1;

			SolarDevice.mWifiHack = true;
			startActivity(intent);
		} else if (mChanel == HomeActivity.CHANEL_BLE) {
			Intent intent = new Intent(this, DeviceMainActivity.class);
			String deviceType = ProtocolUnit.getDeviceType(item);//得到对应的协议

			DeviceManager.getInstance().setDeviceType(deviceType);//设备管理的实例
			SolarDevice solarDevice = DeviceManager.getInstance().getDevice(
					getApplicationContext());//找到对应的设备实例
			solarDevice.setIO(4,mDeviceAddress,mDeviceName);//连接设备
			Log.e("999999====",mDeviceAddress+"  "+mDeviceName);
			solarDevice.slaveId =1;
			SolarDevice.mWifiHack = true;
			startActivity(intent);
		}  else {
			Intent intent = new Intent(this,
					LocaleMonitorParamsConfirm.class);
			intent.putExtra("device_type", item);
			intent.putExtra(HomeActivity.MODULE_WIFI_IP, mIp);
			intent.putExtra(HomeActivity.WIFI_MODULE_VERSION,
					mWifiModuleVersion);
			intent.putExtra(HomeActivity.WIFI_SLAVE_ADDRESS, mSlaveAddress);
			startActivity(intent);
		}
		// Reached in every branch, so going back from the next screen skips this list.
		finish();
	}

}

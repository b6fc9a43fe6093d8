/*
 * Home screen that sends the user into classic Bluetooth, BLE or Wi-Fi module flows. A Wi-Fi click
 * first stores the intended next step in mUdpNextTarget. It then classifies the current Wi-Fi by
 * its DHCP IP as absent, the module's own network or a router. Router leads to UdpSearchActivity,
 * and the module network leads to HFWifiModule checks whose callbacks open ChooseProtocolActivity
 * or WifiModuleSetActivity. A Bluetooth click asks the system to enable Bluetooth if needed and
 * resumes the chosen branch in onActivityResult. On each start, the path of a file from an
 * ACTION_VIEW intent is kept in mFilePath, where "1" means none, and is passed on as the
 * MODULE_UPDATE extra.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.HFWifiModule;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.util.LocalSetting;
import com.lanmevia.solarassist.connect.util.WifiManageUtil;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeActivity extends EBaseActivity implements View.OnClickListener {

	public static final String UDP_SEARCH_FLAG = "udp_search_flag";

	/**
	 * Passed as UDP_SEARCH_FLAG so UdpSearchActivity knows which flow started the search.
	 */
	public static final int TARGET_LOCAL_MONITOR = 111;
	public static final int TARGET_WIFI_MODULE_SETTING = 222;
	public static final int TARGET_MODULE_CONNECT_ROUTER = 333;

	/**
	 * These extra keys are shared with ChooseProtocolActivity, which reads them back.
	 */
	public static final String MODULE_WIFI_IP = "module_wifi_ip";
	public static final String WIFI_MODULE_VERSION = "wifi_module_version";
	public static final String WIFI_SLAVE_ADDRESS = "wifi_slave_address";

	// 跳转到本地监控
	public static final String DEVICE_TYPE = "device_type";
	// 跳转到蓝牙监控
	public static final String PARA_CHANEL = "para_chanel";
	public static final String PARA_BLUETOOTH_ADDRESS = "para_bluetooth_address";
	public static final int CHANEL_NONE = 0;
	public static final int CHANEL_BLUETOOTH = 1;
	//新增BLE
	public static final int CHANEL_BLE = 2;

	public static final String MODULE_WIFI_MODE = "module_wifi_mode";
	
	public static final String MODULE_UPDATE = "module_update";

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Time of the last back press; starting at 0 makes the first press always show the toast.
	 */
	private long mExitTime = 0;

	/**
	 * Result codes of getWifiConnectType, each routed to its own branch by checkWifiConnection and
	 * connectModuleToRouter.
	 */
	private static final int WIFI_CONNECT_NULL = 0;
	private static final int WIFI_CONNECT_ROUTER = 100;
	private static final int WIFI_CONNECT_DEVICE_MODULE = 254;

	private ProgressDialog mProgress;
	private Context mContext;
	/** 表示接下来的行为 */
	private int mUdpNextTarget;
	private String mIp;

	private TextView mTvSwitch;
	private PopupWindow popWnd;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * "1" is the value for no imported file; it is also restored when reading the file fails.
	 */
	private String mFilePath="1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_home);
		initView();
	}

	private void initView() {
		initPopupWindow();
		initTextview();
        setupToolBar();//得到toolbar
		initOnClickView();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

	}

	/*接收从外部发送的文件*/
	private void getaction() {
		// Called from every onStart, so the same launching intent is read again whenever the
		// activity becomes visible, and its import toast repeats.
		Intent intent = getIntent();
		 String action = intent.getAction();
		Log.e("获取action=====","获取");
		  if (Intent.ACTION_VIEW.equals(action)){
			  if((intent.getData()!=null)){
				  Uri uri=intent.getData();

				  mFilePath =Uri.decode(uri.getEncodedPath());//uri解码

				  Log.e("str=======",mFilePath);
				  Log.e("uri=======",""+uri);

				  // The file is read before the toast, so a read failure resets mFilePath to "1"
				  // and suppresses the toast.
				  Dataprocessing(mFilePath);
				  if (!"1".equals(mFilePath)) {
					  Toast.makeText(this,"已导入文件"+ mFilePath, Toast.LENGTH_SHORT).show();
				  }

			  }
		  }
	}

    private void Dataprocessing(String str){
		// An empty or whitespace-only path is skipped without opening anything.
		str=str.trim();
		if(str.length()==0){

		}else {
			File file=new File(str);
			FileInputStream is = null;{
				try {
					is = new FileInputStream(file);
					String name = file.length()+"";
					  int flen = Integer.parseInt(name);
					  // The buffer is sized to the file length and filled in one read call, then
					  // decoded as ISO-8859-1, which maps each byte to one char.
					  byte[] read = new byte[flen];
					  is.read(read, 0, flen);
					  String hexstr=new String(read, "ISO-8859-1");//接收字符数组，转成字符串

					  if(str.length()!=0){

					  }

				}catch (FileNotFoundException e) {
					e.printStackTrace();
					// On open or read failure, the path falls back to "1", so later screens
					// receive the no-file value.
					mFilePath = "1";
				} catch (IOException e) {
					e.printStackTrace();
					mFilePath = "1";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}


	}

	private void readLocalFile(String fileName) {
		File file = new File(fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			while(fis.read(buffer, 0, buffer.length)>0){

			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initTextview() {
		mTvSwitch=(TextView)findViewById(R.id.mode_switch);
		mTvSwitch.setOnClickListener(this);
	}

	private void initPopupWindow() {
		View myCustomerView = LayoutInflater.from(this).inflate(
				R.layout.view_local_popwindow, null);


		popWnd=new PopupWindow(mContext);
		popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWnd.setContentView(myCustomerView);
		// With a background drawable set, outside-touchable lets a tap outside the popup dismiss
		// it.
		popWnd.setBackgroundDrawable(new BitmapDrawable());//控制点击外部控件消失，
		popWnd.setOutsideTouchable(true);
		popWnd.setFocusable(true);
		// The dismiss listener restores the full window alpha that setModeSwitch lowered to 0.5.
		popWnd.setOnDismissListener(new poponDismissListener());

		LinearLayout mypop = (LinearLayout) myCustomerView.findViewById(R.id.linear_remote);
		LinearLayout mypop1= (LinearLayout) myCustomerView.findViewById(R.id.linear_local);


		mypop1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This option only closes the popup and leaves preferences untouched.
				popWnd.dismiss();
			}
		});

		mypop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("shared_preferences_module", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Stores 2 under current_module, commits synchronously, then closes the popup and
				// this activity.
				editor.putInt("current_module", 2);
				editor.commit();
				popWnd.dismiss();
				popWnd=null;
				finish();


			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// Two presses within 2000 ms send the task to the background instead of finishing it. For
		// example, a press at t+1500 after one at t gives 1500, which is not over 2000, so the
		// task moves back. A press at t+2500 shows the toast again and resets the timer.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this,
					getString(R.string.activity_local_click_again),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			moveTaskToBack(true);
		}
	}

	private void initOnClickView() {
		findViewById(R.id.layout_bluetooth_module).setOnClickListener(this);
		findViewById(R.id.layout_wifi_module).setOnClickListener(this);
		findViewById(R.id.layout_wifi_router).setOnClickListener(this);
		findViewById(R.id.layout_wifi_ap_setting).setOnClickListener(this);
		findViewById(R.id.layout_blue_setting).setOnClickListener(this);
	}

	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The Wi-Fi module and AP setting entries share checkWifiConnection and differ only in
		// mUdpNextTarget; the router entry uses its own routing.
		if (id == R.id.layout_wifi_module) {
			mUdpNextTarget = TARGET_LOCAL_MONITOR;
			checkWifiConnection();
		} else if (id == R.id.layout_wifi_ap_setting) {
			mUdpNextTarget = TARGET_WIFI_MODULE_SETTING;
			checkWifiConnection();
		} else if (id == R.id.layout_wifi_router) {
			mUdpNextTarget = TARGET_MODULE_CONNECT_ROUTER;
			connectModuleToRouter();
		} else if (id == R.id.layout_bluetooth_module) {
			// The argument picks the branch: 0 opens the classic Bluetooth screen, 1 opens the BLE
			// setting screen.
			clickBlueTooth(0);//经典蓝牙连接
		} else if (id == R.id.layout_blue_setting) {
			clickBlueTooth(1);
		} else if (id == R.id.mode_switch) {
			setModeSwitch();
		}

	}

	private void setModeSwitch() {


		popWnd.showAsDropDown(mToolbar);
		backgroundAlpha(0.5f);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);

		}
	}

	/**
	 *  蓝牙连接
	 */
	private void clickBlueTooth(int a) {

		// The adapter is fetched lazily; null means the device has no Bluetooth, and the activity
		// finishes.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (mBluetoothAdapter == null) {

			finish();
			return;
		}

		//判断蓝牙是否打开
		if (!mBluetoothAdapter.isEnabled()) {
			// The choice is kept so that onActivityResult can rerun the same branch once the user
			// enables Bluetooth.
			mBlueToothTarget = a;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// Only the BLE screen receives the setting flag and the imported file path; the
			// classic screen gets no extras.
			if(a==1){
				Intent intent = new Intent(this,BlueToothBLEActivity.class);
				intent.putExtra(BLUETOOTH_CONNECTION,BLUETOOTH_SETTING);
				intent.putExtra(MODULE_UPDATE,mFilePath);
				startActivity(intent);
			}else
			startActivity(new Intent(this, BlueToothActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			// If the user declines to enable Bluetooth, nothing further happens.
			if (resultCode == RESULT_OK) {
				// 蓝牙打开后进入点击的那一项（经典蓝牙或 BLE）
				clickBlueTooth(mBlueToothTarget);
			}
		}
	}

	private static final int REQUEST_ENABLE_BT = 1212;
	private int mBlueToothTarget;
	public static final String BLUETOOTH_SETTING = "bluetooch_setting";
	public static final String BLUETOOTH_OPERATION = "bluetooch_operation";
	public static final String BLUETOOTH_CONNECTION = "bluetooch_connection";

	/**
	 * check current wifi is module or not
	 */
	private void checkWifiConnection() {
		// The progress dialog shown here is dismissed by tipWiFiNullError, jumpToUdpSearch or the
		// module callbacks, depending on the branch taken.
		showProgress(getString(R.string.check));
		int wifiConnectType = getWifiConnectType();

		switch (wifiConnectType) {
		case WIFI_CONNECT_NULL:
			tipWiFiNullError();
			break;
		case WIFI_CONNECT_ROUTER:
			jumpToUdpSearch();
			break;
		case WIFI_CONNECT_DEVICE_MODULE:
			connectModule();
			break;
		default:
			Log.wtf(TAG, "checkModule: unknown impossibility wifiConnectType :"
					+ wifiConnectType + "  please check.");
		}

	}

	private int getWifiConnectType() {
		mIp = WifiManageUtil.getDhcpIP(mContext);

		// An empty IP means no Wi-Fi. An IP equal to the module's fixed host means the phone is on
		// the module's own network, and any other IP counts as a router.
		if ("".equals(mIp)) {
			return WIFI_CONNECT_NULL;
		} else if (LocalSetting.host("10.10.100.254").equals(mIp)) {
			return WIFI_CONNECT_DEVICE_MODULE;
		} else {
			return WIFI_CONNECT_ROUTER;
		}
	}

	private void tipWiFiNullError() {
		dismissProgress();
		showToastLong(R.string.activity_wifi_connect_error);
	}

	/**
	 * 如果是3.0的模块 调用setting
	 */
	private void connectModule() {
		if (mUdpNextTarget == TARGET_LOCAL_MONITOR) {
			// The module check decides between the newer module path, which reads the slave
			// address, and the older module path.
			new HFWifiModule(mIp).checkWifiModule(mCheckModuleTypeForMonitorListener);
		} else if (mUdpNextTarget == TARGET_WIFI_MODULE_SETTING) {
			checkWiFiModuleForSetting();
		} else {
			Log.e(TAG, "connectModuleByFunction: unknown functionType :"
					+ mUdpNextTarget + "  please check.");
		}
	}

	/**
	 * Both follow-ups of this listener do their UI work inside runOnUiThread.
	 */
	private final HFWifiModule.OnResponseListener mCheckModuleTypeForMonitorListener = new HFWifiModule.OnResponseListener() {
        @Override
        public void onResponse(boolean isHfModule3) {
        	if (isHfModule3) {
        		readSlaveAddress();
        	} else {
        		connectToOldHfModule();
        	}
        }
    };

    private void connectToOldHfModule() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Intent intent = new Intent(mContext,
						ChooseProtocolActivity.class);
				intent.putExtra(MODULE_WIFI_IP, mIp);
				// An older module is passed on with version 1 and slave address "1", without
				// querying it.
				intent.putExtra(WIFI_MODULE_VERSION, 1);
				intent.putExtra(WIFI_SLAVE_ADDRESS, "1");
				startActivity(intent);
			}
		});
	}

	private void readSlaveAddress() {
		new HFWifiModule(mIp).getProtocol(new HFWifiModule.OnResponseListener2() {
			@Override
			public void onResponse(boolean isResultSuccess, String message) {
				if (isResultSuccess) {
					// On success, the slave address is decoded from the module's reply; on
					// failure, "1" is used.
					HFSetProtocolMessage.ProtocolInfo info = HFGetProtocolMessage.decodeResultString(message);
					jumpToNewHfModule(info.slaveAddress);
				} else {
					jumpToNewHfModule("1");
				}
			}
		});
	}

	/**
     * 如果是3.0的模块 读取模块内容
     */
    private void checkWiFiModuleForSetting() {
		new HFWifiModule(mIp).checkWifiModule(new HFWifiModule.OnResponseListener() {
			@Override
			public void onResponse(boolean isHfModule3) {
				dismissProgress();
				if (isHfModule3) {
					jumpToModuleSetting();
				} else {
					// Only the newer module type can be configured; any other type just gets a
					// toast.
					showToastLong(R.string.module_not_support_set);
				}
			}
		});
    }

	private void jumpToUdpSearch() {
		dismissProgress();
		Intent intent = new Intent(this, UdpSearchActivity.class);
		intent.putExtra(UDP_SEARCH_FLAG, mUdpNextTarget);
		intent.putExtra(MODULE_UPDATE,mFilePath);
		startActivity(intent);
	}

	private void jumpToModuleSetting() {
		Intent intent = new Intent(this, WifiModuleSetActivity.class);
		intent.putExtra(MODULE_WIFI_IP,mIp);
		intent.putExtra(MODULE_UPDATE,mFilePath);
		startActivity(intent);
	}

	private void jumpToNewHfModule(final String slaveAddress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Intent intent = new Intent(mContext, ChooseProtocolActivity.class);
				intent.putExtra(MODULE_WIFI_IP, mIp);
				// Version 100 marks the newer module. A slave address of "0" is replaced with "1",
				// so a reply of 0 sends "1" while a reply of 5 sends "5".
				intent.putExtra(WIFI_MODULE_VERSION, 100);
				intent.putExtra(WIFI_SLAVE_ADDRESS, "0".equals(slaveAddress) ? "1" : slaveAddress);
				startActivity(intent);
			}
		});
	}

	/**
	 * On a router network this runs the UDP search with the router target. On the module's own
	 * network it opens ModuleConnectRouterActivity directly.
	 */
	private void connectModuleToRouter() {
		showProgress(getString(R.string.check));
		int wifiConnectType = getWifiConnectType();

		switch (wifiConnectType) {
		case WIFI_CONNECT_NULL:
			tipWiFiNullError();
			break;
		default:
			dismissProgress();
			Log.wtf(TAG,
					"checkWiFiConnectType: unknown impossibility wifiConnectType :"
							+ wifiConnectType + "  please check.");
			break;
		case WIFI_CONNECT_ROUTER:
			mUdpNextTarget = TARGET_MODULE_CONNECT_ROUTER;
			jumpToUdpSearch();
			break;
		case WIFI_CONNECT_DEVICE_MODULE:
			dismissProgress();
			Intent intent = new Intent(this, ModuleConnectRouterActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void showProgress(String message) {
		// One dialog is reused: the first call creates an indeterminate, non-cancelable dialog,
		// and later calls update its message and show it again.
		if (mProgress == null) {
			mProgress = ProgressDialog.show(mContext, null, message, true, false, null);
		} else {
			mProgress.setMessage(message);
			mProgress.show();
		}
	}

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onStart() {
		// The import intent is handled before super.onStart.
		getaction();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		dismissProgress();
		super.onDestroy();
	}
}

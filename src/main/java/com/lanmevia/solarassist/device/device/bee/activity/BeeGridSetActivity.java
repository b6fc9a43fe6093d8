/*
 * Shows and edits a microinverter's grid-protection thresholds: four voltage limits and four
 * frequency limits. onCreate sets mContext, builds the toolbar and a retry Snackbar, starts a
 * read, prepares three Solar0x10 commands, and binds the eight rows. The read's callback decodes
 * one block of registers into the mIndex fields, and displayText scales them into text. Tapping a
 * row opens an edit dialog through SolarRequest for that one register. A successful write reloads
 * the block, so the screen shows what the device now holds.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * 微逆电网设置，电网保护
 */
public class BeeGridSetActivity extends EBaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate before setupView, because setupView reads string resources through it.
	 */
	private Context mContext;
	/**
	 * Rebuilt on every setupView call; its retry action calls loadData again.
	 */
	private Snackbar snackbar;

	private RelativeLayout mReLayoutV1, mReLayoutV2, mReLayoutV3, mReLayoutV4;
	private TextView mTextV1, mTextV2, mTextV3, mTextV4;
	private RelativeLayout mReLayoutF1, mReLayoutF2, mReLayoutF3, mReLayoutF4;
	private TextView mTextF1, mTextF2, mTextF3, mTextF4;

	/**
	 * Raw register values in tenths of a volt, so 2300 is shown as 230.0. Each field is named
	 * after the register address it holds.
	 */
	private int mIndex8485 = 0;		// voltage1  电压上限1
	private int mIndex8486 = 0;		// voltage2  电压上限2
	private int mIndex8488 = 0;		// voltage3  电压下限1
	private int mIndex8489 = 0;		// voltage4  电压下限2

	/**
	 * Raw register values in hundredths of a hertz, so 5000 is shown as 50.00.
	 */
	private int mIndex8498 = 0;		// frequency1//频率1
	private int mIndex8499 = 0;		// frequency2//频率2
	private int mIndex8501 = 0;		// frequency3//频率3
	private int mIndex8502 = 0;		// frequency4//频率4

	@Override
	protected void onCreate(Bundle savedInstanceBee) {
		super.onCreate(savedInstanceBee);
		setContentView(R.layout.activity_bee_grid);
		mContext = this;

		setupView();
		initData();
		initView();
	}

	/**
	 * Each of the edit methods queues data1 and then data2 as pre-commands, in that order.
	 */
	private Solar0x10 data1;
	private Solar0x10 data2;
	private Solar0x10 data3;

	private void initData() {
		data1 = new Solar0x10(0x2000, new byte[]{});
		data2 = new Solar0x10(8466, new byte[]{});
		data3 = new Solar0x10(8454, new byte[]{});
	}

	private void initView() {
		mReLayoutV1 = (RelativeLayout) findViewById(R.id.layout_voltage1);
		mTextV1 = (TextView) findViewById(R.id.textview_voltage1);
		mReLayoutV2 = (RelativeLayout) findViewById(R.id.layout_voltage2);
		mTextV2 = (TextView) findViewById(R.id.textview_voltage2);
		mReLayoutV3 = (RelativeLayout) findViewById(R.id.layout_voltage3);
		mTextV3 = (TextView) findViewById(R.id.textview_voltage3);
		mReLayoutV4 = (RelativeLayout) findViewById(R.id.layout_voltage4);
		mTextV4 = (TextView) findViewById(R.id.textview_voltage4);

		mReLayoutF1 = (RelativeLayout) findViewById(R.id.layout_frequency1);
		mTextF1 = (TextView) findViewById(R.id.textview_frequency1);
		mReLayoutF2 = (RelativeLayout) findViewById(R.id.layout_frequency2);
		mTextF2 = (TextView) findViewById(R.id.textview_frequency2);
		mReLayoutF3 = (RelativeLayout) findViewById(R.id.layout_frequency3);
		mTextF3 = (TextView) findViewById(R.id.textview_frequency3);
		mReLayoutF4 = (RelativeLayout) findViewById(R.id.layout_frequency4);
		mTextF4 = (TextView) findViewById(R.id.textview_frequency4);

		mReLayoutV1.setOnClickListener(this);
		mReLayoutV2.setOnClickListener(this);
		mReLayoutV3.setOnClickListener(this);
		mReLayoutV4.setOnClickListener(this);
		mReLayoutF1.setOnClickListener(this);
		mReLayoutF2.setOnClickListener(this);
		mReLayoutF3.setOnClickListener(this);
		mReLayoutF4.setOnClickListener(this);
	}

	/**
	 * The Snackbar is built on mToolbar, so setupToolBar must run first. The refresh menu item
	 * also calls this method, which makes a new Snackbar and starts a new read.
	 */
	private void setupView() {
		setupToolBar();
		snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed),
				Snackbar.LENGTH_LONG)
				.setAction(mContext.getResources().getString(R.string.activity_retry),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});

		loadData();
	}

	private void showReadFailed() {
		snackbar.show();
	}

	/**
	 * Multiplies each raw value by its scale and keeps one decimal for volts and two for hertz.
	 * For example, 2300 × 0.1 gives "230.0" and 6500 × 0.01 gives "65.00". String.format uses the
	 * default locale, so the decimal separator can differ by device language.
	 */
	private void displayText() {
		String v1 = String.format("%.1f", mIndex8485 * 0.1f)+""; 	//V
		String v2 = String.format("%.1f", mIndex8486 * 0.1f)+"";     //V
		String v3 = String.format("%.1f", mIndex8488 * 0.1f)+"";     //V
		String v4 = String.format("%.1f", mIndex8489 * 0.1f)+"";     //V
		String f1 = String.format("%.2f",mIndex8498*0.01f)+"";     //Hz
		String f2 = String.format("%.2f",mIndex8499*0.01f)+"";     //Hz
		String f3 = String.format("%.2f",mIndex8501*0.01f)+"";     //Hz
		String f4 = String.format("%.2f",mIndex8502*0.01f)+"";     //Hz

		mTextV1.setText(v1);
		mTextV2.setText(v2);
		mTextV3.setText(v3);
		mTextV4.setText(v4);
		mTextF1.setText(f1);
		mTextF2.setText(f2);
		mTextF3.setText(f3);
		mTextF4.setText(f4);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The outcome goes to successCallback or failedCallback, and each data block goes to
		// decode8485_to_8510.
		SolarTask solarTask = new SolarTask(mContext, successCallback, failedCallback);
		// Requests the block that starts at 8485. The decoder reads byte offsets up to 35 of it,
		// so the reply must hold at least 36 bytes.
		solarTask.add(3, 8485, 26, decode8485_to_8510);                 //  电网保护
		solarTask.execute();
	}

	/**
	 * Hides any earlier "read failed" Snackbar once a read succeeds. The null check covers the
	 * case where no Snackbar exists yet.
	 */
	private Runnable successCallback = new Runnable() {
		@Override
		public void run() {
			if (snackbar != null) {
				snackbar.dismiss();
			}
		}
	};

	/**
	 * Shows the Snackbar with its retry action, so the user can restart loadData.
	 */
	private Runnable failedCallback = new Runnable() {
		@Override
		public void run() {
			showReadFailed();
		}
	};

	private SolarTask.OnDataCallback decode8485_to_8510 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// Each register takes two bytes. A register's byte offset is (address − 8485) × 2, so
			// 8486 is at 2, 8488 at 6, and 8498 at (8498 − 8485) × 2 = 26. Registers 8487 and 8490
			// to 8497 sit in the block but are not decoded.
			mIndex8485 = SolarByteHelper.getIntFromByte2Big(data, 0);
			//单位是v 例如225代表22.5v所以V=Vcc*0.1

			mIndex8486 = SolarByteHelper.getIntFromByte2Big(data, 2);
			mIndex8488 = SolarByteHelper.getIntFromByte2Big(data, 6);
			mIndex8489 = SolarByteHelper.getIntFromByte2Big(data, 8);

			mIndex8498 = SolarByteHelper.getIntFromByte2Big(data, 26);       //频率
			mIndex8499 = SolarByteHelper.getIntFromByte2Big(data, 28);
			mIndex8501 = SolarByteHelper.getIntFromByte2Big(data, 32);
			mIndex8502 = SolarByteHelper.getIntFromByte2Big(data, 34);
			// Refreshes all eight text views together, once every field has been updated.
			displayText();
		}
	};


	/**
	 * Runs after a successful write and re-reads the whole block, so the row shows the value the
	 * device stored.
	 */
	private Runnable setSuccessCallback = new Runnable() {
		@Override
		public void run() {
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
		// Every row's layout ID maps to the edit method for the register of the same number.
		// Clicks from other views do nothing.
		int id = v.getId();
		if (id == R.id.layout_voltage1) {
			grilProtect8485();
		} else if (id == R.id.layout_voltage2) {
			grilProtect8486();
		} else if (id == R.id.layout_voltage3) {
			grilProtect8488();
		} else if (id == R.id.layout_voltage4) {
			grilProtect8489();
		} else if (id == R.id.layout_frequency1) {
			grilProtect8498();
		} else if (id == R.id.layout_frequency2) {
			grilProtect8499();
		} else if (id == R.id.layout_frequency3) {
			grilProtect8501();
		} else if (id == R.id.layout_frequency4) {
			grilProtect8502();
		}
	}

	//电压上限1  VCC= 0.1v    例如47代表4.7v，5555代表555.5v
	private void grilProtect8485() {
		// Passes raw register units at the same 0.1 V scale as displayText, so 2800 and 2300 match
		// 280.0 V and 230.0 V.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8485, mContext.getResources().getString(R.string.voltage_Upper_Limit1), 2800, 2300, 0);
	}

	//电压上限2   VCC= 0.1v
	private void grilProtect8486() {
		// Same flow as 8485, with 3300 in place of 2800, which is 330.0 V at the 0.1 V scale.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8486, mContext.getResources().getString(R.string.voltage_Upper_Limit2), 3300, 2300, 0);
	}

	//电压下限1   VCC= 0.1v
	private void grilProtect8488() {
		// The numbers after the title here are 2300 and 1000, which are 230.0 V and 100.0 V.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8488, mContext.getResources().getString(R.string.voltage_Lower_Limit1), 2300, 1000, 0);
	}

	//电压下限2   VCC= 0.1v
	private void grilProtect8489() {
		// Same numbers as 8488, with register 8489 and its own title.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8489, mContext.getResources().getString(R.string.voltage_lower_Limit2), 2300, 1000, 0);
	}

	//频率1，VCC=0.01
	private void grilProtect8498() {
		// Frequency registers use the 0.01 Hz scale, so 6500 and 5000 are 65.00 Hz and 50.00 Hz.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8498, mContext.getResources().getString(R.string.frequency_Upper_Limit1), 6500, 5000, 0);
	}

	//频率2，VCC=0.01
	private void grilProtect8499() {
		// Same numbers as 8498, with register 8499.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8499, mContext.getResources().getString(R.string.frequency_Upper_Limit2), 6500, 5000, 0);
	}

	//频率3，VCC=0.01
	private void grilProtect8501() {
		// Here the numbers are 6000 and 4500, which are 60.00 Hz and 45.00 Hz.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8501, mContext.getResources().getString(R.string.frequency_lower_Limit1), 6000, 4500, 0);
	}

	//频率4，VCC=0.01
	private void grilProtect8502() {
		// Same numbers as 8501, with register 8502.
		new SolarRequest(mContext, setSuccessCallback)
				.setHasDefault(true)
				.addPreCommand(data1)
				.addPreCommand(data2)
				.sendDataWithEditDialog(8502, mContext.getResources().getString(R.string.frequency_lower_Limit2), 6000, 4500, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the refresh item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home closes the screen. Refresh calls setupView, which makes a new Snackbar and reloads
		// the register block.
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.item_refresh) {
			setupView();
		}
		return super.onOptionsItemSelected(item);
	}

}

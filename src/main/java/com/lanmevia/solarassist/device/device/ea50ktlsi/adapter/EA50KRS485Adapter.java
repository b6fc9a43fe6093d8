/*
 * Shows six RS485 settings, decoded from one byte buffer, as list rows and lets the user change
 * each one through a dialog. decode() must run before the list shows anything, because the row
 * count is the number of decoded values. A click on a row picks a handler by the row's position.
 * The handler rereads the same buffer offset to preselect the current choice, then sends the
 * chosen value through a new SolarRequest that carries the success callback. Rows and buffer
 * fields share one order: row n reads byte offset 2n.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;

public class EA50KRS485Adapter extends BaseAdapter {

	private class ViewHolder {
		public TextView title;
		public TextView value;
		public int position;
	}

	private static final int mAddressOffset = 0x0003;  // 3
	private Context mContext;
	/**
	 * Set once in the constructor and read by decode() and every handler at offsets 0 to 10, so it
	 * must be long enough to reach offset 10.
	 */
	private byte[] mData;
	private final Runnable mSetSuccessCallback;
	private final LayoutInflater mInflater;
	private final String[] mListNames;
	/**
	 * Stays empty until decode() adds exactly six strings; getCount returns its size, so the list
	 * has no rows before the first decode.
	 */
	private List<String> mListValues;

	public EA50KRS485Adapter(Context mContext, Runnable mSetSuccessCallback, byte[] data) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mSetSuccessCallback = mSetSuccessCallback;
		this.mData = data;

		// getView indexes this array with every position up to five, so the string array needs at
		// least six entries.
		mListNames = this.mContext.getResources().getStringArray(R.array.ea50ktlsi_485);
		mListValues = new ArrayList<>(mListNames.length);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_common, parent, false);
			holder = new ViewHolder();

			holder.title = (TextView) view.findViewById(R.id.textview_title);
			holder.value = (TextView) view.findViewById(R.id.textview_value);

			view.setTag(holder);
			// The listener is attached once per inflated view and reads holder.position only when
			// clicked, because a recycled view is later bound to other rows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (holder.position){
						case 0://数据位
							handleDataAddress();
							break;
						case 1://校验方式
							handleCheckAddress();
							break;
						case 2://停止位
							handleStopAddress();
							break;
						case 3://地址
							handleAddress();
							break;
						case 4://波特率
							handleBaudAddress();
							break;
						case 5://RS485使能开关
							handleEnableAddress();
							break;
					}
				}
			});
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Updated on every bind, including reuse; without it a recycled row would open the dialog
		// of the row it last showed.
		holder.position = position;
		holder.title.setText(mListNames[position]);
		holder.value.setText(mListValues.get(position));
		return view;
	}

	@Override
	public int getCount() {
		return mListValues.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebuilds the six display strings in row order. Clearing first keeps repeated calls from
	 * appending past six. Each out-of-range raw value shows a fallback string instead of failing
	 * on an array index.
	 */
	public void decode() {
		mListValues.clear();
		// value位置1：数据长度
		int index = SolarByteHelper.getIntFromByte2Big(mData, 0);
		// Only 8 or 9 is shown as read; any other value displays "8".
		if(index == 8 || index == 9) {
			mListValues.add(""+index);
		} else {
			mListValues.add("8");
		}
		// value位置2：校验方式
		index = SolarByteHelper.getIntFromByte2Big(mData, 2);
		String[] parity = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_485_parity);
		// Codes 1 to 3 map to array entries 0 to 2, so raw 2 shows parity[1]; any other code shows
		// the first entry.
		if (index == 1 || index == 2 || index == 3) {
			mListValues.add(parity[index-1]);
		} else {
			mListValues.add(parity[0]);
		}
		// value位置3：停止位长度
		index = SolarByteHelper.getIntFromByte2Big(mData, 4);
		if(index == 1 || index == 2) {
			mListValues.add("" + index);
		} else {
			mListValues.add("1");
		}
		// value位置4：地址
		index = SolarByteHelper.getIntFromByte2Big(mData, 6);
		// The address is shown as read, with no range check.
		mListValues.add("" + index);
		// value位置5：波特率
		index = SolarByteHelper.getIntFromByte2Big(mData, 8);
		String[] baudrate = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_485_burdrate);
		// Raw 0 to 8 indexes the array directly, so the array needs nine entries; any other value
		// shows the literal "9600".
		if (index >= 0 && index <=8) {
			mListValues.add(baudrate[index]);
		}else {
			mListValues.add("9600");
		}
		// value位置6：RS485使能
		index = SolarByteHelper.getIntFromByte2Big(mData, 10);
		// Zero shows the not-enabled text and any other value shows the enabled text.
		if(index == 0)
			mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
		else
			mListValues.add(mContext.getResources().getString(R.string.activity_RS485_enable));
	}

	/**
	 * Unlike the other rows, the address is entered through SolarRequest's own edit dialog, not a
	 * choice list.
	 */
	private void handleAddress(){
		new SolarRequest(mContext, mSetSuccessCallback)
				.setHasDefault(true)
				.sendDataWithEditDialog(6, null, 250, 1, 1);
	}

	private void handleBaudAddress(){
		int index = SolarByteHelper.getIntFromByte2Big(mData, 8);
		// An out-of-range raw value preselects the first entry.
		if (index < 0 || index > 8) {
			index = 0;
		}

		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
				.setCancelable(false)
				.setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The list index itself is sent, so the array order must match the codes
						// decode() reads back.
						new SolarRequest(mContext, mSetSuccessCallback).sendData(7, (short) which);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	private void handleDataAddress(){
		// Shifts 8 and 9 to indices 0 and 1; raw 9 gives 1 and preselects "9", and any other value
		// preselects "8".
		int index = SolarByteHelper.getIntFromByte2Big(mData, 0) - 8;
		String[] dataBits = new String[]{"8","9"};
		if (index < 0 || index > 1) {
			index = 0;
		}

		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_data))
				.setCancelable(false)
				.setSingleChoiceItems(dataBits, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Adding 8 back means choosing the second entry sends 9. Across the
						// handlers, the first argument is the row position plus three, from 3 here
						// up to 8 for the enable row.
						new SolarRequest(mContext, mSetSuccessCallback).sendData(3, (short) (which + 8));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();

	}

	private void handleCheckAddress(){
		int index = SolarByteHelper.getIntFromByte2Big(mData, 2) -1;
		if (index < 0 || index > 2) {
			index = 0;
		}

		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
				.setCancelable(false)
				.setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new SolarRequest(mContext, mSetSuccessCallback).sendData(4, (short) (which + 1));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();

	}

	private void handleStopAddress(){
		// Stop bits 1 and 2 become indices 0 and 1; sending adds 1 back.
		int index = SolarByteHelper.getIntFromByte2Big(mData, 4) - 1;
		String[] StopBits = new String[]{"1","2"};
		if (index < 0 || index > 1) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
				.setCancelable(false)
				.setSingleChoiceItems(StopBits, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new SolarRequest(mContext, mSetSuccessCallback).sendData(5, (short) (which + 1));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();

	}

	private void handleEnableAddress(){
		int index = SolarByteHelper.getIntFromByte2Big(mData, 10);
		// Only 0 or 1 is used directly as the preselected index; any other value preselects the
		// first entry.
		if (index < 0 || index > 1) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_enable))
				.setCancelable(false)
				.setSingleChoiceItems(new String[]{mContext.getResources().getString(R.string.activity_RS485_not_enable), mContext.getResources().getString(R.string.activity_RS485_enable)},
						index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The index is sent unchanged: 0 for not enabled, 1 for enabled, which
						// matches decode's zero test.
						new SolarRequest(mContext, mSetSuccessCallback).sendData(8, (short) which);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}
}

/*
 * Shows a list of warning message strings, one row each, with a fixed background and fixed text
 * colors.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.List;

public class WarningRecordAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it appear once the
	 * adapter is told to refresh. getCount reads its size on every call.
	 */
	public WarningRecordAdapter(Context context, List<String> recordList) {
		mList = recordList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Always returns null, so callers must read rows from their own list by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = mList.get(position);
		itemView view;

		if (convertView == null) {
			view = new itemView();
			convertView = mInflater.inflate(R.layout.item_warning_record, parent, false);
			view.mLyRectangle = (LinearLayout) convertView.findViewById(R.id.warning_record_linear);
			view.mTime = (TextView) convertView.findViewById(R.id.warning_record_time);
			view.mDate = (TextView) convertView.findViewById(R.id.warning_record_date);
			view.mRecord = (TextView) convertView.findViewById(R.id.warning_record_message);
			convertView.setTag(view);
		} else {
			view = (itemView) convertView.getTag();
		}

		// The background and all three colors are set on each bind, but only the message gets
		// text. The time and date views keep their layout text.
		view.mLyRectangle.setBackgroundResource(R.drawable.warningnew_retangle);
		view.mRecord.setText(item);
		view.mTime.setTextColor(Color.parseColor("#ffffff"));
		view.mDate.setTextColor(Color.parseColor("#ffffff"));
		view.mRecord.setTextColor(Color.parseColor("#cc6857"));

		return convertView;
	}

	/**
	 * Stored as the row's tag so that recycled rows skip findViewById.
	 */
	private final class itemView {
		private LinearLayout mLyRectangle;
		private TextView mTime;
		private TextView mDate;
		private TextView mRecord;
	}
}

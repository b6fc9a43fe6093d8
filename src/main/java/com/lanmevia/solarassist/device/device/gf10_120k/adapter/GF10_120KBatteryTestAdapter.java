/*
 * Shows a fixed list of captions and turns a tap on one of the first three rows into a confirmed
 * write to the device. getView binds each row's caption and stores the row's position in its
 * holder. The click listener is attached once per inflated row; it reads that position back and
 * hands an address and the caption to sendSolarRequest, which asks yes or no before sending -1 to
 * that address.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.adapter;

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

public class GF10_120KBatteryTestAdapter extends BaseAdapter {

    private Context mContext;

    private final LayoutInflater mInflater;

    private final String[] mListNames;

    /**
     * The array is kept by reference; getCount and getView both index it, so it sets the number of
     * rows, and taps on rows 0 to 2 also read entries 0 to 2.
     */
    public GF10_120KBatteryTestAdapter(Context context, String[] listname) {
        mContext = context;
        mListNames = listname;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int offset, View convertView, ViewGroup parent) {
        ViewHolder1 holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder1();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            convertView.setTag(holder);
            //设置点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time rather than from offset,
                    // because a recycled row keeps this listener while showing a different
                    // position.
                    switch (((ViewHolder1) v.getTag()).position) {
                        case 0:
                            sendSolarRequest(5, (short) -1, mListNames[0]);
                            break;
                        case 1:
                            sendSolarRequest(6, (short) -1, mListNames[1]);
                            break;
                        case 2:
                            sendSolarRequest(8, (short) -1, mListNames[2]);
                            break;
                        // Rows from index 3 on are shown but do nothing when tapped.
                        default:
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }

        // Set on every bind, new or recycled, so the listener always sees the row currently shown.
        holder.position = offset;
        holder.title.setText(mListNames[offset]);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mListNames.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void sendSolarRequest(final int address, final short data, String text) {
        // The caption plus a question mark is the prompt, so a caption X becomes "X ?"; the dialog
        // can't be cancelled with back or an outside touch, and choosing no only closes it.
        String msg = text + " ?";
        new AlertDialog.Builder(mContext).setMessage(msg).setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext).sendData(address, data);
                    }
                }).create().show();
    }

    private class ViewHolder1 {
        public TextView title;
        public int position;
    }
}

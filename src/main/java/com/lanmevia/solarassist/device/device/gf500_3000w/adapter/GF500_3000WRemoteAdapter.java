/*
 * Backs a four-row list of remote commands for the device. The constructor loads the row titles
 * from string resources once. getView shows the title for each position and binds a click that
 * picks the register address for that position and calls sendSolarRequest. That method asks for
 * confirmation in a dialog the user cannot cancel, and only the yes button builds a SolarRequest
 * and sends the address with the value. The title order must match the switch cases, since both
 * are keyed by position.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.adapter;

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

public class GF500_3000WRemoteAdapter extends BaseAdapter {
    private Context mContext;

    public GF500_3000WRemoteAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The order fixes the position of each command: indexes 0 to 3 here must line up with
        // cases 0 to 3 in getView, and getCount returns this array's length.
        mListNames = new String[]{
                mContext.getResources().getString(R.string.activity_gf_remote_battery_on),
                mContext.getResources().getString(R.string.activity_gf_remote_battery_low),
                mContext.getResources().getString(R.string.activity_gf_remote_cancle_test),
                mContext.getResources().getString(R.string.activity_gf_remote_clean_alter)
        };
    }

    private final LayoutInflater mInflater;
    private final String[] mListNames;

    @Override
    public View getView(final int offset, View convertView, ViewGroup parent) {
        ViewHolder1 holder;
        // New rows are inflated and their title view is cached; recycled rows reuse the holder
        // stored in the view tag and skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder1();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }

        // rebound on every call so a recycled row sends the command of its current position
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case passes the row's own title string as the dialog text, so the prompt
                // repeats what the user tapped; positions outside 0 to 3 do nothing.
                switch (offset) {
                    case 0:
                        sendSolarRequest(
                                61448,
                                (short) -1,
                                mContext.getResources().getString(R.string.activity_gf_remote_battery_on));
                        break;
                    case 1:
                        sendSolarRequest(
                                61449,
                                (short) -1,
                                mContext.getResources().getString(R.string.activity_gf_remote_battery_low));
                        break;
                    case 2:
                        sendSolarRequest(
                                61450,
                                (short) -1,
                                mContext.getResources().getString(R.string.activity_gf_remote_cancle_test));
                        break;
                    case 3:
                        sendSolarRequest(
                                61451,
                                (short) -1,
                                mContext.getResources().getString(R.string.activity_gf_remote_clean_alter));
                        break;
                }
            }
        });
        holder.title.setText(mListNames[offset]);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, since rows carry no data object beyond their index.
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

    private class ViewHolder1 {
        public TextView title;
    }

    private void sendSolarRequest(final int address, final short value, String tips) {
        // Appending " ?" makes the dialog read as a question; tapping no only closes it, because
        // its listener is null.
        String s = tips + " ?";
        new AlertDialog.Builder(mContext)
                .setMessage(s)
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new SolarRequest is built for each confirmed tap; nothing is
                                // sent unless yes is pressed.
                                SolarRequest sr = new SolarRequest(mContext);
                                sr.sendData(address, value);
                            }
                        })
                .create()
                .show();
    }
}

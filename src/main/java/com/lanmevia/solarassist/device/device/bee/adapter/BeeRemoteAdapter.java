/*
 * Shows four remote-command rows and sends the tapped row's signal code through SolarRequest, but
 * only after the user confirms it. The constructor loads the row labels from string resources.
 * getView binds a label and stores the row position in a ViewHolder kept as the view tag. The
 * click listener reads that position back to choose the code and calls sendSolarRequest, which
 * shows a yes/no dialog; only the positive button sends anything.
 */
package com.lanmevia.solarassist.device.device.bee.adapter;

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

public class BeeRemoteAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The order of these labels must match the switch in getView, because index i decides both the
     * text shown and the command sent.
     */
    private final String[] mListNames;

    public BeeRemoteAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListNames = new String[]{
                this.mContext.getResources().getString(R.string.activity_gf_remote_battery_on),
                this.mContext.getResources().getString(R.string.activity_gf_remote_battery_low),
                this.mContext.getResources().getString(R.string.activity_gf_remote_cancle_test),
                this.mContext.getResources().getString(R.string.activity_gf_remote_clean_alter)};
    }

    @Override
    public int getCount() {
        return this.mListNames.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than the label, so callers that need the text must use
        // mListNames.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder1 holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_common, viewGroup, false);
            holder = new ViewHolder1();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            convertView.setTag(holder);
            // The listener is attached only when a row is first inflated, and recycled views keep
            // it. So it reads the position from the tag at click time instead of capturing the
            // position parameter, and a reused row sends the command for the row it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (((ViewHolder1) view.getTag()).position) {
                        // Positions 0 to 3 map to four consecutive codes. Each is sent with data
                        // -1 and the same label the row displays. Any other position does nothing.
                        case 0:
                            sendSolarRequest(61448, (short) -1, mContext.getResources()
                                    .getString(R.string.activity_gf_remote_battery_on));
                            break;
                        case 1:
                            sendSolarRequest(61449, (short) -1, mContext.getResources()
                                    .getString(R.string.activity_gf_remote_battery_low));
                            break;
                        case 2:
                            sendSolarRequest(61450, (short) -1, mContext.getResources()
                                    .getString(R.string.activity_gf_remote_cancle_test));
                            break;
                        case 3:
                            sendSolarRequest(61451, (short) -1, mContext.getResources()
                                    .getString(R.string.activity_gf_remote_clean_alter));
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }
        holder.title.setText(this.mListNames[position]);
        // This is refreshed on every bind, recycled views included, so the shared listener always
        // sees the current row.
        holder.position = position;
        return convertView;
    }

    private void sendSolarRequest(final int signalCode, final short data, String name) {
        // The confirmation text is the command label followed by " ?".
        String message = name + " ?";
        // The dialog is not cancelable, so a back press or an outside touch cannot dismiss it. The
        // "no" button has a null listener and only closes the dialog.
        new AlertDialog.Builder(this.mContext).setMessage(message).setCancelable(false).setNegativeButton(this.mContext.getResources().getString(R.string.no), null).setPositiveButton(this.mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each confirmed send builds a fresh SolarRequest on the adapter's context.
                new SolarRequest(BeeRemoteAdapter.this.mContext).sendData(signalCode, data);
            }
        }).create().show();
    }

    /**
     * Holds a row's title view and the position last bound to it.
     */
    private class ViewHolder1 {
        public TextView title;
        public int position;

        private ViewHolder1() {
        }
    }
}

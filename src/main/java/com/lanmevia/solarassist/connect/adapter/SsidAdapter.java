/*
 * Builds the list of Wi-Fi network entries from text lines and shows each with its SSID, MAC and
 * indicator. addSSID parses a line and adds it to data if it is new, and clear empties data.
 * Neither one refreshes the view, so the caller calls notifyDataSetChanged afterwards.
 */
package com.lanmevia.solarassist.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.module.HFSSID;

import java.util.ArrayList;
import java.util.List;

public class SsidAdapter extends BaseAdapter {

    private Context mContext;

    private List<HFSSID> data;

    public SsidAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();
    }

    public synchronized void addSSID(String str) {
        // Lines starting with "Ch" are skipped before any decoding.
        if (str.startsWith("Ch")) {
            return;
        }
        HFSSID hfssid = HFSSID.decode(str);
        // Lines that HFSSID.decode cannot parse give null and are dropped. An entry already in
        // data, as judged by HFSSID's equals, is not added again.
        if (hfssid != null) {
            if (!data.contains(hfssid)) {
                data.add(hfssid);
            }
        }
    }

    public void clear(){
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_ssid, parent, false);
        }
        bindView(convertView, position);
        return convertView;
    }

    /**
     * All three fields are set on every bind, so a reused row shows only the current entry.
     */
    private void bindView(View convertView, int position) {
        HFSSID hfssid = data.get(position);
        TextView textSSID = (TextView) convertView.findViewById(R.id.text_ssid);
        textSSID.setText(hfssid.ssid);

        TextView textMAC = (TextView) convertView.findViewById(R.id.text_mac);
        textMAC.setText(hfssid.mac);

        TextView textIndicator = (TextView) convertView.findViewById(R.id.text_indicator);
        // String concatenation makes the argument a String, so setText never treats it as a
        // resource id, even when indicator is numeric.
        textIndicator.setText("" + hfssid.indicator);
    }
}

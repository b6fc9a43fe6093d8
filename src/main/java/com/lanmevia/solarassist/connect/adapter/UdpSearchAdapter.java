/*
 * Holds the modules found by the UDP search and shows each as a row with module ID, IP and MAC.
 * addMyItem is synchronized and skips any module already present, as judged by HFModule's equals.
 * clearMyItems empties the list. Neither one notifies the view, so the caller calls
 * notifyDataSetChanged, as UdpSearchActivity does.
 */
package com.lanmevia.solarassist.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.module.HFModule;

import java.util.ArrayList;
import java.util.List;

public class UdpSearchAdapter extends BaseAdapter {

    private List<HFModule> mData;
    private Context mContext;

    public UdpSearchAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
    }

    public synchronized void addMyItem(HFModule module) {
        if (!mData.contains(module)) {
            mData.add(module);
        }
    }

    public void clearMyItems() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the HFModule itself; callers cast the Object back to HFModule.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_udp_search, parent, false);
        }
        bindView(convertView, position);
        return convertView;
    }

    /**
     * Each call reads the module at this position and fills all three text fields, so a recycled
     * row shows nothing from its previous module.
     */
    private void bindView(View convertView, int position) {
        HFModule module = mData.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.text_name);
        name.setText(module.getModuleID());

        TextView ip = (TextView) convertView.findViewById(R.id.text_ip);
        ip.setText(module.getIp());

        TextView mac = (TextView) convertView.findViewById(R.id.text_mac);
        mac.setText(module.getMac());
    }
}

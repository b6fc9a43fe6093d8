/*
 * Base for per-device sources of the info screen's two lists. Subclasses fill in the abstract
 * methods, and the two helpers build each list's adapter from a string-array resource of row
 * names.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import android.content.Context;
import android.support.annotation.ArrayRes;

import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceInfor {

    protected RealTimeDataAdapter mDeviceAdapter;
    protected RealTimeDataAdapter mVersionAdapter;

    protected List<String> mDeviceValueList;
    protected List<String> mVersionValueList;

    public abstract void initData(Context context);
    public abstract void refreshData(Context context);

    public abstract RealTimeDataAdapter getDeviceAdapter();
    public abstract RealTimeDataAdapter getVersionAdapter();

    protected void initDeviceData(Context context,@ArrayRes int arrayId){
        String[] names = context.getResources().getStringArray(arrayId);

        // One single-space placeholder per name keeps the value count equal to the name count. For
        // example, five names give five blank values, so every row shows its name before any data
        // arrives.
        mDeviceValueList = new ArrayList<>(names.length);
        for(String s : names){
            mDeviceValueList.add(" ");
        }

        mDeviceAdapter = new RealTimeDataAdapter(context,mDeviceValueList,names);
    }

    protected void initVersionData(Context context,@ArrayRes int arrayId){
        String[] names = context.getResources().getStringArray(arrayId);

        // The version list uses the same scheme as the device list.
        mVersionValueList = new ArrayList<>(names.length);
        for(String s : names){
            mVersionValueList.add(" ");
        }

        mVersionAdapter = new RealTimeDataAdapter(context,mVersionValueList,names);
    }
}

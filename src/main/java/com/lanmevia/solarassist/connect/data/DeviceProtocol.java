/*
 * Holds one protocol entry: a drawable resource id with a device name, description and device type
 * string, all set by the constructor and only read back through the getters.
 */
package com.lanmevia.solarassist.connect.data;

import android.support.annotation.DrawableRes;

/**
 * Description: 协议数据对象
 */
public class DeviceProtocol {
    /**
     * Must be a drawable resource id, which the annotation lets lint check at call sites.
     */
    @DrawableRes
    private int mDrawableId;
    private String mDeviceName;
    private String mDescribe;
    private String mDeviceType;

    public DeviceProtocol(@DrawableRes int drawableId, String deviceName, String describe,
                          String deviceType) {
        mDrawableId = drawableId;
        mDeviceName = deviceName;
        mDescribe = describe;
        mDeviceType = deviceType;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public String getDeviceType() {
        return mDeviceType;
    }
}

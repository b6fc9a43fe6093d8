/*
 * Holds one process-wide SolarDevice and the settings used to build it. getInstance lazily creates
 * the single manager. getDevice(Context) builds the device on its first call from the stored type
 * and the context's locale language. setDeviceType stops and drops the current device, so the next
 * getDevice(Context) builds a fresh one.
 */
package com.lanmevia.solarassist.device.device;

import android.content.Context;

import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.solar.SolarDeviceFactory;

public class DeviceManager {

    public final static int VERSION_USER = 1;
    public final static int VERSION_ENGINEER = 2;

    private int currentVersion = VERSION_USER;

    private static DeviceManager instance = null;

    private String deviceType = "";
    private String language = "";
    private SolarDevice device = null;

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Reads the locale language only while building, overwriting any value passed to setLanguage;
     * later calls return the cached device.
     */
    public SolarDevice getDevice(Context context) {
        if (device == null) {
            language = context.getResources().getConfiguration().locale.getLanguage();
            device = SolarDeviceFactory.getDevice(context, "east", deviceType, language);
        }
        return device;
    }

    /**
     * Returns null until getDevice(Context) has built a device, and again after setDeviceType
     * clears it.
     */
    public SolarDevice getDevice() {
        return this.device;
    }

    public void setDeviceType(String type) {
        this.deviceType = type;
        if(device != null){
            device.stop();
            device = null;
        }
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setLanguage(String language) {
        if (language != null) {
            this.language = language;
        }
    }

    public String getLanguage() {
        return this.language;
    }

    public void setCurrentVersion(int version){
        currentVersion = version;
    }

    public int getCurrentVersion(){
        return currentVersion;
    }
}

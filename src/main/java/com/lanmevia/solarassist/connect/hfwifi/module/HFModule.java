/*
 * Holds one module found by the UDP search, parsed from an "IP,MAC,MID" reply.
 * decodeBroadcast2Module returns null for any other text, and equals/hashCode let a list drop
 * repeated replies from the same module.
 */
package com.lanmevia.solarassist.connect.hfwifi.module;

/**
 * Description: UDP 搜索到的汉枫 Wi-Fi 模块，由模块的应答 "IP,MAC,MID" 得来
 */
public class HFModule {

    private final String mIp;
    private final String mMac;
    private final String mModuleID;

    public HFModule(String ip, String mac, String moduleID) {
        mIp = ip;
        mMac = mac;
        mModuleID = moduleID;
    }

    /**
     * 解析搜索应答
     *
     * @param str 例如 "10.10.100.254,ACCF23000001,HF-LPT100"
     * @return 不是模块应答时为 null
     */
    public static HFModule decodeBroadcast2Module(String str) {
        if (str == null) {
            return null;
        }
        String[] parts = str.trim().split(",");
        if (parts.length != 3 || !parts[0].matches("\\d{1,3}(\\.\\d{1,3}){3}")
                || !parts[1].matches("[0-9A-Fa-f]{12}")) {
            return null;
        }
        return new HFModule(parts[0], parts[1], parts[2]);
    }

    public String getIp() {
        return mIp;
    }

    public String getMac() {
        return mMac;
    }

    public String getModuleID() {
        return mModuleID;
    }

    // 同一个模块（同一 MAC、同一地址）只列一次
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HFModule)) {
            return false;
        }
        HFModule other = (HFModule) o;
        return mIp.equals(other.mIp) && mMac.equalsIgnoreCase(other.mMac);
    }

    @Override
    public int hashCode() {
        // The MAC is upper-cased so that hashes agree with the case-insensitive MAC match in
        // equals.
        return mIp.hashCode() * 31 + mMac.toUpperCase().hashCode();
    }
}

/*
 * Parses one line of the module's network scan reply into SSID, BSSID and signal indicator. Lines
 * that do not look like network rows return null, and equals/hashCode treat rows with the same
 * SSID and BSSID as one network.
 */
package com.lanmevia.solarassist.connect.hfwifi.module;

/**
 * Description: 模块 AT+WSCAN 扫描到的一个无线网络，一行 "Ch,SSID,BSSID,Security,Indicator"
 */
public class HFSSID {

    public String ssid;
    public String mac;
    public int indicator;

    /**
     * @param line 例如 "6,Home,AA:BB:CC:DD:EE:FF,WPA2PSK/AES,80"
     * @return 不是网络行时为 null
     */
    public static HFSSID decode(String line) {
        if (line == null) {
            return null;
        }
        String[] parts = line.trim().split(",");
        // A line needs at least five fields, with a numeric first field (channel) and a numeric
        // last field (indicator). Header or status lines fail this check and give null.
        if (parts.length < 5 || !parts[0].trim().matches("\\d+")
                || !parts[parts.length - 1].trim().matches("\\d+")) {
            return null;
        }
        HFSSID hfssid = new HFSSID();
        // SSID 里可以有逗号：第一个字段之后、最后三个字段之前都是 SSID
        StringBuilder name = new StringBuilder(parts[1]);
        // For example, "6,My,Net,AA:BB:CC:DD:EE:FF,WPA2PSK/AES,80" has 6 parts. The loop runs only
        // for i = 2, giving SSID "My,Net", BSSID parts[3] and indicator 80; the security field is
        // not stored.
        for (int i = 2; i < parts.length - 3; i++) {
            name.append(',').append(parts[i]);
        }
        hfssid.ssid = name.toString();
        hfssid.mac = parts[parts.length - 3].trim();
        hfssid.indicator = Integer.parseInt(parts[parts.length - 1].trim());
        return hfssid;
    }

    // 同一个网络（同一 SSID、同一 BSSID）只列一次
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HFSSID)) {
            return false;
        }
        HFSSID other = (HFSSID) o;
        return ssid.equals(other.ssid) && mac.equalsIgnoreCase(other.mac);
    }

    @Override
    public int hashCode() {
        // Upper-casing the BSSID keeps the hashes equal for rows that equals matches
        // case-insensitively.
        return ssid.hashCode() * 31 + mac.toUpperCase().hashCode();
    }
}

/*
 * Builds request URLs by choosing a row of URLS with the static NETWORK_MODE index and appending a
 * caller's suffix, so NETWORK_MODE must be set to a valid row index before getFormatUrl is called.
 */
package com.lanmevia.solarcloud.network;

public class SolarUrl {
    public static int NETWORK_MODE;
    public static int NETWORK_STATION;

    /**
     * Each row holds a host, optionally with a port, and an optional path segment; a null second
     * element means the host alone forms the root.
     */
    public static final String[][] URLS = { {"app.solar-monitor.example", null},
            {"node013.solar-host.example", "EDIMS-WebOwner"},
            {"node014.solar-host.example", "EDIMS-WebOwner"},
            {"192.168.180.28", "EDIMS-WebOwner"},
            {"192.168.162.30","EDIMS-WebOwner"},
            {"192.168.162.222","EDIMS-WebOwner"},
            {"192.168.162.145:8080", "EDIMS-WebOwner"}
    };

    private static String getRootUrl() {
        if (URLS[NETWORK_MODE][1] == null){
            return String.format("http://%s",URLS[NETWORK_MODE][0]);
        }

        return String.format("http://%s/%s", URLS[NETWORK_MODE][0], URLS[NETWORK_MODE][1]);
    }

    public static String getFormatUrl(String suffix){
        return getRootUrl() + suffix;
    }
}

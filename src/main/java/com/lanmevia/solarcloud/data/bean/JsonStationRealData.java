/*
 * Holds a station's real-time summary entries. getRealData sorts them in place and pads them with
 * "-" placeholders up to six summary slots. It also moves loadTime out of those slots to the end,
 * so getUpdateTime, which searches from the back, finds it first.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JsonStationRealData extends JsonBase {

    @SerializedName("data")
    public List<RealData> data;

    /**
     * Returns "name: value" for the last entry whose code is loadTime, or an empty string if there
     * is none. Needs data to be non-null.
     */
    public String getUpdateTime() {
        String updateTime = "";
        for (int i = data.size() - 1; i >= 0; i--) {
            if ("loadTime".equals(data.get(i).code)) {
                updateTime = data.get(i).name + ": " + data.get(i).value;
                break;
            }
        }
        return updateTime;
    }

    public static class RealData {
        @SerializedName("code")
        public String code;

        @SerializedName("unit")
        public String unit;

        @SerializedName("name")
        public String name;

        @SerializedName("order")
        public int order;

        @SerializedName("value")
        public String value;
    }

    /**
     * Number of summary slots getRealData fills.
     */
    private static final int SUMMARY_SHOW_NUMBER = 6;

    /**
     * Mutates and returns data itself. Example: orders 1 to 4 with loadTime at order 2 sort to A,
     * L, B, C, then pad to A, L, B, C, -, -. L is then swapped for a placeholder and appended,
     * giving A, -, B, C, -, - with L seventh. A loadTime past index five stays where it is.
     */
    public List<RealData> getRealData() {

        if (data != null) {
            Collections.sort(data, new Comparator<RealData>() {
                @Override
                public int compare(RealData realData, RealData other) {
                    int iResult = realData.order - other.order;

                    if (0 == iResult) {
                        return 0;
                    }

                    return iResult;
                }
            });
            if (data.size() > 0){
                // Starts at the current size, so lists already holding six or more entries get no
                // padding.
                for (int i = data.size(); i < SUMMARY_SHOW_NUMBER; i++) {
                    data.add(createRealData());
                }
                for (int i = 0; i < SUMMARY_SHOW_NUMBER; i++) {
                    if ("loadTime".equals(data.get(i).code)) {
                        RealData temp = data.get(i);
                        data.remove(i);
                        data.add(i, createRealData());
                        data.add(temp);
                        break;
                    }
                }
            } else {
                // An empty list gets six placeholders.
                for (int i = 0; i < SUMMARY_SHOW_NUMBER; i++) {
                    data.add(createRealData());
                }
            }
        } else {
            data = new ArrayList<RealData>();
            for (int i = 0; i < SUMMARY_SHOW_NUMBER; i++) {
                data.add(createRealData());
            }
        }
        return data;
    }

    /**
     * Placeholder with "-" as name and value; code stays null and order stays 0.
     */
    private RealData createRealData() {
        RealData tempRealdata = new RealData();
        tempRealdata.name = "-";
        tempRealdata.value = "-";
        return tempRealdata;
    }

}

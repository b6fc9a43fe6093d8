/*
 * Parses device history and reshapes it into chart series: after Gson fills data, a caller runs
 * decodeAndFillData and then reads the three getters. Entries are sorted by date, curve labels
 * come from the first entry with schemas, and each entry's values are appended to the list of the
 * label with the same name. The three private lists are shared state rebuilt on each decode, and a
 * null or empty data leaves them as they were.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarcloud.util.CheckUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * description : 解析设备历史数据
 */


public class JsonDeviceHistoryData extends JsonBase {

    @SerializedName("data")
    public List<HistoryData> data;

    public static class HistoryData {
        @SerializedName("date")
        public String date;
        @SerializedName("schemas")
        public List<MomentData> schemas;

        public static class MomentData {
            @SerializedName("value")
            public String value;
            @SerializedName("name")
            public String name;
            @SerializedName("code")
            public String code;
            @SerializedName("order")
            public int order;
        }
    }

    private List<String> mGridDataList = new ArrayList<>();//曲线框，如：AB线电压
    private List<String> mDateDataList = new ArrayList<>();//时间表，如：08：00
    private List<List<String>> mValueDataList = new ArrayList<>();//曲线框图表，如18.99，18.99，18.99，18.99，18.99

    /**
     * Order matters: labels must exist before fillValueData can match values to them, and sorting
     * first makes dates run left to right.
     */
    public void decodeAndFillData(){//数据成功后解析Json数据
        if(this.data != null && this.data.size() > 0) {
            sortDate();
            setGridDataList();
            fillValueData();
        }
    }

    /**
     * 按日期由远到近排序，使得数值由下图所示时间由左到右进行排列
     */
    private void sortDate() { //如：["00:00", "01:00", "02:00", "03:00"]
        Collections.sort(data, new Comparator<HistoryData>() {
            @Override
            public int compare(HistoryData o1, HistoryData o2) {
                // Plain string comparison, so the result is chronological only while every date
                // uses one fixed-width format such as 2016-09-08 10:00:53.
                int i = o1.date.compareTo(o2.date);
                if (i == 0) {
                    return 0;
                } else {
                    return i;
                }
            }
        });
    }

    /**
     * 取出所有的数据标签 [电网A：刻度，电网B：刻度，电网C：刻度]
     */
    private void setGridDataList() { //如["装置名称1",    "装置名称2"]

        if(mGridDataList == null){
            mGridDataList = new ArrayList<>();
        }

        // Looks at no more than the first five entries and stops at the first whose schemas pass
        // CheckUtil.checkListNotNull; if none pass, both lists end up empty.
        for(int i = 0; i < 5 && i < data.size(); i++) {//有数据的框内排序,   5根据情况修改

            if (data.get(i).schemas != null)
            Collections.sort(data.get(i).schemas, new Comparator<HistoryData.MomentData>() {
                @Override
                public int compare(HistoryData.MomentData o1, HistoryData.MomentData o2) {
                    // Ascending by order, so schemas with orders 3, 1, 2 end up as 1, 2, 3 and the
                    // labels follow that order.
                    int i = o1.order - o2.order;
                    if (i == 0) {
                        return 0;
                    } else {
                        return i;
                    }
                }
            });

            // Cleared on every pass so labels from a skipped entry never mix with those of the
            // chosen one.
            mGridDataList.clear();
            mValueDataList.clear();

            if(CheckUtil.checkListNotNull(data.get(i).schemas)){
                int schemaCount = data.get(i).schemas.size();
                for(int j = 0; j < schemaCount; j++){
                    mGridDataList.add(data.get(i).schemas.get(j).name);
                    // One empty value list per label at the same index, so mValueDataList index k
                    // belongs to label k.
                    mValueDataList.add(new ArrayList<String>());
                }
                break;
            }

        }
    }

    /**
     * 根据曲线标签将数值放入mValueDataList
     */
    private void fillValueData() {

        if(mDateDataList == null){
            mDateDataList = new ArrayList<>();
        }

        if(mValueDataList == null){
            mValueDataList = new ArrayList<>();
        }

        mDateDataList.clear();

        try {//返回的数据可能是不对称数据

            int dataCount = data.size();

            for (int i = 0; i < dataCount; i++) {
                //日期
                String substring = data.get(i).date.substring(11, 16); //格式 2016-09-08 10:00:53
                mDateDataList.add(substring);

                int schemaCount = data.get(i).schemas.size();
                //遍历曲线数据
                for (int j = 0; j < schemaCount; j++) {
                    //与框标签进行匹配
                    int size = mGridDataList.size();
                    // Each value goes to the first label with an equal name; a schema whose name
                    // matches no label is dropped, so value lists can be shorter than the date
                    // list.
                    for (int k = 0; k < size; k++) {
                        if (mGridDataList.get(k).equals(data.get(i).schemas.get(j).name)) {
                            //注意放入mValueDataList的位置

                            String format = String.format(Locale.CHINA,"%s",data.get(i).schemas.get(j).value);

                            mValueDataList.get(k).add(format);
                            break;
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            // A null schemas list or similar gap stops filling at that point, leaving values added
            // so far in place.
            e.printStackTrace();
        }
    }

    public List<String> getGridDataList() {
        // Returns the live list, so callers see later decodes and any change they make alters this
        // object's state.
        if(mGridDataList != null){
            return mGridDataList;
        } else {
            return  new ArrayList<>();
        }
    }

    public List<String> getDateDataList() {
        if(mGridDataList != null){
            return mDateDataList;
        } else {
            return  new ArrayList<>();
        }
    }

    public List<List<String>> getValueDataList() {
        if(mGridDataList != null){
            return mValueDataList;
        } else {
            return  new ArrayList<>();
        }
    }

}

/*
 * Plain holder for a device's name and serial number, plus a nested id and label pair describing
 * one reported data field.
 */
package com.lanmevia.solarcloud.data.model;

public class Device {
    public String name;
    public String sn;

    public static class Schemas {
        /**
         * schemas数据，反馈数据字段
         * "schemas":[{"id":1,"value":"三相电网A相电压"},
         {"id":2,"value":"三相电网B相电压"},
         {"id":3,"value":"三相电网C相电压"}
         ]
         */
        public int id;
        public String value;
    }
}

/*
 * Defines string keys for the device models that match fields in the configuration files, plus a
 * key for a device that cannot be identified. The nested DeviceType annotation has no members and
 * is kept only in source.
 */
package com.lanmevia.solarassist.device.solar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every member is a static constant or the nested annotation, so nothing here needs an instance.
 */
public class Solar {

    /**
     * With SOURCE retention the compiler drops this annotation, so it cannot be read through
     * reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {}
    /**
     * 与配置文件相对应的字段
     * -- 蜜蜂
     */
    public static final String MODEL_BEE = "bee";
    /**
     * -- EA3K HD
     */
    public static final String MODEL_EA3KHD = "ea3khd";

    /**
     * -- EA5K HD
     */
    public static final String MODEL_EA5KHD = "ea5khd";

    /**
     * -- GF500/3000W
     */
    public static final String MODEL_GF500_3000W = "gf500_3000w";

    /**
     * -- HORNET
     */
    public static final String MODEL_HORNET = "hornet";

    /**
     * EA1.5-20KTLSI_II
     */
    public static final String MODEL_EA1_5KTLSI_II = "ea1_5ktlsi_II";

    /**
     * EA1.5-20KTLSI
     */
    public static final String MODEL_EA1_5KTLSI = "ea1_5ktlsi";

    /**
     *  EA20-40KTLSI
     */
    public static final String MODEL_EA20_40KTLSI = "ea20_40ktlsi";

    /**
     * -- EA50KTLSI
     */
    public static final String MODEL_EA50KTLSI = "ea50ktlsi";

    /**
     * EAKTF
     */
    public static final String MODEL_EAKTF = "eaktf";

    /**
     * EAKMTCB
     */
    public static final String MODEL_EAKMTCB = "eakmtcb";

    /**
     * GF10-120k
     */
    public static final String MODEL_GF10_120K = "gf10_120k";
    /**
     * 无法识别的设备
     */
    public static final String MODEL_UNIDENTIFIABLE = "unidentifiable";
    /**
     * EA660
     */
    public static final String MODEL_EA660 = "ea660";

    /**
     * EA900
     */
    public static final String MODEL_EA900 = "ea900";
    /**
     * EA990
     */
    public static final String MODEL_EA990 = "ea990";
    /**
     * EABGDY
     */
    public static final String MODEL_EABGDY = "eabgdy";
}

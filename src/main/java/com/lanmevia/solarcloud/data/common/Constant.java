/*
 * Shared keys and codes used across screens. String constants name intent extras,
 * shared-preference files or entries, and a broadcast action. Int constants serve as activity
 * request and result codes, so a caller and the screen it starts agree on one value. The sender
 * and the receiver must both use the same constant, so changing a value breaks every pair that
 * relies on it, such as a result code checked in a caller's result handler.
 */
package com.lanmevia.solarcloud.data.common;

public class Constant {
    public static final String CURRENT_MODULE = "current_module";
    public static final String SHARED_CURRENT_MODULE = "shared_preferences_module";
    public static final String CURRENT_LANGUAGE = "current_language";
    public static final String SHARED_PREFERENCES_LANGUAGE = "shared_preferences_language";

    /**
     * 顶部刷新设备和电站的返回的码
     */
    public static final int STATION_REFRESH_CALLBACK_RESULT_CODE = 874;
    /**
     * The device add and refresh result codes sit next to each other (997 and 996) but are
     * distinct, so a receiver tells the two outcomes apart by comparing the code.
     */
    public static final int DEVICE_ADD_CALLBACK_RESULT_CODE = 997;
    public static final int DEVICE_REFRESH_CALLBACK_RESULT_CODE = 996;
    public static final String STATION = "station";
    public static final String DEVICE_DATA = "device_data";
    /**
     * device SN
     */
    public static final String DEVICE_SN = "device_sn";
    /**
     * device ID
     */
    public static final String DEVICE_ID = "device_id";
    /**
     * device name
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String STATION_SHARE = "station_share";
    /////////////////////////上次登陆的数据////////////////////////////
    public static final String SHARED_PREFERENCES_LOGIN_DATA = "shared_preferences_login_data";
    /**
     * USERNAME and PASSWORD are entry keys stored inside the login-data preference file named just
     * above, not the values themselves.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * login time
     */
    public static final String LOGIN_DATE_TIME = "login_date_time";
    ///////////////////////////电站、设备信息////////////////////////////
    public static final String STATION_DEVICE_TYPE = "station_device_type";
    /**
     * STATION_ID and CREATE_STATION_ID are separate keys, so a value put under one is not found by
     * a lookup under the other.
     */
    public static final String STATION_ID = "station_id";
    public static final String STATION_CODE = "station_code";
    public static final String STATION_NAME = "station_name";
    public static final String STATION_TYPE = "station_type";
    public static final String STATION_TYPE_ENUM = "station_type_enum";
    public static final String STATION_TEMPLATE_TYPE_DATA = "station_template_type_data";
    public static final String LOCATION_INFORMATION = "location_information";
    public static final String CREATE_STATION_INCREASE_DEVICE = "create_station_increase_device";
    /**
     * Unlike the other keys, this action string must match exactly in every sender and every
     * receiver filter that uses it.
     */
    public static final String CREATE_STATION_COMPLETE_BROADCAST_ACTION = "com.lanmevia.solarcloud.CREATE_STATION_FINISH";
    public static final String CREATE_STATION_ID = "create_station_id";
    /**
     * 增加从主界面选择电站，返回电站名字的标志
     */
    public static final String START_FOR_RESULT = "start_for_result";
    /**
     * Coordinate bounds in degrees: a value of 120 falls outside the latitude range of -90 to 90
     * but inside the longitude range of -180 to 180.
     */
    public static final int LATITUDE_MIN_VALUE = -90;//纬度最小值
    public static final int LATITUDE_MAX_VALUE = 90;//纬度最大值
    public static final int LONGITUDE_MIN_VALUE = -180;//经度最小值
    public static final int LONGITUDE_MAX_VALUE = 180;//经度最大值
    /**
     * 删除电站的时候 在电站详情发起的返回码
     */
    public static final int DELETE_STATION_TO_LIST = 6999;
    /**
     * 扫描二维码的请求码
     */
    public static final int SCAN_CODE_REQUEST_CODE = 8864;
    /**
     *  创建电站地图定位的请求码
     */
    public static final int CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE = 7626;
    /**
     * 创建电站地图定位成功的返回码
     */
    public static final int CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE = 6267;
    /**
     * 请求获取授权邮箱的跳转标记位
     */
    public static final int EMAIL_AUTHORIZATION = 7777;
    /**
     * 获取授权邮箱操作完毕之后返回的标记位
     */
    public static final int EMAIL_AUTHORIZATION_RESULT = 7778;

    /**
     * 创建电站 选择设备的标记位
     */
    public static final String CHOOSE_DEVICE = "choose_device";

}

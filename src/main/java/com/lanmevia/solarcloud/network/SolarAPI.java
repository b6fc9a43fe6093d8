/*
 * Builds and starts HTTP requests to a backend's login, account, friend, station, device, alarm,
 * energy, group and share endpoints, with one static method per call. Each request method passes
 * an endpoint path through SolarUrl.getFormatUrl to get the request address. It then carries its
 * arguments as form fields, as query parameters or as a JSON body, starts the request with the
 * caller's Callback, and returns the RequestCall. Most group and share methods go through the
 * private postForm helper instead of repeating those steps. scanNotice signs its request with
 * shaEncrypt, which hashes with SHA-1 and turns the digest into hex through bytes2Hex. The only
 * outside state read is the push client id that login takes from the AppContext singleton.
 */
package com.lanmevia.solarcloud.network;

import android.util.Log;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.data.bean.JsonInfoAdd;
import com.lanmevia.solarcloud.data.bean.JsonPersonInfo;
import com.lanmevia.solarcloud.data.model.DeviceInfo;
import com.lanmevia.solarcloud.data.model.DeviceType;
import com.lanmevia.solarcloud.data.model.Station;
import com.lanmevia.solarcloud.data.model.TemplateAttribute;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The class has no fields and no state of its own. Each method is static and stands alone, so
 * nothing here enforces an order between calls.
 */
public class SolarAPI {


    /**
     * Sends the username and password exactly as given, together with the fixed flag
     * saveToCookie=true. The validation code and the push client id are each added only when
     * present.
     */
    public static RequestCall login(String mUserName, String mPasswd, String mLoginValidCode, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/user/login.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("username", mUserName);
        parmas.put("password", mPasswd);
        // The validation code is added only when it is non-null and non-empty. A blank code entry
        // therefore omits the validCode field entirely instead of sending an empty value.
        if (mLoginValidCode != null && !"".equals(mLoginValidCode)) {
            parmas.put("validCode", mLoginValidCode);
        }
        parmas.put("saveToCookie", "true");
        AppContext appContext = AppContext.getInstance();
        // The push client id comes from the AppContext singleton and is attached only when it is
        // non-null. A login made before a client id exists simply carries no clientId field.
        if (appContext.getPushClientId() != null) {
            parmas.put("clientId", appContext.getPushClientId());
            Log.e("clientId === login ===", appContext.getPushClientId());
        }

        // Builds a form POST and starts it with execute(callback). The outcome arrives through the
        // callback rather than as a return value. The RequestCall is returned so the caller can
        // keep a handle on it, for example to cancel it. Every request method in this class ends
        // with this same build, execute and return sequence.
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Posts the given clientId to the add endpoint. unBindClientid sends the identical single
     * field to the delete endpoint, so the two calls differ only by path.
     */
    public static RequestCall bindClientid(String clientId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/user/getui/add.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("clientId", clientId);

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall unBindClientid(String clientId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/user/getui/delete.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("clientId", clientId);

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取验证码
     * @param callback
     * @return
     */
    public static RequestCall getCode(Callback callback) {
        // A plain GET with no parameters. The Callback type the caller supplies decides how the
        // response body is read.
        String url = SolarUrl.getFormatUrl("/common/ajax/validimg.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 注册
     * @param username
     * @param password
     * @param mobile
     * @param email
     * @param callback
     * @return
     */
    public static RequestCall register(String username, String password, String mobile, String email, Callback callback) {
        // All four values go into the form unchanged. Nothing is checked here, so any validation
        // of the fields is left to the caller.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/register.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("username", username);
        parmas.put("password", password);
        parmas.put("mobile", mobile);
        parmas.put("email", email);

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }





    /**
     * 检查版本更新
     */

    public static RequestCall CheckUpdate(Callback callback) {
        // A GET with no parameters. The version data comes back only through the callback.
        String url = SolarUrl.getFormatUrl("/common/ajax/mobile/version.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 获取站点筛选条件参考值
     *
     * @param callback
     * @return
     */
    public static RequestCall getStationList(int type, Callback callback) {
        // The int type is sent as a decimal string under systemType, so 3 becomes "3".
        // getStationListAll posts to the same endpoint without any systemType field.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/filter/list.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("systemType", type + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取站点所有条件参考
     *
     * @param callback
     * @return
     */
    public static RequestCall getStationListAll(Callback callback) {
        // Uses the same endpoint as getStationList but posts no fields, so the server sees no
        // systemType filter at all.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/filter/list.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 注销登录
     *
     * @param callback
     * @return
     */
    public static RequestCall logout(Callback callback) {
        // A GET with no parameters on the logout path.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/loginout.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取电站分享关系
     */
    public static RequestCall getShareStationList(int stationId, Callback callback) {
        // A GET whose stationId goes into the query string through addParams, as its decimal
        // string.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/shares.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).addParams("stationId", stationId + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 发送电站分享请求
     */
    public static RequestCall stationShare(int friendId, int selfId, Callback callback) {
        // Both ids are converted to decimal strings. For example, friendId 12 and selfId 7 post
        // friendId=12 and selfId=7.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/attached/ask.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("friendId", friendId + "");
        parmas.put("selfId", selfId + "");

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 用户取消分享
     */
    public static RequestCall cancelShare(int superId, int subId, Callback callback) {
        // Posts both superId and subId. cancelCollect uses the same endpoint but sends only subId.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/attached/abandom.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("superId", superId + "");
        parmas.put("subId", subId + "");

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 用户取消收藏
     */
    public static RequestCall cancelCollect(int subId, Callback callback) {
        // Uses the same endpoint as cancelShare, but superId is left out, so only subId reaches
        // the server.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/attached/abandom.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("subId", subId + "");

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取好友列表
     */
    public static RequestCall getFriendsList(Callback callback) {
        String url = SolarUrl.getFormatUrl("/ajax/user/attached/lists.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取请求列表
     */
    public static RequestCall getRequestList(Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/user/attached/requests.do");

        // A POST that carries no form fields.
        RequestCall requestCall = OkHttpUtils.post().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取个人信息
     */
    public static RequestCall getPersonInfo(Callback callback) {
        // A GET with no parameters.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/info.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 编辑并保存个人信息
     */
    public static RequestCall savePersonInfo(JsonPersonInfo.Person bean, Callback callback) {
        // Reads only nickName, mobile and email from the bean, and no other Person field is sent.
        // The bean must be non-null, since its fields are read directly.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/info/save.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("nickName", bean.nickName);
        parmas.put("mobile", bean.mobile);
        parmas.put("email", bean.email);

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 删除好友
     */
    public static RequestCall deleteFriend(int nums, Callback callback) {
        // The int argument nums is posted as friendId, in its decimal form.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/attached/delete.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("friendId", nums + "")
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /** 添加好友
     * @param str
     * @param callback
     * @return
     */
    public static RequestCall addFriend(String str, Callback callback) {
        // Posts the text argument as friendName, which is a name rather than the numeric id that
        // deleteFriend uses.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/attached/askfor.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("friendName", str)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 同意添加
     */
    public static RequestCall agreeFriend(String friendId, Callback callback) {
        // friendId is already a String here and is posted unchanged. refuseFriend sends the same
        // field to the refuse endpoint.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/attached/agree.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("friendId", friendId)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**拒绝添加
     */
    public static RequestCall refuseFriend(String friendId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/user/attached/refuse.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("friendId", friendId)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取邮箱验证码
     */
    public static RequestCall getEmailCode(String email, Callback callback) {
        // Posts the email address as the only field.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/email/active.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("email", email)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 邮箱验证
     */
    public static RequestCall authorizeEmail(String code, Callback callback) {
        // The code argument is posted under the key verifyCode.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/email/verify.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("verifyCode", code)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 找回密码
     */
    public static RequestCall findPassword(String str, String validCode, Callback callback) {
        // Posts str as username together with the validCode.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/password/back.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("username", str).addParams("validCode", validCode)
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 重置密码
     */
    public static RequestCall resetPassword(String str, String password, String password_again, String code, Callback callback) {
        // Sends four fields: password_again goes under againpsw and the code goes under
        // verifyCode. modifyPassword sends its code under validCode instead.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/password/resert.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("username", str);
        parmas.put("password", password);
        parmas.put("againpsw", password_again);
        parmas.put("verifyCode", code);

        RequestCall requestCall = OkHttpUtils.post().params(parmas).url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 修改密码
     */
    public static RequestCall modifyPassword(String oldPswd, String newPswd, String NewPswd_again, String code, Callback callback) {
        // Posts oldpsw, password, againpsw and validCode. Matching the two new passwords is not
        // checked here.
        String url = SolarUrl.getFormatUrl("/common/ajax/user/password/save.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("oldpsw", oldPswd);
        parmas.put("password", newPswd);
        parmas.put("againpsw", NewPswd_again);
        parmas.put("validCode", code);

        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }



    /**
     * 电站模板
     *
     * @param systemType
     * @param callback
     * @return
     */
    public static RequestCall getStationTemplate(int systemType, Callback callback) {
        // A GET with systemType as a decimal query parameter.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/templates/detail.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).addParams("systemType", systemType + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 创建电站
     *
     * @param station
     * @param callback
     * @return
     */
    public static RequestCall createStation(Station station, Callback callback) {
        // Uses the same modify endpoint as editStationInfo. It differs by sending systemType "1"
        // with empty station ids, where the edit call sends the real id. The Station's string
        // fields are sent as they are, and its template is converted with +"".
        String url = SolarUrl.getFormatUrl("/common/ajax/station/info/modify.do");


        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType", "1");
        // Both id fields, params[stationId] and stationId, are set to the empty string for
        // creation.
        parmas.put("params[stationId]", "");
        parmas.put("params[stationName]", station.stationName);
        parmas.put("params[template]", station.template + "");
        parmas.put("params[address]", station.address);
        parmas.put("params[longitude]", station.longitude);
        parmas.put("params[latitude]", station.latitude);
        parmas.put("params[schemas]", station.schemas);
        parmas.put("params[timeZone]", station.timezone);
        parmas.put("params[areaId]", station.areaId);
        parmas.put("stationId", "");
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 创建ups电站
     * @param station
     * @param callback
     * @return
     */
    public static RequestCall creatUpsStation(Station station, Callback callback) {
        // Same endpoint and field layout as createStation, but with systemType "3". The schemas
        // field is fixed to the literal "[]" instead of station.schemas.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/info/modify.do");


        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType", "3");
        parmas.put("params[stationId]", "");
        parmas.put("params[stationName]", station.stationName);
        parmas.put("params[template]", station.template + "");
        parmas.put("params[address]", station.address);
        parmas.put("params[longitude]", station.longitude);
        parmas.put("params[latitude]", station.latitude);
        // The string "[]" replaces whatever schemas the Station holds.
        parmas.put("params[schemas]","[]");
        parmas.put("params[timeZone]", station.timezone);
        parmas.put("params[areaId]", station.areaId);
        parmas.put("stationId", "");
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 切换语言
     * @param languageId 语言id
     * @param callback
     * @return
     */
    public static RequestCall setLanguageId(int languageId, Callback callback) {
        // languageId is sent as a decimal string, so 2 becomes "2".
        String url = SolarUrl.getFormatUrl("/common/ajax/language/resert.do");

        RequestCall requestCall = OkHttpUtils.post().addParams("languageId", languageId + "")
                .url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 编辑电站模板属性
     *
     * @return
     */
    public static RequestCall editTemplateProperty(int stationId, List<TemplateAttribute> schemas, Callback callback) {
        // Sends stationId plus one form field per attribute. Each field key is built as
        // params[sche_<id>] and its value is the attribute's value. schemas must be non-null, and
        // an empty list posts only stationId.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/schemas/edit.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("stationId", stationId + "");
        // Each iteration adds one key. For example, ids 7 and 9 with values "5" and "on" give
        // params[sche_7]=5 and params[sche_9]=on. If two attributes share an id, the HashMap keeps
        // only the later value.
        for (int i = 0, size = schemas.size(); i < size; i++) {
            parmas.put("params[sche_" + schemas.get(i).id + "]", schemas.get(i).value);
        }
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 根据采集器序列号获取设备列表
     *
     * @param callback
     * @return
     */
    public static RequestCall getDevicesByCollector(String code, int doType, Callback callback) {
        // The code argument is posted as sn, and doType as its decimal string under snType.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/check.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("sn", code)
                .addParams("snType", doType + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * A GET with stationId as its query parameter.
     */
    public static RequestCall getDeviceListData(int stationId, Callback callback) {

        String url = SolarUrl.getFormatUrl("/common/ajax/device/tree.do");
        RequestCall requestCall = OkHttpUtils.get().url(url).addParams("stationId", stationId + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * A GET with no parameters on the device categories path.
     */
    public static RequestCall getDeviceTypeGroup(Callback callback) {

        String url = SolarUrl.getFormatUrl("/common/ajax/device/categorys.do");
        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 编辑装置信息
     *
     * @param callback
     * @return
     */
    public static RequestCall deviceInforEdit(int deviceId, String deviceName, int categoryId, int systemType, Callback callback) {
        // Posts deviceId, deviceName, categoryId and systemType. Each of the three ints becomes
        // its decimal string.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/edit.do");
        Map<String, String> parmas = new HashMap<>();
        parmas.put("deviceId", deviceId + "");
        parmas.put("deviceName", deviceName);
        parmas.put("categoryId", categoryId + "");
        parmas.put("systemType", systemType + "");
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 添加装置
     *
     * @param callback
     * @return
     */
    public static RequestCall newDevice(int stationId, int deviceType, String deviceSn, Callback callback) {
        // Posts deviceSn, stationId and deviceType to the add endpoint. addNewDevice sends the
        // same first two fields to the bySn endpoint, but with snType instead of deviceType.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/add.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("deviceSn", deviceSn).addParams("stationId", stationId + "")
                .addParams("deviceType", deviceType + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Shares deviceSn and stationId with newDevice, but targets the bySn path and sends snType.
     */
    public static RequestCall addNewDevice(int stationId, int snType, String deviceSn, Callback callback){
        String url = SolarUrl.getFormatUrl("/common/ajax/device/info/bySn.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("deviceSn", deviceSn).addParams("stationId", stationId + "")
                .addParams("snType", snType + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 添加设备
     * @param bean
     * @param callback
     * @return
     */
    public static RequestCall addDeviceInfo(JsonInfoAdd bean, Callback callback){
        // The only method here that sends a JSON body rather than form fields. The whole bean is
        // serialized by Gson and posted as a raw string with an application/json UTF-8 media type.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/info/add.do");

        Gson gson = new Gson();
        // Gson serializes the bean's fields by their Java names unless its declared fields say
        // otherwise, so renaming fields in JsonInfoAdd changes the JSON that is sent.
        String jsonData = gson.toJson(bean);
        RequestCall requestCall = OkHttpUtils.postString().url(url).content(jsonData)
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * The int argument nums is posted as deviceId.
     */
    public static RequestCall deleteDevice(int nums, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/device/del.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("deviceId", nums + "").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Only the bean's devices string is sent, and no other DeviceType field reaches the server.
     */
    public static RequestCall editDeviceType(DeviceType bean, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/device/category/edit.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("devices", bean.devices).build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 批量新增装置
     *
     * @param bean
     * @param callback
     * @return
     */
    public static RequestCall increaseDevice(DeviceInfo bean, Callback callback) {
        // Posts stationId, devices, categoryId and schemas from the bean. editDeviceInfo sends
        // these same four fields to the modify endpoint.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/multi/add.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("stationId", bean.stationId+"");
        parmas.put("devices", bean.devices);
        parmas.put("categoryId", bean.categoryId+"");
        parmas.put("schemas", bean.schemas);
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 删除电站
     * @param stationId 电站id
     * @param systemType 电站类型
     * @param callback
     * @return
     */
    public static RequestCall deleteStation(int stationId, int systemType, Callback callback) {
        // Posts stationId and systemType, both as decimal strings.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/del.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("stationId", stationId + "").addParams("systemType", systemType + "")
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * A GET with systemType fixed to "1". getEciqDeviceList calls the same path with systemType
     * "3".
     */
    public static RequestCall getDeviceList(int stationId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/device/getList.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).addParams("stationId", stationId + "").addParams("systemType", "1").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * ECIQ设备列表获取
     * @param stationId
     * @param callback
     * @return
     */
    public static RequestCall getEciqDeviceList(int stationId,int parentId, Callback callback) {
        // Adds systemType "3", the fixed groupCode "subDevices" and the given parentId on top of
        // stationId. For example, station 4 and parent 10 give stationId=4, systemType=3,
        // groupCode=subDevices and parentId=10.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/getList.do");

        RequestCall requestCall = OkHttpUtils.get().url(url).addParams("stationId", stationId + "")
                .addParams("systemType", "3")
               . addParams("groupCode","subDevices")
                .addParams("parentId",parentId+"").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * A POST with stationId and systemType fixed to "1".
     */
    public static RequestCall getStationRealData(int stationId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/station/getReal.do");

        RequestCall requestCall = OkHttpUtils.post().url(url).addParams("stationId", stationId + "").addParams("systemType", "1").build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * The query string is concatenated into the path before getFormatUrl, so dateTime is inserted
     * as is. It must already be in a form a query string can carry. For example, stationId 12
     * gives /common/ajax/station/getLines.do?stationId=12&systemType=1&date= followed by dateTime.
     */
    public static RequestCall getLineChartData(int stationId, String dateTime, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/station/getLines.do" + "?stationId=" + stationId + "&systemType=1&date=" + dateTime);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }


    /**
     * 查找字典
     *
     * @param key
     * @param callback
     * @return
     */
    public static RequestCall getDictionary(String key, Callback callback) {
        // The key is appended to the query string unchanged. getDictionaryList builds the same
        // query on its list path.
        String url = SolarUrl.getFormatUrl("/common/ajax/dictionary.do" + "?" + "key=" + key);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 查找字典
     *
     * @param key
     * @param callback
     * @return
     */
    public static RequestCall getDictionaryList(String key, Callback callback) {
        // Same key=... query as getDictionary, but on the dictionary list endpoint.
        String url = SolarUrl.getFormatUrl("/common/ajax/dictionary/list.do" + "?" + "key=" + key);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 获取区域树列表
     *
     * @param callback
     * @return
     */
    public static RequestCall getAreaTreeList(Callback callback) {
        // A GET with no parameters.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/area/tree.do");

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 电站月份日月曲线数据
     *
     * @param stationId
     * @param date：月份
     * @param callback
     * @return
     */
    public static RequestCall getStationMonthData(int stationId, String date, Callback callback) {
        // The path and query are built as one string. For example, stationId 5 gives
        // /ajax/energy/daily/plant.do?stationId=5&date= followed by the date text, unchanged.
        String url = SolarUrl.getFormatUrl("/ajax/energy/daily/plant.do" + "?stationId=" + stationId+"&date=" + date);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 电站年份曲线数据
     *
     * @param stationId
     * @param date：年份
     * @param callback
     * @return
     */
    public static RequestCall getStationYearData(int stationId, String date, Callback callback) {
        // Same layout as getStationMonthData, but on the monthly plant path.
        String url = SolarUrl.getFormatUrl("/ajax/energy/monthly/plant.do" + "?stationId=" + stationId+"&date=" + date);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 电站总计曲线数据
     *
     * @param stationId
     * @param callback
     * @return
     */
    public static RequestCall getStationAllData(int stationId, Callback callback) {
        // Sends only stationId, with no date, to the annually station path.
        String url = SolarUrl.getFormatUrl("/ajax/energy/annually/station.do" + "?stationId=" + stationId);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getDeviceRealtimeData(int stationId, int deviceId, Callback callback) {
        // The query carries stationId, systemType fixed to 1, and deviceId.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/getReal.do" + "?stationId=" + stationId + "&systemType=1&deviceId=" + deviceId);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getDeviceHistoryData(int stationId, int deviceId, String date, Callback callback) {
        // Same query as getDeviceRealtimeData plus date, which is appended unchanged, on the
        // getLog path.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/getLog.do" + "?stationId=" + stationId + "&systemType=1&deviceId=" + deviceId + "&date=" + date);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getStationBaseData(int stationId, Callback callback) {
        // Includes systemType=1. getStationBaseCommon requests the same path without it.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/baseinfo.do" + "?stationId=" + stationId + "&systemType=1");

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    /**
     * The same baseinfo request as getStationBaseData, but with no systemType parameter.
     */
    public static RequestCall getStationBaseCommon(int stationId, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/station/baseinfo.do" + "?stationId=" + stationId);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * 编辑电站信息
     * @param station
     * @param callback
     * @return
     */
    public static RequestCall editStationInfo(Station station, Callback callback) {
        // Sends the Station's real id both as params[stationId] and as stationId, with systemType
        // "1" and the Station's own schemas. The field set otherwise matches createStation.
        String url = SolarUrl.getFormatUrl("/common/ajax/station/info/modify.do");


        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType","1");
        parmas.put("params[stationId]", station.stationId+"");
        parmas.put("params[stationName]", station.stationName);
        parmas.put("params[template]", station.template+"");
        parmas.put("params[areaId]", station.areaId);
        parmas.put("params[address]", station.address);
        parmas.put("params[longitude]", station.longitude);
        parmas.put("params[latitude]", station.latitude);
        parmas.put("params[schemas]", station.schemas);
        parmas.put("params[timeZone]", station.timezone);
        parmas.put("stationId",station.stationId+"");
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * The edit counterpart of creatUpsStation. It sends systemType "3", fixes the schemas to "[]",
     * and sends the real id in both id fields.
     */
    public static RequestCall editUpsStationInfo(Station station, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/station/info/modify.do");


        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType","3");
        parmas.put("params[stationId]", station.stationId+"");
        parmas.put("params[stationName]", station.stationName);
        parmas.put("params[template]", station.template+"");
        parmas.put("params[areaId]", station.areaId);
        parmas.put("params[address]", station.address);
        parmas.put("params[longitude]", station.longitude);
        parmas.put("params[latitude]", station.latitude);
        parmas.put("params[schemas]", "[]");
        parmas.put("params[timeZone]", station.timezone);
        parmas.put("stationId",station.stationId+"");
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getDeviceType(Callback callback) {
        // A GET with no parameters on the device types path.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/getTypes.do");

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getDeviceInfo(int deviceid, Callback callback) {
        // deviceid is appended as the deviceId query value.
        String url = SolarUrl.getFormatUrl("/common/ajax/device/base/info.do" + "?deviceId=" + deviceid);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Posts the same four fields as increaseDevice, but to the modify path.
     */
    public static RequestCall editDeviceInfo( DeviceInfo bean, Callback callback) {
        String url = SolarUrl.getFormatUrl("/common/ajax/device/modify.do");

        Map<String, String> parmas = new HashMap<>();
        parmas.put("stationId", bean.stationId + "");
        parmas.put("devices", bean.devices);
        parmas.put("categoryId", bean.categoryId + "");
        parmas.put("schemas", bean.schemas);

        RequestCall requestCall = OkHttpUtils.post().params(parmas).url(url).build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getStationRealAlert(int stationId, Callback callback) {
        // A GET for one station's current alarms, keyed by stationId.
        String url = SolarUrl.getFormatUrl("/common/ajax/alarm/real.do" + "?stationId=" + stationId);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getStationPageAlert(int stationId, int pageIndex, int size, int snType,Callback callback) {
        // Pages the current alarms, with snType sent under the query key systemType. For example,
        // station 3, page 1, size 20 and type 1 give
        // ?stationId=3&pageIndex=1&pageSize=20&systemType=1.
        String url = SolarUrl.getFormatUrl("/common/ajax/alarm/page/real.do" + "?stationId=" + stationId + "&pageIndex="+pageIndex+"&pageSize=" + size+"&systemType="+snType);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getDevicePageAlert(int stationId, int pageIndex, int size, int deviceId, int snType,Callback callback) {
        // Adds deviceId to the station query. The empty string literal in the concatenation adds
        // nothing, so the result reads ...&deviceId=8&pageIndex=... with no gap.
        String url = SolarUrl.getFormatUrl("/common/ajax/alarm/page/real.do" + "?stationId=" + stationId + "&deviceId="+deviceId+"&" +
                "" + "pageIndex="+pageIndex+"&pageSize=" + size+"&systemType="+snType);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    public static RequestCall getDevicePageHisoryAlert(int pageIndex, int pageSize,int deviceId,String searchDate,Callback callback) {
        // Pages the alarm log for one device, filtered by searchDate, which is appended unchanged.
        // No stationId or systemType is sent.
        String url = SolarUrl.getFormatUrl("/common/ajax/alarm/page/log.do" + "?deviceId="+deviceId+"&" +
                "" + "pageIndex="+pageIndex+"&pageSize=" + pageSize+ "&searchDate=" +searchDate);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getUserPageAlert(int pageIndex, int size,Callback callback) {
        // Sends only pageIndex and pageSize, with no station, device or type filter.
        String url = SolarUrl.getFormatUrl("/common/ajax/alarm/page/real.do" + "?pageIndex="+pageIndex+"&pageSize=" + size);

        RequestCall requestCall = OkHttpUtils.get().url(url)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }






    /**
     * 我的群组:用户的汇总电站列表
     */
    public static RequestCall getUserGroup(Callback callback) {
        // Passes an empty, non-null map, so postForm sends the POST with no form fields.
        return postForm("/common/ajax/user/group/list.do", new HashMap<String, String>(), callback);
    }

    /**
     * The stationName argument is posted under the key groupName, together with systemType and
     * stationId.
     */
    public static RequestCall getGroupEdit(int systemType, int stationId, String stationName, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType", systemType + "");
        parmas.put("stationId", stationId + "");
        parmas.put("groupName", stationName);
        return postForm("/common/ajax/user/group/edit.do", parmas, callback);
    }

    /**
     * Posts systemType and the name as groupName, without any stationId.
     */
    public static RequestCall addGroup(int systemType, String stationName, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("systemType", systemType + "");
        parmas.put("groupName", stationName);
        return postForm("/common/ajax/user/group/add.do", parmas, callback);
    }

    /**
     * Posts superId as the only field.
     */
    public static RequestCall getGroupInfor(int superId, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("superId", superId + "");
        return postForm("/common/ajax/user/group/info.do", parmas, callback);
    }

    /**
     * The stationId argument is posted as subId, alongside systemType and superId.
     */
    public static RequestCall cancelGroupCollect(int stationId, int systemType, int superId, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("subId", stationId + "");
        parmas.put("systemType", systemType + "");
        parmas.put("superId", superId + "");
        return postForm("/common/ajax/user/group/cancel.do", parmas, callback);
    }

    /**
     * 别人请求挂到我电站下的分享
     */
    public static RequestCall getShareRequest(Callback callback) {
        // A POST with no form fields, sent through postForm.
        return postForm("/common/ajax/user/share/request/list.do", new HashMap<String, String>(), callback);
    }

    /**
     * Accepting sends subId, superId and groupId. refuseRequest sends only the first two.
     */
    public static RequestCall acceptedRequest(int subId, int superId, int groupId, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("subId", subId + "");
        parmas.put("superId", superId + "");
        parmas.put("groupId", groupId + "");
        return postForm("/common/ajax/user/share/request/accept.do", parmas, callback);
    }

    /**
     * Posts subId and superId to the refuse path.
     */
    public static RequestCall refuseRequest(int subId, int superId, Callback callback) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("subId", subId + "");
        parmas.put("superId", superId + "");
        return postForm("/common/ajax/user/share/request/refuse.do", parmas, callback);
    }

    /**
     * Shared tail for the group and share calls. It resolves the path through getFormatUrl, posts
     * the map as form fields, starts the request and returns the RequestCall. The map should be
     * non-null, which is why callers with no fields pass an empty HashMap.
     */
    private static RequestCall postForm(String path, Map<String, String> parmas, Callback callback) {
        RequestCall requestCall = OkHttpUtils.post().url(SolarUrl.getFormatUrl(path)).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Posts qrcodeId and tsCode with a sign field. The sign is the SHA-1 hex of three strings
     * joined in sorted order: the literal QRCODE_SIGN_SALT, tsCode without its first two
     * characters, and qrcodeId.
     */
    public static RequestCall scanNotice(String qrcodeId, String tsCode, Callback callback) {
         String url = SolarUrl.getFormatUrl("/common/ajax/user/qrcode/scanned.do");
        // Drops the first two characters of tsCode, so "AB123" becomes "123". A tsCode shorter
        // than two characters throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException. The stripped value is used only for the signature, while the form
        // sends the full tsCode.
        String tscode = tsCode.substring(2);
        List<String> arr = new ArrayList<>();
        arr.add("QRCODE_SIGN_SALT");
        arr.add(tscode);
        arr.add(qrcodeId);
        // Sorts the three parts in ascending String.compareTo order, which compares UTF-16 code
        // units, so uppercase letters sort before lowercase. For example, "b", "a" and "C" end up
        // as "C", "a", "b".
        Collections.sort(arr, new Comparator<String>() {//按字典序排序
            @Override
            public int compare(String o1, String o2) {
                if (o1.compareTo(o2) > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // Joins the three sorted parts with no separator. For example, "C", "a" and "b" give
        // "Cab", and that string is what shaEncrypt hashes.
        String str = arr.get(0)+arr.get(1)+arr.get(2);


        Map<String, String> parmas = new HashMap<>();
        parmas.put("qrcodeId", qrcodeId);
        parmas.put("tscode", tsCode);
        // The sign value is the 40-character lowercase hex digest of the joined string.
        parmas.put("sign", shaEncrypt(str));
        RequestCall requestCall = OkHttpUtils.post().url(url).params(parmas).build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Hashes the string's bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
     * characters through bytes2Hex.
     */
    public static String shaEncrypt(String str){
        // getBytes() without arguments uses the platform default charset. Non-ASCII text therefore
        // hashes differently if the peer encodes it another way.
        byte[] input = str.getBytes();
        try {
            // 获得SHA-1算法
            MessageDigest MD5 = MessageDigest.getInstance("SHA-1");
            // 将input字节数据加入摘要计算
            MD5.update(input);
            // 生成input摘要计算结果的字节数组,字节数组长度取决于摘要算法的长度
            byte[] output = MD5.digest();
            // 将字节转换成字符串
            return bytes2Hex(output);
        } catch (NoSuchAlgorithmException e) {
            // Returns null if the runtime has no SHA-1 provider, and callers receive that null as
            // the result.
            return null;
        }
    }

    /**
     * Turns each byte into exactly two lowercase hex digits and joins them in order. The result is
     * twice as long as the array, and an empty array gives "".
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255 before formatting. Without it,
            // byte -1 would become the int -1 and print as "ffffffff" instead of "ff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // toHexString omits leading zeros, so values below 16 get a "0" prefix. For example,
            // byte 10 gives "a", which is padded to "0a".
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}

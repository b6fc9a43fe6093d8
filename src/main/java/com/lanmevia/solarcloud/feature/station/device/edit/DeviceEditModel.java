/*
 * Runs the device info, device type list and device edit requests through SolarAPI, parses each
 * reply with GsonUtils and stores the parsed object in a field before handing its code and message
 * to the NetworkCallback. The getters then read from the stored info and type objects, falling
 * back to empty values while a reply is missing or has no data. Each request assigns its handle to
 * mRequest, so a later request overwrites an earlier one's handle. getPosition needs both the info
 * and the type replies to be stored.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import android.util.Log;

import com.lanmevia.solarcloud.base.original.BaseModel;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDeviceInfo;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.model.DeviceInfo;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DeviceEditModel extends BaseModel implements DeviceEditContract.Model {
    private static final String TAG = DeviceEditModel.class.getSimpleName();
    /**
     * -1 in either id means no id was given; checkStationId and checkDeviceId test for exactly
     * that value.
     */
    private int mStationId;
    private int mDeviceId;
    private JsonDeviceInfo mDeviceInfo;
    private JsonDeviceType mDeviceType;
    private JsonBase mBaseResult;

    public DeviceEditModel(int stationId, int deviceId) {
        this.mStationId = stationId;
        this.mDeviceId = deviceId;
    }

    @Override
    public boolean checkStationId() {
        return mStationId != -1;
    }

    @Override
    public boolean checkDeviceId() {
        return mDeviceId != -1;
    }

    @Override
    public void getDeviceInfo(final NetworkCallback callback) {
        // onResponse stores the parsed reply in mDeviceInfo before calling back, so getDeviceName
        // and getSchemaList already see it from inside the callback's onResponse.
        mRequest = SolarAPI.getDeviceInfo(mDeviceId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mDeviceInfo = GsonUtils.toBean(JsonDeviceInfo.class, response);
                int code = getResponseCode(mDeviceInfo);
                String message = getResponseMessage(mDeviceInfo);
                callback.onResponse(code, message);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter();
            }
        });
    }

    @Override
    public String getDeviceName() {
        if (mDeviceInfo != null && mDeviceInfo.data != null) {
            return mDeviceInfo.data.deviceName;
        } else {
            // An empty name instead of null lets the view set it directly when no reply, or one
            // without data, is stored.
            return "";
        }
    }

    @Override
    public List<JsonDeviceInfo.DeviceInfo.Schema> getSchemaList() {
        if (mDeviceInfo != null && mDeviceInfo.data != null) {
            return mDeviceInfo.data.schemas;
        } else {
            // A new empty list stands in when no reply is stored, so this branch never returns
            // null.
            return new ArrayList<>();
        }
    }

    @Override
    public void getDeviceType(final NetworkCallback callback) {
        mRequest = SolarAPI.getDeviceType(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mDeviceType = GsonUtils.toBean(JsonDeviceType.class, response);
                int code = getResponseCode(mDeviceType);
                String message = getResponseMessage(mDeviceType);
                callback.onResponse(code, message);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter();
            }
        });
    }

    @Override
    public int getPosition() {
        // Falls back to index 0, the first type, when either reply is missing.
        if (mDeviceInfo == null || mDeviceInfo.data == null ||
                mDeviceType == null || mDeviceType.data == null)
            return 0;

        // Linear search for the type whose id equals the device's categoryId; e.g. categoryId 7
        // with type ids [3, 7, 9] gives 1. With no match the loop ends and 0 is returned, so the
        // spinner shows the first type.
        for (int i = 0; i < mDeviceType.data.size(); i++) {
            if (mDeviceInfo.data.categoryId == mDeviceType.data.get(i).id)
                return i;
        }
        return 0;
    }

    @Override
    public List<JsonDeviceType.DeviceType> getDeviceTypeList() {
        if (mDeviceType != null && mDeviceType.data != null) {
            return mDeviceType.data;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void editDeviceInfo(DeviceInfo deviceInfo, final NetworkCallback callback) {
        // The edit reply carries only code and message, so it is parsed as JsonBase into
        // mBaseResult.
        mRequest = SolarAPI.editDeviceInfo(deviceInfo, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mBaseResult = GsonUtils.toBean(JsonBase.class, response);
                int code = getResponseCode(mBaseResult);
                String message = getResponseMessage(mBaseResult);
                callback.onResponse(code, message);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                callback.onAfter();
            }
        });
    }
}

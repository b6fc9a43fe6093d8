/*
 * Declares the three roles of the device edit screen: the View shows a device name, its schema
 * list and a type spinner, and reports loading and success; the Presenter starts the info load and
 * the edit; the Model holds the ids, runs the requests and keeps their parsed replies for the
 * getters to read.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import com.lanmevia.solarcloud.base.original.IBasePresenter;
import com.lanmevia.solarcloud.base.original.IBaseView;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonDeviceInfo;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.model.DeviceInfo;

import java.util.List;

public interface DeviceEditContract {
    interface View extends IBaseView {
        void setDeviceName(String deviceName);

        void setSchemaList(List<JsonDeviceInfo.DeviceInfo.Schema> schemaList);

        void refreshSpinner(int position, List<JsonDeviceType.DeviceType> deviceTypeList);

        void setLoadingIndicator(boolean active);

        void editSuccess();
    }

    interface Presenter<T> extends IBasePresenter<T> {
        void getDeviceInfo();

        void editDeviceInfo(DeviceInfo deviceInfo);
    }

    interface Model {
        boolean checkStationId();

        boolean checkDeviceId();

        void getDeviceInfo(NetworkCallback callback);

        /**
         * In the shown model these getters read the reply stored by the last finished request, so
         * they give useful values only from within or after that request's callback.
         */
        String getDeviceName();

        List<JsonDeviceInfo.DeviceInfo.Schema> getSchemaList();

        void getDeviceType(NetworkCallback callback);

        /**
         * Index into getDeviceTypeList of the device's current type, as passed to refreshSpinner.
         */
        int getPosition();

        List<JsonDeviceType.DeviceType> getDeviceTypeList();

        void editDeviceInfo(DeviceInfo deviceInfo, NetworkCallback callback);

        void cancelCurrentRequest();
    }
}

/*
 * Drives the device edit screen: getDeviceInfo starts the info request, whose successful reply
 * fills the name and schema list and chains the type request, whose reply selects and fills the
 * spinner. Each callback touches the view only while isViewAttach reports it attached, reaching it
 * through mViewRef. editDeviceInfo sends the edited info and tells the view of success; network
 * errors show a toast. The model is created here from the two ids and belongs to this presenter.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BasePresenter;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonDeviceInfo;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.model.DeviceInfo;

import java.util.List;

public class DeviceEditPresenter extends BasePresenter<DeviceEditContract.View>
        implements DeviceEditContract.Presenter<DeviceEditContract.View> {
    private DeviceEditContract.Model mModel;

    /**
     * 构造器
     *
     * @param stationId 电站的ID
     * @param deviceId  设备的ID
     */
    public DeviceEditPresenter(int stationId, int deviceId) {
        // The presenter builds its own model, so the ids stay fixed for its lifetime.
        mModel = new DeviceEditModel(stationId, deviceId);
    }

    @Override
    public void getDeviceInfo() {
        // With deviceId -1 nothing is requested and no callback runs, so nothing here turns the
        // loading indicator off.
        if (mModel.checkDeviceId()) {
            mModel.getDeviceInfo(mInfoCallback);
        }
    }

    @Override
    public void editDeviceInfo(DeviceInfo deviceInfo) {
        // The result goes to mEditCallback, which neither shows nor hides the loading indicator.
        mModel.editDeviceInfo(deviceInfo, mEditCallback);
    }

    @Override
    public void cancelCurrentRequest() {
        mModel.cancelCurrentRequest();
    }

    /**
     * Callback for the info request. Its onAfter is empty because the type request it starts keeps
     * loading going. The indicator is turned off here only on error or a failed response check, and otherwise in
     * mTypeCallback.onAfter.
     */
    private NetworkCallback mInfoCallback = new NetworkCallback() {
        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);

                // hide the loading indicator when network loading failed
                mViewRef.get().setLoadingIndicator(false);
            }
        }

        @Override
        public void onResponse(int code, String message) {
            if (checkResponseState(code, message)) {
                if (isViewAttach()) {
                    // get device type info and view will be refreshed later
                    mModel.getDeviceType(mTypeCallback);

                    // The type request has already been started and has replaced the model's
                    // request handle; its reply later picks the spinner position from the info
                    // stored before this callback ran.
                    String deviceName = mModel.getDeviceName();
                    mViewRef.get().setDeviceName(deviceName);

                    List<JsonDeviceInfo.DeviceInfo.Schema> schemaList = mModel.getSchemaList();
                    mViewRef.get().setSchemaList(schemaList);
                }
            } else if (isViewAttach()) {
                mViewRef.get().setLoadingIndicator(false);
            }
        }

        @Override
        public void onAfter() {
        }
    };

    private NetworkCallback mTypeCallback = new NetworkCallback() {
        @Override
        public void onError() {
            // A failed type request keeps the name and schemas already shown; onAfter still hides
            // the indicator.
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int code, String message) {
            if (checkResponseState(code, message)) {
                if (isViewAttach()) {
                    int position = mModel.getPosition();
                    List<JsonDeviceType.DeviceType> deviceTypeList = mModel.getDeviceTypeList();
                    mViewRef.get().refreshSpinner(position, deviceTypeList);
                }
            }
        }

        @Override
        public void onAfter() {
            // Runs after both success and error, so this is where the chained info-then-type load
            // ends its indicator.
            if (isViewAttach()) {
                mViewRef.get().setLoadingIndicator(false);
            }
        }
    };

    private NetworkCallback mEditCallback = new NetworkCallback() {
        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int code, String message) {
            if (checkResponseState(code, message)) {
                if (isViewAttach()) {
                    mViewRef.get().editSuccess();
                }
            }
        }

        @Override
        public void onAfter() {
        }
    };
}

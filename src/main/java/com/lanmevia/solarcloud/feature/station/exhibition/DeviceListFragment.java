/*
 * Loads the device list of one station from SolarAPI and shows it through DeviceListAdapter, with
 * a text search and a collector-state spinner as filters. The full last response is kept in
 * mReserveData. mDataList is the filtered copy that the adapter shares, so every filter clears and
 * refills it and then notifies the adapter. Station id, type and template code come from the
 * fragment arguments, and initData starts the first load. Between onStart and onStop a Runnable
 * posted on mView reloads the list every DEVICE_REFRESH ms and reapplies the chosen spinner
 * filter.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonDeviceList;
import com.lanmevia.solarcloud.data.bean.JsonDeviceList.Device;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceDataActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceEciqActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

public class DeviceListFragment extends BaseNetLayoutFragment1 implements View.OnClickListener {
    private static final String TAG = SummaryFragment.class.getSimpleName();
    /**
     * The public state codes match both the spinner positions and the CollectorStatus values "0",
     * "1" and "2" that showState compares against.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ALERT = 1;
    public static final int STATE_OFFLINE = 2;
    /**
     * These codes are passed to showState. SHOW_STATE_ALL (3) is the "all devices" spinner
     * position that a manual load selects.
     */
    private static final int SHOW_STATE_NORMAL = 0;
    private static final int SHOW_STATE_ALERM = 1;
    private static final int SHOW_STATE_OFFLINE = 2;
    private static final int SHOW_STATE_ALL = 3;
    /**
     * Delay in milliseconds between polling loads, because it is passed to postDelayed.
     */
    public static final int DEVICE_REFRESH = 5000;

    private DeviceListAdapter mAdapter;
    /**
     * mDataList is the list the adapter shows. mReserveData holds every device from the last
     * response, and search and state filters always start from it.
     */
    private List<Device> mDataList, mReserveData;

    private int mStationId;
    private String mStationTypeEnum;

    private PopupWindow popWnd;

    private SwipeRefreshLayout mSwipeRL;
    private TextView mDeviceNum;
    private ImageView mImageSearch;
    private EditText mEditSearch;
    /**
     * Last spinner position, starting at 3 (all). Polling uses it to restore the user's filter
     * after each reload.
     */
    private int mChoose = 3;
    private Spinner mFilterSpinner;
    private ArrayAdapter<String> adapter;
    private String[] mItems;
    /**
     * Untouched spinner labels, so spinnerCounts can append fresh counts without stacking earlier
     * ones.
     */
    private String item0, item1, item2, item3;
    private String templateCode;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Intent extras are read first so that mStationId and templateCode are set before any
        // listener wired below can use them.
        initIntentExtraData();
        initSwipeRefreshLayout();
        initListView();
        initTextView();
        initPopupWindow();
        initSpinner();
    }

    private void initTextView() {
        mDeviceNum = (TextView) mView.findViewById(R.id.device_num);
        mImageSearch = (ImageView) mView.findViewById(R.id.image_search);
        mEditSearch = (EditText) mView.findViewById(R.id.editview_search);

        mImageSearch.setOnClickListener(this);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit, so clearing the box (an empty string is contained in
                // every name) shows all devices again.
                showSearchState();
            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.device_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with mDeviceListCallback, whose onAfter stops the refresh
                // indicator whatever the outcome.
                SolarAPI.getDeviceList(mStationId, mDeviceListCallback);
            }
        });
    }

    private void initSpinner() {
        mFilterSpinner = (Spinner) mView.findViewById(R.id.spinner_state_filter);
        setSpinnerStyleAndData();

        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long
                    id) {
                // The filter runs before mChoose is stored, and the stored position is what
                // deviceRefresh reapplies later.
                deviceStateFilter(position);
                mChoose = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_device_list;
    }

    private void setSpinnerStyleAndData() {
        // Four labels in spinner order: normal, alarm, offline, all. setSpinnerStyleAndData
        // indexes 0 to 3 directly.
        mItems = getResources().getStringArray(R.array.device_state_filter);
        item0 = mItems[0];
        item1 = mItems[1];
        item2 = mItems[2];
        item3 = mItems[3];
        // ArrayAdapter wraps this same array, so spinnerCounts can rewrite mItems entries in place
        // and then notify the adapter.
        adapter = new ArrayAdapter<>(mContext, R.layout.item_spinner_textview, mItems);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_textview);
        mFilterSpinner.setAdapter(adapter);
    }

    private void initListView() {
        mDataList = new ArrayList<>();
        mReserveData = new ArrayList<>();

        ListView listView = (ListView) mView.findViewById(R.id.device_list_listview);
        mAdapter = new DeviceListAdapter(mContext, mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if(templateCode.equals("230002")){
                    intent = new Intent(mContext, DeviceEciqActivity.class);
                }else {
                    intent = new Intent(mContext, DeviceDataActivity.class);
                }
                intent.putExtra("station_id", mStationId);
                // position indexes mDataList, the filtered list on screen, not mReserveData.
                intent.putExtra("device_id", mDataList.get(position).id);
                intent.putExtra("device_name", mDataList.get(position).name);
                intent.putExtra("station_type_enum", mStationTypeEnum);
                mContext.startActivity(intent);
            }
        });
    }

    private void initPopupWindow() {
        // Builds a full-screen, focusable popup that can be touched outside, with a dismiss
        // listener that does nothing.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_input, null);
        popWnd = new PopupWindow(mContext);
        popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setContentView(view);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setOnDismissListener(new poponDismissListener());
    }

    private void setModeSwitch() {
        popWnd.showAsDropDown(getView(), 0, 0);
    }

    /**
     * Maps spinner positions 0 to 3 to a filter. Any other position leaves mDataList as it is.
     */
    private void deviceStateFilter(int position) {
        switch (position) {
            case STATE_NORMAL:
                showState(SHOW_STATE_NORMAL);
                break;
            case STATE_ALERT:
                showState(SHOW_STATE_ALERM);
                break;
            case STATE_OFFLINE:
                showState(SHOW_STATE_OFFLINE);
                break;
            case 3:
                showAllState();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_search) {
            showSearchState();
        }
    }

    private void showSearchState() {
        // The match is case-insensitive and runs on trimmed text against the whole mReserveData,
        // so any state filter chosen in the spinner is dropped.
        String strSearch = mEditSearch.getText().toString().trim();
        mDataList.clear();
        for (int i = 0, size = mReserveData.size(); i < size; i++) {
            // A device matches if its non-null serial number or its name contains the text, e.g.
            // "ab" matches a name of "LAB-01".
            if ((mReserveData.get(i).sn != null
                    && mReserveData.get(i).sn.toLowerCase().contains(strSearch.toLowerCase()))
                    || mReserveData.get(i).name.toLowerCase().contains(strSearch.toLowerCase())) {
                mDataList.add(mReserveData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showAllState() {
        mDataList.clear();
        mDataList.addAll(mReserveData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps devices whose CollectorStatus value equals the state as a decimal string, e.g. state 2
     * keeps value "2"; state 0 also keeps every device that spinnerCounts counts as normal.
     */
    private void showState(int state) {
        mDataList.clear();

        for (int i = 0, size = mReserveData.size(); i < size; i++) {
            int length = mReserveData.get(i).schemas.size();
            boolean flag = false;
            for (int j = 0; j < length; j++) {
                if (mReserveData.get(i).schemas.get(j).code.equals("CollectorStatus")) {
                    String value = mReserveData.get(i).schemas.get(j).value;
                    // Example: state 1 keeps only value "1". State 0 keeps "0" and any other value
                    // except "1" and "2", e.g. "3", which matches how spinnerCounts counts normal.
                    if (value.equals("" + state) || (state == STATE_NORMAL
                            && !value.equals("1") && !value.equals("2"))) {
                        mDataList.add(mReserveData.get(i));
                    }
                    flag = true;
                }
                // Devices without a CollectorStatus schema count as normal
                if (!flag && state == 0 && j == length - 1) {
                    mDataList.add(mReserveData.get(i));
                }
            }
            // A device with no schemas never enters the inner loop, so it is added here as normal.
            if (length == 0 && state == 0) {
                mDataList.add(mReserveData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts alarm ("1") and offline ("2") CollectorStatus values across mReserveData. Normal is
     * everything else. The response argument is not read.
     */
    private void spinnerCounts(JsonDeviceList response) {
        int normal = 0, alarm = 0, offline = 0, size = mReserveData.size();
        for (int i = 0; i < size; i++) {
            int length = mReserveData.get(i).schemas.size();
            for (int j = 0; j < length; j++) {
                if (mReserveData.get(i).schemas.get(j).code.equals("CollectorStatus")) {
                    if (mReserveData.get(i).schemas.get(j).value.equals("1")) {
                        alarm++;
                    } else if (mReserveData.get(i).schemas.get(j).value.equals("2")) {
                        offline++;
                    }
                }
            }
            // This ends as the total number of devices, which the "all" label shows.
            normal = mReserveData.size();
        }
        // Example: 10 devices, 2 alarm and 1 offline give labels normal (7), alarm (2), offline
        // (1) and all (10).
        mItems[0] = item0 + " (" + (normal - alarm - offline) + ")";
        mItems[1] = item1 + " (" + alarm + ")";
        mItems[2] = item2 + " (" + offline + ")";
        mItems[3] = item3 + " (" + normal + ")";
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        setStubViewListener(mStubViewListener);
        getDeviceListData();
    }

    public void getDeviceListData() {
        SolarAPI.getDeviceList(mStationId, mDeviceListCallback);
    }

    /**
     * Handles the manual loads from initData, pull-to-refresh and stub retries. The success path
     * always resets the filter to all devices.
     */
    private final StringCallback mDeviceListCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showNetErrorView(mView, mSwipeRL, R.id.device_list_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceList resDeviceList = GsonUtils.toBean(JsonDeviceList.class, response);
            if (checkResponseNoMesState(mContext, resDeviceList)) {
                // An empty or missing data list shows the empty page instead, and the previous
                // rows stay in mDataList.
                if (resDeviceList.data != null && resDeviceList.data.size() > 0) {
                    showNormalView(mSwipeRL);
                    decodeData(resDeviceList);
                    mAdapter.notifyDataSetChanged();
                    // getString needs an attached fragment, so a response that arrives after
                    // detach skips the count text.
                    if (isAdded()) {
                        mDeviceNum.setText(getString(R.string.device_total_num) + resDeviceList.data.size());
                    }

                    spinnerCounts(resDeviceList);
                    // Selecting "all" runs showAllState through the spinner listener, which also
                    // sets mChoose to 3.
                    mFilterSpinner.setSelection(SHOW_STATE_ALL);

                } else {
                    showEmptyView(mView, mSwipeRL, R.id.device_list_empty);
                }
            } else {
                // Status 30003: show the empty page
                if (resDeviceList != null && resDeviceList.status == NetWorkResult.INVALID_DATA) {
                    showEmptyView(mView, mSwipeRL, R.id.device_list_empty);
                }
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after both success and error, so the swipe indicator never stays spinning.
            mSwipeRL.setRefreshing(false);
        }
    };

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }
    }


    /**
     * Retry hooks for the empty and network-error pages. Both simply repeat the load.
     */
    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            getDeviceListData();
        }

        @Override
        public void onNetErrorView() {
            getDeviceListData();
        }
    };

    private void initIntentExtraData() {
        // A missing station_id reads as -1, which shows a toast and closes the host activity.
        mStationTypeEnum = getArguments().getString("station_type_enum");
        mStationId = getArguments().getInt("station_id", -1);
        templateCode = getArguments().getString("station_code");
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }
    }

    /**
     * Only onResponse calls this, after checking that data is non-empty. It refreshes both lists
     * and orders each device's schemas.
     */
    private void decodeData(JsonDeviceList jsonDeviceList) {
        mDataList.clear();
        mReserveData.clear();

        // To add data to DeviceList ListView.
        mReserveData = jsonDeviceList.data;

        if (jsonDeviceList.data != null) {
            mDataList.addAll(mReserveData);
            // Sort schema data
            for (int i = 0, size = mDataList.size(); i < size; i++) {
                // Sorts each device's schemas by ascending order, which sets the sub-row order in
                // the adapter.
                Collections.sort(mDataList.get(i).schemas, new Comparator<Device.Schema>() {
                    @Override
                    public int compare(Device.Schema lhs, Device.Schema rhs) {
                        return Integer.compare(lhs.order, rhs.order);
                    }
                });
            }
        }
    }

    /**
     * True only between onStart and onStop. scheduleDeviceRefresh checks it, so a response that
     * arrives after onStop does not restart polling.
     */
    private boolean mPolling;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            deviceRefresh();

        }
    };

    /**
     * Polling load. While started, each response or error posts the next run after DEVICE_REFRESH,
     * replacing any run already queued.
     */
    private void deviceRefresh() {
        // Polling load: on success it updates the lists and counts and keeps the user's chosen
        // filter, unlike mDeviceListCallback. It never stops the swipe indicator.
        SolarAPI.getDeviceList(mStationId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showNetErrorView(mView, mSwipeRL, R.id.device_list_network_error);
                scheduleDeviceRefresh();

            }

            @Override
            public void onResponse(String response, int id) {
                JsonDeviceList resDeviceList = GsonUtils.toBean(JsonDeviceList.class, response);
                if (checkResponseNoMesState(mContext, resDeviceList)) {
                    if (resDeviceList.data != null && resDeviceList.data.size() > 0) {
                        showNormalView(mSwipeRL);
                        decodeData(resDeviceList);
                        if (isAdded()) {
                            mDeviceNum.setText(getString(R.string.device_total_num) + resDeviceList
                                    .data.size());
                        }
                        spinnerCounts(resDeviceList);
                        mFilterSpinner.setSelection(mChoose);
                        // Called directly because setSelection with an unchanged position may not
                        // run the listener, and decodeData has just reset mDataList to all
                        // devices.
                        deviceStateFilter(mChoose);
                    } else {

                        showEmptyView(mView, mSwipeRL, R.id.device_list_empty);

                    }
                } else {
                    // Status 30003: show the empty page
                    if (resDeviceList != null && resDeviceList.status == NetWorkResult.INVALID_DATA) {
                        showEmptyView(mView, mSwipeRL, R.id.device_list_empty);
                    }

                }
                // Runs after every response, including failed or empty ones, so polling keeps
                // going until onStop.
                scheduleDeviceRefresh();

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });
    }

    private void scheduleDeviceRefresh() {
        if (mPolling) {
            // Removing the queued run first keeps a single pending poll even if loads overlap.
            mView.removeCallbacks(runnable);
            mView.postDelayed(runnable, DEVICE_REFRESH);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPolling = true;
        // The first poll runs DEVICE_REFRESH ms after start. The immediate load comes from
        // initData.
        mView.postDelayed(runnable, DEVICE_REFRESH);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPolling = false;
        // Clearing the flag and the queued Runnable stops polling, including any reschedule from a
        // request still in flight.
        mView.removeCallbacks(runnable);
    }

}

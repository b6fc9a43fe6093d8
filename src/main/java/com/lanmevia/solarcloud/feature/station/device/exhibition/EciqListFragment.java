/*
 * Shows one station's device list, fetched from the server, with a keyword search box and a
 * spinner that filters devices by state. A request from initData, a pull-to-refresh or a retry
 * view goes through SolarAPI to mDeviceListCallback. On a non-empty result, decodeData keeps the
 * server list in mReserveData and sorts each device's schemas by order. Every filter then rebuilds
 * mDataList from mReserveData. mDataList is the same list instance the adapter renders, so each
 * filter clears and refills it and never replaces it.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition;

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
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.exhibition.DeviceListAdapter;
import com.lanmevia.solarcloud.feature.station.exhibition.SummaryFragment;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * 电站-数据展现-设备列表
 *
 */
public class EciqListFragment extends BaseNetLayoutFragment1 implements View.OnClickListener {
    private static final String TAG = SummaryFragment.class.getSimpleName();
    /*0-正常，1-告警，2-离线*/
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ALERT = 1;
    public static final int STATE_OFFLINE = 2;
    /**
     * Spinner positions, which follow the order of the device_state_filter string array; positions
     * 0 to 2 map onto the STATE constants and position 3 shows every device.
     */
    private static final int SHOW_STATE_NORMAL = 0;
    private static final int SHOW_STATE_ALERM = 1;
    private static final int SHOW_STATE_OFFLINE = 2;
    private static final int SHOW_STATE_ALL = 3;
    private int mStationId;
    private int mDeviceId;
    private String mStationTypeEnum;

    /**
     * The rows currently displayed; it is a filtered or full copy of mReserveData's entries, so a
     * row position indexes directly into this list.
     */
    private List<JsonDeviceList.Device> mDataList;
    private List<JsonDeviceList.Device> mReserveData;               //本地存储数据，服务器返回数据的原始数据数据
    private DeviceListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRL;
    private TextView mDeviceNum;                     //显示设备总数
    private ImageView mImageSearch;                 //搜索按钮
    private EditText mEditSearch;                   //搜索关键词

    private Spinner mFilterSpinner;                 //筛选spinner
    private ArrayAdapter<String> adapter;           //spinner适配器
    /**
     * The same array is handed to the spinner adapter, so spinnerCounts can rewrite its entries in
     * place; item0 to item3 keep the plain labels that each count is appended to.
     */
    private String[] mItems;
    private String item0;
    private String item1;
    private String item2;
    private String item3;
    private PopupWindow popWnd;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_device_list;
    }

    @Override
    public void initView(Bundle bundle) {
        // Arguments are read first so the station and device ids are set before any later step can
        // start a request.
        initIntentExtraData();
        initSwipeRefreshLayout();
        initListView();
        initTextView();
        initPopupWindow();
        initSpinner();
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }
    }

    private void initTextView(){
        mDeviceNum = (TextView) mView.findViewById(R.id.device_num);
        mImageSearch = (ImageView) mView.findViewById(R.id.image_search);
        mEditSearch = (EditText) mView.findViewById(R.id.editview_search);
        mImageSearch.setOnClickListener(this);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showSearchState();
            }
        });
    }


    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout)mView.findViewById(R.id.device_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the shared callback, whose onAfter stops the refresh
                // indicator.
                SolarAPI.getEciqDeviceList(mStationId, mDeviceId, mDeviceListCallback);
            }
        });
    }

    private void initSpinner(){
        mFilterSpinner = (Spinner) mView.findViewById(R.id.spinner_state_filter);
        setSpinnerStyleAndData();

        //设置选中事件
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deviceStateFilter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //设置spinner自定义样式及数据
    private void setSpinnerStyleAndData(){
        mItems = getResources().getStringArray(R.array.device_state_filter);
        item0 = mItems[0];
        item1 = mItems[1];
        item2 = mItems[2];
        item3 = mItems[3];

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
                Intent intent = new Intent(mContext, DeviceDataActivity.class);
                intent.putExtra("station_id", mStationId);
                // Position comes from the visible, possibly filtered, list, so the id and name
                // must be read from mDataList rather than mReserveData.
                intent.putExtra("device_id", mDataList.get(position).id);
                intent.putExtra("device_name", mDataList.get(position).name);
                intent.putExtra("station_type_enum", mStationTypeEnum);
                mContext.startActivity(intent);
            }
        });
    }

    //初始化popupwindow
    private void initPopupWindow(){
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_input, null);
        popWnd = new PopupWindow(mContext);            // 创建一个PopupWindow
        popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //将窗口类的View设置为自定义布局
        popWnd.setContentView(contentView);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.setOutsideTouchable(true);//允许点击窗口外部
        popWnd.setFocusable(true);//设置允许获取焦点
        //设置dismiss监听
        popWnd.setOnDismissListener(new poponDismissListener());
    }

    //设置popwindow显示位置
    private void setModeSwitch(){
        popWnd.showAsDropDown(getView(), 0, 0);
    }

    //spinner 状态过滤：0 正常 1 告警 2 离线 3 全部
    private void deviceStateFilter(int position){
        // Position 3 restores the full list without scanning schemas; an unknown position leaves
        // the list unchanged.
        switch (position){
            case SHOW_STATE_NORMAL : showState(STATE_NORMAL);
                break;
            case SHOW_STATE_ALERM :  showState(STATE_ALERT);
                break;
            case SHOW_STATE_OFFLINE : showState(STATE_OFFLINE);
                break;
            case SHOW_STATE_ALL : showAllState();
                break;
            default:
                break;
        }
    }

    //点击监听
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.image_search:             //搜索按钮监听
                showSearchState();
                break;
            default:
                break;
        }

    }

    //搜索模式：根据关键字筛选
    private void showSearchState(){
        // The match is a case-insensitive substring test on sn or name. For example, "ab" matches
        // the sn "XAB12". An empty box matches every device because every string contains "". The
        // search starts from mReserveData, so it ignores the current spinner filter.
        String content = mEditSearch.getText().toString().trim();
        mDataList.clear();
        int length = mReserveData.size();
        for(int i = 0; i < length; i++)
        {
            boolean isSearchd = mReserveData.get(i).sn.toLowerCase().contains(content.toLowerCase()) || mReserveData.get(i).name.toLowerCase().contains(content.toLowerCase());
            if (isSearchd)
            {
                mDataList.add(mReserveData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //展示全部模式
    private void showAllState(){
        mDataList.clear();
        mDataList.addAll(mReserveData);
        mAdapter.notifyDataSetChanged();
    }

    //按状态筛选：正常/告警/离线
    private void showState(int state){
        // Each device is kept by its CollectorStatus schema value. For state 1 only "1" is kept,
        // and for state 2 only "2". For state 0, any value other than "1" or "2" is kept, and so
        // is a device with no CollectorStatus entry at all.
        mDataList.clear();
        int length = mReserveData.size();
        for(int i = 0; i < length; i++)
        {
            // A device with an empty schemas list never enters the inner loop, so it is only
            // shown for the normal state, matching spinnerCounts.
            int listSize = mReserveData.get(i).schemas.size();
            boolean isCollectorState = false;
            // The entry-less case is handled at the last index, j == listSize-1. It applies only
            // when no CollectorStatus entry was seen before or at that index, so a device is not
            // added twice.
            int collectorId = 0;
            for(int j = 0; j < listSize; j++)
            {
                if (mReserveData.get(i).schemas.get(j).code.equals("CollectorStatus"))
                {
                    collectorId = j;
                    isCollectorState = true;
                    String value = mReserveData.get(i).schemas.get(collectorId).value;
                    if (state == STATE_NORMAL ? !(value.equals("1") || value.equals("2")) : value.equals(""+state))
                    {
                        mDataList.add(mReserveData.get(i));
                    }
                }
                // 没有CollectorStatus的设备归为正常
                if (!isCollectorState && state==STATE_NORMAL && j==listSize-1)
                {
                    mDataList.add(mReserveData.get(i));
                }
            }
            if (listSize == 0 && state == STATE_NORMAL)
            {
                mDataList.add(mReserveData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //设置spinner每个状态的设备数量
    private void spinnerCounts(JsonDeviceList info){
        int listSize;
        int normal = 0;
        int alerm = 0;
        int offline = 0;
        int total = 0;
        int length = mReserveData.size();
        // Only "1" and "2" are counted directly, and normal is derived as the remainder. For
        // example, 10 devices with two "1" values and one "2" value give normal 7, alert 2,
        // offline 1 and total 10, which matches the devices showState(STATE_NORMAL) keeps.
        for (int i = 0; i < length; i++)
        {
            //根据每个设备schemas的索引找到CollectorStatus的位置，然后根据value值统计个数
            listSize = mReserveData.get(i).schemas.size();
            int collectorId = 0;
            for (int j = 0; j < listSize; j++)
            {
                if (mReserveData.get(i).schemas.get(j).code.equals("CollectorStatus"))
                {
                    collectorId = j;
                    if (mReserveData.get(i).schemas.get(collectorId).value.equals("1"))
                    {
                        alerm++;
                    }
                    else if (mReserveData.get(i).schemas.get(collectorId).value.equals("2"))
                    {
                        offline++;
                    }
                }
            }
            total = mReserveData.size();
            normal = total - alerm - offline;
        }
        //更新spinner显示的数据
        mItems[0] = item0 + " (" + normal + ")";
        mItems[1] = item1 + " (" + alerm + ")";
        mItems[2] = item2 + " (" + offline + ")";
        mItems[3] = item3 + " (" + total + ")";
        adapter.notifyDataSetChanged();
    }


    @Override
    public void initData() {
        setStubViewListener(mStubViewListener);
        getDeviceListData();
    }

    public void getDeviceListData() {
        // This is the single entry point for loading data, shared by initData and both retry views
        // of the stub listener.
        SolarAPI.getEciqDeviceList(mStationId, mDeviceId, mDeviceListCallback);
    }

    private void initIntentExtraData() {
        mStationTypeEnum = getArguments().getString("station_type_enum");
        // A missing station id defaults to -1, which closes the hosting activity. A missing device
        // id also defaults to -1, but it is passed to the request unchanged.
        mStationId = getArguments().getInt("station_id", -1);
        mDeviceId = getArguments().getInt("device_id", -1);
        if (-1 == mStationId) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }
    }

    // 解析返回的数据
    private void decodeData(JsonDeviceList info) {
        // mDataList is cleared rather than replaced because the adapter holds that instance.
        // mReserveData, by contrast, becomes the server's own list.
        mDataList.clear();
        mReserveData.clear();
        mReserveData = info.data;
        if (info.data != null) {
            mDataList.addAll(mReserveData);
        }
        //每个设备的schemas按order排序

        int length = mDataList.size();
        // Sorting is done in place on the device objects, which mDataList and mReserveData share,
        // so both lists see schemas in ascending order. For example, orders 3, 1, 2 become 1, 2,
        // 3.
        for (int i = 0; i<length; i++)
        {
            Collections.sort(mDataList.get(i).schemas, new Comparator<JsonDeviceList.Device.Schema>() {
                @Override
                public int compare(JsonDeviceList.Device.Schema o1, JsonDeviceList.Device.Schema o2) {
                    // Ties in order compare as 0, so equal orders report as equal.
                    if (o1.order-o2.order==0)
                    {
                        return 0;
                    }
                    return o1.order-o2.order;
                }
            });
        }
    }

    /**
     * Both the empty view and the network-error view retry by issuing the same request again.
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

    private final StringCallback mDeviceListCallback = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonDeviceList info = GsonUtils.toBean(JsonDeviceList.class, response);
            if (checkResponseState(mContext, info)) {
                // The full list is shown, the total and per-state counts are updated, and then the
                // spinner is set to "all". decodeData has already filled mDataList with every
                // device, so the list is complete even if that selection does not change.
                if (info.data != null && info.data.size() > 0) {
                    showNormalView(mSwipeRL);
                    decodeData(info);
                    mAdapter.notifyDataSetChanged();
                    mDeviceNum.setText(getString(R.string.device_total_num)+info.data.size());
                    //设置spinner分类汇总
                    spinnerCounts(info);
                    mFilterSpinner.setSelection(SHOW_STATE_ALL);
                } else {
                    // A successful response with a null or empty device list shows the empty view
                    // instead of clearing the old rows.
                    showEmptyView(mView, mSwipeRL, R.id.device_list_empty);
                }
            } else {
                // Status 30003 时显示空视图
                if (null != info && NetWorkResult.INVALID_DATA == info.status) {
                    showEmptyView(mView, mSwipeRL, R.id.device_list_empty);
                }
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Any transport or request failure switches to the network-error view, whose retry
            // calls getDeviceListData.
            Log.d(TAG, "onResponse e:" + e.toString());
            showNetErrorView(mView, mSwipeRL, R.id.device_list_network_error);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs once the request has finished, after either a response or an error, so the
            // refresh indicator is stopped in both cases.
            mSwipeRL.setRefreshing(false);
        }
    };
}

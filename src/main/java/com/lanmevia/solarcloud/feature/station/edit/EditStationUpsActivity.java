/*
 * Loads one station's base data, lets the user edit its name, address, coordinates, timezone and
 * area, and saves the result. onCreate wires the widgets, then starts a chain of three requests:
 * the station data fills the form, the timezone dictionary fills and preselects the spinner, and
 * the area tree is built into Node lists for a popup picker. Picking an area arrives as an
 * EventBus event that stores areaName and areaId. Saving validates the coordinates, copies the
 * form into mStation and posts it. The progress dialog and refresh indicator stay up until the
 * chain stops or its last request ends.
 */
package com.lanmevia.solarcloud.feature.station.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonAreaTree;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDictionaryList;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.model.Position;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.map.google.GoogleMapActivity;
import com.lanmevia.solarcloud.data.model.Station;
import com.lanmevia.solarcloud.data.model.TemplateAttribute;
import com.lanmevia.solarcloud.feature.station.create.StationDictionaryAdapter;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.EventBusCarrier;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.Node;
import com.lanmevia.solarcloud.util.TreeAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑电站界面
 * 保存用能电站
 */
public class EditStationUpsActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * The log tag is taken from EditStationActivity's class name, so this screen's logs appear
     * under that tag.
     */
    private static final String TAG = EditStationActivity.class.getSimpleName();

    private Context mContext;
    private Station mStation;
    /**
     * Stays -1 when the intent has no "station_id"; onCreate then skips all loading.
     */
    private int mStationId;
    private SwipeRefreshLayout mSwipeRL;
    private ScrollView mScrollView;
    private EditText mEdtName;
    private EditText mEdtAddress;
    private EditText mEdtLonLat;//经纬度
    private TextView mTexLocation;
    private Spinner mTimeSpinner;
    /**
     * Value of the spinner's current entry, copied into mStation.timezone on save; it stays null
     * until the spinner reports a selection.
     */
    private String selecttime;

    /**
     * Both start from the loaded station data and are replaced when an area is picked in the
     * popup; only areaId is sent on save.
     */
    private String areaName;
    private String areaId;

    private ArrayList<JsonAreaTree.AreaTreeData> treeAreas;

    /**
     * From the "station_share" extra; false makes the form read-only and hides the map button and
     * the save menu.
     */
    private Boolean isself;
    /**
     * Dictionary key passed to getDictionaryList to fetch the timezone choices.
     */
    private String timezone = "sys_timezone";

    private ArrayList<JsonDictionaryList.Dictionary> mSpinnerTimeData;
    private StationDictionaryAdapter mSpinnerTimeAdapter;

    /**
     * Given to the popup's TreeAdapter; getNodes adds only top-level area nodes to it.
     */
    private ArrayList<Node> mTreeAreaNodes;

    /**
     * Copy of the top-level nodes taken when the tree loads; showTreeAreas refills mTreeAreaNodes
     * from it each time the popup opens.
     */
    private ArrayList<Node> mPrimeTreeAreaNodes;

    private PopupWindow popWnd;
    private LinearLayout mCountryLayout;
    private View contentView;
    private ListView treeListView;
    private TreeAdapter treeAdapter;


    private List<TemplateAttribute> attributeList;

    /**
     * Timezone value from the server, used only to preselect the matching spinner entry.
     */
    private String mTimezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Needed so handleEvent receives area picks; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        // initIntentExtraData has already called finish() for a missing id, but finish() does not
        // stop onCreate, so this return keeps the requests from starting.
        if (mStationId == -1) {
            return;
        }
        initData();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_ups_station;
    }

    /**
     * Order matters: initTimeSpinner creates the spinner and the area lists that initEditText and
     * initPopupWindow use, and initLinearLayout must run before initClickView.
     */
    private void initView() {
        initTimeSpinner();
        initIntentExtraData();
        initToolBar();
        initEditText();
        initSwipeRefreshLayout();
        initScrollView();
        initLinearLayout();
        initClickView();
        initPopupWindow();
    }

    private void initPopupWindow(){
        contentView = LayoutInflater.from(this).inflate(R.layout.tree_area_layout, null);
        popWnd = new PopupWindow(mContext);
        treeListView = (ListView) contentView.findViewById(R.id.tree_area_layout_listview);
        // The adapter is given mTreeAreaNodes, which later code refills before calling
        // notifyDataSetChanged.
        treeAdapter = new TreeAdapter(this, mTreeAreaNodes);
        treeListView.setAdapter(treeAdapter);
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setContentView(contentView);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        // Outside-touchable, focusable and a background drawable together let a touch outside the
        // popup dismiss it.
        popWnd.setOutsideTouchable(true);// 设置可以点击
        popWnd.setFocusable(true);
        // On dismiss the window alpha goes back to 1 after showTreeAreas dimmed it.
        popWnd.setOnDismissListener(new poponDismissListener());
    }

    private void initTimeSpinner() {
        treeAreas = new ArrayList<>();
        mTreeAreaNodes = new ArrayList<>();
        mPrimeTreeAreaNodes = new ArrayList<>();


        mTimeSpinner = (Spinner) findViewById(R.id.spinner_timezone);
        mSpinnerTimeData = new ArrayList<>();
        mSpinnerTimeAdapter =
                new StationDictionaryAdapter(mContext, mSpinnerTimeData);
        mTimeSpinner.setAdapter(mSpinnerTimeAdapter);
        mTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


                // position indexes mSpinnerTimeData because the adapter was built on that same
                // list.
                selecttime = mSpinnerTimeData.get(position).value;

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initIntentExtraData() {
        mStation = new Station();
        // 获取电站 ID
        Intent intent = getIntent();
        mStationId = intent.getIntExtra("station_id", -1);
        if(mStationId == -1){
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void initEditText() {
        // Read before the menu is created, so onCreateOptionsMenu can also depend on it.
        isself = getIntent().getExtras().getBoolean("station_share");
        mEdtName = (EditText) findViewById(R.id.station_name);
        mEdtAddress = (EditText) findViewById(R.id.installation_site);
        mEdtLonLat = (EditText) findViewById(R.id.station_lon_lat);
        mTexLocation = (TextView) findViewById(R.id.station_location);
        // Read-only mode: the spinner is disabled and the text fields can't take focus.
        if (!isself) {
            mTimeSpinner.setEnabled(false);
            mEdtName.setFocusable(false);
            mEdtAddress.setFocusable(false);
            mEdtLonLat.setFocusable(false);
        }
        // 地址旁的地图按钮:打开地图选点,选中的位置由 onActivityResult(7626/6267) 接收
        if (isself)
            findViewById(R.id.address_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditStationUpsActivity.this, GoogleMapActivity.class);
                    intent.putExtra(Constant.START_FOR_RESULT, true);
                    // onActivityResult handles the answer only when both the request code and the
                    // result code match.
                    startActivityForResult(intent, Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE);
                }
            });
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_station_infor);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the same three-step chain without the progress dialog;
                // each step stops the indicator when the chain ends.
                mRequest = SolarAPI.getStationBaseData(mStationId, mInfoCallback);
            }
        });
    }

    private void initScrollView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        if (mScrollView != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        public void onScrollChanged() {
                            if (mSwipeRL != null) {
                                // Refresh is allowed only while the form is scrolled to the top,
                                // so scrolling back up inside the form doesn't trigger a reload.
                                mSwipeRL.setEnabled(mScrollView.getScrollY() == 0);
                            }
                        }
                    });
        }
    }

    private void initLinearLayout() {
        mCountryLayout = (LinearLayout) findViewById(R.id.country_name_layout);

    }

    private void initClickView() {
        mCountryLayout.setOnClickListener(this);
    }

    private void initData() {
        initArray();
        getStationInfo();
    }

    private void initArray() {
        attributeList = new ArrayList<>();
    }

    //获取电站数据
    private void getStationInfo() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getStationBaseData(mStationId, mInfoCallback);
    }

    /**
     * Walks the area tree depth-first, creating each Node with its parent so children hang under
     * it, and adds only top-level nodes (node == null) to mTreeAreaNodes. Example: two root areas
     * with three subs each give two entries. Every subs list must be non-null; an empty list ends
     * the recursion.
     */
    private void getNodes(List<JsonAreaTree.AreaTreeData> arealist, Node node) {
        for( int i = 0; i < arealist.size(); i ++){
            JsonAreaTree.AreaTreeData areadata=arealist.get(i);
            List<JsonAreaTree.AreaTreeData> children = areadata.subs;
            Node child = new Node(node, areadata.info.areaName.toString().trim(), areadata.info.id.toString().trim(), areadata.info.areaCode.toString().trim());
            getNodes(children, child);
            if(node == null){
                mTreeAreaNodes.add(child);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier carrier) {
        // Dismissing also restores the window alpha through poponDismissListener.
        popWnd.dismiss();
        // The event's object carries the area name and its event type carries the area id.
        areaName=(String) carrier.getObject();
        areaId = carrier.getEventType();
        mTexLocation.setText(areaName);

    }

    // 获取电站详细信息
    private final StringCallback mInfoCallback = new StringCallback() {

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationBaseData json = GsonUtils.toBean(JsonStationBaseData.class, response);
            // On success the dialog stays open because the chain continues; on failure this step
            // clears the dialog and the refresh indicator itself.
            if (checkResponseState(mContext, json)) {
                fillStationData(json);
                mTimezone = json.data.timezone;

                mTexLocation.setText(json.data.areaName);
                areaId = json.data.areaId;

                mStation.template = json.data.template;
                //获取时区
                mRequest = SolarAPI.getDictionaryList(timezone, mTimezoneCall);

            } else {
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
            }


        }
    };

    //获取时区
    private final StringCallback mTimezoneCall = new StringCallback() {


        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDictionaryList json = GsonUtils.toBean(JsonDictionaryList.class, response);
            // Only a null check here, no checkResponseState; any non-null list replaces the
            // spinner choices.
            if (json != null && json.data != null) {
                mSpinnerTimeData.clear();
                mSpinnerTimeData.addAll(json.data);
                mSpinnerTimeAdapter.notifyDataSetChanged();

                int size = mSpinnerTimeData.size();
                for (int i = 0; i < size; i++) {
                    // The loop does not break, so if several entries share the value the last one
                    // is selected; each entry's value must be non-null.
                    if (mSpinnerTimeData.get(i).value.equals(mTimezone)){
                        mTimeSpinner.setSelection(i);
                    }
                }

                // Hides the keyboard, which would otherwise show for the filled name field.
                HideKeyboard(mEdtName);
                // Last step of the chain; its onAfter clears the dialog.
                mRequest = SolarAPI.getAreaTreeList(mAreaTreeCall);
            } else {
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    // 获取地区树型接口CallBack
    private final StringCallback mAreaTreeCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Only a toast; the shared cleanup runs in onAfter.
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAreaTree json = GsonUtils.toBean(JsonAreaTree.class, response);
            if (json != null) {
                if (json.data != null) {
                    // The raw tree, the root node list and its copy are each cleared before
                    // refilling, so a refresh doesn't duplicate areas.
                    treeAreas.clear();
                    treeAreas.addAll(json.data);
                    mTreeAreaNodes.clear();
                    getNodes(treeAreas, null);
                    mPrimeTreeAreaNodes.clear();
                    mPrimeTreeAreaNodes.addAll(mTreeAreaNodes);
                }

            }
        }

        @Override
        public void onAfter(int id) {
            // On success the dialog and refresh indicator are cleared here, when the last request
            // finishes; earlier steps clear them when the chain stops.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    private void fillStationData(JsonStationBaseData bean) {
        mEdtName.setText(bean.data.name);
        mEdtAddress.setText(bean.data.address);
        // Builds the "lon,lat" text that illegalLonLat parses, e.g. 113.26 and 23.13 give
        // "113.26,23.13".
        mEdtLonLat.setText(bean.data.longitude + "," + bean.data.latitude);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_name_layout:
                showTreeAreas();

                break;
        }
    }

    //显示地区树型菜单
    public void showTreeAreas() {
        // Restores the list from the saved copy before showing, so every opening starts from the
        // loaded roots.
        mTreeAreaNodes.clear();
        mTreeAreaNodes.addAll(mPrimeTreeAreaNodes);
        treeAdapter.notifyDataSetChanged();
        // The popup appears at the bottom of the screen with the window dimmed to half opacity
        // until it is dismissed.
        popWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        backgroundAlpha(0.5f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE && resultCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE) {
            Position sPosition = data.getParcelableExtra("location_information");
            decodePositionData(sPosition);
        }
    }

    private void decodePositionData(Position sPosition) {
        if (sPosition != null) {
            // Six decimals with a period as separator keep the text parseable by
            // Double.parseDouble, e.g. 113.2644 becomes "113.264400".
            String lon = String.format(Locale.CHINA, "%.6f", sPosition.longitude);
            String lat = String.format(Locale.CHINA, "%.6f", sPosition.latitude);
            String lonlat = lon + "," + lat;
            mEdtLonLat.setText(lonlat);
            mEdtAddress.setText(sPosition.address);
        }
    }

    //--------------------Toolbar菜单按钮 --------------------start.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isself) {
            // The save item exists only for the user's own station; the menu is still shown either
            // way.
            getMenuInflater().inflate(R.menu.menu_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.save) {
            submitData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitData() {
        // 1.检查合法性
        if (checkSchema() && !illegalLonLat()) {
            // 2.获取填写信息
            getTextData();
            // 3.保存电站信息
            showPDialog(getString(R.string.getting_data));
            // The result is handled in mCallBack, which closes this screen on success.
            mRequest = SolarAPI.editUpsStationInfo(mStation, mCallBack);
        }
    }
    //隐藏键盘
    private void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    private void getTextData() {
        // Stays null if the spinner never reported a selection.
        mStation.timezone = selecttime;
        mStation.stationId = mStationId;
        mStation.stationName = mEdtName.getText().toString().trim();
        mStation.address = mEdtAddress.getText().toString().trim();
        mStation.areaId = areaId;
    }

    /**
     * Clears attributeList and serializes it, so schemas is always sent as an empty JSON array
     * "[]".
     */
    private boolean checkSchema() {
        attributeList.clear();
        Gson gson =new Gson();
        mStation.schemas = gson.toJson(attributeList);
        return true;
    }

    // 经纬度合法性检查
    private boolean illegalLonLat() {
        String sValue = mEdtLonLat.getText().toString().trim();
        if ("".equals(sValue)) {
            showToastLong(R.string.enter_lon_lat);
            return true;
        }
        if (!sValue.contains(",")) {
            showToastLong(R.string.enter_lon_lat_tip);
            return true;
        }
        try {
            String lon = sValue.split(",")[0].trim();
            String lat = sValue.split(",")[1].trim();
            double d_lon = Double.parseDouble(lon);
            double d_lat = Double.parseDouble(lat);
            return illegalLonLat(d_lon, d_lat);
        } catch (Exception e) {
            e.printStackTrace();
            showToastShort(R.string.enter_correct_lon_lat);
            return true;
        }
    }

    /**
     * Both bounds exclude the limit values themselves. Only when both checks pass are the
     * coordinates stored as strings, e.g. 113.2644 becomes "113.2644".
     */
    private boolean illegalLonLat(double lon, double lat) {
        if (lon >= Constant.LONGITUDE_MAX_VALUE || lon <= Constant.LONGITUDE_MIN_VALUE) {
            showToastShort(R.string.longitude_range);
            return true;
        }
        if (lat >= Constant.LATITUDE_MAX_VALUE || lat <= Constant.LATITUDE_MIN_VALUE) {
            showToastShort(R.string.latitude_range);
            return true;
        }
        mStation.longitude = lon + "";
        mStation.latitude = lat + "";
        return false;
    }

    // 保存结果回调
    private final StringCallback mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase json = GsonUtils.toBean(JsonBase.class, response);
            // On success the caller gets the result code with the new station name, and this
            // screen closes.
            if (checkResponseState(mContext, json)) {
                //隐藏键盘
                HideKeyboard(mEdtName);
                showToastShort(R.string.modify_success);
                Intent intent = new Intent(EditStationUpsActivity.this, StationActivity.class);
                intent.putExtra("station_name", mStation.stationName);
                setResult(Constant.STATION_REFRESH_CALLBACK_RESULT_CODE, intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after both success and error, so the dialog always closes.
            dismissPDialog();
        }
    };

    /**
     * Changes the whole window's alpha; 0.5 dims it while the popup is open and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}

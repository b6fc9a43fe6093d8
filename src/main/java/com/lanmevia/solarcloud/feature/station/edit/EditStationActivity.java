/*
 * Loads one station's base data and lets the user edit its name, address, coordinates, area,
 * timezone, capacity, price and currency symbol, then submits the changes. Loading is a chain of
 * requests, each started from the previous callback's success path: station info, currency
 * dictionary, timezone dictionary, then the area tree. Every early failure closes the wait dialog
 * and refresh indicator itself, and the area-tree callback closes them at the end. Area choice
 * comes from a popup tree whose selection arrives as an EventBus event. On save, checks run first
 * and fill mStation, which is then sent and, on success, returned to the caller as a result.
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
import com.lanmevia.solarcloud.data.bean.JsonCurrencySymbol;
import com.lanmevia.solarcloud.data.bean.JsonDictionaryList;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.model.Position;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.map.google.GoogleMapActivity;
import com.lanmevia.solarcloud.data.model.Station;
import com.lanmevia.solarcloud.data.model.TemplateAttribute;
import com.lanmevia.solarcloud.feature.station.create.StationCurrencySymbolAdapter;
import com.lanmevia.solarcloud.feature.station.create.StationDictionaryAdapter;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.CheckUtil;
import com.lanmevia.solarcloud.util.EventBusCarrier;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.Node;
import com.lanmevia.solarcloud.util.TreeAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 编辑电站基本信息界面
 */

public class EditStationActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * Tag for the debug logs written when a network request fails.
     */
    private static final String TAG = EditStationActivity.class.getSimpleName();

    private EditText mEdtName;
    private EditText mEdtAddress, mEdtLonLat;
    private EditText mEditCapacity, mEditPrice;
    private Spinner mTimeSpinner;
    private LinearLayout mCountryLayout;
    private TextView mTexLocation;
    private ScrollView mScrollView;
    /**
     * Set from the "station_id" extra; -1 means the extra was missing, and onCreate then skips all
     * loading.
     */
    private int mStationId;
    /**
     * Dictionary value of the chosen timezone, written only by the spinner listener and copied
     * into mStation.timezone by getTextData.
     */
    private String selecttime;
    private Context mContext;

    /**
     * First set from the loaded station, then overwritten by handleEvent when the user picks an
     * area in the popup tree.
     */
    private String areaId;
    /**
     * Currency text of the selected spinner item; checkSchema submits it as the second property
     * value.
     */
    private String symbol;

    /**
     * Request body for the edit call, filled in pieces: template from the info response, schemas
     * in checkSchema, coordinates in illegalLonLat, the remaining text fields in getTextData.
     */
    private Station mStation;
    private Spinner mSymbolSpinner;

    private StationCurrencySymbolAdapter mSpinnerAdapter;
    private ArrayList<JsonCurrencySymbol.Symbol> mSpinnerData;

    /**
     * From the "station_share" extra; when false, the fields are made read-only, the map button
     * gets no listener and the save menu is not inflated.
     */
    private Boolean isself;

    // 时区字典数据
    private StationDictionaryAdapter mSpinnerTimeAdapter;
    private ArrayList<JsonDictionaryList.Dictionary> mSpinnerTimeData;

    // 电站属性数组（只读）,用于读取没有编辑的数据
    private List<JsonStationBaseData.StationInfo.Schemas> mPropertyList;
    // 电站属性数组（可编辑）
    private List<TemplateAttribute> attributeList;
    /**
     * Holds capacity, symbol and price in that order, so index i pairs with mPropertyList.get(i)
     * after sorting.
     */
    private List<String> mPropertyEdtList;

    // 时区类型,货币符号
    private String timezone = "sys_timezone";
    private String dictionary = "sys_currencysymbol";

    // 选中的地区名称
    private String areaName;

    // 所有总树
    private ArrayList<JsonAreaTree.AreaTreeData> treeAreas;
    // 树节点 树形展示使用
    private ArrayList<Node> mTreeAreaNodes;
    // 最顶级的树节点
    private ArrayList<Node> mPrimeTreeAreaNodes;


    /**
     * Bound to the mTreeAreaNodes list instance, which is cleared and refilled in place so the
     * adapter keeps showing the same list object.
     */
    private TreeAdapter treeAdapter;
    private ListView treeListView;

    // 服务器返回的电站时区
    private String mTimezone;

    /**
     * Popup hosting the area tree; built once in initPopupWindow and reused on every opening.
     */
    private PopupWindow popWnd;
    private View contentView;
    /**
     * Shows refresh progress for both the first load and pull-to-refresh; each end of the load
     * chain stops it.
     */
    private SwipeRefreshLayout mSwipeRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        //注册EventBus,用于接收地区选择完成事件
        EventBus.getDefault().register(this);

        initView();
        // initIntentExtraData has already called finish() for a missing id, but finish does not
        // end onCreate, so this return keeps the network chain from starting.
        if (mStationId == -1) {
            return;
        }

        initData();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_station;
    }

    private void initView() {
        // Order matters: both spinners must exist before initEditText disables them, and
        // initTimeSpinner allocates mTreeAreaNodes before initPopupWindow builds the TreeAdapter
        // on it.
        initSymbolSpinner();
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


    private void initPopupWindow() {
        // 获取弹窗的布局
        contentView = LayoutInflater.from(this).inflate(R.layout.tree_area_layout, null);

        // The popup is only configured here; it is shown by showTreeAreas and dismissed by outside
        // touch or handleEvent.
        popWnd = new PopupWindow(mContext);

        treeListView = (ListView) contentView.findViewById(R.id.tree_area_layout_listview);

        // 初始化adapter
        treeAdapter = new TreeAdapter(this, mTreeAreaNodes);
        // The list is still empty at this point and gets filled after the area-tree response
        // arrives.
        treeListView.setAdapter(treeAdapter);

        // 设置宽高
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹窗内容
        popWnd.setContentView(contentView);

        // 控制点击弹窗其它区域弹窗消失
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.setOutsideTouchable(true);
        // Focusable lets the popup take key events, so the back key dismisses it instead of
        // leaving the screen.
        popWnd.setFocusable(true);

        // 为弹窗添加弹窗消失的事件监听
        popWnd.setOnDismissListener(new poponDismissListener());
    }


    private void initTimeSpinner() {
        // The area-tree lists are allocated here, not in initPopupWindow, because the adapter
        // created there needs mTreeAreaNodes to exist already.
        treeAreas = new ArrayList<>();
        mTreeAreaNodes = new ArrayList<>();
        mPrimeTreeAreaNodes = new ArrayList<>();

        mTimeSpinner = (Spinner) findViewById(R.id.spinner_timezone);
        mSpinnerTimeData = new ArrayList<>();
        mSpinnerTimeAdapter = new StationDictionaryAdapter(mContext, mSpinnerTimeData);
        mTimeSpinner.setAdapter(mSpinnerTimeAdapter);
        mTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 拿到被选择项的值
                selecttime = mSpinnerTimeData.get(position).value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSymbolSpinner() {
        mSymbolSpinner = (Spinner) findViewById(R.id.spinner_symbol);
        mSpinnerData = new ArrayList<>();
        mSpinnerAdapter = new StationCurrencySymbolAdapter(mContext, mSpinnerData);
        mSymbolSpinner.setAdapter(mSpinnerAdapter);
        mSymbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 拿到被选择项的符号(text),与创建电站时保存的一致
                symbol = mSpinnerData.get(position).text;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 获取传递过来的extra数据
     */
    private void initIntentExtraData() {
        mStation = new Station();

        // A missing extra yields the default -1, which both this method and onCreate treat as an
        // error.
        mStationId = getIntent().getIntExtra("station_id", -1);
        if (mStationId == -1) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void initEditText() {
        // Bundle.getBoolean returns false when the key is absent, so a missing flag opens the
        // screen read-only.
        isself = getIntent().getExtras().getBoolean("station_share");

        mEdtName = (EditText) findViewById(R.id.station_name);
        mEdtAddress = (EditText) findViewById(R.id.installation_site);
        mEdtLonLat = (EditText) findViewById(R.id.station_lon_lat);
        mEditCapacity = (EditText) findViewById(R.id.station_capacity);
        mEditPrice = (EditText) findViewById(R.id.station_price);
        mTexLocation = (TextView) findViewById(R.id.station_location);

        // Read-only mode removes focusability from the text fields and disables both spinners, so
        // nothing can be typed or chosen.
        if (!isself) {
            mTimeSpinner.setEnabled(false);
            mEdtName.setFocusable(false);
            mEdtAddress.setFocusable(false);
            mEdtLonLat.setFocusable(false);
            mEditCapacity.setFocusable(false);
            mEditPrice.setFocusable(false);
            mSymbolSpinner.setEnabled(false);
        }
        // 地址旁的地图按钮:打开地图选点,选中的位置由 onActivityResult(7626/6267) 接收
        if (isself)
            findViewById(R.id.address_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditStationActivity.this, GoogleMapActivity.class);
                    intent.putExtra(Constant.START_FOR_RESULT, true);
                    startActivityForResult(intent, Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE);
                }
            });
    }

    private void initSwipeRefreshLayout() {
        // 初始化下拉刷新组件，并设置颜色
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_station_infor);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);

        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                // 下拉刷新数据
                mRequest = SolarAPI.getStationBaseData(mStationId, mInfoCallback);
            }
        });
    }

    private void initScrollView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // Without this listener, pulling down anywhere in the scroll view would trigger a refresh.
        if (null != mScrollView) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {

                        public void onScrollChanged() {
                            // 解决scrollview滚动与下拉刷新冲突
                            if (mSwipeRL != null)
                                mSwipeRL.setEnabled(mScrollView.getScrollY() == 0);
                        }
                    });
        }
    }

    private void initLinearLayout() {
        mCountryLayout = (LinearLayout) findViewById(R.id.country_name_layout);
    }

    private void initClickView() {
        // The area row is the only view routed through this activity's onClick.
        mCountryLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The arrays must exist before any save, because checkSchema clears and fills them.
        initArray();
        getStationInfo();
    }

    /**
     * 初始化数组
     */
    private void initArray() {
        attributeList = new ArrayList<>();
        mPropertyEdtList = new ArrayList<>();
    }

    /**
     * 获取电站信息,私有属性
     */
    private void getStationInfo() {
        // The dialog stays up across all four chained requests and is closed by whichever link
        // ends the chain.
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getStationBaseData(mStationId, mInfoCallback);
    }

    /**
     * 构建树形Data数据
     */

    private void getNodes(List<JsonAreaTree.AreaTreeData> areas, Node pnode) {
        // Depth-first walk: each area becomes a Node whose parent is pnode, and its subs are built
        // with that node as their parent. Only nodes built with a null parent are added to
        // mTreeAreaNodes; e.g. two countries with three provinces each give a list of size 2.
        for (int i = 0; i < areas.size(); i++) {
            JsonAreaTree.AreaTreeData area = areas.get(i);
            List<JsonAreaTree.AreaTreeData> childs = area.subs;
            Node node = new Node(pnode, area.info.areaName.toString().trim(), area.info.id.toString().trim(), area.info.areaCode.toString().trim());
            getNodes(childs, node);
            // 将根节点添加到列表
            if (pnode == null) {
                mTreeAreaNodes.add(node);
            }
        }
    }

    /**
     * Eventbus事件监听,在主线程处理
     * 用于接收树形选择结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier carrier) {
        // Dismissing the popup also fires poponDismissListener, which restores full window alpha.
        popWnd.dismiss();
        areaName = (String) carrier.getObject();
        // The carrier's event type holds the area id and its object holds the display name.
        areaId = carrier.getEventType();
        mTexLocation.setText(areaName);
    }

    private void fillStationData(JsonStationBaseData json) {
        mEdtName.setText(json.data.name);
        mEdtAddress.setText(json.data.address);
        // Written as "lon,lat" so illegalLonLat can split it on the comma when saving.
        mEdtLonLat.setText(json.data.longitude + "," + json.data.latitude);
    }

    private void fillPropertyData(JsonStationBaseData json) {
        // 对属性Data排序
        if (CheckUtil.checkListNotNull(json.data.schemas)) {
            mPropertyList = json.data.schemas;
            Collections.sort(mPropertyList, new Comparator<JsonStationBaseData.StationInfo.Schemas>() {

                @Override
                public int compare(JsonStationBaseData.StationInfo.Schemas schemas1, JsonStationBaseData.StationInfo.Schemas schemas2) {
                    // Ascending by order; e.g. orders 3, 1, 2 end up as 1, 2, 3.
                    return schemas1.order - schemas2.order;
                }
            });

            // 根据顺序put value到界面
            mEditCapacity.setText(mPropertyList.get(0).value);
            mEditPrice.setText(mPropertyList.get(2).value);
        }
    }

    /**
     * 按钮点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_name_layout:
                showTreeAreas();
                break;
        }
    }

    /**
     * 通过popupwindows获取树形地区数据
     */
    public void showTreeAreas() {
        // Resets the shown list to the root snapshot taken in mAreaTreeCall, so each opening
        // starts at the top level; before that response arrives the list is empty.
        mTreeAreaNodes.clear();
        mTreeAreaNodes.addAll(mPrimeTreeAreaNodes);
        treeAdapter.notifyDataSetChanged();
        popWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // Dims the activity to half opacity while the popup is open; poponDismissListener undoes
        // it.
        backgroundAlpha(0.5f);
    }

    /**
     * 动态的方式设置activity的透明度
     *
     * @param alpha 透明度
     */
    public void backgroundAlpha(float alpha) {
        // Alpha on the window's layout params affects the whole activity window, not a single
        // view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 定义popupWindows消失事件监听
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Restores full opacity whether the popup closed by outside touch, back key or
            // handleEvent.
            backgroundAlpha(1.0f);
        }
    }

    /**
     * 位置选择返回后处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match, so a picker closed without a location changes nothing.
        if (requestCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE
                && resultCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE) {
            Position position = data.getParcelableExtra("location_information");
            decodePositionData(position);
        }
    }

    private void decodePositionData(Position position) {
        if (position != null) {
            // Six decimals with a fixed Locale.CHINA, whose decimal separator is a dot, so the
            // comma stays the only separator and Double.parseDouble can read it back; e.g.
            // 113.2644 becomes "113.264400".
            String lon_lat = String.format(Locale.CHINA, "%.6f", position.longitude) + ","
                    + String.format(Locale.CHINA, "%.6f", position.latitude);
            mEdtLonLat.setText(lon_lat);
            mEdtAddress.setText(position.address);
        }
    }

    /**
     * toolbar自接的菜单点击监听
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //以下方法将menu项添加至toolbar右侧
        if (isself) {
            // Only editable stations get the save item; isself is already set by initEditText
            // during onCreate.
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

    /**
     * 提交修改电站信息
     */
    private void submitData() {
        // checkSchema runs first and the coordinate check only if it passes; illegalLonLat returns
        // true for bad input and, for good input, stores the coordinates in mStation.
        if (!checkSchema() || illegalLonLat()) return;

        // Called only after both checks pass, so a rejected save leaves the text fields out of
        // mStation.
        getTextData();
        showPDialog(getString(R.string.getting_data));
        // The outcome is handled in mCallBack, whose onAfter closes the dialog.
        mRequest = SolarAPI.editStationInfo(mStation, mCallBack);

    }

    /**
     * 隐藏输入法
     *
     * @param view the current view
     */
    private void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) (view.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is reported active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    // 获取文本数据，EditText的，以及电站属性Data
    private void getTextData() {
        // Uses the last timezone spinner selection; the value preselected from the server also
        // passes through that listener.
        mStation.timezone = selecttime;
        mStation.stationId = mStationId;
        mStation.stationName = mEdtName.getText().toString().trim();
        mStation.address = mEdtAddress.getText().toString().trim();
        // Either the server's area or the one picked in the popup, whichever was set last.
        mStation.areaId = areaId;
    }


    /**
     * 获取电站属性并检测
     */
    private boolean checkSchema() {
        // Cleared first so repeated save attempts do not append duplicate attributes.
        attributeList.clear();
        mPropertyEdtList.clear();
        String capacity = mEditCapacity.getText().toString().trim();
        String price = mEditPrice.getText().toString().trim();
        // This order must match the sorted schema order: capacity, currency symbol, price.
        mPropertyEdtList.add(capacity);
        mPropertyEdtList.add(symbol);
        mPropertyEdtList.add(price);
        int size = mPropertyEdtList.size();
        for (int i = 0; i < size; i++) {
            TemplateAttribute attribute = new TemplateAttribute();
            // The attribute id comes from the sorted server schemas at the same index as the
            // edited value.
            attribute.id = mPropertyList.get(i).id;
            attribute.value = mPropertyEdtList.get(i);
            // Any null or empty value stops the save; e.g. a blank price shows the toast and
            // returns false after two attributes were added, which the next call clears.
            if (attribute.value == null || "".equals(attribute.value)) {
                showToastLong(R.string.please_enter_attribute);
                return false;
            }
            attributeList.add(attribute);
        }
        Gson gson = new Gson();

        // The attributes go to the server as one JSON array string.
        mStation.schemas = gson.toJson(attributeList);
        return true;
    }

    /**
     * 检查输入的经纬度格式是否正确
     */
    private boolean illegalLonLat() {
        String lon_lat = mEdtLonLat.getText().toString().trim();

        // Empty and comma-free input get their own messages before any parsing happens.
        if ("".equals(lon_lat)) {
            showToastLong(R.string.enter_lon_lat);
            return true;
        } else if (!lon_lat.contains(",")) {
            showToastLong(R.string.enter_lon_lat_tip);
            return true;
        }

        // String.split drops trailing empty parts, so "113.2," gives length 1 and is rejected
        // here; "1,2,3" passes, and the third part is ignored.
        String[] lon_lat_split = lon_lat.split(",");
        if (lon_lat_split.length < 2) {
            showToastShort(R.string.enter_correct_lon_lat);
            return true;
        }
        // The longitude reuses the lon_lat variable; the latitude goes into its own string.
        lon_lat = lon_lat_split[0].trim();    // 取逗号前为经度
        String lat = lon_lat_split[1].trim(); // 取逗号后为维度

        // Non-numeric parts such as "abc,22" throw NumberFormatException and are reported as a bad
        // format.
        try {
            double dLon = Double.parseDouble(lon_lat);
            double dLat = Double.parseDouble(lat);

            return illegalLonLat(dLon, dLat);

        } catch (Exception e) {
            e.printStackTrace();
            showToastShort(R.string.enter_correct_lon_lat);
            return true;
        }
    }

    private boolean illegalLonLat(double dLon, double dLat) {
        // Bounds are exclusive: a value equal to a limit is rejected as out of range.
        if (dLon >= Constant.LONGITUDE_MAX_VALUE || dLon <= Constant.LONGITUDE_MIN_VALUE) {
            showToastShort(R.string.longitude_range);
            return true;
        } else if (dLat >= Constant.LATITUDE_MAX_VALUE || dLat <= Constant.LATITUDE_MIN_VALUE) {
            showToastShort(R.string.latitude_range);
            return true;
        }
        // Stored via Double.toString, so 113.0 becomes "113.0"; this side effect happens only when
        // both values are in range.
        mStation.longitude = "" + dLon;
        mStation.latitude = "" + dLat;
        return false;
    }

    /**
     * First link of the load chain, started by getStationInfo or pull-to-refresh.
     */
    private final StringCallback mInfoCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            dismissPDialog();// 链条在此中断,由它关闭等待框
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationBaseData json = GsonUtils.toBean(JsonStationBaseData.class, response);

            // A failed state check ends the chain here, so this branch closes the dialog and the
            // refresh indicator.
            if (checkResponseState(mContext, json)) {


                // 电站基本信息并填充电站属性信息
                fillStationData(json);
                fillPropertyData(json);

                // Kept so mTimezoneCall can preselect the station's timezone after that dictionary
                // arrives.
                mTimezone = json.data.timezone;

                mTexLocation.setText(json.data.areaName);
                areaId = json.data.areaId;
                // The template is not editable here; it is copied so the edit request carries it
                // back.
                mStation.template = json.data.template;
                // 电站信息获取成功， 获取货币符号字典数据
                mRequest = SolarAPI.getDictionary(dictionary, mDictionCall);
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

    /**
     * Second link of the load chain: fills the currency spinner and preselects the station's
     * stored symbol.
     */
    private final StringCallback mDictionCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            dismissPDialog();// 链条在此中断,由它关闭等待框
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCurrencySymbol json = GsonUtils.toBean(JsonCurrencySymbol.class, response);

            // A response that fails to parse or has no data ends the chain here.
            if (json == null || json.data == null) {
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
                return;
            }

            if (json.data != null) {

                mSpinnerData.clear();
                mSpinnerData.addAll(json.data);
                mSpinnerAdapter.notifyDataSetChanged();
                int size = mSpinnerData.size();
                // The loop does not break, so if several items share the text, the last one stays
                // selected.
                for (int i = 0; i < size; i++) {

                    // The symbol spinner is preselected by matching the item's text against the
                    // stored property value; the selection listener records the text as well.
                    if (mSpinnerData.get(i).text.equals(mPropertyList.get(1).value)) {
                        mSymbolSpinner.setSelection(i);
                    }
                }

                // Third link: the timezone dictionary.
                mRequest = SolarAPI.getDictionaryList(timezone, mTimezoneCall);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Third link of the load chain: fills the timezone spinner and preselects the server timezone.
     */
    private final StringCallback mTimezoneCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            dismissPDialog();// 链条在此中断,由它关闭等待框
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDictionaryList json = GsonUtils.toBean(JsonDictionaryList.class, response);

            if (json == null || json.data == null) {
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
                return;
            }

            if (json.data != null) {

                mSpinnerTimeData.clear();
                mSpinnerTimeData.addAll(json.data);
                mSpinnerTimeAdapter.notifyDataSetChanged();
                int size = mSpinnerTimeData.size();
                for (int i = 0; i < size; i++) {

                    // Items are matched by value; the spinner listener then records that value in
                    // selecttime.
                    if (mSpinnerTimeData.get(i).value.equals(mTimezone)) {
                        mTimeSpinner.setSelection(i);
                    }
                }
                // Hides the keyboard once the form is filled.
                HideKeyboard(mEdtName);

                // Last link; the area tree feeds only the popup, so its failure just shows a
                // toast.
                mRequest = SolarAPI.getAreaTreeList(mAreaTreeCall);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Last link of the load chain; onAfter closes the dialog and refresh indicator whatever the
     * outcome.
     */
    private final StringCallback mAreaTreeCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAreaTree json = GsonUtils.toBean(JsonAreaTree.class, response);

            // An unparsable response leaves the previously built tree in place.
            if (json == null) return;

            if (json.data != null) {
                treeAreas.clear();
                treeAreas.addAll(json.data);
                mTreeAreaNodes.clear();
                // Rebuilds the roots from scratch, so a refresh replaces the old tree rather than
                // adding to it.
                getNodes(treeAreas, null);
                mPrimeTreeAreaNodes.clear();
                // The root snapshot showTreeAreas restores on each opening.
                mPrimeTreeAreaNodes.addAll(mTreeAreaNodes);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    /**
     * Handles the save response; only a passing state check finishes the screen.
     */
    private final StringCallback mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase json = GsonUtils.toBean(JsonBase.class, response);

            if (checkResponseState(mContext, json)) {
                HideKeyboard(mEdtName);
                showToastShort(R.string.modify_success);
                // StationActivity is only the intent's component; the intent serves as result data
                // carrying the new name under the refresh result code.
                Intent intent = new Intent(EditStationActivity.this, StationActivity.class);
                intent.putExtra("station_name", mStation.stationName);
                setResult(Constant.STATION_REFRESH_CALLBACK_RESULT_CODE, intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after both success and error, so the dialog never outlives the save request.
            dismissPDialog();
        }
    };

    @Override
    protected void onDestroy() {
        //反注册EventBus，防止内存泄漏
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

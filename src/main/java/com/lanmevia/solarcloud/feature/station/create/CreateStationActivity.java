/*
 * Collects the details of a new station and then either passes them to StationTemplateActivity or,
 * for a UPS station, creates it directly through SolarAPI. On start it runs three requests in a
 * chain (templates, then timezones, then the area tree), and each callback starts the next one and
 * fills a spinner or the tree popup. Picking an area in the popup arrives as an EventBus event,
 * and its area code is looked up in a bundled JSON asset to get coordinates and a timezone. A
 * single Station object is filled step by step by the spinner listeners and by checkInput. The
 * kind of station comes from the static SolarUrl.NETWORK_STATION, which is set before this screen
 * opens.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonAreaTree;
import com.lanmevia.solarcloud.data.bean.JsonCreateStation;
import com.lanmevia.solarcloud.data.bean.JsonDictionaryList;
import com.lanmevia.solarcloud.data.bean.JsonStationTemplate;
import com.lanmevia.solarcloud.data.model.Position;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.map.google.GoogleMapActivity;
import com.lanmevia.solarcloud.data.model.Station;
import com.lanmevia.solarcloud.feature.station.device.increase.ChooseDeviceActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.network.SolarUrl;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.EventBusCarrier;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.Node;
import com.lanmevia.solarcloud.util.TreeAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStationActivity extends BaseNetActivity {

    private static final String TAG = CreateStationActivity.class.getSimpleName();

    private Context mContext;
    /**
     * Raw area tree from the server; getNodes turns it into the Node objects shown in the popup.
     */
    private ArrayList<JsonAreaTree.AreaTreeData> treeAreas;
    private ArrayList<Node> mTreeAreaNodes;//要显示的树节点
    private ArrayList<Node> mPrimeTreeAreaNodes;//原始树节点
    private TreeAdapter treeAdapter;
    private ListView treeListView;
    private PopupWindow popWnd;
    private View contentView;


    private LocalBroadcastManager mLocalBroadcastManager;
    private ArrayList<JsonStationTemplate.Template> mSpinnerData;
    private ArrayList<JsonDictionaryList.Dictionary> mSpinnerTimeData;
    private JsonStationTemplate mStationTemplate;
    private StationTemplateTypeAdapter mSpinnerAdapter;
    private StationDictionaryAdapter mSpinnerTimeAdapter;
    private Spinner mTemplateSpinner;
    private Button mBtComplete;
    private Button mBtNext;
    private Spinner mTimeSpinner;
    private Station mStation;

    private String areaId;
    private String areaName;
    private String areaCode;
    private String longitude;
    private String latitude;
    private String timeZoneId;
    /**
     * Dictionary key passed to getDictionaryList to request the timezone list.
     */
    private String timezone = "sys_timezone";
    @BindView(R.id.station_name)
    public EditText mEdtStationName;
    @BindView(R.id.latitude_longitude)
    public TextView mTextLonLat;

    @BindView(R.id.station_address)
    public EditText mEdtStationAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.mContext = this;
        //将当前panel注册EventBus
        EventBus.getDefault().register(this);

        // initView must run before initData, because the request callbacks started by initData
        // fill adapters and spinners created in initView.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        initToolBar();
        initSpinner();
        // initTimeSpinner also creates the tree node lists, so it must run before initPopupWindow,
        // which hands mTreeAreaNodes to the TreeAdapter.
        initTimeSpinner();
        initButton();
        initPopupWindow();
    }

    private void initButton() {
        mBtComplete = (Button) findViewById(R.id.create_station);
        mBtNext = (Button) findViewById(R.id.create_station_next);
        // 地址旁的地图按钮:打开地图选点,选中的位置由 onActivityResult(7626/6267) 接收
        findViewById(R.id.address_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateStationActivity.this, GoogleMapActivity.class);
                intent.putExtra(Constant.START_FOR_RESULT, true);
                startActivityForResult(intent, Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE);
            }
        });
        // Only a UPS station (flag 1) can be created directly from this screen; for other types
        // only the Next button remains, and it leads to the template screen.
        if (SolarUrl.NETWORK_STATION == 1) {
            mBtComplete.setVisibility(View.VISIBLE);
            mBtNext.setVisibility(View.GONE);
        } else {
            mBtComplete.setVisibility(View.GONE);
        }
    }

    private void initTimeSpinner() {
        treeAreas = new ArrayList<JsonAreaTree.AreaTreeData>();
        mTreeAreaNodes = new ArrayList<Node>();
        mPrimeTreeAreaNodes = new ArrayList<Node>();

        mTimeSpinner = (Spinner) findViewById(R.id.spinner_timezone);
        mSpinnerTimeData = new ArrayList<>();
        mSpinnerTimeAdapter = new StationDictionaryAdapter(mContext, mSpinnerTimeData);
        mTimeSpinner.setAdapter(mSpinnerTimeAdapter);
        mTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mStation is created in setDefaultData, after this listener is set; each
                // selection stores the chosen dictionary value as the station timezone.
                mStation.timezone = mSpinnerTimeData.get(position).value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSpinner() {
        mTemplateSpinner = (Spinner) findViewById(R.id.spinner_template);
        mSpinnerData = new ArrayList<JsonStationTemplate.Template>();
        mSpinnerAdapter = new StationTemplateTypeAdapter(mContext, mSpinnerData);
        mTemplateSpinner.setAdapter(mSpinnerAdapter);
        mTemplateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // checkInput only checks that the template list is non-empty, so this selection is
                // what puts a template id into mStation.
                mStation.template = mSpinnerData.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPopupWindow() {

        contentView = LayoutInflater.from(this).inflate(R.layout.tree_area_layout, null);

        popWnd = new PopupWindow(mContext);
        treeListView = (ListView) contentView.findViewById(R.id.tree_area_layout_listview);
        treeAdapter = new TreeAdapter(this, mTreeAreaNodes);
        treeListView.setAdapter(treeAdapter);

        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setContentView(contentView);
        // An empty background drawable, together with outside-touchable and focusable, lets a
        // touch outside the popup or Back close it without a button.
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        // The dismiss listener restores full window brightness after showTreeAreas has dimmed it.
        popWnd.setOnDismissListener(new poponDismissListener());

    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the area popup is open, and 1.0 again
     * when it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        initBroadcast();
        setDefaultData();
        getStationTemplateData();
    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        IntentFilter mFilter = new IntentFilter();
        // mEditCallback sends this same action after a station is created; receiving it closes
        // this screen.
        mFilter.addAction("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mBroadcast, mFilter);
    }

    /**
     * 创建新的station对象，并设置默认数据
     */
    private void setDefaultData() {
        mStation = new Station();
        // The default name is the my_station text, a space and today's date as yyyy-MM-dd, so the
        // name field already meets checkInput's two-character rule.
        String timestamp = DateFormatUtil.DateToFormatString("yyyy-MM-dd", Calendar.getInstance());
        String stationName = getString(R.string.my_station) + " "+ timestamp;
        mEdtStationName.setText(stationName);

        // Keeps the soft keyboard hidden on entry even though the name field already holds text.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 获取电站模板
     * 如果是Ups电站，应该是数字"3"
     * 如果是光伏电站，应该是"1"
     */
    private void getStationTemplateData() {
        // Three lookups run one after another: templates, then timezones, then the area tree. The
        // last one's onAfter dismisses this dialog, or an earlier step's onError or failed response.
        showPDialog(getString(R.string.getting_data));
        if (SolarUrl.NETWORK_STATION == 1)
            mRequest = SolarAPI.getStationTemplate(3, mTemplateCallback);
        else
            mRequest = SolarAPI.getStationTemplate(1, mTemplateCallback);
    }

    /**
     * 网络回调
     */
    private final StringCallback mTemplateCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            dismissPDialog();// 链条在此中断,由它关闭等待框
        }

        @Override
        public void onResponse(String response, int id) {
            mStationTemplate = GsonUtils.toBean(JsonStationTemplate.class, response);
            if (checkResponseState(mContext, mStationTemplate)) {
                // The parsed object and its data are checked for null as well, since without a
                // template list there is nothing to select.
                if (mStationTemplate == null || mStationTemplate.data == null) {
                    showToastLong(R.string.not_data);
                    dismissPDialog();
                    return;
                }
                mSpinnerData.clear();
                mSpinnerData.addAll(mStationTemplate.data);
                mSpinnerAdapter.notifyDataSetChanged();
                // Position 0 is the default template; the spinner listener copies its id into
                // mStation.
                mTemplateSpinner.setSelection(0);


                // Only a successful template load moves on to the timezone request. Every other
                // exit in this callback closes the dialog itself, because this onAfter does not.
                mRequest = SolarAPI.getDictionaryList(timezone, mTimezoneCall);
            } else {
                dismissPDialog();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };


    /**
     * 获取timezoneList
     */
    private final StringCallback mTimezoneCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            dismissPDialog();// 链条在此中断,由它关闭等待框
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDictionaryList jsonTimezone = GsonUtils.toBean(JsonDictionaryList.class, response);

            // No checkResponseState here: any parsed object that has data is accepted.
            if (jsonTimezone != null && jsonTimezone.data != null) {
                mSpinnerTimeData.clear();
                mSpinnerTimeData.addAll(jsonTimezone.data);
                mSpinnerTimeAdapter.notifyDataSetChanged();
                // Position 97 stays selected until handleEvent finds a timezone that matches the
                // chosen area.
                mTimeSpinner.setSelection(97);
                // This is the last step of the chain; mAreaTreeCall's onAfter closes the dialog
                // whatever the outcome.
                mRequest = SolarAPI.getAreaTreeList(mAreaTreeCall);
            } else {
                dismissPDialog();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private final StringCallback mAreaTreeCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // There is no dismiss here because onAfter below also runs after an error and closes
            // the dialog.
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAreaTree jsonAreaTree = GsonUtils.toBean(JsonAreaTree.class, response);

            if (jsonAreaTree != null && jsonAreaTree.data != null) {
                treeAreas.clear();
                treeAreas.addAll(jsonAreaTree.data);
                // Fills mTreeAreaNodes with the root nodes; the copy kept in mPrimeTreeAreaNodes
                // is what showTreeAreas restores each time the popup opens.
                getNodes(treeAreas, null);
                mPrimeTreeAreaNodes.clear();
                mPrimeTreeAreaNodes.addAll(mTreeAreaNodes);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }

    }

    /**
     * Builds the nodes depth-first. Each entry becomes a Node with parentNode as its parent, its
     * subs are built with that Node as their parent, and only top-level entries (parentNode null)
     * are added to mTreeAreaNodes. For example, a country with two provinces adds one node to the
     * list, and the two province nodes are created with the country node as their parent. Names,
     * ids and codes are trimmed.
     */
    private void getNodes(List<JsonAreaTree.AreaTreeData> areaTreeData, Node parentNode) {
        for (int i = 0; i < areaTreeData.size(); i++) {
            JsonAreaTree.AreaTreeData areaTree = areaTreeData.get(i);
            List<JsonAreaTree.AreaTreeData> areaTreeList = areaTree.subs;
            Node node = new Node(parentNode, areaTree.info.areaName.toString().trim(),
                    areaTree.info.id.toString().trim(), areaTree.info.areaCode.toString().trim());
            getNodes(areaTreeList, node);
            if (parentNode == null)
                mTreeAreaNodes.add(node);
        }
    }

    //选择城市
    @OnClick(R.id.linear_area)
    public void showTreeAreas() {
        // The displayed list is reset from the snapshot before each opening, so the popup always
        // starts at the root areas.
        mTreeAreaNodes.clear();
        mTreeAreaNodes.addAll(mPrimeTreeAreaNodes);
        treeAdapter.notifyDataSetChanged();
        // Shown at the bottom-left of the window, and full width because of setWidth in
        // initPopupWindow.
        popWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Receives the area picked in the tree popup, on the main thread. The carrier holds the name
     * as its object, the id as its event type, and the area code. The code is looked up in the
     * asset, then the timezone spinner moves to the first entry whose value equals timeZoneId;
     * with no match, or a null id, the spinner keeps its selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier carrier) {
        popWnd.dismiss();
        areaName = (String) carrier.getObject();
        areaId = carrier.getEventType();
        areaCode = carrier.getAreaCode();
        getAreaJsonData(areaCode);
        mTextLonLat.setText(areaName);
        //设置时区
        for(int i=0; i < mSpinnerTimeData.size(); i++){
            if(timeZoneId != null && timeZoneId.equals(mSpinnerTimeData.get(i).value)){
                mTimeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * The asset is a JSON object keyed by area code, and each entry holds timezone, longitude and
     * latitude strings. A missing code or key throws JSONException, which is only logged. Fields
     * read before the failing key are updated, and the rest keep the values of an earlier area or
     * stay null.
     */
    private void getAreaJsonData(String areaCode) {
        String areaJson = loadJSONFromAsset();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(areaJson).getJSONObject(areaCode);
            timeZoneId = jsonObject.getString("timezone");
            longitude = jsonObject.getString("longitude");
            latitude = jsonObject.getString("latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it as
     * UTF-8. Returns null if the asset cannot be opened or read. The file is read again on every
     * area selection.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("sys-area-location.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * 检查输入后跳转到电站模板页面
     */
    @OnClick(R.id.create_station_next)
    public void createStation() {
        // checkInput also copies the name, area and coordinates into mStation, so it must run
        // before the station is put into the intent.
        if (checkInput()) {
            Intent intent = new Intent(this, StationTemplateActivity.class);
            intent.putExtra("station", mStation);
            intent.putExtra("station_template_type_data", mStationTemplate);
            // Flag 1 maps to "PE", and 0 or any other value maps to "Solar". This screen stays
            // open; the CREATE_STATION_FINISH receiver closes it.
            if (SolarUrl.NETWORK_STATION == 0)
                intent.putExtra("station_type_enum", "Solar");
            else if (SolarUrl.NETWORK_STATION == 1)
                intent.putExtra("station_type_enum", "PE");
            else
                intent.putExtra("station_type_enum", "Solar");
            startActivity(intent);
        }
    }

    /**
     * 直接创建ups电站
     */
    @OnClick(R.id.create_station)
    public void createUpsStation() {
        // Reached only from the create_station button, which initButton shows only for UPS
        // stations; mEditCallback handles the result.
        if (checkInput()) {
            showPDialog(getString(R.string.getting_data));
            mRequest = SolarAPI.creatUpsStation(mStation, mEditCallback);
        }
    }

    /**
     * 检查用户输入数据
     *
     * @return true输入合法 , false 输入不合法
     */
    private boolean checkInput() {
        // The checks run in order and stop at the first failure, each with its own toast. The
        // first two also store valid values into mStation.
        if (illegalStationName()) return false;
        if (illegalStationAddress()) return false;

        // Without templates there is no template id to submit, for example after the template
        // request has failed.
        if (mSpinnerData == null || mSpinnerData.size() <= 0) {
            showToastLong(R.string.not_data);
            return false;
        }

        return true;
    }

    private boolean illegalStationName() {
        String stationName = mEdtStationName.getText().toString();
        // Names shorter than two characters are rejected: "A" fails and "AB" is stored. Whitespace
        // counts toward the length.
        if ("".equals(stationName) || stationName.length() < 2) {
            showToastLong(R.string.enter_less_2_plant_name);
            return true;
        }
        mStation.stationName = stationName;
        return false;
    }

    private boolean illegalStationAddress() {
        String address = mEdtStationAddress.getText().toString();
        // An area chosen in the popup is required, but the typed address may be empty. The
        // latitude and longitude copied here are the ones getAreaJsonData read from the asset.
        if (areaId == null) {
            showToastLong(R.string.enter_plant_address);
            return true;
        } else {
            mStation.areaId = areaId;
            mStation.latitude = latitude;
            mStation.longitude = longitude;
            mStation.address = address;
        }
        return false;
    }

    /**
     * 处理创建电站后获取的数据
     */
    private final StringCallback mEditCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCreateStation jsonEdit = GsonUtils.toBean(JsonCreateStation.class, response);
            // On success it broadcasts CREATE_STATION_FINISH, opens ChooseDeviceActivity with the
            // new station id so devices can be added, and closes this screen.
            // LocalBroadcastManager delivers the broadcast later on the main thread, after
            // finish() has been called.
            if (checkResponseState(mContext, jsonEdit)) {
                Intent finishIntent = new Intent("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishIntent);
                Intent intent = new Intent(CreateStationActivity.this, ChooseDeviceActivity.class);
                if (SolarUrl.NETWORK_STATION == 0)
                    intent.putExtra("station_type_enum", "Solar");
                else if (SolarUrl.NETWORK_STATION == 1)
                    intent.putExtra("station_type_enum", "PE");
                else
                    intent.putExtra("station_type_enum", "Solar");
                intent.putExtra("create_station_id", jsonEdit.data.stationId);
                intent.putExtra("create_station_increase_device", true);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after both an error and a response, closing the dialog opened in
            // createUpsStation.
            dismissPDialog();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the map's success result code is handled, so leaving the map without a choice
        // leaves the form unchanged.
        if (requestCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_REQUEST_CODE && resultCode == Constant.CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE) {
            Position mPosition = data.getParcelableExtra("location_information");
            decodePositionData(mPosition);
        }
    }

    /**
     * Copies the picked country into mStation and shows the picked address in the address field; a
     * null position changes nothing.
     */
    private void decodePositionData(Position position) {
        if (position != null) {
            mStation.country = position.country;
            String latLon = String.format(Locale.CHINA, "%.6f", position.longitude) + ","
                    + String.format(Locale.CHINA, "%.6f", position.latitude);
            mEdtStationAddress.setText(position.address);
        }
    }

    //-------------------------------广播接收者------------------------------------//


    private final BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard skips finish when this activity is already closing, as it is when it sent
            // this broadcast itself from mEditCallback.
            if (!isFinishing()) finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate and initBroadcast, so a destroyed instance
        // receives neither broadcasts nor EventBus events.
        mLocalBroadcastManager.unregisterReceiver(mBroadcast);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_create_station;
    }

}

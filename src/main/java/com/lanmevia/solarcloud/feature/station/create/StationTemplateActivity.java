/*
 * Collects the last details of a new station and sends it to the server. The station and the
 * template list arrive through the intent. The screen picks the schema list of the template whose
 * id matches the station's template and sorts it by order, then id. At the same time it loads
 * currency symbols into a spinner. On submit it pairs capacity, symbol and price, in that order,
 * with the first three sorted schema ids and stores them as JSON on the station before posting it.
 * On success it broadcasts a finish action and moves on to device selection.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonCreateStation;
import com.lanmevia.solarcloud.data.bean.JsonCurrencySymbol;
import com.lanmevia.solarcloud.data.bean.JsonStationTemplate;
import com.lanmevia.solarcloud.data.bean.TemplateProperty;
import com.lanmevia.solarcloud.data.model.Station;
import com.lanmevia.solarcloud.data.model.TemplateAttribute;
import com.lanmevia.solarcloud.feature.station.device.increase.ChooseDeviceActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * 类名： StationTemplateActivity
 * 描述： 电站新建时填充详细信息
 */
public class StationTemplateActivity extends BaseNetActivity {
    private static final String TAG = "StationTemplateActivity";

    private Spinner mSymbolSpinner;//货币符号下拉栏
    private Context mContext;
    private EditText mEditCapacity;//装机容量
    private EditText mEditPrice;//上网电价

    private String mStationTypeEnum;//新建电站的自定义类型

    /**
     * Raw values in schema order: capacity, currency symbol, price.
     */
    private List<String> mPropertyEdtList;//用户输入的数据（模板属性）
    /**
     * Id/value pairs that are turned into JSON for the station's schemas field.
     */
    private List<TemplateAttribute> mValueList;//用于新建电站的模板属性
    private JsonStationTemplate mData;//模板
    private List<TemplateProperty> mPropertyList;//模板属性

    private Station mStation;//电站

    private ArrayList<JsonCurrencySymbol.Symbol> mSpinnerData;
    private StationCurrencySymbolAdapter mSpinnerAdapter;

    /**
     * Dictionary key sent to getDictionary to fetch the symbol list.
     */
    private String dictionary = "sys_currencysymbol";//货币符号字典
    /**
     * Null until the spinner reports a selection, which can first happen only after the symbol
     * list loads; while it is null the submit check rejects the input.
     */
    private String symbol;//货币符号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initSpinner();
        getIntentExtraData();
        initToolBar();
        initEdit();
    }

    private void initEdit() {
        mEditCapacity = (EditText) findViewById(R.id.station_capacity);
        mEditPrice = (EditText) findViewById(R.id.station_price);
    }

    private void initSpinner() {
        mSymbolSpinner = (Spinner) findViewById(R.id.spinner_symbol);
        mSpinnerData = new ArrayList<>();
        mSpinnerAdapter = new StationCurrencySymbolAdapter(mContext, mSpinnerData);
        mSymbolSpinner.setAdapter(mSpinnerAdapter);
        mSymbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                symbol = mSpinnerData.get(position).text;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void getIntentExtraData() {
        mStationTypeEnum = getIntent().getExtras().getString("station_type_enum");
        mStation = getIntent().getParcelableExtra("station");//电站信息
        mData = getIntent().getParcelableExtra("station_template_type_data");//模板数据

        // finish does not end onCreate, so the rest of initView and initData still runs after
        // this.
        if (mStation == null || mData == null) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void initData() {
        initArray();
        getTemplateProperty();
        getCurrencySymbol();
    }

    /**
     * 获取货币符号数据
     */
    private void getCurrencySymbol() {
        // mDictionCall's onAfter dismisses the dialog after either success or error.
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getDictionary(dictionary, mDictionCall);
    }

    private final StringCallback mDictionCall = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCurrencySymbol bean = GsonUtils.toBean(JsonCurrencySymbol.class, response);
            // A response without data leaves the spinner list as it was and only shows a toast.
            if (bean != null && bean.data != null) {
                mSpinnerData.clear();
                mSpinnerData.addAll(bean.data);
                mSpinnerAdapter.notifyDataSetChanged();
                // Selecting the first entry lets onItemSelected fill symbol, so a submit can
                // succeed without the user opening the spinner.
                mSymbolSpinner.setSelection(0);
            }else {
                showToastLong(R.string.not_data);
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };


    private void initArray() {
        mPropertyEdtList = new ArrayList<>();
        mValueList = new ArrayList<>();
    }

    /**
     * 获取模板属性
     */
    private void getTemplateProperty() {
        if (mData != null) {
            int size = mData.data.size();
            // Takes the schema list of the first template whose id equals the station's template.
            for (int i = 0; i < size; i++) {
                if ((mStation.template) == (mData.data.get(i).id)) {
                    mPropertyList = mData.data.get(i).schemas;
                    break;
                }
            }
            // With no match, an error is logged and the first template's schemas are used instead,
            // which needs at least one template in the list.
            if (mPropertyList == null) {
                Log.e(TAG, "getTemplateProperty error: type not matching");
                mPropertyList = mData.data.get(0).schemas;
            }
            // Sorting fixes the order that checkAndAddInput relies on when it pairs input values
            // with schema ids by index.
            sortPropertyList();
        }
    }

    /**
     * 模板属性按照 order、id 排序
     */
    private void sortPropertyList() {
        Collections.sort(mPropertyList, new Comparator<TemplateProperty>() {
            @Override
            public int compare(TemplateProperty lhs, TemplateProperty rhs) {
                // Sorts ascending by order and breaks ties by id. Example: (order 2, id 5), (1,
                // 9), (1, 3) sort to (1, 3), (1, 9), (2, 5).
                int res = lhs.order - rhs.order;
                return (res == 0) ? lhs.id - rhs.id : res;
            }
        });
    }

    /**
     * 完善电站信息
     */
    @OnClick(R.id.edit_station_template_next)
    public void createStation() {
        // Nothing is sent if any of the three values is missing; checkAndAddInput has already
        // shown the toast.
        if (checkAndAddInput()) {
            showPDialog(getString(R.string.getting_data));
            Log.d("time========", mStation.timezone);
            mRequest = SolarAPI.createStation(mStation, mEditCallback);
        }
    }

    /**
     * 检查并添加编辑框信息
     */
    private boolean checkAndAddInput() {
        // Both lists are cleared so a second press after a failed attempt starts fresh rather than
        // appending to the earlier values.
        mValueList.clear();
        mPropertyEdtList.clear();

        String capacity = mEditCapacity.getText().toString().trim();
        String price = mEditPrice.getText().toString().trim();

        // This order must match the sorted schema list: index 0 is capacity, 1 is symbol and 2 is
        // price, each paired with the schema id at the same index.
        mPropertyEdtList.add(capacity);
        mPropertyEdtList.add(symbol);
        mPropertyEdtList.add(price);
        int size = mPropertyEdtList.size();
        for (int i = 0; i < size; i++) {
            String value = mPropertyEdtList.get(i);
            // Only missing or empty strings are rejected. The edit texts are trimmed first, so spaces alone
            // count as empty.
            if (value == null || "".equals(value)) {
                showToastLong(R.string.please_enter_attribute);
                return false;
            }
            TemplateAttribute attribute = new TemplateAttribute();
            // Needs the schema list to have at least as many entries as the three values.
            attribute.id = mPropertyList.get(i).id;
            attribute.value = value;
            mValueList.add(attribute);
        }
        Gson gson = new Gson();
        // The attributes reach the server as one JSON string on the station.
        mStation.schemas = gson.toJson(mValueList);
        return true;
    }

    private final StringCallback mEditCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCreateStation bean = GsonUtils.toBean(JsonCreateStation.class, response);
            if (checkResponseState(mContext, bean)) {
                // Local broadcast for screens listening for this action; the new station id from
                // the response then goes to device selection together with the station type.
                Intent finishIt = new Intent("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishIt);

                Intent intent = new Intent(StationTemplateActivity.this, ChooseDeviceActivity.class);
                intent.putExtra("create_station_id", bean.data.stationId);
                intent.putExtra("station_type_enum", mStationTypeEnum);
                intent.putExtra("create_station_increase_device", true);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Dismisses the dialog opened in createStation whatever the outcome; on error only a
            // toast appears, and the user can press again.
            dismissPDialog();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_station_template;
    }
}

/*
 * Loads two station lists from the server one after the other, merges them into one cache and
 * shows a part of that cache that follows the search box. getSearchData starts the first request
 * with systemType 1. Its callback tags every station "Solar", refills mData and then starts a
 * request with type 3. That second callback tags its stations "PE", appends them, copies all of
 * mData into mChooseData and runs the filter. The filter rebuilds mData, the list the adapter
 * draws, from mChooseData, so mChooseData is the full set and mData is only what is on screen.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonStationList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.StationUpsActivity;
import com.lanmevia.solarcloud.feature.station.list.StationListAdapter;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 类名： SearchStationActivity
 * 说明： 搜索电站
 */
public class SearchStationActivity extends BaseNetLayoutActivity{
    private Context mContext;
    /**
     * Built on the same list object as mData, so each change to mData followed by
     * notifyDataSetChanged redraws the list.
     */
    private StationListAdapter mAdapter;//电站列表适配器
    /**
     * Rows currently shown; each load and each filter pass empties and refills it.
     */
    private List<JsonStationList.StationPropertys> mData;//电站列表数据
    /**
     * Every loaded station of both kinds; only the second request's callback refills it, and the
     * filter reads from it.
     */
    private List<JsonStationList.StationPropertys> mChooseData;//电站列表数据（缓存）

    public SwipeRefreshLayout mSwipeRL;//下拉刷新布局
    private ImageView mImageSearch;//搜索 图片
    private EditText mEditSearch;//搜索框
    private ListView mListview;//电站列表

    /**
     * Type sent with the first request; the second request always sends 3.
     */
    private int systemType = 1;//获取电站列表的类型
    /**
     * Lets the second callback show the empty view only when both requests returned no stations;
     * the second request's onAfter resets it to 0.
     */
    private int isHave = 0;//光伏电站列表为空时置 1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initView must run before initData, because the callbacks started by initData use the
        // list, adapter and refresh layout that initView creates.
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initTextView();
        initSwipeRefreshLayout();

    }

    private void initTextView() {
        mImageSearch = (ImageView) findViewById(R.id.image_search_station);
        mEditSearch = (EditText) findViewById(R.id.editview_search_station);

        // A tap on the search icon and every text change both rerun the same filter over the
        // cache.
        mImageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchState();
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSearchState();
            }
        });
    }

    private void initListView() {
        mListview = (ListView) findViewById(R.id.search_station_list);
        mChooseData = new ArrayList<>();
        mData = new ArrayList<>();
        mAdapter = new StationListAdapter(mContext, mData);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index mData, the filtered list, so a tap after filtering reads the
                // station shown in that row.
                int template = mData.get(position).base.template;
                String customEnum = mData.get(position).base.customEnum;
                Intent intent;
                // The two load callbacks set customEnum: "Solar" for first-request stations and
                // "PE" for second-request ones; any value other than "Solar" opens
                // StationUpsActivity.
                if (customEnum.equals("Solar")) {
                    intent = new Intent(mContext, StationActivity.class);

                } else if (customEnum.equals("PE")) {
                    intent = new Intent(mContext, StationUpsActivity.class);
                } else {
                    intent = new Intent(mContext, StationUpsActivity.class);
                }

                intent.putExtra("station_id", mData.get(position).base.id);
                intent.putExtra("station_name", mData.get(position).base.name);
                intent.putExtra("station_share", mData.get(position).base.isself);
                intent.putExtra("station_type_enum", mData.get(position).base.customEnum);
                intent.putExtra("station_code", mData.get(position).base.templateCode);
                intent.putExtra("station_type", template);
                startActivity(intent);

            }
        });
    }

    private void initData() {
        getSearchData();
        // The stub listener reloads both lists when the user taps the empty view or the
        // network-error view.
        setStubViewListener(mStubViewListener);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.station_search_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh starts the same two-step chain as getSearchData but without the
                // progress dialog; the callback that ends the chain stops the refresh spinner.
                SolarAPI.getStationList(systemType, mCallback);
            }

        });
    }

    /**
     * 获取搜索的电站数据
     */
    private void showSearchState() {
        // Query, name and address are all lowercased, so the test is a case-insensitive substring
        // match; an empty query matches every station. Example: query "Sun" keeps a station named
        // "North sunfield".
        String str = mEditSearch.getText().toString().trim();
        mData.clear();
        int size = mChooseData.size();
        for (int i = 0; i < size; i++) {
            if (mChooseData.get(i).base.name.toLowerCase().contains(str.toLowerCase()) || mChooseData.get(i).base.address.toLowerCase().contains(str.toLowerCase())) {
                mData.add(mChooseData.get(i));
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取所有数据，
     */
    private void getSearchData() {
        // The dialog stays up across both requests; mCallback dismisses it only on failure,
        // otherwise the second request's onAfter does.
        showPDialog(getString(R.string.getting_data));
        SolarAPI.getStationList(systemType, mCallback);
    }

    private final BaseNetLayoutActivity.StubViewListener mStubViewListener = new BaseNetLayoutActivity.StubViewListener() {
        @Override
        public void onEmptyView() {
            getSearchData();
        }

        @Override
        public void onNetErrorView() {
            getSearchData();
        }
    };

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showNetErrorView(mSwipeRL, R.id.device_editlist_network_error);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationList bean = GsonUtils.toBean(JsonStationList.class, response);
            if (checkResponseState(mContext, bean)) {
                // checkListHaveData treats a null list and an empty list alike.
                if (checkListHaveData(bean.data)) {
                    showNormalView(mSwipeRL);
                    mData.clear();
                    int size = bean.data.size();
                    for(int  i = 0; i < size; i++){
                        // Tags each first-request station so the tap handler routes it to
                        // StationActivity.
                        bean.data.get(i).base.customEnum = "Solar";
                    }
                    // mData was cleared first, so a refresh replaces the old rows instead of
                    // adding to them; the cache is not touched here and is rebuilt when the second
                    // request ends.
                    mData.addAll(bean.data);
                    mAdapter.notifyDataSetChanged();
                    // Started only after the first list is in place, so the clear above can never
                    // wipe rows the second request has already appended.
                    SolarAPI.getStationList(3,mUpsCallback);
                } else {
                    showNormalView(mSwipeRL);
                    // Records that the first list was empty, for the second callback's empty-view
                    // decision.
                    isHave = 1;
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    SolarAPI.getStationList(3,mUpsCallback);
                }



            } else {
                if(bean != null){
                    int status = bean.status;
                }
                // As in onError, the second request does not start.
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
     * True only for a non-null list with at least one element.
     */
    private boolean checkListHaveData(List<JsonStationList.StationPropertys> list) {
        return list != null && list.size() > 0;
    }










    private final StringCallback mUpsCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // When the second request fails, the cache holds only the first-request stations, the
            // filter is reapplied, and the network-error view is shown; onAfter still ends the
            // loading state.
            mChooseData.clear();
            mChooseData.addAll(mData);
            showSearchState();
            showNetErrorView(mSwipeRL, R.id.device_editlist_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationList bean = GsonUtils.toBean(JsonStationList.class, response);
            if (checkResponseState(mContext, bean)) {
                if (checkListHaveData(bean.data)) {

                    int size = bean.data.size();
                    for(int  i = 0; i < size; i++){
                        // Tags these stations "PE" so taps route them to StationUpsActivity.
                        bean.data.get(i).base.customEnum = "PE";
                    }
                    // Appended after the first-request stations already in mData, so they appear
                    // below them.
                    mData.addAll(bean.data);
                }else {
                    // Shows the empty view only when both lists were empty; a non-empty first list
                    // keeps the normal view.
                    if(isHave == 1){
                        showEmptyView(mSwipeRL, R.id.station_list_empty);
                    }

                }
                // The cache is rebuilt from mData after every response, and the current search
                // text is reapplied, so a refresh keeps the user's filter.
                mChooseData.clear();
                mChooseData.addAll(mData);
                showSearchState();


            } else {
                if(bean != null){
                    int status = bean.status;
                    // Only this status shows the empty view; any other failure status leaves the
                    // view unchanged.
                    if(status == NetWorkResult.INVALID_DATA){
                        showEmptyView(mSwipeRL, R.id.station_list_empty);
                    }
                }
                mChooseData.clear();
                mChooseData.addAll(mData);
                showSearchState();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after success or error of the second request, so it ends the loading state of
            // the whole chain and resets the empty-list flag for the next load.
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
            isHave = 0;
        }
    };





    @Override
    public int getContentViewId() {
        return R.layout.activity_search_station;
    }
}

/*
 * Shows the user's stations in a pull-to-refresh list and opens a detail screen for the tapped
 * one. Loading is a chain of callbacks. The first station request fills mData with entries tagged
 * "Solar", and its callback starts a second request with type 3 whose entries are tagged "PE" and
 * appended. That callback copies the merged list into mChooseData and sends the language id, and
 * the language callback then binds or unbinds the push client id. The type popup and the share bar
 * never refetch: they rebuild mData from mChooseData, and chooseType records which filter is
 * shown.
 */
package com.lanmevia.solarcloud.feature.station.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonStationList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.StationUpsActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Handles clicks itself only for the two filter bars, choose_type and choose_share; list taps and
 * popup items use their own listeners.
 */
public class StationListFragment extends BaseNetLayoutFragment1 implements View.OnClickListener {
    private static final String TAG = StationListFragment.class.getSimpleName();
    //service中station的服务类型{solor，ups，all}
    private int systemType = 1;
    /**
     * Set to 1 when the first request returns no stations, so the second callback shows the empty
     * view only when both lists came back empty; the second callback's onAfter resets it to 0.
     */
    private int isHave = 0;
    //控制选择站点的展示类型{0:share, 1:all, 2:solar, 3:ups}
    private int chooseType = 1;

    /**
     * Bound to mData itself, so edits to that list appear only after notifyDataSetChanged.
     */
    private StationListAdapter mAdapter;
    /**
     * The entries on screen, possibly filtered; cleared and refilled in place because the adapter
     * holds this same list object.
     */
    private List<JsonStationList.StationPropertys> mData;
    /**
     * Full merged result of both requests; every filter rebuilds mData from this copy.
     */
    private List<JsonStationList.StationPropertys> mChooseData;
    /**
     * Recreated on each showPopupWindow call; kept in a field so the background and item clicks
     * can dismiss it.
     */
    private PopupWindow mPopWindow;
    /**
     * Kept so onDestroy can unregister the receiver added in initBroadcast.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Assigned from the preferences named "is" when the language call succeeds.
     */
    SharedPreferences.Editor editor;

    public ListView mListView;
    public SwipeRefreshLayout mSwipeRL;
    public TextView mTvSolar, mTvUps;
    public LinearLayout mChooseType, mChooseShare;
    /**
     * The row the type popup is positioned under.
     */
    private View mViewPopParent;

    @Override
    public void initView(Bundle savedInstanceState) {
        // setListViewAdapter needs the ListView found by initListView, so these two must run in
        // this order.
        initSwipeRefreshLayout();
        initListView();
        setListViewAdapter();
        initTextview();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.station_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refetch replaces the list with the unfiltered result, so the filter resets to
                // "all" and both bars go back to the plain color.
                chooseType = 1;
                mTvSolar.setTextColor(getResources().getColor(R.color.text_content_6));
                mTvUps.setTextColor(getResources().getColor(R.color.text_content_6));
                SolarAPI.getStationList(systemType, mCallback);
            }
        });
    }

    private void setLoadingIndicator(final boolean active) {
        // A late callback can arrive after the fragment's view is gone; it is ignored here instead
        // of touching the old layout.
        if (getView() == null) {
            return;
        }
        // Posting to the view's queue lets the spinner change apply even when called before the
        // layout has been drawn.
        mSwipeRL.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRL.setRefreshing(active);
            }
        });
    }


    private void initTextview() {
        mTvSolar = (TextView) mView.findViewById(R.id.solar_station);
        mTvUps = (TextView) mView.findViewById(R.id.ups_station);
        mChooseType = (LinearLayout) mView.findViewById(R.id.choose_type);
        mChooseShare = (LinearLayout) mView.findViewById(R.id.choose_share);
        mChooseType.setOnClickListener(this);
        mChooseShare.setOnClickListener(this);
        mViewPopParent = mView.findViewById(R.id.linear_choose);
    }

    private void initListView() {

        mListView = (ListView) mView.findViewById(R.id.station_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mData, the filtered list, so the extras come from the entry
                // actually shown at that row.
                int type = mData.get(i).base.template;
                String EnumType = mData.get(i).base.customEnum;
                Intent intent;
                // customEnum holds the tag written by the response callbacks: "Solar" entries open
                // StationActivity, and every other entry opens StationUpsActivity.
                if (EnumType.equals("Solar")) {
                    intent = new Intent(mContext, StationActivity.class);
                } else if (EnumType.equals("PE")) {
                    String code = mData.get(i).base.templateCode;
                    if (code.equals("230002")) {
                        intent = new Intent(mContext, StationUpsActivity.class);
                    } else {
                        intent = new Intent(mContext, StationUpsActivity.class);
                    }
                } else {
                    intent = new Intent(mContext, StationUpsActivity.class);
                }
                // The detail screens read these extras by key, so renaming a key here requires the
                // same change there.
                intent.putExtra("station_id", mData.get(i).base.id);
                intent.putExtra("station_name", mData.get(i).base.name);
                intent.putExtra("station_share", mData.get(i).base.isself);
                intent.putExtra("station_code", mData.get(i).base.templateCode);
                intent.putExtra("station_type", type);
                intent.putExtra("station_type_enum", mData.get(i).base.customEnum);
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike getStationListData, this sets the spinner directly without posting it, and unlike
     * pull-to-refresh it leaves chooseType unchanged.
     */
    public void setRefresh() {
        mSwipeRL.setRefreshing(true);
        SolarAPI.getStationList(systemType, mCallback);
    }

    private void setListViewAdapter() {
        // Both lists are created once here and only their contents change later, because the
        // adapter keeps the mData reference.
        mData = new ArrayList<>();
        mChooseData = new ArrayList<>();
        mAdapter = new StationListAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_list;
    }

    @Override
    public void onClick(View v) {
        // Each bar colors itself with the theme color and greys the other before running its
        // filter.
        if (v.getId() == R.id.choose_type) {
            mTvSolar.setTextColor(getResources().getColor(R.color.theme_color));
            mTvUps.setTextColor(getResources().getColor(R.color.text_content_6));
            showPopupWindow();
        } else if (v.getId() == R.id.choose_share) {
            mTvUps.setTextColor(getResources().getColor(R.color.theme_color));
            mTvSolar.setTextColor(getResources().getColor(R.color.text_content_6));
            showShare();
        }
    }

    @Override
    public void initData() {
        // The receiver is registered here and unregistered in onDestroy; the stub listener lets
        // the empty and error views retry the load.
        initBroadcast();
        setStubViewListener(mStubViewListener);
        getStationListData();
    }

    private void showPopupWindow() {
        // The throwaway LinearLayout parent lets the root's layout params be resolved while
        // attachToRoot is false.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_type, new LinearLayout(mContext), false);
        // Filling the screen lets the dimmed area around the items act as a dismiss target through
        // the contentView click listener.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });
        LinearLayout mAll = (LinearLayout) contentView.findViewById(R.id.linear_all);
        LinearLayout mSolar = (LinearLayout) contentView.findViewById(R.id.linear_solar);
        LinearLayout mUps = (LinearLayout) contentView.findViewById(R.id.linear_ups);
        TextView mTvAll = (TextView) contentView.findViewById(R.id.textview_all_choose);
        TextView mTvSolar = (TextView) contentView.findViewById(R.id.textview_solar_choose);
        TextView mTvUps = (TextView) contentView.findViewById(R.id.textview_ups_choose);
        ImageView mImgAll = (ImageView) contentView.findViewById(R.id.image_all_choose);
        ImageView mImgSolar = (ImageView) contentView.findViewById(R.id.image_solar_choose);
        ImageView mImgUps = (ImageView) contentView.findViewById(R.id.image_ups_choose);
        // Focus, outside touch and a background drawable together let a touch outside or the back
        // key close the popup.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // A translucent grey, with alpha 99 of 255, dims the list behind the choices.
        mPopWindow.setBackgroundDrawable(new PaintDrawable(Color.argb(99, 99, 99, 99)));
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Below API 24 it drops down from the anchor; otherwise it is placed explicitly under it,
        // e.g. anchor top at y=300 with height 120 gives y=420.
        if (Build.VERSION.SDK_INT < 24) {
            mPopWindow.showAsDropDown(mViewPopParent, 0, 0);
        } else {
            int[] location = new int[2];
            mViewPopParent.getLocationOnScreen(location);
            int y = location[1];
            Log.d(TAG, "y:" + y + ",h:" + mViewPopParent.getHeight());
            mPopWindow.showAtLocation(mViewPopParent, Gravity.NO_GRAVITY, 0, y + mViewPopParent.getHeight());
        }
        // Marks the current filter; chooseType 0 (the share filter) marks none of the three items.
        if (chooseType == 1) {
            mTvAll.setTextColor(getResources().getColor(R.color.theme_color));
            mTvSolar.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvUps.setTextColor(getResources().getColor(R.color.text_content_6));
            mImgAll.setVisibility(View.VISIBLE);
            mImgSolar.setVisibility(View.GONE);
            mImgUps.setVisibility(View.GONE);
        } else if (chooseType == 2) {
            mTvAll.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvSolar.setTextColor(getResources().getColor(R.color.theme_color));
            mTvUps.setTextColor(getResources().getColor(R.color.text_content_6));
            mImgAll.setVisibility(View.GONE);
            mImgSolar.setVisibility(View.VISIBLE);
            mImgUps.setVisibility(View.GONE);
        } else if (chooseType == 3) {
            mTvAll.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvSolar.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvUps.setTextColor(getResources().getColor(R.color.theme_color));
            mImgAll.setVisibility(View.GONE);
            mImgSolar.setVisibility(View.GONE);
            mImgUps.setVisibility(View.VISIBLE);
        } else if (chooseType == 0) {
            mTvAll.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvSolar.setTextColor(getResources().getColor(R.color.text_content_6));
            mTvUps.setTextColor(getResources().getColor(R.color.text_content_6));
            mImgAll.setVisibility(View.GONE);
            mImgSolar.setVisibility(View.GONE);
            mImgUps.setVisibility(View.GONE);
        }
        // Each item stores chooseType before filtering, so the next time the popup opens that item
        // is marked.
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                chooseType = 1;
                showAllType();
            }
        });
        mSolar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                chooseType = 2;
                showSolar();
            }
        });
        mUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                chooseType = 3;
                showUps();
            }
        });

    }

    private void showShare() {
        // Keeps only entries whose isself is false, e.g. 5 stations with 2 not self-owned leave 2
        // rows; chooseType 0 leaves nothing marked in the popup.
        mData.clear();
        int size = mChooseData.size();
        for (int i = 0; i < size; i++) {
            if (!mChooseData.get(i).base.isself) {
                mData.add(mChooseData.get(i));
            }
        }
        chooseType = 0;
        mAdapter.notifyDataSetChanged();
    }

    private void showAllType() {
        mData.clear();
        // Restores the full merged list from the snapshot.
        mData.addAll(mChooseData);
        mAdapter.notifyDataSetChanged();
    }

    private void showSolar() {
        mData.clear();
        int size = mChooseData.size();
        for (int i = 0; i < size; i++) {
            // Matches the "Solar" tag that the first response callback wrote on each of its
            // entries.
            if (mChooseData.get(i).base.customEnum.equals("Solar")) {
                mData.add(mChooseData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showUps() {
        mData.clear();
        int size = mChooseData.size();
        for (int i = 0; i < size; i++) {
            // Matches the "PE" tag that the second response callback wrote on each of its entries.
            if (mChooseData.get(i).base.customEnum.equals("PE")) {
                mData.add(mChooseData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 添加站点成功后刷新列表
     */
    private void initBroadcast() {
        IntentFilter mFilter = new IntentFilter();
        // Only a local broadcast with exactly this action string triggers a reload.
        mFilter.addAction("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mBroadcast, mFilter);
    }

    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            // Retries restart the same chain but do not turn the spinner on.
            SolarAPI.getStationList(systemType, mCallback);
        }

        @Override
        public void onNetErrorView() {
            SolarAPI.getStationList(systemType, mCallback);
        }
    };

    public void getStationListData() {
        // The spinner stays on until an error, a failed response, or the language call finishes.
        setLoadingIndicator(true);
        // Restarts the whole chain; mCallback continues it after the response.
        SolarAPI.getStationList(systemType, mCallback);
    }

    private final BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired when a station is created, so the list picks up the new entry.
            getStationListData();
        }
    };

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            // A failed first request ends the chain: the second request is never made and the
            // error view replaces the list.
            showNetErrorView(mView, mSwipeRL, R.id.station_list_network_error);
            setLoadingIndicator(false);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationList jsonbase = GsonUtils.toBean(JsonStationList.class, response);
            // The list is only touched when the base class state check accepts the parsed
            // response.
            if (checkResponseState(mContext, jsonbase)) {
                if (checkListHaveData(jsonbase.data)) {
                    showNormalView(mSwipeRL);
                    // Clearing here rather than in the second callback is what lets that callback
                    // append its entries to this batch.
                    mData.clear();
                    for (int i = 0; i < jsonbase.data.size(); i++) {
                        // Every entry from this request is tagged "Solar" so the filters and the
                        // tap routing can tell the two sources apart.
                        jsonbase.data.get(i).base.customEnum = "Solar";
                    }
                    mData.addAll(jsonbase.data);
                    // The second request starts only after this one succeeds, so the two batches
                    // arrive in a fixed order.
                    SolarAPI.getStationList(3, mUpsCallback);
                } else {
                    // An empty first list is remembered so the second callback can decide whether
                    // both were empty.
                    isHave = 1;
                    mData.clear();
                    SolarAPI.getStationList(3, mUpsCallback);
                }
            } else {
                // On a rejected response only INVALID_DATA shows the empty view; the spinner stops
                // and the chain ends.
                if (jsonbase != null && jsonbase.status == NetWorkResult.INVALID_DATA) {
                    showEmptyView(mView, mSwipeRL, R.id.station_list_empty);
                }
                setLoadingIndicator(false);
            }
        }
    };

    private final StringCallback mUpsCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showNetErrorView(mView, mSwipeRL, R.id.station_list_network_error);
            setLoadingIndicator(false);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Resets the empty-first-list flag once this request is done, so the next load starts
            // without it.
            isHave = 0;
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationList jsonbase = GsonUtils.toBean(JsonStationList.class, response);
            if (checkResponseState(mContext, jsonbase)) {
                // Tagged entries are appended after the first batch: 2 "Solar" and 3 "PE" stations
                // give mData 5 rows, "Solar" first.
                if (checkListHaveData(jsonbase.data)) {
                    showNormalView(mSwipeRL);
                    for (int i = 0; i < jsonbase.data.size(); i++) {
                        jsonbase.data.get(i).base.customEnum = "PE";
                    }
                    mData.addAll(jsonbase.data);
                    SolarAPI.setLanguageId(getServerLanguageId(), mLanguageCallback);
                } else {
                    // The empty view appears only when the first list was empty too; otherwise the
                    // first batch stays visible.
                    if (isHave == 1) {
                        showEmptyView(mView, mSwipeRL, R.id.station_list_empty);
                    }
                    SolarAPI.setLanguageId(getServerLanguageId(), mLanguageCallback);
                }
                // The snapshot is taken here, after both batches are merged and before the
                // language call returns, so filters see both batches.
                mChooseData.clear();
                mChooseData.addAll(mData);
                mAdapter.notifyDataSetChanged();

            } else {
                if (jsonbase != null && jsonbase.status == NetWorkResult.INVALID_DATA) {
                    showEmptyView(mView, mSwipeRL, R.id.station_list_empty);
                }
                // A rejected second response stops the spinner and skips the language call, but
                // keeps the first batch in mData.
                setLoadingIndicator(false);
            }
        }
    };

    private final StringCallback mLanguageCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // A failed language call only toasts; the list already loaded stays on screen.
            showToastShort(R.string.network_error);
            setLoadingIndicator(false);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, s);
            // Proceeds only on an OK status while the fragment is still attached, since the
            // preferences are read through the activity.
            if (jsonBase != null && jsonBase.status == NetWorkResult.OK && getActivity() != null) {
                SharedPreferences preferences = getActivity().getSharedPreferences("is", Context.MODE_PRIVATE);
                // A missing "isfer" key counts as true, so a fresh install binds the push client
                // id.
                boolean alarmOn = preferences.getBoolean("isfer", true);
                editor = preferences.edit();
                // 如果CID为空不进行调用
                AppContext appContext = AppContext.getInstance();
                // With no push client id there is nothing to bind or unbind, so both calls are
                // skipped.
                if (appContext.getPushClientId() != null) {
                    if (alarmOn) {
                        SolarAPI.bindClientid(appContext.getPushClientId(), mBindCallback);
                    } else {
                        SolarAPI.unBindClientid(appContext.getPushClientId(), mBindCallback);
                    }
                }

            }
        }

        @Override
        public void onAfter(int i) {
            // The spinner turned on in getStationListData is turned off here once the language
            // request finishes.
            setLoadingIndicator(false);
            super.onAfter(i);
        }
    };


    private final StringCallback mBindCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Bind and unbind failures reach the user only as this short toast.
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            // 获取信息
            GsonUtils.toBean(JsonBase.class, s);
        }

        @Override
        public void onAfter(int i) {
            super.onAfter(i);
        }
    };

    private static int getServerLanguageId() {
        String curLanguage = LanguageUtil.getApplicationLanguage();
        // Any language containing "zh" maps to 1, e.g. "zh_TW" gives 1 and "en_US" gives 2.
        if (curLanguage.equals("zh_CN") || curLanguage.contains("zh")) {
            return 1;
        } else {
            return 2;
        }
    }


    private boolean checkListHaveData(List<JsonStationList.StationPropertys> o) {
        // False for both null and an empty list, so the callbacks treat a missing data field as no
        // stations.
        return o != null && o.size() > 0;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in initData, so that broadcasts stop reaching this fragment
        // once it is destroyed.
        mLocalBroadcastManager.unregisterReceiver(mBroadcast);
        super.onDestroy();
    }
}

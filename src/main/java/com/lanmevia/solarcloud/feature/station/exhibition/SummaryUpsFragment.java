/*
 * Shows a station's summary by chaining two SolarAPI requests. initData shows the spinner and asks
 * for base data. The base callback fills the name, address, creation time, owner and type image,
 * then asks for real-time data, whose callback writes the update time. The spinner is hidden on
 * either error, on a rejected base response, and in the real-time callback's onAfter.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.bean.JsonStationRealData;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SummaryUpsFragment extends BaseNetLayoutFragment1 {

    public SwipeRefreshLayout mSwipeRL;
    /**
     * Read from the fragment arguments in initView; -1 means the argument was missing.
     */
    private int mStationId;
    private TextView    mTextUpdate;
    private TextView    mTextRun;
    private TextView    mTextName;
    private TextView    mTextUser;
    private TextView    mTextTime;
    private TextView    mTextAddress;
    private TextView    mTextNum;
    private ImageView mImageType;

    /**
     * First link of the chain: the real-time request is sent only after base data is accepted, so
     * the update time is not fetched for a station whose base data failed.
     */
    private final StringCallback mInfoCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            setLoadingIndicator(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationBaseData data = GsonUtils.toBean(JsonStationBaseData.class, response);
            // On rejection the chain stops here, so nothing else will hide the spinner and it is
            // hidden now.
            if (checkResponseState(mContext, data)) {
                fillStationData(data.data);
                SolarAPI.getStationRealData(mStationId, mRealCallback);
            } else {
                setLoadingIndicator(false);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };


    private final StringCallback mRealCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            setLoadingIndicator(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStationRealData data = GsonUtils.toBean(JsonStationRealData.class, response);
            // A rejected response writes nothing; hiding the spinner is left to onAfter.
            if (checkResponseState(mContext, data)) {
                mTextUpdate.setText(data.getUpdateTime());

            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            setLoadingIndicator(false);
        }
    };


    @Override
    public void initView(Bundle savedInstanceState) {
        // Arguments are read before anything else so mStationId is set before any request uses it.
        initIntentExtraData();
        initSwipeRefreshLayout();
        initTextView();
    }

    @Override
    public void initData() {
        getStationListData();
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ups_summary;
    }

    public void getStationListData() {
        setLoadingIndicator(true);
        SolarAPI.getStationBaseData(mStationId, mInfoCallback);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull gesture shows the spinner by itself, so unlike getStationListData this path
            // does not call setLoadingIndicator(true).
            @Override
            public void onRefresh() {
                // 刷新加载数据
                SolarAPI.getStationBaseData(mStationId, mInfoCallback);
            }
        });
    }

    private void setLoadingIndicator(final boolean active) {

        // A callback can arrive after the fragment's view is gone; the check keeps mSwipeRL from
        // being touched then.
        if (getView() == null) {
            return;
        }

        // Posting defers setRefreshing until the layout's message queue runs it, so it can be
        // called before the layout is first drawn.
        mSwipeRL.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRL.setRefreshing(active);
            }
        });
    }

    /* 初始化 Intent 传来的参数信息 */
    private void initIntentExtraData() {
        mStationId = getArguments().getInt("station_id", -1);

        // Without a station nothing can load, so an error toast is shown and the hosting activity
        // is closed.
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }
    }

    /* 初始化 图上文字参数 */
    private void initTextView() {
        mTextUpdate = (TextView) mView.findViewById(R.id.update_time);
        mTextRun = (TextView) mView.findViewById(R.id.textView_run);
        mTextName = (TextView) mView.findViewById(R.id.textView_name);
        mTextUser = (TextView) mView.findViewById(R.id.textView_user);
        mTextTime = (TextView) mView.findViewById(R.id.textView_time);
        mTextAddress = (TextView) mView.findViewById(R.id.textView_address);
        mTextNum = (TextView) mView.findViewById(R.id.textView_num);
        mImageType = (ImageView)mView.findViewById(R.id.imageView2);

    }

    /* 填写 图上文字参数 */
    private void fillStationData(JsonStationBaseData.StationInfo data) {
        this.mTextName.setText(data.name);
        this.mTextAddress.setText(data.address);
        this.mTextTime.setText(data.createTime);
        this.mTextUser.setText(data.owner);

        // One template code selects the cabinet image; every other code, unknown ones included,
        // gets the UPS image.
        if(data.templateCode == 230002){
            mImageType.setImageDrawable(this.getResources().getDrawable(R.drawable.cabinet));
        }else{
            mImageType.setImageDrawable(this.getResources().getDrawable(R.drawable.ups));
        }


    }

}

/*
 * Shows live parameters for this inverter model in four lists: system, PV, inverter and alarm,
 * each backed by a string list and an adapter. onCreateView builds the lists with blank rows and
 * loads an alarm-code lookup from the "function02" element of the model's XML. onStart schedules a
 * refresh runnable 3 s later. The runnable rebuilds every list from the current device's fSignal04
 * map and reposts itself every 4 s until onStop removes it. Because all work is posted to the
 * view, refreshes run on the UI thread alongside the adapters.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KWarnAdapter;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.solar.SolarDeviceFactory;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewExpanded;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class EA1_5KRealtimeFragment extends Fragment {
    private View mView;
    private Context mContext;

    //系统
    private List<String> mSystemValueList;
    private RealTimeDataAdapter mSystemAdapter;

    //光伏
    private List<String> mPvValueList;
    private RealTimeDataAdapter mPvAdapter;

    //逆变
    private List<String> mInverterValueList;
    private RealTimeDataAdapter mInverterAdapter;

    //警报
    private List<String> mAlertValueList;
    private EA1_5KWarnAdapter mAlertAdapter;

    /**
     * Lookup for alarm codes: index 0 holds "0", then the text of each function02 child in
     * document order, so code k maps to the k-th child.
     */
    private List<String> funtionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea1_5k_realtime, container, false);
        mContext = getActivity();
        setupView();
        return mView;
    }

    private void setupView() {
        initSystemList();
        initPVList();
        initInverterList();
        initAlertList();

        String language = DeviceManager.getInstance().getLanguage();
        Element root = SolarDeviceFactory.getDocument(mContext, "east",
                "ea1_5ktlsi", language).getRootElement();
        Iterator iterator = root.element("function02").elementIterator();
        funtionList = new ArrayList<>();
        funtionList.add("0");
        while (iterator.hasNext()) {
            Element member = (Element) iterator.next();
            String text = member.getText();
            funtionList.add(text);
        }
    }

    /**
     * 初始化光伏列表
     */
    private void initPVList() {
        ListView lvPV = (ListView) mView
                .findViewById(R.id.fragment_parameters_pv);
        String[] strPV = getResources().getStringArray(
                R.array.ea1_5ktlsi_realtime_pv);
        mPvValueList = new ArrayList<>(strPV.length);
        // Prefilling one blank row per label gives the adapter a row for every label before the
        // first refresh arrives.
        for (int i = 0; i < strPV.length; i++)
            mPvValueList.add("");
        mPvAdapter = new RealTimeDataAdapter(mContext, mPvValueList,
                strPV);

        // The header is added before setAdapter, and the height is set afterwards, once the header
        // and adapter are attached.
        lvPV.addHeaderView(HeaderView.listHeaderView(mContext, lvPV,
                mContext.getResources().getString(R.string.fragment_pv)));
        lvPV.setAdapter(mPvAdapter);
        // Disabling the list makes it display-only; rows do not react to taps.
        lvPV.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvPV);
    }

    /**
     * 初始化系统列表
     */
    private void initSystemList() {
        ListView lvSY = (ListView) mView
                .findViewById(R.id.fragment_parameters_sy);
        String[] strSY = getResources().getStringArray(
                R.array.ea1_5ktlsi_realtime_system);
        mSystemValueList = new ArrayList<>(strSY.length);
        for (int i = 0; i < strSY.length; i++)
            mSystemValueList.add("");
        mSystemAdapter = new RealTimeDataAdapter(mContext, mSystemValueList,
                strSY);

        lvSY.addHeaderView(HeaderView.listHeaderView(mContext, lvSY,
                mContext.getResources().getString(R.string.fragment_system)));
        lvSY.setAdapter(mSystemAdapter);
        lvSY.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvSY);
    }

    /**
     * 初始化逆变列表
     */
    private void initInverterList() {
        ListView lvInv = (ListView) mView
                .findViewById(R.id.fragment_parameters_inv);
        String[] strInv = getResources().getStringArray(
                R.array.ea1_5ktlsi_realtime_inverter);
        mInverterValueList = new ArrayList<>(strInv.length);
        for (int i = 0; i < strInv.length; i++)
            mInverterValueList.add("");
        mInverterAdapter = new RealTimeDataAdapter(mContext, mInverterValueList,
                strInv);

        lvInv.addHeaderView(HeaderView.listHeaderView(mContext, lvInv,
                mContext.getResources()
                        .getString(R.string.fragment_inverter)));
        lvInv.setAdapter(mInverterAdapter);
        lvInv.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvInv);
    }

    /**
     * 初始化告警列表
     */
    private void initAlertList() {
        // The alarm list is a ListViewExpanded and, unlike the other three, gets no explicit
        // height adjustment.
        ListViewExpanded listViewExpanded = (ListViewExpanded) mView.findViewById(R.id.fragment_parameters_alert);
        String[] strInv = getResources().getStringArray(R.array.ea1_5ktlsi_realtime_alert);

        mAlertValueList = new ArrayList<>(strInv.length);
        for (int i = 0; i < strInv.length; i++)
            mAlertValueList.add("");

        listViewExpanded.addHeaderView(HeaderView.listHeaderView(mContext,
                listViewExpanded,
                mContext.getResources().getString(R.string.fragment_history_alarm)));
        mAlertAdapter = new EA1_5KWarnAdapter(mContext, mAlertValueList, strInv);
        listViewExpanded.setAdapter(mAlertAdapter);
        listViewExpanded.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh waits 3 s after the fragment starts; later ones are rescheduled by the
        // runnable itself.
        mView.postDelayed(SolarRefreshData, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback ends the self-reposting loop; without it refreshes would continue
        // while the fragment is stopped.
        mView.removeCallbacks(SolarRefreshData);
    }

    /**
     * Reads the shared device's fSignal04 map by fixed integer keys; a missing key or non-numeric
     * text where a number is parsed throws and ends the loop.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            Map<Integer, SolarSignalAnalog> sourceSignalDic = DeviceManager.getInstance().getDevice().fSignal04;

            //系统
            mSystemValueList.clear();
            // The system list is rebuilt as 12 rows: keys 6 to 13, then 16, 17, 19 and the grid
            // value from key 26.
            for (int i = 6; i <= 13; i++) {
                String value = sourceSignalDic.get(i).val + " " + sourceSignalDic.get(i).unit;
                mSystemValueList.add(value);
            }
            //累计发电
            String unit = sourceSignalDic.get(16).val + " " + sourceSignalDic.get(16).unit;
            mSystemValueList.add(unit);

            //当日发电
            unit = sourceSignalDic.get(17).val + " " + sourceSignalDic.get(17).unit;
            mSystemValueList.add(unit);

            //系统状态
            mSystemValueList.add(sourceSignalDic.get(19).val);

            //电网类型
            int grid = Integer.parseInt(sourceSignalDic.get(26).val);
            // Grid values below 256 are shown as received; larger values keep only the low four
            // bits, e.g. 259 (0x103) shows "3".
            if (grid < 256) {
                mSystemValueList.add(sourceSignalDic.get(26).val);
            } else {
                int grid1 = grid & 0x000F;
                mSystemValueList.add(grid1 + "");
            }
            mSystemAdapter.notifyDataSetChanged();

            //光伏
            mPvValueList.clear();
            // The PV list gets keys 0 to 5 as "value unit" rows.
            for (int i = 0; i <= 5; i++) {
                String value = sourceSignalDic.get(i).val + " " + sourceSignalDic.get(i).unit;
                mPvValueList.add(value);
            }

            mPvAdapter.notifyDataSetChanged();

            //逆变
            mInverterValueList.clear();
            //电网电压
            String gridVoltage = sourceSignalDic.get(22).val + " " + sourceSignalDic.get(22).unit;
            // The inverter list holds only keys 22 and 24.
            mInverterValueList.add(gridVoltage);

            String gridCurrent = sourceSignalDic.get(24).val + " " + sourceSignalDic.get(24).unit;
            mInverterValueList.add(gridCurrent);

            mInverterAdapter.notifyDataSetChanged();

            //警报解析
            mAlertValueList.clear();
            int begin = 0x0060;
            int end = 0x0077;
            // Keys 0x60 to 0x77 (96 to 119) give 24 rows. Odd keys are shown raw. Even keys are
            // alarm codes translated through funtionList, e.g. code 2 shows the second function02
            // entry, and a code at or past the list size is shown as its raw number.
            for (int i = begin; i <= end; i = i + 1) {
                int button = i % 2;
                if (0 != button) {
                    mAlertValueList.add(sourceSignalDic.get(i).val);
                } else {
                    int alertId = Integer.parseInt(sourceSignalDic.get(i).val);
                    if (alertId < funtionList.size()) {
                        mAlertValueList.add(funtionList.get(alertId));
                    } else {
                        mAlertValueList.add(sourceSignalDic.get(i).val);
                    }
                }
            }

            mAlertAdapter.notifyDataSetChanged();

            // Reposts itself for another refresh 4 s later.
            mView.postDelayed(SolarRefreshData, 2000 + 2000);
        }
    };
}

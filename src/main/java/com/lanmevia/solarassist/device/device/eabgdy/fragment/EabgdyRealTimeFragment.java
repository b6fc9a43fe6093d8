/*
 * Shows a live, self-refreshing list of device readings and status flags. onCreateView inflates
 * the layout, and setupView binds a RealTimeDataAdapter to mAllList, which starts with one blank
 * entry per label name. onStart schedules the SolarRefreshData runnable after 1500 ms. Each run
 * reads the fSignal04 map from DeviceManager's current device, rebuilds mAllList in place through
 * refreshAllData, and reposts itself every SolarDevice.POLL_INTERVAL ms. onStop removes the
 * pending runnable, so polling only runs between onStart and onStop, on the thread that handles
 * mView's posted messages.
 */
package com.lanmevia.solarassist.device.device.eabgdy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EabgdyRealTimeFragment extends Fragment {

    private View mView;
    private Context mContext;
    private RealTimeDataAdapter mAdapter;
    private String[] aAllNames;
    private List<String> mAllList;
    /**
     * Polling loop: each run takes a fresh fSignal04 map, refreshes the list and reposts itself to
     * mView. The loop ends only when onStop removes this same instance from mView's queue.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {

            Map<Integer, SolarSignalAnalog> fSignal04 = DeviceManager.getInstance().getDevice().fSignal04;

            refreshAllData(fSignal04);
            // The repost comes after the refresh, so an exception thrown while refreshing stops
            // later runs from being scheduled.
            mView.postDelayed(this, SolarDevice.POLL_INTERVAL);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_eabgdy_realtime, container, false);

        mContext = getActivity();
        setupView();
        return mView;
    }

    private void setupView() {

        ListView listView = (ListView) mView.findViewById(R.id.listview_grid);

        // The length of this label array sets how many blank rows exist before the first poll.
        aAllNames = getResources().getStringArray(R.array.device_eabgdy_realtime);
        mAllList = new ArrayList<>();
        assignListData(aAllNames, mAllList);
        // refreshAllData clears and refills this same list object and never reassigns mAllList, so
        // the adapter built here keeps seeing the latest entries.
        mAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
        listView.setAdapter(mAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The first refresh runs 1500 ms after start; later refreshes are timed by the runnable's
        // own repost.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback here means no refresh touches the view while the fragment is
        // stopped, and a later onStart begins a fresh loop.
        mView.removeCallbacks(SolarRefreshData);
    }

    /**
     * Adds one empty string per name, so the list has one blank row per label until data arrives.
     */
    private void assignListData(String[] aNames, List<String> mList) {
        for (int i = 0; i < aNames.length; i++) {
            mList.add("");
        }

    }

    /**
     * Rebuilds mAllList from scratch in a fixed order, so the position of each add is the entry's
     * index in the list. Every key read below must be present in the map; a missing key makes get
     * return null, and the field access then throws NullPointerException. For example, val "12"
     * with unit "V" gives the entry "12 V".
     */
    private void refreshAllData(Map<Integer, SolarSignalAnalog> fSignal04) {
        mAllList.clear();
        mAllList.add(fSignal04.get(0).val + " " + fSignal04.get(0).unit);
        mAllList.add(fSignal04.get(1).val + " " + fSignal04.get(1).unit);
        mAllList.add(fSignal04.get(2).val + " " + fSignal04.get(2).unit);
        mAllList.add(fSignal04.get(3).val + " " + fSignal04.get(3).unit);
        mAllList.add(fSignal04.get(4).val + " " + fSignal04.get(4).unit);
        mAllList.add(fSignal04.get(5).val + " " + fSignal04.get(5).unit);
        mAllList.add(fSignal04.get(6).val + " " + fSignal04.get(6).unit);
        mAllList.add(fSignal04.get(7).val + " " + fSignal04.get(7).unit);
        // Keys 8 and 9 put the unit before the value, e.g. unit "A" and val "3" gives "A 3".
        mAllList.add(fSignal04.get(8).unit + " " + fSignal04.get(8).val);
        mAllList.add(fSignal04.get(9).unit + " " + fSignal04.get(9).val);
        mAllList.add(fSignal04.get(2304).val + " " + fSignal04.get(2304).unit);
        mAllList.add(fSignal04.get(2305).val + " " + fSignal04.get(2305).unit);
        mAllList.add(fSignal04.get(2306).val + " " + fSignal04.get(2306).unit);
        // Keys 2307 to 2310 are joined into one entry with no spaces between parts, e.g. vals 1,
        // 2, 3, 4 with units "x" give "1x2x3x4x".
        mAllList.add(fSignal04.get(2307).val + fSignal04.get(2307).unit + fSignal04.get(2308).val + fSignal04.get(2308).unit + fSignal04.get(2309).val + fSignal04.get(2309).unit + fSignal04.get(2310).val + fSignal04.get(2310).unit);
        mAllList.add(fSignal04.get(4096).val + " " + fSignal04.get(4096).unit);
        mAllList.add(fSignal04.get(4097).val + " " + fSignal04.get(4097).unit);
        mAllList.add(fSignal04.get(4098).val + " " + fSignal04.get(4098).unit);
        mAllList.add(fSignal04.get(4099).val + " " + fSignal04.get(4099).unit);
        // Keys 4352 through 4405 are read one by one in ascending order, adding 54 entries.
        mAllList.add(fSignal04.get(4352).val + " " + fSignal04.get(4352).unit);
        mAllList.add(fSignal04.get(4353).val + " " + fSignal04.get(4353).unit);
        mAllList.add(fSignal04.get(4354).val + " " + fSignal04.get(4354).unit);
        mAllList.add(fSignal04.get(4355).val + " " + fSignal04.get(4355).unit);
        mAllList.add(fSignal04.get(4356).val + " " + fSignal04.get(4356).unit);
        mAllList.add(fSignal04.get(4357).val + " " + fSignal04.get(4357).unit);
        mAllList.add(fSignal04.get(4358).val + " " + fSignal04.get(4358).unit);
        mAllList.add(fSignal04.get(4359).val + " " + fSignal04.get(4359).unit);
        mAllList.add(fSignal04.get(4360).val + " " + fSignal04.get(4360).unit);
        mAllList.add(fSignal04.get(4361).val + " " + fSignal04.get(4361).unit);
        mAllList.add(fSignal04.get(4362).val + " " + fSignal04.get(4362).unit);
        mAllList.add(fSignal04.get(4363).val + " " + fSignal04.get(4363).unit);
        mAllList.add(fSignal04.get(4364).val + " " + fSignal04.get(4364).unit);
        mAllList.add(fSignal04.get(4365).val + " " + fSignal04.get(4365).unit);
        mAllList.add(fSignal04.get(4366).val + " " + fSignal04.get(4366).unit);
        mAllList.add(fSignal04.get(4367).val + " " + fSignal04.get(4367).unit);
        mAllList.add(fSignal04.get(4368).val + " " + fSignal04.get(4368).unit);
        mAllList.add(fSignal04.get(4369).val + " " + fSignal04.get(4369).unit);
        mAllList.add(fSignal04.get(4370).val + " " + fSignal04.get(4370).unit);
        mAllList.add(fSignal04.get(4371).val + " " + fSignal04.get(4371).unit);
        mAllList.add(fSignal04.get(4372).val + " " + fSignal04.get(4372).unit);
        mAllList.add(fSignal04.get(4373).val + " " + fSignal04.get(4373).unit);
        mAllList.add(fSignal04.get(4374).val + " " + fSignal04.get(4374).unit);
        mAllList.add(fSignal04.get(4375).val + " " + fSignal04.get(4375).unit);
        mAllList.add(fSignal04.get(4376).val + " " + fSignal04.get(4376).unit);
        mAllList.add(fSignal04.get(4377).val + " " + fSignal04.get(4377).unit);
        mAllList.add(fSignal04.get(4378).val + " " + fSignal04.get(4378).unit);
        mAllList.add(fSignal04.get(4379).val + " " + fSignal04.get(4379).unit);
        mAllList.add(fSignal04.get(4380).val + " " + fSignal04.get(4380).unit);
        mAllList.add(fSignal04.get(4381).val + " " + fSignal04.get(4381).unit);
        mAllList.add(fSignal04.get(4382).val + " " + fSignal04.get(4382).unit);
        mAllList.add(fSignal04.get(4383).val + " " + fSignal04.get(4383).unit);
        mAllList.add(fSignal04.get(4384).val + " " + fSignal04.get(4384).unit);
        mAllList.add(fSignal04.get(4385).val + " " + fSignal04.get(4385).unit);
        mAllList.add(fSignal04.get(4386).val + " " + fSignal04.get(4386).unit);
        mAllList.add(fSignal04.get(4387).val + " " + fSignal04.get(4387).unit);
        mAllList.add(fSignal04.get(4388).val + " " + fSignal04.get(4388).unit);
        mAllList.add(fSignal04.get(4389).val + " " + fSignal04.get(4389).unit);
        mAllList.add(fSignal04.get(4390).val + " " + fSignal04.get(4390).unit);
        mAllList.add(fSignal04.get(4391).val + " " + fSignal04.get(4391).unit);
        mAllList.add(fSignal04.get(4392).val + " " + fSignal04.get(4392).unit);
        mAllList.add(fSignal04.get(4393).val + " " + fSignal04.get(4393).unit);
        mAllList.add(fSignal04.get(4394).val + " " + fSignal04.get(4394).unit);
        mAllList.add(fSignal04.get(4395).val + " " + fSignal04.get(4395).unit);
        mAllList.add(fSignal04.get(4396).val + " " + fSignal04.get(4396).unit);
        mAllList.add(fSignal04.get(4397).val + " " + fSignal04.get(4397).unit);
        mAllList.add(fSignal04.get(4398).val + " " + fSignal04.get(4398).unit);
        mAllList.add(fSignal04.get(4399).val + " " + fSignal04.get(4399).unit);
        mAllList.add(fSignal04.get(4400).val + " " + fSignal04.get(4400).unit);
        mAllList.add(fSignal04.get(4401).val + " " + fSignal04.get(4401).unit);
        mAllList.add(fSignal04.get(4402).val + " " + fSignal04.get(4402).unit);
        mAllList.add(fSignal04.get(4403).val + " " + fSignal04.get(4403).unit);
        mAllList.add(fSignal04.get(4404).val + " " + fSignal04.get(4404).unit);
        mAllList.add(fSignal04.get(4405).val + " " + fSignal04.get(4405).unit);

        // Every branch below assigns statusLabel before it is checked, so each non-reserved bit position
        // adds exactly one entry.
        String statusLabel="";

        // Registers 4406..4414 are status bit fields; each bit becomes one list entry,
        // reserved ("预留") bits are skipped.
        for (int i = 4406; i <=4414; i++) {
            // val must parse as a decimal int, or parseInt throws NumberFormatException. toBinary
            // pads to 8 digits with the most significant bit first, so j = 0 is bit 7 for values 0
            // to 255. Larger values give longer strings and so more loop passes and more entries.
            String bits = toBinary(Integer.parseInt(fSignal04.get(i).val),  8);
            for (int j=0;j<bits.length();j++){
                // For 4411 and 4412 each position gives ON or OFF from the reversed string, so j =
                // 0 reads the lowest bit. For example, val 5 gives "10100000", making j = 0 and j
                // = 2 ON. Both comparisons are evaluated by the non-short-circuit operator, which
                // gives the same result as ||.
                if (i== 4411|i== 4412){
                    if (toReBinary(Integer.parseInt(fSignal04.get(i).val),  8).charAt(j)=='1') {
                        statusLabel=getResources().getString(R.string.battery_pack_1_status_ON);
                    } else{
                        statusLabel=getResources().getString(R.string.battery_pack_1_status_OFF);
                    };
                }else {
                    // For 4408, position 1 is skipped. Positions 2 to 4 have their own labels, and
                    // positions 0 and 5 to 7 fall to the default ON/OFF pair.
                    if (i == 4408) {
                        switch (j) {

                            case 1: {

                                statusLabel="预留";

                            }
                            break;

                            case 2: {
                                if (bits.charAt(j) == '1') {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_with_the_utility);
                                } else {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_without_the_utility);
                                }
                            }
                            break;
                            case 3: {
                                if (bits.charAt(j) == '1') {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_transposition);
                                } else {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_normal);
                                }
                            }
                            break;
                            case 4: {
                                if (bits.charAt(j) == '1') {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_pack_the_power_supply);
                                } else {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_nothing);
                                }
                            }
                            break;
                            default: {
                                if (bits.charAt(j) == '1') {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_ONe);
                                } else {
                                    statusLabel=getResources().getString(R.string.battery_pack_1_status_OFFe);
                                }
                            }
                            break;
                        }
                    } else  if (i==4409){
                    // For 4409, positions 0, 1, 5 and 6 are skipped. Position 4 picks between the
                    // 5A and 10A labels, and positions 2, 3 and 7 show shielding or enabled.
                    switch (j) {
                        case 0: {
                            statusLabel = "预留";
                        }break;
                        case 1 : {
                            statusLabel = "预留";
                        }break;
                        case 4 : {
                            if (bits.charAt(j)=='1') {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_5A);
                            }else {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_10A);
                            }
                        }
                        break;
                        case 5 : {
                            statusLabel = "预留";
                        }break;
                        case 6 : {
                            statusLabel = "预留";
                        }break;
                        default: {
                            if (bits.charAt(j) == '1') {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_shielding);
                            } else {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_enabled);
                            }
                        }
                        break;


                    }
                }
                    else if (i==4410) {
                        // For 4410, positions 0 and 4 are skipped; the other six show happen or
                        // normal.
                        if(j==0||j==4){
                            statusLabel = "预留";
                        }else {
                            if (bits.charAt(j) == '1') {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_happen);
                            } else {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_normal);
                            }
                        }
                    }
                    else if (i==4413) {
                        // For 4413, positions 0 and 1 are skipped; the other six show happen or
                        // normal.
                        if (j == 0 || j == 1) {
                            statusLabel = "预留";
                        }else {
                            if (bits.charAt(j) == '1') {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_happen);
                            } else {
                                statusLabel = getResources().getString(R.string.battery_pack_1_status_normal);
                            }
                        }
                    }
                    else {
                        // Registers 4406, 4407 and 4414 report every position as happen or normal.
                        if (bits.charAt(j) == '1') {
                            statusLabel = getResources().getString(R.string.battery_pack_1_status_happen);
                        } else {
                            statusLabel = getResources().getString(R.string.battery_pack_1_status_normal);
                        }
                    }
                }
                // The reserved marker is matched by exact text. With all nine values in 0 to 255,
                // this adds 8+8+7+4+6+8+8+6+8 = 63 status entries after the 72 value entries, for
                // 135 entries in total.
                if (!TextUtils.equals(statusLabel,"预留")) {
                    mAllList.add(statusLabel);
                }
            }

        }

        // Runs after the whole list is rebuilt, so the adapter redraws once per poll.
        mAdapter.notifyDataSetChanged();

    }

    // Binary string of num, left-padded with zeros to at least bit digits.
    public static String toBinary(int num,  int bit){
        // 1<<bit in binary is a 1 followed by bit zeros; dropping the leading 1 leaves the pad.
        // For bit 8, 256 gives "100000000", which becomes "00000000".
        String zeros = Integer.toBinaryString(1<<bit).substring(1);
        String binary = Integer.toBinaryString(num);
        if (binary.length()<bit){
                // Takes as many zeros as are missing, e.g. num 5 gives "101" (3 digits), so 5
                // zeros are added to make "00000101". Strings already bit digits or longer are
                // returned unpadded.
                binary = zeros.substring(binary.length())+binary;
        }
        return binary;
    }

    // Same as toBinary, but with the digits reversed (lowest bit first).
    public static String toReBinary(int num,  int bit){
        String zeros = Integer.toBinaryString(1<<bit).substring(1);
        String binary = Integer.toBinaryString(num);
        if (binary.length()<bit){
            binary = zeros.substring(binary.length())+binary;
        }
        StringBuilder sb = new StringBuilder(binary);
        // Reversing puts the least significant bit at index 0, e.g. "00000101" becomes "10100000".
        sb = sb.reverse();
        binary = sb.toString();
        return binary;
    }


}

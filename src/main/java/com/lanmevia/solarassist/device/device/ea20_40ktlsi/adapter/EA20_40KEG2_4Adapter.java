/*
 * Backs a ListView of inverter engineering settings for one of three register groups, chosen by
 * the index given to the constructor. Groups 2 and 4 show two 16-bit values per row, and group 3
 * shows four. getView decodes big-endian byte pairs from the array supplied at construction,
 * scales group 3 cells with mFactors151_to_282, and binds a new RowClickHandle to each editable
 * cell. A click turns the row position and the cell offset into a register address (base 63, 151
 * or 283) and opens an edit or choice dialog through SolarRequest, passing the shared success
 * callback along. setRatedPower must be called before group 3 cells are clicked, because many of
 * their input ranges depend on it.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * The adapter keeps no per-row state beyond the raw byte array. Every cell's text and address is
 * recomputed from the position each time the cell is bound or clicked.
 */
public class EA20_40KEG2_4Adapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflated in getView.
     */
    private final LayoutInflater mInflater;

    /**
     * 2 = 校准系数 <br>
     * 3 = 故障录波 <br>
     * 4 = 初始化
     */
    private int mIndex;

    // used by the 故障录波 (index 3) address ranges
    private int mRatedPower;

    /**
     * Raw register bytes in big-endian order, kept by reference. Groups 2 and 4 read 4 bytes per
     * row and group 3 reads 8, so the array must hold at least getCount() times that many bytes.
     */
    private byte[] mData;

    /**
     * Stays null unless the index is 2, 3 or 4. getCount and getView dereference it, so only those
     * three indexes are usable.
     */
    private String[] mItemTitles;

    private Context mContext;
    /**
     * Handed unchanged to every SolarRequest this adapter creates, both for edit dialogs and for
     * the direct write at address 283.
     */
    private Runnable mSetSuccessCallback;

    // per row: column 1 = threshold display scale, column 2 = delay time scale
    private double[][] mFactors151_to_282 = {
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 0.1, 20, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.01, 20, 1},
            {1, 0.1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
    };

    /**
     * The title array also fixes the row count. Each title string becomes one list row whose
     * registers sit at a fixed stride from the group's base address.
     */
    public EA20_40KEG2_4Adapter(Context context, Runnable callback, int index, byte[] data) {
        mContext = context;
        mSetSuccessCallback = callback;
        mInflater = LayoutInflater.from(context);
        mIndex = index;
        mData = data;
        // The branches are mutually exclusive on mIndex, so splitting the index 4 test into its
        // own if gives the same result as a third else-if.
        if (mIndex == 2) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_calibration); // 校准系数
        } else if (mIndex == 3) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_malfunction); // 故障录波;
        }
        // Group 4 rows use the same two-value layout as group 2 in getView but read their values
        // as unsigned.
        if (mIndex == 4) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_initialization); // 初始化
        }
    }

    // 设置额定功率
    public void setRatedPower(int p) {
        // Read only by handleAddress151_to_282. It stays 0 until set, and with 0 every address
        // that branches on rated power matches no branch, so the click opens no dialog.
        mRatedPower = p;
    }

    @Override
    public int getCount() {
        // Equals the length of the title array chosen in the constructor. For group 3 it must not
        // exceed the 33 rows of mFactors151_to_282, because getView indexes that table by
        // position.
        return mItemTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's title string, not the register value.
        return mItemTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView through the ViewHold tag. This is valid because mIndex is fixed for the
     * adapter's lifetime, so every recycled view was inflated from the same layout as a new one
     * would be. Click listeners and texts are rebound on every call, so a recycled row never keeps
     * the previous position's address.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHold hold;
        // Only the first inflation of a row looks up the child views. Later binds read them back
        // from the tag.
        if (convertView == null) {
            hold = new ViewHold();

            //故障录波(0x0097起始地址)(db从 151开始算起)
            if (mIndex == 2 || mIndex == 4) { //校准系数(0x003F起始地址)
                // Groups 2 and 4 inflate the two-cell layout, so r3, r4, t3, t4, v3 and v4 stay
                // null in their holders and must not be touched for those groups.
                v = mInflater.inflate(
                        R.layout.item_ea20_50k_engineer_bt2_3_4, parent, false);
                hold.r1 = (RelativeLayout) v.findViewById(R.id.r1);
                hold.t1 = (TextView) v.findViewById(R.id.t1_title);
                hold.v1 = (TextView) v.findViewById(R.id.t1_value);
            } else {
                // Group 3 rows use the extended layout, which has four cells.
                v = mInflater.inflate(
                        R.layout.item_ea20_50k_engineer_bt2_3_4_ex, parent, false);
                hold.r1 = (RelativeLayout) v.findViewById(R.id.r1);
                // The first cell shows a read-only id. Its container is made plain and unclickable
                // and never gets a listener, so offset 0 is never sent to handleAddress151_to_282.
                hold.r1.setBackgroundColor(Color.rgb(255, 255, 255));
                hold.r1.setClickable(false);
                hold.t1 = (TextView) v.findViewById(R.id.t1_title);
                hold.v1 = (TextView) v.findViewById(R.id.t1_value);
                // Removes any compound drawable on the id value, which marks it visually as not
                // editable.
                hold.v1.setCompoundDrawables(null, null, null, null);
                hold.r3 = (RelativeLayout) v.findViewById(R.id.r3);
                hold.r4 = (RelativeLayout) v.findViewById(R.id.r4);
                hold.t3 = (TextView) v.findViewById(R.id.t3_title);
                hold.t4 = (TextView) v.findViewById(R.id.t4_title);
                hold.v3 = (TextView) v.findViewById(R.id.t3_value);
                hold.v4 = (TextView) v.findViewById(R.id.t4_value);
            }
            // These four views exist in both layouts, so they are looked up after the
            // layout-specific branch.
            hold.title = (TextView) v.findViewById(R.id.title);
            hold.t2 = (TextView) v.findViewById(R.id.t2_title);
            hold.r2 = (RelativeLayout) v.findViewById(R.id.r2);
            hold.v2 = (TextView) v.findViewById(R.id.t2_value);
            // Stores the holder so that the else branch below can recover it from a recycled view.
            v.setTag(hold);
        } else {
            // A recycled view is assumed to carry a ViewHold tag, which holds because every view
            // this adapter returns had one set.
            v = convertView;
            hold = (ViewHold) v.getTag();
        }
        // Everything below runs on both fresh and recycled views, so every text and listener a
        // group uses must be set here and not only at inflation.
        hold.title.setText(mItemTitles[position]);
        // The second cell is editable in every group, so its listener, with offset 1, is bound
        // before the group-specific branches.
        hold.r2.setOnClickListener(new RowClickHandle(position, 1)); // row2 click
        if (mIndex == 2) {
            // In group 2 both cells are editable. The offsets 0 and 1 map to addresses 63 + 2 *
            // position and 63 + 2 * position + 1.
            hold.r1.setOnClickListener(new RowClickHandle(position, 0)); // row1 click

            hold.t1.setText(mContext.getResources().getString(R.string.calibration_coefficient_a));
            hold.t2.setText(mContext.getResources().getString(R.string.calibration_coefficient_b));

            // The cast to short makes the values signed. For example, bytes 0xFF 0xFE read as -2,
            // not 65534, which matches the negative lower bound offered when editing offset 1.
            short val1 = (short) ((mData[position * 4] & 0xFF) << 8 | (mData[position * 4 + 1] & 0xFF));
            short val2 = (short) ((mData[position * 4 + 2] & 0xFF) << 8 | (mData[position * 4 + 3] & 0xFF));

            String tempStr1 = val1 + "";
            String tempStr2 = val2 + "";

            hold.v1.setText(tempStr1);
            hold.v2.setText(tempStr2);
        } else if (mIndex == 4) {
            // Group 4 also exposes both cells, at 283 + 2 * position and one past it, for example
            // 285 and 286 for position 1.
            hold.r1.setOnClickListener(new RowClickHandle(position, 0)); // row1 click

            // Row 0 holds two distinct settings and gets its own labels. Every later row shows a
            // generic voltage and time pair.
            if (position == 0) {
                hold.t1.setText(mContext.getResources().getString(R.string.power_grid_voltage_grade));
                hold.t2.setText(mContext.getResources().getString(R.string.insulation_impedance_anomaly_thresholds));

            } else {
                hold.t1.setText(R.string.volt);
                hold.t2.setText(R.string.word_time);
            }

            // Without a short cast the values stay unsigned. For example, 0x01 0x2C gives 300 and
            // 0xFF 0xFF gives 65535.
            int val1 = (mData[position * 4] & 0xFF) << 8 | (mData[position * 4 + 1] & 0xFF);
            int val2 = (mData[position * 4 + 2] & 0xFF) << 8 | (mData[position * 4 + 3] & 0xFF);

            String tempStr1 = val1 + "";
            String tempStr2 = val2 + "";

            hold.v1.setText(tempStr1);
            hold.v2.setText(tempStr2);

        } else {
            // Group 3 exposes cells 2 and 3 (delay and enable) besides cell 2's threshold, bound
            // with offsets 2 and 3. This gives addresses such as 153 and 154 for position 0.
            hold.r3.setOnClickListener(new RowClickHandle(position, 2)); // row3 click
            hold.r4.setOnClickListener(new RowClickHandle(position, 3)); // row4 click

            hold.t1.setText(R.string.word_id);
            hold.t2.setText(R.string.threshold);
            hold.t3.setText(R.string.delay_time);
            hold.t4.setText(R.string.enable_bite);

            // Each group 3 row spans 8 bytes (four registers), so position 2 reads bytes 16 to 23.
            int val1 = (mData[position * 8] & 0xFF) << 8 | (mData[position * 8 + 1] & 0xFF);
            int val2 = (mData[position * 8 + 2] & 0xFF) << 8 | (mData[position * 8 + 3] & 0xFF);
            int val3 = (mData[position * 8 + 4] & 0xFF) << 8 | (mData[position * 8 + 5] & 0xFF);
            int val4 = (mData[position * 8 + 6] & 0xFF) << 8 | (mData[position * 8 + 7] & 0xFF);

            // The id and enable values are shown raw. Only the threshold and delay pass through
            // the row's scale factors below.
            String tempStr1 = val1 + "";
            String tempStr4 = val4 + "";

            hold.v1.setText(tempStr1);
            hold.v4.setText(tempStr4);

            // Column 1 of the factor table picks the threshold format. For example, with 0.1 a raw
            // 2400 shows as "240.0", and with 0.01 a raw 5020 shows as "50.20". The exact double
            // comparisons hold because the table and these tests use the same literals. A factor
            // other than 1, 0.1 or 0.01 would leave v2 showing whatever text the recycled view
            // had.
            if (mFactors151_to_282[position][1] == 1) {
                String tempStr2 = val2 + "";
                hold.v2.setText(tempStr2);
            } else if (mFactors151_to_282[position][1] == 0.1) {
                // Formatting with a fixed locale makes the decimal separator independent of the
                // device's default locale.
                String tempStr2 = String.format(Locale.CHINA, "%.1f", val2 * mFactors151_to_282[position][1]);
                hold.v2.setText(tempStr2);
            } else if (mFactors151_to_282[position][1] == 0.01) {
                String tempStr2 = String.format(Locale.CHINA, "%.2f", val2 * mFactors151_to_282[position][1]);
                hold.v2.setText(tempStr2);
            }


            // Column 2 picks the delay display. With 20, a raw 50 shows as "1000", an integer
            // product, so no decimals appear. Only 1 and 20 are handled.
            if (mFactors151_to_282[position][2] == 1) {
                String tempStr3 = val3 + "";
                hold.v3.setText(tempStr3);
            } else if (mFactors151_to_282[position][2] == 20) {
                // Threshold clicks pass 10 or 100, and delay clicks pass 1 then 20, as their last
                // two SolarRequest arguments. This follows the same pattern as this row's 0.1,
                // 0.01 and 20 factors, so keep the table and those calls in step when editing
                // either.
                String tempStr3 = val3 * ((int) mFactors151_to_282[position][2]) + "";
                hold.v3.setText(tempStr3);
            }
        }

        return v;
    }

    /**
     * Caches the row's child views so that rebinding avoids findViewById. Fields for cells 3 and 4
     * are only filled for group 3.
     */
    private class ViewHold {
        TextView title, t1, t2, t3, t4;
        TextView v1, v2, v3, v4;
        RelativeLayout r1, r2, r3, r4;
    }

    /**
     * One instance per cell per bind. It captures the row position and cell offset at bind time
     * and reads mIndex, mData and mRatedPower from the adapter when clicked.
     */
    private class RowClickHandle implements View.OnClickListener {

        /**
         * The list row index used to compute the register address.
         */
        private int mListItemPosition;
        /**
         * The cell's column within the row: 0 to 3, matching r1 to r4.
         */
        private int mItemRowOffset;
        // base address reference
        // index 2 ==> 63
        // index 3 ==> 151
        // index 4 ==> 283

        RowClickHandle(int listItemPosition, int itemRowOffset) {
            // Both values are fixed for this listener. A rebind in getView replaces the listener
            // instead of updating it.
            mListItemPosition = listItemPosition;
            mItemRowOffset = itemRowOffset;
        }

        /**
         * Dispatches on the adapter's group. For any mIndex other than 2, 3 or 4, a click does
         * nothing.
         */
        @Override
        public void onClick(View v) {
            // Each handler applies its own stride: 2 registers per row for groups 2 and 4, 4 for
            // group 3.
            if (mIndex == 2) {

                handleAddress63_X();

            } else if (mIndex == 3) {

                handleAddress151_to_282();

            } else if (mIndex == 4) {

                handleAddress283_to_312();

            }

        }

        /**
         * Group 2 cells are edited through SolarRequest's edit dialog with fixed bounds,
         * independent of rated power.
         */
        private void handleAddress63_X() {
            // For example, position 3 with offset 1 gives 63 + 6 + 1 = 70.
            int address = 63 + mListItemPosition * 2 + mItemRowOffset;

            // Only the first cell of each row enables SolarRequest's default option and passes
            // 1000 as the last argument. The second cell allows a negative lower bound, consistent
            // with the signed display in getView.
            if (mItemRowOffset == 0) {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 32767, 0, 1000);

            } else {
                // The second cell passes -32767 as its lower bound, matching the signed short
                // shown for it.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null, 32767, -32767, 0);
            }
        }

        /**
         * Maps each group 3 address to fixed dialog arguments, many of them split by rated power.
         * Rated powers 10, 15, 20, 30 and 33 form one range set, and 35 and 40 form the other. Any
         * other rated power, including the initial 0, opens nothing for the addresses that branch
         * on it.
         */
        private void handleAddress151_to_282() {
            // The row stride of 4 matches the 8 bytes per row read in getView. For example,
            // position 15 with offset 1 gives 151 + 60 + 1 = 212.
            int address = 151 + mListItemPosition * 4 + mItemRowOffset;

            // Addresses come in pairs per row: offset 1 (threshold) at 152, 156, 160 and so on,
            // then offset 2 (delay) at one past it. Offset 3 addresses such as 154 match no listed
            // value and fall through to the final else.
            if (address == 152) {
                // This rated-power test is repeated verbatim in every branch below that depends on
                // power. Adding a supported power means extending each copy.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }
            } else if (address == 153) {
                // Delay cells for these rows switch between two upper bounds depending on rated
                // power. Both use the same 1, 20 trailing pair.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }
            } else if (address == 156) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }
            } else if (address == 157) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }
            } else if (address == 160) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 161) {
                // Addresses 161, 165, 177, 181, 193 and 197 take the same arguments whatever the
                // rated power, so they have no power test.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 164) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 165) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 168) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }
            } else if (address == 169) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }
            } else if (address == 172) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }

            } else if (address == 173) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }
            } else if (address == 176) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 177) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 180) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 181) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 184) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }
            } else if (address == 185) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }

            } else if (address == 188) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 240.0D, 326.4D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 480.0D, 652.8D, 0D, 10, 1);
                }
            } else if (address == 189) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 20D, 4000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 900000D, 0D, 1, 20);
                }
            } else if (address == 192) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 193) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 196) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100.00D, 220.00D, 0D, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 200D, 480D, 0D, 10, 1);
                }
            } else if (address == 197) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 20D, 4000D, 0D, 1, 20);
            } else if (address == 212) {
                // 过频保护 50.2-65
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 65D, 0D, 100, 1);
            } else if (address == 213) {
                // Delay cells for rows 15 onward branch on rated power only for the upper bound,
                // either 180000 or 150000. The 降频 rows at 221, 225 and similar use 900000 for
                // every power.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 216) {
                // 过频保护 50.2-65
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 65D, 0D, 100, 1);
            } else if (address == 217) {
                // Same two-way split as address 213, repeated for the next 过频 row.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 220) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 221) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 224) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 225) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 228) {
                // 过频保护 50.2-65
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 65D, 0D, 100, 1);
            } else if (address == 229) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 232) {
                // 过频保护 50.2-65
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 65D, 0D, 100, 1);
            } else if (address == 233) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 236) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 237) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 240) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 241) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 244) {
                // 过频保护 50.2-65
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 65D, 0D, 100, 1);
            } else if (address == 245) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 248) {
                // 过频保护 50.2-55
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 50.2D, 55D, 0D, 100, 1);
            } else if (address == 249) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    // 过频保护 100-180000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 180000D, 0D, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    // 过频保护 100-150000
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null, 100D, 150000D, 0D, 1, 20);
                }
            } else if (address == 252) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 253) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 256) {
                // 降频保护 45-59.6
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 45D, 59.6D, 0D, 100, 1);
            } else if (address == 257) {
                // 降频保护 100-900000
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 100D, 900000D, 0D, 1, 20);
            } else if (address == 260) {
                // 0-50
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                        address, null, 0D, 50D, 0D, 10, 1);
            } else {
                // Every address not listed above (enable cells at offset 3, and the rows from 12
                // to 14 and from 28 onward that have no entry) gets one generic edit dialog with
                // 65535 as its first bound.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null, 65535, 0, 0);
            }
        }

        /**
         * Group 4 uses a choice dialog for address 283 and plain edit dialogs for the rest.
         */
        private void handleAddress283_to_312() {
            // For example, position 0 with offset 1 gives 284, and position 2 with offset 0 gives
            // 287.
            int address = 283 + mListItemPosition * 2 + mItemRowOffset;

            // Only the first cell of row 0 uses a fixed list of choices instead of free input.
            if (address == 283) {
                int index = 1;
                // Reads the same first two bytes that getView shows as row 0's first value, to
                // preselect the current choice.
                int value = SolarByteHelper.getIntFromByte2Big(mData, 0);
                // The stored values 220, 230 and 240 map to list positions 0, 1 and 2. Any other
                // stored value keeps the default preselection of 1.
                if (value == 220) {
                    index = 0;
                } else if (value == 230) {
                    index = 1;
                } else if (value == 240) {
                    index = 2;
                }

                // Non-cancelable, so the dialog closes only through the cancel button, which
                // writes nothing, or by picking an item.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.power_grid_voltage_grade)
                        .setCancelable(false)
                        .setNegativeButton(mContext.getString(R.string.cancel), null)
                        .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_address283), index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the write starts, so the result
                                // of the write is not shown in this dialog.
                                dialog.dismiss();
                                // Inverts the earlier mapping: position 0 sends 220, 1 sends 230
                                // and 2 sends 240. An unexpected position falls back to 230.
                                int valueIndex = 230;
                                if (which == 0) {
                                    valueIndex = 220;
                                } else if (which == 1) {
                                    valueIndex = 230;
                                } else if (which == 2) {
                                    valueIndex = 240;
                                }
                                // The value is written directly with sendData and no edit dialog,
                                // and it goes to the fixed address 283.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .sendData(283, (short) valueIndex);
                            }
                        }).create();

                // The list entries come from a resource array, which must hold at least three
                // items for the position-to-value mapping to reach every case.
                dialog.show();

            } else if (address == 284) {
                // Address 284 is the second cell of row 0 and is the only group 4 address besides
                // 283 with its own bounds.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null, 100, 0, 33);
            } else {
                // Every other group 4 address uses one shared edit dialog with 32767 as its first
                // bound, whatever its row.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null, 32767, 0, 0);
            }
        }

    }


}

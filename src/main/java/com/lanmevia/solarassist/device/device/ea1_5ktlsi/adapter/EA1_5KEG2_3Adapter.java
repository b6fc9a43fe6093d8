/*
 * Shows engineer-mode rows for one of two pages, chosen by the index passed in: index 2 lists
 * calibration factors and index 3 lists fault thresholds and delays. Each row reads four bytes
 * from the shared data array, two for column A and two for column B. It formats them with the
 * page's unit table. Tapping either column builds a register address from the row position and the
 * column offset. That address opens a SolarRequest edit dialog with the page's argument set, and
 * every request gets the success callback passed to the constructor.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;

import java.util.Locale;

public class EA1_5KEG2_3Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private final Runnable mSetSuccessCallback;
    /**
     * Raw register bytes, four per row: row n uses bytes 4n to 4n+3, so the array must hold at
     * least four times as many bytes as there are titles.
     */
    private byte[] mData;
    private String[] mItemTitles;
    /**
     * Page selector; only 2 and 3 assign titles and units, while onClick sends any other value to
     * the calibration handler.
     */
    private int mIndex;
    private String type;
    /**
     * Suffixes per row, column A first and then column B; getView indexes this by position, so it
     * needs at least as many rows as the title array.
     */
    private String[][] units;

    public EA1_5KEG2_3Adapter(Context context, Runnable mSetSuccessCallback, int index, byte[] data ) {
        mContext = context;
        this.mSetSuccessCallback = mSetSuccessCallback;
        mInflater = LayoutInflater.from(context);
        mIndex = index;
        mData = data;
        type = DeviceManager.getInstance().getDeviceType();
        // The ea1_5ktlsi device type gets a seventh calibration row with a blank B unit; any other
        // type gets six rows.
        if (mIndex == 2) {
            if(type.equals("ea1_5ktlsi")){
                mItemTitles = context.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration);//校准设置
                units=new String[][]{
                        {"" ," V"},
                        {"" ," V"},
                        {"" ," A"},
                        {"" ," A"},
                        {"" ," A"},
                        {"" ," V"},
                        {"" ," "}
                };
            }else {
                mItemTitles = context.getResources().getStringArray(R.array.ea1_5ktlsi_II_enginner_calibration);
                units=new String[][]{
                        {"" ," V"},
                        {"" ," V"},
                        {"" ," A"},
                        {"" ," A"},
                        {"" ," A"},
                        {"" ," V"}
                };
            }
        } else if (mIndex == 3) {
            mItemTitles = context.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_malfunction);//故障判断
            units=new String[][]{
                    {" mA"," ms"},
                    {" mA"," ms"},
                    {" mA"," ms"},
                    {" mA"," ms"},
                    {" mA"," ms"},
                    {" KΩ"," ms"}
            };
        }

    }

    @Override
    public int getCount() {
        // Row count follows the title array, which is assigned only when the index is 2 or 3.
        return mItemTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold vh;
        // Recycled rows reuse the holder stored in the view's tag instead of looking the child
        // views up again.
        if (convertView == null) {
            vh = new ViewHold();
            convertView = mInflater.inflate(R.layout
                    .item_ea20_50k_engineer_bt2_3_4, parent, false);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.mRelativeA = (RelativeLayout) convertView.findViewById(R.id.r1);
            vh.mTextviewA = (TextView) convertView.findViewById(R.id.t1_title);
            vh.mValueA = (TextView) convertView.findViewById(R.id.t1_value);
            vh.mRelativeB = (RelativeLayout) convertView.findViewById(R.id.r2);
            vh.mTextviewB = (TextView) convertView.findViewById(R.id.t2_title);
            vh.mValueB = (TextView) convertView.findViewById(R.id.t2_value);
            convertView.setTag(vh);
        } else {
            vh = (ViewHold) convertView.getTag();
        }

        vh.title.setText(mItemTitles[position]);
        if (mIndex == 2) {
            // Listeners are replaced on every bind so a recycled row reports its current position
            // and not the one it was first built for.
            vh.mRelativeA.setOnClickListener(new RowClickHandle(position, 0));
            vh.mRelativeB.setOnClickListener(new RowClickHandle(position, 1));
            vh.mTextviewA.setText(R.string.calibration_factor_A);
            vh.mTextviewB.setText(R.string.calibration_factor_B);
            int a0a1;
            // Column A is read as an unsigned big-endian 16-bit value, and column B is cast to
            // short so it can go negative; both are divided by 4096. Bytes 0x10 0x00 give 4096 and
            // show 1.000, while B bytes 0xF0 0x00 give 61440, which becomes -4096 and shows
            // -1.000.
            a0a1 = ((mData[position * 4] & 0xFF) << 8) | (mData[position * 4 + 1] & 0xFF);
            int b0b1 = ((mData[position * 4 + 2] & 0xFF) << 8) | (mData[position * 4 + 3] & 0xFF);
            short shortBT2 = (short) b0b1;
            // Locale.CHINA formats with a dot as the decimal separator, whatever the device locale
            // is.
            String allA = String.format(Locale.CHINA, "%.3f", a0a1 / (float) 4096)+ units[position][0];
            String allB = String.format(Locale.CHINA, "%.3f", shortBT2 / (float) 4096)+ units[position][1];
            vh.mValueA.setText(allA);
            vh.mValueB.setText(allB);
            if(type.equals("ea1_5ktlsi")){//针对EA1.5ktlsi不同
                // On ea1_5ktlsi the last row has a single factor, so column B is blanked, cleared
                // of drawables and made unclickable after its listener was set above. Its address,
                // 61, also falls to the handler's default case.
                if(position == units.length-1){
                    vh.mTextviewA.setText(R.string.calibration_factor);
                    vh.mTextviewB.setText("");
                    vh.mRelativeB.setClickable(false);
                    vh.mValueB.setText("");
                    vh.mValueB.setCompoundDrawables(null, null, null, null);

                }
            }
        } else if (mIndex == 3) {
            vh.mRelativeA.setOnClickListener(new RowClickHandle(position, 0));
            vh.mRelativeB.setOnClickListener(new RowClickHandle(position, 1));
            vh.mTextviewA.setText(R.string.threshold);
            vh.mTextviewB.setText(R.string.delay);
            int time_A = ((mData[position * 4] & 0xFF) << 8) | (mData[position * 4 + 1] & 0xFF);
            int time_B = ((mData[position * 4 + 2] & 0xFF) << 8) | (mData[position * 4 + 3] & 0xFF);
            // The threshold is stored in tenths, so raw 123 shows as 12.3 plus the row unit, while
            // the delay is shown as the raw integer.
            String allTime_A= String.format(Locale.CHINA,"%.1f",(double)time_A*0.1)+units[position][0];
            String allTime_B = time_B +units[position][1];
            vh.mValueA.setText(allTime_A);
            vh.mValueB.setText(allTime_B);

        }
        return convertView;
    }


    /**
     * Caches the row's child views so getView does not call findViewById again for recycled rows.
     */
    private class ViewHold {
        TextView title;
        RelativeLayout mRelativeA;
        TextView mTextviewA;
        TextView mValueA;
        RelativeLayout mRelativeB;
        TextView mTextviewB;
        TextView mValueB;
    }

    private class RowClickHandle implements View.OnClickListener {
        /**
         * Row position and column (0 for A, 1 for B) together form the register address.
         */
        private int mListItemPosition;
        private int mItemRowOffset;


        RowClickHandle(int position, int offset) {
            mListItemPosition = position;
            mItemRowOffset = offset;
        }

        @Override
        public void onClick(View v) {
            // Only index 3 uses the fault addresses; any other index uses the calibration range.
            if (mIndex == 2) {
                handleAddress48_61();
            } else if (mIndex == 3) {
                handleAddress80_to_91();
            } else {
                handleAddress48_61();
            }
        }

        private void handleAddress48_61() {
            // Each row owns two consecutive addresses, with A even and B odd: row 3 column B gives
            // 48 + 6 + 1 = 55, which lands in the 53/55/57 group. Any address not listed, such as
            // 61, does nothing.
            final int address = 48 + mListItemPosition * 2 + mItemRowOffset;
            switch (address) {
                case 48:
                case 50:
                case 52:
                case 54:
                case 56:
                case 58:
                case 60:
                    // The 4096 argument matches the divisor getView uses to display these factors.
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null, 0.8, 1.2, 1.0, 4096, 1);
                    break;
                case 49:
                case 51:
                case 59:
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null, -5.0, 5.0, 1.0, 4096, 1);
                    break;
                case 53:
                case 55:
                case 57:
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null, -2.0, 2.0, 1.0, 4096, 1);
                    break;
                default:

                    break;
            }
        }

        private void handleAddress80_to_91() {
            // Same scheme starting at 80: row 4 column A gives 88 and row 5 column A gives 90, and
            // each of these has its own argument set. Every odd address is a delay and uses the
            // shorter argument list.
            final int address = 80 + mListItemPosition * 2 + mItemRowOffset;
            switch (address) {
                case 80:
                case 82:
                case 84:
                case 86:
                    // The 10 argument matches the tenths scaling getView applies to thresholds.
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null,
                                    0.1, 600.0, 1.0, 10, 1);
                    break;
                case 81:
                case 83:
                case 85:
                case 87:
                case 89:
                case 91:
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null,
                                    10000, 1, 1);
                    break;
                case 88:
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null,
                                    0.1, 1000.0, 1.0, 10, 1);
                    break;
                case 90:
                    new SolarRequest(mContext, mSetSuccessCallback)
                            .setHasDefault(false)
                            .sendDataWithEditDialog(address, null,
                                    0.1, 2000.0, 1.0, 10, 1);
                    break;
                default:
                    break;
            }
        }
    }
}

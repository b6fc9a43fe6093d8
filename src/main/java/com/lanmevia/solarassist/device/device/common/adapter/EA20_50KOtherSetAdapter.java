/*
 * Lists a device's protection settings, one row per entry, each row showing a threshold and a
 * delay decoded from a raw byte block, and opens an edit dialog for either value when it is
 * tapped. The device type read in the constructor picks the row titles and maps each row position
 * both to a byte offset in mData and to a register address. getView and RowClickHandle must keep
 * those two mappings in step. For the "ea20_40ktlsi" type, call setRatedPower before rows are
 * tapped, since it picks the allowed range of several voltage settings.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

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
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA20_50KOtherSetAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private Runnable mSetSuccessCallback;
    /**
     * Raw settings block with four bytes per entry: the threshold at entry*4 and the delay at
     * entry*4+2. It must reach the highest offset getView reads, for example 96 bytes when
     * positions 0–23 of the "ea20_40ktlsi" layout are shown.
     */
    private byte[] mData;
    /**
     * Register of entry 0's threshold. Entry n's threshold is at this value plus 2n and its delay
     * is one above that, so entry 2 gives 24615 and 24616.
     */
    private final static int mAddressOffset = 24611;

    private String[] mListNames;
    /**
     * Read once in the constructor. "ea20_40ktlsi" maps positions 0–23 straight through, and every
     * other value takes the shorter layout.
     */
    private final String type;
    /**
     * Only the "ea20_40ktlsi" click path reads this. It stays 0 until setRatedPower is called, and
     * 0 or any value not listed there gets the same ranges as the 10/15/20/30/33 group.
     */
    private int mRatedPower;

    /**
     * getCount comes from the title array chosen here, not from the length of data.
     */
    public EA20_50KOtherSetAdapter(Context context, Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mSetSuccessCallback = setSuccessCallback;
        this.mData = data;
        type = DeviceManager.getInstance().getDeviceType();
        if (type.equals("ea20_40ktlsi")) {
            mListNames = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_other_set);
        } else {
            mListNames = mContext.getResources().getStringArray(R.array.ea50ktlsi_other_set);
        }
    }

    public void setRatedPower(int ratedPower)
    {
        mRatedPower = ratedPower;
    }

    @Override
    public int getCount() {
        return mListNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mListNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles rows through ViewHolder, then rebinds the title and listeners on every call, plus
     * the values for any position the mapping covers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_other_set, parent, false);
            holder = new ViewHolder();

            holder.mLayoutThreshold = (RelativeLayout) convertView.findViewById(R.id.layout_threshold);
            holder.mLayoutTime = (RelativeLayout) convertView.findViewById(R.id.layout_time);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);

            holder.mThreshold = (TextView) convertView.findViewById(R.id.textview_threshold);
            holder.mTime = (TextView) convertView.findViewById(R.id.textview_time);
            holder.mThresholdValue = (TextView) convertView.findViewById(R.id.threshold_value);
            holder.mTimeValue = (TextView) convertView.findViewById(R.id.time_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTitle.setText(mListNames[position]);
        // New listeners are made on each bind, so the captured position matches this row even when
        // the view was recycled from another row. Offset 0 edits the threshold and 1 edits the
        // delay.
        holder.mLayoutThreshold.setOnClickListener(new RowClickHandle(position, 0));
        holder.mLayoutTime.setOnClickListener(new RowClickHandle(position, 1));
        holder.mThreshold.setText(mContext.getResources().getString(R.string.engineer_common_other_threshold));
        holder.mTime.setText(mContext.getResources().getString(R.string.engineer_common_other_delay_time));

        if (type.equals("ea20_40ktlsi")) {
            // Positions 0–11 are voltage entries and 12–23 are frequency entries, read in place at
            // position*4. Any other position sets no value text, so a reused view keeps its
            // earlier values.
            if (position >= 0 && position < 12) {
                // Raw 2400 shows as 240.0V. Locale.CHINA keeps '.' as the decimal mark whatever
                // the phone's locale is.
                holder.mThresholdValue.setText(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.1f) + "V");
                // Delays are stored in 20 ms steps, so raw 5 shows as 100ms.
                holder.mTimeValue.setText(SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2) * 20 + "ms");
            } else if (position >= 12 && position < 24) {
                // Raw 5020 shows as 50.20Hz.
                holder.mThresholdValue.setText(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.01f) + "Hz");
                holder.mTimeValue.setText(SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2) * 20 + "ms");
            }
        } else {
            // This layout shows only the first four voltage entries and then jumps to the
            // frequency block.
            if (position <= 3) {
                holder.mThresholdValue.setText(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.1f) + "V");
                holder.mTimeValue.setText(SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2) * 20 + "ms");
            } else {
                // The +8 skips entries 4–11, so position 4 reads byte 48, which holds entry 12.
                // The click path applies the same shift to its address.
                holder.mThresholdValue.setText(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, (position + 8) * 4) * 0.01f) + "Hz");
                holder.mTimeValue.setText(SolarByteHelper.getIntFromByte2Big(mData, (position + 8) * 4 + 2) * 20 + "ms");
            }
        }

        return convertView;
    }

    /**
     * Turns a row position and half into a register address, then opens a SolarRequest edit dialog
     * with that register's minimum and maximum.
     */
    private class RowClickHandle implements View.OnClickListener {
        private int mListItemPosition, mItemRowOffset;

        /**
         * Constructor
         *
         * @param position
         * @param rowOffset 0:Threshold, 1:Time
         */
        RowClickHandle(int position, int rowOffset) {
            mListItemPosition = position;
            mItemRowOffset = rowOffset;
        }

        @Override
        public void onClick(View v) {
            if (type.equals("ea20_40ktlsi")) {
                // For example, position 5 with the delay half gives 24611 + 10 + 1 = 24622.
                int address = mAddressOffset + mListItemPosition * 2 + mItemRowOffset;
                // Each case joins two runs of addresses spaced 8 apart, such as positions 0,4,8
                // and 1,5,9. The last two arguments are 10, 1 for voltage, 100, 1 for frequency
                // and 1, 20 for delays, matching the scales getView shows.
                switch (address) {
                    case 24611:
                    case 24619:
                    case 24627:
                    case 24613:
                    case 24621:
                    case 24629: {
                        // Thresholds of positions 0,1,4,5,8,9 allow 480–652.8 at rated power 35 or
                        // 40, and 240–326.4 at any other rated power.
                        if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20
                                || mRatedPower == 30 || mRatedPower == 33) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 240.0, 326.4, 0, 10, 1);
                        } else if (mRatedPower == 35 || mRatedPower == 40) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 480.0, 652.8, 0, 10, 1);
                        } else {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 240.0, 326.4, 0, 10, 1);
                        }
                        break;
                    }
                    // Delays of positions 0,1,4,5,8,9 allow 200–900000 at rated power 35 or 40,
                    // and 40–4000 otherwise.
                    case 24612:
                    case 24620:
                    case 24628:
                    case 24614:
                    case 24622:
                    case 24630: {
                        if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20
                                || mRatedPower == 30 || mRatedPower == 33) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 40.0, 4000.0, 0, 1, 20);
                        } else if (mRatedPower == 35 || mRatedPower == 40) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 200.0, 900000.0, 0, 1, 20);
                        } else {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 40.0, 4000.0, 0, 1, 20);
                        }
                        break;
                    }
                    // Thresholds of positions 2,3,6,7,10,11 allow 200–480 at rated power 35 or 40,
                    // and 100–220 otherwise.
                    case 24615:
                    case 24623:
                    case 24631:
                    case 24617:
                    case 24625:
                    case 24633: {
                        if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20
                                || mRatedPower == 30 || mRatedPower == 33) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 220.0, 0, 10, 1);
                        } else if (mRatedPower == 35 || mRatedPower == 40) {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 200.0, 480.0, 0, 10, 1);
                        } else {
                            (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 220.0, 0, 10, 1);
                        }
                        break;
                    }
                    // Delays of positions 2,3,6,7,10,11 have one range whatever the rated power.
                    case 24616:
                    case 24624:
                    case 24618:
                    case 24626:
                    case 24632:
                    case 24634: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 40.0, 4000.0, 0, 1, 20);
                        break;
                    }
                    // Frequency entries 12–23 do not depend on rated power. Thresholds of
                    // positions 12,13,16,17,20,21 allow 50.2–65.0.
                    case 24635:
                    case 24643:
                    case 24651:
                    case 24637:
                    case 24645:
                    case 24653: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 50.2, 65.0, 0, 100, 1);
                        break;
                    }
                    // Delays of positions 12,13,16,17,20,21.
                    case 24636:
                    case 24644:
                    case 24652:
                    case 24638:
                    case 24646:
                    case 24654: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 180000.0, 0, 1, 20);
                        break;
                    }
                    // Thresholds of positions 14,15,18,19,22,23.
                    case 24639:
                    case 24647:
                    case 24655:
                    case 24641:
                    case 24649:
                    case 24657: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 45.0, 59.6, 0, 100, 1);
                        break;
                    }
                    // Delays of positions 14,15,18,19,22,23.
                    case 24640:
                    case 24648:
                    case 24656:
                    case 24642:
                    case 24650:
                    case 24658: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 900000.0, 0, 1, 20);
                        break;
                    }
                    // A position past 23 opens no dialog.
                    default:
                        break;
                }
            } else {
                int address;
                // This follows the same shift getView uses for offsets, so position 4 edits 24635,
                // entry 12's threshold.
                if (mListItemPosition <= 3) {
                    address = mAddressOffset + mListItemPosition * 2 + mItemRowOffset;
                } else {
                    // rows after the voltage entries map to the frequency registers
                    address = mAddressOffset + (mListItemPosition + 8) * 2 + mItemRowOffset;
                }
                // Ranges here are fixed, with no rated-power check. Only positions 0–7 reach a
                // case, and any later position falls to default and does nothing.
                switch (address) {
                    case 24611:
                    case 24613: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 480.0, 652.8, 0, 10, 1);
                        break;
                    }
                    case 24612:
                    case 24614: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 200.0, 900000.0, 0, 1, 20);
                        break;
                    }
                    case 24615:
                    case 24617: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 200.0, 480.0, 0, 10, 1);
                        break;
                    }
                    // Delays of positions 2 and 3 allow 20–4000, which starts lower than the
                    // 40–4000 of the other layout.
                    case 24616:
                    case 24618: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 20.0, 4000.0, 0, 1, 20);
                        break;
                    }
                    case 24635:
                    case 24637: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 50.2, 65.0, 0, 100, 1);
                        break;
                    }
                    case 24636:
                    case 24638: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 180000.0, 0, 1, 20);
                        break;
                    }
                    case 24639:
                    case 24641: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 45.0, 59.6, 0, 100, 1);
                        break;
                    }
                    case 24640:
                    case 24642: {
                        (new SolarRequest(mContext, mSetSuccessCallback)).sendDataWithEditDialog(address, null, 100.0, 900000.0, 0, 1, 20);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        RelativeLayout mLayoutThreshold;
        RelativeLayout mLayoutTime;
        TextView mTitle;
        TextView mThreshold;
        TextView mTime;
        TextView mThresholdValue;
        TextView mTimeValue;
    }
}

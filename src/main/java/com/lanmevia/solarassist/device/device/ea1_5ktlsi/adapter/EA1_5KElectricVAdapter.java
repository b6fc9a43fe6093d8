/*
 * Shows eight grid voltage and trip-time settings as title/value rows and lets the user edit each
 * one. decode() turns the byte array given to the constructor into display strings in mListValues,
 * and getView pairs each string with the name at the same index in the string-array resource.
 * Tapping a row opens a SolarRequest edit dialog for register 0x40 plus the row index, and hands
 * it the success callback from the constructor. For rows 2 and 6 the dialog arguments depend on
 * countryCode, so setCountryCode must be called before those rows are tapped.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA1_5KElectricVAdapter extends BaseAdapter {
    private final String[] mListNames;
    private final LayoutInflater mInflater;
    /**
     * Handed to each SolarRequest created on a row tap.
     */
    private final Runnable mSetSuccessCallback;
    private Context mContext;
    /**
     * Chooses between argument sets for rows 2 and 6. Only 0, 1 and 2 are handled there; with any
     * other value, tapping those rows opens no dialog.
     */
    private int countryCode = 0;

    private byte[] mData;
    private List<String> mListValues;

    public EA1_5KElectricVAdapter(Context mContext, Runnable setSuccessCallback, byte[] data) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mSetSuccessCallback = setSuccessCallback;
        countryCode = 0;
        this.mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_electric_voltage_group);
        // Seeded with one empty string per name, so getCount matches the names before decode() has
        // run. decode() later replaces these with exactly eight entries.
        mListValues = new ArrayList<>(mListNames.length);
        for (String string : mListNames)
            mListValues.add("");
    }

    public void setCountryCode(int code) {
        this.countryCode = code;
    }

    @Override
    public int getCount() {
        // The count follows mListValues, not mListNames, so the names array must hold at least as
        // many entries as decode() produces, or the title lookup in getView throws.
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_expand_common, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);

            // The listener is attached once per inflated view and reads the row from the holder
            // tag at tap time. A recycled view therefore acts on the row it currently shows, not
            // the row it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each case writes register 0x40 plus the row index, so the order of decode()
                    // entries and of the names array must match these cases.
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            // 0x0040  PF=1 电网1电压参数
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                    0x40, null, 230.0, 280.0, 280.0, 10, 1
                            );
                            break;
                        case 1:
                            // 0x0041  PF=10000 电网1跳闸时间参数
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                    0x41, null, 10000, 1, 6000
                            );
                            break;
                        // Codes 0 and 1 share one argument set; code 2 differs only in the second
                        // number, 300.0 instead of 280.0.
                        case 2:
                            // 0x0042   PF=1 电网2电压参数
                            if (countryCode == 0 || countryCode == 1) {
                                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                        0x42, null, 230.0, 280.0, 280.0, 10, 1
                                );
                            } else if (countryCode == 2) {
                                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                        0x42, null, 230.0, 300.0, 280.0, 10, 1
                                );
                            }
                            break;
                        case 3:
                            // 0x0043  PF=10000 电网2跳闸时间参数
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                    0x43, null, 10000, 1, 160
                            );
                            break;
                        case 4:
                            // 0x0044
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                    0x44, null, 170.0, 230.0, 180.0, 10, 1
                            );
                            break;
                        case 5:
                            // 0x0045  PF=10000 电网1跳闸时间参数
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                    0x45, null, 10000, 1, 6000
                            );
                            break;
                        // Code 2 differs from codes 0 and 1 only in the first number, 40.0 instead
                        // of 170.0.
                        case 6:
                            // 0x0046
                            if (countryCode == 0 || countryCode == 1) {
                                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                        0x46, null, 170.0, 230.0, 180.0, 10, 1
                                );
                            } else if (countryCode == 2) {
                                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                                        0x46, null, 40.0, 230.0, 180.0, 10, 1
                                );
                            }
                            break;
                        // Unlike the other seven rows, this request is built with
                        // setHasDefault(true).
                        case 7:
                            // 0x0047  PF=10000 电网2跳闸时间参数
                            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                                    0x47, null, 10000, 1, 160
                            );
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        // Stored on every bind, including reused views, because the click listener reads it back
        // from the tag.
        holder.position = position;
        return convertView;
    }

    /**
     * Rebuilds all eight values in register order from two-byte words at offsets 0, 2, up to 14,
     * so mData needs at least 16 bytes. Even entries are voltages scaled by 0.1 with one decimal,
     * so a raw word of 2300 becomes "230.0 V"; odd entries are shown unscaled with a time unit.
     */
    public void decode() {
        int offset = 0;
        // Cleared first so that repeated calls replace the values rather than append to them.
        // Locale.CHINA keeps a dot as the decimal separator whatever the device locale is.
        mListValues.clear();

        // PF=1  电网1电压参数
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, offset) * 0.1) + " V");
        offset += 2;

        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, offset) + " ms");
        offset += 2;

        // PF=1  电网2电压参数
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, offset) * 0.1) + " V");
        offset += 2;

        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, offset) + " ms");
        offset += 2;

        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, offset) * 0.1) + "V");
        offset += 2;

        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, offset) + " s");
        offset += 2;

        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, offset) * 0.1) + " V");
        offset += 2;

        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, offset) + " ms");
    }

    /**
     * Holds a row's two text views plus the row index last bound to it, which the click listener
     * reads back through the view tag.
     */
    class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }
}

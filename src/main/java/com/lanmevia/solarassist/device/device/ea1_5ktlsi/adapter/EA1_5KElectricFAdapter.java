/*
 * Lists eight grid frequency parameters, registers 72 to 79, as title/value rows, and opens an
 * edit dialog for a row when it is clicked. Titles come from a string array. The values start as
 * empty strings and are filled only when the caller runs decode, which reads eight consecutive
 * two-byte fields from mData. decode does not notify the list itself. Each click creates a
 * SolarRequest with mSetSuccessCallback, and row offset n edits address 72+n.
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

/**
 * 电网频率参数适配器
 */
public class EA1_5KElectricFAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;
    /**
     * 接收到的原始的数据
     */
    private byte[] mData;
    /**
     * One display string per row; its size, not the titles array, drives getCount.
     */
    private List<String> mListValues;
    private final String[] mListNames;

    /**
     * @param setSuccessCallback 向从机设置成功后的回调
     */
    public EA1_5KElectricFAdapter(Context context, Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = setSuccessCallback;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_electric_frequency_group);
        // Empty placeholders make getCount match the title count before decode runs, so getView's
        // get(offset) stays in range.
        mListValues = new ArrayList<String>(mListNames.length);
        for (int i = 0, size = mListNames.length; i < size; i++) {
            mListValues.add("");
        }
    }

    @Override
    public View getView(final int offset, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_expand_common, parent, false);
            viewHolder.title = (TextView) view.findViewById(R.id.textview_title);
            viewHolder.value = (TextView) view.findViewById(R.id.textview_value);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 复用的View也要按当前位置设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset n edits register 72+n, in the same order that decode reads the fields.
                switch (offset) {
                    case 0:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(72,
                                        null, 50d, 65d, 50d,
                                        100, 1);
                        break;
                    case 1:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(73,
                                        null, 0.1d, 1000d, 60d,
                                        10, 1);
                        break;
                    case 2:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(74,
                                        null, 50d, 65d, 50d,
                                        100, 1);
                        break;
                    case 3:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(75,
                                        null, 10000, 1, 160);
                        break;
                    case 4:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(76,
                                        null, 45d, 60d, 46d,
                                        100, 1);
                        break;
                    case 5:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(77,
                                        null, 0.1d, 1000d, 60d,
                                        10, 1);
                        break;
                    case 6:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(78,
                                        null, 45d, 60d, 46d,
                                        100, 1);
                        break;
                    case 7:
                        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false)
                                .sendDataWithEditDialog(79,
                                        null, 10000, 1, 160);
                        break;

                    default:
                        break;
                }
            }
        });
        // 填充数据
        viewHolder.title.setText(mListNames[offset]);
        // Before decode runs, this shows the empty placeholder.
        viewHolder.value.setText(mListValues.get(offset));
        return view;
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
    public int getCount() {
        // After decode this is always 8, whatever the length of the titles array.
        return mListValues.size();
    }

    /**
     * 将mData中的原始数据解析为有意义的文字
     */
    public void decode() {
        // The list is cleared and rebuilt, so each call replaces all eight values with the current
        // contents of mData.
        mListValues.clear();
        int start = 0;
        // Field k is read at byte offset 2k. For example, a raw value of 5000 here is shown as
        // "50.00Hz".
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.01) + "Hz");
        start += 2;
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.1) + "s");
        start += 2;
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.01) + "Hz");
        start += 2;
        // This field is shown as a raw integer with no scaling.
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, start) + "ms");
        start += 2;
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.01) + "Hz");
        start += 2;
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.1) + "s");
        start += 2;
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, start) * 0.01) + "Hz");
        start += 2;
        // The last field is read at byte offset 14, so mData must hold at least 16 bytes.
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, start) + "s");
    }

    static class ViewHolder {
        public TextView title;
        public TextView value;
    }
}

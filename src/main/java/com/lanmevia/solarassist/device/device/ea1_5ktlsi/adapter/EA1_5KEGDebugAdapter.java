/*
 * Lists debug values, one row per title, each read as a two-byte value from the shared data array
 * and shown followed by a space. When the page index is 3105, tapping rows 0 to 3 opens a
 * SolarRequest edit dialog for addresses 105 to 108 with the same argument set, passing the
 * success callback along. Other pages and rows only display their values.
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

import java.util.Arrays;
import java.util.List;

public class EA1_5KEGDebugAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mTitles;
    /**
     * Raw bytes, two per row, so the array must hold at least twice as many bytes as there are
     * titles.
     */
    private byte[] mData;
    private int mSettingIndex;
    private final Runnable mSetSuccessCallback;

    public EA1_5KEGDebugAdapter(Context context,
                                Runnable setSuccessCallback,
                                String[] titles, byte[] data, int index) {
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(mContext);
        // Arrays.asList wraps the caller's array without copying it, so later changes to that
        // array show up in the rows.
        mTitles = Arrays.asList(titles);
        mData = data;
        mSettingIndex = index;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DebugViewHold vh;
        if (convertView == null) {
            // Holder pattern: the text views are looked up once and stored in the tag for recycled
            // rows.
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            vh = new DebugViewHold();
            vh.mName = (TextView) convertView.findViewById(R.id.textview_title);
            vh.mValue = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(vh);
        } else {
            vh = (DebugViewHold) convertView.getTag();
        }
        vh.mName.setText(mTitles.get(position));
        String value;
        // The offset is position times two, so row 2 reads bytes 4 and 5.
        value = SolarByteHelper.getIntFromByte2Big(mData,position * 2) +" ";
        vh.mValue.setText(value);
        // only this setting page lets its rows be edited
        if (mSettingIndex == 3105) {
            // A new listener is attached on each bind so that it captures the row's current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of rows 0 to 3 maps to address 105 plus its position; higher positions
                    // match no case and the tap does nothing.
                    switch (position) {
                        case 0:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(105, null, 5000, 0, 0);
                            break;
                        case 1:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(106, null, 5000, 0, 0);
                            break;
                        case 2:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(107, null, 5000, 0, 0);
                            break;
                        case 3:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(108, null, 5000, 0, 0);
                            break;
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Holds the title and value views of one row.
     */
    private class DebugViewHold {
        TextView mName;
        TextView mValue;
    }
}

/*
 * Shows and edits one group of inverter engineering registers as list rows. Every row's value is
 * read from the big-endian word block mData, which starts at register 40. mSettingIndex picks the
 * group; decode() and handleClick() use the same group choice and the same row-to-address
 * arithmetic, so a row's edit dialog targets the register that row displays. Clicking a row opens
 * a numeric edit dialog or a choice dialog through SolarRequest. That request runs
 * mSetSuccessCallback after a write, so the caller can reload mData and rebind.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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

public class EA20_40KEGListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Group selector: 0 shows registers 40 and 42–46, 1 shows the bits of register 41, 2–8 each
     * show two consecutive registers starting at 47, 9 shows register 61 and 10 shows register 62.
     * For any other value every row shows "0" and clicks do nothing.
     */
    private int mSettingIndex;
    private List<String> mTitles;
    /**
     * Big-endian 16-bit words starting at register 40, so register n begins at byte offset
     * (n-40)*2. Every group reads from this same block, for example register 61 at offset 42.
     */
    private byte[] mData;
    private Runnable mSetSuccessCallback;

    public EA20_40KEGListAdapter(Context context, Runnable setSuccessCallback, String[] titles, byte[] data, int settingIndex) {
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(mContext);
        mTitles = Arrays.asList(titles);
        mData = data;
        mSettingIndex = settingIndex;
    }

    @Override
    public int getCount() {
        // The row count comes only from the titles array, so the caller must pass as many titles
        // as the chosen group has rows, for example six for group 0 and two for each of groups
        // 2–8.
        return mTitles.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyListViewHold myListViewHold;
        // Rows are recycled through the holder stored in the view tag, so findViewById only runs
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            myListViewHold = new MyListViewHold();
            myListViewHold.mTitle = (TextView) convertView.findViewById(R.id.textview_title);
            myListViewHold.mValue = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(myListViewHold);
        } else {
            myListViewHold = (MyListViewHold) convertView.getTag();
        }

        // The listener is set again on every bind because a recycled view may previously have held
        // a different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        myListViewHold.mTitle.setText(mTitles.get(position));
        decode(position, myListViewHold.mValue);
        return convertView;
    }

    private void decode(int position, TextView textView) {

        if (mSettingIndex == 0) {//40-46
            decode40_to_46(position, textView);
        } else if (mSettingIndex == 1) {//41
            decode41(position, textView);
        } else if (mSettingIndex >= 2 && mSettingIndex <= 8) {//47-60
            decode47_to_60(position, textView);
        } else if (mSettingIndex == 9) {
            decode61(textView);
        } else if (mSettingIndex == 10) {
            decode62(textView);
        } else {
            textView.setText("0");
        }
    }


    private void decode40_to_46(int position, TextView textView) {
        // Register 41 is shown by group 1, so it is skipped here: position 0 maps to 40, position
        // 1 to 42, and position 5 to 46.
        int itemIndex = position;
        if (itemIndex >= 1) {//跳过地址41
            itemIndex++;
        }
        int address = 40 + itemIndex;
        String[] temp;
        if (address == 40) {
            temp = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_parameter_address40);
            int value = SolarByteHelper.getIntFromByte2Big(mData, (address - 40) * 2);
            int index;
            // Register 40 holds a one-hot mode: 1, 2, 4 … 64 map to array items 0–6, for example
            // 16 becomes item 4. Any other value is used directly as the index, so 0 shows item 0
            // and 3 shows item 3.
            switch (value) {
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 1;
                    break;
                default:
                    index = value;
                    break;
                case 4:
                    index = 2;
                    break;
                case 8:
                    index = 3;
                    break;
                case 16:
                    index = 4;
                    break;
                case 32:
                    index = 5;
                    break;
                case 64:
                    index = 6;
                    break;
            }
            // Indexes outside 0–6 come only from the default case, for example a stored 100 shows
            // the unable_decode text followed by 100.
            if (index < 0 || index > 6) {
                textView.setText(mContext.getString(R.string.unable_decode) + index);
            } else {
                textView.setText(temp[index]);
            }
        } else if (address == 43 || address == 44)//43-44可以为负数
        {
            // Registers 43 and 44 are read as signed shorts so that negative settings display, for
            // example bytes FF 9C show -100.
            textView.setText(SolarByteHelper.getShortFromByte2Big(mData,
                    (address - 40) * 2) + "");
        } else if (address == 42 || address == 45 || address == 46) {
            // Registers 42, 45 and 46 use getIntFromByte2Big instead of the signed read used for
            // 43 and 44.
            textView.setText(SolarByteHelper.getIntFromByte2Big(mData,
                    (address - 40) * 2) + "");
        }
    }

    private void decode41(int position, TextView textView) {
        // Bits 1 and 3 of register 41 are not shown, so positions skip them: 0→bit 0, 1→bit 2,
        // 2→bit 4, and 6→bit 8. This order matches the checkbox order in SFHandle_41.
        int itemIndex = position;
        if (itemIndex >= 1) {//跳过bit1
            itemIndex++;
        }
        if (itemIndex >= 3) {//跳过bit3
            itemIndex++;
        }
        int statusValue = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // The unsigned shift plus mask isolates one bit. Bit 0 shows the enable string and bit 1
        // shows the able string.
        int bitStatus = (statusValue >>> itemIndex) & 0x01;
        if (bitStatus == 0) {
            textView.setText(mContext.getString(R.string.enable));
        } else {
            textView.setText(mContext.getString(R.string.able));
        }
    }

    private void decode47_to_60(int position, TextView textView) {
        int itemIndex = position;
        // Each group from 2 to 8 covers two registers. For example, group 3 at position 1 gives 47
        // + 2 + 1 = 50, which is read at offset 20.
        int address = 47 + (mSettingIndex - 2) * 2 + itemIndex;
        textView.setText(SolarByteHelper.getIntFromByte2Big(mData,
                (address - 40) * 2) + "");
    }

    private void decode61(TextView textView) {
        // Offset 42 is register 61, because (61-40)*2 = 42.
        textView.setText(SolarByteHelper.getIntFromByte2Big(mData, 42) + "");
    }

    private void decode62(TextView textView) {
        // Offset 44 is register 62. Only 0 and 1 have labels; any other value shows unable_decode.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 44);
        if (value == 0) {
            textView.setText(mContext.getString(R.string.enable));
        } else if (value == 1) {
            textView.setText(mContext.getString(R.string.able));
        } else {
            textView.setText(mContext.getString(R.string.unable_decode));
        }
    }

    /**
     * Uses the same group dispatch as decode, so a click edits the register shown in the clicked
     * row.
     */
    private void handleClick(int position) {
        if (mSettingIndex == 0) {//4X
            SFHandle_4X(position);
        } else if (mSettingIndex == 1) {//41
            SFHandle_41();
        } else if (mSettingIndex >= 2 && mSettingIndex <= 8) {//47-60
            SFHandle_47_to_60(position);
        } else if (mSettingIndex == 9) {
            SFHandle61();
        } else if (mSettingIndex == 10) {
            SFHandle62();
        }
    }

    /**
     * Positions follow decode40_to_46: 0 opens the mode chooser for register 40, and positions 1–5
     * edit registers 42–46.
     */
    private void SFHandle_4X(int position) {
        int address;
        switch (position) {
            case 0:
                SFHandle_40();
                break;
            case 1:
                address = 42;
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 110, 0, 110);
                break;
            case 2:
                address = 43;
                // For registers 43 and 44 the numeric arguments include -100, matching the signed
                // display in decode40_to_46.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 100, -100, 100);
                break;
            case 3:
                address = 44;
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 100, -100, 0);
                break;
            case 4:
                address = 45;
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 65535, 0, 35);
                break;
            case 5:
                address = 46;
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 32767, 0, 5);
                break;
        }
    }

    private void SFHandle_40() {
        int selectedIndex = 0;
        // Finds the lowest set bit among bits 0–6 of the low byte of register 40, which is
        // mData[1] in big-endian order. For example, 0x10 stops at i = 4. If no bit is set, the
        // increments leave selectedIndex at 7.
        for (int i = 0; i < 7; i++) {
            if (((mData[1] >>> i) & 1) == 1) {
                selectedIndex = i;
                break;
            }
            selectedIndex++;
        }
        // A value of 7 means no mode bit was set, which is not a valid dialog item, so the first
        // item is preselected.
        if (selectedIndex == 7) {
            selectedIndex = 0;//防止无值带来的问题
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.operation_mode)
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_parameter_address40), selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen item is written back as a single set bit, for example item 3
                        // is sent as 8, which decode40_to_46 maps back to item 3.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(40, (short) (1 << which));
                    }
                });
        builder.create().show();
    }

    /**
     * The checkbox order follows decode41. Items 0–5 are bits 0, 2, 4, 5, 6 and 7 of the low byte
     * (mData[3]), and items 6–13 are bits 8–15, taken from the high byte mData[2]. The confirm
     * handler rebuilds the whole register from the checkboxes and writes it to address 41.
     */
    private void SFHandle_41() {
        // 创建一个数组来跟踪每个选项的状态
        final boolean[] checkedItems = {
                (mData[3] & 0x01) == 1,
                ((mData[3] >> 2) & 0x01) == 1,
                ((mData[3] >> 4) & 0x01) == 1,
                ((mData[3] >> 5) & 0x01) == 1,
                ((mData[3] >> 6) & 0x01) == 1,
                ((mData[3] >> 7) & 0x01) == 1,

                (mData[2] & 0x01) == 1,
                ((mData[2] >> 1) & 0x01) == 1,
                ((mData[2] >> 2) & 0x01) == 1,
                ((mData[2] >> 3) & 0x01) == 1,
                ((mData[2] >> 4) & 0x01) == 1,
                ((mData[2] >> 5) & 0x01) == 1,
                ((mData[2] >> 6) & 0x01) == 1,
                ((mData[2] >> 7) & 0x01) == 1,
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.system_control_word)
                .setCancelable(false)
                .setMultiChoiceItems(mContext.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_parameter_address41),
                        checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // 当用户选择或取消选择一个多选项时调用
                                checkedItems[which] = isChecked;
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bit1和bit3始终为0
                        Integer setValue = 0xFFF4;
                        // The start value 0xFFF4 has every shown bit set and bits 1 and 3 clear.
                        // Bit 0 is added when item 0 is checked, and each other unchecked item
                        // clears its bit. For example, with only items 0 and 6 checked the result
                        // is 0x0101.
                        if (checkedItems[0]) {
                            setValue |= 0x0001;
                        }
                        if (!checkedItems[1]) {
                            setValue &= 0xFFFB;
                        }
                        if (!checkedItems[2]) {
                            setValue &= 0xFFEF;
                        }
                        if (!checkedItems[3]) {
                            setValue &= 0xFFDF;
                        }
                        if (!checkedItems[4]) {
                            setValue &= 0xFFBF;
                        }
                        if (!checkedItems[5]) {
                            setValue &= 0xFF7F;
                        }

                        if (!checkedItems[6]) {
                            setValue &= 0xFEFF;
                        }
                        if (!checkedItems[7]) {
                            setValue &= 0xFDFF;
                        }
                        if (!checkedItems[8]) {
                            setValue &= 0xFBFF;
                        }
                        if (!checkedItems[9]) {
                            setValue &= 0xF7FF;
                        }
                        if (!checkedItems[10]) {
                            setValue &= 0xEFFF;
                        }
                        if (!checkedItems[11]) {
                            setValue &= 0xDFFF;
                        }
                        if (!checkedItems[12]) {
                            setValue &= 0xBFFF;
                        }
                        if (!checkedItems[13]) {
                            setValue &= 0x7FFF;
                        }
                        // shortValue keeps the 16-bit pattern, so a value with bit 15 set, such as
                        // 0x8000, is sent as -32768.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(41, setValue.shortValue());
                    }
                });
        builder.create().show();
    }

    private void SFHandle_47_to_60(int position) {
        int itemIndex = position;
        // Uses the same arithmetic as decode47_to_60, so each row edits the register whose value
        // it shows.
        int address = 47 + (mSettingIndex - 2) * 2 + itemIndex;
        switch (address) {
            case 47:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 2);
                break;
            case 48:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 15);
                break;
            case 49:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 5);
                break;
            case 50:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 32767, 0, 4);
                break;
            case 51:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 32767, 0, 1);
                break;
            case 52:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 32767, 0, 1);
                break;
            case 53:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 8);
                break;
            case 54:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 8);
                break;
            case 55:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 5);
                break;
            case 56:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 5);
                break;
            case 57:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 405);
                break;
            case 58:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 15);
                break;
            case 59:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 6);
                break;
            case 60:
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null, 256, 0, 1);
                break;
        }
    }

    private void SFHandle61() {
        // Register 61, the same word decode61 reads at offset 42.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(61, null, 35, 1, 1);
    }

    private void SFHandle62() {
        // Only 0 and 1 are valid dialog items, so any other stored value preselects item 0.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 44);
        if (value < 0 || value > 1) {
            value = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.engineer_bt1_active_island))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_island_active), value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Writes the item index 0 or 1 directly to register 62, the values
                        // decode62 labels.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(62, (short) which);
                    }
                });
        builder.create().show();
    }

    /**
     * Holds a row's two text views in the row's tag, so they can be reused when the row is
     * recycled.
     */
    private class MyListViewHold {
        TextView mValue;
        TextView mTitle;
    }
}

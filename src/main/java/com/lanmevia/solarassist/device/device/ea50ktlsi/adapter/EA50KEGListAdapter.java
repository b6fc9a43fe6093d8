/*
 * Shows one group of engineer parameters as a list of rows and lets each row be edited. The
 * constructor takes row titles, a byte snapshot of register values and a group number. getView
 * passes each row position to decode, which picks a decoder for the group; the decoder reads
 * big-endian values from fixed byte offsets of the snapshot and formats them. A row click goes
 * through handleClick, which uses the same group number to open either a SolarRequest edit dialog
 * or an AlertDialog of choices, then writes the result to a register address with the caller's
 * success callback. The adapter never writes to the snapshot, so a new value appears only after
 * the caller refreshes it.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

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
import java.util.Locale;

public class EA50KEGListAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Handed to every SolarRequest this adapter creates; the adapter never calls it itself.
     */
    private Runnable mSetSuccessCallback;
    private LayoutInflater mInflater;
    private List<String> mTitles;
    /**
     * Register snapshot read by byte offset, shared by the decoders and the click handlers and
     * never written here. For addresses 38 to 50 a word sits at (address - 38) * 2, so address 40
     * is at byte 4.
     */
    private byte[] mData;
    /**
     * Group number 0 to 10 that chooses both the decoder and the click handler; any other value
     * shows "0" on every row and ignores clicks.
     */
    private int mSettingIndex;

    public EA50KEGListAdapter(Context ctx, Runnable setSuccess, String[] titles, byte[] data, int settingIndex){
        mContext = ctx;
        mSetSuccessCallback = setSuccess;
        mInflater = LayoutInflater.from(mContext);
        mTitles = Arrays.asList(titles);
        mData = data;
        mSettingIndex = settingIndex;
    }

    @Override
    public int getCount() {
        // Row count comes only from the titles; the decoders turn a row position into an address
        // without checking it against the group.
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // The position serves as both item and id because the adapter has no separate item
        // objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KtlsiViewHold viewhold;

        // Inflate and cache the two TextViews only for a new row; recycled rows get them back from
        // the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            viewhold = new KtlsiViewHold();

            viewhold.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            viewhold.valueView = (TextView) convertView.findViewById(R.id.textview_value);

            convertView.setTag(viewhold);
        }
        else{
            viewhold = (KtlsiViewHold) convertView.getTag();
        }

        // The listener is replaced on every bind because a recycled row may now stand for a
        // different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        viewhold.titleView.setText(mTitles.get(position));
        decode(position, viewhold.valueView);

        return convertView;
    }

    private void decode(int index, TextView valueView){
        // Uses the same group ranges as handleClick, so a row's shown value and its edit action
        // belong to the same group.
        if(mSettingIndex == 0){//38-43
            decode38_to_43(index, valueView);
        }
        else if(mSettingIndex == 1){//39
            decode39(index, valueView);
        }
        else if(mSettingIndex == 2){//230
            decode230(index, valueView);
        }
        else if(mSettingIndex >= 3 && mSettingIndex <= 5){//44-49
            decode44_to_49(index, valueView);
        }
        else if(mSettingIndex >= 6 && mSettingIndex <= 9){//222-229
            decode222_to_229(index, valueView);
        }
        else if(mSettingIndex == 10){//50
            decode50(valueView);
        }
        else{
            // Unknown groups show a literal 0 without reading mData.
            valueView.setText("0");
        }
    }

    private void decode38_to_43(int index, TextView valueView){
        // Row 1 computes address 39 but reads byte 26, the word that row's click writes through
        // address 220. Rows 6 and 7 likewise read bytes 28 and 48, which are written through 221
        // and 231.
        int address = 38 + index;
        if(address == 38){
            int num = decode38_array(SolarByteHelper.getIntFromByte2Big(mData, 0));
            if(num < 0 || num > 8){
                valueView.setText(R.string.unable_decode);
            }
            else{
                valueView.setText(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38)[num]);
            }
        }
        else if(address == 39){
            int num = decode38_array(SolarByteHelper.getIntFromByte2Big(mData, 26));
            if(num < 0 || num > 8){
                valueView.setText(R.string.unable_decode);
            }
            else{
                valueView.setText(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38)[num]);
            }
        }
        else if(address == 40 || address == 43){
            // The offset follows (address - 38) * 2, so 40 reads byte 4 and 43 reads byte 10; both
            // show as whole percentages.
            valueView.setText(SolarByteHelper.getIntFromByte2Big(mData, (address - 38) * 2) + "%");
        }
        else if(address == 41){
            // Signed short scaled by 0.01, so a raw -25 shows as -0.25; the text comes from plain
            // double concatenation, not a fixed format.
            valueView.setText("" + SolarByteHelper.getShortFromByte2Big(mData, (address - 38) * 2) * 0.01);
        }
        else if(address == 42){
            valueView.setText((int)SolarByteHelper.getShortFromByte2Big(mData, (address - 38) * 2) + "%");
        }
        else if(address == 44){
            // Only 0 and 1 get named strings; any other value shows the raw number.
            short connection = SolarByteHelper.getShortFromByte2Big(mData, 28);
            if(connection == 0){
                valueView.setText(R.string.independent_connection);
            }
            else if(connection == 1){
                valueView.setText(R.string.parallel_connection);
            }
            else{
                valueView.setText("" + connection);
            }
        }
        else if(address == 45){
            valueView.setText((int)SolarByteHelper.getShortFromByte2Big(mData, 48) + "kW/s");
        }
    }

    private void decode39(int index, TextView valueView){
        int value = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // The row index picks the bit, so a word of 0x0008 at byte 2 shows able for row 3 and
        // enable for every other row.
        value = (value >>> index) & 0x01;
        if(value == 0){
            valueView.setText(R.string.enable);
        }
        else{
            valueView.setText(R.string.able);
        }
    }

    private void decode230(int index, TextView valueView){
        // Same bit-per-row rule as decode39, applied to the word at byte 46.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 46);
        value = (value >>> index) & 0x01;
        if(value == 0){
            valueView.setText(R.string.enable);
        }
        else{
            valueView.setText(R.string.able);
        }
    }

    private void decode44_to_49(int index, TextView valueView){
        // Each group has two rows: group 4, row 1 gives address 47, read from byte (47 - 38) * 2 =
        // 18.
        int address = 44 + (mSettingIndex - 3) * 2 + index;
        int value = SolarByteHelper.getIntFromByte2Big(mData, (address - 38) * 2);
        String str = "" + value;
        if(address == 45){
            // Locale.CANADA fixes '.' as the decimal mark whatever the device locale; a raw 1234
            // at address 45 shows as 1.234.
            str = String.format(Locale.CANADA, "%.3f", value*0.001);
        }
        else if(address == 46){
            str = String.format(Locale.CANADA, "%.2f", value*0.01);
        }
        else if(address == 47){
            str = String.format(Locale.CANADA, "%.5f", value*0.00001);
        }
        // Addresses 44, 48 and 49 keep the raw integer text.
        valueView.setText(str);
    }

    private void decode222_to_229(int index, TextView valueView) {
        // Group 7, row 1 gives 222 + 2 + 1 = 225, read from byte (225 - 207) * 2 = 36.
        int address = 222 + (mSettingIndex - 6) * 2 + index;
        int value = SolarByteHelper.getIntFromByte2Big(mData, (address - 207) * 2);
        String str;
        if(address == 222 || address == 224 || address == 226 || address == 228){
            // Even addresses scale by 0.1 and odd ones by 0.0001, so a raw 12345 shows as 1234.5
            // or 1.2345.
            str = String.format(Locale.CANADA, "%.1f", value*0.1);
        }
        else if(address == 223 || address == 225 || address == 227 || address == 229){
            str = String.format(Locale.CANADA, "%.4f", value*0.0001);
        }
        else{
            // Reached only when the address falls outside 222 to 229, which happens when a group
            // has more than two titles.
            str = "" + value;
        }
        valueView.setText(str);
    }

    private void decode50(TextView valueView){
        // Word at byte 24, which is (50 - 38) * 2; only 0 and 1 have names.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 24);
        if(value == 0){
            valueView.setText(R.string.enable);
        }
        else if(value == 1){
            valueView.setText(R.string.able);
        }
        else{
            valueView.setText(R.string.unable_decode);
        }
    }

    /**
     * The row position matters only for groups 0 and 3 to 9; the two control-word groups and group
     * 10 open one dialog for the whole word whichever row is clicked.
     */
    private void handleClick(int index){
        if(mSettingIndex == 0){//38-43
            SFHandle_4X(index);
        }
        else if(mSettingIndex == 1){//39
            // Offset 3 is the low byte of the word that decode39 reads at byte 2; offset 47 plays
            // the same part for the word at byte 46.
            SFHandle_39(39, 3, mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address39));
        }
        else if(mSettingIndex == 2){//230
            SFHandle_39(230, 47, mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address230));
        }
        else if(mSettingIndex >= 3 && mSettingIndex <= 5){//44-49
            SFHandle_44_to_49(index);
        }
        else if(mSettingIndex >= 6 && mSettingIndex <= 9){//222-229
            SFHandle_222_to_229(index);
        }
        else if(mSettingIndex == 10){//50
            SFHandle50();
        }
    }

    private void SFHandle_4X(int index){
        switch(index){
            case 0:
                SFHandle_38(38,0);
                break;
            case 1:
                SFHandle_38(220, 26);
                break;
            case 2:
                // Rows 2 to 5 open SolarRequest's edit dialog for the register that matches the
                // row, and each call passes its own fixed numbers.
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(40, null, 100, 0, 100);
                break;
            case 3:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(41, null, 100, -100, 100);
                break;
            case 4:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(42, null, 100, -100, 0);
                break;
            case 5:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(43, null, 100, 0, 100);
                break;
            case 6:
                // The first item is preselected only for a stored 0; any other value preselects
                // the second item.
                int pos = (SolarByteHelper.getShortFromByte2Big(mData, 28) == 0) ? 0 : 1;
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.input_connection_way))
                        .setCancelable(false)
                        .setNegativeButton(mContext.getString(R.string.cancel), null)
                        .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_input_connection_way), pos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The chosen item index is written as-is to address 221.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(221, (short)which);
                            }
                        }).create().show();
                break;
            case 7:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(231, null, 50, 1, 1);
                break;
        }
    }

    private void SFHandle_38(final int address, final int offset){
        // Preselects the current mode; a value the mapping does not match falls back to the first
        // item instead of failing.
        int array = decode38_array(SolarByteHelper.getIntFromByte2Big(mData, offset));
        if(array < 0 || array > 8) array = 0;


        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.operation_mode))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38), array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bit 2 is not used, so items after the second one map one bit higher
                        int bit = which > 1 ? (which + 1) : which;
                        bit = 1 << bit;

                        dialog.dismiss();

                        // Round trip: item 2 writes 1 << 3 = 8, which decode38_array maps back to
                        // 2; exactly one bit is set in every write.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short)bit);
                    }
                }).create().show();
    }

    private void SFHandle_39(final int address, int data_offset, String[] items){
        // Ten flags for bits 0 to 9, built from the two bytes of the word. Entries beyond the
        // dialog's items are never toggled, so they keep their read state and are written back
        // unchanged.
        final boolean[] selection = new boolean[]{(mData[data_offset] & 0x01) == 1,
                (mData[data_offset] >> 1 & 0x01) == 1,
                (mData[data_offset] >> 2 & 0x01) == 1,
                (mData[data_offset] >> 3 & 0x01) == 1,
                (mData[data_offset] >> 4 & 0x01) == 1,
                (mData[data_offset] >> 5 & 0x01) == 1,
                (mData[data_offset] >> 6 & 0x01) == 1,
                (mData[data_offset] >> 7 & 0x01) == 1,
                // bits 8 and 9 are in the high byte, one before data_offset
                (mData[data_offset - 1] & 0x01) == 1,
                (mData[data_offset - 1] >> 1 & 0x01) == 1,};
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.system_control_word))
                .setCancelable(false)
                .setMultiChoiceItems(items, selection, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the array changes here; nothing is sent until confirm.
                        selection[which] = isChecked;
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each pass doubles bit, so entry i adds 2^i: items 0 and 9 checked give 1
                        // + 512 = 513. Bits 10 to 15 are always sent as 0.
                        int bit = 1;
                        int value = 0;
                        for (int i = 0; i < selection.length; i++) {
                            bit *= 2;
                            if (selection[i]) value += bit / 2;
                        }

                        new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short)value);
                    }
                }).create().show();
    }

    private void SFHandle_44_to_49(int index){
        // Same address rule as decode44_to_49, so the register edited is the one the row shows; an
        // address outside 44 to 49 matches no case and the click does nothing.
        int address = 44 + (mSettingIndex - 3) * 2 + index;
        switch(address){
            case 44:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 10);
                break;
            case 45:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 10);
                break;
            case 46:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1,25);
                break;
            case 47:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1,15);
                break;
            case 48:
            case 49:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 3, 0,1);
                break;
        }
    }

    private void SFHandle_222_to_229(int index){
        // Same address rule as decode222_to_229; every case passes 32767 and only the last number
        // varies.
        int address = 222 + (mSettingIndex - 6) * 2 + index;
        switch(address){
            case 222:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,8);
                break;
            case 223:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,8);
                break;
            case 224:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,5);
                break;
            case 225:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,5);
                break;
            case 226:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,405);
                break;
            case 227:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,15);
                break;
            case 228:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,6);
                break;
            case 229:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 32767, 0,1);
                break;
        }
    }


    private void SFHandle50(){
        // The stored value is both shown by decode50 and used as the preselected item; values
        // other than 0 or 1 preselect the first item.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 24);
        if(index < 0 || index > 1) index = 0;

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.engineer_bt1_active_island))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_island_active), index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The item index goes straight to address 50.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(50, (short)which);
                    }
                }).create().show();
    }

    /**
     * Turns a single-bit register value into its position in the address38 string array, skipping
     * 4 (bit 2): 1→0, 2→1, 8→2, 16→3 … 512→8. Any other value comes back unchanged, so callers
     * must range-check it; a raw 0 or 3 passes their 0..8 check and shows that item directly.
     */
    private int decode38_array(int num){
        if(num == 1){
            num = 0;
        }
        else if(num == 2){
            num = 1;
        }
        else if(num == 8){
            num = 2;
        }
        else if(num == 16){
            num = 3;
        }
        else if(num == 32){
            num = 4;
        }
        else if(num == 64){
            num = 5;
        }
        else if(num == 128){
            num = 6;
        }
        else if(num == 256){
            num = 7;
        }
        else if(num == 512){
            num = 8;
        }
        return num;
    }

    /**
     * View holder kept in each row's tag so that recycled rows skip findViewById.
     */
    private class KtlsiViewHold{
        public TextView titleView, valueView;
    }
}

/*
 * Backs a list of engineering settings for one of three pages, picked by the index 2, 3 or 4 given
 * to the constructor, showing 16-bit big-endian register words read from a byte buffer and letting
 * the user edit them. getView decodes each row's words from the buffer, scales them and adds units
 * for display, and attaches a RowClickHandle to each editable cell carrying the row position and
 * the cell offset. On a click the handler turns position and offset into a register address for
 * the current page and opens an edit dialog through SolarRequest, or, for fault enable words, a
 * two-choice dialog whose choice is encoded by setEnableBit and sent. The buffer, context, page
 * index and success callback are shared by every row and handler, and the callback goes to each
 * SolarRequest.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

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

public class EA50KEG2_4Adapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Handed to every SolarRequest built by the click handlers.
     */
    private Runnable mSetSuccessCallback;

    /**
     * Page selector: 2 gives two signed words per row, 3 gives four unsigned words per row, 4
     * gives two unsigned words per row; it never changes after construction, so recycled rows
     * always come from the same layout.
     */
    private int mIndex;
    /**
     * Register bytes laid out row by row, high byte first: 4 bytes a row for pages 2 and 4 and 8
     * for page 3. It must hold that many bytes for every title, or getView reads past its end.
     */
    private byte[] mData;
    /**
     * One title per row; its length sets the row count. It stays null for any index other than 2,
     * 3 or 4, so only those indexes are usable.
     */
    private String[] mItemTitles;


    /**
     * Keeps the buffer reference as passed, so getView and the enable dialog read whatever it
     * holds at the time they run.
     */
    public EA50KEG2_4Adapter(Context context, Runnable setSuccessCallback, int index, byte[] buffer){
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(mContext);
        mIndex = index;
        mData = buffer;
        if(mIndex == 2){
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_calibration_setting);
        }else if(mIndex == 3){
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_malfunction_setting);
        }
        if(mIndex == 4){
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_through_setting);
        }
    }



    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Ea50kViewHold holder = new Ea50kViewHold();


        // A new view gets the layout for the page: pages 2 and 4 use the two-cell row, and page 3
        // uses the four-cell row whose first cell is made white and non-clickable with its
        // drawable removed, since that cell never gets a listener.
        if(convertView == null){
            if(mIndex == 2||mIndex == 4) {
                v = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4, parent, false);
                holder.r1 = (RelativeLayout) v.findViewById(R.id.r1);
                holder.t1 = (TextView) v.findViewById(R.id.t1_title);
                holder.v1 = (TextView) v.findViewById(R.id.t1_value);
            }else{
                v = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4_ex, parent, false);
                holder.r1 = (RelativeLayout) v.findViewById(R.id.r1);
                holder.r1.setBackgroundColor(Color.rgb(255,255,255));
                holder.r1.setClickable(false);
                holder.t1 = (TextView) v.findViewById(R.id.t1_title);
                holder.v1 = (TextView) v.findViewById(R.id.t1_value);
                holder.v1.setCompoundDrawables(null,null,null,null);

                holder.r3 = (RelativeLayout) v.findViewById(R.id.r3);
                holder.r4 = (RelativeLayout) v.findViewById(R.id.r4);

                holder.t3 = (TextView) v.findViewById(R.id.t3_title);
                holder.t4 = (TextView) v.findViewById(R.id.t4_title);

                holder.v3 = (TextView) v.findViewById(R.id.t3_value);
                holder.v4 = (TextView) v.findViewById(R.id.t4_value);

            }

            // Title, second cell and its value exist in both layouts, so they are looked up once
            // for either branch.
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.t2 = (TextView) v.findViewById(R.id.t2_title);

            holder.r2 = (RelativeLayout) v.findViewById(R.id.r2);
            holder.v2 = (TextView) v.findViewById(R.id.t2_value);
            v.setTag(holder);
        }else{
            v = convertView;
            // A recycled view brings its holder back through the tag, and the holder made above is
            // dropped.
            holder = (Ea50kViewHold) v.getTag();
        }

        holder.title.setText(mItemTitles[position]);
        // The second cell is editable on every page and maps to offset 1. Listeners are replaced
        // on each bind, so a recycled row never keeps the position of the row it showed before.
        holder.r2.setOnClickListener(new RowClickHandle(position, 1));
        if(mIndex == 2) {
            holder.r1.setOnClickListener(new RowClickHandle(position, 0));
            holder.t1.setText(mContext.getResources().getString(R.string.calibration_coefficient_a));
            holder.t2.setText(mContext.getResources().getString(R.string.calibration_coefficient_b));
            short m,n;
            // Two big-endian words per row, cast to short so they read as signed. For example,
            // bytes 0xFC 0x18 give -1000, shown as -1.000 after the 0.001 scale.
            m=(short)((mData[4*position]&0xff)<<8|mData[4*position+1]&0xff);
            n=(short)((mData[4*position+2]&0xff)<<8|mData[4*position+3]&0xff);
            // Locale.CANADA keeps a dot as the decimal separator whatever the device locale is.
            String a = String.format(Locale.CANADA,"%.3f", 0.001 * m);
            String b = String.format(Locale.CANADA,"%.3f",0.001*n);

            holder.v1.setText(a);
            holder.v2.setText(b);
        }else if(mIndex == 4){
            holder.r1.setOnClickListener(new RowClickHandle(position, 0));
            // Row 0 cells are titled as grid voltage grade and insulation threshold, matching the
            // special addresses 153 and 154; later rows are titled as a voltage and a time.
            if(position == 0) {
                holder.t1.setText(mContext.getResources().getString(R.string.power_grid_voltage_grade));
                holder.t2.setText(mContext.getResources().getString(R.string.insulation_impedance_anomaly_thresholds));
            }else{
                holder.t1.setText(R.string.volt);
                holder.t2.setText(R.string.word_time);
            }
            int m,n;
            // Without the short cast these words read unsigned, from 0 to 65535.
            m =   (mData[4*position]&0xff)<<8|mData[4*position+1]&0xff;
            n =   (mData[4*position+2]&0xff)<<8|mData[4*position+3]&0xff;

            String a ;
            String b ;
            // Only row 0 gets units, V and kΩ; other rows show bare numbers.
            if(position == 0) {
                a =  m + "V";
                b  = n + "kΩ";
            }else{
                a =  "" + m;
                b  = "" + n;
            }

            holder.v1.setText(a);
            holder.v2.setText(b);
        }else {
            // Page 3 cells 3 and 4 map to offsets 2 and 3; cell 1, the ID, gets no listener.
            holder.r3.setOnClickListener(new RowClickHandle(position, 2));
            holder.r4.setOnClickListener(new RowClickHandle(position, 3));

            holder.t1.setText(R.string.word_id);
            holder.t2.setText(R.string.threshold);
            holder.t3.setText(R.string.delay_time);
            holder.t4.setText(R.string.enable_bite);

            int m,n,p,q;
                // Four unsigned words per row, 8 bytes each, so row 1 reads bytes 8 to 15.
                m = (mData[8*position]&0xff)<<8 | mData[8*position+1]&0xff;
                n = (mData[8*position + 2]&0xff)<<8|mData[8*position + 3]&0xff;
                p = (mData[8*position + 4]&0xff)<<8|mData[8*position + 5]&0xff;
                q = (mData[8*position + 6]&0xff)<<8|mData[8*position + 7]&0xff;

            String a = "" + m;
            String b ;
            String c ;

            // Rows 0 to 3 scale the threshold by 0.1 V and rows 4 to 7 by 0.01 Hz, both with 20 ms
            // delay steps: a row 0 threshold word of 2300 shows 230.0V and a delay word of 5 shows
            // 100ms. Later rows show raw words, with V for row 9, A for row 10, and mA for row 8
            // and rows from 11.
            if(position >= 0 && position <= 3){
                b = String.format(Locale.CANADA,"%.1f",n*0.1) + "V";
                c =  String.format(Locale.CANADA,"%d",p*20) + "ms";
            }
            else if(position >= 4 && position <= 7){
                b = String.format(Locale.CANADA,"%.2f",n*0.01) + "Hz";
                c =  String.format(Locale.CANADA,"%d",p*20) + "ms";
            }
            else{
                if(position == 9){
                    b =  n + "V";
                    c =  p +"ms";
                }
                else if(position == 10){
                    b =  n + "A";
                    c =  p + "ms";
                }
                else{
                    b =  n + "mA";
                    c =  p +"ms";
                }
            }
            // The enable word is turned into text by enableBit from its row position.
            String d = enableBit(q, position);
            holder.v1.setText(a);
            holder.v2.setText(b);
            holder.v3.setText(c);
            holder.v4.setText(d);

        }
        return v;
    }

    /**
     * Caches the lookups of one row view; the fields for cells 3 and 4 are filled only in the page
     * 3 layout.
     */
    private class Ea50kViewHold{
        TextView title,v1,v2,v3,v4,t1,t2,t3,t4;
        RelativeLayout r1,r2,r3,r4;
    }


    /**
     * Captures a row position and cell offset at bind time and, on click, routes by the page index
     * to the address builder for that page.
     */
    private class RowClickHandle implements View.OnClickListener {
        private int mListItemPosition;
        private int mItemRowOffset;

        RowClickHandle(int position, int offset) {
            mListItemPosition = position;
            mItemRowOffset = offset;
        }

        @Override
        public void onClick(View v) {
            if(mIndex == 2){
                handleAddress51_265();
            }else if(mIndex == 3){
                handleAddress93_to_152();
            }else if(mIndex == 4){
                handleAddress153_to_186();
            }
        }

        private void handleAddress51_265() {
            // Each row takes two addresses from 51, so row 0 gives 51 and 52 and row 20 gives 91
            // and 92. From row 21 the base jumps to 190, so row 21 offset 0 gives 232.
            int address = 51 + 2 * mListItemPosition + mItemRowOffset;
            if(mListItemPosition > 20){
                address = 190 +  2*mListItemPosition + mItemRowOffset;
            }

            // Offset 0 and offset 1 pass different numeric arguments to the edit dialog, and both
            // turn on the default option.
            if (mItemRowOffset == 0) {
                new SolarRequest(mContext,mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 10000, 100, 1000);
            } else {
                new SolarRequest(mContext,mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 10000, -10000, 0);
            }
        }

        private void handleAddress93_to_152() {
            // Each fault row spans four addresses from 93, ID first, so offsets 1, 2 and 3 land on
            // 94 + 4p, 95 + 4p and 96 + 4p; row 2's threshold is 102 and its delay is 103. Cases
            // pair rows that share arguments, such as rows 0 and 1 at 94 and 98.
            int address = 93 + 4 * mListItemPosition + mItemRowOffset;
            switch (address) {
                case 94:
                case 98:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 480, 652.8, 0, 10, 1);
                    break;
                case 95:
                case 99:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 100.0, 900000.0, 0.0, 1, 20);
                    break;
                case 102:
                case 106:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 200.0, 480.0, 0.0, 10, 1);
                    break;
                case 103:
                case 107:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 20.0, 4000.0, 0.0, 1, 20);
                    break;
                case 110:
                case 114:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 50.1, 65, 0, 100, 1);
                    break;
                case 111:
                case 115:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 100.0, 180000.0, 0.0, 1, 20);
                    break;
                case 118:
                case 122:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 45, 49.6, 0, 100, 1);
                    break;
                case 119:
                case 123:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 100.0, 900000.0, 0.0, 1, 20);
                    break;
                case 130:
                    // The thresholds of rows 9 and 10 get their own arguments, unlike the other
                    // rows from row 8.
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,500,0,0);
                    break;
                case 134:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 100,0,0);
                    break;
                case 126: case 127: case 131: case 135: case 138: case 139:
                case 142: case 143: case 146: case 147: case 150: case 151:
                    // thresholds and delays of rows 8 to 14 are numbers, not enable words
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 65535, 0, 0);
                    break;
                default:
                    // remaining rows (offset 3) are enable registers, edited through a two-choice dialog
                    int currentValue = SolarByteHelper.getIntFromByte2Big(mData, (address - 93) * 2);
                    // Preselects Enable only when the word equals its group's enable value; zero
                    // or any other value preselects Not enable.
                    int checkedItem = getEnableBit(currentValue, address);
                    AlertDialog ad = new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.enable_bite))
                            .setCancelable(false)
                            .setSingleChoiceItems(new String[]{mContext.getResources().getString(R.string.activity_RS485_not_enable),
                                    mContext.getResources().getString(R.string.activity_RS485_enable)}, checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The choice index, 0 or 1, follows the item order of Not
                                    // enable then Enable, and is encoded for this address before
                                    // it is sent as one word.
                                    dialog.dismiss();
                                    int newValue = setEnableBit(which, address);
                                    new SolarRequest(mContext, mSetSuccessCallback).sendData(address,(short)newValue);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    ad.show();
                    break;
            }
        }

        private void handleAddress153_to_186() {
            // Two addresses per row from 153: row 0 holds 153 and 154, which get their own
            // arguments, and row 1 offset 1 gives 156. Every other address shares one argument
            // set.
            int address = 153 + 2 * mListItemPosition + mItemRowOffset;
            if(address == 153){
                new SolarRequest(mContext,mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 1000, 0, 480);
                return;
            }else if(address == 154){
                new SolarRequest(mContext,mSetSuccessCallback).sendDataWithEditDialog(address, null, 100, 0, 33);
                return;
            }
            new SolarRequest(mContext,mSetSuccessCallback).sendDataWithEditDialog(address, null, 32767, 0, 0);
        }

    }

    // the enable register of fault item i sits at address 96 + 4 * i
    private String enableBit(int value, int i){
        // Rows 0, 1, 4, 5 and 8 to 10 compare against 0x1d2, rows 2, 3, 6 and 7 against 0x1d1, and
        // rows 11 to 14 against 0x1d8. A match shows Enable, zero shows Not enable, and any other
        // value shows the raw number; rows past 14 fall to the default and show their computed
        // address.
        String tv = "";

        int address = 96 + i*4;
        switch (address){
            case 96:
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                if(value == 0x1d2){
                    tv = mContext.getResources().getString(R.string.activity_RS485_enable);
                }else if(value ==0){
                    tv =  mContext.getResources().getString(R.string.activity_RS485_not_enable);
                }else
                { tv ="" + value;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if(value == 0x1d1){
                    tv = mContext.getResources().getString(R.string.activity_RS485_enable);
                }else if(value ==0){
                    tv =  mContext.getResources().getString(R.string.activity_RS485_not_enable);
                }else
                { tv ="" + value;
                }
                break;

            case 140:
            case 144:
            case 148:
            case 152:
                if(value == 0x1d8){
                    tv = mContext.getResources().getString(R.string.activity_RS485_enable);
                }else if(value ==0){
                    tv =  mContext.getResources().getString(R.string.activity_RS485_not_enable);
                }else
                { tv ="" + value;
                }
                break;
            default: tv = "address "+address;break;
        }


        return tv;
    }

    /**
     * Gives the single-choice index for the dialog: 1 only for the exact enable value of the
     * address's group, and 0 otherwise, including addresses outside every group.
     */
    private int getEnableBit(int value, int address){
        int tv = 0;


        switch (address){
            case 96:
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                if(value == 0x1d2){
                    tv = 1;
                }else if(value ==0){
                    tv = 0 ;
                }else
                { tv =0;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if(value == 0x1d1){
                    tv = 1;
                }else if(value ==0){
                    tv = 0 ;
                }else
                { tv =0;
                }
                break;
            case 140:
            case 144:
            case 148:
            case 152:
                if(value == 0x1d8){
                    tv = 1;
                }else if(value ==0){
                    tv = 0;
                }else
                { tv =0;
                }
                break;
        }


        return tv;
    }
    /**
     * Reverses getEnableBit: choice 1 yields the group's enable value, while choice 0, any other
     * choice, or an address outside the groups yields 0. The three address groups must stay the
     * same here, in enableBit and in getEnableBit, or the display, the preselection and the
     * written value disagree.
     */
    private int setEnableBit(int value, int address){
        int tv = 0;

        switch (address){
            case 96:
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                if(value == 1){
                    tv = 0x1d2;
                }else if(value ==0){
                    tv = 0 ;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if(value == 1){
                    tv = 0x1d1;
                }else if(value ==0){
                    tv = 0 ;
                }
                break;
            case 140:
            case 144:
            case 148:
            case 152:
                if(value == 1){
                    tv = 0x1d8;
                }else if(value ==0){
                    tv = 0;
                }
                break;
        }

        return tv;
    }
}

/*
 * Shows an engineer's list of device parameters and lets the user edit them, addressing each value
 * by a numeric address. setupView builds the list rows from string arrays, with "0.0" as a
 * placeholder value. setupData then queues four block reads, one per address range, with a decode
 * callback for each. Each callback copies the raw bytes into a cached buffer and writes the
 * decoded text into mChildData, which the adapter displays. A child click maps its group and child
 * position back to an address, opens a dialog, and sends the new value; a successful write rereads
 * every block.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KMTCBEGBt1Activity extends EBaseActivity implements View.OnClickListener {
    public static final String KEY_ITEM_TITLE = "item_title";
    public static final String KEY_ITEM_VALUE = "item_value";
    public static final String KEY_TITLE = "title";
    private SimpleExpandableListAdapter mAdapter;
    private Context mContext;
    /**
     * One list of rows per group; each row maps KEY_ITEM_TITLE to a label and KEY_ITEM_VALUE to
     * display text. The decode callbacks replace the value text in place, and the adapter reads
     * these same maps.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mChildData;
    private ExpandableListView mExpandList;
    /**
     * Each cache holds two bytes per word read by setupData: 1 word gives 2 bytes, 18 give 36, 5
     * give 10, and 25 give 50. The click handlers read the current value back from these caches to
     * preselect dialog entries. Java zero-fills them, so before the first read finishes every
     * cached word is 0.
     */
    private byte[] data83 = new byte[2];

    /*
     * 缓存数据
     */
    private byte[] data136_to_153 = new byte[36], data258_to_262 = new byte[10], data273_to_297 = new byte[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt1);
        // setupView must run first, because the decode callbacks started by setupData index into
        // mChildData and mAdapter, which setupView creates.
        setupView();
        setupData();
    }

    /**
     * 初始化视图
     */
    private void setupView() {
        mContext = this;
        setupToolBar();
        mExpandList = (ExpandableListView) findViewById(R.id.expandlist);
        mExpandList.setOnChildClickListener(expandedListClickListner);
        findViewById(R.id.textview_expandall).setOnClickListener(this);
        findViewById(R.id.textview_collapseall).setOnClickListener(this);

        // 父布局
        ArrayList<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        // The number of groups comes from this array, and the click and decode code addresses
        // groups 0 to 12 by position, so the array's order must match those positions.
        String[] group = getResources().getStringArray(R.array.box_enginner_bt1_spinner);
        for (int i = 0; i < group.length; i++) {
            Map<String, String> map = new HashMap<String, String>(group.length);
            map.put(KEY_TITLE, group[i]);
            groupData.add(map);
        }

        // 子布局
        mChildData = new ArrayList<ArrayList<HashMap<String, String>>>();
        for (int i = 0; i < group.length; i++) {
            ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
            String[] items = getGroupItems(i);
            for (int j = 0; j < items.length; j++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_ITEM_TITLE, items[j]);
                // Every value starts as a placeholder until a decode callback overwrites it.
                map.put(KEY_ITEM_VALUE, "0.0");
                item.add(map);
            }
            mChildData.add(item);
        }

        // 创建适配器
        mAdapter = new SimpleExpandableListAdapter(
                mContext,
                groupData,
                R.layout.activity_box_enginner_bt1_group_title,
                new String[]{KEY_TITLE},
                new int[]{R.id.title},
                mChildData,
                R.layout.activity_box_enginner_bt1_group_item,
                new String[]{KEY_ITEM_TITLE, KEY_ITEM_VALUE},
                new int[]{R.id.title, R.id.value});
        mExpandList.setAdapter(mAdapter);
    }


    /**
     * 初始化数据
     */
    private void setupData() {
        // Each add names a start address and a word count. 0x53 is 83, 0x88 is 136, 0x102 is 258
        // and 0x111 is 273, which matches the buffer names. successRun refreshes the list and run
        // shows the retry bar; the decoders themselves never notify the adapter.
        new SolarTask(mContext, successRun, run)
                .add(0x03, 0x53, 1, decode83)
                .add(0x03, 0x88, 18, decode136_to_153)
                .add(0x03, 0x102, 5, decode258_to_262)
                .add(0x03, 0x111, 25, decode273_to_297)
                .execute();
    }

    /**
     * 139	PV组串检测使能，每一位对应一路：1使能；0禁止
     */
    private void decode139(int data) {
        // Bit i of the word sets the text of child i in group 12, so that group needs at least 16
        // rows. For example, 0x0005 shows rows 0 and 2 as enabled and the rest as disabled.
        for (int i = 0; i < 16; i++) {
            if (((data >>> i) & 1) > 0) {
                mChildData.get(12).get(i).put(KEY_ITEM_VALUE, "使能");
            } else {
                mChildData.get(12).get(i).put(KEY_ITEM_VALUE, "禁止");
            }
        }
    }

    private void showReadFailed() {
        // The bar stays until it is dismissed; its retry action repeats the whole read through
        // setupData.
        Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_INDEFINITE)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setupData();
                    }
                }).show();
    }

    /**
     * 获取子布局实例
     *
     * @param groupPosition 父布局下标
     */
    private String[] getGroupItems(int groupPosition) {
        // Groups 2 to 5 share one label array, and so do groups 7 to 11, because those groups hold
        // the same kinds of fields for different entries. Any other position gets no rows.
        if (groupPosition == 0) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group1);
        } else if (groupPosition == 1) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group2);
        } else if (groupPosition >= 2 && groupPosition <= 5) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group3_6);
        } else if (groupPosition == 6) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group7);
        } else if (groupPosition >= 7 && groupPosition <= 11) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group8_12);
        } else if (groupPosition == 12) {
            return getResources().getStringArray(R.array.box_address_139);
        }
        return new String[0];
    }


    /*
     * 数据解析lambda
     */
    private SolarTask.OnDataCallback decode83 = bytes -> {
        // This copies only as many bytes as the cache holds, so the reply must be at least that
        // long or arraycopy throws.
        System.arraycopy(bytes, 0, data83, 0, data83.length);
        int data0 = SolarByteHelper.getIntFromByte2Big(data83, 0);
        mChildData.get(0).get(0).put(KEY_ITEM_VALUE, "" + data0);
    };

    private SolarTask.OnDataCallback decode136_to_153 = bytes -> {
        System.arraycopy(bytes, 0, data136_to_153, 0, data136_to_153.length);
        // Byte offset divided by 2, plus 136, gives the address. Offset 0 is 136 (0x88), offset 2
        // is 137 (0x89) and offset 6 is 139 (0x8b), which are the same addresses the click
        // handlers write.
        int data0 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 0);
        if (data0 == 0) {
            mChildData.get(0).get(1).put(KEY_ITEM_VALUE, "CNCA");
        } else {
            mChildData.get(0).get(1).put(KEY_ITEM_VALUE, "" + data0);
        }
        // Only 1 and 2 have labels; any other value leaves the row text as it was.
        int data1 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 2);
        if (data1 == 1) {
            mChildData.get(0).get(2).put(KEY_ITEM_VALUE, "MPPT-Model");
        } else if (data1 == 2) {
            mChildData.get(0).get(2).put(KEY_ITEM_VALUE, "CVT-Model");
        }

        // Offset 6 holds the 16-bit mask of address 139, which is shown per bit in group 12 and
        // edited by handleGroup12.
        int data2 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 6);
        decode139(data2);

        // Offsets 8 and 10 are addresses 140 (0x8c) and 141 (0x8d), the fourth and fifth entries
        // of handleGroup0's table.
        int data3 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 8);
        mChildData.get(0).get(3).put(KEY_ITEM_VALUE, "" + data3);

        int data4 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 10);
        mChildData.get(0).get(4).put(KEY_ITEM_VALUE, "" + data4);

        // This covers offsets 12 to 27, addresses 142 to 149, two per group. For example, i=1 and
        // j=1 reads offset 18, which is address 145 (0x91) in group 3, row 1, the address
        // handleGroup2_to_5 gives that row.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                int data = SolarByteHelper.getIntFromByte2Big(data136_to_153, 12 + i * 4 + j * 2);
                mChildData.get(2 + i).get(j).put(KEY_ITEM_VALUE, "" + data);
            }
        }
        // Offset 28 is address 150 (0x96). The values 1 and 2 pick the first or second label in
        // box_address_150; any other value is shown as a number.
        int data5 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 28);
        String[] data5_table = mContext.getResources().getStringArray(R.array.box_address_150);
        if (data5 > 0 && data5 < 3) {
            mChildData.get(0).get(5).put(KEY_ITEM_VALUE, data5_table[data5 - 1]);
        } else {
            mChildData.get(0).get(5).put(KEY_ITEM_VALUE, "" + data5);
        }
        // Offsets 30 to 34 are addresses 151 to 153. 151 (0x97) is row 6 of group 0, and 152 and
        // 153 (0x98, 0x99) are the two rows of group 1.
        int data6 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 30);
        mChildData.get(0).get(6).put(KEY_ITEM_VALUE, "" + data6);
        int data7 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 32);
        mChildData.get(1).get(0).put(KEY_ITEM_VALUE, "" + data7);
        int data8 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 34);
        mChildData.get(1).get(1).put(KEY_ITEM_VALUE, "" + data8);
    };

    private SolarTask.OnDataCallback decode258_to_262 = bytes -> {
        System.arraycopy(bytes, 0, data258_to_262, 0, data258_to_262.length);
        // Word i goes to row i of group 6, at address 0x102 + i, which is also the address
        // handleGroup6 writes.
        for (int i = 0; i < 5; i++) {
            int data = SolarByteHelper.getIntFromByte2Big(data258_to_262, i * 2);
            mChildData.get(6).get(i).put(KEY_ITEM_VALUE, "" + data);
        }
    };

    private SolarTask.OnDataCallback decode273_to_297 = bytes -> {
        System.arraycopy(bytes, 0, data273_to_297, 0, data273_to_297.length);
        // The words are laid out five per group for groups 7 to 11. For example, i=2 and j=3 reads
        // offset 26, which is word 13, address 0x111 + 13, the same address handleGroup7_to_11
        // computes for group 9, row 3.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                int data = SolarByteHelper.getIntFromByte2Big(data273_to_297, i * 10 + j * 2);
                mChildData.get(7 + i).get(j).put(KEY_ITEM_VALUE, "" + data);
            }
        }
    };

    /**
     * ExpandableListView点击事件
     */
    private final ExpandableListView.OnChildClickListener expandedListClickListner = (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) -> {
        // Returning true marks the click as handled; positions outside 0 to 12 return false and
        // are left to the list's default handling.
        if (groupPosition == 0) {
            handleGroup0(childPosition);
            return true;
        } else if (groupPosition == 1) {
            handleGroup1(childPosition);
            return true;
        } else if (groupPosition >= 2 && groupPosition <= 5) {
            handleGroup2_to_5(groupPosition, childPosition);
            return true;
        } else if (groupPosition == 6) {
            handleGroup6(childPosition);
            return true;
        } else if (groupPosition >= 7 && groupPosition <= 11) {
            handleGroup7_to_11(groupPosition, childPosition);
            return true;
        } else if (groupPosition == 12) {
            handleGroup12(childPosition);
            return true;
        }
        return false;
    };

    /*************************************
     * 处理点击事件
     *************************************/

    /**
     * 设置成功回调
     */
    private Runnable setSuccessCallback = () -> {
        //刷新数据
        setupData();
    };


    private void handleGroup0(int index) {
        // The row index selects the address from this seven-entry table, so group 0 must have at
        // most seven rows. For example, row 5 gives 0x96.
        int key = new int[]{0x53, 0x88, 0x89, 0x8c, 0x8d, 0x96, 0x97}[index];

        switch (key) {
            case 0x53: {
                //语言
                new AlertDialog.Builder(mContext)
                        .setTitle("语言").setCancelable(false)
                        .setSingleChoiceItems(new String[]{"0", "1"}, 0,
                                (dialog, which) -> {
                                    // The chosen position, 0 or 1, is sent as the value itself.
                                    dialog.dismiss();
                                    //发送数据
                                    new SolarRequest(mContext, setSuccessCallback).sendData(0x53, (short) which);

                                }).setNegativeButton(R.string.cancel, null).create().show();
            }
            break;
            case 0x88: {
                new AlertDialog.Builder(mContext)
                        .setTitle("认证标准").setCancelable(false)
                        .setSingleChoiceItems(new String[]{"CNCA"}, 0,
                                (dialog, which) -> {
                                    //发送数据
                                    dialog.dismiss();
                                    // Only one choice is offered, so the value sent is always 0,
                                    // which the decoder shows as "CNCA".
                                    new SolarRequest(mContext, setSuccessCallback).sendData(0x88, (short) 0);
                                }).setNegativeButton(R.string.cancel, null).create().show();
            }
            break;
            case 0x89: {
                // This preselects from the cached word at offset 2 (address 137). A value of 2
                // selects CVT-Model; 1 or anything unknown selects the first entry.
                int readData = SolarByteHelper.getIntFromByte2Big(data136_to_153, 2);
                int index0;
                if (readData == 1) {
                    index0 = 0;
                } else if (readData == 2) {
                    index0 = 1;
                } else {
                    index0 = 0;
                }
                new AlertDialog.Builder(mContext)
                        .setTitle("认证标准").setCancelable(false)
                        .setSingleChoiceItems(new String[]{"MPPT-Model", "CVT-Model"}, index0,
                                (dialog, which) -> {
                                    //发送数据
                                    dialog.dismiss();
                                    // which + 1 sends 1 for MPPT-Model and 2 for CVT-Model, the
                                    // same codes decode136_to_153 turns back into labels.
                                    new SolarRequest(mContext, setSuccessCallback).sendData(0x89, (short) (which + 1));
                                }).setNegativeButton(R.string.cancel, null).create().show();
            }
            break;
            // Addresses 0x8c, 0x8d and 0x97 are typed in through an edit dialog rather than picked
            // from a list.
            case 0x8c: {
                //手动
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(key, null, 110, 0, 110);

            }
            break;
            case 0x8d: {
                //手动
                new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(key, null, 1000, 0, 0);

            }
            break;
            case 0x96: {
                // This uses the same mapping as the decoder, so cached 1 or 2 preselects entry 0
                // or 1 and any other value preselects entry 0. The choice is sent back as which +
                // 1.
                int readData = SolarByteHelper.getIntFromByte2Big(data136_to_153, 28);
                int index0;
                if (readData >= 1 && readData <= 2) {
                    index0 = readData - 1;
                } else {
                    index0 = 0;
                }
                new AlertDialog.Builder(mContext)
                        .setTitle("PV输入连接方式").setCancelable(false)
                        .setSingleChoiceItems(R.array.box_address_150, index0,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    //发送数据
                                    new SolarRequest(mContext, setSuccessCallback).sendData(0x96, (short) (which + 1));
                                }).setNegativeButton(R.string.cancel, null).create().show();
            }
            break;
            case 0x97: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(key, null, 900, 0, 700);
            }
            break;
        }

    }

    private void handleGroup1(int groupPosition) {
        // Group 1's row 0 maps to 0x98 and row 1 to 0x99; any other row matches no case and does
        // nothing.
        int key = 0x98 + groupPosition;
        switch (key) {
            case 0x98: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(key, null, 1000, 0, 850);
            }
            break;
            case 0x99: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(key, null, 1000, 0, 750);
            }
            break;
        }
    }

    private void handleGroup2_to_5(int groupPosition, int childPosition) {
        // Each group from 2 to 5 covers two consecutive addresses. For example, group 4, row 0
        // gives 0x8e + 4 = 0x92, which is the row decode136_to_153 fills from offset 20.
        int dataIndex = 0x8e + (groupPosition - 2) * 2 + childPosition;
        switch (dataIndex) {
            case 0x8e: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 5000);

            }
            break;
            case 0x8f: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 0x14);

            }
            break;
            case 0x90: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 200);

            }
            break;
            case 0x91: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 30);

            }
            break;

            case 0x92: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 8000);

            }
            break;
            case 0x93: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 25);

            }
            break;

            case 0x94: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 15);

            }
            break;
            case 0x95: {
                new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(dataIndex, null, 0x7fff, 0, 5);
            }
            break;
        }
    }

    private void handleGroup6(int childPosition) {
        // Row i maps to 0x102 + i, matching the order in decode258_to_262.
        int dataIndex = 0x102 + childPosition;
        new SolarRequest(mContext, setSuccessCallback)
                .sendDataWithEditDialog(dataIndex, null, 0xffff, 0, 0);
    }

    private void handleGroup7_to_11(int groupPosition, int childPosition) {
        // Five addresses per group. For example, group 8, row 4 gives 0x111 + 5 + 4 = 0x11a.
        int dataIndex = 0x111 + (groupPosition - 7) * 5 + childPosition;
        new SolarRequest(mContext, setSuccessCallback)
                .sendDataWithEditDialog(dataIndex, null, 0xffff, 0, 0);
    }

    private void handleGroup12(int childPosition) {
        // The dialog shares this array. The multi-choice listener flips entries in it as boxes are
        // ticked, and the confirm handler reads it back, so both see the same state.
        final boolean data[] = new boolean[16];

        // The boxes start from the cached mask at offset 6, not from the row texts, so they
        // reflect the last read.
        int readData = SolarByteHelper.getIntFromByte2Big(data136_to_153, 6);
        for (int i = 0; i < 16; i++) {
            if (((readData >>> i) & 1) > 0) {
                data[i] = true;
            } else {
                data[i] = false;
            }
        }

        //PV组串检测使能
        //多选
        new AlertDialog.Builder(mContext)
                .setTitle("PV组串检测使能").setCancelable(false)
                .setMultiChoiceItems(mContext.getResources().getStringArray(R.array.box_address_139),
                        data, (dialog, which, isChecked) -> data[which] = isChecked)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // This rebuilds the mask from the ticked boxes. For example, boxes 0 and 2
                    // give 1 + 4 = 5. A tick on box 15 sets the sign bit of the short, and the
                    // 16-bit pattern is what gets sent.
                    int value = 0;
                    for (int i = 0; i < data.length; i++) {
                        if (data[i]) {
                            value += 1 << i;
                        }
                    }
                    // 0x8b is address 139, the word that decode139 displays.
                    new SolarRequest(mContext, setSuccessCallback).sendData(0x8b, (short) value);
                }).create().show();
    }


    /*************************************
     * Toolbar 菜单事件
     *************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow closes the screen; refresh repeats the four reads.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            //刷新数据
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The loops use the adapter's group count, so they follow however many groups the title
        // array defines.
        if (view.getId() == R.id.textview_expandall) {
            //全部展开
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mExpandList.expandGroup(i);
            }
        } else if (view.getId() == R.id.textview_collapseall) {
            //全部关闭
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mExpandList.collapseGroup(i);
            }
        }
    }

    /**
     * 读取数据失败
     */
    private Runnable run = () -> {
        // This runs as SolarTask's second callback, which shows the indefinite retry bar.
        showReadFailed();
    };


    /**
     * 读取数据完成
     */
    private Runnable successRun = () -> {
        // This is the only place the adapter is notified, so the values written by the decoders
        // appear in the list only once it runs.
        mAdapter.notifyDataSetChanged();
    };


}

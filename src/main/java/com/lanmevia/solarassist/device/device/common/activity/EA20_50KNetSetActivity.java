/*
 * Reads a device's network settings (MAC, IPv4 address, subnet mask, gateway, DNS and DHCP or
 * static mode), shows them in rows, and lets the user change them. setupData asks the device for
 * one block of bytes and decodes each two-byte register pair into the text rows. Tapping a row
 * opens either an edit dialog or the mode picker. Accepted input becomes a batch of Solar0x06
 * writes sent with this activity as the listener. onResponse then uses the shared flag and text
 * fields, or pendingIpCheckItem, to update the matching row only after the device reports success.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the row click handler, as the listener for device write
 * replies, and as the text watcher for every edit dialog it opens.
 */
public class EA20_50KNetSetActivity extends EBaseActivity implements View.OnClickListener, SolarDevice.OnSolarCommandResponseListener, TextWatcher {

    /**
     * Set in setupView from the DeviceManager singleton. Every read, write and cancel in this
     * class goes through it.
     */
    private SolarDevice device = null;
    private TextView tvMac;
    private TextView tvIP;
    private TextView tvSubnet;
    private TextView tvGateWay;
    private TextView tvDns;
    private ProgressDialog dialog;
    private TextView tvAccessIp;
    private TextInputLayout textInputLayout;
    private EditText edittext;
    /**
     * The mode the device last confirmed: 0 is DHCP, 1 is static. It is the preselected item in
     * the mode picker.
     */
    private int ipCheckItem = 0;
    /**
     * The picker's latest choice. It only becomes ipCheckItem when a flag 4 response succeeds, so
     * a failed write leaves the confirmed mode unchanged.
     */
    private int pendingIpCheckItem = 0;
    /**
     * A single batch list reused by every write. It is cleared before each batch is built.
     */
    private List<Solar0x> list;
    private Solar0x06 solar0x06_1;
    private Solar0x06 solar0x06_2;
    /**
     * The last value submitted from an edit dialog. onResponse copies it into the row chosen by
     * flag, so it must be set before the reply arrives.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_net_setting);
        // setupView must run first because it assigns device, which setupData uses right away.
        setupView();
        setupData();
    }

    /**
     * Wires the six rows to onClick and keeps references to the value TextViews that the read
     * callback and onResponse write into.
     */
    private void setupView() {
        device = DeviceManager.getInstance().getDevice();
        setupToolBar();
        findViewById(R.id.address_mac).setOnClickListener(this);
        findViewById(R.id.address_ip).setOnClickListener(this);
        findViewById(R.id.address_subnet).setOnClickListener(this);
        findViewById(R.id.address_gateway).setOnClickListener(this);
        findViewById(R.id.address_dns).setOnClickListener(this);
        findViewById(R.id.address_access_ip).setOnClickListener(this);

        this.tvMac = (TextView) findViewById(R.id.address_mac_data);
        this.tvIP = (TextView) findViewById(R.id.address_ip_data);
        this.tvSubnet = (TextView) findViewById(R.id.address_subnet_data);
        this.tvGateWay = (TextView) findViewById(R.id.address_gateway_data);
        this.tvDns = (TextView) findViewById(R.id.address_dns_data);
        this.tvAccessIp = (TextView) findViewById(R.id.activity_address_ip);
        list = new ArrayList<>();
    }

    /**
     * Also called from the refresh menu item, so each refresh opens a new loading dialog and reads
     * the whole block again.
     */
    private void setupData() {

        // Cancelling the loading dialog calls device.cancel(). Otherwise the dialog is closed on a
        // successful read or by loadDataFail.
        dialog = ProgressDialog.show(EA20_50KNetSetActivity.this, null, getResources().getString(R.string.activity_loading), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        // The callback reads byte indexes 0 to 45, so a successful result must hold at least 46
        // bytes. The bytes are laid out as two-byte registers with the high byte first.
        device.readDataFromSlave(3, 14, 23, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int length, byte[] result) {
                if (success) {
                    String[] chars = byte2HexString(result);
                    String mac = "";
                    String sub0 = "", sub1 = "", sub2 = "", sub3 = "";
                    String sub4 = "", sub5 = "", sub6 = "", sub7 = "";

                    // Each MAC octet is the second byte of its register pair. For example, bytes
                    // 00 1A at indexes 0 and 1 give "1A", because byte2HexString pads every entry
                    // to two characters.
                    if (chars[1].length() == 2) {
                        sub0 = chars[1];
                    } else {
                        sub0 = chars[0] + chars[1];
                    }
                    if (chars[3].length() == 2) {
                        sub1 = chars[3];
                    } else {
                        sub1 = chars[2] + chars[3];
                    }
                    if (chars[5].length() == 2) {
                        sub2 = chars[5];
                    } else {
                        sub2 = chars[4] + chars[5];
                    }
                    if (chars[7].length() == 2) {
                        sub3 = chars[7];
                    } else {
                        sub3 = chars[6] + chars[7];
                    }
                    if (chars[9].length() == 2) {
                        sub4 = chars[9];
                    } else {
                        sub4 = chars[8] + chars[9];
                    }
                    if (chars[11].length() == 2) {
                        sub5 = chars[11];
                    } else {
                        sub5 = chars[10] + chars[11];
                    }
                    // For example, six registers ending in 00, 1A, 2B, 3C, 4D and 5E give
                    // "00-1A-2B-3C-4D-5E".
                    mac = sub0 + "-" + sub1 + "-" + sub2 + "-" + sub3 + "-" + sub4 + "-" + sub5;
                    EA20_50KNetSetActivity.this.tvMac.setText(mac);

                    // Each IPv4 octet sits in its own two-byte register, high byte first. The two
                    // hex strings are joined and parsed as base 16. For example, bytes 00 C0 give
                    // "00" + "C0" = "00C0", which is 192.
                    sub0 = (chars[12] + chars[13]);
                    sub1 = (chars[14] + chars[15]);
                    sub2 = (chars[16] + chars[17]);
                    sub3 = (chars[18] + chars[19]);

                    String ip1 = String.valueOf(Integer.parseInt(sub0, 16));
                    String ip2 = String.valueOf(Integer.parseInt(sub1, 16));
                    String ip3 = String.valueOf(Integer.parseInt(sub2, 16));
                    String ip4 = String.valueOf(Integer.parseInt(sub3, 16));

                    String addressIp = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                    EA20_50KNetSetActivity.this.tvIP.setText(addressIp);

                    sub4 = (chars[20] + chars[21]);
                    sub5 = (chars[22] + chars[23]);
                    sub6 = (chars[24] + chars[25]);
                    sub7 = (chars[26] + chars[27]);

                    // The mask, gateway and DNS use the same four-register layout as the IP, at
                    // bytes 20–27, 28–35 and 36–43.
                    String mask1 = String.valueOf(Integer.parseInt(sub4, 16));
                    String mask2 = String.valueOf(Integer.parseInt(sub5, 16));
                    String mask3 = String.valueOf(Integer.parseInt(sub6, 16));
                    String mask4 = String.valueOf(Integer.parseInt(sub7, 16));

                    String mask = mask1 + "." + mask2 + "." + mask3 + "." + mask4;
                    EA20_50KNetSetActivity.this.tvSubnet.setText(mask);

                    //地址转换后的地址
                    String gatewayHex1 = (chars[28] + chars[29]);
                    String gatewayHex2 = (chars[30] + chars[31]);
                    String gatewayHex3 = (chars[32] + chars[33]);
                    String gatewayHex4 = (chars[34] + chars[35]);

                    String gateway1 = String.valueOf(Integer.parseInt(gatewayHex1, 16));
                    String gateway2 = String.valueOf(Integer.parseInt(gatewayHex2, 16));
                    String gateway3 = String.valueOf(Integer.parseInt(gatewayHex3, 16));
                    String gateway4 = String.valueOf(Integer.parseInt(gatewayHex4, 16));

                    String gate = gateway1 + "." + gateway2 + "." + gateway3 + "." + gateway4;
                    EA20_50KNetSetActivity.this.tvGateWay.setText(gate);

                    String dns1 = String.valueOf(Integer.parseInt(chars[36] + chars[37], 16));
                    String dns2 = String.valueOf(Integer.parseInt(chars[38] + chars[39], 16));
                    String dns3 = String.valueOf(Integer.parseInt(chars[40] + chars[41], 16));
                    String dns4 = String.valueOf(Integer.parseInt(chars[42] + chars[43], 16));

                    String dns = dns1 + "." + dns2 + "." + dns3 + "." + dns4;
                    EA20_50KNetSetActivity.this.tvDns.setText(dns);

                    // A register value of 1 arrives as bytes 00 01, which joins to "00" + "01" =
                    // "0001" and means static. "0000" means DHCP. Any other value is also shown as
                    // static. ipCheckItem uses the same numbering as the choice dialog: 0 is DHCP,
                    // 1 is static.
                    if ((chars[44] + chars[45]).equals("0001")) {
                        EA20_50KNetSetActivity.this.tvAccessIp.setText(getApplication().getResources().getString(R.string.activity_netsetting_static_ip));
                        ipCheckItem = 1;
                    } else if ((chars[44] + chars[45]).equals("0000")) {
                        EA20_50KNetSetActivity.this.tvAccessIp.setText(R.string.dhcp);
                        ipCheckItem = 0;
                    } else {
                        EA20_50KNetSetActivity.this.tvAccessIp.setText(getApplication().getResources().getString(R.string.activity_netsetting_static_ip));
                        ipCheckItem = 1;
                    }
                    // The dialog is dismissed only after every row has been filled. On failure,
                    // loadDataFail closes it instead.
                    dialog.dismiss();
                } else {
                    loadDataFail();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen and refresh re-reads the device. In both cases the item is still
        // passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.item_refresh) {
            setupData();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The MAC row is read-only and only shows a hint. Codes 1 to 4 passed to createDialog
        // select IP, mask, gateway and DNS.
        int id = v.getId();
        if (id == R.id.address_mac) {
            Snackbar.make(v, getResources().getString(R.string.activity_netsetting_Mac), Snackbar.LENGTH_SHORT).show();
        } else if (id == R.id.address_ip) {
            createDialog(getResources().getString(R.string.activity_netsetting_static_ip), 1);
        } else if (id == R.id.address_subnet) {
            createDialog(getResources().getString(R.string.activity_netsetting_net_mask), 2);
        } else if (id == R.id.address_gateway) {
            createDialog(getResources().getString(R.string.activity_netsetting_gateway_address), 3);
        } else if (id == R.id.address_dns) {
            createDialog(getResources().getString(R.string.activity_netsetting_DNS), 4);
        } else if (id == R.id.address_access_ip) {
            // The item order DHCP then static matches the 0 and 1 values of ipCheckItem and of the
            // register value that sendIpCommand writes.
            new AlertDialog.Builder(EA20_50KNetSetActivity.this)
                    .setTitle(getResources().getString(R.string.activity_netsetting_base_ip))
                    .setSingleChoiceItems(new String[]{"DHCP", getApplication().getResources().getString(R.string.activity_netsetting_static_ip)}, ipCheckItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the mode already confirmed just closes the picker and sends
                            // nothing. A different choice sends the write and then closes.
                            if (which != ipCheckItem) {
                                if (which == 0) {
                                    sendIpCommand(which);
                                    dialog.dismiss();

                                }
                                if (which == 1) {
                                    sendIpCommand(which);
                                    dialog.dismiss();

                                }

                            } else {
                                dialog.dismiss();
                            }

                            // The picked item is held until the device answers. onResponse applies
                            // it to ipCheckItem under flag 4 and labels the row.
                            pendingIpCheckItem = which;
                            flag = 4;
                        }
                    })
                    .show();
        }
    }

    /**
     * code selects both the value shown in the field and the write target. Codes 1–4 map to
     * sendCommand target 0–3 and flag 0–3.
     */
    private void createDialog(String message, int code) {
        // A fresh input view is inflated for each dialog, and the textInputLayout and edittext
        // fields are pointed at it. tipWrongInput and onTextChanged act on whichever dialog was
        // opened last.
        View view = LayoutInflater.from(EA20_50KNetSetActivity.this).inflate(R.layout.dialog_net_edittext, (ViewGroup) findViewById(R.id.linear_dialog), true);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.dialog_textinput);
        edittext = (EditText) view.findViewById(R.id.dialog_input);
        edittext.addTextChangedListener(EA20_50KNetSetActivity.this);
        // The field starts with the row's current text. Submitting it unchanged is then detected
        // below and sends nothing.
        if (code == 1) {
            edittext.setText(tvIP.getText().toString());
        } else if (code == 2) {
            edittext.setText(tvSubnet.getText().toString());
        } else if (code == 3) {
            edittext.setText(tvGateWay.getText().toString());
        } else if (code == 4) {
            edittext.setText(tvDns.getText().toString());
        }
        // show() is called inside the builder chain because AlertDialog creates its buttons only
        // when shown, and getButton below depends on that.
        final AlertDialog dialog = new AlertDialog.Builder(EA20_50KNetSetActivity.this)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

        // 替换确定按钮的点击事件，输入有误时不关闭对话框
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored in a field, not a local, because onResponse later writes it into the
                // confirmed row.
                text = edittext.getText().toString();
                boolean isDismiss = true;
                // For each code there are three outcomes. An unchanged value sends nothing and
                // closes. A valid changed value sends and closes. An invalid one shows an error
                // and keeps the dialog open.
                if (code == 1 && !tvIP.getText().toString().equals(text)) {
                    if (checkInput(text)) {
                        sendCommand(text, 0);
                        flag = 0;
                    } else {
                        tipWrongInput();
                        isDismiss = false;
                    }
                }
                if (code == 2 && !tvSubnet.getText().toString().equals(text)) {
                    if (checkInput(text)) {
                        sendCommand(text, 1);
                        flag = 1;
                    } else {
                        tipWrongInput();
                        isDismiss = false;
                    }
                }

                if (code == 3 && !tvGateWay.getText().toString().equals(text)) {
                    if (checkInput(text)) {
                        sendCommand(text, 2);
                        flag = 2;
                    } else {
                        tipWrongInput();
                        isDismiss = false;
                    }
                }

                if (code == 4 && !tvDns.getText().toString().equals(text)) {
                    if (checkInput(text)) {
                        sendCommand(text, 3);
                        flag = 3;
                    } else {
                        tipWrongInput();
                        isDismiss = false;
                    }
                }

                // isDismiss is false only when checkInput rejected the text, so the user can
                // correct it in place.
                if (isDismiss)
                    dialog.dismiss();
            }
        });
    }

    private void sendCommand(String text, int target) {
        String[] strings = text.split("\\.");
        int octet1 = Integer.parseInt(strings[0]);
        int octet2 = Integer.parseInt(strings[1]);
        int octet3 = Integer.parseInt(strings[2]);
        int octet4 = Integer.parseInt(strings[3]);

        Solar0x06 solar0x06_3;
        Solar0x06 solar0x06_4;
        Solar0x06 solar0x06_5;

        dialogShow();
        if (target == 0) {
            // Each batch in this class starts with this same register 500 write, followed by the
            // value registers in ascending order.
            solar0x06_1 = new Solar0x06(500, 60159);
            solar0x06_2 = new Solar0x06(20, octet1);
             solar0x06_3 = new Solar0x06(21, octet2);
             solar0x06_4 = new Solar0x06(22, octet3);
             solar0x06_5 = new Solar0x06(23, octet4);

            // Clearing is needed because list is a field shared by every batch. Without it,
            // commands from the previous send would be sent again.
            list.clear();
            list.add(solar0x06_1);
            list.add(solar0x06_2);
            list.add(solar0x06_3);
            list.add(solar0x06_4);
            list.add(solar0x06_5);
            device.sendBatchCommand(list, this);

        } else if (target == 1) {
            solar0x06_1 = new Solar0x06(500, 60159);
            solar0x06_2 = new Solar0x06(24, octet1);
             solar0x06_3 = new Solar0x06(25, octet2);
             solar0x06_4 = new Solar0x06(26, octet3);
             solar0x06_5 = new Solar0x06(27, octet4);

            list.clear();
            list.add(solar0x06_1);
            list.add(solar0x06_2);
            list.add(solar0x06_3);
            list.add(solar0x06_4);
            list.add(solar0x06_5);
            device.sendBatchCommand(list, this);
        } else if (target == 2) {
            solar0x06_1 = new Solar0x06(500, 60159);
            solar0x06_2 = new Solar0x06(28, octet1);
             solar0x06_3 = new Solar0x06(29, octet2);
             solar0x06_4 = new Solar0x06(30, octet3);
             solar0x06_5 = new Solar0x06(31, octet4);

            list.clear();
            list.add(solar0x06_1);
            list.add(solar0x06_2);
            list.add(solar0x06_3);
            list.add(solar0x06_4);
            list.add(solar0x06_5);
            device.sendBatchCommand(list, this);
        } else if (target == 3) {
            solar0x06_1 = new Solar0x06(500, 60159);
            solar0x06_2 = new Solar0x06(32, octet1);
             solar0x06_3 = new Solar0x06(33, octet2);
             solar0x06_4 = new Solar0x06(34, octet3);
             solar0x06_5 = new Solar0x06(35, octet4);

            list.clear();
            list.add(solar0x06_1);
            list.add(solar0x06_2);
            list.add(solar0x06_3);
            list.add(solar0x06_4);
            list.add(solar0x06_5);
            device.sendBatchCommand(list, this);
        }
    }

    /**
     * Writes the mode (0 for DHCP, 1 for static) to register 36. A later read shows it at bytes 44
     * and 45 as "0000" or "0001".
     */
    private void sendIpCommand(int ways) {
        dialogShow();
        // The same leading register 500 write as in sendCommand, before the mode register.
        solar0x06_1 = new Solar0x06(500, 60159);
          solar0x06_2 = new Solar0x06(36, ways);
        list.clear();
        list.add(solar0x06_1);
        list.add(solar0x06_2);
        device.sendBatchCommand(list, this);

    }

    /**
     * Turns each byte into two uppercase hex digits. The & 0xFF makes negative bytes unsigned: for
     * example, -64 becomes 0xC0 and gives "C0", and 5 gives "05" after padding. A null or empty
     * input returns null.
     */
    @SuppressLint("DefaultLocale")
    private static String[] byte2HexString(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        String chars[] = new String[bytes.length];
        String hex;
        for (int i = 0; i < bytes.length; i++) {
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            chars[i] = hex.toUpperCase();
        }
        return chars;
    }

    /**
     *
     * @param str 字符串
     * @return  16进制
     */
    public static String str2HexStr(String str) {
        // Encodes each byte of str in the platform default charset as two uppercase hex digits,
        // high nibble first. For example, "A" is byte 0x41 and gives "41".
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString();
    }

    /**
     * @param hexString 16进制地址
     * @return 字节数组
     */
    public static byte[] hexStringToByte(String hexString) {
        // Each output byte comes from one pair of characters, and an odd trailing character is
        // dropped. For example, "C0A8" gives bytes 0xC0 and 0xA8, which are -64 and -88 as signed
        // bytes.
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
        }
        return result;
    }

    /**
     * Maps only the characters '0'–'9' and uppercase 'A'–'F' to 0–15. String.indexOf returns -1
     * for any other character, including lowercase letters.
     */
    private static int toByte(char c) {
        return "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Used when the read fails. It closes the loading dialog and leaves the rows as they were.
     */
    private void loadDataFail() {
        dialog.dismiss();
        Toast.makeText(this, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts text only if it has four dot-separated parts and InetAddress.getByName returns an
     * address without throwing. Any exception, such as an unknown host, counts as invalid input.
     */
    private boolean checkInput(String input) {
        // sendCommand takes four dotted parts: "1.2.3" would pass getByName and then fail there.
        if (input.equals("") || input.split("\\.").length != 4)
            return false;
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(input);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return inetAddress != null;
    }

    /**
     * Shows the error on the layout of the dialog opened most recently, which keeps it open for
     * correction.
     */
    private void tipWrongInput() {
        textInputLayout.setError(getResources().getString(R.string.activity_error_input_format));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Clears the error as soon as the user edits, so it shows only until the next keystroke.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textInputLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Replaces the shared dialog field, so onResponse closes this sending dialog. Cancelling it,
     * including by a touch outside, calls device.cancel().
     */
    private void dialogShow() {
        dialog = ProgressDialog.show(this, null, getResources().getString(R.string.activity_sending), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EA20_50KNetSetActivity.this.device.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Chooses which row onResponse updates: 0 to 3 match sendCommand targets IP, mask, gateway and
     * DNS, and 4 is the access mode. It is set by the dialog that sent the write.
     */
    private int flag;

    /**
     * The progress dialog is closed whatever the result. On success, the row chosen by flag takes
     * the value that was sent. On failure, the rows and ipCheckItem stay as they were. A success
     * or failure toast is shown in either case.
     */
    @Override
    public void onResponse(boolean success, String hintTxt) {

        if (dialog != null) {
            dialog.dismiss();
        }
        if (success) {
            if (flag == 0) {
                tvIP.setText(text);
            } else if (flag == 1) {
                tvSubnet.setText(text);
            } else if (flag == 2) {
                tvGateWay.setText(text);
            } else if (flag == 3) {
                tvDns.setText(text);
            } else if (flag == 4) {
                ipCheckItem = pendingIpCheckItem;
                if (ipCheckItem == 0) {
                    tvAccessIp.setText(getResources().getString(R.string.dhcp));
                } else if (ipCheckItem == 1) {
                    tvAccessIp.setText(R.string.activity_netsetting_static_ip);
                }
            }
        }
        Toast.makeText(this, success ? getResources().getString(R.string.activity_setting_success) : getResources().getString(R.string.activity_setting_fail), Toast.LENGTH_SHORT).show();
    }
}

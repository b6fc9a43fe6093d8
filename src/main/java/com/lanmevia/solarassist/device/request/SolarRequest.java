/*
 * Collects one numeric value per register through an alert dialog, checks it, encodes it, and
 * sends it to DeviceManager's current device as a batch of Solar0x commands. Each public dialog
 * method picks its own hint, range check and encoder, then calls sendData, which writes a 16-bit
 * register with Solar0x06, or sendDataEx, which writes raw bytes with Solar0x10. Before the value
 * write, initConfigRequest puts every queued pre-command into the same batch, plus an unlock write
 * when the device type and address fall in a known range. A progress dialog covers the wait, and
 * the listener's result ends in a toast and the optional success or failure Runnable. The inflated
 * input views, the pre-command list and the progress dialog live on the instance and are shared by
 * every dialog it opens.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.system.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The setters return this, so a caller can chain setHasDefault, addPreCommand and setDeviceType
 * before opening one of the dialogs.
 */
public class SolarRequest {
    private static final String TAG = "SolarRequest";
    /**
     * Device-type codes that select the unlock table in initConfigRequest. Any other value, such
     * as the -1 the constructor sets for an unrecognised device string, adds no unlock write.
     */
    private static final int DEVICE_TYPE_SERIES = 0;
    private static final int DEVICE_TYPE_BOX = 1;
    private static final int DEVICE_TYPE_50KTLSI = 2;

    /**
     * When true, the hints include the caller's default value, and in the unit variant the default
     * replaces the range. It only changes hint text: the field is never prefilled, and validation
     * still uses min and max.
     */
    private boolean mHasDefaultValue = false;
    private Context mContext;
    /**
     * Single-field layout shared by every single-value dialog; mEdit is its text box and the
     * source of each typed value.
     */
    private TextInputLayout mInputLayout;
    private LinearLayout mLinearLayout;
    private EditText mEdit;
    /**
     * Fields of the two-field layout used only by the high/low dialog; each has its own
     * TextInputLayout, so errors show on the field that failed.
     */
    private EditText mEditHigh, mEditLow;
    private TextInputLayout mHighInputLayout, mLowInputLayout;

    /**
     * Created on the first send and reused afterwards; setDataResponse dismisses it when the
     * response arrives.
     */
    private ProgressDialog mProgress;
    private int mDeviceType = DEVICE_TYPE_SERIES;
    /**
     * Optional callbacks that run after the result toast; a null callback means only the toast
     * reports the outcome.
     */
    private Runnable mSuccessCallback;
    private Runnable mFailedCallback;
    /**
     * Commands queued by addPreCommand. They are copied to the head of every batch this instance
     * sends and nothing removes them, so each later send repeats them.
     */
    private List<Solar0x> mModbusMessages;

    /**
     * Inflates both input layouts once and turns on error display for their TextInputLayouts, so
     * later setError calls show under the field. It then maps the current device string to a
     * DEVICE_TYPE code.
     */
    public SolarRequest(Context context, Runnable successCallback, Runnable failCallback) {
        mContext = context;

        //edit in dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        mInputLayout = (TextInputLayout) inflater.inflate(R.layout.request_text_input, mInputLayout, false);
        mInputLayout.setErrorEnabled(true);
        mEdit = (EditText) mInputLayout.findViewById(R.id.edittext_input);

        mLinearLayout = (LinearLayout) inflater.inflate(R.layout.request_double_text_input, mLinearLayout, false);
        mHighInputLayout = (TextInputLayout) mLinearLayout.findViewById(R.id.texthighInput);
        mLowInputLayout = (TextInputLayout) mLinearLayout.findViewById(R.id.textlowInput);
        mHighInputLayout.setErrorEnabled(true);
        mLowInputLayout.setErrorEnabled(true);
        mEditHigh = (EditText) mLinearLayout.findViewById(R.id.edittext_high_input);
        mEditLow = (EditText) mLinearLayout.findViewById(R.id.edittext_low_input);

        // Example: a device type of "eakmtcb" gives DEVICE_TYPE_BOX, so initConfigRequest uses the
        // box address table. setDeviceType can still replace this value later.
        switch (DeviceManager.getInstance().getDeviceType()) {
            case "ea20_40ktlsi": {
                mDeviceType = DEVICE_TYPE_SERIES;
                break;
            }
            case "eakmtcb": {
                mDeviceType = DEVICE_TYPE_BOX;
                break;
            }
            case "ea50ktlsi": {
                mDeviceType = DEVICE_TYPE_50KTLSI;
                break;
            }
            default: {
                mDeviceType = -1;
                break;
            }
        }

        mSuccessCallback = successCallback;
        mFailedCallback = failCallback;

        mModbusMessages = new ArrayList<>();
    }

    /**
     * Without callbacks, only the toast tells the user whether the write worked.
     */
    public SolarRequest(Context context) {
        this(context, null, null);
    }

    public SolarRequest(Context context, Runnable successCallback) {
        this(context, successCallback, null);
    }

    public SolarRequest setHasDefault(boolean hasDefault) {
        mHasDefaultValue = hasDefault;
        return this;
    }

    /**
     * Queued commands go ahead of the unlock write and the value write in every later send. Both
     * overloads add to one list, so commands keep the order in which they were added.
     */
    public SolarRequest addPreCommand(Solar0x06 msg) {
        mModbusMessages.add(msg);
        return this;
    }

    public SolarRequest addPreCommand(Solar0x10 msg) {
        mModbusMessages.add(msg);
        return this;
    }

    /**
     * Replaces the type read from DeviceManager. Pass one of the DEVICE_TYPE constants, or any
     * other value to send with no unlock write.
     */
    public SolarRequest setDeviceType(int deviceType) {
        mDeviceType = deviceType;
        return this;
    }

    /***********sendDataWithEdit4Power*****************************************************************************************************************************************************************************************************/

    public void sendDataWithEdit4Power(final int address, String msg, final long max, final long min, final boolean LowBiteFirst) {
        // Asks for a whole number in [min, max], held as a long, and writes it as four bytes with
        // one Solar0x10. The shared layout must first leave any previous dialog, because a View
        // can have only one parent and setView would fail otherwise.
        detachFromParent(mInputLayout);

        initInputEditEx(max, min);

        // The positive button gets a null listener here and its real handler in onShow. That
        // handler replaces the default one, which would close the dialog, so a rejected value
        // leaves the dialog open with an error shown.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(msg).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button after the dialog is shown, which is why this
                // lookup sits in the show listener.
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInputEx(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        // The dialog closes and the keyboard hides before the send starts, so the
                        // progress dialog is the only one left on screen.
                        dialog.dismiss();
                        hideKeyboard();
                        // Example: 70000 (hex 0x11170) with LowBiteFirst false becomes the bytes
                        // 00 01 11 70; with it true, the two 16-bit words swap to 11 70 00 01.
                        byte[] sendValue = getSendValueEx(s, LowBiteFirst);
                        sendDataEx(address, sendValue);
                    }
                });
            }
        });
        dialog.show();

    }

    /**
     * Unlike the integer hints, this one always shows only the range, whatever mHasDefaultValue
     * holds.
     */
    private void initInputEditEx(long max, long min) {
        String hint = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%d~%d", min, max);
        mInputLayout.setHint(hint);
    }

    /**
     * Parses as a long, so empty text, a decimal point or a number too big for a long all fail.
     * The bounds are inclusive: with min 0 and max 100, both 0 and 100 pass.
     */
    private boolean checkInputEx(String str, long max, long min) {
        try {
            long l = Long.parseLong(str);
            if (l <= max && l >= min) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the low 32 bits of the value are sent. A negative value keeps its two's complement
     * pattern, so -1 becomes FF FF FF FF. Text that does not parse leaves val at 0, but the dialog
     * checks the text before calling this.
     */
    private byte[] getSendValueEx(String strVal, boolean LowBiteFirst) {
        byte[] send_val = new byte[4];
        long val = 0L;
        try {
            val = Long.parseLong(strVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LowBiteFirst) {//低字在前
            send_val[0] = (byte) ((val >>> 8) & 0xFF);
            send_val[1] = (byte) ((val) & 0xFF);
            send_val[2] = (byte) ((val >>> 24) & 0xFF);
            send_val[3] = (byte) ((val >>> 16) & 0xFF);
        } else {//高字在前
            send_val[0] = (byte) ((val >>> 24) & 0xFF);
            send_val[1] = (byte) ((val >>> 16) & 0xFF);
            send_val[2] = (byte) ((val >>> 8) & 0xFF);
            send_val[3] = (byte) ((val) & 0xFF);
        }
        return send_val;
    }

    /**
     * Writes a raw byte payload to address with Solar0x10, after the same pre-commands and unlock
     * write that sendData uses. Unlike sendData, it never toasts the response body, and its debug
     * failure text names only the address.
     */
    private void sendDataEx(final int address, byte[] sendBytes) {

        showProgressDialog(mContext.getResources().getString(R.string.activity_process));

        List<Solar0x> list = new ArrayList<>();
        initConfigRequest(address, list);
        // The value write is appended last, so the pre-commands and the unlock write come before
        // it in the list given to sendBatchCommand.
        list.add(new Solar0x10(address, sendBytes));
        // The listener calls responseSuccess or responseFailed; both dismiss the progress dialog,
        // show a toast and then run the matching callback if one is set.
        DeviceManager.getInstance().getDevice().sendBatchCommand(list, new SolarDevice.OnSolarCommandResponseListener() {

            @Override
            public void onResponse(boolean success, String body) {
                if (success) {
                    responseSuccess();
                } else {
                    String res_mes = "地址：" + address;
                    responseFailed(res_mes);
                }
            }
        });
    }

    /**
     * Integer dialog: accepts whole numbers in [min, max] and writes one 16-bit register through
     * sendData.
     */
    public void sendDataWithEditDialog(final int address, String s, final int max, final int min, final int defaultVal) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, defaultVal);

        // A null message becomes the address label followed by the address number, so the dialog
        // still says which register it will change.
        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        // The empty cancel listener only closes the dialog; nothing is sent and no callback runs.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        // Example: input -5 is sent as the 16-bit pattern 0xFFFB, and 40000, if
                        // max allows it, is sent as 0x9C40.
                        short sendValue = getSendValue(s);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 因子中间存在死区（-800~800），设置值数据校验需要特殊处理
     * 要求输入数据的范围为：[min,-800], [800,max]
     */
    public void sendBeeDataWithEditDialog(final int address, String s, final int max, final int min, final int defaultVal) {
        // Same flow as the integer dialog, but the check also rejects values strictly between -800
        // and 800, so min and max only bound the outer ends of the two allowed intervals. The hint
        // still shows the plain min~max range.
        detachFromParent(mInputLayout);
        initInputEdit(max, min, defaultVal);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();

                        if (!BeeFactorCheckInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendValue(s);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Integer dialog whose hint ends with unitStr; with mHasDefaultValue set, the hint shows the
     * default and unit instead of the range. Validation and encoding are the same as in the plain
     * integer dialog.
     */
    public void sendDataWithEditDialog(final int address, String s, final int max, final int min, final int defaultVal, final String unitStr) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, defaultVal, unitStr);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendValue(s);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();

    }

    /**
     * Changes only the high byte of a register: the typed value goes into bits 8 to 15, and
     * curLowVal, the low byte the caller already holds, is added below it so that byte is kept.
     * Example: input 2 with curLowVal 10 writes 2*256+10 = 522, hex 0x020A.
     */
    public void sendHighDataWithEditDialog(final int address, String s, final int max, final int min, final int defaultVal, final int curLowVal) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, defaultVal);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendHighValue(s, curLowVal);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Changes only the low byte: curHighVal*256 plus the typed value, so the caller's current high
     * byte is kept. Example: curHighVal 3 with input 7 writes 775, hex 0x0307.
     */
    public void sendLowerDataWithEditDialog(final int address, String s, final int max, final int min, final int defaultVal, final int curHighVal) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, defaultVal);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendLowerValue(s, curHighVal);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Decimal dialog. Its parameters come as min then max, and are passed to the helpers as max
     * then min. The typed decimal is checked against [min, max] as a double, then multiplied by
     * zoom_up and divided by zoom_down before a 16-bit write. Example: zoom_up 10 and input 23.4
     * write 234.
     */
    public void sendDataWithEditDialog(final int address, String s, final double min, final double max, final double defaultVal, final int zoom_up, final int zoom_down) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, defaultVal, zoom_up, zoom_down);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendValue(s, zoom_up, zoom_down);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 小数输入框，范围 0~max，写入值 = 输入值 × multiple，用 0x10 写一个寄存器。
     * 例：max 100, multiple 100，输入 48.5 写入 4850。
     */
    public void sendmultipleDataWithEditDialog(final int address, String s, final int max, final int multiple) {
        detachFromParent(mInputLayout);

        // multiple is passed as zoom_up, so the hint precision follows it; multiple 100, for
        // example, gives two decimals. The 0.0 default only shows when mHasDefaultValue is set.
        initInputEdit((double) max, 0.0, 0.0, multiple, 1);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        // The lower bound is fixed at 0, so a negative input is rejected even
                        // though the encoder could handle it.
                        if (!checkInput(s, (double) max, 0.0)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendValue(s, multiple, 1);
                        // The short is split big-endian, high byte first, into a two-byte payload
                        // for Solar0x10. Example: 2.5 with multiple 100 gives 250, sent as 00 FA.
                        sendDataEx(address, new byte[]{(byte) (sendValue >> 8), (byte) sendValue});
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Decimal dialog with two allowed intervals, [min, max] and [posMin, posMax]; a value in
     * either one passes. Example: min -10, max -1, posMin 1 and posMax 10 reject 0 and accept -3
     * and 5. Scaling and encoding match the zoomed dialog above.
     */
    public void sendDataWithEditDialog(final int address, String s, final double min, final double max, final double posMin, final double posMax, final double defaultVal, final int zoom_up, final int zoom_down) {
        detachFromParent(mInputLayout);

        initInputEdit(max, min, posMax, posMin, defaultVal, zoom_up, zoom_down);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mInputLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String s = mEdit.getText().toString();
                        if (!checkInput(s, max, min, posMax, posMin)) {
                            mInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        short sendValue = getSendValue(s, zoom_up, zoom_down);
                        sendData(address, sendValue);
                    }
                });
            }
        });
        dialog.show();
    }

    /*****************sendDataWithEdit4High&Low*********************************************************************************************************************************************************************************/

    public void sendDataWithEditDialog(final int address, String s, final int min, final int max, final int defaultVal,
                                       final int minlow, final int maxlow, final int defaultlowVal, final int maxhigh, final int minhigh) {
        // Two-field dialog that builds one register from two numbers: the high field goes into
        // bits 8 to 15 and the low field is added below it. It detaches mLinearLayout, not
        // mInputLayout, because that is the view this dialog shows.
        detachFromParent(mLinearLayout);

        initInputEdit(max, min, defaultVal, maxlow, minlow, defaultlowVal, maxhigh, minhigh);

        if (s == null) {
            s = mContext.getResources().getString(R.string.address) + address;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.activity_set_value)).
                setMessage(s).
                setView(mLinearLayout).
                setCancelable(false).
                setNegativeButton(mContext.getResources().getString(R.string.cancel), null).
                setPositiveButton(mContext.getResources().getString(R.string.confirm), null).
                create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String sHigh = mEditHigh.getText().toString();
                        String sLow = mEditLow.getText().toString();
                        // An empty field fails before any parsing. The high field is checked
                        // first, so when both are wrong only the high field shows an error until
                        // it is fixed.
                        if ("".equals(sHigh) || !checkInput(sHigh, max, min)) {
                            mHighInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        if ("".equals(sLow) || !checkInput(sLow, maxlow, minlow)) {
                            mLowInputLayout.setError(mContext.getResources().getString(R.string.activity_errortip_putvalue));
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard();
                        // Example: high 3 and low 5 give (3<<8)+5 = 773, hex 0x0305. The cast to
                        // short keeps only the low 16 bits.
                        int send_val_int = (Integer.parseInt(sHigh) << 8) + Integer.parseInt(sLow);
                        short send_val = (short) send_val_int;
                        sendData(address, send_val);
                    }
                });
            }
        });
        dialog.show();

    }


    /**
     * The hint shows either the default with its unit or the range with its unit, never both.
     */
    private void initInputEdit(int max, int min, int defaultVal, String unit) {
        String hint = "";
        if (mHasDefaultValue) {
            hint = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_default) + "%d " + unit, defaultVal);
        } else {
            hint = String.format(Locale.CHINA, mContext.getResources().getString(R.string.range) + "%d~%d " + unit, min, max);
        }
        mInputLayout.setHint(hint);
    }

    /**
     * The hint always shows the range and, with mHasDefaultValue set, adds the default after it.
     */
    private void initInputEdit(int max, int min, int defaultVal) {
        String hint = "";
        if (mHasDefaultValue) {
            hint = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%d~%d，" + mContext.getResources().getString(R.string.activity_default) + "%d", min, max, defaultVal);
        } else {
            hint = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%d~%d", min, max);
        }
        mInputLayout.setHint(hint);
    }

    /**
     * Picks the hint precision from zoom_up. A value of 1 prints the range with two decimals and
     * the default as a truncated integer; 2 to 98 use one decimal; 100 to 998 use two; 1000 to
     * 9998 use three. Any other value, such as 0, 99 or 10000, prints the range with six decimals
     * and the default with three.
     */
    private void initInputEdit(double max, double min, double defaultVal, int zoom_up, int zoom_down) {
        String hint = "";
        String strmax = "";
        String def = "";
        if (zoom_up == 1) { //没有小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.2f~%.2f", min, max);

            int defvalin = (int) defaultVal;
            def = def + defvalin;
        } else if ((zoom_up > 1) && (zoom_up < 99)) { //有一位小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.1f~%.1f", min, max);
            def = String.format(Locale.CHINA, "%.1f", defaultVal);
        } else if ((zoom_up >= 100) && (zoom_up < 999)) { //有两位小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.2f~%.2f", min, max);
            def = String.format(Locale.CHINA, "%.2f", defaultVal);
        } else if ((zoom_up >= 1000) && (zoom_up < 9999)) {
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.3f~%.3f", min, max);
            def = String.format(Locale.CHINA, "%.3f", defaultVal);
        } else {
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%f~%f", min, max);
            def = String.format(Locale.CHINA, "%.3f", defaultVal);
        }

        // The range and the default label are joined with a period; without a default, only the
        // range text is shown.
        if (mHasDefaultValue) {
            hint = strmax + "." + mContext.getResources().getString(R.string.activity_default) + def;
        } else {
            hint = strmax;
        }
        mInputLayout.setHint(hint);
    }

    /**
     * Uses the same zoom_up precision steps as the helper above, but for both intervals. With
     * zoom_up 1, the first interval is printed as integers and the second with six decimals. The
     * default is added as the raw double.
     */
    private void initInputEdit(double max, double min, double posMax, double posMin, double defaultVal, int zoom_up, int zoom_down) {
        String hint = "";
        String strmax = "";
        if (zoom_up == 1) { //没有小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%d~%d", (int) min, (int) max);
            strmax += String.format(Locale.CHINA, "  %f~%f", posMin, posMax);
        } else if ((zoom_up > 1) && (zoom_up < 99)) { //有一位小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.1f~%.1f", min, max);
            strmax += String.format(Locale.CHINA, "  %.1f~%.1f", posMin, posMax);
        } else if ((zoom_up >= 100) && (zoom_up < 999)) { //有两位小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.2f~%.2f", min, max);
            strmax += String.format(Locale.CHINA, "  %.2f~%.2f", posMin, posMax);
        } else if ((zoom_up >= 1000) && (zoom_up < 9999)) { //有三位小数位
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%.3f~%.3f", min, max);
            strmax += String.format(Locale.CHINA, "  %.3f~%.3f", posMin, posMax);
        } else {
            strmax = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_effective_range) + "%f~%f", min, max);
            strmax += String.format(Locale.CHINA, "  %f~%f", posMin, posMax);
        }
        if (mHasDefaultValue) {
            hint = strmax + "," + mContext.getResources().getString(R.string.activity_default) + defaultVal;
        } else {
            hint = strmax;
        }
        mInputLayout.setHint(hint);
    }


    /***********************high&&low*********************************************************************************************************************************************************************************************/

    private void initInputEdit(int max, int min, int defaultVal, int maxlow, int minlow, int defaultlowVal, int maxhigh, int minhigh) {
        // Sets separate hints on the high and low fields; the default values appear in them only
        // when mHasDefaultValue is set.
        String strhigh, strlow = "";
        if (mHasDefaultValue) {
            strhigh = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_high_type_effective_range) + "%d~%d，" + mContext.getResources().getString(R.string.activity_default) + "%d", min, max, defaultVal);
            strlow = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_low_type_effective_range) + "%d~%d，" + mContext.getResources().getString(R.string.activity_default) + "%d", minlow, maxlow, defaultlowVal);
        } else {
            strhigh = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_high_type_effective_range) + "%d~%d", min, max);
            strlow = String.format(Locale.CHINA, mContext.getResources().getString(R.string.activity_low_type_effective_range) + "%d~%d", minlow, maxlow);
        }
        mHighInputLayout.setHint(strhigh);
        mLowInputLayout.setHint(strlow);
    }

    /**
     * Integer check used by most dialogs, with inclusive bounds. Empty text, a decimal point or a
     * value outside the int range fails; the parse error is printed and false is returned.
     */
    private boolean checkInput(String str, int max, int min) {
        try {
            int i = Integer.parseInt(str);
            if (i <= max && i >= min) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 因子中间存在死区（-800~800），设置值数据校验需要特殊处理
     * 要求输入数据的范围为：[min,-800], [800,max]
     */
    private boolean BeeFactorCheckInput(String str, int max, int min) {
        // Example with min -2000 and max 2000: 500 and -799 fail, while -800, 800 and 2000 pass.
        // If max is below 800, no positive value can pass.
        try {
            int i = Integer.parseInt(str);
            if (i <= max && i >= 800) {
                return true;
            } else if (i <= -800 && i >= min) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decimal check with inclusive bounds. Double.parseDouble also accepts forms such as "1e2";
     * "NaN" parses but fails both comparisons.
     */
    private boolean checkInput(String str, double max, double min) {
        try {
            double i = Double.parseDouble(str);
            return (i <= max && i >= min);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes when the value lies in either interval; the two intervals are checked independently
     * and may overlap.
     */
    private boolean checkInput(String str, double max, double min, double posMax, double posMin) {
        try {
            double i = Double.parseDouble(str);
            return (i <= max && i >= min) || (i <= posMax && i >= posMin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Removes view from whatever ViewGroup holds it; on first use, when the view has no parent, it
     * does nothing.
     */
    private void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Uses the window token of mInputLayout, so the keyboard is hidden through the window that
     * holds the single-field layout.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputLayout.getWindowToken(), 0);
    }

    /**
     * Turns integer text into the 16-bit register value. Negatives keep their low 16 bits in two's
     * complement, and positives are masked, so 65535 becomes -1 as a short while the bits sent are
     * still FFFF. Text that does not parse yields 0.
     */
    private short getSendValue(String strVal) {
        int val = 0;
        try {
            val = Integer.parseInt(strVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (val < 0) {
            return (short) val;
        } else {
            return (short) (val & 0xFFFF);
        }
    }

    /**
     * A high-byte input above 255 moves past bit 15, and those bits are lost in the 16-bit cast.
     */
    private short getSendHighValue(String strVal, int curLowVal) {
        int val = 0;
        try {
            val = (Integer.parseInt(strVal) * 256) + curLowVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (val < 0) {
            return (short) val;
        } else {
            return (short) (val & 0xFFFF);
        }
    }

    private short getSendLowerValue(String strVal, int curHighVal) {
        int val = 0;
        try {
            val = (curHighVal * 256) + (Integer.parseInt(strVal));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (val < 0) {
            return (short) val;
        } else {
            return (short) (val & 0xFFFF);
        }
    }

    /**
     * Scales with decimal arithmetic. BigDecimal.valueOf uses the double's shortest string form,
     * so 0.1 stays exactly 0.1. A zoom value of 0, 1 or a negative number leaves the value
     * unscaled. Example: 12.34 with zoom_up 100 gives 1234, and adding zoom_down 10 gives 123.
     */
    private short getSendValue(String strVal, int zoom_up, int zoom_down) {
        int val = 0;
        try {
            BigDecimal data = BigDecimal.valueOf(Double.parseDouble(strVal));
            if ((zoom_up > 0) && (zoom_up != 1)) {
                data = data.multiply(BigDecimal.valueOf(zoom_up));
            }
            if ((zoom_down > 0) && (zoom_down != 1)) {
                // RoundingMode.DOWN rounds toward zero, so -1234 divided by 10 gives -123, not
                // -124.
                data = data.divide(BigDecimal.valueOf(zoom_down), 0, RoundingMode.DOWN);
            }
            // intValue drops any fraction left after multiplying: 1.005 times 100 is 100.5, which
            // becomes 100.
            val = data.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (val < 0) {
            return (short) val;
        } else {
            return (short) (val & 0xFFFF);
        }
    }

    /**
     * Creates the progress dialog once, not cancelable so the user cannot leave it before the
     * response arrives, and updates its message on each call.
     */
    private void showProgressDialog(String s) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.setMessage(s);
        mProgress.show();
    }

    /**
     * The null check covers the case where no progress dialog was ever created.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }


    /**
     * Public entry for a single 16-bit write: builds the batch of pre-commands, the unlock write
     * and one Solar0x06, shows progress, and reports through the toast and the callbacks.
     */
    public void sendData(final int address, final short value) {

        showProgressDialog(mContext.getResources().getString(R.string.activity_process));

        List<Solar0x> list = new ArrayList<>();
        initConfigRequest(address, list);
        list.add(new Solar0x06(address, value));
        DeviceManager.getInstance().getDevice().sendBatchCommand(list, new SolarDevice.OnSolarCommandResponseListener() {

            @Override
            public void onResponse(boolean isSuccess, String msg) {
                // In debug builds the response body is shown first, and the success or failure
                // toast follows it.
                if (AppUtils.isDebug()) { //如果为debug，显示报文信息
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                if (isSuccess) {
                    responseSuccess();
                } else {
                    String res_mes = "地址：" + address + " 值：" + value;
                    responseFailed(res_mes);
                }
            }

        });
    }


    /**
     * The toast shows and the progress dialog closes before the callback runs, so any UI the
     * callback opens is not covered by the progress dialog.
     */
    private void responseSuccess() {
        setDataResponse(mContext.getString(R.string.activity_send_success));
        if (mSuccessCallback != null) {
            mSuccessCallback.run();
        }
    }

    /**
     * Release builds show only the generic failure text. Debug builds put the address detail in
     * front, and sendData also adds the value.
     */
    private void responseFailed(String res_mes) {
        String s = mContext.getString(R.string.activity_send_fail);
        if (AppUtils.isDebug()) {
            s = res_mes + " -> " + s;
        }
        setDataResponse(s);
        if (mFailedCallback != null) {
            mFailedCallback.run();
        }
    }

    /**
     * Both outcomes end here, so the progress dialog is dismissed whether the write succeeded or
     * failed.
     */
    private void setDataResponse(String s) {
        dismissProgress();
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * 不同的逆变器不同的地址需发送不同的解锁码，解锁码控制权限问题
     */
    private void initConfigRequest(int address, List<Solar0x> addList) {
        // Pre-commands are added first, in the order they were queued, before the unlock write.
        for (Solar0x msg : mModbusMessages) {
            addList.add(msg);
        }
        // Each device type maps address ranges to one unlock register from 500 to 508, written
        // with the bytes EA FF. Example: on DEVICE_TYPE_SERIES, address 45 lies in 39 to 62, so
        // register 501 is written; address 350 matches no range and gets no unlock write.
        if (mDeviceType == DEVICE_TYPE_SERIES) {
            if (address >= 0 && address <= 38) {
                addList.add(new Solar0x06(500, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 39 && address <= 62) {
                addList.add(new Solar0x06(501, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 63 && address <= 150) {
                addList.add(new Solar0x06(502, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 151 && address <= 210) {
                addList.add(new Solar0x06(503, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 211 && address <= 266) {
                addList.add(new Solar0x06(504, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 267 && address <= 282) {
                addList.add(new Solar0x06(505, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 283 && address <= 312) {
                addList.add(new Solar0x06(506, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 313 && address <= 340) {
                addList.add(new Solar0x06(507, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 400 && address <= 499) {
                addList.add(new Solar0x06(508, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            }
        } else if (mDeviceType == DEVICE_TYPE_BOX) {
            // Branches are tested in order, so the first matching range decides. Example: address
            // 90 lies in 83 to 105, so register 501 is written; addresses below 71 match nothing.
            if (address >= 71 && address <= 82) {
                addList.add(new Solar0x06(500, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 83 && address <= 105) {
                addList.add(new Solar0x06(501, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 106 && address <= 135) {
                addList.add(new Solar0x06(502, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 135 && address <= 163) {
                addList.add(new Solar0x06(503, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 164 && address <= 221) {
                addList.add(new Solar0x06(504, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 222 && address <= 257) {
                addList.add(new Solar0x06(505, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 258 && address <= 272) {
                addList.add(new Solar0x06(506, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 273 && address <= 307) {
                addList.add(new Solar0x06(507, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 400 && address <= 479) {
                addList.add(new Solar0x06(508, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            }
        } else if (mDeviceType == DEVICE_TYPE_50KTLSI) {
            // Example: address 100 lies in 93 to 128, so register 503 is written; addresses from
            // 320 upward match no range.
            if (address >= 0 && address <= 36) {
                addList.add(new Solar0x06(500, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 37 && address <= 50) {
                addList.add(new Solar0x06(501, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 51 && address <= 92) {
                addList.add(new Solar0x06(502, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 93 && address <= 128) {
                addList.add(new Solar0x06(503, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 129 && address <= 186) {
                addList.add(new Solar0x06(504, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 187 && address <= 219) {
                addList.add(new Solar0x06(505, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 220 && address <= 231) {
                addList.add(new Solar0x06(506, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 232 && address <= 279) {
                addList.add(new Solar0x06(507, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            } else if (address >= 280 && address <= 319) {
                addList.add(new Solar0x06(508, new byte[]{((byte) 0xEA), (byte) 0xFF}));
            }
        }
    }


}

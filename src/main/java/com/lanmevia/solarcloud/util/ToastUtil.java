/*
 * Shows short or long toasts from text or string resources through one shared Toast, created on
 * first use from the application context and updated in place afterwards. Because the instance is
 * reused, a new message replaces the one on screen instead of queueing behind it, and cancelToast
 * hides whatever is showing.
 */
package com.lanmevia.solarcloud.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Built from the application context, so this static reference does not hold on to an
     * activity.
     */
    private static Toast sToast;

    public static void showToastLong(Context context, String message){
        if (sToast == null){
            sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            // The duration is set again because the shared toast keeps whatever the previous call
            // chose.
            sToast.setText(message);
            sToast.setDuration(Toast.LENGTH_LONG);
        }
        sToast.show();
    }

    public static void showToastShort(Context context, String message){
        if (sToast == null){
            sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(message);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
    }

    /**
     * The resource text is looked up through the passed context at call time, so that context's
     * current locale applies.
     */
    public static void showToastLong(Context context, @StringRes int messageId){
        if (sToast == null){
            sToast = Toast.makeText(context.getApplicationContext(), context.getResources().getText(messageId), Toast.LENGTH_LONG);
        } else {
            sToast.setText(context.getResources().getText(messageId));
            sToast.setDuration(Toast.LENGTH_LONG);
        }
        sToast.show();
    }

    public static void showToastShort(Context context, @StringRes int messageId){
        if (sToast == null){
            sToast = Toast.makeText(context.getApplicationContext(), context.getResources().getText(messageId), Toast.LENGTH_SHORT);
        } else {
            sToast.setText(context.getResources().getText(messageId));
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
    }


    /**
     * Does nothing if no toast has been created yet.
     */
    public static void cancelToast(){
        if (sToast != null) {
            sToast.cancel();
        }
    }
}

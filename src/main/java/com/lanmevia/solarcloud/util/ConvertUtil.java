/*
 * Converts strings to numbers with fixed fallback values instead of throwing, and turns HTML into
 * styled text using the API that matches the running Android version.
 */
package com.lanmevia.solarcloud.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class ConvertUtil {
    /**
     * Any parse failure, including a null or non-numeric string, prints the stack trace and yields
     * 0.0.
     */
    public static double StringToDouble(String string){
        double returnDouble;
        try {
            returnDouble =Double.valueOf(string);
        } catch (Exception e) {
            e.printStackTrace();
            returnDouble = 0.0d;
        }

        return returnDouble;
    }

    public static int StringToInt(String string){
        int returnInt;
        try {
            returnInt = Integer.valueOf(string);
        } catch (Exception e) {
            e.printStackTrace();
            returnInt = 1;
        }

        return returnInt;
    }

    public static Spanned textFromHtml(String html){
        // The flags overload exists from API 24; older releases offer only the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}

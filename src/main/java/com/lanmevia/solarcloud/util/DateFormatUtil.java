/*
 * Formats dates with Chinese locale conventions and tests whether a calendar or a year-month-day
 * triple lies after the current year, month or day. Each check reads the clock anew, so its result
 * depends on when it is called.
 */
package com.lanmevia.solarcloud.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    public static String DateToFormatString(String dateFormat, Date date){
        // A fresh formatter is built on every call, so concurrent callers share no formatter
        // state.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.CHINA);
        return formatter.format(date);
    }
    
    public static String DateToFormatString(String dateFormat, Calendar calendar){
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.CHINA);
        return formatter.format(calendar.getTime());
    }

    public static boolean isOverYear(Calendar time){
        return time.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Year is compared first, then month within the same year; with the current month index 2, a
     * time in the same year with index 3 is true and index 2 is false, while any later year is
     * true.
     */
    public static boolean isOverMonth(Calendar time){
        if (time.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)){
            return true;
        }
        if(time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)){
            return time.get(Calendar.MONTH) > Calendar.getInstance().get(Calendar.MONTH);
        }
        return false;
    }

    /**
     * month is 1-based here, unlike Calendar.MONTH, hence the +1; if today is day 10 of month 5,
     * then (same year, 5, 11) is true and (same year, 5, 10) is false.
     */
    public static boolean isOverDate(int year, int month, int day){
        //月份加1为Calendar月份
        Calendar calendar = Calendar.getInstance();
        if(calendar.get(Calendar.YEAR) == year){
            if(calendar.get(Calendar.MONTH) + 1 == month){
                return day > calendar.get(Calendar.DAY_OF_MONTH);
            }
            return month > calendar.get(Calendar.MONTH) + 1;
        }
        // In a different year, only the year decides, whatever the month and day.
        return year > calendar.get(Calendar.YEAR);
    }
}

/*
 * Keeps the login session in SharedPreferences: the username, the password, and the time of the
 * last login or refresh, plus a separate preference file for the selected module. isNeedLogin
 * decides expiry from that timestamp, saveUserInfo and refreshLoginData reset it, and
 * cleanLoginData removes the timestamp and password while keeping the username. Every write uses
 * commit, so it completes synchronously and reports whether it succeeded.
 */
package com.lanmevia.solarcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmevia.solarcloud.AppContext;

import java.util.Date;

public class LoginDataUtil {

    /**
     * Takes a caller's context, whereas the other methods use the application instance; both open
     * the same named preference file.
     */
    public static boolean cleanLoginData(Context context) {
        //获取SharedPreferences对象
        Context ctx = context;
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();

        // Without the timestamp, the next isNeedLogin check returns true.
        editor.remove("login_date_time");
        editor.remove("password");

        //提交修改
        return editor.commit();
    }

    public static boolean isNeedLogin(Context context) {
        Context ctx = context;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        // A missing timestamp defaults to 1 ms after the epoch, so the elapsed hours are huge and
        // login is required.
        long oldTime = sharedPreferences.getLong("login_date_time", 1);
        long newTime = System.currentTimeMillis();
        long difference = newTime - oldTime;
        // Integer division truncates: 3 h 59 min gives 3 and still counts as logged in, while 4 h
        // gives 4 and expires.
        long hours = difference / 1000 / 60 / 60;
        //登录状态保持3小时
        return hours > 3;
    }

    public static boolean saveUserInfo(String username, String password){

        // Milliseconds since the epoch, the same clock isNeedLogin compares against.
        long dateTime = (new Date()).getTime();
        //获取SharedPreferences对象
        Context ctx = AppContext.getInstance();
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();
        //设置参数
        editor.putLong("login_date_time", dateTime);
        editor.putString("username", username);
        editor.putString("password", password);
        //提交修改
        return editor.commit();
    }

    /**
     * Changes only the password and leaves the login timestamp as it was.
     */
    public static boolean savePassword(String password){

        //获取SharedPreferences对象
        Context ctx = AppContext.getInstance();
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();
        //设置参数
        editor.putString("password", password);
        //提交修改
        return editor.commit();
    }


    /**
     * Restarts the session window from now without touching the credentials.
     */
    public static boolean refreshLoginData(){
        long date = (new Date()).getTime();
        //获取SharedPreferences对象
        Context ctx = AppContext.getInstance();
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong("login_date_time", date);
        //提交修改
        return editor.commit();
    }

    /**
     * Kept in its own preference file, so cleanLoginData does not clear it.
     */
    public static boolean saveModule(int moduleType){
        Context context = AppContext.getInstance();
        SharedPreferences sp = context.getSharedPreferences("shared_preferences_module", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("current_module", moduleType);
        //提交修改
        return editor.commit();
    }

    public static int getModeule(){
        Context context = AppContext.getInstance();
        SharedPreferences sp = context.getSharedPreferences("shared_preferences_module", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved.
        return sp.getInt("current_module", 0);
    }

    public static String getUsername(){
        Context context = AppContext.getInstance();
        SharedPreferences sp = context.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        // An empty string stands for no saved value.
        return sp.getString("username", "");
    }

    public static String getPassword(){
        Context context = AppContext.getInstance();
        SharedPreferences sp = context.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE);
        return sp.getString("password", "");
    }
}

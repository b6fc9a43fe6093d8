/*
 * Resolves the app's display language from a choice saved in SharedPreferences, falls back to the
 * device language when the saved value is "default", and applies it as a locale to resources. Only
 * two locales are ever produced: simplified Chinese for any language code containing "zh", and
 * English otherwise. The saved choice is cached in a static field on first read. On API 24 and
 * later, wrapContext returns a newly configured context; on older releases it updates the
 * application's resources instead.
 */
package com.lanmevia.solarcloud.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.lanmevia.solarcloud.AppContext;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /**
     * Reads the device locale from the system resources rather than the app's, so an in-app
     * language override does not affect it; on API 24+ the first entry of the locale list is used.
     */
    private static String getSystemLanguage(){
        if (Build.VERSION.SDK_INT >= 24) {
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            return Resources.getSystem().getConfiguration().locale.getLanguage();
        }
    }

    public static Locale getSystemLocale(){
        String applicationLanguage = getSystemLanguage();
        Log.d(TAG, "current applicationLanguage: " + applicationLanguage);
        Locale locale;
        // getLanguage returns a bare code such as "zh", so the contains check is what matches
        // Chinese; "en" or "fr" fall through to English.
        if ("zh_CN".equals(applicationLanguage) || applicationLanguage.contains("zh")){
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * On API 24+ the returned context must be used in place of the one passed in; earlier versions
     * return the same context after updating the global application resources.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateContext(context);
        } else {
            initLanguage();
            return context;
        }
    }


    public static void initLanguage(){
        Resources resources = AppContext.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getApplicationLocale();
        // Configuration.setLocale exists from API 17; older releases assign the public locale
        // field directly.
        if (Build.VERSION.SDK_INT >= 17){
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Pushes the change into the application's Resources, so later lookups through it use the
        // chosen locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Values stored under current_language; DEFAULT_LANGUAGE means follow the device language.
     */
    public static final String SIMPLIFIED_CHINESE = "zh_CN";
    public static final String ENGLISH = "en";

    public static final String DEFAULT_LANGUAGE = "default";

    /**
     * Indices returned by getLanguageIndex and getSign.
     */
    public static final int DEFAULT_LANGUAGE_ID = 0;
    public static final int SIMPLIFIED_CHINESE_ID = 1;
    public static final int ENGLISH_ID = 2;

    @TargetApi(24)
    private static Context updateContext(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = getApplicationLocale();

        //设置区域
        configuration.setLocales(new LocaleList(locale));
        // createConfigurationContext returns a new context, and only that context carries the
        // locale, which is why the caller receives it.
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * Persists the choice with a synchronous commit and returns whether the write succeeded.
     */
    public static boolean setLanguage(Context context, String language){
        //获取SharedPreferences对象
        Context ctx = context;
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_language", Context.MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("current_language", language);

        return editor.commit();
    }

    /**
     * Lazily filled cache of the saved language; a null or empty value triggers a read from
     * preferences.
     */
    private static String sSelectLanguage;

    private static void initSelectLanguage(Context context){
        Context ctx = context;
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_language", Context.MODE_PRIVATE);
        sSelectLanguage = sp.getString("current_language", DEFAULT_LANGUAGE);
    }

    public static String getApplicationLanguage(){
        // The first read goes through the application instance, not a caller's context.
        if (sSelectLanguage == null || "".equals(sSelectLanguage)){
            initSelectLanguage(AppContext.getInstance());
        }
        String selectLanguage = sSelectLanguage;
        // Example: a saved "default" with the device set to Chinese returns "zh", while a saved
        // "en" returns "en" whatever the device uses.
        if (DEFAULT_LANGUAGE.equals(selectLanguage)){
            selectLanguage = getSystemLanguage();
        }
        return selectLanguage;
    }

    private static Locale getApplicationLocale(){
        Locale locale;
        String applicationLanguage = getApplicationLanguage();
        if (SIMPLIFIED_CHINESE.equals(applicationLanguage) || applicationLanguage.contains("zh")){
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Reads the raw cached choice without resolving "default", so a saved "default" maps to
     * DEFAULT_LANGUAGE_ID (0).
     */
    public static int getLanguageIndex(){
        int langID = DEFAULT_LANGUAGE_ID;
        String applicationLanguage = sSelectLanguage;
        switch (applicationLanguage){
            case LanguageUtil.ENGLISH:
                langID = ENGLISH_ID;
                break;

            case LanguageUtil.SIMPLIFIED_CHINESE:
                langID = SIMPLIFIED_CHINESE_ID;
                break;

        }
        return langID;
    }

    /**
     * Unlike getLanguageIndex, this resolves "default" through the device language, so it returns
     * only 1 or 2.
     */
    public static int getSign(){
        String applicationLanguage = getApplicationLanguage();
        Log.e("应用语言：", applicationLanguage);
        Log.e("系统语言：", getSystemLanguage());
        if (applicationLanguage.equals(LanguageUtil.SIMPLIFIED_CHINESE) || applicationLanguage.contains("zh")) {
            return SIMPLIFIED_CHINESE_ID;
        } else {
            return ENGLISH_ID;
        }
    }
}

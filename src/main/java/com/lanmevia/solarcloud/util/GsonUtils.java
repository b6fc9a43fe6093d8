/*
 * Parses JSON into bean classes with Gson from a stream, a byte array or a string, all using the
 * date pattern yyyy-MM-dd HH:mm:ss. Any parse failure is logged and turned into a null result, so
 * callers must check for null. The byte-array overload logs the payload as UTF-8 text and then
 * delegates to the stream overload.
 */
package com.lanmevia.solarcloud.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmevia.solarcloud.data.bean.JsonBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GsonUtils {

    private static final String TAG = "GsonUtils";

    /**
     * The reader uses the platform default charset and is closed in finally, which also closes the
     * wrapped stream, so the caller's stream is consumed either way.
     */
    public static <T> T toBean(Class<T> t, InputStream jsonData){
        InputStreamReader inputStreamReader = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            T t1;
            inputStreamReader = new InputStreamReader(jsonData);
            t1 = gson.fromJson(inputStreamReader, t);
            return t1;
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
            return null;
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    Log.e(TAG, "关闭流错误", e);
                }
            }
        }
    }

    public static <T> T toBean(Class<T> t, byte[] jsonData){
        if (jsonData == null){
            return null;
        }
        // Decoding here only feeds the debug log; if it fails, the error is logged and parsing
        // still goes ahead.
        try {
            String content = new String(jsonData, "UTF-8");
            Log.d(TAG, "返回的字符：" + content);
        } catch (Exception e) {
            Log.e(TAG, "转换字节数组到字符串失败", e);
        }
        return toBean(t, new ByteArrayInputStream(jsonData));
    }

    /**
     * Unlike the other two overloads, this one accepts only JsonBase subtypes.
     */
    public static <T extends JsonBase> T toBean(Class<T> t, @NonNull String jsonString){
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(jsonString, t);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
            return null;
        }
    }
}

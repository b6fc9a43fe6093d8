package com.lanmevia.solarassist.resoure.util.convert;

import java.nio.charset.Charset;

/**
 * 显示值的解析
 */
public class ParseDataUtil {

    /** 解析失败（如 "N/A"、空串）返回 0 */
    public static double convertDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** ASCII 码转字符，0 不显示 */
    public static String IntChangeASC(int code) {
        return code == 0 ? "" : String.valueOf((char) code);
    }

    public static String IntChangeASC(int[] codes) {
        StringBuilder sb = new StringBuilder();
        for (int code : codes)
            sb.append(IntChangeASC(code));
        return sb.toString();
    }

    /** 大端 UTF-16 文本，len 为字节数，去掉结尾的 0 */
    public static String getUTF16String(byte[] data, int offset, int len) {
        String s = new String(data, offset, len, Charset.forName("UTF-16BE"));
        int end = s.indexOf('\u0000');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }
}

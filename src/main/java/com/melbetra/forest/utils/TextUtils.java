/*
 * Holds small static helpers: a bit-mask builder and two helpers that read the current language.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import java.util.Locale;

public class TextUtils {

    private final static String TAG = TextUtils.class.getSimpleName();
    private static final String CHINESE_LANGUAGE_CODE = "zh";

    //进行 pow 运算来得到转换后的值
    public static int int2Bits(int value) {
        // Adds 2^i for i from 0 to value-1, which gives 2^value - 1. For example, 3 gives 1+2+4 =
        // 7, and 0 or a negative value gives 0. From 31 upward, the double-to-int narrowing keeps
        // the result at Integer.MAX_VALUE.
        int valueInt = 0;
        for (int i = 0; i < value; i++) {
            valueInt += Math.pow(2, i);
        }
        return valueInt;
    }

    /**
     * 是否是中文
     * @param context
     * @return
     */
    public static boolean isChinese(Context context)
    {
        // Checks only the language part of the resources' configured locale, so both zh-CN and
        // zh-TW count as Chinese.
        return CHINESE_LANGUAGE_CODE.equals(
                context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage(){
        // Joins the JVM default locale's language and country, for example "zh" and "CN" give
        // "zh-CN".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }
}

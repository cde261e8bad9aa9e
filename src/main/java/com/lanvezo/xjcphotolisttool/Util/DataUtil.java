/*
 * Keeps settings in the private SharedPreferences file "DataUtil", one key per value, and each
 * getter falls back to a default while nothing is stored: true for the first-run flag, 30 for the
 * angle, 20 for the font size, 60 for the alpha percentage and red for the colour. Setters use
 * apply(), which updates the in-memory values at once and writes to disk later, so a getter called
 * right after a setter already sees the new value.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * 本地保存的设置：首次运行标记和水印的文字、角度、字号、透明度（百分比）、颜色
 */
public class DataUtil {
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("DataUtil", Context.MODE_PRIVATE);
    }

    /**
     * Keys are read exactly as spelled; changing a key string leaves stored values unread and
     * returns the default.
     */
    public static boolean getFisrtData(Context context) {
        return getSp(context).getBoolean("fisrt", true);
    }

    public static void setFisrtData(Context context, boolean value) {
        getSp(context).edit().putBoolean("fisrt", value).apply();
    }

    public static String getWaterText(Context context) {
        return getSp(context).getString("waterText", "批量图片工具");
    }

    public static void setWaterText(Context context, String value) {
        getSp(context).edit().putString("waterText", value).apply();
    }

    public static int getWaterDegree(Context context) {
        return getSp(context).getInt("waterDegree", 30);
    }

    public static void setWaterDegree(Context context, int value) {
        getSp(context).edit().putInt("waterDegree", value).apply();
    }

    public static int getWaterFontSize(Context context) {
        return getSp(context).getInt("waterFontSize", 20);
    }

    public static void setWaterFontSize(Context context, int value) {
        getSp(context).edit().putInt("waterFontSize", value).apply();
    }

    public static int getWaterAlpha(Context context) {
        return getSp(context).getInt("waterAlpha", 60);
    }

    public static void setWaterAlpha(Context context, int value) {
        getSp(context).edit().putInt("waterAlpha", value).apply();
    }

    public static int getWaterColor(Context context) {
        return getSp(context).getInt("waterColor", Color.RED);
    }

    public static void setWaterColor(Context context, int value) {
        getSp(context).edit().putInt("waterColor", value).apply();
    }
}

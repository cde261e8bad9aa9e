/*
 * Reads brand, model and release version from Build, and the device ID from TelephonyManager.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtil {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备号，系统拒绝时为空
     */
    public static String getIMEI(Context context) {
        // Any exception, such as a missing phone permission, and a null ID both give an empty
        // string, so the result is never null.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}

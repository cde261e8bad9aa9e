/*
 * Vibrates the device through the system Vibrator service, for 50 ms as a short buzz or 500 ms as
 * a long one, both through one helper.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.content.Context;
import android.os.Vibrator;

public class ClickUtils {
    /**
     * 短震动
     */
    public static void onlyVibrate(Context context) {
        vibrate(context, 50);
    }

    /**
     * 长震动
     */
    public static void longVibrate(Context context) {
        vibrate(context, 500);
    }

    private static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }
}

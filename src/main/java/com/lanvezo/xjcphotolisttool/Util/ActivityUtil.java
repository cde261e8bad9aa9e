/*
 * Starts the activity of the given class with an explicit intent from the given context.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {
    /**
     * 跳转页面
     */
    public static void skipActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}

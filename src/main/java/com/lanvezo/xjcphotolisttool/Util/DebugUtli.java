/*
 * Reports whether the app was built debuggable by testing the FLAG_DEBUGGABLE bit of its
 * application flags.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtli {
    /**
     * 是否是debug版本
     */
    public static boolean isDebugVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

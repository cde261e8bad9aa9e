/*
 * Stand-in for the maker's LoadingDialog (com.youyi.yyviewsdklibrary), which is not served: one
 * progress dialog at a time.
 */
package com.youyi.yyviewsdklibrary;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
    private static ProgressDialog mDialog;

    public enum DialogType {
        CENTER
    }

    public static void show(Activity activity, DialogType type, boolean cancelable, String msg) {
        hidden();
        mDialog = ProgressDialog.show(activity, null, msg, true, cancelable);
    }

    public static void hidden() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

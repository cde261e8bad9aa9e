/*
 * showSureDialog builds a two-button AlertDialog whose buttons report false or true to the
 * listener, while createDailog shows a title-less dialog with a custom layout and returns it so
 * the caller can find its views, wire its buttons and dismiss it.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class LayoutDialogUtil {
    /**
     * 确认对话框：cancelText 回调 result(false)，sureText 回调 result(true)
     */
    public static void showSureDialog(Context context, String title, String msg, boolean cancelable, boolean outsideCancel,
                                      String cancelText, String sureText, final OnResultClickListener listener) {
        // cancelable governs the back key and outsideCancel governs taps outside; either way the
        // dialog closes without calling the listener, since no cancel listener is set.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.result(false);
                    }
                })
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.result(true);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.show();
    }

    /**
     * 显示一个布局为 layoutId 的对话框并返回它
     */
    public static Dialog createDailog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.show();
        return dialog;
    }

    public interface OnResultClickListener {
        void result(boolean isOK);
    }
}

/*
 * Stand-in for the maker's colour picker (com.youyi.yycolorpickerlibrary), which is not served: a
 * dialog of named colours; choosing one reports it with its "#RRGGBB" text.
 */
package com.youyi.yycolorpickerlibrary.Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public class YYColorPickerSDK {
    private static final YYColorPickerSDK mSDK = new YYColorPickerSDK();
    private static final String[] NAMES = {"红", "橙", "黄", "绿", "蓝", "紫", "黑", "白", "灰"};
    private static final int[] COLORS = {Color.RED, Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.BLUE,
            Color.rgb(156, 39, 176), Color.BLACK, Color.WHITE, Color.GRAY};

    public static YYColorPickerSDK getInstance() {
        return mSDK;
    }

    public void choseColor(Activity activity, int startColor, boolean showAlpha, final OnColorListener listener) {
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == startColor) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择颜色")
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.result(COLORS[which], String.format("#%06X", COLORS[which] & 0xFFFFFF));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnColorListener {
        void result(int color, String text);
    }
}

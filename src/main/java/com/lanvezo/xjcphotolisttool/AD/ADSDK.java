package com.lanvezo.xjcphotolisttool.AD;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and ad entry. Ads are not rebuilt here: showAD is a plain stand-in that shows no
 * ad and answers result(false) at once.
 */
public class ADSDK {
    /**
     * 广点通
     */
    public static boolean mIsGDT = false;
    /**
     * The server of private.html and server.html. It can't be had, so it points at this machine.
     */
    public static String HOST = "http://127.0.0.1";
    /**
     * 输出文件夹名
     */
    public static String appFlag = "XJCPhotoListTool";
    /**
     * 商店渠道，"HW"开头是华为商店
     */
    public static String nowCheckVersion = "HW";

    private static final ADSDK mADSDK = new ADSDK();

    public static ADSDK getInstance() {
        return mADSDK;
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Stand-in: shows no ad and reports that at once.
     */
    public void showAD(Activity activity, boolean isFull, OnADFinishListener listener) {
        listener.result(false);
    }

    public interface OnADFinishListener {
        void result(boolean isAD);
    }
}

/*
 * Stand-in for the maker's YYSDK (com.youyi.yyviewsdklibrary), which is not served. toast shows a
 * plain Toast. isRightSign always refuses: no release key is known here, so the signature check
 * stays in force. jumpShareList and jumpShareSDK open ShareStandInActivity, a plain screen in place
 * of the maker's online pages, which can't be had.
 */
package com.youyi.yyviewsdklibrary;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

public class YYSDK {
    private static final YYSDK mYYSDK = new YYSDK();

    public static YYSDK getInstance() {
        return mYYSDK;
    }

    public enum YToastEnum {
        success, warn, err
    }

    public static void toast(YToastEnum type, String msg) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The release signature check. No key is known, so it always answers false.
     */
    public boolean isRightSign(SignEnum signEnum) {
        return false;
    }

    public void jumpShareList(Activity activity) {
        ShareStandInActivity.start(activity, "个人信息共享清单：由开发者的在线服务提供，此处不可用。");
    }

    public void jumpShareSDK(Activity activity) {
        ShareStandInActivity.start(activity, "第三方SDK列表：由开发者的在线服务提供，此处不可用。");
    }
}

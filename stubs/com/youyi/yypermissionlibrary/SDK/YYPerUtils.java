/*
 * Stand-in for the maker's permission helper (com.youyi.yypermissionlibrary), which is not served:
 * asks for storage permission, first showing why, and reports the answer (at once when it is
 * already granted).
 */
package com.youyi.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class YYPerUtils {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static void sdMIThree(final Activity activity, String why, final OnPerListener listener) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            listener.result(true, PERMISSION);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(why)
                .setCancelable(false)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(false, PERMISSION);
                    }
                })
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionFragment fragment = new PermissionFragment();
                        fragment.mListener = listener;
                        activity.getFragmentManager().beginTransaction().add(fragment, "YYPerUtils").commitNow();
                        fragment.requestPermissions(new String[]{PERMISSION}, 1);
                    }
                })
                .show();
    }

    /**
     * Receives the system's answer to the request.
     */
    public static class PermissionFragment extends Fragment {
        OnPerListener mListener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (mListener != null) {
                mListener.result(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, PERMISSION);
            }
        }
    }
}

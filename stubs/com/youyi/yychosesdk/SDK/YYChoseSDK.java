/*
 * Stand-in for the maker's album picker (com.youyi.yychosesdk), which is not served: a dialog
 * listing the pictures in the shared DCIM and Pictures folders, of which the user ticks up to max.
 */
package com.youyi.yychosesdk.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.youyi.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YYChoseSDK {
    private final Context mContext;

    private YYChoseSDK(Context context) {
        mContext = context;
    }

    public static YYChoseSDK getInstance(Context context) {
        return new YYChoseSDK(context);
    }

    public void chosePic(boolean showCamera, final int max, final OnSelectListener listener) {
        final List<File> files = new ArrayList<>();
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        final ArrayList<Photo> photos = new ArrayList<>();
        new AlertDialog.Builder(mContext)
                .setTitle("选择图片（最多" + max + "张）")
                .setCancelable(false)
                .setMultiChoiceItems(names, new boolean[names.length], new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String path = files.get(which).getAbsolutePath();
                        if (!isChecked) {
                            for (int i = photos.size() - 1; i >= 0; i--) {
                                if (photos.get(i).path.equals(path)) {
                                    photos.remove(i);
                                }
                            }
                        } else if (photos.size() < max) {
                            photos.add(new Photo(path));
                        } else {
                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (photos.isEmpty()) {
                            listener.onCancel();
                        } else {
                            listener.onResult(photos, false);
                        }
                    }
                })
                .show();
    }

    private static void findPictures(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPictures(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(file);
            }
        }
    }

    public interface OnSelectListener {
        void onResult(ArrayList<Photo> photos, boolean isOriginal);

        void onCancel();
    }
}

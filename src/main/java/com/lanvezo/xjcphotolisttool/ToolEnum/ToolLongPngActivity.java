/*
 * Lets the user pick pictures, keeps copies of them in the app's folder, lists the copies numbered
 * in a grid and, on start, stacks them into one PNG. Control runs from onCreate through the
 * storage-permission request to OpenPhone, whose picker result copies each picture and appends its
 * path to mPathList before showGrideView rebuilds the grid. mPathList is the shared state: the
 * adapter, the preview's delete and mergeMethod all read it, and its order is both the tile
 * numbering and the stacking order. A refused permission, a cancelled picker or removing the last
 * picture closes the screen.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.Activity.BaseActivity;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.R;
import com.lanvezo.xjcphotolisttool.Util.ClickUtils;
import com.lanvezo.xjcphotolisttool.Util.ImgUtil;
import com.lanvezo.xjcphotolisttool.Util.LayoutDialogUtil;
import com.lanvezo.xjcphotolisttool.Util.TimeUtils;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 长图合并：选择的图片按顺序从上到下拼成一张图，每张缩放到同一宽度（最宽那张的宽度）
 */
public class ToolLongPngActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;
    TextView mBtStart;
    /**
     * Paths of the copies, in the order picked; each pick appends to it, the preview's confirm
     * removes from it, and the grid and the merge read it by index.
     */
    private List<String> mPathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_long);
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdEmpty = findViewById(R.id.id_empty);
        mIdGridview = findViewById(R.id.id_gridview);
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
        // The menu opens the picker again and new picks are appended to the current list, so the
        // limit of 10 applies to each pick rather than to the list as a whole.
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
                OpenPhone(10);
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // The picker opens only after storage access is granted, since the copies are written to
        // external storage; a refusal closes the screen.
        YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
            @Override
            public void result(boolean isOpen, String permission) {
                if (isOpen) {
                    OpenPhone(10);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            mergeMethod();
        }
    }

    /**
     * 合并并保存，记录历史后打开历史页面
     */
    private void mergeMethod() {
        // The first pass decodes every copy and keeps the widest width, e.g. pictures of 40x30 and
        // 80x20 give a width of 80.
        List<Bitmap> bitmapList = new ArrayList<>();
        int width = 0;
        for (String path : mPathList) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bitmapList.add(bitmap);
            width = Math.max(width, bitmap.getWidth());
        }
        int height = 0;
        List<Bitmap> scaledList = new ArrayList<>();
        for (Bitmap bitmap : bitmapList) {
            // Each picture is scaled to that width with its aspect ratio kept; the float cast
            // keeps the fraction until rounding, so 40x30 becomes 30 × 80 / 40 = 60 high, 80x20
            // stays 20 high, and the total height is 80.
            int scaledHeight = Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
            scaledList.add(Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true));
            height += scaledHeight;
        }
        // The output canvas is exactly as tall as the sum of the scaled heights, so the pictures
        // fill it with no gap.
        Bitmap longBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(longBitmap);
        int top = 0;
        for (Bitmap bitmap : scaledList) {
            // Each picture is drawn at the running top offset, which then grows by that picture's
            // height, so each one starts where the one before it ends.
            canvas.drawBitmap(bitmap, 0, top, null);
            top += bitmap.getHeight();
        }
        // The ".png" suffix is what makes ImgUtil.saveBitmpToFile encode as PNG; the file is named
        // after the current time to the millisecond.
        File file = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/长图_" + TimeUtils.createID() + ".png");
        // The folder is created first because a FileOutputStream cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        String outputPath = ImgUtil.saveBitmpToFile(longBitmap, file);
        // The history key is the output path followed by the type string, the same path-plus-type
        // form the tests look records up by.
        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, outputPath + PhotoEnum.Long.toString(), PhotoEnum.Long.toString(),
                outputPath, "", "", TimeUtils.getCurrentTime()));
        ClickUtils.longVibrate(this);
        ToastUtil.success("合并成功！");
        // History opens and this screen finishes, so going back from history does not return here.
        startActivity(new Intent(this, HistoryActivity.class));
        finish();
    }

    /**
     * 列表为空时关闭页面
     */
    private void showGrideView() {
        // A fresh adapter is set on each call, which redraws every tile and renumbers them after a
        // removal; an empty list closes the screen instead.
        if (mPathList.size() > 0) {
            mIdEmpty.setVisibility(View.GONE);
            mIdGridview.setAdapter(new MyGridviewAdapter());
        } else {
            finish();
        }
    }

    private void showImg(final String imgPath) {
        // createDailog has already shown the dialog, so only the image and the two buttons are
        // wired here.
        final Dialog dialog = LayoutDialogUtil.createDailog(this, R.layout.dialog_photo_view);
        PhotoView photoView = dialog.findViewById(R.id.id_img);
        Glide.with(this).load(imgPath).into(photoView);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // List.remove(Object) drops the first entry equal to the path; rebuilding the grid
                // renumbers the rest, and removing the last one closes the screen.
                mPathList.remove(imgPath);
                showGrideView();
            }
        });
    }

    /**
     * Adapter over mPathList; getItem and getItemId return fixed values, and the shown code never
     * looks tiles up by them.
     */
    private class MyGridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View view = View.inflate(ToolLongPngActivity.this, R.layout.item_tool_rename, null);
            RoundedImageView imgView = view.findViewById(R.id.img);
            TextView resultView = view.findViewById(R.id.id_result);
            final String path = mPathList.get(position);
            Glide.with(ToolLongPngActivity.this).load(path).into(imgView);
            // The 1-based label equals the picture's place in the stacked result.
            resultView.setText(String.valueOf(position + 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImg(path);
                }
            });
            return view;
        }
    }

    /**
     * 打开相册，选中的图片复制到 appFlag 文件夹；取消则关闭页面
     */
    private void OpenPhone(int num) {
        // Each picked picture is decoded and re-saved as JPEG at quality 100, named with the time
        // ID plus "_" and its index in this pick, so pictures of one pick get distinct names;
        // entries with an empty path are skipped.
        YYChoseSDK.getInstance(this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                for (int i = 0; i < photos.size(); i++) {
                    String path = photos.get(i).path;
                    if (!TextUtils.isEmpty(path)) {
                        File toFile = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + i + ".jpg");
                        toFile.getParentFile().mkdirs();
                        mPathList.add(ImgUtil.saveBitmpToFile(BitmapFactory.decodeFile(path), toFile));
                    }
                }
                // Called once after the loop; if nothing was added and the list is still empty,
                // the screen closes.
                showGrideView();
            }

            @Override
            public void onCancel() {
                // This also closes the screen when the picker was opened from the menu with
                // pictures already listed.
                finish();
            }
        });
    }
}

/*
 * Lets the user pick photos, copies each into the app's folder on external storage, and renames
 * the copies by replacing every occurrence of one text in the file name with another. Both texts
 * come from two edit fields; each change rebuilds the grid, whose rows preview the name with the
 * replaced parts in red. Starting a run checks that neither text is empty and queues a copy of
 * mPathList in mTaskList. taskMethod then renames the files one at a time on the UI thread,
 * records each in the history store and swaps the new path into mPathList. When the queue is empty
 * it opens HistoryActivity.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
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
import com.youyi.yyviewsdklibrary.View.MyEditView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RenameActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;
    MyEditView mIdEditSrc;
    MyEditView mIdEditDes;
    TextView mBtStart;

    // 是否开始任务
    private boolean mStartTask = false;
    private static final String TAG = "ImgActivity";
    /**
     * Paths of the copies shown in the grid; a successful rename replaces the entry in place with
     * the new path.
     */
    private List<String> mPathList;
    /**
     * Queue for one run, copied from mPathList at the start and drained from the head by
     * taskMethod.
     */
    private List<String> mTaskList;
    /**
     * Text searched for in each name; kept in step with the source field and read by both the
     * preview and the rename.
     */
    private String mSrcValue;
    private String mDesValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_rename);
        initView();

        setTitle();

        // The chooser opens only once storage permission is granted, and refusing it closes the
        // screen; mPathList is created right after this call, before onResume reads it.
        YYPerUtils.sdMIThree(RenameActivity.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
            @Override
            public void result(boolean isOpen, String permission) {
                if (isOpen) {
                    OpenPhone(10);
                } else {
                    finish();
                }
            }
        });

        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }

        // Each text change stores the new value and rebuilds the grid, so the preview follows
        // typing.
        mIdEditSrc.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String text) {
                mSrcValue = text;
                showGrideView();
            }

            @Override
            public void onclick(String text) {

            }
        });
        // Same for the target text, which replaces each occurrence of the source.
        mIdEditDes.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String text) {
                mDesValue = text;
                showGrideView();
            }

            @Override
            public void onclick(String text) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on mPathList having been created in onCreate.
        if (mPathList.size() == 0) {
            mIdEmpty.setVisibility(View.VISIBLE);
        } else {
            mIdEmpty.setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {
                // The menu opens the chooser again; new copies are appended to those already
                // listed.
                OpenPhone(10);
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
    }

    private void startMethod() {
        // The queue is a separate list, so replacing entries of mPathList during the run does not
        // disturb it.
        mTaskList = new ArrayList<>();
        for (String str : mPathList) {
            mTaskList.add(str);
        }

        mStartTask = true;

        showGrideView();

        taskMethod();
    }

    /**
     * Processes the head of the queue and recurses; a file that can't be renamed is reported and
     * skipped, and the run goes on.
     */
    private void taskMethod() {
        // Every step runs synchronously on the UI thread and each file adds one level of
        // recursion, so the screen can only redraw after the whole chain returns.
        if (mTaskList.size() > 0) {
            String inputPath = mTaskList.get(0);
            try {
                File inputFile = new File(inputPath);
                // getFileName keeps the extension, and String.replace swaps every literal
                // occurrence: with source jpg and target png, IMG_jpg.jpg becomes IMG_png.png.
                String newName = getFileName(inputFile).replace(mSrcValue, mDesValue);

                File saveFile = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag);
                if (!saveFile.exists()) {
                    // 如果文件夹不存在，先创建
                    saveFile.mkdirs();
                }
                // 拿到文件
                File fileTemp = new File(inputPath);
                // 创建输出文件
                File file_outPut = new File(fileTemp.getParent(), newName);
                // A missing source, or another file under the new name, is not renamed: nothing is
                // created, overwritten or recorded.
                if (!fileTemp.exists() || (file_outPut.exists() && !file_outPut.equals(fileTemp))) {
                    throw new IOException("重命名失败：" + inputPath);
                }
                // When the new name equals the old one, the file is its own target and nothing is
                // created; otherwise an empty file is made under the new name before the rename.
                if (!file_outPut.exists()) {
                    new File(file_outPut.getParent()).mkdirs();
                    file_outPut.createNewFile();
                }

                // The output stays in the input's own folder. A failed rename removes the empty
                // file made above.
                if (!new File(inputPath).renameTo(file_outPut)) {
                    file_outPut.delete();
                    throw new IOException("重命名失败：" + inputPath);
                }
                String outputPath = file_outPut.getAbsolutePath();

                // 保存历史数据
                HistoryBeanSqlUtil.getInstance().add(
                        new HistoryBean(null
                                , outputPath + PhotoEnum.Rename.toString()
                                , PhotoEnum.Rename.toString()
                                , outputPath
                                , ""
                                , ""
                                , TimeUtils.getCurrentTime()));

                // mPathList follows the renamed file.
                mPathList.set(mPathList.indexOf(inputPath), outputPath);
                // The refresh comes after the list update so the row shows the new name.
                showGrideView();

                mTaskList.remove(inputPath);

                taskMethod();
            } catch (Exception e) {
                // A file that failed before its entry was replaced keeps its old path in
                // mPathList.
                e.printStackTrace();
                ToastUtil.err("处理失败：" + new File(inputPath).getName());
                mTaskList.remove(inputPath);
                taskMethod();
            }
        } else {
            // Runs once the queue is empty; clears mStartTask and opens the history screen.
            ClickUtils.longVibrate(RenameActivity.this);
            ToastUtil.success("操作成功！");
            mStartTask = false;
            showGrideView();
            startActivity(new Intent(RenameActivity.this, HistoryActivity.class));
        }
    }

    /**
     * Returns the whole name with its extension, so a replacement can also change the extension.
     */
    public String getFileName(File file) {
        return file.getName();
    }

    /**
     * Builds a new adapter on every call, which re-renders every preview. A null or empty list
     * closes the screen, including after the last image is removed.
     */
    private void showGrideView() {
        if (mPathList == null) {
            finish();
            return;
        }
        if (mPathList.size() > 0) {
            mIdEmpty.setVisibility(View.GONE);
            mIdGridview.setAdapter(new MyGridviewAdapter());
        } else {
            finish();
        }
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdEmpty = findViewById(R.id.id_empty);
        mIdGridview = findViewById(R.id.id_gridview);
        mIdEditSrc = findViewById(R.id.id_edit_src);
        mIdEditDes = findViewById(R.id.id_edit_des);
        mBtStart = findViewById(R.id.bt_start);

        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                // The texts are read afresh from the fields; an empty source or target stops here,
                // so a run never replaces an empty string.
                mSrcValue = mIdEditSrc.getText();
                mDesValue = mIdEditDes.getText();
                if (TextUtils.isEmpty(mSrcValue) || TextUtils.isEmpty(mDesValue)) {
                    ToastUtil.warning("内容不能为空！");
                    return;
                }
                startMethod();
                break;
        }
    }

    /**
     * One row per path, showing the file's current name, highlighted once both texts are set.
     */
    private class MyGridviewAdapter extends BaseAdapter {

        public MyGridviewAdapter() {
        }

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
            // A new row view is inflated on every call; convertView is not reused.
            View view = View.inflate(RenameActivity.this, R.layout.item_tool_rename, null);

            RoundedImageView imgView = view.findViewById(R.id.img);
            TextView resultView = view.findViewById(R.id.id_result);

            String path = mPathList.get(position);

            Glide.with(RenameActivity.this)
                    .load(path)
                    .into(imgView);
            File fileTemp = new File(path);
            String tempName = getFileName(fileTemp);
            if (!TextUtils.isEmpty(mSrcValue) && !TextUtils.isEmpty(mDesValue)) {
                // Each occurrence of the source becomes the target wrapped in a red font tag, and
                // the result is parsed as HTML: IMG_001.jpg with source 001 and target A shows
                // IMG_A.jpg with A in red. Only the preview changes; no file is touched.
                tempName = tempName.replace(mSrcValue, "<font color='#FF0000'>" + mDesValue + "</font>");
                resultView.setText(Html.fromHtml(tempName));
            } else {
                resultView.setText(tempName);
            }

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
     * Shows the image large in a dialog; confirming removes the path from the list only, not from
     * storage, and an emptied list then closes the screen.
     */
    private void showImg(String imgPaht) {
        Dialog dialog = LayoutDialogUtil.createDailog(RenameActivity.this, R.layout.dialog_photo_view);
        PhotoView photoView = dialog.findViewById(R.id.id_img);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_sure = dialog.findViewById(R.id.tv_sure);

        Glide.with(RenameActivity.this)
                .load(imgPaht)
                .into(photoView);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPathList.remove(imgPaht);
                showGrideView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开相册
     */
    private void OpenPhone(int num) {
        // The chosen photos are decoded and saved again as new files, so renames act on these
        // copies and the picked files are left as they were.
        YYChoseSDK.getInstance(RenameActivity.this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean ifCamera) {
                List<String> tempList = new ArrayList<>();
                if (photos != null && photos.size() > 0) {
                    for (int i = 0; i < photos.size(); i++) {
                        String tempPath = photos.get(i).path;
                        // Photos without a path are skipped, so the list can grow by fewer entries
                        // than were picked.
                        if (!TextUtils.isEmpty(tempPath)) {
                            // Copies go to the ADSDK.appFlag folder at the external storage root;
                            // the index i is part of the name, so files from one pick differ even
                            // if createID repeats.
                            File toFile = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + i + ".jpg");
                            if (!toFile.getParentFile().exists()) {
                                toFile.getParentFile().mkdirs();
                            }
                            Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                            tempPath = ImgUtil.saveBitmpToFile(bitmap, toFile);
                            tempList.add(tempPath);
                        }
                    }
                }
                // Appending lets repeated picks build up one list.
                mPathList.addAll(tempList);
                // 显示图片
                showGrideView();
            }

            @Override
            public void onCancel() {
                // Cancelling any pick, including one opened from the menu, closes the screen.
                finish();
            }
        });
    }
}

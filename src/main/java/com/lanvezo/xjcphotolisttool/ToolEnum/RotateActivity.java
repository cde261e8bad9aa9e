/*
 * Lets the user pick pictures and copies each into an app folder on external storage. The copies
 * are previewed in a grid, rotated by the seek-bar angle, and on start each copy is rotated off
 * the UI thread and recorded in the history database. The picker opens from onCreate once storage
 * permission is granted, and again from the title-bar menu; each pick appends to mPathList, which
 * the grid adapter reads live. startMethod snapshots mPathList into mTaskList, and taskMethod then
 * works through it one picture at a time, redrawing the grid after each. Whenever showGrideView
 * finds mPathList empty it finishes the activity.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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

public class RotateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImgActivity";
    TextView mBtStart;
    GridView mIdGridview;
    TitleBarView mIdTitleBar;
    SeekBar mIdSeekbar;
    TextView mIdSeekbaValue;
    TextView mIdEmpty;
    private List<String> mPathList;
    /**
     * Rotation angle in degrees, taken from the seek bar; used both for the thumbnails'
     * setRotation and as the angle passed to ImgUtil.rotate.
     */
    private int mProgerssNum;
    /**
     * Queue consumed from its head by taskMethod; a copy of mPathList so that removing finished
     * items does not shrink the grid.
     */
    private List<String> mTaskList;
    /**
     * True while a run is in progress; blocks a second startMethod and switches the adapter into
     * its progress display.
     */
    private boolean mStartTask = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_rotate);
        initView();
        setTitle();
        mProgerssNum = 0;
        // The picker opens only if the permission is granted, asking for up to 10 pictures;
        // refusal closes the screen.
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
        // onResume reads mPathList.size(), so the list must exist before onCreate returns.
        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }
        mIdSeekbar.setProgress(mProgerssNum);
        mIdSeekbaValue.setText(mProgerssNum + "°");
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgerssNum = progress;
                mIdSeekbaValue.setText(mProgerssNum + "°");
                // The adapter is rebuilt on every move so each tile picks up the new angle; with
                // no pictures loaded this finishes the activity.
                showGrideView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the empty hint until at least one picture has been loaded.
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
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {
                // Opens the picker again; its results are appended to the pictures already loaded.
                OpenPhone(10);
            }
        });
    }

    /**
     * 遍历要处理的列表
     */
    private void startMethod() {
        // A run already going is not started a second time.
        if (mStartTask) {
            return;
        }
        // Removals at the end of each step touch only this copy, so the grid keeps every picture
        // while the run goes on.
        mTaskList = new ArrayList<>();
        for (String s : mPathList) {
            mTaskList.add(s);
        }
        mStartTask = true;
        // Redrawn with mStartTask set, so each tile without a history record shows its spinner and
        // is dimmed.
        showGrideView();
        taskMethod();
    }

    /**
     * Takes the head of the queue, rotates and records it off the UI thread, then back on the UI
     * thread removes it and recurses until the queue is empty. A picture that fails is reported
     * and skipped. On empty it vibrates, shows success, opens history and closes this screen.
     */
    private void taskMethod() {
        if (mTaskList.size() > 0) {
            // The path is captured so that both the worker thread and the UI callback act on the
            // same entry; it is later removed by value.
            final String path = mTaskList.get(0);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 读取图像数据
                        Bitmap decodeFile = BitmapFactory.decodeFile(path);
                        // The angle is read when each picture starts, so moving the seek bar
                        // during a run changes it for the pictures not yet processed.
                        String outputPath = ImgUtil.rotate(decodeFile, mProgerssNum, path);
                        // The record id is the output path plus the enum name; the adapter
                        // searches with the input path plus the same suffix, so a tile shows as
                        // done when ImgUtil.rotate returns the path it was given.
                        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, outputPath + PhotoEnum.Rotate.toString(), PhotoEnum.Rotate.toString(), outputPath, "", "", TimeUtils.getCurrentTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.err("处理失败：" + new File(path).getName());
                            }
                        });
                    }
                    // Runs after both success and failure, so a failed picture is still dequeued
                    // and the run continues.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGrideView();
                            // The next thread starts only after this one has finished, so pictures
                            // are processed strictly one at a time.
                            mTaskList.remove(path);
                            taskMethod();
                        }
                    });
                }
            }).start();
        } else {
            //操作成功吧跳转历史
            ClickUtils.longVibrate(RotateActivity.this);
            ToastUtil.success("操作成功！");
            mStartTask = false;
            showGrideView();
            startActivity(new Intent(this, HistoryActivity.class));
            finish();
        }
    }

    /**
     * Returns the name up to its last dot, e.g. "a.b.jpg" gives "a.b"; a name with no dot makes
     * lastIndexOf return -1 and substring throw.
     */
    public String getFileName(File file) {
        String fileName = file.getName();
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Sets a new adapter on every call instead of notifying the existing one; a null or empty list
     * finishes the activity.
     */
    private void showGrideView() {
        if (mPathList == null)
            finish();
        else if (mPathList.size() > 0) {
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
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdSeekbaValue = findViewById(R.id.id_seekba_value);

        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            startMethod();
        }
    }

    /**
     * Confirming removes the picture from mPathList and redraws the grid, which closes the screen
     * if it was the last one; cancelling only dismisses the dialog.
     */
    private void showImg(String imgPaht) {
        Dialog dialog = LayoutDialogUtil.createDailog(RotateActivity.this, R.layout.dialog_photo_view);
        PhotoView photoView = dialog.findViewById(R.id.id_img);
        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        TextView sureView = dialog.findViewById(R.id.tv_sure);

        Glide.with(RotateActivity.this)
                .load(imgPaht)
                .into(photoView);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mPathList.remove(imgPaht);
                showGrideView();
            }
        });
    }

    /**
     * Reads mPathList directly and inflates a fresh item view on every getView call, without
     * reusing the recycled view.
     */
    private class MyGridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View mView = View.inflate(RotateActivity.this, R.layout.item_tool_rotate, null);
            RoundedImageView mImg = mView.findViewById(R.id.img);
            ProgressBar mIdProgress = mView.findViewById(R.id.id_progress);
            TextView mIdResult = mView.findViewById(R.id.id_result);

            String imgPath = mPathList.get(i);
            Glide.with(RotateActivity.this)
                    .load(imgPath)
                    .into(mImg);

            //找出状态
            HistoryBean bean = HistoryBeanSqlUtil.getInstance().searchByID(imgPath+PhotoEnum.Rotate.toString());
            mImg.setRotation(mProgerssNum);
            // During a run, a tile with a record is opaque and shows its result mark, while one
            // without is dimmed to 0.2 with a spinner. When idle, no spinner shows, and the mark
            // reflects any existing record.
            if (mStartTask) {
                mIdProgress.setVisibility(View.VISIBLE);
                if (bean != null){
                    mIdProgress.setVisibility(View.GONE);
                    mImg.setAlpha(1.0f);
                    mIdResult.setVisibility(View.VISIBLE);
                }else {
                    mIdProgress.setVisibility(View.VISIBLE);
                    mImg.setAlpha(0.2f);
                    mIdResult.setVisibility(View.INVISIBLE);
                }
            } else {
                mIdProgress.setVisibility(View.GONE);
                mImg.setAlpha(1.0f);
                if (bean != null) {
                    mIdResult.setVisibility(View.VISIBLE);
                } else {
                    mIdResult.setVisibility(View.INVISIBLE);
                }
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImg(imgPath);
                }
            });

            return mView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void OpenPhone(int count) {
        //开启选择图片
        YYChoseSDK.getInstance(this).chosePic(false, count, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                List<String> mList = new ArrayList<>();
                if (photos != null) {
                    if (photos.size() > 0) {
                        for (int i = 0; i < photos.size(); i++) {
                            Photo photo = photos.get(i);
                            String path = photo.path;
                            if (!TextUtils.isEmpty(path)) {
                                // The index i keeps file names apart within one pick; parent
                                // folders are created if they are missing.
                                File toFile = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + i + ".jpg");
                                if (!toFile.getParentFile().exists()) {
                                    toFile.getParentFile().mkdirs();
                                }
                                // 读取图像数据
                                Bitmap decodeFile = BitmapFactory.decodeFile(path);
                                //保存Bitmap
                                String s = ImgUtil.saveBitmpToFile(decodeFile, toFile);
                                mList.add(s);
                            }
                        }
                    }
                }


                // Appended, so repeated picks accumulate in the grid.
                mPathList.addAll(mList);
                showGrideView();
            }

            @Override
            public void onCancel() {
                // Cancelling the picker closes the screen, even if pictures were already loaded.
                finish();
            }
        });

    }
}

/*
 * Lets the user pick photos, copies each into the app's folder on external storage, and compresses
 * the copies one after another at the percentage set on a seek bar. mPathList holds the copied
 * paths shown in the grid. Starting a run copies that list into mTaskList, which taskMethod drains
 * from the head. Each image gets a worker thread, whose end hands back to the UI thread to refresh
 * the grid and start the next. Each compressed result is recorded through HistoryBeanSqlUtil, and
 * the grid adapter looks those records up to mark finished rows.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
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

public class PressListActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView mIdTitleBar;
    TextView mIdEmpty;
    GridView mIdGridview;
    SeekBar mIdSeekbar;
    TextView mIdSeekbaValue;
    TextView mBtStart;

    // 是否开始任务
    private boolean mStartTask = false;
    private static final String TAG = "ImgActivity";
    /**
     * Paths of the copies made in OpenPhone, in pick order; the grid shows exactly this list, and
     * removing its last entry closes the screen through showGrideView.
     */
    private List<String> mPathList;
    /**
     * Queue for one run, filled from mPathList when the run starts; taskMethod removes each entry
     * after handling it.
     */
    private List<String> mTaskList;
    /**
     * Percentage passed to ImgUtil.press; the worker reads it as it starts each image, so moving
     * the seek bar during a run affects the images not yet begun.
     */
    private int mProgerssNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_press);
        initView();

        setTitle();
        mProgerssNum = 80;

        // The chooser opens only once storage permission is granted, and refusing it closes the
        // screen; mPathList is created right after this call, before onResume reads it.
        YYPerUtils.sdMIThree(PressListActivity.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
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
        // 默认设置是80
        mIdSeekbar.setProgress(mProgerssNum);
        // The change listener is attached only after setProgress, so the label is written here by
        // hand; from then on the listener keeps it in step with the bar.
        mIdSeekbaValue.setText(mProgerssNum + "%");
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgerssNum = progress;
                mIdSeekbaValue.setText(mProgerssNum + "%");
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
        // A run already going is not started a second time.
        if (mStartTask) {
            return;
        }
        // The queue is a separate copy, so taking an image out of the grid during a run leaves it
        // in the queue.
        mTaskList = new ArrayList<>();
        for (String str : mPathList) {
            mTaskList.add(str);
        }

        // Set before the refresh so the adapter draws every row in its running state.
        mStartTask = true;

        showGrideView();

        taskMethod();
    }

    /**
     * Processes the head of the queue off the UI thread, then back on the UI thread recurses, one
     * image at a time. If a step throws, that image is reported and skipped, and the run goes on.
     */
    private void taskMethod() {
        if (mTaskList.size() > 0) {
            // The head stays queued until the UI-thread step below removes it, so only one image
            // is in flight at a time.
            final String inputPath = mTaskList.get(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decoding and compression run here, off the UI thread.
                        String outputPath = ImgUtil.press(BitmapFactory.decodeFile(inputPath), mProgerssNum, inputPath);
                        // 保存历史数据
                        HistoryBeanSqlUtil.getInstance().add(
                                new HistoryBean(null
                                        , outputPath + PhotoEnum.Press.toString()
                                        , PhotoEnum.Press.toString()
                                        , outputPath
                                        , ""
                                        , ""
                                        , TimeUtils.getCurrentTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure prints the stack trace and shows a toast with the file name;
                        // the step below still runs, so the image leaves the queue and the run
                        // continues.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.err("处理失败：" + new File(inputPath).getName());
                            }
                        });
                    }
                    // Refresh, removal and the next step are posted to the UI thread because the
                    // adapter and mTaskList are used there; the images are handled one after
                    // another, each on its own short-lived thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGrideView();

                            // remove(Object) drops the first equal entry, which is the head just
                            // handled, even if the same path appears twice.
                            mTaskList.remove(inputPath);

                            taskMethod();
                        }
                    });
                }
            }).start();
        } else {
            // Reached when the queue is empty; clearing mStartTask before the refresh lets the
            // grid drop its progress spinners.
            ClickUtils.longVibrate(PressListActivity.this);
            ToastUtil.success("压缩成功！");
            mStartTask = false;
            showGrideView();
            startActivity(new Intent(PressListActivity.this, HistoryActivity.class));
        }
    }

    /**
     * Opens the system document picker starting at the app's folder on primary storage; the
     * slashes around ADSDK.appFlag are written as %2f because they sit inside the document id of
     * the URI. Any exception is only printed.
     */
    private void openFolder() {
        try {
            String fileName = "%2f" + ADSDK.appFlag + "%2f";
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + fileName);

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            startActivity(Intent.createChooser(intent, "选择浏览工具"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name without its last extension, e.g. photo.min.jpg gives photo.min.
     */
    public String getFileName(File file) {
        String fileName = file.getName();
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Builds a new adapter on every call, so each refresh re-runs getView and its history lookups
     * for every row. A null or empty list closes the screen, including after the last image is
     * removed.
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
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdSeekbaValue = findViewById(R.id.id_seekba_value);

        mBtStart = findViewById(R.id.bt_start);

        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                startMethod();
                break;
        }
    }

    /**
     * One row per entry of mPathList; each row's state comes from mStartTask and the history
     * record found for its path.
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
            View view = View.inflate(PressListActivity.this, R.layout.item_tool_press, null);

            RoundedImageView imgView = view.findViewById(R.id.img);
            ProgressBar progressBar = view.findViewById(R.id.id_progress);
            TextView resultView = view.findViewById(R.id.id_result);

            String path = mPathList.get(position);
            Glide.with(PressListActivity.this)
                    .load(path)
                    .into(imgView);

            // A row counts as done when a history record whose id is the path followed by the
            // Press name exists.
            HistoryBean historyBeanTemp = HistoryBeanSqlUtil.getInstance().searchByID(path + PhotoEnum.Press.toString());
            // During a run, done rows show at full opacity with the result label, and the others
            // are dimmed to 0.2 behind a spinner; outside a run no spinner shows and the label
            // alone marks done rows.
            if (mStartTask) {
                // 开始执行任务
                progressBar.setVisibility(View.VISIBLE);
                if (historyBeanTemp != null) {
                    progressBar.setVisibility(View.GONE);
                    imgView.setAlpha(1f);
                    resultView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    imgView.setAlpha(0.2f);
                    resultView.setVisibility(View.INVISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                imgView.setAlpha(1f);
                if (historyBeanTemp != null) {
                    resultView.setVisibility(View.VISIBLE);
                } else {
                    resultView.setVisibility(View.INVISIBLE);
                }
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
        Dialog dialog = LayoutDialogUtil.createDailog(PressListActivity.this, R.layout.dialog_photo_view);
        PhotoView photoView = dialog.findViewById(R.id.id_img);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_sure = dialog.findViewById(R.id.tv_sure);

        Glide.with(PressListActivity.this)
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
        // The chosen photos are decoded and saved again as new files, so later steps work on these
        // copies and the picked files are left as they were.
        YYChoseSDK.getInstance(PressListActivity.this).chosePic(false, num, new YYChoseSDK.OnSelectListener() {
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

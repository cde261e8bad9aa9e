/*
 * Converts a batch of images to another format. Picked images are saved again as JPEG copies in
 * the app folder on external storage and listed in a grid. On start they are converted one at a
 * time to the format chosen with the radio buttons. mPathList holds the grid's images, mTaskList
 * is a copy used as the work queue, mStartTask marks a running batch, and mType holds the output
 * extension. Each finished image gets a history record keyed by its output path, and the grid
 * adapter looks these records up to mark tiles as done. When the queue is empty, the output folder
 * is offered in a document picker.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.Activity.BaseActivity;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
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
 * 批量转换图片格式
 * 单条任务转换结束保存数据
 *
 * 全部转换结束，提示并打开输出目录
 */
public class FormateListActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView mIdTitleBar;
    private TextView mIdEmpty;
    private GridView mIdGridview;
    private RadioButton mBtPng;
    private RadioButton mBtJpeg;
    private RadioButton mBtWebp;
    private TextView mBtStart;

    private List<String> mTaskList;//保存需要执行分析的任务的路径
    private List<String> mPathList;//保存数据，手动添加的照片、任务列表
    /**
     * True from start until the queue empties; it blocks a second start and switches getView to
     * the in-progress display.
     */
    private boolean mStartTask=false;
    /**
     * The extension being written, by which a tile finds the record of its converted file.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_formate);
        initView();
        setTitle();

        // Permission is asked first: once it is granted the picker opens with 10 as its size
        // argument, and a refusal closes the screen.
        YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
            @Override
            public void result(boolean isOpen, String permission) {
                if(isOpen){
                    OpenPhone(10);
                }else{
                    finish();
                }
            }
        });
        // Created here because onResume and the picker callback use the list without a null check.
        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The empty label shows until at least one image is listed.
        if (mPathList.size() == 0) {
            mIdEmpty.setVisibility(View.VISIBLE);
        } else {
            mIdEmpty.setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {
                // The title bar menu opens the picker again, and new picks are added to the
                // current list.
                OpenPhone(10);
            }
        });
    }
    private void startMethod() {
        // A run already going is not started a second time.
        if (mStartTask) {
            return;
        }
        // The queue is a copy, so finished items leave it while the grid list keeps every tile.
        mTaskList=new ArrayList<>();
        for (String path : mPathList) {
            mTaskList.add(path);
        }
        mStartTask=true;
        // The grid is redrawn with mStartTask already true, so tiles without a record show the
        // spinner.
        showGrideView();
        taskMethod();
    }
    /**
     * Converts the queue head off the UI thread and then, back on the UI thread, calls itself, one
     * image per call. An empty queue ends the run: vibrate, toast, clear the flag, open the output
     * folder. An image that fails is reported and skipped, and the run goes on.
     */
    private void taskMethod() {
        if (mTaskList.size()>0) {
            final String path = mTaskList.get(0);

            // JPEG is the default when no button is checked. The selection is read again for each
            // image, so changing it during a run affects the images still queued.
            Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
            mType="jpeg";
            if(mBtJpeg.isChecked()){
                format= Bitmap.CompressFormat.JPEG;
            }
            if(mBtPng.isChecked()){
                format= Bitmap.CompressFormat.PNG;
                mType="png";
            }
            if(mBtWebp.isChecked()){
                format= Bitmap.CompressFormat.WEBP;
                mType="webp";
            }
            final Bitmap.CompressFormat outFormat=format;

            // The output is the source name without its extension plus mType, in the app folder: a
            // source 123_0.jpg with PNG chosen becomes 123_0.png there.
            final String fileName=getFileName(new File(path));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory()+"/"+ ADSDK.appFlag);
                        if(!dir.exists()){
                            dir.mkdirs();
                        }
                        File file = new File(Environment.getExternalStorageDirectory()+"/"+ ADSDK.appFlag,fileName+"."+mType);
                        if (!file.exists()){
                            new File(file.getParent()).mkdirs();
                            file.createNewFile();
                        }
                        // Decoding and encoding run on this worker thread; the UI is only touched
                        // through runOnUiThread.
                        final Bitmap bitmap=BitmapFactory.decodeFile(path);
                        String result=ImgUtil.formate(bitmap, outFormat, file.getAbsolutePath());
                        // The record id is the returned path plus the enum name. getView looks
                        // records up by the same path, made from its tile path and mType, plus
                        // the same suffix, so both strings match for a tile to show as done.
                        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null,result+ PhotoEnum.Formate.toString(), PhotoEnum.Formate.toString(),
                                result, "", "", TimeUtils.getCurrentTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.err("处理失败：" + new File(path).getName());
                            }
                        });
                    }
                    // The next call starts from this UI-thread callback after the worker finishes,
                    // so only one conversion thread runs at a time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGrideView();

                            // remove(Object) drops the first equal path, so a path listed twice is
                            // converted twice, once per entry.
                            mTaskList.remove(path);
                            taskMethod();
                        }
                    });
                }
            }).start();

        } else {
            ClickUtils.longVibrate(this);
            ToastUtil.success("转换成功！");
            mStartTask=false;
            showGrideView();
            openFolder();
        }
    }
    /**
     * Builds an external-storage documents URI for primary:/appFlag/, with %2f as encoded slashes,
     * and passes it as EXTRA_INITIAL_URI so the document picker can open in the output folder. Any
     * exception is only logged.
     */
    private void openFolder() {
        try{
            String srcPath="%2f"+ADSDK.appFlag+"%2f";
            final Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:"+srcPath);
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            startActivity(Intent.createChooser(intent, "选择浏览工具"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Cuts at the last dot: a.b.jpg gives a.b. For a name with no dot, lastIndexOf returns -1 and
     * substring throws.
     */
    public String getFileName(File file){
        String name = file.getName();

        return name.substring(0,name.lastIndexOf("."));
    }
    /**
     * A new adapter rebuilds every tile, so each one rereads its state. An empty list closes the
     * screen, so removing the last image ends it too.
     */
    private void showGrideView() {
        if (mPathList == null) {
            finish();
        } else {
            if (mPathList.size() > 0) {
                mIdEmpty.setVisibility(View.GONE);
                mIdGridview.setAdapter(new MyGridviewAdapter());
            } else {
                finish();
            }
        }
    }
    /**
     * Preview dialog for a tile; confirming removes that path from the grid list. mTaskList is a
     * separate copy, so during a run a removed image is still converted.
     */
    private void showImg(final String imgPath) {
        final Dialog dialog = LayoutDialogUtil.createDailog(this, R.layout.dialog_photo_view);

        PhotoView img=dialog.findViewById(R.id.id_img);
        TextView mTvCancel=dialog.findViewById(R.id.tv_cancel);
        TextView mTvSure=dialog.findViewById(R.id.tv_sure);

        Glide.with(this).load(imgPath).into(img);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mPathList.remove(imgPath);
                showGrideView();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each picked photo is decoded and saved again as a JPEG named TimeUtils.createID() plus "_"
     * and its pick index, so names within one pick differ. Empty paths are skipped. The grid and
     * the converter use the saved copies, not the originals.
     */
    private void OpenPhone(int size) {
        YYChoseSDK.getInstance(this).chosePic(false, size, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> list, boolean isOriginal) {
                List<String> strings = new ArrayList<>();
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i).path;
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(Environment.getExternalStorageDirectory(), "/" + ADSDK.appFlag + "/" + TimeUtils.createID() + "_" + i + ".jpg");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        String result = ImgUtil.saveBitmpToFile(bitmap, file);
                        strings.add(result);
                    }
                }
                mPathList.addAll(strings);
                showGrideView();
            }

            // Cancelling the picker closes the screen, even when it was reopened from the title
            // bar with images already listed.
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdEmpty = findViewById(R.id.id_empty);
        mIdGridview = findViewById(R.id.id_gridview);
        mBtPng = findViewById(R.id.bt_png);
        mBtJpeg = findViewById(R.id.bt_jpeg);
        mBtWebp = findViewById(R.id.bt_webp);
        mBtStart = findViewById(R.id.bt_start);

        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_start:
                startMethod();
                break;
        }
    }

    private class MyGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPathList.size();
        }

        /**
         * Placeholders: getView reads mPathList directly.
         */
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

            // A new view is inflated on every call; the recycled view is ignored.
            View v = View.inflate(FormateListActivity.this, R.layout.item_tool_formate, null);

            RoundedImageView img = v.findViewById(R.id.img);
            ProgressBar mIdProgress = v.findViewById(R.id.id_progress);
            TextView mIdResult = v.findViewById(R.id.id_result);

            String imgPath = mPathList.get(i);
            Glide.with(FormateListActivity.this).load(imgPath).into(img);

            // State is read from the database on every call, by the converted file's path. A record
            // means the image is done: full opacity and the result mark. During a run, no record
            // means a spinner at 20% opacity.
            HistoryBean bean = HistoryBeanSqlUtil.getInstance().searchByID(new File(Environment.getExternalStorageDirectory()+"/"+ ADSDK.appFlag,
                    getFileName(new File(imgPath))+"."+mType).getAbsolutePath() + PhotoEnum.Formate.toString());
            // Before the first run mType is null, so the key is built with a .null extension.
            // Records persist across runs, so a tile whose output exists from an earlier
            // conversion shows the mark while idle.
            if (mStartTask) {
                mIdProgress.setVisibility(View.VISIBLE);

                if (bean != null) {
                    mIdProgress.setVisibility(View.GONE);
                    img.setAlpha(1f);
                    mIdResult.setVisibility(View.VISIBLE);
                } else {
                    mIdProgress.setVisibility(View.VISIBLE);
                    img.setAlpha(0.2f);
                    mIdResult.setVisibility(View.INVISIBLE);
                }
            } else {
                // While idle every tile is fully opaque; only the mark shows whether an output
                // record exists.
                mIdProgress.setVisibility(View.GONE);
                img.setAlpha(1f);
                if (bean != null) {
                    mIdResult.setVisibility(View.VISIBLE);
                } else {
                    mIdResult.setVisibility(View.INVISIBLE);
                }
            }

            // Tapping a tile opens the preview, where it can be removed from the list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImg(imgPath);
                }
            });
            return v;
        }
    }
}

/*
 * Shows the saved history records as a full-screen pager where the user can share, inspect or
 * delete the image on the current page. setViewPager loads the records, reverses them, and builds
 * a fragment list that is kept index for index with mImglist. mPosition starts from the "position"
 * extra and is updated by the page listener. onClick and delPosition use it as the one index into
 * both lists. delPosition removes the same index from both lists and rebuilds the adapter, so the
 * two lists stay in step.
 */
package com.lanvezo.xjcphotolisttool.ImgDeving;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvezo.xjcphotolisttool.AD.MyApp;
import com.lanvezo.xjcphotolisttool.Activity.BaseActivity;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.R;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseImg007 extends BaseActivity implements View.OnClickListener{
    ImageView mIdClose;
    TextView mTvStep;
    ViewPager mIdViewPager;
    LinearLayout mBtShare;
    LinearLayout mBtDetail;
    LinearLayout mBtDel;
    /**
     * Index of the visible page into both mImglist and mFragmentArrayList; share, detail and
     * delete all read it, so it must follow the pager.
     */
    private int mPosition;

    private List<Fragment> mFragmentArrayList;
    private MyPagerAdpater mAdpater;
    private List<HistoryBean> mImglist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_browse_imglist);
        initView();

        //  隐藏导航栏和状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Read before setViewPager, which opens the pager at this index; without the extra the
        // first page shows.
        mPosition=getIntent().getIntExtra("position",0);

        // Deleting needs a long press: a plain click on this button reaches onClick, which has no
        // case for it, so a short tap does nothing.
        mBtDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delPosition();
                return true;
            }
        });
        setViewPager();
    }
    /**
     * Deletes the current image file and its record, then updates the pager. On the first page the
     * activity just closes and the lists are left as they are. Otherwise both lists drop the same
     * index, and a fresh adapter makes the pager reread the shorter list. The view then steps back
     * one page. Example: on page 3 of 5 (mPosition 2), index 2 is removed, index 1 shows, and the
     * counter reads 2/4.
     */
    public void delPosition(){
        Log.d("BrowseImgListActivity","mPosition:"+mPosition);
        if(mImglist.isEmpty()){
            return;
        }
        HistoryBean bean = mImglist.get(mPosition);
        File file=new File(bean.getImgPathSrc());
        // A missing file is skipped; the record is deleted either way.
        if(file.exists()){
            file.delete();
        }
        HistoryBeanSqlUtil.getInstance().delByID(bean.getHistoryID());
        if(mPosition==0){
            finish();
        }else{
            mFragmentArrayList.remove(mPosition);
            mImglist.remove(mPosition);
            mAdpater = new MyPagerAdpater(getSupportFragmentManager());
            mIdViewPager.setAdapter(mAdpater);
            mPosition--;
            mIdViewPager.setCurrentItem(mPosition,false);
            mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
        }
    }
    private void setViewPager() {
        // The order searchAll returns is reversed before paging, and the "position" extra indexes
        // into this reversed order.
        mImglist= HistoryBeanSqlUtil.getInstance().searchAll();
        Collections.reverse(mImglist);
        mFragmentArrayList=new ArrayList<>();
        // delPosition removes matching indexes from this list and mImglist, so it relies on one
        // fragment per record in the same order.
        mFragmentArrayList.addAll(BrowseImg001.ImgFragment.pages(mImglist));
        mAdpater = new MyPagerAdpater(getSupportFragmentManager());
        mIdViewPager.setAdapter(mAdpater);

        mIdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition on the visible page; the counter is one-based, so index 0 of 4
                // pages shows 1/4.
                mPosition = position;
                mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // false jumps without the scroll animation; the counter is also set directly so the text
        // is right even if no page-change callback fires.
        mIdViewPager.setCurrentItem(mPosition,false);
        mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
    }

    private void initView() {
        mIdClose = findViewById(R.id.id_close);
        mTvStep = findViewById(R.id.tv_step);
        mIdViewPager = findViewById(R.id.id_view_pager);
        mBtShare = findViewById(R.id.bt_share);
        mBtDetail = findViewById(R.id.bt_detail);
        mBtDel = findViewById(R.id.bt_del);

        mIdClose.setOnClickListener(this);
        mBtShare.setOnClickListener(this);
        mBtDetail.setOnClickListener(this);
        mBtDel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // With no records only closing works.
        if(mImglist.isEmpty() && v.getId()!=R.id.id_close){
            return;
        }
        switch (v.getId()){
            case R.id.id_close:
                finish();
                break;
            case R.id.bt_share:
                share(mImglist.get(mPosition).getImgPathSrc());
                break;
            case R.id.bt_detail:
                StringBuffer sb = new StringBuffer();
                // The size comes from the file on disk; File.length() gives 0 for a missing file,
                // shown as 0.00B. The time and path come from the record.
                sb.append("大小："+formatFileSize(new File(mImglist.get(mPosition).getImgPathSrc()).length())).append("\n")
                        .append("修改："+mImglist.get(mPosition).getTime()).append("\n")
                        .append("路径："+mImglist.get(mPosition).getImgPathSrc()).append("\n");
                new AlertDialog.Builder(this).setTitle("详情").setMessage(sb.toString()).setPositiveButton("确定", null).show();


                break;
        }
    }
    class MyPagerAdpater extends FragmentPagerAdapter {

        public MyPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the held fragments rather than new ones, so the pager shows exactly what
            // mFragmentArrayList holds.
            return mFragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentArrayList.size();
        }

        // Pages are cached by this id, so it follows the record rather than the position, which
        // shifts after a delete.
        @Override
        public long getItemId(int position) {
            return mFragmentArrayList.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Picks the unit by thresholds of 1024 and always shows two decimals: 500 gives 500.00B, 1536
     * gives 1.50KB, 2097152 gives 2.00MB.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {//Byte
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {//KB
            return df.format(size / 1024f) + "KB";
        } else {//MB
            return df.format(size / 1024f / 1024f) + "MB";
        }
    }

    /**
     * Opens a system chooser to send the image. From Android N on, the file is wrapped in a
     * content URI through the FileProvider authority packageName + ".fileprovider"; earlier
     * versions use a plain file URI. An empty path only shows an error toast.
     */
    private void share(String image) {
        if (TextUtils.isEmpty(image)) {
            ToastUtil.err("分享失败！");
            return;
        }
        File file = new File(image);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            contentUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(image));
        }else{
            contentUri = Uri.fromFile(file);
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //创建分享的Dialog
        share = Intent.createChooser(share, "分享到");
        // createChooser returns a new intent, so the flag is set again on it before starting
        // through MyApp.getContext() rather than this activity.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(share);
    }

    /**
     * Same as share(String), except that the inner intent names an explicit component from pkg and
     * cls before it is wrapped in the chooser.
     */
    private void share(String imagePath, String pkg, String cls) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.err("分享失败！");
            return;
        }
        File file = new File(imagePath);

        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            contentUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider",  new File(imagePath));
        }else{
            contentUri = Uri.fromFile(file);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("image/*");
        shareIntent.setComponent(new ComponentName(pkg, cls));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent = Intent.createChooser(shareIntent, "分享到");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(shareIntent);
    }
}

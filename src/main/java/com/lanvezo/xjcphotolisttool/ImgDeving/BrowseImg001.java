/*
 * Full-screen image browser whose nested ImgFragment also supplies the pages for the other
 * browsing screens. setViewPager reads every record from HistoryBeanSqlUtil, reverses the list and
 * turns each record into an ImgFragment carrying its path, so mImglist and mFragmentArrayList stay
 * parallel under the index mPosition. Each ImgFragment loads its picture with Glide when its view
 * is created. The page-change listener tracks mPosition, which share, detail and delete use to
 * pick the record. A long press on delete erases the file and its row, then finishes or resets the
 * pager one page back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class BrowseImg001 extends BaseActivity implements View.OnClickListener {

    ImageView mIdClose;
    TextView mTvStep;
    ViewPager mIdViewPager;
    LinearLayout mBtShare;
    LinearLayout mBtDetail;
    LinearLayout mBtDel;
    /**
     * Index of the visible page, shared by the pager listener, delete and click handlers; it
     * starts at the "position" extra, defaulting to 0.
     */
    private int mPosition;
    /**
     * Same order as mImglist, so one index addresses both; a removal must be done in both lists at
     * the same index.
     */
    private List<Fragment> mFragmentArrayList;
    private List<HistoryBean> mImglist;

    /**
     * A new instance replaces this after each delete instead of a data-change notification.
     */
    private MyPagerAdpater mAdpater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置页面（布局文件）
        setContentView(R.layout.activity_browse_imglist);
        // Views are bound first because the long-click listener below needs mBtDel.
        initView();

        //隐藏导航栏和状态栏
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        // Taken before setViewPager, which jumps to this index and sets the label; an extra of 3
        // over 8 records opens on the fourth page as "4/8".
        mPosition = this.getIntent().getIntExtra("position", 0);


        // Deletion is bound to a long press only; a short tap on mBtDel reaches onClick, where no
        // case handles it.
        mBtDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                delPosition();
                return true;
            }
        });
        setViewPager();
    }

    /**
     * Deletes the displayed record: image file first, then the database row by history ID, then
     * the two lists. At index 0 the activity just finishes and the lists stay unchanged.
     * Otherwise, with 4 pages at index 1, item 1 leaves both lists, a new adapter is set,
     * mPosition becomes 0 and the label shows "1/3".
     */
    public void delPosition(){
        Log.d("BrowseImgListActivity", "mPosition:" + mPosition);
        // Nothing can be indexed in an empty list, so returning here keeps get() from failing.
        if (mImglist.isEmpty()) {
            return;
        }
        HistoryBean historyBean = mImglist.get(mPosition);
        File file = new File(historyBean.getImgPathSrc());
        if (file.exists()) {
            file.delete();
        }
        // Runs even when the file was missing, so orphaned records can still be removed.
        HistoryBeanSqlUtil.getInstance().delByID(historyBean.getHistoryID());

        //重新刷新数据
        if (mPosition==0){
            //如果是当前位置0，直接关闭
            finish();
        }else {
            mFragmentArrayList.remove(mPosition);
            mImglist.remove(mPosition);
            // Attaching a new adapter makes the ViewPager rebuild its pages from the shortened
            // list; setCurrentItem then moves it to the preceding page.
            mAdpater = new MyPagerAdpater(getSupportFragmentManager());
            mIdViewPager.setAdapter(mAdpater);
            mPosition--;
            mIdViewPager.setCurrentItem(mPosition, false);
            mTvStep.setText((mPosition+1)+"/"+mFragmentArrayList.size());
        }


    }

    private void setViewPager() {

        //从数据库查询数据，并反转顺序
        mImglist = HistoryBeanSqlUtil.getInstance().searchAll();
        // Reversed in place; every index below follows the reverse of searchAll's order.
        Collections.reverse(mImglist);

        mFragmentArrayList = new ArrayList<>();
        // One ImgFragment per record, in record order, so page i shows mImglist.get(i).
        mFragmentArrayList.addAll(ImgFragment.pages(mImglist));

        //设置ViewPager的提供者
        mAdpater = new MyPagerAdpater(getSupportFragmentManager());
        mIdViewPager.setAdapter(mAdpater);

        //监听ViewPager的滚动事件
        mIdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes move mPosition here so the buttons act on the visible page; index 2 of 5
                // shows "3/5".
                mPosition = position;
                mTvStep.setText((mPosition + 1) + "/" + mFragmentArrayList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps without animation. The label is set directly afterwards because onPageSelected is
        // not called if the pager is already on that page, as at index 0.
        mIdViewPager.setCurrentItem(mPosition, false);

        mTvStep.setText((mPosition + 1) + "/" + mFragmentArrayList.size());


    }

    /**
     * Binds the views and routes taps on close, share, detail and delete to this activity's
     * onClick.
     */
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
    public void onClick(View view) {
        // With no records only closing works.
        if (mImglist.isEmpty() && view.getId() != R.id.id_close) {
            return;
        }
        switch (view.getId()) {
            case R.id.id_close:
                finish();
                break;
            case R.id.bt_share:
                // Shares the path stored for the record at mPosition.
                share(mImglist.get(mPosition).getImgPathSrc());
                break;
            case R.id.bt_detail:
                StringBuffer mFileDetail= new StringBuffer();
                // File.length() gives 0 for a missing file, so a lost image shows "0.00B". The
                // time is the record's own field, not read from the disk file.
                mFileDetail.append("大小：").append(formatFileSize(new File(mImglist.get(mPosition).getImgPathSrc()).length())).append("\n")
                        .append("修改：").append(mImglist.get(mPosition).getTime()).append("\n")
                        .append("路径：").append(mImglist.get(mPosition).getImgPathSrc()).append("\n");
                // The null listener makes the button only close the dialog.
                new AlertDialog.Builder(this).setTitle("详情").setMessage(mFileDetail.toString()).setPositiveButton("确定", null).show();
                break;

        }

    }

    /**
     * Divides by 1024 once or twice depending on size and formats with "0.00". For example, 100
     * gives "100.00B", 5120 gives "5.00KB" and 10485760 gives "10.00MB". Anything a gigabyte or
     * larger is still shown in MB.
     */
    public static String formatFileSize(long byteSize) {
        DecimalFormat df=new DecimalFormat("0.00");//格式化小数，不足的补0
        if (byteSize < 1024){//不到1k
            return df.format(byteSize*1.0f)+"B";
        }else if(byteSize < 1024*1024){
            return df.format(byteSize/1024f)+"KB";
        }else{
            return df.format(byteSize/1024f/1024f)+"MB";
        }
    }

    /**
     * Serves the fragments already built in mFragmentArrayList, so the pager's count and order
     * track that list rather than creating pages on demand.
     */
    class MyPagerAdpater extends FragmentPagerAdapter {

        public MyPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentArrayList.get(i);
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
     * One page: the picture at the "path" argument.
     */
    public static class ImgFragment extends Fragment {
        /**
         * One page per record, in the records' order.
         */
        public static List<Fragment> pages(List<HistoryBean> records) {
            // The result preserves the input order, which callers rely on so page i matches record
            // i; an empty input yields an empty list.
            List<Fragment> pages = new ArrayList<>();
            for (HistoryBean bean : records) {
                Bundle bundle = new Bundle();
                // The path is stored in the arguments bundle rather than a field, since a
                // fragment's arguments are restored when the fragment manager recreates it.
                bundle.putString("path", bean.getImgPathSrc());
                Fragment fragment = new ImgFragment();
                fragment.setArguments(bundle);
                pages.add(fragment);
            }
            return pages;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            // Glide loads the image asynchronously and ties the request to this fragment's
            // lifecycle; the bare ImageView itself is the whole page.
            Glide.with(this).load(getArguments().getString("path")).into(imageView);
            return imageView;
        }
    }

    private void share(String imgName) {
        //0,判断图片路径是否为空
        if (TextUtils.isEmpty(imgName)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri imgUri = null;
        File imagefile = new File(imgName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(imgName));
        } else {
            imgUri = Uri.fromFile(imagefile);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.setType("image/*");
        // Both intents get FLAG_ACTIVITY_NEW_TASK because they start through MyApp.getContext(),
        // and Android requires the flag whenever the starting context is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(shareIntent, "分享到");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooserIntent);
    }

    /**
     * Same sequence as the one-argument share, except the send intent is pinned to the given
     * package and activity name; the first argument holds the image path.
     */
    private void share(String lable, String packageName, String activityName) {
        //0,判断图片路径是否为空
        if (TextUtils.isEmpty(lable)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri imgUri = null;
        File imagefile = new File(lable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            imgUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(lable));

        } else {
            imgUri = Uri.fromFile(imagefile);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.setType("image/*");
        // Setting the component restricts the send intent to that single activity.
        shareIntent.setComponent(new ComponentName(packageName, activityName));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(shareIntent, "分享到");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooserIntent);
    }
}

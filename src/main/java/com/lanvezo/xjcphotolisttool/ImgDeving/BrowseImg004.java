/*
 * Shows the app's saved history images as full-screen pages in a ViewPager, with a page counter
 * and buttons to close, share, show details of, or delete the image on screen. onCreate binds the
 * views, reads the starting index from the launching intent, then loads the records, reverses them
 * and builds the page fragments from them. mPosition tracks the visible page and is shared by the
 * page listener, the click handler and the delete routine, which index both lists with it. A
 * delete removes the file and its stored record, then installs a fresh adapter and steps back one
 * page.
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

public class BrowseImg004 extends BaseActivity implements View.OnClickListener {

    ImageView mIdClose;
    TextView mTvStep;
    ViewPager mIdViewPager;
    LinearLayout mBtShare;
    LinearLayout mBtDetail;
    LinearLayout mBtDel;

    /**
     * Index of the page on screen. It is set from the intent, kept current by onPageSelected and
     * decremented by delPosition, and it picks the record used for share, details and delete.
     */
    private int mPosition;
    /**
     * Pages served by the adapter. delPosition removes the same index here and from mImglist, so
     * the two lists must stay index-aligned.
     */
    private List<Fragment> mFragmentArrayList;
    private List<HistoryBean> mImglist;

    private MyPagerAdpater mAdpater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which throws otherwise, so this
        // call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_browse_imglist);
        initView();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Read before setViewPager because that method opens the pager at this index; a missing
        // extra gives 0, the first page.
        mPosition = getIntent().getIntExtra("position", 0);
        // Deleting happens only on a long press. A plain tap on this button reaches onClick, whose
        // switch has no case for it, so nothing happens.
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
     * Deletes the image on screen: its file if present, then its history row by id. On the first
     * page the activity closes; otherwise the entry leaves both lists and the pager moves back one
     * page. Example: with five pages and index 3 shown, four pages remain, mPosition becomes 2 and
     * the counter reads "3/4".
     */
    public void delPosition() {
        Log.d("BrowseImgListActivity", "mPosition:" + mPosition);
        if (mImglist.isEmpty()) {
            return;
        }
        HistoryBean bean = mImglist.get(mPosition);
        File file = new File(bean.getImgPathSrc());
        if (file.exists()) {
            file.delete();
        }
        HistoryBeanSqlUtil.getInstance().delByID(bean.getHistoryID());
        if (mPosition == 0) {
            finish();
        } else {
            mFragmentArrayList.remove(mPosition);
            mImglist.remove(mPosition);
            // A new adapter makes the pager re-read the count and pages from the shortened list.
            mAdpater = new MyPagerAdpater(getSupportFragmentManager());
            mIdViewPager.setAdapter(mAdpater);
            mPosition--;
            mIdViewPager.setCurrentItem(mPosition, false);
            // mPosition + 1 is summed as an int before the string join, so index 2 of 4 pages
            // shows "3/4" rather than "21/4".
            mTvStep.setText(mPosition + 1 + "/" + mFragmentArrayList.size());
        }
    }


    private void setViewPager() {
        mImglist = HistoryBeanSqlUtil.getInstance().searchAll();
        // The list is reversed in place, so index 0 is the last record searchAll returned, and the
        // intent's position is read against this order.
        Collections.reverse(mImglist);

        mFragmentArrayList = new ArrayList<>();
        mFragmentArrayList.addAll(BrowseImg001.ImgFragment.pages(mImglist));
        mAdpater = new MyPagerAdpater(getSupportFragmentManager());
        mIdViewPager.setAdapter(mAdpater);
        mIdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition in step with swipes, so share, details and delete act on the
                // page on screen.
                mPosition = position;
                mTvStep.setText(mPosition + 1 + "/" + mFragmentArrayList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mIdViewPager.setCurrentItem(mPosition, false);
        // The counter is also set here so it is right on first display; position 0 of 5 pages
        // reads "1/5".
        mTvStep.setText(mPosition + 1 + "/" + mFragmentArrayList.size());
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
    public void onClick(View view) {
        // With no records only closing works.
        if (mImglist.isEmpty() && view.getId() != R.id.id_close) {
            return;
        }
        switch (view.getId()) {
            case R.id.id_close:
                finish();
                break;
            case R.id.bt_share://分享
                share(mImglist.get(mPosition).getImgPathSrc());

                break;
            case R.id.bt_detail:


                // Builds a three-line message with the size, time and path of the record on
                // screen. For a missing file, File.length() returns 0, which is shown as "0.00B".
                StringBuffer buffer = new StringBuffer();
                buffer.append("大小：" + formatFileSize(new File(mImglist.get(mPosition).getImgPathSrc()).length())).append("\n")
                        .append("修改：" + mImglist.get(mPosition).getTime()).append("\n")
                        .append("路径：" + mImglist.get(mPosition).getImgPathSrc()).append("\n");
                new AlertDialog.Builder(this).setTitle("详情").setMessage(buffer.toString()).setPositiveButton("确定", null).show();


                break;
            default:
                break;
        }
    }

    /**
     * Formats bytes with two decimals: B below 1024, KB below 1048576 (1024 × 1024), MB above.
     * Example: 1536 / 1024 = 1.5 gives "1.50KB"; 3145728 gives "3.00MB"; 500 gives "500.00B".
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((float) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((float) fileS / 1024) + "KB";
        } else {
            fileSizeString = df.format((float) fileS / 1024 / 1024) + "MB";
        }
        return fileSizeString;
    }

    private void share(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.err("分享失败！");
        } else {
            File imageFile = new File(imagePath);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(imagePath));
            } else {
                imageUri = Uri.fromFile(imageFile);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            // The chooser is started from the application context, not this activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(intent, "分享到");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getContext().startActivity(chooserIntent);
        }

    }


    /**
     * Works like share(String), but fixes the send intent's target to the given package and
     * activity class names before wrapping it in the chooser.
     */
    private void share(String imagePath, String apkName, String activityName) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.err("分享失败！");
        } else {
            File imageFile = new File(imagePath);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(imagePath));
            } else {
                imageUri = Uri.fromFile(imageFile);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            //分享到指定应用程序
            intent.setComponent(new ComponentName(apkName, activityName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(intent, "分享到");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getContext().startActivity(chooserIntent);
        }

    }


    class MyPagerAdpater extends FragmentPagerAdapter {

        public MyPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment instead of creating one. FragmentPagerAdapter calls this
            // only when no fragment is attached under the page's item id.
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

}

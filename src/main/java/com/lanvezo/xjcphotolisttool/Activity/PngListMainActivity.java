/*
 * Builds the home screen: a grid of tools taken from PhotoEnum, a title bar that opens a side
 * drawer or the history screen, and drawer entries for version, agreements, feedback, update,
 * sharing and exit. onCreate finds the views in initView, then sets listeners and the version
 * label in init, then clears the first-run flag. The grid adapter is rebuilt in onResume from
 * PhotoEnum.values(). A tapped tool passes a network check and sometimes an ad before reaching
 * jumpAction. jumpAction either opens the tool directly or first gets storage permission and one
 * picked image, whose path goes to the tool as the "imgPath" extra.
 */
package com.lanvezo.xjcphotolisttool.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.AD.MyApp;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg001;
import com.lanvezo.xjcphotolisttool.R;
import com.lanvezo.xjcphotolisttool.ToolEnum.PhotoEnum;
import com.lanvezo.xjcphotolisttool.ToolEnum.ToolLongPngActivity;
import com.lanvezo.xjcphotolisttool.Util.ActivityUtil;
import com.lanvezo.xjcphotolisttool.Util.DataUtil;
import com.lanvezo.xjcphotolisttool.Util.DebugUtli;
import com.lanvezo.xjcphotolisttool.Util.LayoutDialogUtil;
import com.lanvezo.xjcphotolisttool.Util.PhoneUtil;
import com.lanvezo.xjcphotolisttool.Util.RandomUtil;
import com.youyi.waveviewlibrary.Core.YYWaveView;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.SignEnum;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.youyi.yyviewsdklibrary.YYSDK;

import java.util.ArrayList;

/**
 * 主页
 */
public class PngListMainActivity extends BaseActivity implements View.OnClickListener {

    GridView mIdGridview;
    YYWaveView mMultiWaveHeader;
    TitleBarView mIdTitleBar;
    /**
     * Filled by showMyAction before the adapter is set, because the adapter reads its length and
     * its entries by position.
     */
    private PhotoEnum mPhotoEnums[];
    RoundedImageView mImgUserLogo;
    TextView mIdVersion;
    private LinearLayout mIdBtQuestion;
    LinearLayout mIdBtUpdate;
    TextView mIdServerText;
    LinearLayout mIdServer;
    LinearLayout mIdPrivate;
    LinearLayout mIdLeft;
    DrawerLayout mIdDrawlayout;
    TextView mIdBtExit;
    View mIdServerLine;
    /**
     * Shared by the privacy and service agreement clicks; each click builds a new Intent into it
     * before starting the screen.
     */
    private Intent mIntent;
    private LinearLayout mBtShareList;
    private LinearLayout mBtShareSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: init and the click handlers use the views that initView looks up, so
        // calling them earlier would find null fields.
        initView();
        init();
        initFirstData();

        // Release builds only: a signing certificate that does not match SignEnum.lanvezo makes
        // the app exit right after the screen is built. Debug builds skip this check.
        if (!DebugUtli.isDebugVersion(MyApp.getContext())) {
            //如果不是debug版本
            if (!YYSDK.getInstance().isRightSign(SignEnum.lanvezo)) {
                //如果签名不正确
                MyApp.getInstance().exit();
            }
        }

        // In debug builds a long press on the version label starts three test screens one after
        // another, so the last one started ends up on top.
        if (DebugUtli.isDebugVersion(MyApp.getContext())) {
            //开发环境下长按版本号
            mIdVersion.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActivityUtil.skipActivity(PngListMainActivity.this, BrowseImg001.class);
                    ActivityUtil.skipActivity(PngListMainActivity.this, jcimglistToolActivity001.class);
                    ActivityUtil.skipActivity(PngListMainActivity.this, jiechangimglisttoolDevActivity001.class);
                    return true;
                }
            });
        }

        // Debug builds also open the long-image tool on every creation of this screen, on top of
        // the home grid.
        if (DebugUtli.isDebugVersion(MyApp.getContext())) {
            ActivityUtil.skipActivity(PngListMainActivity.this, ToolLongPngActivity.class);
        }
    }

    private void init() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                // The title bar's back button opens the side drawer from the start edge instead of
                // leaving the screen.
                mIdDrawlayout.openDrawer(Gravity.START);
            }

            @Override
            public void onMenuClick(View v) {
                ActivityUtil.skipActivity(PngListMainActivity.this, HistoryActivity.class);
            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        // getVersion returns an empty string on failure, so the label then shows only the prefix.
        mIdVersion.setText("当前版本：" + getVersion());

    }

    /**
     * 首次运行的数据
     */
    private void initFirstData() {
        // Only clears the first-run flag; nothing else runs on first launch here, and on later
        // launches the condition is false and nothing happens.
        if (DataUtil.getFisrtData(MyApp.getContext())) {
            DataUtil.setFisrtData(MyApp.getContext(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is set on each resume, so coming back from a tool rebuilds the whole grid
        // from PhotoEnum.values().
        showMyAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 邮件反馈
     */
    private void sendMail() {
        try {
            // ACTION_SENDTO with a mailto data URI limits the choice to mail apps. If no app can
            // handle it, startActivity throws, and the catch shows a warning toast instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            StringBuffer sb1 = new StringBuffer();
            sb1.append(getString(R.string.pbb));
            // The body puts brand, model, Android version and the PhoneUtil device identifier
            // between fixed string resources, one value per line.
            sb1.append(PhoneUtil.getBrand() + "\n");
            sb1.append(getString(R.string.pdn));
            sb1.append(PhoneUtil.getModel() + "\n");
            sb1.append("【手机版本】: Android" + PhoneUtil.getSystemVersion() + "\n");
            sb1.append("【用户信息】:" + PhoneUtil.getIMEI(MyApp.getContext()) + "\n");
            sb1.append(getString(R.string.qsn));
            String body = sb1.toString();
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            // The subject is a string resource followed by the current version name, for example
            // "...1.2" when versionName is "1.2".
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bmd) + getVersion());
            intent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(intent);
        } catch (Exception e) {
            YYSDK.toast(YYSDK.YToastEnum.warn, getString(R.string.pnsp));
            e.printStackTrace();
        }
    }

    /**
     * 得到当前的版本号
     *
     * @return
     */
    private String getVersion() {
        try {
            String pkName = this.getPackageName();
            // Flags 0 ask only for basic package info, which is enough to read versionName; any
            // exception falls through to the empty-string return.
            return this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 显示功能列表
     */
    private void showMyAction() {
        mPhotoEnums = PhotoEnum.values();
        mIdGridview.setAdapter(new MyAdapter());
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One grid cell per PhotoEnum constant, in declaration order.
            return mPhotoEnums.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads mPhotoEnums by position
            // directly, so these are not used for display.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no view is
            // reused. Each row gets its own listener that captures that row's enum.
            View view = View.inflate(PngListMainActivity.this, R.layout.item_menu, null);
            RoundedImageView img = view.findViewById(R.id.id_img);
            TextView name = view.findViewById(R.id.id_name);
            final PhotoEnum photoEnum = mPhotoEnums[position];
            name.setText(photoEnum.getName());
            //设置图标
            Glide.with(PngListMainActivity.this).load(photoEnum.getImg()).into(img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check runs first. When offline it stops the tap with a toast,
                    // before any ad or tool is opened.
                    if (!ADSDK.getInstance().isNetworkConnected(MyApp.getContext())) {
                        ToastUtil.warning("请先打开网络");
                        return;
                    }
                    // When ADSDK.mIsGDT is set, the random ad below is skipped and the tool opens
                    // at once.
                    if (ADSDK.mIsGDT) {
                        //如果是广点通
                        jumpAction(photoEnum);
                        return;
                    }
                    // Otherwise an ad is shown only when getRandomNum(1, 6) returns 2. The tool
                    // opens in the ad callback whatever isAD reports, so the jump waits for the ad
                    // to finish.
                    if (RandomUtil.getRandomNum(1, 6) == 2) {
                        //随机展示广告
                        ADSDK.getInstance().showAD(PngListMainActivity.this, false, new ADSDK.OnADFinishListener() {
                            @Override
                            public void result(boolean isAD) {
                                jumpAction(photoEnum);
                            }
                        });
                    } else {
                        jumpAction(photoEnum);
                    }

                }
            });
            return view;
        }
    }

    /**
     * 跳转动作
     *
     * @param photoEnum
     */
    private void jumpAction(final PhotoEnum photoEnum) {
        if (photoEnum.isNeeChosePng()) {
            // Continues only when isOpen is true; a refusal ends the tap with no message.
            YYPerUtils.sdMIThree(PngListMainActivity.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                @Override
                public void result(boolean isOpen, String permission) {
                    if (isOpen) {
                        // The picker is asked for a single photo. On a result, the first photo's
                        // path is sent to the enum's activity class as the "imgPath" extra.
                        // Cancelling does nothing.
                        YYChoseSDK.getInstance(PngListMainActivity.this)
                                .chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                    @Override
                                    public void onResult(ArrayList<Photo> photos, boolean isOri) {
                                        Intent intent = new Intent(PngListMainActivity.this, photoEnum.getCls());
                                        intent.putExtra("imgPath", photos.get(0).path);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }
            });
        } else {//不用选图
            // Tools that need no image open with no extras.
            ActivityUtil.skipActivity(PngListMainActivity.this, photoEnum.getCls());
        }
    }

    private void initView() {
        mIdGridview = findViewById(R.id.id_gridview);
        mMultiWaveHeader = findViewById(R.id.multiWaveHeader);
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mImgUserLogo = findViewById(R.id.img_user_logo);
        mIdVersion = findViewById(R.id.id_version);
        mIdBtUpdate = findViewById(R.id.id_bt_update);
        mIdServerText = findViewById(R.id.id_server_text);
        mIdServer = findViewById(R.id.id_server);
        mIdServerLine = findViewById(R.id.id_server_line);
        mIdPrivate = findViewById(R.id.id_private);
        mIdBtExit = findViewById(R.id.id_bt_exit);
        mIdLeft = findViewById(R.id.id_left);
        mIdDrawlayout = findViewById(R.id.id_drawlayout);
        // Every drawer item and both share buttons route to this activity's onClick, which chooses
        // the action by view id.
        mIdBtUpdate.setOnClickListener(this);
        mIdServer.setOnClickListener(this);
        mIdPrivate.setOnClickListener(this);
        mIdBtExit.setOnClickListener(this);
        mIdBtQuestion = findViewById(R.id.id_bt_question);
        mIdBtQuestion.setOnClickListener(this);
        mBtShareList = findViewById(R.id.bt_share_list);
        mBtShareSdk = findViewById(R.id.bt_share_sdk);
        mBtShareList.setOnClickListener(this);
        mBtShareSdk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_bt_exit:
                // The app exits only when the user confirms; cancelling just closes the dialog.
                LayoutDialogUtil.showSureDialog(PngListMainActivity.this,
                        "温馨提示", "您是否要退出APP?", true, true,
                        "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                            @Override
                            public void result(boolean isOK) {
                                if (isOK) {
                                    MyApp.getInstance().exit();
                                }
                            }
                        });
                break;
            case R.id.id_private:
                //隐私协议
                mIntent = new Intent(PngListMainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《隐私政策》");
                // Both agreements open WebViewActivity with a title and a page under ADSDK.HOST;
                // only the title and the path differ.
                mIntent.putExtra("url", ADSDK.HOST + "/private.html");
                startActivity(mIntent);
                break;
            case R.id.id_server:
                //服务协议
                mIntent = new Intent(PngListMainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《服务协议》");
                mIntent.putExtra("url", ADSDK.HOST + "/server.html");
                startActivity(mIntent);
                break;
            case R.id.id_bt_update:
                //更新版本
                if (ADSDK.nowCheckVersion.startsWith("HW")) {//华为商店
                    ToastUtil.success("已经是最新版本");
                } else {//跳转应用商店
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.err("搜索失败");
                    }
                }
                break;
            case R.id.id_bt_question://邮件反馈
                sendMail();
                break;
            case R.id.bt_share_list:
                //分享列表
                YYSDK.getInstance().jumpShareList(PngListMainActivity.this);
                break;
            case R.id.bt_share_sdk:
                //分享SDK
                YYSDK.getInstance().jumpShareSDK(PngListMainActivity.this);
                break;
        }
    }
}

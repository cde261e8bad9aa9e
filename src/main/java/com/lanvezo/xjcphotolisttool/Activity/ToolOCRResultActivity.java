/*
 * Shows a stored recognition result next to its image and lets the user edit, save, copy or share
 * the text. onCreate reads the "historyID" extra, loads that HistoryBean once and keeps its source
 * image path. onResume reloads the image and reads the bean again to fill the text box. The title
 * bar menu writes the edited text into the bean loaded in onCreate and stores it through
 * HistoryBeanSqlUtil.
 */
package com.lanvezo.xjcphotolisttool.Activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.lanvezo.xjcphotolisttool.AD.MyApp;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.R;
import com.lanvezo.xjcphotolisttool.Util.ClickUtils;
import com.youyi.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.YYSDK;

import java.util.UUID;

public class ToolOCRResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 图片的路径
     */
    private String mImgPath;
    TitleBarView mIdTitleBar;
    EditText mIdResult;
    ScrollView mIdResultLayout;
    View mIdLine;
    PhotoView mIdImg;
    TextView mIdCopy;
    TextView mIdCheck;
    TextView mIdShare;
    /**
     * The key for both lookups: the one-time load in onCreate and the reload on every resume.
     */
    private String mHistoryID;
    /**
     * The instance that the save action changes and stores; it is not refreshed by onResume.
     */
    private HistoryBean mHistoryBean;
    LinearLayout mIdLayout02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_ocr_result);
        initView();
        setTitle();
        mHistoryID = getIntent().getStringExtra("historyID");
        // The image path is taken from the stored record, not from the intent.
        mHistoryBean = HistoryBeanSqlUtil.getInstance().searchByID(mHistoryID);
        mImgPath = mHistoryBean.getImgPathSrc();
    }

    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
                // The phone vibrates on every menu tap. The save and its toast happen only when a
                // record was found.
                ClickUtils.onlyVibrate(MyApp.getContext());
                if (mHistoryBean != null) {
                    // The trimmed text from the box replaces the record's result before it is
                    // stored.
                    String result = "" + mIdResult.getText().toString().trim();
                    mHistoryBean.setResult(result);
                    HistoryBeanSqlUtil.getInstance().add(mHistoryBean);
                    YYSDK.toast(YYSDK.YToastEnum.success, "保存成功！");
                }
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * 分享文本
     */
    private void shareApk(String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("text/plain");
        // createChooser asks the user to pick a share target each time, with the plain-text body
        // as the shared text.
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    @Override
    protected void onResume() {
        // After the base resume, the image is loaded with a new random signature. Because the
        // signature is part of Glide's cache key, the file is read again each time, so changes to
        // an image at the same path show up.
        super.onResume();
        //显示图片
        Glide.with(ToolOCRResultActivity.this)
                .load(mImgPath)
                .apply(new RequestOptions().
                        signature(new ObjectKey(UUID.randomUUID().toString())))
                .into(mIdImg);

        // The result is read from storage again, so each resume replaces unsaved edits in the box
        // with the stored text. If the record is not found, the box is left as it is.
        HistoryBean historyBean = HistoryBeanSqlUtil.getInstance().searchByID(mHistoryID);
        //显示结果
        if (historyBean != null) {
            mIdResult.setText(historyBean.getResult());
        }

    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdResult = findViewById(R.id.id_result);
        mIdResultLayout = findViewById(R.id.id_result_layout);
        mIdLine = findViewById(R.id.id_line);
        mIdImg = findViewById(R.id.id_img);
        mIdCopy = findViewById(R.id.id_copy);
        mIdCheck = findViewById(R.id.id_check);
        mIdShare = findViewById(R.id.id_share);
        mIdLayout02 = findViewById(R.id.id_layout02);

        mIdCopy.setOnClickListener(this);
        mIdCheck.setOnClickListener(this);
        mIdShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_copy:
                //复制
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The trimmed text from the box goes to the clipboard, replacing what was there.
                cmb.setText(mIdResult.getText().toString().trim());
                YYSDK.toast(YYSDK.YToastEnum.success, "已复制到剪切板！");
                break;
            case R.id.id_check:
                //查看照片
                if (mIdImg.getVisibility() == View.VISIBLE) {
                    mIdImg.setVisibility(View.GONE);
                    mIdLine.setVisibility(View.GONE);
                } else {
                    mIdImg.setVisibility(View.VISIBLE);
                    mIdLine.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_share:
                //分享
                shareApk(mIdResult.getText().toString().trim());
                break;
        }
    }
}

/*
 * Previews the picture named by the "imgPath" extra, with watermark text drawn as the background
 * of mIdText, and saves the combined view as a PNG recorded in history. Text, angle, font size,
 * alpha and colour are kept through DataUtil. Each control writes its value there, and showText
 * rebuilds a WaterMarkBg from the stored values, so settings carry over to later visits. onResume
 * pushes the stored values back into the controls. Saving captures mIdSaveLayout's drawing cache,
 * writes it to the app folder on external storage, opens history and closes this screen.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.AD.MyApp;
import com.lanvezo.xjcphotolisttool.Activity.BaseActivity;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.R;
import com.lanvezo.xjcphotolisttool.Util.DataUtil;
import com.lanvezo.xjcphotolisttool.Util.ImgUtil;
import com.lanvezo.xjcphotolisttool.Util.TimeUtils;
import com.youyi.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.LoadingDialog;
import com.youyi.yyviewsdklibrary.View.MyEditView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class ToolWatePngActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ToolWebToPngActivity";
    TextView mIdSetting;
    ImageView mIdImg;
    MyEditView mIdEditView;

    SeekBar mIdSeekbarRotate;
    SeekBar mIdSeekbarSize;
    SeekBar mIdSeekbarAlpha;

    TextView mIdText;
    RelativeLayout mIdSaveLayout;
    View mIdViewColor;
    LinearLayout mIdSettingLayout;
    TitleBarView mIdTitleBar;

    private String mImgPath;
    /**
     * The drawable currently on mIdText; the colour picker changes it in place, so showText must
     * have built it first, which the end of onCreate ensures.
     */
    private WaterMarkBg waterMarkBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_tool_make_water_png);

        initView();
        setTitle();
        mImgPath = getIntent().getStringExtra("imgPath");

        // Memory and disk caches are skipped so the file at mImgPath is always read fresh, then
        // fitted into the view.
        Glide.with(MyApp.getContext())
                .load(mImgPath)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter())
                .into(mIdImg);

        mIdEditView.setOnTextChangeListener(new MyEditView.OnTextChangeListener() {
            @Override
            public void change(String string) {
                // Empty text is never stored, so clearing the field keeps the previous watermark
                // text.
                if (!TextUtils.isEmpty(string)) {
                    DataUtil.setWaterText(MyApp.getContext(), string);
                    showText();
                }
            }

            @Override
            public void onclick(String string) {

            }
        });

        mIdSeekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value is stored as the angle and the preview is redrawn
                // immediately.
                DataUtil.setWaterDegree(MyApp.getContext(), progress);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mIdSeekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DataUtil.setWaterFontSize(MyApp.getContext(), progress);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mIdSeekbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DataUtil.setWaterAlpha(MyApp.getContext(), progress);
                showText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Builds the first WaterMarkBg, which the colour picker callback later relies on.
        showText();
    }

    private void showText() {
        List<String> mList = new ArrayList<>();
        mList.add(DataUtil.getWaterText(MyApp.getContext()));
        waterMarkBg = new WaterMarkBg(ToolWatePngActivity.this, mList, DataUtil.getWaterDegree(MyApp.getContext()), DataUtil.getWaterFontSize(MyApp.getContext()));
        waterMarkBg.setFontColor(DataUtil.getWaterColor(MyApp.getContext()));
        mIdText.setBackgroundDrawable(waterMarkBg);

        int alpha = DataUtil.getWaterAlpha(MyApp.getContext());
        // Stored alpha is divided by 100, so 50 gives a view alpha of 0.5; it fades the whole text
        // view, not just the font colour.
        mIdText.setAlpha(alpha / 100f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Progress values that change here fire the listeners above, which store the same value
        // back and redraw the preview.
        mIdEditView.setText(DataUtil.getWaterText(MyApp.getContext()));
        mIdSeekbarRotate.setProgress(DataUtil.getWaterDegree(MyApp.getContext()));
        mIdSeekbarSize.setProgress(DataUtil.getWaterFontSize(MyApp.getContext()));
        mIdSeekbarAlpha.setProgress(DataUtil.getWaterAlpha(MyApp.getContext()));
        mIdViewColor.setBackgroundColor(DataUtil.getWaterColor(MyApp.getContext()));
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
                // The saved image is whatever the layout currently shows, with the picture and
                // watermark together.
                Bitmap bitmap = viewToBitmap(mIdSaveLayout);
                saveBitmap(bitmap);
            }
        });
    }

    private void saveBitmap(Bitmap bitmap) {
        // The save runs synchronously on the UI thread between showing and hiding this dialog.
        LoadingDialog.show(ToolWatePngActivity.this, LoadingDialog.DialogType.CENTER, true, "");
        try {
            File basedip = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag);
            if (!basedip.exists()) {
                basedip.mkdirs();
            }
            // The output is named "水印_" plus the source name without its extension, e.g. photo.jpg
            // gives 水印_photo.png, so saving the same source again writes to the same file.
            String result = getFileName(new File(mImgPath));
            File targetFile = new File(Environment.getExternalStorageDirectory() + "/" + ADSDK.appFlag, "水印_" + result + ".png");
            if (!targetFile.exists()) {
                new File(targetFile.getParent()).mkdirs();
                targetFile.createNewFile();
            }
            String saveFile = targetFile.getAbsolutePath();

            //保存Bitmap
            ImgUtil.saveBitmpToFile(bitmap, targetFile);
            // The history id is the saved path plus the Water enum name.
            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, saveFile + PhotoEnum.Water.toString(), PhotoEnum.Water.toString(), saveFile, "", "", TimeUtils.getCurrentTime()));

            //隐藏对话框
            LoadingDialog.hidden();
            startActivity(new Intent(ToolWatePngActivity.this, HistoryActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.hidden();
            ToastUtil.err("保存失败！");
        }

    }

    public String getFileName(File file) {
        String fileName = file.getName();
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Returns the view's drawing cache rather than a copy of it, built on demand.
     */
    public static Bitmap viewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdSetting = findViewById(R.id.id_setting);
        mIdImg = findViewById(R.id.id_img);
        mIdText = findViewById(R.id.id_text);
        mIdSaveLayout = findViewById(R.id.id_save_layout);
        mIdEditView = findViewById(R.id.id_edit_view);
        mIdSeekbarRotate = findViewById(R.id.id_seekbar_rotate);
        mIdSeekbarSize = findViewById(R.id.id_seekbar_size);
        mIdSeekbarAlpha = findViewById(R.id.id_seekbar_alpha);
        mIdViewColor = findViewById(R.id.id_view_color);
        mIdSettingLayout = findViewById(R.id.id_setting_layout);

        mIdSetting.setOnClickListener(this);
        mIdViewColor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_setting:
                // Toggles the settings panel between shown and gone.
                if (mIdSettingLayout.getVisibility() == View.VISIBLE) {
                    mIdSettingLayout.setVisibility(View.GONE);
                } else {
                    mIdSettingLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.id_view_color:
                // The picker always opens on red, not on the stored colour.
                YYColorPickerSDK.getInstance().choseColor(ToolWatePngActivity.this, Color.RED, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int color, String text) {
                        DataUtil.setWaterColor(MyApp.getContext(), color);
                        mIdViewColor.setBackgroundColor(color);
                        // The existing drawable is recoloured and set again so the preview
                        // repaints without rebuilding it.
                        waterMarkBg.setFontColor(color);
                        mIdText.setBackgroundDrawable(waterMarkBg);
                    }
                });
                break;
        }
    }
}

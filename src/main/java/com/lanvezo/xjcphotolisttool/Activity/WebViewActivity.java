/*
 * Loads the given page into a WebView under a title bar. The bar's back button closes the whole
 * screen rather than stepping back through the page history.
 */
package com.lanvezo.xjcphotolisttool.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvezo.xjcphotolisttool.R;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

/**
 * 网页：标题来自 "title"，地址来自 "url"
 */
public class WebViewActivity extends BaseActivity {
    TitleBarView mIdTitleBar;
    WebView mIdWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdWebView = findViewById(R.id.id_web_view);
        mIdTitleBar.setTitle(getIntent().getStringExtra("title"));
        // Only back does anything; menu and title taps are ignored.
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        mIdWebView.setWebViewClient(new WebViewClient());
        mIdWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * Stand-in screen for the maker's shared-data and third-party-SDK pages, an online service that
 * can't be had here: it only says what it stands for.
 */
package com.youyi.yyviewsdklibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ShareStandInActivity extends Activity {
    static void start(Activity activity, String text) {
        activity.startActivity(new Intent(activity, ShareStandInActivity.class).putExtra("text", text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        textView.setText(getIntent().getStringExtra("text"));
        setContentView(textView);
    }
}

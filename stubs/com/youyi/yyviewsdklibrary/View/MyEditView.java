/*
 * Stand-in for the maker's MyEditView (com.youyi.yyviewsdklibrary), which is not served: a text
 * field whose listener hears every edit; android:hint is its hint.
 */
package com.youyi.yyviewsdklibrary.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MyEditView extends FrameLayout {
    private final EditText mEditText;
    private OnTextChangeListener mListener;

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context, attrs);
        mEditText.setId(NO_ID);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) mListener.change(s.toString());
            }
        });
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onclick(getText());
            }
        });
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    public interface OnTextChangeListener {
        void change(String text);

        void onclick(String text);
    }
}

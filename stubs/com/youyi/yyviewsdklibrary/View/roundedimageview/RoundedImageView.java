/*
 * Stand-in for the maker's RoundedImageView (com.youyi.yyviewsdklibrary), which is not served: a
 * plain image view.
 */
package com.youyi.yyviewsdklibrary.View.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

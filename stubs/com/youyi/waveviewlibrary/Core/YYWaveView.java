/*
 * Stand-in for the maker's YYWaveView (com.youyi.waveviewlibrary), which is not served: the home
 * screen's header, a plain view with the layout's background.
 */
package com.youyi.waveviewlibrary.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YYWaveView extends View {
    public YYWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

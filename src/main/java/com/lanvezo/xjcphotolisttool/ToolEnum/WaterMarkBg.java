/*
 * Drawable that writes text across its whole bounds in rows turned by a fixed angle, taking the
 * next label of the list for each row and repeating it along the row. Colour, alpha and colour
 * filter all go to the one Paint, so they apply to every label drawn.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.List;

/**
 * 水印背景：把文字按角度旋转后铺满整个区域，字号单位是 sp
 */
public class WaterMarkBg extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mLabels;
    private final int mDegree;

    public WaterMarkBg(Context context, List<String> labels, int degree, int fontSize) {
        mLabels = labels;
        mDegree = degree;
        // The sp size is converted to pixels with the display metrics, so the text follows the
        // user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics()));
    }

    public void setFontColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Rows cover a square as wide as the diagonal, so the turned rows still fill every corner.
        float half = (float) Math.hypot(bounds.width(), bounds.height()) / 2;
        // Rows are spaced 40 px plus the text size; for 300x400 bounds the half-diagonal is 250,
        // so rows run from 250 above the centre to 250 below it.
        float gap = 40 + mPaint.getTextSize();
        canvas.save();
        // Clipping before rotating keeps the turned text inside the bounds; restore undoes both
        // the clip and the turn.
        canvas.clipRect(bounds);
        canvas.rotate(mDegree, bounds.exactCenterX(), bounds.exactCenterY());
        int row = 0;
        for (float y = bounds.exactCenterY() - half; y < bounds.exactCenterY() + half; y += gap, row++) {
            // Labels cycle by row: with two labels the rows alternate between them.
            String label = mLabels.get(row % mLabels.size());
            // The horizontal step is the label's width plus the same gap as between rows.
            float step = mPaint.measureText(label) + gap;
            for (float x = bounds.exactCenterX() - half; x < bounds.exactCenterX() + half; x += step) {
                canvas.drawText(label, x, y, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

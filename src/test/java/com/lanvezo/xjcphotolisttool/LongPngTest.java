/*
 * Checks that the long-picture tool joins the picked pictures top to bottom and stores one record.
 * After that it must vibrate, show a toast, open the history list and close itself.
 */
package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Vibrator;

import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.ToolLongPngActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class LongPngTest extends AppFixture {

    @Test
    public void startJoinsThePicturesTopToBottomAtOneWidth() throws Exception {
        grantStorage();
        writePicture(dcim(), "a.jpg", 40, 30, Color.RED);
        writePicture(dcim(), "b.png", 20, 50, Color.BLUE);
        ToolLongPngActivity tool = Robolectric.buildActivity(ToolLongPngActivity.class).setup().get();
        pick(0, 1);
        tool.findViewById(R.id.bt_start).performClick();

        List<HistoryBean> records = HistoryBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, records.size());
        String path = records.get(0).getImgPathSrc();
        // The single row's ID is the output path plus "Long".
        assertNotNull(HistoryBeanSqlUtil.getInstance().searchByID(path + "Long"));
        assertTrue(path, path.startsWith(appFolder().getAbsolutePath()) && path.endsWith(".png"));
        Bitmap merged = BitmapFactory.decodeFile(path);
        // Each picture is scaled to the widest width, 40: the 20x50 picture doubles to 40x100, so
        // the height is 30 + 100.
        assertEquals(40, merged.getWidth());
        assertEquals(30 + 100, merged.getHeight());
        // The copies are JPEGs, so the colours come back only nearly as written.
        assertTrue(Color.red(merged.getPixel(20, 10)) > 240 && Color.blue(merged.getPixel(20, 10)) < 16);
        // Row 10 lies in the first picture (rows 0 to 29) and row 120 in the second (rows 30 to
        // 129).
        assertTrue(Color.red(merged.getPixel(20, 120)) < 16 && Color.blue(merged.getPixel(20, 120)) > 240);

        Vibrator vibrator = (Vibrator) tool.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("合并成功！", toast());
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
        assertTrue(tool.isFinishing());
    }
}

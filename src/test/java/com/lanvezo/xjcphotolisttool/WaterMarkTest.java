/*
 * Drives the watermark screen under Robolectric, opening it through open on a picture the test
 * writes. The first test sets text, angle, size, opacity and colour through the screen's widgets,
 * then checks the values DataUtil stored, how the overlay's WaterMarkBg draws, and that a second
 * screen on the same picture reads them back. The second presses the menu button and checks the
 * PNG written beside the picture, its history record and the hand-over to HistoryActivity.
 */
package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.ToolWatePngActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.WaterMarkBg;
import com.lanvezo.xjcphotolisttool.Util.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WaterMarkTest extends AppFixture {

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before a test acts on them.
     */
    private ToolWatePngActivity open(File picture) {
        Intent intent = new Intent().putExtra("imgPath", picture.getAbsolutePath());
        return Robolectric.buildActivity(ToolWatePngActivity.class, intent).setup().get();
    }

    /**
     * Draws onto a canvas that notes each turn and each label.
     */
    private static List<String> draw(Drawable drawable, List<Float> turns, List<Integer> colors) {
        List<String> texts = new ArrayList<>();
        // drawText records without drawing, so texts and colors grow in step and colors at index i
        // is the paint colour of label i; rotate records each angle and still turns the canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                turns.add(degrees);
                super.rotate(degrees);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                colors.add(paint.getColor());
            }
        };
        // A Drawable's bounds are empty until set; this gives it the whole 300 by 200 bitmap.
        drawable.setBounds(0, 0, 300, 200);
        drawable.draw(canvas);
        return texts;
    }

    @Test
    public void settingsAreStoredRedrawnAndComeBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ToolWatePngActivity tool = open(writePicture(appFolder(), "photo.jpg", 60, 40, Color.GRAY));
        EditText text = (EditText) child(tool.findViewById(R.id.id_edit_view), 0);
        // Clearing the field after typing must not overwrite the saved text, since the checks
        // below still expect XJC.
        text.setText("XJC");
        text.setText("");
        ((SeekBar) tool.findViewById(R.id.id_seekbar_rotate)).setProgress(45);
        ((SeekBar) tool.findViewById(R.id.id_seekbar_size)).setProgress(12);
        ((SeekBar) tool.findViewById(R.id.id_seekbar_alpha)).setProgress(40);
        // In the colour dialog index 4 is Color.BLUE, so this click should store and show blue.
        tool.findViewById(R.id.id_view_color).performClick();
        latestDialog().getListView().performItemClick(null, 4, 4);
        idle();

        assertEquals("XJC", DataUtil.getWaterText(app));
        assertEquals(45, DataUtil.getWaterDegree(app));
        assertEquals(12, DataUtil.getWaterFontSize(app));
        assertEquals(Color.BLUE, DataUtil.getWaterColor(app));
        View overlay = tool.findViewById(R.id.id_text);
        // Opacity progress 40 is expected to become alpha 0.4, that is, progress divided by 100.
        assertEquals(0.4f, overlay.getAlpha(), 0.001f);
        assertEquals(Color.BLUE, ((ColorDrawable) tool.findViewById(R.id.id_view_color).getBackground()).getColor());

        List<Float> turns = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<String> labels = draw(overlay.getBackground(), turns, colors);
        assertTrue(overlay.getBackground() instanceof WaterMarkBg);
        // More than four labels means the text is tiled; a single recorded turn of 45 means the
        // canvas is rotated once for all labels, not once per label.
        assertTrue(labels.size() > 4);
        for (int i = 0; i < labels.size(); i++) {
            assertEquals("XJC", labels.get(i));
            assertEquals(Color.BLUE, (int) colors.get(i));
        }
        assertEquals(List.of(45f), turns);

        ToolWatePngActivity again = open(new File(appFolder(), "photo.jpg"));
        assertEquals("XJC", ((EditText) child(again.findViewById(R.id.id_edit_view), 0)).getText().toString());
        assertEquals(45, ((SeekBar) again.findViewById(R.id.id_seekbar_rotate)).getProgress());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.id_seekbar_alpha)).getProgress());

        View panel = again.findViewById(R.id.id_setting_layout);
        again.findViewById(R.id.id_setting).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        again.findViewById(R.id.id_setting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void menuSavesWhatIsShownAsPngAndRecordsIt() throws Exception {
        ToolWatePngActivity tool = open(writePicture(appFolder(), "photo.jpg", 60, 40, Color.GRAY));
        assertTrue(shows((ImageView) tool.findViewById(R.id.id_img)));
        idle();
        View preview = tool.findViewById(R.id.id_save_layout);
        assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);

        // Child 2 of the title bar is its menu button, after back and title.
        child(tool.findViewById(R.id.id_title_bar), 2).performClick();
        // The expected name puts a fixed prefix before the picture's name and swaps .jpg for .png.
        File saved = new File(appFolder(), "水印_photo.png");
        BitmapFactory.Options size = size(saved.getPath());
        // The saved PNG must have the preview's laid-out size.
        assertEquals(preview.getWidth(), size.outWidth);
        assertEquals(preview.getHeight(), size.outHeight);
        // The history record is looked up by the file's absolute path with Water appended.
        assertNotNull(HistoryBeanSqlUtil.getInstance().searchByID(saved.getAbsolutePath() + "Water"));
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
        assertTrue(tool.isFinishing());
        assertFalse(saved.length() == 0);
    }
}

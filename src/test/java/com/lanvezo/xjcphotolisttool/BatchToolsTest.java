/*
 * Runs the rotate, format, compress and rename tools end to end: each test grants storage, writes
 * two 40x30 pictures to DCIM, starts a tool and picks both, then checks the copies in the app
 * folder, the history records keyed by path plus type, the tile marks, the toasts and the next
 * screen. start serves tools that finish within the click, and run serves those that work in the
 * background. A picture that fails must be reported by name while the others are still processed.
 */
package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.FormateListActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.PressListActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.RenameActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.RotateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class BatchToolsTest extends AppFixture {

    /**
     * Opens the tool with storage granted and picks two pictures of 40x30.
     */
    private <T extends Activity> T openWithTwoPictures(Class<T> tool) throws Exception {
        // Storage is granted before the tool starts, so its permission result opens the picker,
        // whose dialog pick then answers.
        grantStorage();
        writePicture(dcim(), "a.jpg", 40, 30, Color.RED);
        writePicture(dcim(), "b.jpg", 40, 30, Color.BLUE);
        T activity = Robolectric.buildActivity(tool).setup().get();
        pick(0, 1);
        return activity;
    }

    /**
     * The copies that the grid lists, which are what the tool works on.
     */
    private static List<File> copies(Activity tool) {
        GridView grid = tool.findViewById(R.id.id_gridview);
        // Sorting by name keeps the order the same between calls; the count check fails if the
        // folder holds anything besides the listed copies.
        File[] files = appFolder().listFiles();
        Arrays.sort(files);
        assertEquals(grid.getAdapter().getCount(), files.length);
        return Arrays.asList(files);
    }

    /**
     * Lays the grid out and waits for the first tile's picture.
     */
    private static View firstTile(Activity tool) throws InterruptedException {
        // Idling lays the grid out, so its first child exists.
        idle();
        View tile = ((GridView) tool.findViewById(R.id.id_gridview)).getChildAt(0);
        assertTrue(shows(tile.findViewById(R.id.img)));
        return tile;
    }

    private static void start(Activity tool) {
        // Used by the rename tests, which check the results right after the click.
        tool.findViewById(R.id.bt_start).performClick();
        idle();
    }

    /**
     * Presses start, sees that the click returns before the run ends (the pictures are worked on
     * off the UI thread), then waits up to five seconds for the run to open its next screen.
     */
    private static void run(Activity tool) throws InterruptedException {
        tool.findViewById(R.id.bt_start).performClick();
        // Peeking leaves the intent in place, so nextStarted and nextStartedClass can still take
        // it later; null right after the click shows the work did not finish within it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static int mark(Activity tool, int tile) {
        GridView grid = tool.findViewById(R.id.id_gridview);
        // A fresh tile view is built, so the mark reflects the current state; the tests expect
        // VISIBLE after success and INVISIBLE after failure.
        return grid.getAdapter().getView(tile, null, grid).findViewById(R.id.id_result).getVisibility();
    }

    private static void assertRecorded(String path, String type) {
        // Records are keyed by path followed by the tool's type string, and the stored source path
        // must be the processed file.
        HistoryBean bean = HistoryBeanSqlUtil.getInstance().searchByID(path + type);
        assertNotNull(path + type, bean);
        assertEquals(path, bean.getImgPathSrc());
    }

    @Test
    public void refusedPermissionOrCancelledPickerClosesTheTool() {
        // Without the grant the negative button answers the permission request; with it, it
        // cancels the picker; both must close the tool.
        RotateActivity refused = Robolectric.buildActivity(RotateActivity.class).setup().get();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        grantStorage();
        RotateActivity cancelled = Robolectric.buildActivity(RotateActivity.class).setup().get();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void previewRemovesATileMenuAddsMoreAndRemovingTheLastCloses() throws Exception {
        RotateActivity tool = openWithTwoPictures(RotateActivity.class);
        GridView grid = tool.findViewById(R.id.id_gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // Child 2 of the title bar is taken as its menu button, which opens the picker again; one
        // more pick makes three tiles.
        child(tool.findViewById(R.id.id_title_bar), 2).performClick();
        pick(0);
        assertEquals(3, grid.getAdapter().getCount());

        // Tile 0 is removed three times; the tool is finishing only once the count reaches zero.
        for (int left = 2; left >= 0; left--) {
            grid.getAdapter().getView(0, null, grid).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            assertEquals(left, grid.getAdapter().getCount());
            assertEquals(left == 0, tool.isFinishing());
        }
    }

    @Test
    public void rotateTurnsEachCopyByTheSeekBarAngle() throws Exception {
        RotateActivity tool = openWithTwoPictures(RotateActivity.class);
        ((SeekBar) tool.findViewById(R.id.id_seekbar)).setProgress(90);
        assertEquals(90f, firstTile(tool).findViewById(R.id.img).getRotation(), 0f);

        run(tool);
        for (File copy : copies(tool)) {
            BitmapFactory.Options size = size(copy.getPath());
            // 40x30 copies turned by 90 degrees come out 30 wide and 40 high.
            assertEquals(30, size.outWidth);
            assertEquals(40, size.outHeight);
            assertRecorded(copy.getAbsolutePath(), "Rotate");
        }
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
        assertTrue(tool.isFinishing());
    }

    @Test
    public void formatWritesEachCopyInTheChosenFormat() throws Exception {
        FormateListActivity tool = openWithTwoPictures(FormateListActivity.class);
        firstTile(tool);
        // Sources are listed before the run, since the run adds PNG files next to them.
        List<File> sources = copies(tool);
        // The copies are JPEG; the host's graphics mode has no WEBP encoder, so PNG is checked here.
        ((RadioButton) tool.findViewById(R.id.bt_png)).setChecked(true);
        run(tool);
        for (File source : sources) {
            File png = new File(appFolder(), source.getName().replace(".jpg", ".png"));
            byte[] head = Files.readAllBytes(png.toPath());
            // A PNG file starts with one byte followed by the letters "PNG", so bytes 1 to 3
            // identify the format; the width check shows the pixels were kept.
            assertEquals("PNG", new String(head, 1, 3));
            assertEquals(40, size(png.getPath()).outWidth);
            assertRecorded(png.getAbsolutePath(), "Formate");
        }
        assertEquals(View.VISIBLE, mark(tool, 0));
        // The format tool ends by starting a chooser whose inner intent opens a document.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void compressReEncodesEachCopyAtTheSeekBarQuality() throws Exception {
        PressListActivity tool = openWithTwoPictures(PressListActivity.class);
        firstTile(tool);
        SeekBar seekBar = tool.findViewById(R.id.id_seekbar);
        // Compression starts at quality 80; dropping it to 5 must make both JPEG copies smaller.
        assertEquals(80, seekBar.getProgress());
        List<File> copies = copies(tool);
        long[] before = {copies.get(0).length(), copies.get(1).length()};
        seekBar.setProgress(5);
        run(tool);
        for (int i = 0; i < 2; i++) {
            assertTrue(copies.get(i).length() + " < " + before[i], copies.get(i).length() < before[i]);
            assertRecorded(copies.get(i).getAbsolutePath(), "Press");
        }
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void aPictureThatFailsIsReportedAndTheOthersAreStillDone() throws Exception {
        // As on a device, a file that is no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (Class<? extends Activity> toolClass : Arrays.asList(RotateActivity.class, PressListActivity.class, FormateListActivity.class)) {
            // The folder is emptied for each tool, so copies() sees only this run's two copies;
            // listFiles returns null while the folder does not exist yet.
            File[] left = appFolder().listFiles();
            for (int i = 0; left != null && i < left.length; i++) {
                left[i].delete();
            }
            Activity tool = openWithTwoPictures(toolClass);
            File broken = copies(tool).get(0);
            // Three bytes replace the first copy so it no longer decodes; the second copy stays
            // valid.
            Files.write(broken.toPath(), new byte[]{1, 2, 3});
            run(tool);
            // The failure toast names the file, tile 0's mark is hidden while tile 1's shows, and
            // a next screen still opens.
            assertTrue(toolClass.getName(), ShadowToast.showedToast("处理失败：" + broken.getName()));
            assertEquals(View.INVISIBLE, mark(tool, 0));
            assertEquals(View.VISIBLE, mark(tool, 1));
            // nextStarted takes the intent, so the next tool's loop starts with none pending.
            assertNotNull(nextStarted());
        }
    }

    @Test
    public void renameReplacesTheTextAfterPreviewingItAndRefusesEmptyFields() throws Exception {
        RenameActivity tool = openWithTwoPictures(RenameActivity.class);
        List<File> copies = copies(tool);
        EditText src = (EditText) child(tool.findViewById(R.id.id_edit_src), 0);
        EditText des = (EditText) child(tool.findViewById(R.id.id_edit_des), 0);
        src.setText("_");
        // An empty replacement is refused with a toast, and no file changes.
        start(tool);
        assertEquals("内容不能为空！", toast());
        assertTrue(copies.get(0).exists());

        des.setText("-new-");
        GridView grid = tool.findViewById(R.id.id_gridview);
        TextView preview = grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_result);
        // The preview shows the name with "_" replaced, and the red span covers exactly the
        // inserted text.
        assertEquals(copies.get(0).getName().replace("_", "-new-"), preview.getText().toString());
        Spanned spanned = (Spanned) preview.getText();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        // ORing in 0xFF000000 forces full alpha, so only the colour part is compared with
        // Color.RED.
        assertEquals(Color.RED, spans[0].getForegroundColor() | 0xFF000000);
        assertEquals("-new-", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

        start(tool);
        for (File copy : copies) {
            File renamed = new File(appFolder(), copy.getName().replace("_", "-new-"));
            assertFalse(copy.exists());
            assertTrue(renamed.exists());
            assertRecorded(renamed.getAbsolutePath(), "Rename");
        }
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void renameOverwritesNoFileRecordsNoFailureAndRunsAgainOnTheNewNames() throws Exception {
        RenameActivity tool = openWithTwoPictures(RenameActivity.class);
        List<File> copies = copies(tool);
        byte[] second = Files.readAllBytes(copies.get(1).toPath());
        EditText src = (EditText) child(tool.findViewById(R.id.id_edit_src), 0);
        EditText des = (EditText) child(tool.findViewById(R.id.id_edit_des), 0);
        // Renaming copy 0 to copy 1's name must fail and leave both files exactly as they were.
        src.setText(copies.get(0).getName());
        des.setText(copies.get(1).getName());
        start(tool);
        assertTrue(ShadowToast.showedToast("处理失败：" + copies.get(0).getName()));
        assertTrue(copies.get(0).exists());
        assertArrayEquals(second, Files.readAllBytes(copies.get(1).toPath()));

        // The toast record is cleared, so the next showedToast check only sees toasts from the
        // following run.
        ShadowToast.reset();
        // With copy 0 deleted its rename fails, and neither a file nor a record appears for it,
        // while copy 1 is still renamed.
        copies.get(0).delete();
        src.setText("_");
        des.setText("-new-");
        start(tool);
        assertTrue(ShadowToast.showedToast("处理失败：" + copies.get(0).getName()));
        File missing = new File(appFolder(), copies.get(0).getName().replace("_", "-new-"));
        assertFalse(missing.exists());
        assertNull(HistoryBeanSqlUtil.getInstance().searchByID(missing.getAbsolutePath() + "Rename"));
        assertTrue(new File(appFolder(), copies.get(1).getName().replace("_", "-new-")).exists());

        // The third run replaces text put in by the second, so the tool's list must now hold the
        // renamed paths.
        src.setText("-new-");
        des.setText("+");
        start(tool);
        File again = new File(appFolder(), copies.get(1).getName().replace("_", "+"));
        assertTrue(again.exists());
        assertRecorded(again.getAbsolutePath(), "Rename");
    }
}

/*
 * Drives the history list, the picture pager screens and the record text screen against records
 * stored through HistoryBeanSqlUtil. Each test first seeds pictures and rows with records, then
 * builds a screen with Robolectric and clicks its views. It then reads back started intents,
 * dialog text, the pager adapter and the stored rows. The list and the pagers show records newest
 * first, so pager position 0 holds the last record written, and the step label reads position plus
 * one over the record count. Deletes must remove both the picture file and its row, and the pager
 * must then stay on a neighbouring record.
 */
package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvezo.xjcphotolisttool.Activity.PngListMainActivity;
import com.lanvezo.xjcphotolisttool.Activity.ToolOCRResultActivity;
import com.lanvezo.xjcphotolisttool.Activity.jcimglistToolActivity001;
import com.lanvezo.xjcphotolisttool.Activity.jiechangimglisttoolDevActivity001;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg001;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg004;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg005;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg006;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg007;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryTest extends AppFixture {

    /**
     * Makes n records, oldest first, each with a picture of its own.
     */
    private List<File> records(int n) throws Exception {
        // Pictures go into appFolder at width 20 + i, height 10 and red 40 * i, so records(3)
        // writes p0.png at 20x10 with red 0, p1.png at 21x10 with red 40 and p2.png at 22x10 with
        // red 80; red stays within 0..255 only while n is at most 7.
        List<File> pictures = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File picture = writePicture(appFolder(), "p" + i + ".png", 20 + i, 10, Color.rgb(40 * i, 0, 0));
            // Each row gets ID "id" + i, result "text" + i and last field "t" + i, which the
            // detail dialog shows after "修改：". The stored picture path is absolute, and the pagers
            // pass that path to their pages as the "path" argument.
            HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, "id" + i, "Rotate", picture.getAbsolutePath(), "", "text" + i, "t" + i));
            pictures.add(picture);
        }
        return pictures;
    }

    /**
     * Builds BrowseImg001 through create, start and resume with the given "position" extra, an
     * index into the newest-first record list.
     */
    private BrowseImg001 pager(int position) {
        return Robolectric.buildActivity(BrowseImg001.class, new Intent().putExtra("position", position)).setup().get();
    }

    @Test
    public void historyListsNewestFirstOpensPagerAndTextAndReloadsAfterDelete() throws Exception {
        // With three records the list shows id2, id1, id0, so row 0 names p2.png and row 1 maps to
        // pager position 1.
        List<File> pictures = records(3);
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.id_listview);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(pictures.get(2).getName(), ((TextView) first.findViewById(R.id.id_name)).getText().toString());
        assertTrue(shows((ImageView) first.findViewById(R.id.img)));

        // A null view and id 1 are enough here, because only the position decides what the click
        // starts.
        list.performItemClick(null, 1, 1);
        Intent browse = nextStarted();
        assertEquals(BrowseImg001.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, browse.getIntExtra("position", -1));
        // The long-press listener is called directly; row 0 is the newest record, so the text
        // screen gets historyID id2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent text = nextStarted();
        assertEquals(ToolOCRResultActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("id2", text.getStringExtra("historyID"));

        // The row is deleted outside the activity and then pause and resume are cycled, which
        // checks that the list reloads from the table on resume; the newest remaining record, id1,
        // then heads the list.
        HistoryBeanSqlUtil.getInstance().delByID("id2");
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("id1", ((HistoryBean) list.getAdapter().getItem(0)).getHistoryID());
    }

    @Test
    public void historyWithoutRecordsIsEmpty() {
        // With no rows the adapter is empty and the empty view must be visible.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.id_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.id_empty).getVisibility());
    }

    @Test
    public void pagerOpensAtPositionWithOnePagePerRecordAndShares() throws Exception {
        List<File> pictures = records(3);
        // Position 1 of three records is p1.png, the middle record, so the step label reads 1 + 1
        // over 3.
        BrowseImg001 browse = pager(1);
        ViewPager viewPager = browse.findViewById(R.id.id_view_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2/3", ((TextView) browse.findViewById(R.id.tv_step)).getText().toString());
        // instantiateItem builds the page fragment for index 1, so its image view can be checked
        // without swiping.
        assertTrue(shows((ImageView) ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).getView()));

        // Sharing wraps a send intent in a chooser; its stream is a content URI under the app's
        // FileProvider authority, and the URI path ends in the shown picture's file name.
        browse.findViewById(R.id.bt_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lanvezo.xjcphotolisttool.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(pictures.get(1).getName()));
    }

    @Test
    public void debugVersionLongPressOpensTwoDevPagersOverTheRecords() throws Exception {
        List<File> pictures = records(3);
        // The version label's long press is checked here with the application marked debuggable.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(PngListMainActivity.class).setup().get().findViewById(R.id.id_version).performLongClick();
        // The newest start comes first: the two dev screens, then BrowseImg001.
        for (int i = 0; i < 2; i++) {
            Intent intent = nextStarted();
            // The started class name is resolved at run time, so the same checks run against
            // whichever dev screen each intent names.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity dev = Robolectric.buildActivity(screen, intent).setup().get();
            ViewPager viewPager = dev.findViewById(R.id.id_view_pager);
            assertEquals(3, viewPager.getAdapter().getCount());
            assertEquals("1/3", ((TextView) dev.findViewById(R.id.tv_step)).getText().toString());
            Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            // Page 0 of each dev pager carries the newest record's picture path, p2.png.
            assertEquals(pictures.get(2).getAbsolutePath(), page.getArguments().getString("path"));
            assertTrue(shows((ImageView) page.getView()));
        }
    }

    @Test
    public void deletingTheThirdOfFiveShowsItsNeighbourEverywhere() throws Exception {
        // Five records put p4 to p0 at positions 0 to 4, so position 2 is p2.png, the third
        // record.
        List<File> pictures = records(5);
        BrowseImg001 browse = pager(2);
        browse.findViewById(R.id.bt_del).performLongClick();
        // idle lets pending main-looper work finish before the file and the table are checked.
        idle();
        assertFalse(pictures.get(2).exists());
        assertNull(HistoryBeanSqlUtil.getInstance().searchByID("id2"));
        assertEquals(4, HistoryBeanSqlUtil.getInstance().searchAll().size());

        // After the delete the pager steps back one position: four pages remain, current item 1 is
        // p3.png (the newer neighbour), the step reads 2/4, and page 2 is now p1.png.
        ViewPager viewPager = browse.findViewById(R.id.id_view_pager);
        assertEquals("2/4", ((TextView) browse.findViewById(R.id.tv_step)).getText().toString());
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        String neighbour = pictures.get(3).getAbsolutePath();
        assertEquals(neighbour, page.getArguments().getString("path"));
        Fragment next = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
        assertEquals(pictures.get(1).getAbsolutePath(), next.getArguments().getString("path"));

        // Details and share must follow the neighbour now shown, not the deleted record: its size
        // as formatted by BrowseImg001.formatFileSize, t3 and its path.
        browse.findViewById(R.id.bt_detail).performClick();
        String detail = latestDialogMessage();
        assertTrue(detail, detail.contains("大小：" + BrowseImg001.formatFileSize(new File(neighbour).length())));
        assertTrue(detail, detail.contains("修改：t3") && detail.contains("路径：" + neighbour));

        browse.findViewById(R.id.bt_share).performClick();
        Uri uri = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(pictures.get(3).getName()));
    }

    @Test
    public void deletingAtTheFirstPositionOrCloseClosesThePager() throws Exception {
        // At position 0 there is no earlier page to step back to, and the delete finishes the
        // pager; one of the two rows remains.
        records(2);
        BrowseImg001 browse = pager(0);
        browse.findViewById(R.id.bt_del).performLongClick();
        assertTrue(browse.isFinishing());
        assertEquals(1, HistoryBeanSqlUtil.getInstance().searchAll().size());

        BrowseImg001 again = pager(0);
        // A fresh pager is needed because the first one is already finishing.
        again.findViewById(R.id.id_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theOtherPagerCopiesFillTheirPagesShowDetailsAndStayInStepAfterADelete() throws Exception {
        // Each pass clears the rows left by the previous pass, so records(4) again yields exactly
        // id0 to id3, with p3 to p0 at positions 0 to 3.
        for (Class<? extends Activity> screen : Arrays.asList(BrowseImg004.class, BrowseImg005.class, BrowseImg006.class, BrowseImg007.class)) {
            for (HistoryBean left : HistoryBeanSqlUtil.getInstance().searchAll()) {
                HistoryBeanSqlUtil.getInstance().delByID(left.getHistoryID());
            }
            List<File> pictures = records(4);
            Activity browse = Robolectric.buildActivity(screen, new Intent().putExtra("position", 2)).setup().get();
            ViewPager viewPager = browse.findViewById(R.id.id_view_pager);
            assertEquals(screen.getName(), 4, viewPager.getAdapter().getCount());
            // Position 2 holds p1.png. After the delete the pager shows p2.png at position 1 with
            // step 2/3, and its last page, index 2, is p0.png.
            browse.findViewById(R.id.bt_del).performLongClick();
            idle();
            assertFalse(pictures.get(1).exists());
            assertEquals("2/3", ((TextView) browse.findViewById(R.id.tv_step)).getText().toString());
            assertEquals(1, viewPager.getCurrentItem());
            Fragment last = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            assertEquals(pictures.get(0).getAbsolutePath(), last.getArguments().getString("path"));
            browse.findViewById(R.id.bt_detail).performClick();
            assertTrue(latestDialogMessage().contains("路径：" + pictures.get(2).getAbsolutePath()));
        }
    }

    @Test
    public void pagersOverAnEmptyHistoryIgnoreDeleteShareAndDetails() {
        // With no records and no position extra, delete, share and details must do nothing that
        // finishes any of these seven screens, the two dev screens included.
        for (Class<? extends Activity> screen : Arrays.asList(BrowseImg001.class, BrowseImg004.class, BrowseImg005.class, BrowseImg006.class,
                BrowseImg007.class, jcimglistToolActivity001.class, jiechangimglisttoolDevActivity001.class)) {
            Activity browse = Robolectric.buildActivity(screen).setup().get();
            browse.findViewById(R.id.bt_del).performLongClick();
            browse.findViewById(R.id.bt_share).performClick();
            browse.findViewById(R.id.bt_detail).performClick();
            assertFalse(screen.getName(), browse.isFinishing());
        }
    }

    /**
     * Reads the message text of the newest dialog through the platform's android.R.id.message
     * view.
     */
    private static String latestDialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void recordTextScreenShowsSavesCopiesTogglesAndShares() throws Exception {
        records(1);
        Intent open = new Intent().putExtra("historyID", "id0");
        ToolOCRResultActivity screen = Robolectric.buildActivity(ToolOCRResultActivity.class, open).setup().get();
        EditText result = screen.findViewById(R.id.id_result);
        assertEquals("text0", result.getText().toString());
        assertTrue(shows((ImageView) screen.findViewById(R.id.id_img)));

        // The leading spaces and the trailing space and newline must be trimmed on save, so the
        // stored and the reopened text are both "edited text".
        result.setText("  edited text \n");
        // The third title bar child saves the edited text to the row.
        child(screen.findViewById(R.id.id_title_bar), 2).performClick();
        assertEquals("edited text", HistoryBeanSqlUtil.getInstance().searchByID("id0").getResult());
        ToolOCRResultActivity reopened = Robolectric.buildActivity(ToolOCRResultActivity.class, open).setup().get();
        assertEquals("edited text", ((EditText) reopened.findViewById(R.id.id_result)).getText().toString());

        // Copy here and share below both deliver the trimmed text.
        screen.findViewById(R.id.id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("edited text", clipboard.getText().toString());

        // Each click on the check button toggles the picture and the divider line between gone and
        // visible.
        screen.findViewById(R.id.id_check).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.id_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_line).getVisibility());
        screen.findViewById(R.id.id_check).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_img).getVisibility());

        screen.findViewById(R.id.id_share).performClick();
        Intent chooser = nextStarted();
        assertNotNull(chooser);
        assertEquals("edited text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}

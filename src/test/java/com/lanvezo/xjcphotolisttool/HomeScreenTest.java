package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.Activity.PngListMainActivity;
import com.lanvezo.xjcphotolisttool.Activity.WebViewActivity;
import com.lanvezo.xjcphotolisttool.History.HistoryActivity;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg001;
import com.lanvezo.xjcphotolisttool.ToolEnum.PhotoEnum;
import com.lanvezo.xjcphotolisttool.ToolEnum.ToolLongPngActivity;
import com.lanvezo.xjcphotolisttool.ToolEnum.ToolWatePngActivity;
import com.lanvezo.xjcphotolisttool.Util.DataUtil;
import com.youyi.yyviewsdklibrary.ShareStandInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

public class HomeScreenTest extends AppFixture {

    private PngListMainActivity home() {
        return Robolectric.buildActivity(PngListMainActivity.class).setup().get();
    }

    /**
     * The grid cell is taken at the tool's ordinal, so the grid must list tools in PhotoEnum
     * order. getView without a recycled view builds a fresh cell with its click handler, and idle
     * then runs pending main-looper work.
     */
    private void clickTool(PngListMainActivity home, PhotoEnum tool) {
        GridView grid = home.findViewById(R.id.id_gridview);
        grid.getAdapter().getView(tool.ordinal(), null, grid).performClick();
        idle();
    }

    @Test
    public void titleBarBackOpensDrawerAndMenuOpensHistory() {
        PngListMainActivity home = home();
        // Title bar child 0 opens the drawer and child 2 opens the history list.
        child(home.findViewById(R.id.id_title_bar), 0).performClick();
        // The drawer slides in as the frames are drawn, which happens here by hand.
        DrawerLayout drawer = home.findViewById(R.id.id_drawlayout);
        // Three 300 ms steps, 900 ms in all, each followed by computeScroll, move the drawer to
        // its open position.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        child(home.findViewById(R.id.id_title_bar), 2).performClick();
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void privacyAndServicePagesOpenInWebView() {
        PngListMainActivity home = home();
        home.findViewById(R.id.id_server).performClick();
        assertEquals("《服务协议》", nextStarted().getStringExtra("title"));
        home.findViewById(R.id.id_private).performClick();
        Intent intent = nextStarted();
        assertEquals(ADSDK.HOST + "/private.html", intent.getStringExtra("url"));

        // WebViewActivity shows the title extra in title bar child 1 and loads the url extra, and
        // child 0 closes it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("《隐私政策》", ((TextView) child(page.findViewById(R.id.id_title_bar), 1)).getText().toString());
        WebView webView = page.findViewById(R.id.id_web_view);
        assertEquals(ADSDK.HOST + "/private.html", shadowOf(webView).getLastLoadedUrl());
        child(page.findViewById(R.id.id_title_bar), 0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void updateSaysLatestOnHuaweiStoreElseOpensMarket() {
        PngListMainActivity home = home();
        // ADSDK.nowCheckVersion is a static field, so the test sets it before each click: "HW1"
        // yields only a toast and no start, while "XM1" yields a market view of this package.
        ADSDK.nowCheckVersion = "HW1";
        home.findViewById(R.id.id_bt_update).performClick();
        assertEquals("已经是最新版本", toast());
        assertNull(nextStarted());

        ADSDK.nowCheckVersion = "XM1";
        home.findViewById(R.id.id_bt_update).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lanvezo.xjcphotolisttool", intent.getDataString());
    }

    @Test
    public void feedbackMailCarriesDeviceDetailsOrWarnsWithoutMailApp() {
        PngListMainActivity home = home();
        home.findViewById(R.id.id_bt_question).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(home.getString(R.string.bmd) + "1.0.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(android.os.Build.BRAND) && body.contains(android.os.Build.MODEL)
                && body.contains("Android" + android.os.Build.VERSION.RELEASE) && body.contains("【用户信息】:\n"));

        // With activity checking on, Robolectric throws for intents that no activity resolves, so
        // the second click shows the R.string.pnsp toast instead of mailing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.id_bt_question).performClick();
        assertEquals(home.getString(R.string.pnsp), toast());
    }

    @Test
    public void exitClosesEveryOpenScreenOnlyWhenConfirmed() {
        PngListMainActivity home = home();
        // A second open activity shows whether confirming exit reaches screens other than home.
        HistoryActivity other = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        home.findViewById(R.id.id_bt_exit).performClick();
        // Cancelling must leave other screens open; only the positive button finishes them.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(other.isFinishing());
        home.findViewById(R.id.id_bt_exit).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareListAndShareSdkOpenTheirStandInScreens() {
        PngListMainActivity home = home();
        home.findViewById(R.id.bt_share_list).performClick();
        Intent list = nextStarted();
        home.findViewById(R.id.bt_share_sdk).performClick();
        Intent sdk = nextStarted();
        assertEquals(ShareStandInActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(ShareStandInActivity.class.getName(), sdk.getComponent().getClassName());
        ShareStandInActivity page = Robolectric.buildActivity(ShareStandInActivity.class, sdk).setup().get();
        assertTrue(((TextView) child(page.findViewById(android.R.id.content), 0)).getText().toString().startsWith("第三方SDK"));
    }

    @Test
    public void toolsNeedNetworkThenOpenTheirScreens() {
        PngListMainActivity home = home();
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the no-network case is checked.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        clickTool(home, PhotoEnum.Rotate);
        assertEquals("请先打开网络", toast());
        assertNull(nextStarted());

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back, each of these five tools starts the class that its PhotoEnum
        // entry names.
        for (PhotoEnum tool : new PhotoEnum[]{PhotoEnum.Rotate, PhotoEnum.Formate, PhotoEnum.Press, PhotoEnum.Rename, PhotoEnum.Long}) {
            clickTool(home, tool);
            assertEquals(tool.getCls().getName(), nextStartedClass());
        }
    }

    @Test
    public void watermarkAsksPermissionAndPassesThePickedPicture() throws Exception {
        // One picture in DCIM, picked below as item 0, must arrive as the imgPath extra.
        File picture = writePicture(dcim(), "a.jpg", 40, 30, Color.BLUE);
        PngListMainActivity home = home();
        clickTool(home, PhotoEnum.Water);
        // Without storage permission a dialog comes up, and declining it starts nothing.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted());

        grantStorage();
        clickTool(home, PhotoEnum.Water);
        pick(0);
        Intent intent = nextStarted();
        assertEquals(ToolWatePngActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), intent.getStringExtra("imgPath"));
    }

    @Test
    public void firstRunClearsTheFlag() {
        // The first-run flag is set before the home screen exists and is cleared by building it.
        assertTrue(DataUtil.getFisrtData(RuntimeEnvironment.getApplication()));
        home();
        assertFalse(DataUtil.getFisrtData(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void debugBuildOpensLongImageAtStartAndDevScreensOnVersionLongPress() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // With the debuggable flag the home screen stays open and starts ToolLongPngActivity at
        // once; the version label's long press then starts three screens.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PngListMainActivity home = home();
        assertFalse(home.isFinishing());
        assertEquals(ToolLongPngActivity.class.getName(), nextStartedClass());
        home.findViewById(R.id.id_version).performLongClick();
        // The newest start comes first.
        assertEquals("com.lanvezo.xjcphotolisttool.Activity.jiechangimglisttoolDevActivity001", nextStartedClass());
        assertEquals("com.lanvezo.xjcphotolisttool.Activity.jcimglistToolActivity001", nextStartedClass());
        assertEquals(BrowseImg001.class.getName(), nextStartedClass());
    }
}

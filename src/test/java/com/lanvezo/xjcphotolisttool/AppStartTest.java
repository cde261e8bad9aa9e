/*
 * Starts the app as its launcher does: the launch activity comes from the package manager,
 * Robolectric takes it through to resume, and the test checks that the tool grid lists PhotoEnum's
 * names, in order and in full, and that the version line shows the package's versionName. A text
 * copy of the screen is printed, then the activity is expected to be finishing because its
 * signature check refuses this build.
 */
package com.lanvezo.xjcphotolisttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanvezo.xjcphotolisttool.AD.MyApp;
import com.lanvezo.xjcphotolisttool.ToolEnum.PhotoEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the manifest's launcher activity, launched with MyApp as Android does. Run alone
 * (see README) it is also how the app is started here: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsToolsAndVersionThenSignatureCheckCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application object is built from the manifest, so this checks that MyApp is the
        // declared application class.
        assertTrue(app instanceof MyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(cls, launch).setup().get();

        GridView grid = home.findViewById(R.id.id_gridview);
        String version = ((TextView) home.findViewById(R.id.id_version)).getText().toString();
        StringBuilder screen = new StringBuilder("== " + cls.getSimpleName() + " ==\n");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are built straight from the adapter rather than laid out, so every entry is
            // checked, not only those that would fit on screen.
            View item = grid.getAdapter().getView(i, null, grid);
            String name = ((TextView) item.findViewById(R.id.id_name)).getText().toString();
            assertEquals(PhotoEnum.values()[i].getName(), name);
            screen.append(i + 1).append(". ").append(name).append('\n');
        }
        assertEquals(PhotoEnum.values().length, grid.getAdapter().getCount());
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("当前版本：" + versionName, version);
        screen.append(version).append('\n');
        screen.append("release signature check: refused, the screen is ")
                .append(home.isFinishing() ? "closed" : "still open").append('\n');
        // Printed before the last assertion, so the screen text still appears when the finishing
        // check fails.
        System.out.println(screen);
        assertTrue(home.isFinishing());
    }
}

/*
 * Base class for the Robolectric tests: before each test it empties FileProvider's static cache,
 * after each it tears down Glide and closes the history database, and in between its static
 * helpers write pictures, run the main looper, drive the latest dialog and read toasts and started
 * intents. Work posted by a click runs only when idle() drains the paused main looper, so the
 * helpers that click also call it.
 */
package com.lanvezo.xjcphotolisttool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcphotolisttool.AD.ADSDK;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Shared set-up of the Robolectric tests: fresh library statics, pictures written by the test, and
 * the picker and dialogs driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    @Before
    public void clearLibraryStatics() throws Exception {
        // sCache is static and outlives each test's application, so clearing it keeps a test from
        // reusing entries made in an earlier one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDownLibraries() {
        // Glide and the history database are singletons; resetting them keeps one test's instances
        // and open database from reaching the next.
        Glide.tearDown();
        HistoryBeanSqlUtil.getInstance().close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to five seconds for Glide to deliver the picture.
     */
    static boolean shows(ImageView view) throws InterruptedException {
        // 250 tries of 20 ms make the five seconds; each try idles the looper so that Glide's
        // result, posted to the main thread, gets applied.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return view.getDrawable() != null;
    }

    static void grantStorage() {
        // Granted before a tool starts, so that tool's storage check succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The shared DCIM folder, where the picker looks.
     */
    static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * The app's output folder.
     */
    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), ADSDK.appFlag);
    }

    /**
     * Writes a picture of one colour, as PNG or JPEG by its name.
     */
    static File writePicture(File dir, String name, int width, int height, int color) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read into outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void clickDialog(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Ticks the given entries of the picker dialog and confirms.
     */
    static void pick(int... items) {
        AlertDialog dialog = latestDialog();
        for (int item : items) {
            // Each click toggles the entry at that position before the picker is confirmed.
            dialog.getListView().performItemClick(null, item, item);
        }
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent intent = nextStarted();
        // Gives null when nothing was started or the intent names no component, such as an
        // implicit one.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    static View child(View parent, int index) {
        // The index is a child position in the layout, so callers depend on the order of the views
        // inside the parent.
        return ((ViewGroup) parent).getChildAt(index);
    }
}

/*
 * Tests the main screen without a machine: Help, the drawer's items and leaving with Back. Help
 * opens the error list, and each row opens a dialog showing that error's cause and solution
 * strings. The drawer opens and closes, clears the data folder once confirmed, and starts About, a
 * browser for remote mode, and the device list. Two Back presses within two seconds finish the
 * screen. Time moves forward through the paused main looper, in idle and frames.
 */
package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.ProductActivityTest.click;
import static gmf.zju.cn.sewingNB.ProductActivityTest.next;
import static gmf.zju.cn.sewingNB.ProductActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help and the drawer's items on the main screen (issue 6, jobs 6 and 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class DrawerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standin.Host.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(0);
    }

    /**
     * Advances the main looper's clock by the given amount and runs every task that falls due.
     * Zero runs only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The host draws no frames by itself: draw the window as the display would, for a second. */
    private void frames() {
        for (int i = 0; i < 20; i++) {
            idle(50);
            main.getWindow().getDecorView().draw(new Canvas());
        }
    }

    @Test
    public void helpListsEachErrorWithCauseAndSolution() {
        click(main, R.id.Help);
        ErrorListActivity list = next(main, ErrorListActivity.class);
        // Each row holds the list row's id, the expected cause string and the expected solution
        // string.
        int[][] rows = {
                {R.id.Lot_errBT, R.string.ERR_BT_cause, R.string.ERR_BT_solution},
                {R.id.Lot_err00, R.string.ERR_00_cause, R.string.ERR_00_solution},
                {R.id.Lot_err02, R.string.ERR_02_cause, R.string.ERR_02_solution},
                {R.id.Lot_err04, R.string.ERR_04_cause, R.string.ERR_04_solution},
                {R.id.Lot_err05, R.string.ERR_05_cause, R.string.ERR_05_solution},
                {R.id.Lot_err06, R.string.ERR_06_cause, R.string.ERR_06_solution},
                {R.id.Lot_err07, R.string.ERR_07_cause, R.string.ERR_07_solution},
                {R.id.Lot_err0A, R.string.ERR_0A_cause, R.string.ERR_0A_solution},
                {R.id.Lot_err0B, R.string.ERR_0B_cause, R.string.ERR_0B_solution},
                {R.id.Lot_err0C, R.string.ERR_0C_cause, R.string.ERR_0C_solution}};
        for (int[] row : rows) {
            click(list, row[0]);
            ErrorAllDialog dialog = next(list, ErrorAllDialog.class);
            assertEquals(main.getString(row[1]), text(dialog, R.id.tx_cause));
            assertEquals(main.getString(row[2]), text(dialog, R.id.tx_solution));
            click(dialog, R.id.btn_back);
            // The dialog's back button finishes that dialog before the next row is tried.
            assertTrue(dialog.isFinishing());
        }
        click(list, R.id.btn_back2);
        assertTrue(list.isFinishing());
    }

    @Test
    public void drawerItems() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        click(main, R.id.btn_menu);
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        click(main, R.id.Menuclose);
        frames();
        // isDrawerVisible is false only once the drawer is fully closed, not merely while it is
        // closing.
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        File data = new File("/sdcard/Sewing/DataFiles/DrawerTest");
        data.getParentFile().mkdirs();
        // createNewFile returns false if a copy from an earlier run is already there, so an
        // existing file also passes.
        assertTrue(data.createNewFile() || data.exists());
        click(main, R.id.Clear_buf);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否清除数据缓存？", shadowOf(ask).getMessage());
        // Nothing is deleted until the dialog is confirmed.
        assertTrue(data.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(data.exists());

        click(main, R.id.About);
        About about = next(main, About.class);
        assertEquals(main.getString(R.string.application_name) + " 版本 1.0",
                text(about, R.id.about_name) + " " + text(about, R.id.about_version));

        // Nothing is checked for Version; the click just has to run without throwing.
        click(main, R.id.Version);

        click(main, R.id.Far_mode);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://remote-mode.example"), browser.getData());

        click(main, R.id.Machine);
        idle(0);
        // The device list is started for a result, so it is read from the for-result queue.
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waits past the two-second window, so the next press only shows the prompt again and does
        // not finish the screen.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // Falls within two seconds of the press before it, so the screen finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }
}

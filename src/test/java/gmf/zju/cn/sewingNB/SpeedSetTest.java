package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.ProductActivityTest.click;
import static gmf.zju.cn.sewingNB.ProductActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.SewingMachine;

/** Speed (issue 3, job 5): SpeedSet opened from the status icon of the connected main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SpeedSetTest {
    /**
     * Shared with PieceCountTest, which drives the same connected main screen.
     */
    static ActivityController<MainActivity> main;
    static SewingMachine machine;

    /** The start's set-up: the machine paired, the app opened, the machine picked, the status flowing. */
    static void connect() throws Exception {
        Host.setUp();
        machine = SewingMachine.pairClassic();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        Host.pickDevice(main, SewingMachine.ADDRESS);
        // Waits up to 5 s for the first speed reading, the sign that status frames arrive.
        assertTrue(Host.waitFor(() -> MainActivity.getRPM, 5000));
        // Drops the activities started while picking the device, so open() sees only the next one.
        shadowOf(main.get()).clearNextStartedActivities();
    }

    /** Ends what a test left running (the main screen's state frames, the link), as the process's end does. */
    static void disconnect() {
        // A second call finds main null and does nothing.
        if (main != null) {
            main.pause();
            MainActivity.mConnectService.stop();
            main = null;
        }
    }

    /** What the main screen started, opened as Android does: the main screen pauses first. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        // Runs the click's posted work so the started intent is recorded.
        Host.idle();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        main.pause();
        Host.waitFor(() -> false, 200);  // as on a device, the last status reply comes before the new screen
        return Robolectric.buildActivity(type, intent);
    }

    private SpeedSet s;

    @Before
    public void setUp() throws Exception {
        connect();
    }

    @After
    public void tearDown() {
        disconnect();
    }

    private SpeedSet openSpeedSet() throws Exception {
        click(main.get(), R.id.error_gif);
        // Only created: before start the speed has not been read, so a step reports a read error.
        ActivityController<SpeedSet> c = open(SpeedSet.class).create();
        click(c.get(), R.id.speed_up);
        assertEquals("速度读取错误", ShadowToast.getTextOfLatestToast());
        s = c.start().resume().visible().get();
        // Once resumed the speed is read; waits until it is no longer 0.
        assertTrue(Host.waitFor(() -> !text(s, R.id.set_speed).equals("0"), 3000));
        return s;
    }

    @Test
    public void readsStepsAndConfirmsTheSpeed() throws Exception {
        openSpeedSet();
        assertEquals("3000", text(s, R.id.set_speed));
        // Steps are 50: 3000 + 50 − 50 − 50 = 2950.
        click(s, R.id.speed_up);
        click(s, R.id.speed_dowm);
        click(s, R.id.speed_dowm);
        assertEquals("2950", text(s, R.id.set_speed));
        click(s, R.id.Spd_confirm);
        Host.idle();
        assertEquals("速度已设置", ShadowToast.getTextOfLatestToast());
        // The new setting reaches the machine over the link; up to 3 s is allowed.
        assertTrue(Host.waitFor(() -> machine.speedSetting() == 2950, 3000));
    }

    @Test
    public void stepsStopAt4000And2000() throws Exception {
        // Stored low byte first: 3980 is 0x0F8C, so 0x8C then 0x0F.
        machine.cfg[0] = (byte) 3980;
        machine.cfg[1] = (byte) (3980 >> 8);
        openSpeedSet();
        // 3980 + 50 passes 4000, so it stops at 4000 with the upper-limit toast.
        click(s, R.id.speed_up);
        assertEquals("4000 速度已达上限", text(s, R.id.set_speed) + " " + ShadowToast.getTextOfLatestToast());
        // 40 steps of 50 take 4000 to 2000; the 41st hits the lower limit.
        for (int i = 0; i < 41; i++) {
            click(s, R.id.speed_dowm);
        }
        assertEquals("2000 速度已达下限", text(s, R.id.set_speed) + " " + ShadowToast.getTextOfLatestToast());
    }
}

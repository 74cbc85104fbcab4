package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.ProductActivityTest.click;
import static gmf.zju.cn.sewingNB.ProductActivityTest.text;
import static gmf.zju.cn.sewingNB.SpeedSetTest.machine;
import static gmf.zju.cn.sewingNB.SpeedSetTest.main;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Live data (issue 3, job 7): CfgdialogActivity opened by the Cfg button and the drawer's Config. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CfgdialogTest {
    /**
     * The screen under test. Each test sets it after setup has returned.
     */
    private CfgdialogActivity c;

    /**
     * The screen asks for the next frame from each reply it handles, so the main looper is never
     * idle: it runs here one task at a time until the condition holds.
     */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after five seconds and returns false. When nothing is queued it sleeps 10 ms,
        // so replies arriving on other threads can post their tasks.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                // Runs a single task, so the condition is checked between tasks rather than after
                // an idle period that would never end.
                looper.runOneTask();
            }
        }
        return true;
    }

    /**
     * The order here (angle, pin, total, voltage, pedal, product count, switch, up/down) is the
     * order the regular expressions below expect.
     */
    private String values() {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_RotorAngle, R.id.tv_Pinnum, R.id.tv_Toatalnum, R.id.tv_Voltage,
                R.id.tv_Pedal, R.id.tv_ProdNum, R.id.tv_Switch, R.id.tv_UPDN}) {
            sb.append(sb.length() > 0 ? ", " : "").append(text(c, id));
        }
        return sb.toString();
    }

    /**
     * Uses the newest alert dialog, so it must be the one the click just opened.
     */
    private void confirm(int button, int which) {
        click(c, button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    @After
    public void tearDown() {
        SpeedSetTest.disconnect();
    }

    @Test
    public void showsTheMachineAndSendsItsCommands() throws Exception {
        SpeedSetTest.connect();
        // Runs the machine for half a second, then stops it, so the stitch total is fixed before
        // it is read.
        machine.run(3000);
        Thread.sleep(500);
        machine.run(0);
        machine.inputs = 0x40;
        int total = machine.stitchCount();
        click(main.get(), R.id.Config);
        Host.idle();
        assertEquals(CfgdialogActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        click(main.get(), R.id.btn_Cfg);
        ActivityController<CfgdialogActivity> cc = SpeedSetTest.open(CfgdialogActivity.class);
        synchronized (machine) {  // setup() idles the looper, which the polling never lets end: answer after it
            c = cc.setup().get();
        }
        // Waits for the product count to arrive before the other fields are checked together.
        until(() -> text(c, R.id.tv_ProdNum).equals("1"));
        // The angle may be any two-decimal value. The total must equal the stitch count read while
        // the machine was stopped.
        assertTrue(values(), values().matches("\\d+\\.\\d\\d°, 0, " + total + ", 219.87V, 0.00%, 1, ON / OFF, ON / OFF"));

        click(c, R.id.btn_ClearNum);
        assertTrue(until(() -> text(c, R.id.tv_ProdNum).equals("0")));
        assertEquals("件数已清零", ShadowToast.getTextOfLatestToast());
        // Cancelling first and then accepting: the list of commands checked at the end holds only
        // one pin check, so the cancel sends nothing.
        confirm(R.id.Pin_check, DialogInterface.BUTTON_NEGATIVE);
        confirm(R.id.Pin_check, DialogInterface.BUTTON_POSITIVE);
        String checked = "0.00°, 0, " + total + ", 219.87V, 0.00%, 0, ON / OFF, ON / OFF";
        // After the pin check, the angle reads 0.00° and the product count still reads 0.
        assertTrue(values(), until(() -> values().equals(checked)));
        confirm(R.id.Elec_check, DialogInterface.BUTTON_POSITIVE);
        // An error is raised so the reset has something to clear; the error count is checked as 0
        // at the end.
        machine.raiseError(0x01);
        confirm(R.id.Elec_reset, DialogInterface.BUTTON_POSITIVE);
        assertTrue(until(() -> machine.done.size() == 3));
        assertEquals(Arrays.asList("pin check", "motor check", "reset"), machine.done);
        assertEquals(0, machine.errors);
    }

    @Test
    public void angleWaitsForItsDivisorAndPollingOutlastsAStrayChunk() throws Exception {
        SpeedSetTest.connect();
        machine.cfg[0x60] = 25;  // a divisor code the screen does not know
        click(main.get(), R.id.btn_Cfg);
        ActivityController<CfgdialogActivity> cc = SpeedSetTest.open(CfgdialogActivity.class);
        synchronized (machine) {
            c = cc.setup().get();
        }
        assertTrue(until(() -> text(c, R.id.tv_Voltage).equals("219.87V")));
        assertEquals("--", text(c, R.id.tv_RotorAngle));

        machine.cfg[0x60] = 20;
        machine.send(new byte[20]);  // bytes no request asked for: the count runs past a frame
        assertTrue(until(() -> text(c, R.id.tv_RotorAngle).matches("\\d+\\.\\d\\d°")));
        machine.voltageRaw = 320;
        assertTrue(until(() -> text(c, R.id.tv_Voltage).equals("201.60V")));
    }

    @Test
    public void opensOnlyWhileConnected() throws Exception {
        Host.setUp();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m, R.id.btn_Cfg);
        Host.idle();
        click(m, R.id.Config);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}

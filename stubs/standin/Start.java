/*
 * The start: the sewing machine stand-in paired and running, the app opened as a person does on
 * a landscape tablet under Robolectric (the host), the machine picked through the Bluetooth
 * button; prints the connection state, mode, speed and stitch count and what the main screen
 * shows, and writes target/main-screen.png.
 * Run with the README's start command; it is not part of the test run.
 */
package standin;

import gmf.zju.cn.sewingNB.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.setUp();
        SewingMachine machine = SewingMachine.pairClassic();
        machine.run(2500);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.idle();
        Host.pickDevice(controller, SewingMachine.ADDRESS);
        Host.waitFor(() -> machine.state != null, 5000);
        Thread.sleep(1000);
        Host.idle();
        System.out.println("== connection: " + MainActivity.MyMachine.ConnectState
                + ", mode: " + MainActivity.MyMachine.GetMode()
                + ", machine speed: " + machine.speedSetting() + " (running at 2500)"
                + ", machine stitch count: " + machine.stitchCount());
        System.out.println("== main screen ==");
        System.out.print(Host.screenText(activity));
        File png = new File("target/main-screen.png");
        Host.writePng(activity, png);
        System.out.println("== written: " + png.getPath());
    }
}

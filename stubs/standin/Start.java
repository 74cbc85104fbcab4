/*
 * The start: opens the app as a person does on a landscape tablet, under Robolectric (the host),
 * prints what the main screen shows and writes target/main-screen.png.
 * Run with the README's start command; it is not part of the test run.
 */
package standin;

import android.os.Looper;

import gmf.zju.cn.sewingNB.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== main screen ==");
        System.out.print(Host.screenText(activity));
        File png = new File("target/main-screen.png");
        Host.writePng(activity, png);
        System.out.println("== written: " + png.getPath());
    }
}

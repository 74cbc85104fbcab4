/*
 * Robolectric tests of the main sewing-machine screen, run on a 960x600 landscape configuration.
 * Each test starts from Host.setUp and a fully set-up MainActivity, and Host.idle runs queued work
 * before the asserts. The tests check the first screen's text, which fragment panels each mode
 * button leaves visible, the early finish when Bluetooth is unsupported, the ButtonNumber maximum,
 * and that an update package fetched from a local DownloadServer is saved byte for byte.
 */
package gmf.zju.cn.sewingNB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import standin.DownloadServer;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MainScreenTest {
    /**
     * Files placed in this folder are what DownloadServer serves, and JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private MainActivity main;

    /**
     * Host.setUp comes before the build so every test gets a reset host, and setup() drives
     * create, start and resume.
     */
    @Before
    public void start() throws Exception {
        Host.setUp();
        // The activity is stored in a field that every test and visiblePanels use.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted while starting, so its fragments and labels
        // exist before any assert.
        Host.idle();
    }

    @Test
    public void startShowsTitleModesPanelsAndBluetoothButton() {
        String screen = Host.screenText(main);
        // The strings are the mode names, the panel labels and the disconnected Bluetooth label,
        // all expected on the first screen.
        for (String text : new String[]{"缝纫机控制", "自由缝", "定针缝", "四段缝", "七段缝", "P模式", "连续回缝",
                "起缝倒缝", "针数", "转速", "剪线", "蓝牙未连接"}) {
            assertTrue(text + " missing from:\n" + screen, screen.contains(text));
        }
    }

    @Test
    public void modeButtonsSwitchThePanels() {
        int[] buttons = {R.id.btn_FixedMode1, R.id.btn_FixedMode2, R.id.btn_FixedMode3, R.id.btn_PMode,
                R.id.btn_ContinualMode, R.id.btn_FreeMode};
        // shown[i] is the visiblePanels() result expected after clicking buttons[i], with names in
        // visiblePanels' tag order; for example btn_ContinualMode hides backtackFragment and shows
        // backtackNull with continualFragment.
        String[] shown = {"backtackFragment patternFragment", "backtackFragment patternFragment",
                "backtackFragment patternFragment", "backtackFragment PModeFragment",
                "backtackNull continualFragment", "backtackFragment FreeFragment"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Host.idle();
            assertEquals(shown[i], visiblePanels());
        }
        // Free mode is clicked last, so the static MyMachine must end in FreeSewing.
        assertEquals(Machine.RunningModeEnum.FreeSewing, MainActivity.MyMachine.GetMode());
    }

    @Test
    public void withoutBluetoothTheAppLeavesAtOnce() throws Exception {
        // Host is reset a second time after @Before, so the unsupported flag applies to a fresh
        // host before the second activity is built.
        Host.setUp();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Only create() is driven, because the activity is expected to be finishing by the end of
        // onCreate.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(c.get().isFinishing());
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        // The finished activity is destroyed so it does not outlive the test.
        c.destroy();
    }

    @Test
    public void typingPastTheMaximumDropsTheDigit() {
        // The attribute set is empty; the trailing note gives MaxNum 0, so any typed digit is
        // already past the maximum.
        ButtonNumber number = new ButtonNumber(main, Robolectric.buildAttributeSet().build());  // MaxNum 0
        number.StartListener();
        EditText box = number.findViewById(R.id.edt_number);
        // setText goes through the listener that StartListener registered, which must empty the
        // box and leave GetNum at 0.
        box.setText("7");
        assertEquals("", box.getText().toString());
        assertEquals(0, number.GetNum());
    }

    @Test
    public void updateSavesTheWholePackage() throws Exception {
        // The bytes come from a Random seeded with 7, so every run serves the same package
        // content.
        byte[] apk = new byte[20000];
        new Random(7).nextBytes(apk);
        Files.write(served.getRoot().toPath().resolve("update.apk"), apk);
        // Any copy left by an earlier run is deleted so it cannot pass the final comparison.
        File saved = new File(Host.STORAGE + "/TIDownloadFile/update.apk");
        saved.getParentFile().mkdirs();
        saved.delete();
        // The system property points the app at loopback, where DownloadServer listens on port
        // 10003.
        System.setProperty(Constant.SERVER_ADDRESS_key, "127.0.0.1");
        // mHandler is private and is read by reflection so the test can post the update-check
        // message itself.
        Field handler = MainActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        try (DownloadServer server = new DownloadServer("127.0.0.1", 10003, served.getRoot())) {
            ((Handler) handler.get(main)).obtainMessage(MainActivity.HANDLER_CHECK_APPUPDATE, 1, 0).sendToTarget();
            Host.idle();
            // The positive button of the first dialog starts the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits up to 5000 ms for the latest dialog's message to become "安装新版本", which is
            // shown once the download has finished.
            assertTrue(Host.waitFor(() -> "安装新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
        }
        // The comparison runs after try-with-resources has closed the server.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        saved.delete();
    }

    /**
     * Builds a space-separated list of the tags whose fragments are not hidden, in the array's
     * fixed order. A fragment must exist for every tag, because isHidden on a null lookup would
     * throw.
     */
    private String visiblePanels() {
        FragmentManager fm = main.getFragmentManager();
        StringBuilder sb = new StringBuilder();
        for (String tag : new String[]{"backtackFragment", "backtackNull", "patternFragment", "PModeFragment",
                "continualFragment", "FreeFragment"}) {
            if (!fm.findFragmentByTag(tag).isHidden()) {
                // A space is added only between names, giving for example "backtackFragment
                // patternFragment".
                sb.append(sb.length() > 0 ? " " : "").append(tag);
            }
        }
        return sb.toString();
    }
}

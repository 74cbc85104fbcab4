package gmf.zju.cn.sewingNB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import standin.DownloadServer;
import standin.Host;
import standin.SewingMachine;

/** The download screen's device information and the server's program versions (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class DeviceInfoTest {
    private static final String[] DEVICE_LINES = {"芯片型号：TMS320F28030", "版本功能：1010010",
            "程序类型：NB-C2000        ", "程序版本：59", "云端现存版本：(点击下载)"};
    /**
     * The status line shown when the device information cannot be read.
     */
    private static final String FAILED = "错误：读取设备信息失败！";
    private static final File SAVED = new File(TIDownloaderActivity.ROOT_PREFERENCE_FILE_PATH);

    /**
     * The folder the download server serves files from. The rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private ActivityController<MainActivity> main;
    private SewingMachine machine;
    private TIDownloaderActivity downloader;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        System.setProperty(Constant.SERVER_ADDRESS_key, "127.0.0.1");
        // Called here as well, so a copy left by an earlier run cannot turn the first save into a
        // numbered one.
        cleanSaved();
        machine = SewingMachine.pairClassic();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void cleanSaved() {
        new File(SAVED, "59.eht").delete();
        new File(SAVED, "59(1).eht").delete();
    }

    /** The drawer's 程序下载 opens the download screen over the main one; its menu item is picked. */
    private DeviceInfoActivity pickDeviceInfo() throws Exception {
        main.get().findViewById(R.id.Dsp_download).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        shadowOf(main.get()).clearNextStartedActivities();  // the device list's, if one was picked
        // Stops the main screen, as happens when the download screen covers it.
        main.pause().stop();
        downloader = Robolectric.buildActivity(TIDownloaderActivity.class, open).setup().get();
        Menu menu = new RoboMenu(downloader);
        downloader.onCreateOptionsMenu(menu);
        assertEquals("设备信息", menu.getItem(0).getTitle().toString());
        shadowOf(downloader).clickMenuItem(menu.getItem(0).getItemId());
        ListView status = downloader.findViewById(R.id.info_list);
        // Waits up to seven seconds for either the information screen to be started or the failure
        // line to appear. A null return means nothing was started.
        Host.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null || lines(status).contains(FAILED), 7000);
        Intent intent = shadowOf(downloader).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        // A list with no adapter counts as having no lines.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            lines.add(list.getItemAtPosition(i).toString());
        }
        return lines;
    }

    /** Connected to the machine, the menu item opens the information screen: its list once full. */
    private ListView infoList(int lineCount) throws Exception {
        Host.pickDevice(main, SewingMachine.ADDRESS);
        DeviceInfoActivity info = pickDeviceInfo();
        assertNotNull("the device information screen opens", info);
        ListView list = info.findViewById(R.id.info_list);
        // The expected count is 5 device lines plus one per version the server offers.
        assertTrue(Host.waitFor(() -> lines(list).size() == lineCount, 4000));
        return list;
    }

    @Test
    public void menuShowsDeviceAndServerVersions() throws Exception {
        Files.write(served.newFile("59.eht").toPath(), "v59".getBytes(StandardCharsets.US_ASCII));
        Files.write(served.newFile("60.eht").toPath(), "v60".getBytes(StandardCharsets.US_ASCII));
        try (DownloadServer server = new DownloadServer("127.0.0.1", 10002, served.getRoot())) {
            List<String> expected = new ArrayList<>(Arrays.asList(DEVICE_LINES));
            expected.addAll(Arrays.asList("V59", "V60"));
            assertEquals(expected, lines(infoList(7)));
        }
    }

    @Test
    public void clickedVersionIsSavedAndASecondCopyNumbered() throws Exception {
        byte[] content = "ENCRYPTED-PREFERENCE-59\r\n\u0080\u00ff\u00c3(".getBytes(StandardCharsets.ISO_8859_1);  // and bytes no text has
        Files.write(served.newFile("59.eht").toPath(), content);
        try (DownloadServer server = new DownloadServer("127.0.0.1", 10002, served.getRoot())) {
            ListView list = infoList(6);
            for (String name : new String[]{"59.eht", "59(1).eht"}) {
                // Position 5 is the first version line, directly after the five device lines.
                list.performItemClick(list.getChildAt(5), 5, 5);
                File file = new File(SAVED, name);
                // The first click saves 59.eht. Because that file already exists, the second click
                // saves 59(1).eht, and each save is announced by a toast naming the full path.
                assertTrue(Host.waitFor(() -> ShadowToast.showedToast("59.eht下载结完成,存放在" + file), 4000));
                assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            }
            assertTrue(ShadowToast.showedToast("开始下载ID59.eht版本为V59的程序"));
            assertTrue(ShadowToast.showedToast("开始下载：59.eht"));
        }
    }

    @Test
    public void withoutServerTheDeviceLinesStillShow() throws Exception {
        assertEquals(Arrays.asList(DEVICE_LINES), lines(infoList(5)));
    }

    @Test
    public void theServerIsAskedForTheMachinesChipAndType() throws Exception {
        machine.chipId = 0x34;   // an F2806
        machine.deviceType = 0x13;
        // With a backlog of 1, the socket accepts the app's connection but never answers, so only
        // the device lines appear.
        try (ServerSocket server = new ServerSocket(10002, 1, InetAddress.getByName("127.0.0.1"))) {
            infoList(5);   // unanswered: the device lines only
            try (Socket asked = server.accept()) {
                JSONObject request = new JSONObject(new BufferedReader(new InputStreamReader(asked.getInputStream())).readLine());
                // The request's JSON line carries type 33, devicechip 3 for chip id 0x34, and
                // devicetype 19, which is 0x13.
                assertEquals("33 3 19", request.getInt("type") + " " + request.getInt("devicechip") + " " + request.getInt("devicetype"));
            }
        }
    }

    @Test
    public void withoutAnswerTheStatusSaysSoAndNothingOpens() throws Exception {
        // No device was picked, so the read fails, nothing opens, and the status list shows the
        // failure line.
        assertNull(pickDeviceInfo());
        assertTrue(lines(downloader.findViewById(R.id.info_list)).contains(FAILED));
    }
}

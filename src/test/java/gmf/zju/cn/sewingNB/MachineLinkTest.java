package gmf.zju.cn.sewingNB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import standin.Host;
import standin.SewingMachine;

/** Connect, status, modes and switches: the app and the machine stand-in over the classic link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MachineLinkTest {
    private SewingMachine machine;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        machine = SewingMachine.pairClassic();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Host.idle();
    }

    private void connect() throws Exception {
        open();
        Host.pickDevice(controller, SewingMachine.ADDRESS);
        // The link counts as up once the machine has received its first state frame.
        assertTrue(Host.waitFor(() -> machine.stateFrames > 0, 5000));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Finds a view inside the fragment with the given tag.
     */
    private View in(String fragment, int id) {
        Fragment f = main.getFragmentManager().findFragmentByTag(fragment);
        return f.getView().findViewById(id);
    }

    /**
     * Clicks the child with the given id inside a number control, such as its increase button.
     */
    private void click(View buttonNumber, int id) {
        buttonNumber.findViewById(id).performClick();
    }

    private boolean frameShows(int index, int value) throws InterruptedException {
        // state stays null until the first frame arrives. The byte is masked so values above 127
        // compare correctly.
        return Host.waitFor(() -> machine.state != null && (machine.state[index] & 0xff) == value, 3000);
    }

    @Test
    public void connectsOnceHeldAgainWhileConnectedAndAfterRestart() throws Exception {
        open();
        shadowOf(machine.socket).blockConnect();    // the first connect is still under way when the main screen resumes
        Host.pickDevice(controller, SewingMachine.ADDRESS);
        assertTrue(Host.waitFor(() -> machine.stateFrames > 0, 5000));
        assertFalse(ShadowToast.showedToast("无法连接设备"));
        assertEquals("蓝牙已连接", text(R.id.button_Bluetooth));
        int frames = machine.stateFrames;
        Thread.sleep(1000);
        int perSecond = machine.stateFrames - frames;
        // The screen must send between 5 and 12 state frames a second.
        assertTrue("frames a second: " + perSecond, perSecond >= 5 && perSecond <= 12);
        assertEquals(SewingMachine.ADDRESS, main.getSharedPreferences("bluetooth", Context.MODE_PRIVATE)
                .getString("btAddr", null));

        machine.run(2000);
        // Picking the same device while already connected must keep the link: more than 5 further
        // frames arrive, and the speed is shown.
        Host.pickDevice(controller, SewingMachine.ADDRESS);
        int before = machine.stateFrames;
        assertTrue(Host.waitFor(() -> machine.stateFrames > before + 5 && text(R.id.tv_RPM).equals("2000"), 5000));
        assertEquals("蓝牙已连接", text(R.id.button_Bluetooth));

        controller.pause().stop().destroy();
        Host.setUp();
        machine = SewingMachine.pairClassic();
        // Opened again with a fresh host and machine, and with no device picked: frames still
        // arrive and the label reads connected.
        open();
        assertTrue(Host.waitFor(() -> machine.stateFrames > 0, 5000));
        assertEquals("蓝牙已连接", text(R.id.button_Bluetooth));
    }

    @Test
    public void framesPassOverBle() throws Exception {
        machine = SewingMachine.pairBle();
        machine.run(2000);
        connect();
        // A BLE link sets the service's BluetoothType to 4.
        assertEquals(4, MainActivity.mConnectService.BluetoothType);
        assertTrue(Host.waitFor(() -> text(R.id.tv_RPM).equals("2000"), 3000));
        main.findViewById(R.id.btn_FixedMode1).performClick();
        assertTrue(frameShows(7, 1));
    }

    @Test
    public void refusedConnectShowsToastAndDisconnected() throws Exception {
        machine.refuse();
        open();
        Host.pickDevice(controller, SewingMachine.ADDRESS);
        // A refused connection shows a toast and leaves the label at disconnected.
        assertEquals("无法连接设备", ShadowToast.getTextOfLatestToast());
        assertEquals("蓝牙未连接", text(R.id.button_Bluetooth));
    }

    @Test
    public void statusShowsSpeedStitchesAndErrors() throws Exception {
        machine.run(2500);
        connect();
        assertTrue(Host.waitFor(() -> text(R.id.tv_RPM).equals("2500"), 3000));
        assertTrue(Host.waitFor(() -> Integer.parseInt(text(R.id.free_num)) > 0, 3000));

        View indicator = main.findViewById(R.id.error_gif);
        indicator.performClick();
        Host.idle();
        // With no error, the indicator opens the speed screen.
        assertEquals(SpeedSet.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        machine.raiseError(0x01);
        assertTrue(Host.waitFor(() -> shadowOf(indicator.getBackground()).getCreatedFromResId() == R.drawable.error, 3000));
        assertEquals("ERR", text(R.id.tv_RPM));
        indicator.performClick();
        Host.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ErrorDialog.class.getName(), next.getComponent().getClassName());
        // After error 0x01, the indicator opens ErrorDialog, whose static error field then reads
        // 0.
        assertEquals(0, ErrorDialog.error);

        machine.errors = 0x800;
        // An error value of 0x800 shows the warning drawable instead of the error one.
        assertTrue(Host.waitFor(() -> shadowOf(indicator.getBackground()).getCreatedFromResId() == R.drawable.warning, 3000));
        main.findViewById(R.id.btn_Flag).performClick();
        Host.idle();
        assertEquals("点击左侧黄色ERR按钮查看故障详情", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modesAndTheirValuesReachTheMachine() throws Exception {
        connect();
        main.findViewById(R.id.btn_FixedMode2).performClick();
        // Fixed mode 2 sets byte 7 to 3. Raising pattern value E sets byte 12 to 0x16.
        assertTrue(frameShows(7, 3));
        click(in("patternFragment", R.id.bnum_E), R.id.btn_increase);
        assertTrue(frameShows(12, 0x16));
        click(in("backtackFragment", R.id.bnum_A), R.id.btn_increase);
        in("backtackFragment", R.id.btn_StartBacktackOnce).performClick();
        // Raising backtack A and starting one backtack sets byte 8 to 4 and byte 16 to 1.
        assertTrue(frameShows(8, 4));
        assertTrue(frameShows(16, 1));

        main.findViewById(R.id.btn_ContinualMode).performClick();
        assertTrue(frameShows(7, 2));
        click(in("continualFragment", R.id.bnum_D), R.id.btn_decrease);
        assertTrue(frameShows(11, 2));

        main.findViewById(R.id.btn_PMode).performClick();
        assertTrue(frameShows(7, 6));
        click(in("PModeFragment", R.id.bnum_P3), R.id.btn_increase);
        Set<Integer> indexes = new HashSet<>();
        // After P3 is raised, byte 5 must take 15 distinct values within five seconds. Then it
        // must settle on 3, with byte 19 at 1.
        assertTrue(Host.waitFor(() -> {
            indexes.add(machine.state[5] & 0xff);
            return indexes.size() == 15;
        }, 5000));
        assertTrue(Host.waitFor(() -> machine.state[5] == 3 && machine.state[19] == 1, 3000));
    }

    @Test
    public void switchesReachTheFrameAndStayAcrossRestart() throws Exception {
        connect();
        for (int id : new int[]{R.id.btn_Auto, R.id.btn_Trim, R.id.btn_StopPos, R.id.btn_SoftStart,
                R.id.btn_FootUpInter, R.id.btn_FootUpTrim}) {
            main.findViewById(id).performClick();
        }
        main.findViewById(R.id.btn_Needle).performClick();
        // The six switches plus the needle button give byte 20 the value 0x1E and byte 21 the
        // value 1. Half a second later the machine has counted one needle.
        assertTrue(frameShows(20, 0x1E));
        assertTrue(frameShows(21, 1));
        Thread.sleep(500);
        assertEquals(1, machine.needles);

        controller.pause().stop().destroy();
        Host.setUp();
        // After a restart, Auto and SoftStart come back checked and Trim unchecked.
        open();
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_Auto)).isChecked());
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_SoftStart)).isChecked());
        assertTrue(!((ToggleButton) main.findViewById(R.id.btn_Trim)).isChecked());
    }
}

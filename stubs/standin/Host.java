/*
 * The host's part (a stand-in for the Android device, run by Robolectric): what a phone gives
 * the app before it starts. Bluetooth is on, the media player knows the raw sounds, the device
 * folders exist (/sdcard is a link to /storage/emulated/0), and the app's process starts fresh.
 * Used by the start (Start) and by the tests; it is not part of the app.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;
import android.widget.ListView;

import gmf.zju.cn.sewingNB.DeviceListActivity;
import gmf.zju.cn.sewingNB.MainActivity;
import gmf.zju.cn.sewingNB.R;
import gmf.zju.cn.sewingNB.Machine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Host {
    public static final String STORAGE = "/storage/emulated/0";

    /** Lays out the device and resets the app's process-wide state, as a new process has it. */
    public static void setUp() throws IOException {
        Path storage = Paths.get(STORAGE);
        Files.createDirectories(storage);
        Path sdcard = Paths.get("/sdcard");
        if (!Files.exists(sdcard, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(sdcard, storage);
        }
        ShadowBluetoothDevice.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every sound gets a length of 150 ms and no preparation delay, whatever its file, where a
        // real media player takes the length from the file itself.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(150, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        MainActivity.mConnectService = null;
        MainActivity.MyMachine = new Machine();
        MainActivity.getRPM = false;
    }

    /**
     * What a person does to connect: taps the Bluetooth button, picks the device in the list and
     * waits until the main screen has the device's name or says it can't connect (or the wait runs
     * out). As on Android, the main screen pauses under the list, gets the result, then resumes.
     */
    public static void pickDevice(ActivityController<MainActivity> controller, String address) throws InterruptedException {
        MainActivity main = controller.get();
        MainActivity.MyMachine.ConnectedDeviceName = null;   // set again when the link is up
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.button_Bluetooth).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        controller.pause();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        for (int i = 0; i < paired.getCount(); i++) {
            if (paired.getItemAtPosition(i).toString().endsWith(address)) {
                paired.performItemClick(paired.getChildAt(i), i, i);
            }
        }
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
        waitFor(() -> MainActivity.MyMachine.ConnectedDeviceName != null
                || ShadowToast.shownToastCount() > toasts && "无法连接设备".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Runs the main looper's due work now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds or time is up. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The texts a person sees on the screen, one line each, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

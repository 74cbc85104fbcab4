/*
 * Robolectric tests of the DSP program download screen opened from the main drawer. They run
 * against a SewingMachine paired over classic Bluetooth, with a BootLoader that records erased
 * sectors, RAM and flashed words. open() builds the main screen, optionally picks the machine,
 * stops main and starts TIDownloaderActivity from Dsp_download; files(), pick() and answer() drive
 * the file list and dialogs, and download() confirms and then polls bootLoader.ran. Preference
 * files are JSON encrypted by EncryptMethod with SEED, and the tests both write and decrypt them.
 * clean() deletes the files the tests make.
 */
package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.TIDownloaderActivity.ROOT_DOWNLOAD_FILE_PATH;
import static gmf.zju.cn.sewingNB.TIDownloaderActivity.ROOT_FILE_PATH;
import static gmf.zju.cn.sewingNB.TIDownloaderActivity.ROOT_PREFERENCE_FILE_PATH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BootLoader;
import standin.Host;
import standin.SewingMachine;

/** Flashing the controller's DSP, opened from the drawer (issue 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class TIDownloaderActivityTest {
    /** A program for an F2801 at 0x3F7000 (0x38 goes out as FF) with its password at 0x3F7FF8. */
    static final String HEX = ":02000004003FBB\n:1070000076001F38AAAA5555010203040506070891\n"
            + ":107FF800123456789ABCDEF00F1E2D3C4B5A697825\n:00000001FF\n";
    /**
     * The eight password words the boot loader is set to expect; KEYS holds the same words in the
     * four-digit upper-case hex form the key boxes show.
     */
    static final int[] KEY = {0x1234, 0x5678, 0x9ABC, 0xDEF0, 0x0F1E, 0x2D3C, 0x4B5A, 0x6978};
    static final String KEYS = "1234 5678 9ABC DEF0 0F1E 2D3C 4B5A 6978";
    /**
     * The key handed to EncryptMethod.encrypt and decrypt for every preference file in these
     * tests.
     */
    static final String SEED = "PREFERENCE_KEY_PLACEHOLDER";   // the code's own
    /**
     * PROGRAM sits in the download folder, DEFAULT is removed by open(), SAVED is what saving
     * writes, WECHAT lives in a second folder the list also shows, EMPTY is a search folder, and
     * BARE is a preference file written without data.
     */
    static final String PROGRAM = ROOT_DOWNLOAD_FILE_PATH + "i4prog.hex";
    static final String DEFAULT = ROOT_PREFERENCE_FILE_PATH + "default/default.eht";
    static final String SAVED = ROOT_PREFERENCE_FILE_PATH + "i4saved.eht";
    static final String WECHAT = TIDownloaderActivity.WECHAT_PREFERENCE_FILE_PATH + "i4wx.hex";
    static final String EMPTY = Host.STORAGE + "/i4empty";
    static final String BARE = ROOT_PREFERENCE_FILE_PATH + "i4bare.eht";
    static final int[] KEY_BOXES = {R.id.security_1, R.id.security_2, R.id.security_3, R.id.security_4,
            R.id.security_5, R.id.security_6, R.id.security_7, R.id.security_8};
    /**
     * Both are replaced by each call to open().
     */
    SewingMachine machine;
    ActivityController<MainActivity> main;

    @After
    public void clean() {
        // EMPTY is deleted after the file inside it, because a folder must be empty before
        // File.delete removes it; files that were never made make delete return false, and that is
        // ignored.
        for (String made : new String[]{PROGRAM, DEFAULT, SAVED, WECHAT, EMPTY + "/i4more.hex", EMPTY, BARE, ROOT_PREFERENCE_FILE_PATH + "i4open.eht"}) {
            new File(made).delete();
        }
    }

    /** The app opened, the machine picked if connect, then the drawer's 程序下载 tapped. */
    ActivityController<TIDownloaderActivity> open(boolean connect) throws Exception {
        // The host is reset and the program written before anything is built, and the machine is
        // paired before MainActivity is created.
        Host.setUp();
        write(PROGRAM, HEX);
        new File(DEFAULT).delete();
        machine = SewingMachine.pairClassic();
        machine.bootLoader = new BootLoader(machine);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        if (connect) {
            Host.pickDevice(main, SewingMachine.ADDRESS);
        }
        // Main is paused and stopped, as when the download screen covers it.
        main.pause().stop();
        return start();
    }

    /**
     * Kept separate from open() so a test can reopen the screen from the same main activity.
     */
    ActivityController<TIDownloaderActivity> start() {
        click(main.get(), R.id.Dsp_download);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Idling runs the work posted while the screen was created, including its first-run file
        // copies.
        ActivityController<TIDownloaderActivity> ti = Robolectric.buildActivity(TIDownloaderActivity.class, intent).setup();
        Host.idle();
        return ti;
    }

    static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        // Parent folders are made first, so a path under a folder that does not exist yet can
        // still be written.
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins the eight key boxes with spaces and trims the trailing one, giving the same form as
     * KEYS.
     */
    static String keys(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (int id : KEY_BOXES) {
            sb.append(text(activity, id)).append(' ');
        }
        return sb.toString().trim();
    }

    static String status(Activity activity) {
        ListView list = activity.findViewById(R.id.info_list);
        StringBuilder sb = new StringBuilder();
        // The list is read from its last item to its first, so the string ends with item 0; the
        // tests' endsWith checks treat that item as the newest message.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            sb.append(list.getItemAtPosition(i)).append('\n');
        }
        return sb.toString();
    }

    /** The file list a button opens; pick() then taps a file in it. */
    static PreferenceActivity files(Activity activity, int button) {
        click(activity, button);
        // peek leaves the request queued, so pick() can later take it and send back the list's
        // result.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
    }

    static void pick(Activity activity, PreferenceActivity list, String name) {
        ListView files = list.findViewById(R.id.lvfile);
        for (int i = 0; i < files.getCount(); i++) {
            // Each row is a map, and its "itemname" is compared with the name; clicking a matching
            // row sets the list's result.
            if (name.equals(((Map<?, ?>) files.getItemAtPosition(i)).get("itemname"))) {
                files.performItemClick(null, i, i);
            }
        }
        // The list's result code and intent go back to the caller through receiveResult, in the
        // same way as onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Host.idle();
    }

    /** Types into the latest dialog's box, if any, and taps its button. */
    static void answer(int box, String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A box of 0 means the dialog has no text field, and only the button is pressed.
        if (box != 0) {
            ((EditText) dialog.findViewById(box)).setText(text);
        }
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /** 下载, confirmed; waits until the boot loader has run the program or the wait is over. */
    boolean download(TIDownloaderActivity ti, long millis) throws Exception {
        click(ti, R.id.button_download);
        answer(0, null, AlertDialog.BUTTON_POSITIVE);
        // Returns false if the boot loader has not run within millis; a value of 0 gives no wait.
        return Host.waitFor(() -> machine.bootLoader.ran, millis);
    }

    /**
     * Built the same way as flashed(), with " %X:%04X" for each entry, so address 0x3F7000 holding
     * 0x7600 reads " 3F7000:7600".
     */
    static final String FLASHED = " 3F7000:7600 3F7001:1F38 3F7002:AAAA 3F7003:5555 3F7004:0102 3F7005:0304"
            + " 3F7006:0506 3F7007:0708 3F7FF8:1234 3F7FF9:5678 3F7FFA:9ABC 3F7FFB:DEF0 3F7FFC:0F1E 3F7FFD:2D3C"
            + " 3F7FFE:4B5A 3F7FFF:6978";

    void assertFlashed(TIDownloaderActivity ti) throws Exception {
        // Waits for the success line in the status list, then checks the single erased sector and
        // every flashed word.
        assertTrue(Host.waitFor(() -> status(ti).contains("******下载应用程序1\n"), 5000));
        assertEquals(Arrays.asList(1), machine.bootLoader.erased);  // sector A
        assertEquals(FLASHED, flashed());
    }

    String flashed() {
        StringBuilder words = new StringBuilder();
        // The string follows the flash map's own iteration order, which must match the address
        // order in FLASHED.
        machine.bootLoader.flash.forEach((address, word) -> words.append(String.format(" %X:%04X", address, word)));
        return words.toString();
    }

    @Test
    public void pickProgramFillsTheKeyBoxes() throws Exception {
        write(WECHAT, HEX);
        TIDownloaderActivity ti = open(false).get();
        // Download with no file picked only logs the not-selected error.
        click(ti, R.id.button_download);
        assertTrue(status(ti).contains("错误：未选择文件!!!"));
        PreferenceActivity list = files(ti, R.id.button_select_file);
        String shown = Host.screenText(list);
        assertTrue(shown, shown.contains("i4prog.hex\n" + PROGRAM) && shown.contains("i4wx.hex"));
        // An existing empty folder and a missing folder each have to produce their own toast.
        String[][] searches = {{EMPTY, "没有找到对应文件"}, {Host.STORAGE + "/i4none", "文件夹不存在"}};
        new File(EMPTY).mkdirs();
        for (String[] search : searches) {
            ((EditText) list.findViewById(R.id.filepathed)).setText(search[0]);
            click(list, R.id.searchbtn);
            assertTrue(Host.waitFor(() -> search[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        }
        // Right after the sleep the row count must still be unchanged, and within the wait it must
        // grow by exactly one.
        write(EMPTY + "/i4more.hex", HEX);   // a search's rows join the list on the main thread
        ((EditText) list.findViewById(R.id.filepathed)).setText(EMPTY);
        ListView rows = list.findViewById(R.id.lvfile);
        int listed = rows.getAdapter().getCount();
        list.findViewById(R.id.searchbtn).performClick();
        Thread.sleep(500);
        assertEquals(listed, rows.getAdapter().getCount());
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == listed + 1, 5000));
        // An intent carrying only path1 lists just the download folder, so the WeChat file must be
        // absent.
        Intent onePath = new Intent(ti, PreferenceActivity.class).putExtra("filetype", "hex").putExtra("path1", ROOT_DOWNLOAD_FILE_PATH);
        shown = Host.screenText(Robolectric.buildActivity(PreferenceActivity.class, onePath).setup().get());
        assertTrue(shown, shown.contains("i4prog.hex") && !shown.contains("i4wx.hex"));
        // Picking the program fills file_path, and the key boxes take the password words from HEX.
        pick(ti, list, "i4prog.hex");
        assertEquals("i4prog.hex", text(ti, R.id.file_path));
        assertEquals(KEYS, keys(ti));
        // The machine was not picked in open(false), so download must report the Bluetooth link as
        // down.
        click(ti, R.id.button_download);  // the link is down
        assertTrue(status(ti).endsWith("蓝牙连接已断开\n"));
    }

    @Test
    public void downloadFlashesTheProgram() throws Exception {
        TIDownloaderActivity ti = open(true).get();
        // The boot loader's password is set to KEY so that unlocking with the picked file's keys
        // succeeds.
        machine.bootLoader.password = KEY;
        pick(ti, files(ti, R.id.button_select_file), "i4prog.hex");
        assertTrue(status(ti), download(ti, 30000));
        assertFlashed(ti);
    }

    @Test
    public void downloadStopsAtAWrongPasswordOrAnotherChip() throws Exception {
        TIDownloaderActivity ti = open(true).get();
        pick(ti, files(ti, R.id.button_select_file), "i4prog.hex");
        // A chip whose password is FFFF..: the lines after the first boot loader's are its two, the
        // test's two, then the unlock's three, the last two the failure (the code's lines are empty);
        // an F2806: the unlock passes, the chip id's two lines end it.
        for (int chip : new int[]{0x2C, 0x34}) {
            // Each chip gets a fresh BootLoader, so nothing recorded by the previous attempt
            // carries over.
            machine.bootLoader = new BootLoader(machine);
            machine.bootLoader.chipId = chip;
            if (chip == 0x34) {
                machine.bootLoader.password = KEY;
            }
            assertFalse(download(ti, 8000));
            // The chip that fails the unlock ends with seven empty status lines, and the one that
            // fails the chip id check ends with nine.
            String lines = chip == 0x2C ? "\n\n\n\n\n\n\n" : "\n\n\n\n\n\n\n\n\n";
            assertTrue(Host.waitFor(() -> status(ti).endsWith("正在发送第一段引导代码...\n" + lines), 8000));
            // Neither attempt may load RAM or write flash.
            assertTrue(machine.bootLoader.ram.isEmpty() && machine.bootLoader.flash.isEmpty());
        }
        // One quiet at the flash API version query (as after a reset): the query gives up, and the
        // next download runs.
        machine.bootLoader = new BootLoader(machine);
        machine.bootLoader.password = KEY;
        machine.bootLoader.answersVersion = false;
        // A wait of 0 returns at once, so the test then waits on the status lines.
        assertFalse(download(ti, 0));
        assertTrue(Host.waitFor(() -> status(ti).endsWith("导入flash api\n导入flash api\n\n\n"), 10000));
        // A fresh, normally answering boot loader shows that the next download runs to the end.
        machine.bootLoader = new BootLoader(machine);
        machine.bootLoader.password = KEY;
        assertTrue(download(ti, 30000));
        assertFlashed(ti);
    }

    @Test
    public void saveConfigurationWritesTheEncryptedJson() throws Exception {
        TIDownloaderActivity ti = open(false).get();
        // Saving is refused while no program has been picked.
        click(ti, R.id.save_perference);
        assertTrue(status(ti).endsWith("选择的文件不是应用程序，无法保存!\n"));
        pick(ti, files(ti, R.id.button_select_file), "i4prog.hex");
        click(ti, R.id.save_perference);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.preference_name_edit)).setText("i4saved");
        answer(R.id.enter_key_dailog_edit, "pw", AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> status(ti).endsWith("保存完成\n"), 5000));
        // The saved file is decrypted with SEED and must hold the device, the keys, its own path,
        // the whole HEX text and the password.
        JSONObject json = new JSONObject(EncryptMethod.decrypt(SEED, read(SAVED)));
        assertEquals(2801, json.getInt("device"));
        assertEquals(KEYS, json.getJSONArray("key").join(" ").replace("\"", ""));
        assertEquals(SAVED, json.getString("file"));
        assertEquals(HEX, json.getString("data"));
        assertTrue(json.getBoolean("hasData") && json.getBoolean("hasEhxFileKey"));
        assertEquals("pw", json.getString("ehxFileKey"));
    }

    /** Waits for the password dialog saying message. */
    static void asked(String message) throws Exception {
        // Polls for up to 5 seconds for a showing dialog with exactly this message.
        assertTrue(Host.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();   // none until the reading thread asks
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage());
        }, 5000));
    }

    @Test
    public void openConfigurationAsksItsPasswordThenDownloadsItsData() throws Exception {
        String eht = ROOT_PREFERENCE_FILE_PATH + "i4open.eht";
        // Written with device 2806, KEYS, HEX as data and the password "pw", so opening it must
        // ask for the password.
        write(eht, EncryptMethod.encrypt(SEED, new JSONObject().put("device", 2806)
                .put("key", new JSONArray(Arrays.asList(KEYS.split(" ")))).put("file", eht).put("hasData", true)
                .put("data", HEX).put("hasEhxFileKey", true).put("ehxFileKey", "pw").toString()));
        TIDownloaderActivity ti = open(true).get();
        machine.bootLoader.chipId = 0x34;   // an F2806
        machine.bootLoader.password = KEY;
        pick(ti, files(ti, R.id.open_perference), "i4open.eht");
        asked("请输入密码");
        // A wrong password brings the dialog back with the retry message.
        answer(R.id.check_preference_key_edit, "bad", AlertDialog.BUTTON_POSITIVE);
        asked("输入密码错误，请重新输入");
        answer(R.id.check_preference_key_edit, "pw", AlertDialog.BUTTON_POSITIVE);
        Spinner chips = ti.findViewById(R.id.dev_spinner);
        // The device number from the file selects the F2806 entry, and the keys come from the
        // file.
        assertEquals("TMS320F2806", chips.getSelectedItem());
        assertEquals(KEYS, keys(ti));
        assertTrue(download(ti, 30000));
        assertFlashed(ti);

        ShadowToast.reset();
        // The shipped file was copied in by the first run.
        pick(ti, files(ti, R.id.open_perference), "Defult2017.eht");   // the shipped one: no password
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("读取文件成功！"), 5000));
        // The sleep and idle give any repeated toast time to appear before the toasts are counted.
        Thread.sleep(500);
        Host.idle();
        assertEquals(2, ShadowToast.shownToastCount());   // 打开了: and 读取文件成功！ once: then it rests
        assertEquals("读取文件成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("TMS320F2801", chips.getSelectedItem());
        assertEquals("FFFF FFFF FFFF FFFF FFFF FFFF FFFF FFFF", keys(ti));
        machine.bootLoader = new BootLoader(machine);
        // The shipped file's keys are all FFFF, and a fresh BootLoader accepts them, so its own
        // four data words are flashed.
        assertTrue(download(ti, 30000));
        assertEquals(" 3F7000:0100 3F7001:0200 3F7002:0300 3F7003:0400", flashed());

        write(BARE, EncryptMethod.encrypt(SEED, new JSONObject().put("device", 2801)   // saved without data
                .put("key", new JSONArray(Arrays.asList(KEYS.split(" ")))).put("file", PROGRAM).put("hasData", false)
                .put("data", "").put("hasEhxFileKey", false).put("ehxFileKey", "").toString()));
        ShadowToast.reset();
        // hasData is false, so the program is taken from the file path it names, PROGRAM, and the
        // flash must equal FLASHED.
        pick(ti, files(ti, R.id.open_perference), "i4bare.eht");   // read once, its file's program flashed
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("读取文件成功！"), 5000));
        Thread.sleep(500);
        Host.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        machine.bootLoader = new BootLoader(machine);
        machine.bootLoader.password = KEY;
        assertTrue(download(ti, 30000));
        assertEquals(FLASHED, flashed());

        pick(ti, files(ti, R.id.open_perference), "i4open.eht");
        asked("请输入密码");
        // Cancelling the password dialog resets the file label, the chip choice and the keys to
        // their defaults.
        answer(0, null, AlertDialog.BUTTON_NEGATIVE);   // cancel: all cleared
        assertEquals("未选择文件", text(ti, R.id.file_path));
        assertEquals("TMS320F2801", chips.getSelectedItem());
        assertEquals("FFFF FFFF FFFF FFFF FFFF FFFF FFFF FFFF", keys(ti));
    }

    /**
     * Reads a raw resource with a single read into a 4096-byte buffer and decodes what was read as
     * UTF-8.
     */
    static String raw(Activity activity, int id) throws Exception {
        byte[] bytes = new byte[4096];
        int n = activity.getResources().openRawResource(id).read(bytes);
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    @Test
    public void firstRunCopiesTheFilesAndLeavingKeepsTheSettings() throws Exception {
        // Both files are deleted so the screen's first run must copy them again.
        String boot = ROOT_FILE_PATH + "bootloader/2801/FirstBoot.hex";
        String factory = ROOT_FILE_PATH + "preference/Defult2017.eht";
        new File(boot).delete();
        new File(factory).delete();
        ActivityController<TIDownloaderActivity> screen = open(false);
        TIDownloaderActivity ti = screen.get();
        // The first run copies the boot0 raw resource to FirstBoot.hex.
        assertEquals(raw(ti, R.raw.boot0), read(boot));
        JSONObject json = new JSONObject(EncryptMethod.decrypt(SEED, read(factory)));   // a real preference file
        assertEquals("2801 true false ", json.getInt("device") + " " + json.getBoolean("hasData") + " "
                + json.getBoolean("hasEhxFileKey") + " " + json.getString("ehxFileKey"));
        ((EditText) ti.findViewById(R.id.security_1)).setText("ABCD");
        ((Spinner) ti.findViewById(R.id.dev_spinner)).setSelection(2);   // TMS320F2806
        // The key and chip edits are idled before the screen is destroyed, and the test expects
        // them back on the next opening.
        Host.idle();
        screen.pause().stop().destroy();
        // The boot file is overwritten so a later copy can be detected.
        write(boot, "changed");

        TIDownloaderActivity again = (screen = start()).get();
        // The keys are waited for because they come back a little after the screen is built.
        assertTrue(Host.waitFor(() -> keys(again).startsWith("ABCD"), 5000));
        assertEquals("ABCD FFFF FFFF FFFF FFFF FFFF FFFF FFFF", keys(again));
        assertEquals("TMS320F2806", ((Spinner) again.findViewById(R.id.dev_spinner)).getSelectedItem());
        // With the same stored version, the boot file is left as it is.
        assertEquals("changed", read(boot));   // the same version: kept
        // Setting "version" in InitialState to "old" makes the next start see a different version
        // and copy the files again.
        again.getSharedPreferences("InitialState", 0).edit().putString("version", "old").commit();
        screen.pause().stop().destroy();
        start();
        assertEquals(raw(ti, R.raw.boot0), read(boot));   // a new version: copied again
    }
}

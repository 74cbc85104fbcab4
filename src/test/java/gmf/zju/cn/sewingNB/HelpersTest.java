package gmf.zju.cn.sewingNB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import gmf.zju.cn.sewing.utils.SystemUtils;
import gmf.zju.cn.sewingNB.SharedPreferencesUtils.ContentValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The helpers nothing calls yet (issue 6, job 8). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void sharedPreferencesStoreAndReadBackEachType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(activity, "helpers");
        prefs.putValues(new ContentValue("s", "衬衣"), new ContentValue("i", 105),
                new ContentValue("l", 1L << 40), new ContentValue("b", true), new ContentValue("d", 1.5));
        assertEquals("衬衣", prefs.getString("s"));
        assertEquals(105, prefs.getInt("i"));
        assertEquals(1L << 40, prefs.getLong("l"));
        assertTrue(prefs.getBoolean("b", false));
        assertNull(prefs.getString("d"));
        prefs.clear();
        assertEquals(-1, prefs.getInt("i"));
    }

    @Test
    public void loadingDialogShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, "正在连接", false);
        dialog.show();
        TextView text = dialog.findViewById(R.id.tv_loading_dialog);
        assertEquals("正在连接", text.getText().toString());
        dialog.setTitle("正在读取");
        assertEquals("正在读取", text.getText().toString());
        LoadingDialog early = new LoadingDialog(activity, "正在连接", false);
        early.setTitle("正在读取");   // before it is first shown
        early.show();
        assertEquals("正在读取", ((TextView) early.findViewById(R.id.tv_loading_dialog)).getText().toString());
    }

    @Test
    public void bothCrcTablesGiveTheSameFrame() {
        C2000Comm comm = new C2000Comm(null, null, null);
        for (int i = 0; i < 256; i++) {
            assertArrayEquals("byte " + i, comm.getAllSendMsg(new byte[]{(byte) i}), comm.getAllSendMsg2(new byte[]{(byte) i}));
        }
    }

    @Test
    public void hexParsersKeepTheData() throws Exception {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 4086 / 2; i++) {
            words.append("8001");   // 0x0180: low byte 0x80
        }
        File file = File.createTempFile("ascii", ".txt");
        Files.write(file.toPath(), ("\u0002\r\n$A1000,\r\n" + words + "\r\n\u0003").getBytes(StandardCharsets.US_ASCII));
        AsciiHexOutFileParser ascii = new AsciiHexOutFileParser();
        assertEquals(AsciiHexOutFileParser.OPEN_OK, ascii.startParser(file.getPath()));
        file.delete();
        assertEquals(2043 * 0x0180 & 0xFFFF, ascii.getCheckCode());
        byte[] next = ascii.getSendList().get(1);   // after 4084 bytes, 2042 words on
        assertEquals(0x1000 + 2042, (next[2] & 0xff) | (next[3] & 0xff) << 8);

        IntelHexOutFileParser intel = new IntelHexOutFileParser();
        assertEquals(0, intel.startParserFromDataString(":0400000001020304F2\n:00000001FF\n", false));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, intel.getSendList().get(0).data);
    }

    @Test
    public void restartStartsTheLauncherActivityAndProcessNameIsRead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtils.restart(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Process cat = new ProcessBuilder("cat").start();
        try {
            assertEquals("cat", SystemUtils.getProcessName((int) cat.pid()));
        } finally {
            cat.destroy();
        }
        assertNull(SystemUtils.getProcessName(-1));
    }
}

package gmf.zju.cn.sewingNB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import gmf.zju.cn.sewing.utils.SystemUtils;
import gmf.zju.cn.sewingNB.SharedPreferencesUtils.ContentValue;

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

package gmf.zju.cn.sewingNB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
    }

    @Test
    public void startShowsTitleModesPanelsAndBluetoothButton() {
        String screen = Host.screenText(main);
        for (String text : new String[]{"缝纫机控制", "自由缝", "定针缝", "四段缝", "七段缝", "P模式", "连续回缝",
                "起缝倒缝", "针数", "转速", "剪线", "蓝牙未连接"}) {
            assertTrue(text + " missing from:\n" + screen, screen.contains(text));
        }
    }

    @Test
    public void modeButtonsSwitchThePanels() {
        int[] buttons = {R.id.btn_FixedMode1, R.id.btn_FixedMode2, R.id.btn_FixedMode3, R.id.btn_PMode,
                R.id.btn_ContinualMode, R.id.btn_FreeMode};
        String[] shown = {"backtackFragment patternFragment", "backtackFragment patternFragment",
                "backtackFragment patternFragment", "backtackFragment PModeFragment",
                "backtackNull continualFragment", "backtackFragment FreeFragment"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Host.idle();
            assertEquals(shown[i], visiblePanels());
        }
        assertEquals(Machine.RunningModeEnum.FreeSewing, MainActivity.MyMachine.GetMode());
    }

    private String visiblePanels() {
        FragmentManager fm = main.getFragmentManager();
        StringBuilder sb = new StringBuilder();
        for (String tag : new String[]{"backtackFragment", "backtackNull", "patternFragment", "PModeFragment",
                "continualFragment", "FreeFragment"}) {
            if (!fm.findFragmentByTag(tag).isHidden()) {
                sb.append(sb.length() > 0 ? " " : "").append(tag);
            }
        }
        return sb.toString();
    }
}

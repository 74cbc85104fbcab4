/*
 * Tests the light screen against SpeedSetTest's connected machine. The level starts at 3 from
 * config byte 106, and each up or down click must change both that byte and the bar's drawable.
 * expect waits up to three seconds for the two to match.
 */
package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.ProductActivityTest.click;
import static gmf.zju.cn.sewingNB.SpeedSetTest.machine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Host;

/** Light (issue 3, job 6): LightSet opened by the bottom panel's light button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class LightSetTest {
    private LightSet l;

    private void expect(int level, int bar) throws Exception {
        assertTrue("level " + level, Host.waitFor(() -> machine.cfg[106] == level
                && shadowOf(l.findViewById(R.id.light_bar).getBackground()).getCreatedFromResId() == bar, 3000));
    }

    @After
    public void tearDown() {
        SpeedSetTest.disconnect();
    }

    @Test
    public void readsAndStepsTheLevel() throws Exception {
        SpeedSetTest.connect();
        click(SpeedSetTest.main.get(), R.id.btn_Light);
        ActivityController<LightSet> c = SpeedSetTest.open(LightSet.class).create();
        // A condition that never holds, so this is a 200 ms pause.
        Host.waitFor(() -> false, 200);  // the link answers while the screen comes up
        l = c.start().resume().visible().get();
        expect(3, R.drawable.level33);
        // Each step holds the button, the expected level and the expected drawable. Up stops at 5,
        // down goes from 3 straight to 0, and 0 stays at 0.
        int[][] steps = {{R.id.light_up, 4, R.drawable.level66}, {R.id.light_up, 5, R.drawable.level100},
                {R.id.light_up, 5, R.drawable.level100}, {R.id.light_dowm, 4, R.drawable.level66},
                {R.id.light_dowm, 3, R.drawable.level33}, {R.id.light_dowm, 0, R.drawable.level0},
                {R.id.light_dowm, 0, R.drawable.level0}};
        for (int[] step : steps) {
            click(l, step[0]);
            expect(step[1], step[2]);
        }
    }
}

/*
 * Robolectric test that pieces sewn on the connected machine are counted in the main screen's
 * bottom panel and added to today's figures only once. It reuses SpeedSetTest's connect, open and
 * disconnect together with its static main controller and machine, and ProductActivityTest's click
 * and text. The month's data file is deleted before and after the test, so the counts start from
 * zero.
 */
package gmf.zju.cn.sewingNB;

import static gmf.zju.cn.sewingNB.ProductActivityTest.click;
import static gmf.zju.cn.sewingNB.ProductActivityTest.text;
import static gmf.zju.cn.sewingNB.SpeedSetTest.machine;
import static gmf.zju.cn.sewingNB.SpeedSetTest.main;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;

/** Piece count (issue 3, job 8): the bottom panel counts pieces of the type chosen in ProductActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class PieceCountTest {
    private final Calendar now = Calendar.getInstance();
    /**
     * The file name is the year digits followed by the month number without padding, the same
     * naming ProductActivityTest uses.
     */
    private final File file = new File("/sdcard/Sewing/DataFiles/" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1));

    @After
    public void tearDown() {
        SpeedSetTest.disconnect();
        file.delete();
    }

    /**
     * Clicks btn_Produce on the main screen, then open() pauses main and builds the
     * ProductActivity that was started.
     */
    private ProductActivity product() throws Exception {
        click(main.get(), R.id.btn_Produce);
        return SpeedSetTest.open(ProductActivity.class).setup().get();
    }

    @Test
    public void panelCountsPiecesAndTodayGetsThem() throws Exception {
        SpeedSetTest.connect();
        file.delete();
        // The chained assignment clears both static selections so that Select_01 is the only type
        // chosen.
        MainActivity.Selected = ProductActivity.selected = 0;
        MainActivity.getTmpprod();  // a new process's counts
        ProductActivity p = product();
        click(p, R.id.Select_01);  // 105 stitches a piece
        click(p, R.id.btn_back3);
        assertTrue(p.isFinishing());
        main.resume();
        machine.run(4000);
        // The panel has to reach "2件" within 8 seconds while the machine runs.
        assertTrue(Host.waitFor(() -> text(main.get(), R.id.tv_Prod).equals("2件"), 8000));
        machine.run(0);
        Thread.sleep(300);
        Host.idle();
        String pieces = text(main.get(), R.id.tv_Prod);
        int n = Integer.parseInt(pieces.replace("件", ""));
        // Each piece takes 105 stitches, so n pieces need at least n*105 stitches; two pieces, for
        // example, need 210.
        assertTrue(n * 105 <= machine.stitchCount());

        // The screen is opened twice and must show the same figures both times. That shows the
        // panel's count was added to the day once and was not added again on reopening.
        for (int i = 0; i < 2; i++) {  // added once
            p = product();
            // Data[106] is type 1's count slot, the one ProductActivityTest checks after plus and
            // minus.
            assertEquals(pieces + " " + n, text(p, R.id.Day_num) + " " + ProductActivity.Data[106]);
            click(p, R.id.btn_back3);
            main.resume();
        }
    }
}

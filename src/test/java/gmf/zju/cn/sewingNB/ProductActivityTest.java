/*
 * Robolectric tests of the production statistics screens, all working on this month's data file
 * under /sdcard/Sewing/DataFiles. setUp deletes that file and zeroes the static selection in both
 * ProductActivity and MainActivity, so the first build writes the defaults; tearDown removes this
 * month's and the previous month's files. The static ProductActivity.Data array mirrors the file's
 * lines, and the tests read fixed indexes: one triple per day from index 0, a nine-line block per
 * product type from 100, and the type count at 190. The static helpers text, click and next are
 * also used by other tests.
 */
package gmf.zju.cn.sewingNB;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Production statistics (issue 6, jobs 1 to 5) on this month's file. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    private final Calendar now = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from 0, so one is added to match the month numbers used in file names.
     */
    private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
    private final File file = new File("/sdcard/Sewing/DataFiles/" + year + month);
    /**
     * earlier wraps January back to 12; none is the following month (12 gives 1, 5 gives 6), and
     * no file is ever written for it.
     */
    private final int earlier = month == 1 ? 12 : month - 1, none = month % 12 + 1;
    private final File earlierFile = new File("/sdcard/Sewing/DataFiles/" + year + earlier);
    private ProductActivity a;

    @Before
    public void setUp() throws Exception {
        standin.Host.setUp();
        file.delete();
        // Both selections are static and outlive a test in the same process, so they are reset
        // before each build.
        ProductActivity.selected = 0;
        MainActivity.Selected = 0;
        a = Robolectric.buildActivity(ProductActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        file.delete();
        earlierFile.delete();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Takes the next Intent the activity started, checks that it targets the expected class, and
     * builds that activity from the same Intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Looks up a view id by its resource name, for ids built from month numbers such as "Lot_mon"
     * plus the month.
     */
    private int id(String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    @Test
    public void firstOpeningWritesDefaultsNextReadsThemBack() throws Exception {
        // The file already exists here because the build in setUp wrote the defaults.
        List<String> lines = Files.readAllLines(file.toPath(), UTF_8);
        // The file has 191 lines. Type names sit at 100, 109, 118, 127 and 136, one nine-line
        // block per type.
        assertEquals(191, lines.size());
        assertEquals(Arrays.asList("001衬衣", "服装", "毛衣", "上衣", "未设置"),
                Arrays.asList(lines.get(100), lines.get(109), lines.get(118), lines.get(127), lines.get(136)));
        // Four default types are shown as rows, so row 4 is visible and row 5 is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.TP_line4).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.TP_line5).getVisibility());
        // The day list starts with today's date followed by zero count, price and money.
        assertTrue(standin.Host.screenText(a).contains(year + "." + month + "." + day + "\n0\n0\n0\n"));
        assertEquals("0件 0元 0件 0.0元 0件 0.0元", text(a, R.id.Day_num) + " " + text(a, R.id.Day_money) + " "
                + text(a, R.id.Month_num) + " " + text(a, R.id.Month_money) + " "
                + text(a, R.id.Year_num) + " " + text(a, R.id.Year_money));

        // Clearing Data forces the second build to take the type names from the file and not from
        // the static array.
        Arrays.fill(ProductActivity.Data, null);
        a = Robolectric.buildActivity(ProductActivity.class).setup().get();
        assertEquals("001衬衣 服装 毛衣 上衣", text(a, R.id.Type_01) + " " + text(a, R.id.Type_02) + " "
                + text(a, R.id.Type_03) + " " + text(a, R.id.Type_04));
    }

    @Test
    public void plusAndMinusCountForTheSelectedType() {
        // With nothing selected, plus and minus each only raise a toast; the count of 2 shows that
        // minus raised one as well.
        click(a, R.id.num_plus);
        assertEquals("未选择产品类型！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.num_minus);
        assertEquals(2, ShadowToast.shownToastCount());
        // type_add creates a fifth row with no price, so selecting it is refused and the selection
        // stays 0.
        click(a, R.id.type_add);
        click(a, R.id.Select_05);
        assertEquals("未设置单价/价格", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ProductActivity.selected);

        click(a, R.id.Select_01);
        assertEquals("√", text(a, R.id.Select_01));
        // Three plus clicks and one minus leave 2 pieces; at 1.2 each that makes 2.4, and the
        // month totals match because only today has counts.
        click(a, R.id.num_plus);
        click(a, R.id.num_plus);
        click(a, R.id.num_plus);
        click(a, R.id.num_minus);
        assertEquals("2件 1.2元 2.4元 2件 2.4元", text(a, R.id.Day_num) + " " + text(a, R.id.Day_price) + " "
                + text(a, R.id.Day_money) + " " + text(a, R.id.Month_num) + " " + text(a, R.id.Month_money));
        String[] d = ProductActivity.Data;
        // Indexes 106 to 108 are count, price and money, six to eight lines into type 1's block,
        // which starts at 100.
        assertEquals("2 1.2 2.4", d[106] + " " + d[107] + " " + d[108]);

        // Choosing type 2 moves the tick away from type 1 and is mirrored in
        // MainActivity.Selected.
        click(a, R.id.Select_02);
        assertEquals("", text(a, R.id.Select_01));
        assertEquals(2, MainActivity.Selected);
        click(a, R.id.num_minus);  // type 2 has none: nothing is taken off
        // Today's count sits at 3*(day-1), so day 5 reads index 12. It stays 2, and type 2's count
        // at 115 stays 0, because minus on a zero count takes nothing off.
        assertEquals("2 0", d[3 * (day - 1)] + " " + d[115]);
        // Clicking the selected type again clears the selection.
        click(a, R.id.Select_02);
        assertEquals(0, ProductActivity.selected);
    }

    @Test
    public void typeSetAndSetText() {
        click(a, R.id.Type_02);
        // TypeSetActivity opens with type 2's default stitch count and price.
        TypeSetActivity t = next(a, TypeSetActivity.class);
        assertEquals("105 1.1", text(t, R.id.Pin_num) + " " + text(t, R.id.Price_num));
        ((TextView) t.findViewById(R.id.Pin_num)).setText("120");
        ((TextView) t.findViewById(R.id.Price_num)).setText("2.5");
        ((TextView) t.findViewById(R.id.Pin_dist)).setText("4.2");
        // Each confirm writes its field into type 2's block at 112 to 114 and refreshes the labels
        // on the statistics screen.
        click(t, R.id.Pin_confirm);
        click(t, R.id.Price_confirm);
        click(t, R.id.Dist_confirm);
        String[] d = ProductActivity.Data;
        assertEquals("120 2.5 4.2", d[112] + " " + d[113] + " " + d[114]);
        assertEquals("120 2.5", text(a, R.id.Pin_02) + " " + text(a, R.id.Price_02));
        // Reset and the two clears bring back the defaults 105, 1.1 and 3.8.
        click(t, R.id.Pin_reset);
        click(t, R.id.Price_clear);
        // Pin_dist is preset to 4.2 so the test can show that clearing type 2's distance leaves it
        // alone.
        MainActivity.Pin_dist = 4.2;
        click(t, R.id.Dist_clear);
        assertEquals(4.2, MainActivity.Pin_dist, 0);  // type 2 is not the one in use
        assertEquals("105 1.1 3.8", d[112] + " " + d[113] + " " + d[114]);
        assertEquals("105 1.1", text(a, R.id.Pin_02) + " " + text(a, R.id.Price_02));
        // Pin_start makes type 2 the selected type.
        click(t, R.id.Pin_start);
        assertEquals(2, ProductActivity.selected);
        assertEquals("√", text(a, R.id.Select_02));

        // A long click opens SetTextActivity for type 3.
        a.findViewById(R.id.Type_03).performLongClick();
        SetTextActivity s = next(a, SetTextActivity.class);
        ((TextView) s.findViewById(R.id.set_typename)).setText("裤子");
        ((TextView) s.findViewById(R.id.set_mtrname)).setText("003");
        // The product name field is still empty, so leaving is refused and d[118] is unchanged.
        click(s, R.id.btn_back);
        assertEquals("文本不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("毛衣", d[118]);
        ((TextView) s.findViewById(R.id.set_prodname)).setText("裤子第2道");
        click(s, R.id.btn_back);
        assertTrue(s.isFinishing());
        // The material number is stored with the "物料编号" prefix, and the new name also appears on
        // Type_03.
        assertEquals("裤子 物料编号003 裤子第2道 裤子", d[118] + " " + d[119] + " " + d[120] + " " + text(a, R.id.Type_03));
    }

    @Test
    public void addTypeUpToTenKeptInTheFile() throws Exception {
        for (int i = 0; i < 6; i++) {
            click(a, R.id.type_add);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.TP_line10).getVisibility());
        assertNotEquals("种类设置达到上限", ShadowToast.getTextOfLatestToast());
        click(a, R.id.type_add);
        assertEquals("种类设置达到上限", ShadowToast.getTextOfLatestToast());
        assertEquals("10", Files.readAllLines(file.toPath(), UTF_8).get(190));
    }

    @Test
    public void monthTotalOpensMonthsAndDays() throws Exception {
        String[] lines = new String[191];
        Arrays.fill(lines, "0");
        lines[96] = "10";
        lines[97] = "12.7";
        Files.write(earlierFile.toPath(), Arrays.asList(lines), UTF_8);
        click(a, R.id.Select_01);
        click(a, R.id.num_plus);
        click(a, R.id.num_plus);
        click(a, R.id.MonthofYear);
        MonthStatistics m = next(a, MonthStatistics.class);
        // This month shows the two clicked pieces and 2.4, the earlier month shows 10 and 12.7,
        // and the month with no file shows zeros.
        assertEquals("2 2.4 10 12.7 0 0", monthText(m, month) + " " + monthText(m, earlier) + " " + monthText(m, none));
        click(m, id("Lot_mon" + month));
        DayStatistics d = next(m, DayStatistics.class);
        ViewGroup table = d.findViewById(R.id.day_table);
        // The day table has one row for each day of the current month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), table.getChildCount());
        View today = table.getChildAt(day - 1);
        assertEquals(year + "." + month + "." + day + " 2 1.2 2.4", text2(today, R.id.Date) + " "
                + text2(today, R.id.Num) + " " + text2(today, R.id.Price) + " " + text2(today, R.id.Money));

        // The file for none is checked to be absent before its days are opened; the table must
        // then have no rows.
        assertFalse(new File("/sdcard/Sewing/DataFiles/" + year + none).exists());
        click(m, id("Lot_mon" + none));
        d = next(m, DayStatistics.class);
        assertEquals(0, ((ViewGroup) d.findViewById(R.id.day_table)).getChildCount());
    }

    private String monthText(Activity m, int mon) {
        // Month ids are zero-padded, so month 3 reads prod_month03 and monry_month03.
        return text(m, id(String.format("prod_month%02d", mon))) + " " + text(m, id(String.format("monry_month%02d", mon)));
    }

    /**
     * Reads text from within a table row view, not from the whole activity.
     */
    private static String text2(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

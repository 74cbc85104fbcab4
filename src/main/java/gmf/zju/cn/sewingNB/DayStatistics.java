/*
 * Builds the per-day table for one month of the current year. onCreate reads the month from
 * MonthStatistics.month and sets the title, then ShowDays loads the month's file through
 * ReadDataFile and adds one DateTable row per day. The file holds three lines per day, so day d's
 * count, price and total sit at indices 3(d-1), 3(d-1)+1 and 3(d-1)+2. Rows stop at the month's
 * length or where the file runs short; an invalid month, a missing file or an empty file leaves
 * the table empty.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 某月的每日统计：月份由MonthStatistics.month给出（1~12），年份取当前年。
 * 数据文件与ProductActivity相同：/sdcard/Sewing/DataFiles/<年><月>（月份不补零），每行一个数据，
 * 第d天（从1开始）占三行：3*(d-1) 数量，3*(d-1)+1 平均单价，3*(d-1)+2 总计。
 * 每天一行DateTable（日期、数量、单价、金额）；该月没有数据文件时表格为空。
 */
public class DayStatistics extends Activity {
    private static final String TAG = "DayStatistics";

    /*返回按钮*/
    private Button back;
    /*标题：几月份*/
    private TextView tv_month;
    /*每日数据行的容器*/
    private LinearLayout day_table;

    /**
     * Year is fixed when the activity is created.
     */
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    /**
     * Set in onCreate to whatever MonthStatistics last stored in its static field.
     */
    int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.day_statistics);

        back = findViewById(R.id.btn_back5);
        tv_month = findViewById(R.id.tv_month);
        day_table = findViewById(R.id.day_table);

        month = MonthStatistics.month;
        tv_month.setText(year + "年" + month + "月份统计");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayStatistics.this.finish();
            }
        });

        ShowDays();
    }

    //按天添加DateTable行
    private void ShowDays() {
        // Guards both the file name and the zero-based month passed to Calendar below.
        if (month < 1 || month > 12)
            return;
        // The month is not zero-padded, e.g. month 3 gives the year digits followed by 3, and
        // month 11 by 11.
        String filename = "/sdcard/Sewing/DataFiles/" + String.valueOf(year) + String.valueOf(month);
        ArrayList<String> data = ReadDataFile(filename);
        if (data.isEmpty())
            return;

        //该月的天数
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the current time fields and Calendar months are zero-based, hence month -
        // 1.
        c.set(year, month - 1, 1);
        // Actual length of the month, e.g. 28 or 29 for February.
        int days = Math.min(c.getActualMaximum(Calendar.DAY_OF_MONTH), 31);

        for (int i = 0; i < days; i++) {
            // Needs all three lines of day i; e.g. a 7-line file gives 2 rows, since at i = 2 the
            // index 8 is past the end.
            if (2 + 3 * i >= data.size())
                break;
            // The date is shown as year.month.day without padding, e.g. day index 0 of month 3
            // ends in ".3.1".
            DateTable row = new DateTable(this, null);
            ((TextView) row.findViewById(R.id.Date)).setText(year + "." + month + "." + (i + 1));
            ((TextView) row.findViewById(R.id.Num)).setText(data.get(3 * i));
            ((TextView) row.findViewById(R.id.Price)).setText(data.get(1 + 3 * i));
            ((TextView) row.findViewById(R.id.Money)).setText(data.get(2 + 3 * i));
            day_table.addView(row);
        }
    }

    //读取数据文件，每行一个数据；文件不存在或读取失败时返回空列表
    private ArrayList<String> ReadDataFile(String filename) {
        ArrayList<String> data = new ArrayList<>();
        File file = new File(filename);
        // A missing file is logged and treated as no data.
        if (!file.exists()) {
            Log.d(TAG, "ReadDataFile: 未找到Data文件 " + filename);
            return data;
        }
        BufferedReader bufferedReader = null;
        try {
            // Read as UTF-8; lines are kept as raw strings, with no parsing or trimming.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                data.add(line);
            }
        } catch (Exception e) {
            // On a read error the lines read so far are still returned.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}

/*
 * Shows twelve month rows for the current calendar year, each with two figures read from that
 * month's data file, and opens DayStatistics when a row is tapped. onCreate sets up the
 * full-screen window and layout. Then initTxt binds the row layouts and text views into the
 * arrays, and initData fills the text views. Only after that are the click listeners attached. A
 * tapped row leaves its 1-based month in the static field month and starts DayStatistics with a
 * plain Intent that carries no extras.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * mSt is indexed [month - 1][column]: column 0 takes the 97th line of the month's file and column
 * 1 the 98th. mLt holds the tappable row of each month at index month - 1.
 */
public class MonthStatistics extends Activity {
    /*声明统计月份TextView对象*/
    private TextView[][] mSt = new TextView[12][2];
    /*声明统计月份LinerLayout对象*/
    private LinearLayout[] mLt = new LinearLayout[12];
    /*声明变量 表示传递的月份*/
    public static int month; //月份
    /*声明返回按钮对象*/
    private ImageView back;
    /**
     * The Calendar is read once, when the activity object is built, so every file path uses the
     * year current at that moment.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
     */
    int Mon  = calendar.get(Calendar.MONTH) + 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams. FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        // 隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.month_statistics);

        back = findViewById(R.id.btn_back4);
        // initTxt must run after setContentView, because findViewById searches the content view.
        // It must also run before initData and before any listener below, since both index into
        // mLt and mSt, which hold null until then.
        initTxt();
        initData();

        //返回按钮监听器
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthStatistics.this.finish();
            }
        });

        //1月统计监听器
        mLt[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month reaches the next screen only through the static field, so it has to be
                // set before startActivity. Every row below repeats this with month = array index
                // + 1.
                month=1;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //2月统计监听器
        mLt[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=2;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //3月统计监听器
        mLt[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=3;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //4月统计监听器
        mLt[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=4;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //5月统计监听器
        mLt[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=5;
                startActivity(new Intent(MonthStatistics.this, DayStatistics.class));
            }
        });

        //6月统计监听器
        mLt[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=6;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //7月统计监听器
        mLt[6].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=7;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //8月统计监听器
        mLt[7].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=8;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //9月统计监听器
        mLt[8].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=9;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //10月统计监听器
        mLt[9].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=10;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //11月统计监听器
        mLt[10].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=11;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

        //12月统计监听器
        mLt[11].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month=12;
                startActivity(new Intent(MonthStatistics.this,  DayStatistics.class));
            }
        });

    }

    private void initTxt(){
        // Row i of the layout goes to mLt[i], which is why the listener on mLt[i] sets month to i
        // + 1.
        mLt[0] = findViewById(R.id.Lot_mon1);
        mLt[1] = findViewById(R.id.Lot_mon2);
        mLt[2] = findViewById(R.id.Lot_mon3);
        mLt[3] = findViewById(R.id.Lot_mon4);
        mLt[4] = findViewById(R.id.Lot_mon5);
        mLt[5] = findViewById(R.id.Lot_mon6);
        mLt[6] = findViewById(R.id.Lot_mon7);
        mLt[7] = findViewById(R.id.Lot_mon8);
        mLt[8] = findViewById(R.id.Lot_mon9);
        mLt[9] = findViewById(R.id.Lot_mon10);
        mLt[10] = findViewById(R.id.Lot_mon11);
        mLt[11] = findViewById(R.id.Lot_mon12);

        // Each month fills one row of mSt: its prod_ view goes to column 0 and its monry_ view to
        // column 1.
        mSt[0][0] = findViewById(R.id.prod_month01);
        mSt[0][1] = findViewById(R.id.monry_month01);
        mSt[1][0] = findViewById(R.id.prod_month02);
        mSt[1][1] = findViewById(R.id.monry_month02);
        mSt[2][0] = findViewById(R.id.prod_month03);
        mSt[2][1] = findViewById(R.id.monry_month03);
        mSt[3][0] = findViewById(R.id.prod_month04);
        mSt[3][1] = findViewById(R.id.monry_month04);
        mSt[4][0] = findViewById(R.id.prod_month05);
        mSt[4][1]= findViewById(R.id.monry_month05);
        mSt[5][0] = findViewById(R.id.prod_month06);
        mSt[5][1] = findViewById(R.id.monry_month06);
        mSt[6][0] = findViewById(R.id.prod_month07);
        mSt[6][1] = findViewById(R.id.monry_month07);
        mSt[7][0] = findViewById(R.id.prod_month08);
        mSt[7][1] = findViewById(R.id.monry_month08);
        mSt[8][0] = findViewById(R.id.prod_month09);
        mSt[8][1] = findViewById(R.id.monry_month09);
        mSt[9][0] = findViewById(R.id.prod_month10);
        mSt[9][1] = findViewById(R.id.monry_month10);
        mSt[10][0] = findViewById(R.id.prod_month11);
        mSt[10][1] =findViewById(R.id.monry_month11);
        mSt[11][0] = findViewById(R.id.prod_month12);
        mSt[11][1] = findViewById(R.id.monry_month12);
    }

    /**
     * Fills each month's count and money from its data file as ProductActivity writes it
     * (/sdcard/Sewing/DataFiles/<year><month>, one entry a line): Data[96] and Data[97]. A month
     * with no file keeps the layout's 0.
     */
    private void initData(){
        // The path is the year digits followed by the month without padding, so March gives
        // <year>3 and November gives <year>11.
        for (int i = 0; i < 12; i++) {
            File file = new File("/sdcard/Sewing/DataFiles/" + calendar.get(Calendar.YEAR) + (i + 1));
            // A missing file skips the month without a toast and leaves its views as the layout
            // set them.
            if (!file.exists())
                continue;
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
                // The first 96 lines are read and dropped so that the next two reads return the
                // 97th and 98th lines. If the file is shorter, readLine returns null and setText
                // receives that null.
                for (int line = 0; line < 96; line++)
                    bufferedReader.readLine();
                mSt[i][0].setText(bufferedReader.readLine());
                mSt[i][1].setText(bufferedReader.readLine());
                bufferedReader.close();
            } catch (Exception e){
                // A failure for one month, whether opening, decoding or reading, shows a toast and
                // moves on to the next month, so one bad file does not stop the other rows from
                // filling.
                showToast("读取记录数据失败！");
                e.printStackTrace();
            }
        }
    }

    //在UI线程显示Toast
    public void showToast(final String msg) {
        // runOnUiThread runs the Runnable at once when called on the UI thread, as from initData
        // inside onCreate, and posts it otherwise, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MonthStatistics.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }
}

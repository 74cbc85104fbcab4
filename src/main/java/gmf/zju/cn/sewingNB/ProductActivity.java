/*
 * Keeps a monthly production record for a sewing app. It stores each day's piece count, average
 * unit price and money total, plus up to ten product types with their pin count and unit price.
 * All values live in the static string array Data: ReadDataFile fills it from the month's text
 * file, or initial fills it with defaults, before any view is bound, and WriteDataFile saves it
 * back one slot per line after each change and on every resume. Choosing a type row marks it and
 * copies its pin count and price into MainActivity statics. The plus button, the minus button and
 * a pending count from MainActivity then update the day and type slots, and TodayNum rebuilds the
 * today, month and year summary. Taps on type rows open TypeSetActivity or SetTextActivity, and
 * the 1-based row number reaches them only through the static fields type and settext.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Calendar;

import static android.content.ContentValues.TAG;

/**
 * onCreate must call ReadDataFile, then parse Data[190] into Nowline, then call initViews. Row
 * filling and the summary code index both Data and the view arrays that these steps prepare, and
 * every listener assumes that setup has finished.
 */
public class ProductActivity extends Activity {

    private Button minus,plus;  //增加数量按钮
    /**
     * Both views are looked up in TodayNum, not in initViews. They are set before onCreate
     * attaches their listeners because initViews reaches TodayNum through initText.
     */
    private TextView type_add,Each_month;//增加种类按钮
    /**
     * The 1-based type row that SetType stores just before TypeSetActivity opens. It stays 0 until
     * a name cell is tapped.
     */
    public static int type;//便于选择类型

    public static int[] Seted_pin=new int[5];  //被选中的牙位
    public static int[] Seted_price=new int[5];  //被选中的针数
    /**
     * 0 means no type row is chosen. Otherwise it holds the 1-based row number, so rows are
     * indexed with selected - 1 and type blocks with 9 * (selected - 1). It is static and is
     * copied to and from MainActivity.Selected, so onCreate can restore a selection made on an
     * earlier visit.
     */
    public static int selected =0 ; //是否有选中产品
    /**
     * Read once, when the activity object is constructed. Year, month and day therefore stay fixed
     * for this instance, even if the screen stays open past midnight.
     */
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR) ;
    /**
     * Calendar.MONTH counts from 0. The +1 gives 1 to 12, which is used for the label, the day
     * rows and the file name.
     */
    int month = calendar.get(Calendar.MONTH) + 1; //重要
    int day = calendar.get(Calendar.DAY_OF_MONTH) ;

    /**
     * Every stored price, average and total passes through this pattern, which keeps one decimal
     * place. DecimalFormat rounds half-even by default, so 1.25 becomes "1.2" and 0.75 becomes
     * "0.8". Later sums are built on these rounded strings.
     */
    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * The 1-based type row whose name is being edited. The long-click handlers set it right before
     * SetTextActivity starts.
     */
    public static int settext =0;

    public static int Today_num;
    public double Today_money;
    /**
     * A pending piece count taken from MainActivity in onCreate. When a type is already selected
     * and the count is positive, it is added to today's and that type's totals through prodPlus.
     */
    public static int tmpProd;

    /**
     * There is one file per calendar month. Year and month are appended without a separator or
     * zero padding, so month 3 and month 11 give names of different lengths. At the start of a new
     * month no file exists yet, so ReadDataFile runs initial, and both the day rows and the type
     * settings start again from the defaults.
     */
    String filename = "/sdcard/Sewing/DataFiles/"
            +String.valueOf(year)+String.valueOf(month) ;
    public double[] Price = new double[5];//单价
    public double Now_money; //暂时用处不大
    public double Avg_price;//暂时用处不大
    public double Now_num;//暂时用处不大
    /**
     * The number of type rows currently shown, from 0 to 10. onCreate loads it from Data[190]. It
     * limits initString and the loops that clear check marks, and type_add saves each increase
     * back to Data[190].
     */
    public static int Nowline;

    /**
     * The same view that TodayNum later stores in Each_month. initmEt gives it the month label.
     */
    public static TextView MonthofYear;

    //固定使用默认配置
    @Override
    public Resources getResources() {
        // Replaces the configuration with the Configuration defaults on every call, for example a
        // font scale of 1. This way system settings such as a larger font size do not change these
        // fixed layouts.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    //字符串：塞存数据
    public static String [] Data = new String[191];

    /* 定义数据结构：
     * 31 days ,每天三个数据：数量，平均单价，总计；
            ---------从第0个数据开始，(0-30)*3 datas；
            ---------今日数量：data[93],今日平均单价：data[94],今日总计：data[95];
            ---------月总数：data[96],月总计：data[97];年总数：data[98],年总计:data[99]；
     *10 types:
     *   每种类型9个数据：名称data[100+9*i]，针数data[103+9*i]，单价data[104+9*i]，
     *       当前数量data[106+9*i]，当前平均单价data[107+9*i]，总计data[108+9*i]；
             -----data[190]：当前显示的种类数；
     */


    //默认数据：第一次运行
    private void initial(){
        // Fills all 191 slots with first-run values and saves them at once, so the next
        // ReadDataFile finds a complete file. The 31 day groups and the today, month and year
        // summaries all start at "0".
        for (int i=0;i<93;i++){Data[i] = "0";}
        Data[93] = "0"; Data[94]= "0"; Data[95] = "0"; Data[96] = "0";
        Data[97] = "0"; Data[98] = "0"; Data[99] = "0";

        // The first four blocks are complete types. Each has a name, two text labels, pin count
        // 105 at offset 3 and a unit price at offset 4, with count, average and total at offsets 6
        // to 8 starting at zero.
        Data[100] = "001衬衣";  Data[101] = "物料编号001"; Data[102] = "衬衣第7道"; Data[103] = "105";  Data[104] = "1.2";   Data[105]= "3.8";
        Data[106] = "0";Data[107] = "0";Data[108] ="0";

        Data[109] = "服装";Data[110] = "物料编号xxx";Data[111] = "服装"; Data[112] = "105";  Data[113] ="1.1";  Data[114]= "3.8";
        Data[115] = "0";Data[116] = "0";Data[117] ="0";
        Data[118] = "毛衣";Data[119] = "物料编号xxx";Data[120] = "毛衣"; Data[121] = "105"; Data[122] = "1.1";  Data[123]= "3.8";
        Data[124] = "0";Data[125] = "0";Data[126] ="0";
        Data[127] = "上衣"; Data[128] = "物料编号xxx";Data[129] = "上衣";Data[130] = "105";  Data[131] ="1.1";  Data[132]= "3.8";
        Data[133] = "0";Data[134] = "0";Data[135] ="0";
        // Rows five to ten keep placeholder names and empty pin and price strings. The select
        // handlers check the shown price and pin text for emptiness, so these rows cannot be
        // chosen until both are set. That keeps Integer.valueOf and Double.valueOf off the empty
        // strings.
        Data[136] = "未设置";Data[137] = "物料编号未设置";Data[138] = "未设置";Data[139] = "";Data[140] ="";Data[141] ="";//空
        Data[142] = "0";Data[143] = "0";Data[144] ="0";
        Data[145] = "未设置";Data[146]= "物料编号未设置";Data[147] = "未设置";Data[148] = ""; Data[149] ="";Data[150] ="";//空
        Data[151] = "0";Data[152] = "0";Data[153] ="0";
        Data[154] = "未设置";Data[155] = "物料编号未设置";Data[156] = "未设置";Data[157] = ""; Data[158] ="";Data[159] ="";//空
        Data[160] = "0";Data[161] = "0";Data[162] ="0";
        Data[163] = "未设置";Data[164] = "物料编号未设置";Data[165] = "未设置";Data[166] = ""; Data[167] ="";Data[168] ="";//空
        Data[169] = "0";Data[170] = "0";Data[171] ="0";
        Data[172] = "未设置";Data[173] = "物料编号未设置";Data[174] = "未设置";Data[175] = ""; Data[176] ="";Data[177] ="";//空
        Data[178] = "0";Data[179] = "0";Data[180] ="0";
        Data[181] = "未设置";Data[182] = "物料编号未设置";Data[183] = "未设置";Data[184] = ""; Data[185] ="";Data[186] ="";//空
        Data[187] = "0";Data[188] = "0";Data[189] ="0";

        // Only the first four rows are visible at first. type_add raises this count one row at a
        // time.
        Data[190]="4";//currently only use 4 types
        WriteDataFile();
    }
    private void initViews() {
        minus=findViewById(R.id.num_minus);
        plus=findViewById(R.id.num_plus);
        // The two binding methods must run before initText and initString, because those write
        // into the row, day and summary views that the binding methods look up.
        initmLout();
        initmEt();
        initText();
        initString();
    }
    private void initString() {
        // Only the first Nowline rows are made visible and filled. Column 2 shows the unit price
        // from offset 4 and column 3 the pin count from offset 3. These are the same views the
        // select handlers later check for emptiness.
        for (int line =0;line<Nowline;line++){
            TpLine[line].setVisibility(View.VISIBLE);
            mTp[line][1].setText(Data[100+9*line]);
            mTp[line][2].setText(Data[104+9*line]);
            mTp[line][3].setText(Data[103+9*line]);
        }
    }
    private void initText() {
        int i = 0;
        // Past days of this month, indexes 0 to day - 2, get their date and their stored count,
        // average price and total. On day 1 this loop does nothing, and rows for later days keep
        // whatever the layout gives them.
        for (i=0;i<(day-1);i++) {
            mLout[i].setVisibility(View.VISIBLE);
            mTv[i][0].setText(year+"."+month+"."+(i+1));
            mTv[i][1].setText(Data[0+3*i]);
            mTv[i][2].setText(Data[1+3*i]);
            mTv[i][3].setText(Data[2+3*i]);

        }
        // Today's row gets only its date here. TodayNum fills its three value columns right after,
        // from the same slots.
        mLout[day-1].setVisibility(View.VISIBLE);
        mTv[day-1][0].setText(year+"."+month+"."+day);
        TodayNum();//记录今天数据

    }
    //提交今天数据，并更新
    private void TodayNum() {
        // Rebuilds the summary after any change. It sums the totals and counts of days 0 to day -
        // 1, copies today's three slots into 93 to 95, stores the sums as both the month and year
        // values, updates the labels and saves. For example, on day 3 with day totals 2.4, 1.2 and
        // 3.6 and counts 2, 1 and 3, the month money becomes "7.2" and the month count 6.
        double sum_price=0;
        int sum_num=0;
        int i;
        for (i=0;i<day;i++) {
            sum_price+=Double.valueOf(Data[2+3*i]);
            // sum_num is an int, so the compound assignment narrows the parsed double back to int.
            // Counts are always written as whole numbers by prodPlus and the minus handler.
            sum_num+=Double.parseDouble(Data[0+3*i]);
        }
        Data[93] = Data[0+3*(day-1)]; Data[94] = Data[1+3*(day-1)];Data[95] = Data[2+3*(day-1)];
        Data[96] = String.valueOf(sum_num);
        Data[97] = df.format(sum_price);
        // The year values are copies of the month values. Only the day slots of this month's file
        // are summed, so nothing from other months' files is included.
        Data[98] = Data[96];
        Data[99] = Data[97];

        //显示在界面上刚刚更新的数据
        mTv[day-1][1].setText(Data[93]); mTv[day-1][2].setText(Data[94]);mTv[day-1][3].setText(Data[95]);//今天数据更新

        // The summary labels add the piece and currency units to the raw slot strings; the strings
        // in Data stay plain numbers.
        Day_num.setText(Data[93]+"件");Day_price.setText(Data[94]+"元");Day_money.setText(Data[95]+"元");
        Month_num.setText(Data[96]+"件");Month_money.setText(Data[97]+"元");
        Year_num.setText(Data[98]+"件");Year_money.setText(Data[99]+"元");

        type_add = findViewById(R.id.type_add);
        Each_month=findViewById(R.id.MonthofYear);
        // Every count change ends here, so each plus or minus press rewrites the whole month file.
        WriteDataFile();
    }

    //读取数据
    private void ReadDataFile(){
        // If the month file is missing, initial writes the defaults instead of reading. Otherwise
        // lines are stored into Data in order from index 0, matching the one-slot-per-line file
        // that WriteDataFile produces.
        File file = new File(filename);
        if (!file.exists()) {
            Log.d(TAG, "ReadDataFile: 未找到Data文件");
            initial();
        }
        else {
            Log.d(TAG, "ReadDataFile: 找到Data文件");
            try {
                Log.d(TAG, "ReadDataFile: 开始读取========================================");
                // Read as UTF-8, which matches the default charset that PrintStream uses on
                // Android, so the Chinese type names come back unchanged.
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String line;
                int i=0;
                while (((line = bufferedReader.readLine()) != null)){
                    // Any exception here, including a file with more lines than Data holds, is
                    // caught below and reported with a toast. Slots read before the failure keep
                    // their new values.
                    Data[i++] = line;
                }
                bufferedReader.close();
                Log.d(TAG, "ReadDataFile: 读取结束==========================================");
            } catch (Exception e){
                showToast("读取记录数据失败！");
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the month file with all 191 slots, one per line in index order. ReadDataFile
     * relies on that line position to put each value back into its slot.
     */
    public void WriteDataFile() {
        Log.d(TAG, "WriteDataFile: 开始写入----------------------------");
        PrintStream ps = null;
        File file = new File(filename);

        // Creates the folders on first use. Without them, opening the FileOutputStream fails and
        // only the "写入失败" toast appears.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            file = new File(filename);
        }

        try {
            // FileOutputStream truncates an existing file, so the previous contents are replaced
            // rather than appended to.
            ps = new PrintStream(new FileOutputStream(file));
            for (int i = 0; i < 191; ++i) {
                // Each slot is written with an explicit newline, so the line count always equals
                // the slot count no matter what each string holds.
                ps.printf("%s\n", Data[i]);
            }
        } catch (Exception e) {
            showToast("写入失败");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when a write throws. ps stays null if the
            // stream could not be opened.
            if (ps != null) {
                ps.close();
            }
        }
        Log.d(TAG, "WriteDataFile: 写入结束-------------------------------");

    }


    /**
     * Day rows, indexed by day of month minus one, so index 0 is day 1.
     */
    private ViewGroup[] mLout = new ViewGroup[31];//添加每天一行
    /**
     * Type rows, indexed by the 0-based row. This is the same index used for mTp and for the
     * 9-slot blocks in Data.
     */
    private ViewGroup[] TpLine = new LinearLayout[10];//添加每一站一行
    /**
     * Static so that other screens can reach these views. initmEt binds the columns as 0 number, 1
     * name, 2 unit price, 3 pin count and 4 check mark.
     */
    public static TextView[][] mTp = new TextView[10][5];//nums prices yanwei and select
    private TextView[][] mTv = new TextView[31][4];//liushuyue[i][0]riqi;　[1]QC;　[2]danjia;　[3]jine;
    private TextView Day_num,Day_price,Day_money;
    private TextView Month_num,Month_money;
    private TextView Year_num,Year_money;

    private TextView Type_01,Pin_01,Price_01,Select_01;
    private ImageView back;  //返回上一界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flags are set before setContentView, so the first layout already uses
        // the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.product_setting_2);
        tmpProd = MainActivity.getTmpprod();//按钮记录数的数据转存
        // Data must be loaded before Nowline is parsed from slot 190 and before initViews fills
        // the rows from Data.
        ReadDataFile();
        Nowline=Integer.valueOf(Data[190]);
        initViews();


        // Restores a selection made on an earlier visit: the check mark goes back on that row. A
        // positive pending count from MainActivity is then added to today and to the selected type
        // through prodPlus, which also saves.
        if (MainActivity.Selected != 0) {
            selected = MainActivity.Selected;
            mTp[selected - 1][4].setText("√");
            if (tmpProd > 0) {
                prodPlus(tmpProd);
            }
        }

        /***********************************开始设定************************************************/
        //增加产品种类
        type_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are revealed in order. With Nowline at 4, the fifth row (index 4) appears,
                // Nowline becomes 5, and the new count is saved so the row stays visible next
                // time. Once all 10 rows are shown, a toast appears instead.
                if (Nowline<10){
                    TpLine[Nowline].setVisibility(View.VISIBLE);
                    Nowline++;
                    Data[190]=String.valueOf(Nowline);
                    WriteDataFile();
                }
                else{
                    showToast("种类设置达到上限");
                }
            }
        });

        //查看每月总数
        Each_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the monthly statistics screen. The intent carries no extras.
                Intent intent=new Intent(ProductActivity.this,MonthStatistics.class);
                startActivity(intent);
            }
        });

        //设置产品种类、牙位、单价；长按设置文字

        mTp[0][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                settext = 1; startActivity(new Intent(ProductActivity.this, SetTextActivity.class));
                return true;
            }
        });
        mTp[0][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(1);
            }
        });

        mTp[1][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) { settext = 2; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true;
            }
        });
        mTp[1][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(2);
            }
        });

        mTp[2][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 3; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[2][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(3);
            }
        });

        mTp[3][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 4; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[3][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(4);
            }
        });

        mTp[4][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 5; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[4][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(5);
            }
        });

        mTp[5][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 6; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[5][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(6);
            }
        });

        mTp[6][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 7; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[6][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(7);
            }
        });

        mTp[7][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 8; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[7][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(8);
            }
        });

        mTp[8][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 9; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[8][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(9);
            }
        });

        mTp[9][1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {settext = 10; startActivity(new Intent(ProductActivity.this, SetTextActivity.class)); return true; }
        });
        mTp[9][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { SetType(10);
            }
        });

        /************************************设置并确定********************************************/
        //确定产品种类、牙位、单价
        //打钩
        mTp[0][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[0][2].getText().toString()) && !TextUtils.isEmpty(mTp[0][3].getText().toString())) {
                    if (mTp[0][4].getText().equals("")) {
                        // Clearing the first Nowline rows before marking this one keeps at most
                        // one mark among the visible rows.
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[0][4].setText("√");
                        selected = 1;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        // Block 0 holds the pin count at slot 103 and the price at slot 104.
                        // Integer.valueOf needs the pin slot to hold a whole number.
                        MainActivity.setPin(Integer.valueOf(Data[103]));
                        MainActivity.setPrice(Double.valueOf(Data[104]));
                    } else {
                        mTp[0][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[1][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[1][2].getText().toString()) && !TextUtils.isEmpty(mTp[1][3].getText().toString())) {
                    if (mTp[1][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[1][4].setText("√");
                        selected = 2;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        // Block 1 starts at 109, so its pin count and price are at 112 and 113.
                        // Each later handler adds 9 to both.
                        MainActivity.setPin(Integer.valueOf(Data[112]));
                        MainActivity.setPrice(Double.valueOf(Data[113]));
                    } else {
                        mTp[1][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[2][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[2][2].getText().toString()) && !TextUtils.isEmpty(mTp[2][3].getText().toString())) {
                    if (mTp[2][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[2][4].setText("√");
                        selected = 3;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[121]));
                        MainActivity.setPrice(Double.valueOf(Data[122]));
                    } else {
                        mTp[2][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[3][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[3][2].getText().toString()) && !TextUtils.isEmpty(mTp[3][3].getText().toString())) {
                    if (mTp[3][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[3][4].setText("√");
                        selected = 4;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[130]));
                        MainActivity.setPrice(Double.valueOf(Data[131]));
                    } else {
                        mTp[3][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }

            }
        });
        mTp[4][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[4][2].getText().toString()) && !TextUtils.isEmpty(mTp[4][3].getText().toString())) {
                    if (mTp[4][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[4][4].setText("√");
                        selected = 5;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        // Row index 4 gives 103 + 36 = 139 and 104 + 36 = 140. It is the first row
                        // whose defaults leave these slots empty, so the emptiness check above
                        // must pass before these parses run.
                        MainActivity.setPin(Integer.valueOf(Data[139]));
                        MainActivity.setPrice(Double.valueOf(Data[140]));
                    } else {
                        mTp[4][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[5][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[5][2].getText().toString()) && !TextUtils.isEmpty(mTp[5][3].getText().toString())) {
                    if (mTp[5][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[5][4].setText("√");
                        selected = 6;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[148]));
                        MainActivity.setPrice(Double.valueOf(Data[149]));
                    } else {
                        mTp[5][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[6][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[6][2].getText().toString()) && !TextUtils.isEmpty(mTp[6][3].getText().toString())) {
                    if (mTp[6][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[6][4].setText("√");
                        selected = 7;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[157]));
                        MainActivity.setPrice(Double.valueOf(Data[158]));
                    } else {
                        mTp[6][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[7][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[7][2].getText().toString()) && !TextUtils.isEmpty(mTp[7][3].getText().toString())) {
                    if (mTp[7][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[7][4].setText("√");
                        selected = 8;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[166]));
                        MainActivity.setPrice(Double.valueOf(Data[167]));
                    } else {
                        mTp[7][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[8][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[8][2].getText().toString()) && !TextUtils.isEmpty(mTp[8][3].getText().toString())) {
                    if (mTp[8][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[8][4].setText("√");
                        selected = 9;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        MainActivity.setPin(Integer.valueOf(Data[175]));
                        MainActivity.setPrice(Double.valueOf(Data[176]));
                    } else {
                        mTp[8][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });
        mTp[9][4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mTp[9][2].getText().toString()) && !TextUtils.isEmpty(mTp[9][3].getText().toString())) {
                    if (mTp[9][4].getText().equals("")) {
                        for (int i = 0; i < Nowline; i++) {
                            mTp[i][4].setText("");
                        }
                        mTp[9][4].setText("√");
                        selected = 10;
                        MainActivity.Selected = selected;
                        MainActivity.start = true;
                        MainActivity.presentProd = 0;
                        // The last block: 103 + 9 * 9 = 184 and 104 + 9 * 9 = 185, just below the
                        // row-count slot at 190.
                        MainActivity.setPin(Integer.valueOf(Data[184]));
                        MainActivity.setPrice(Double.valueOf(Data[185]));
                    } else {
                        mTp[9][4].setText("");
                        selected = 0;
                        MainActivity.presentPin = 0;
                        MainActivity.presentProd = 0;
                        MainActivity.Selected = selected;
                    }
                } else {
                    showToast("未设置单价/价格");
                }
            }
        });

        /*************************************修改数量************************************************/
        //当前选择的品种的数量减一，价格、数据连带减少
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus needs a selected type because it changes both today's slots and that
                // type's block.
                if (selected == 0) {
                    showToast("未选择产品类型！");
                } else {
                    // Neither count goes below 0: both today's and the selected type's count are
                    // checked before both are decreased.
                    if (Integer.valueOf(Data[0 + 3 * (day - 1)]) > 0 && Integer.valueOf(Data[106 + 9 * (selected - 1)]) > 0) {
                        // Example: today's count 3 and total 3.6 with a row price of 1.2 give
                        // count 2, total "2.4" and average "1.2". Going from 1 to 0 stores an
                        // average of "0" instead of dividing by zero.
                        int daynum = Integer.valueOf(Data[0 + 3 * (day - 1)]) - 1;
                        Data[0 + 3 * (day - 1)] = String.valueOf(daynum);
                        mTv[day - 1][1].setText(Data[0 + 3 * (day - 1)]);
                        // Today's total uses the price shown in the row, while the type total
                        // below uses offset 4 of the type's block. initString fills the row's
                        // price view from that same slot.
                        double dayprice = Double.valueOf(Data[2 + 3 * (day - 1)]) - Double.valueOf(mTp[selected - 1][2].getText().toString());
                        Data[2 + 3 * (day - 1)] = df.format(dayprice);
                        if (daynum != 0) {
                            Data[1 + 3 * (day - 1)] = df.format(dayprice / daynum);
                        } else {
                            Data[1 + 3 * (day - 1)] = "0";
                        }
                        int typenum = Integer.valueOf(Data[106 + 9 * (selected - 1)]) - 1;
                        Data[106 + 9 * (selected - 1)] = String.valueOf(typenum);

                        // The type total drops by one unit price. When the count reaches 0, the
                        // average becomes "0.0".
                        double perprice = Double.valueOf(Data[108 + 9 * (selected - 1)]) - Double.valueOf(Data[104 + 9 * (selected - 1)]);
                        Data[108 + 9 * (selected - 1)] = df.format(perprice);
                        if (typenum != 0) {
                            Data[107 + 9 * (selected - 1)] = df.format(perprice / typenum);
                        } else {
                            Data[107 + 9 * (selected - 1)] = "0.0";
                        }

                        // Tells MainActivity that the counters changed. TodayNum then rebuilds the
                        // summaries and saves the file.
                        MainActivity.start = true;
                        //更新总的数据
                        TodayNum();
                    }
                }
            }
        });

        //定值增加数量
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( selected == 0) {
                    showToast("未选择产品类型！");
                }else {
                    // Adds exactly one piece, then resets MainActivity's pin counter and raises
                    // its piece counter by one.
                    prodPlus(1);
                    MainActivity.presentPin = 0;
                    MainActivity.presentProd++;
                    MainActivity.start = true;
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //按钮数字增加，影响数量、价格、数据
    public void prodPlus(int num){
        // Adds num pieces of the selected type to today and to the type's block, then lets
        // TodayNum rebuild and save. Example: today at 0 pieces and 0 total, row price 1.2, num 3
        // gives count 3, total "3.6" and average "1.2". Both callers pass a num of at least 1 with
        // a type selected, so daynum is at least 1 when the day average is divided.
        int daynum = Integer.valueOf(Data[0 + 3 * (day - 1)])+num;//日数量
        Data[0 + 3 * (day - 1)] = String.valueOf(daynum);
        mTv[day - 1][1].setText(Data[0 + 3 * (day - 1)]);
        // Today's total grows by the row's shown unit price times num, then is rounded to one
        // decimal.
        double dayprice = Double.valueOf(Data[2 + 3 * (day - 1)])+Double.valueOf(mTp[selected - 1][2].getText().toString())*num;//日价格
        Data[2 + 3 * (day - 1)] = df.format(dayprice);
        Data[1 + 3 * (day - 1)] = df.format(dayprice / daynum);//日单价

        int typenum = Integer.valueOf(Data[106 + 9 * (selected - 1)])+num;//种类数量
        Data[106 + 9 * (selected - 1)] = String.valueOf(typenum);

        double perprice = Double.valueOf(Data[108 + 9 * (selected - 1)])+num*Double.valueOf(Data[104 + 9 * (selected - 1)]);//种类价格
        Data[108 + 9 * (selected - 1)] = df.format(perprice);
        // Like the minus handler, the type average falls back to "0.0" when the count is zero.
        if (typenum != 0) {
            Data[107 + 9 * (selected - 1)] = df.format(perprice / typenum);//种类单价
        } else {
            Data[107 + 9 * (selected - 1)] = "0.0";
        }
        //更新总的数据
        TodayNum();
    }
    //恢复界面时写入数据
    @Override
    protected void onResume() {
        // Saves Data every time the screen returns to the foreground, including right after
        // onCreate. Because Data is static, the file receives whatever the array holds at that
        // moment.
        super.onResume();

        WriteDataFile();
        Log.d(TAG, "onResume: 已写入数据--------------------");
    }
    //选择类型设置
    public void SetType(int _type) {
        // TypeSetActivity gets the row only through this static field; the intent carries no
        // extras.
        type = _type;
        Intent intent = new Intent(ProductActivity.this, TypeSetActivity.class);
        startActivity(intent);
    }

    //初始化种类行和每日行布局
    private void initmLout(){
        // Binds the rows by layout id. The array index is the row number minus one, matching
        // Data's 9-slot type blocks and 3-slot day groups.
        TpLine[0] = findViewById(R.id.TP_line1);
        TpLine[1] = findViewById(R.id.TP_line2);
        TpLine[2] = findViewById(R.id.TP_line3);
        TpLine[3] = findViewById(R.id.TP_line4);
        TpLine[4] = findViewById(R.id.TP_line5);
        TpLine[5] = findViewById(R.id.TP_line6);
        TpLine[6] = findViewById(R.id.TP_line7);
        TpLine[7] = findViewById(R.id.TP_line8);
        TpLine[8] = findViewById(R.id.TP_line9);
        TpLine[9] = findViewById(R.id.TP_line10);

        mLout[0] = findViewById(R.id.day_1);
        mLout[1] = findViewById(R.id.day_2);
        mLout[2] = findViewById(R.id.day_3);
        mLout[3] = findViewById(R.id.day_4);
        mLout[4] = findViewById(R.id.day_5);
        mLout[5] = findViewById(R.id.day_6);
        mLout[6] = findViewById(R.id.day_7);
        mLout[7] = findViewById(R.id.day_8);
        mLout[8] = findViewById(R.id.day_9);
        mLout[9] = findViewById(R.id.day_10);
        mLout[10] = findViewById(R.id.day_11);
        mLout[11] = findViewById(R.id.day_12);
        mLout[12] = findViewById(R.id.day_13);
        mLout[13] = findViewById(R.id.day_14);
        mLout[14] = findViewById(R.id.day_15);
        mLout[15] = findViewById(R.id.day_16);
        mLout[16] = findViewById(R.id.day_17);
        mLout[17] = findViewById(R.id.day_18);
        mLout[18] = findViewById(R.id.day_19);
        mLout[19] = findViewById(R.id.day_20);
        mLout[20] = findViewById(R.id.day_21);
        mLout[21] = findViewById(R.id.day_22);
        mLout[22] = findViewById(R.id.day_23);
        mLout[23] = findViewById(R.id.day_24);
        mLout[24] = findViewById(R.id.day_25);
        mLout[25] = findViewById(R.id.day_26);
        mLout[26] = findViewById(R.id.day_27);
        mLout[27] = findViewById(R.id.day_28);
        mLout[28] = findViewById(R.id.day_29);
        mLout[29] = findViewById(R.id.day_30);
        mLout[30] = findViewById(R.id.day_31);
    }
    //初始化/ 初始化数据mTp & mTv & Day_num & Day_price & Day_money & Month_num & Month_money & Year_num & Year_money
    private  void initmEt(){
        // Also stored as Each_month in TodayNum. The label shows the current month number followed
        // by the month-total text.
        MonthofYear = findViewById(R.id.MonthofYear);
        MonthofYear.setText(month+"月份累计");
        Day_num=findViewById(R.id.Day_num);
        Day_price=findViewById(R.id.Day_price);
        Day_money=findViewById(R.id.Day_money);
        Month_num=findViewById(R.id.Month_num);
        Month_money=findViewById(R.id.Month_money);
        Year_num=findViewById(R.id.Year_num);
        Year_money=findViewById(R.id.Year_money);
        back = findViewById(R.id.btn_back3);
        // Column order in each type row is number, name, price, pin, check mark. The handlers rely
        // on column 2 being the price and column 3 the pin count.
        mTp[0][0]=findViewById(R.id.Num_01);
        mTp[0][1]=findViewById(R.id.Type_01);
        mTp[0][2]=findViewById(R.id.Price_01);
        mTp[0][3]=findViewById(R.id.Pin_01);
        mTp[0][4]=findViewById(R.id.Select_01);
        mTp[1][0]=findViewById(R.id.Num_02);
        mTp[1][1]=findViewById(R.id.Type_02);
        mTp[1][2]=findViewById(R.id.Price_02);
        mTp[1][3]=findViewById(R.id.Pin_02);
        mTp[1][4]=findViewById(R.id.Select_02);
        mTp[2][0]=findViewById(R.id.Num_03);
        mTp[2][1]=findViewById(R.id.Type_03);
        mTp[2][2]=findViewById(R.id.Price_03);
        mTp[2][3]=findViewById(R.id.Pin_03);
        mTp[2][4]=findViewById(R.id.Select_03);
        mTp[3][0]=findViewById(R.id.Num_04);
        mTp[3][1]=findViewById(R.id.Type_04);
        mTp[3][2]=findViewById(R.id.Price_04);
        mTp[3][3]=findViewById(R.id.Pin_04);
        mTp[3][4]=findViewById(R.id.Select_04);
        mTp[4][0]=findViewById(R.id.Num_05);
        mTp[4][1]=findViewById(R.id.Type_05);
        mTp[4][2]=findViewById(R.id.Price_05);
        mTp[4][3]=findViewById(R.id.Pin_05);
        mTp[4][4]=findViewById(R.id.Select_05);
        mTp[5][0]=findViewById(R.id.Num_06);
        mTp[5][1]=findViewById(R.id.Type_06);
        mTp[5][2]=findViewById(R.id.Price_06);
        mTp[5][3]=findViewById(R.id.Pin_06);
        mTp[5][4]=findViewById(R.id.Select_06);
        mTp[6][0]=findViewById(R.id.Num_07);
        mTp[6][1]=findViewById(R.id.Type_07);
        mTp[6][2]=findViewById(R.id.Price_07);
        mTp[6][3]=findViewById(R.id.Pin_07);
        mTp[6][4]=findViewById(R.id.Select_07);
        mTp[7][0]=findViewById(R.id.Num_08);
        mTp[7][1]=findViewById(R.id.Type_08);
        mTp[7][2]=findViewById(R.id.Price_08);
        mTp[7][3]=findViewById(R.id.Pin_08);
        mTp[7][4]=findViewById(R.id.Select_08);
        mTp[8][0]=findViewById(R.id.Num_09);
        mTp[8][1]=findViewById(R.id.Type_09);
        mTp[8][2]=findViewById(R.id.Price_09);
        mTp[8][3]=findViewById(R.id.Pin_09);
        mTp[8][4]=findViewById(R.id.Select_09);
        mTp[9][0]=findViewById(R.id.Num_10);
        mTp[9][1]=findViewById(R.id.Type_10);
        mTp[9][2]=findViewById(R.id.Price_10);
        mTp[9][3]=findViewById(R.id.Pin_10);
        mTp[9][4]=findViewById(R.id.Select_10);

        // Day columns are date, count, average price and total. Columns 1 to 3 map to slots 3*i,
        // 3*i+1 and 3*i+2 in Data.
        mTv[0][0] = findViewById(R.id.day1_date);
        mTv[0][1] = findViewById(R.id.day1_num);
        mTv[0][2] = findViewById(R.id.day1_price);
        mTv[0][3] = findViewById(R.id.day1_money);
        mTv[1][0] = findViewById(R.id.day2_date);
        mTv[1][1] = findViewById(R.id.day2_num);
        mTv[1][2] = findViewById(R.id.day2_price);
        mTv[1][3] = findViewById(R.id.day2_money);
        mTv[2][0] = findViewById(R.id.day3_date);
        mTv[2][1] = findViewById(R.id.day3_num);
        mTv[2][2] = findViewById(R.id.day3_price);
        mTv[2][3] = findViewById(R.id.day3_money);
        mTv[3][0] = findViewById(R.id.day4_date);
        mTv[3][1] = findViewById(R.id.day4_num);
        mTv[3][2] = findViewById(R.id.day4_price);
        mTv[3][3] = findViewById(R.id.day4_money);
        mTv[4][0] = findViewById(R.id.day5_date);
        mTv[4][1] = findViewById(R.id.day5_num);
        mTv[4][2] = findViewById(R.id.day5_price);
        mTv[4][3] = findViewById(R.id.day5_money);
        mTv[5][0] = findViewById(R.id.day6_date);
        mTv[5][1] = findViewById(R.id.day6_num);
        mTv[5][2] = findViewById(R.id.day6_price);
        mTv[5][3] = findViewById(R.id.day6_money);
        mTv[6][0] = findViewById(R.id.day7_date);
        mTv[6][1] = findViewById(R.id.day7_num);
        mTv[6][2] = findViewById(R.id.day7_price);
        mTv[6][3] = findViewById(R.id.day7_money);
        mTv[7][0] = findViewById(R.id.day8_date);
        mTv[7][1] = findViewById(R.id.day8_num);
        mTv[7][2] = findViewById(R.id.day8_price);
        mTv[7][3] = findViewById(R.id.day8_money);
        mTv[8][0] = findViewById(R.id.day9_date);
        mTv[8][1] = findViewById(R.id.day9_num);
        mTv[8][2] = findViewById(R.id.day9_price);
        mTv[8][3] = findViewById(R.id.day9_money);
        mTv[9][0] = findViewById(R.id.day10_date);
        mTv[9][1] = findViewById(R.id.day10_num);
        mTv[9][2] = findViewById(R.id.day10_price);
        mTv[9][3] = findViewById(R.id.day10_money);
        mTv[10][0] = findViewById(R.id.day11_date);
        mTv[10][1] = findViewById(R.id.day11_num);
        mTv[10][2] = findViewById(R.id.day11_price);
        mTv[10][3] = findViewById(R.id.day11_money);
        mTv[11][0] = findViewById(R.id.day12_date);
        mTv[11][1] = findViewById(R.id.day12_num);
        mTv[11][2] = findViewById(R.id.day12_price);
        mTv[11][3] = findViewById(R.id.day12_money);
        mTv[12][0] = findViewById(R.id.day13_date);
        mTv[12][1] = findViewById(R.id.day13_num);
        mTv[12][2] = findViewById(R.id.day13_price);
        mTv[12][3] = findViewById(R.id.day13_money);
        mTv[13][0] = findViewById(R.id.day14_date);
        mTv[13][1] = findViewById(R.id.day14_num);
        mTv[13][2] = findViewById(R.id.day14_price);
        mTv[13][3] = findViewById(R.id.day14_money);
        mTv[14][0] = findViewById(R.id.day15_date);
        mTv[14][1] = findViewById(R.id.day15_num);
        mTv[14][2] = findViewById(R.id.day15_price);
        mTv[14][3] = findViewById(R.id.day15_money);
        mTv[15][0] = findViewById(R.id.day16_date);
        mTv[15][1] = findViewById(R.id.day16_num);
        mTv[15][2] = findViewById(R.id.day16_price);
        mTv[15][3] = findViewById(R.id.day16_money);
        mTv[16][0] = findViewById(R.id.day17_date);
        mTv[16][1] = findViewById(R.id.day17_num);
        mTv[16][2] = findViewById(R.id.day17_price);
        mTv[16][3] = findViewById(R.id.day17_money);
        mTv[17][0] = findViewById(R.id.day18_date);
        mTv[17][1] = findViewById(R.id.day18_num);
        mTv[17][2] = findViewById(R.id.day18_price);
        mTv[17][3] = findViewById(R.id.day18_money);
        mTv[18][0] = findViewById(R.id.day19_date);
        mTv[18][1] = findViewById(R.id.day19_num);
        mTv[18][2] = findViewById(R.id.day19_price);
        mTv[18][3] = findViewById(R.id.day19_money);
        mTv[19][0] = findViewById(R.id.day20_date);
        mTv[19][1] = findViewById(R.id.day20_num);
        mTv[19][2] = findViewById(R.id.day20_price);
        mTv[19][3] = findViewById(R.id.day20_money);
        mTv[20][0] = findViewById(R.id.day21_date);
        mTv[20][1] = findViewById(R.id.day21_num);
        mTv[20][2] = findViewById(R.id.day21_price);
        mTv[20][3] = findViewById(R.id.day21_money);
        mTv[21][0] = findViewById(R.id.day22_date);
        mTv[21][1] = findViewById(R.id.day22_num);
        mTv[21][2] = findViewById(R.id.day22_price);
        mTv[21][3] = findViewById(R.id.day22_money);
        mTv[22][0] = findViewById(R.id.day23_date);
        mTv[22][1] = findViewById(R.id.day23_num);
        mTv[22][2] = findViewById(R.id.day23_price);
        mTv[22][3] = findViewById(R.id.day23_money);
        mTv[23][0] = findViewById(R.id.day24_date);
        mTv[23][1] = findViewById(R.id.day24_num);
        mTv[23][2] = findViewById(R.id.day24_price);
        mTv[23][3] = findViewById(R.id.day24_money);
        mTv[24][0] = findViewById(R.id.day25_date);
        mTv[24][1] = findViewById(R.id.day25_num);
        mTv[24][2] = findViewById(R.id.day25_price);
        mTv[24][3] = findViewById(R.id.day25_money);
        mTv[25][0] = findViewById(R.id.day26_date);
        mTv[25][1] = findViewById(R.id.day26_num);
        mTv[25][2] = findViewById(R.id.day26_price);
        mTv[25][3] = findViewById(R.id.day26_money);
        mTv[26][0] = findViewById(R.id.day27_date);
        mTv[26][1] = findViewById(R.id.day27_num);
        mTv[26][2] = findViewById(R.id.day27_price);
        mTv[26][3] = findViewById(R.id.day27_money);
        mTv[27][0] = findViewById(R.id.day28_date);
        mTv[27][1] = findViewById(R.id.day28_num);
        mTv[27][2] = findViewById(R.id.day28_price);
        mTv[27][3] = findViewById(R.id.day28_money);
        mTv[28][0] = findViewById(R.id.day29_date);
        mTv[28][1] = findViewById(R.id.day29_num);
        mTv[28][2] = findViewById(R.id.day29_price);
        mTv[28][3] = findViewById(R.id.day29_money);
        mTv[29][0] = findViewById(R.id.day30_date);
        mTv[29][1] = findViewById(R.id.day30_num);
        mTv[29][2] = findViewById(R.id.day30_price);
        mTv[29][3] = findViewById(R.id.day30_money);
        mTv[30][0] = findViewById(R.id.day31_date);
        mTv[30][1] = findViewById(R.id.day31_num);
        mTv[30][2] = findViewById(R.id.day31_price);
        mTv[30][3] = findViewById(R.id.day31_money);
    }

    public void showToast(final String s){
        // Posts the toast to the UI thread, so it can be called from any thread. When called on
        // the UI thread, runOnUiThread runs it at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProductActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

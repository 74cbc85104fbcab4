/*
 * Edits the settings of one product type, chosen by the 1-based ProductActivity.type, by writing
 * straight into ProductActivity's shared row views mTp and its string cache Data. Each type owns
 * nine Data entries starting at (type-1)*9+101. Offsets 101 and 102 hold the Type_mtr and
 * Type_name texts, and 103 to 108 hold stitch count, price multiplier, stitch length, total count,
 * average price and total money. Confirm buttons copy the input text into the row and Data, while
 * clear buttons restore the defaults 105, 1.1 and 3.8. Stitch-count and stitch-length changes to
 * the type selected in ProductActivity also zero MainActivity.presentPin.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class TypeSetActivity extends Activity {
    /**
     * A 1-based index copied once in onCreate; row mTp[type-1] and the Data block at (type-1)*9
     * belong to it.
     */
    private int type;
    private TextView Type_num;
    private TextView Type_mtr;
    private TextView Type_name;

    private TextView Pin_start;
    private TextView Pin_confirm;
    private TextView Pin_reset;

    private TextView Price_confirm;
    private TextView Price_clear;

    private EditText Pin_dist; // 针距输入框.
    private TextView Dist_confirm;
    private TextView Dist_clear;

    private TextView Total_num;
    private TextView Avg_price;
    private TextView Total_money;

    private EditText Pin_num; // 针数输入框.
    private EditText Price_num; // 价格乘数输入框;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_type);

        if (Build.VERSION.SDK_INT < 26)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置当前Activity只保持竖屏

        // Must be set before initViews, which reads this type's row and Data block.
        type = ProductActivity.type;

        initViews();

        Pin_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinStart();
                showToast("开始计数");
            }
        });

        Pin_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty input is rejected; the text is stored as typed, without being
                // parsed as a number.
                if (!Pin_num.getText().toString().equals("")) {
                    //保存当前计数
                    ProductActivity.mTp[type-1][3].setText(Pin_num.getText().toString());  //文本框写入
                    // Example: for type 2 the stitch count sits at (2-1)*9+103 = 112.
                    ProductActivity.Data[(type-1)*9+103]=Pin_num.getText().toString();     //缓存数组修改
                    showToast("针数已修改");
                    // presentPin is zeroed only when this type is the one in use, so the running
                    // count for the active type starts again from 0.
                    if(ProductActivity.selected==type) MainActivity.presentPin=0;
                } else {
                    showToast("未输入针数");
                }
            }
        });

        Pin_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting needs a non-empty input; the row and Data then receive the default
                // 105.
                if (!Pin_num.getText().toString().equals("")) {
                    Pin_num.setText("");                   //清空输入框
                    ProductActivity.mTp[type-1][3].setText("105");     //文本框写入
                    ProductActivity.Data[(type-1)*9+103]="105";        //缓存数组修改
                    showToast("针数已重置");
                    if(ProductActivity.selected==type) MainActivity.presentPin=0;   //当前类型,重置针数为0
                } else {
                    showToast("针数未设置");
                }
            }
        });

        Price_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Column 2 of the row shows the price, and column 3 shows the stitch count.
                if (!Price_num.getText().toString().equals("")) {
                    //保存当前价格
                    ProductActivity.mTp[type-1][2].setText(Price_num.getText());  //文本框写入
                    ProductActivity.Data[(type-1)*9+104]=Price_num.getText().toString();     //缓存数组修改
                    showToast("价格已设置");
                } else {
                    showToast("未输入价格");
                }
            }
        });

        Price_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the default 1.1 is restored with no toast; only the empty case shows
                // one.
                if (!Price_num.getText().toString().equals("")) {
                    Price_num.setText("");                         //清空输入框
                    ProductActivity.mTp[type-1][2].setText("1.1");     //文本框写入
                    ProductActivity.Data[(type-1)*9+104]="1.1";        //缓存数组修改
                } else {
                    showToast("价格未设置");
                }
            }
        });

        Dist_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Pin_dist.getText().toString().equals("")) {
                    ProductActivity.Data[(type-1)*9+105]=Pin_dist.getText().toString();     //缓存数组修改
                    showToast("针距已指定");
                    //如果选中了当前类型,针数归零
                    if(ProductActivity.selected==type) MainActivity.presentPin=0;
                } else {
                    showToast("未输入针距");
                }
            }
        });

        Dist_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Pin_dist.getText().toString().equals("")) {
                    Pin_dist.setText("");                    //清空输入框
                    ProductActivity.Data[(type-1)*9+105]="3.8";  //缓存数组修改
                    // Clearing the type in use also sets the live stitch length to 3.8, while
                    // confirming writes only the cached string at offset 105.
                    if(ProductActivity.selected==type) MainActivity.Pin_dist=3.8;
                    showToast("针距已清除");
                    //如果选中了当前类型,针数归零
                    if(ProductActivity.selected==type) MainActivity.presentPin=0;
                } else {
                    showToast("针距未设置");
                }
            }
        });

    }

    // 开始计数: 当前序列不在使用状态时,切换到该序列
    private void PinStart()
    {
        // The switch is made by clicking the column-4 view of this type's row, so
        // ProductActivity's own click handling does the selection; the start toast is shown either
        // way.
        if(ProductActivity.selected!=type)  //如果当前序列不在使用状态,自动切换
        {
            ProductActivity.mTp[type-1][4].performClick();
        }
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        this.Type_num = findViewById(R.id.Type_num);
        this.Type_mtr=findViewById(R.id.Type_mtr);
        this.Type_name=findViewById(R.id.Type_name);
        this.Pin_start=findViewById(R.id.Pin_start);
        this.Pin_confirm=findViewById(R.id.Pin_confirm);
        this.Pin_reset=findViewById(R.id.Pin_reset);
        this.Price_confirm=findViewById(R.id.Price_confirm);
        this.Price_clear=findViewById(R.id.Price_clear);
        this.Pin_dist=findViewById(R.id.Pin_dist);
        this.Dist_confirm=findViewById(R.id.Dist_confirm);
        this.Dist_clear=findViewById(R.id.Dist_clear);
        this.Total_num=findViewById(R.id.Total_num);
        this.Avg_price=findViewById(R.id.Avg_price);
        this.Total_money=findViewById(R.id.Total_money);

        this.Pin_num=findViewById(R.id.Pin_num);     // 针数输入框
        this.Price_num = findViewById(R.id.Price_num); // 倍数输入框

        // A literal 0 is prefixed, so type 3 shows 序号03 and type 12 shows 序号012.
        Type_num.setText("序号0"+type);
        Type_mtr.setText(ProductActivity.Data[(type-1)*9+101]);
        Type_name.setText(ProductActivity.Data[(type-1)*9+102]);

        // Reads the row of the type being edited.
        Pin_num.setText(ProductActivity.mTp[type-1][3].getText());       // 设置计数的最上面要显示当前针数.
        Price_num.setText(ProductActivity.mTp[type-1][2].getText()); // 设置计数的最上面,显示当前倍数.

        // Integer.valueOf and Double.valueOf throw NumberFormatException if these cached totals
        // are not numeric, which would stop onCreate.
        Total_num.setText("总累计："+Integer.valueOf(ProductActivity.Data[(type-1)*9+106])+"件");    //本序列加工的总件数
        Avg_price.setText("平均单价："+Double.valueOf(ProductActivity.Data[(type-1)*9+107])+"元");   //本序列所有件数的平均单价
        Total_money.setText("金额："+Double.valueOf(ProductActivity.Data[(type-1)*9+108])+"元");    //本序列所有件数的金额
    }

    /**
     * 提示信息
     * @param message: content of Toast
     */
    public void showToast(final String message) {
        // Runs the toast on the UI thread, so it works from any caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TypeSetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

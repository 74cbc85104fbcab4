/*
 * Shows the full entry for one error code: number, type, cause and solution. The code comes from
 * the static field error, which has to be assigned before the activity starts. onCreate inflates
 * the error_list layout, picks the four matching string resources in one switch, and the back
 * button finishes the activity. Unlike ErrorAllDialog, it also covers codes 1 and 3.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ErrorDialog extends Activity
{
    /**
     * Shared across all instances and kept between launches, so a screen opened without setting it
     * shows the last code used, or 0 on first use.
     */
    public static int error;

    public TextView tv_Error;
    public TextView tx_type;
    public TextView tx_cause;
    public TextView tx_solution;
    private Button btn_back;


    /**
     * Each call replaces the configuration with defaults (font scale 1 among other fields) before
     * handing the Resources back, so system font size does not enlarge this screen's text.
     */
    public Resources getResources()
    {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // The screen is forced to portrait only below API 26.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖向显示
        setContentView(R.layout.error_list);

        tx_type = findViewById(R.id.tx_type);
        tx_cause = findViewById(R.id.tx_cause);
        tx_solution = findViewById(R.id.tx_solution);
        tv_Error = findViewById(R.id.tv_Error);
        btn_back = findViewById(R.id.btn_back);

        // The switch keys on the numeric code, while resource names use two hex digits: 10 selects
        // ERR_0A_* and 12 selects ERR_0C_*.
        switch (error)
        {
            case 0:
                tv_Error.setText(R.string.ERR_00_num);
                tx_type.setText(R.string.ERR_00_type);
                tx_cause.setText(R.string.ERR_00_cause);
                tx_solution.setText(R.string.ERR_00_solution);
                break;
            case 1:
                tv_Error.setText(R.string.ERR_01_num);
                tx_type.setText(R.string.ERR_01_type);
                tx_cause.setText(R.string.ERR_01_cause);
                tx_solution.setText(R.string.ERR_01_solution);
                break;
            case 2:
                tv_Error.setText(R.string.ERR_02_num);
                tx_type.setText(R.string.ERR_02_type);
                tx_cause.setText(R.string.ERR_02_cause);
                tx_solution.setText(R.string.ERR_02_solution);
                break;
            case 3:
                tv_Error.setText(R.string.ERR_03_num);
                tx_type.setText(R.string.ERR_03_type);
                tx_cause.setText(R.string.ERR_03_cause);
                tx_solution.setText(R.string.ERR_03_solution);
                break;
            case 4:
                tv_Error.setText(R.string.ERR_04_num);
                tx_type.setText(R.string.ERR_04_type);
                tx_cause.setText(R.string.ERR_04_cause);
                tx_solution.setText(R.string.ERR_04_solution);
                break;
            case 5:
                tv_Error.setText(R.string.ERR_05_num);
                tx_type.setText(R.string.ERR_05_type);
                tx_cause.setText(R.string.ERR_05_cause);
                tx_solution.setText(R.string.ERR_05_solution);
                break;
            case 6:
                tv_Error.setText(R.string.ERR_06_num);
                tx_type.setText(R.string.ERR_06_type);
                tx_cause.setText(R.string.ERR_06_cause);
                tx_solution.setText(R.string.ERR_06_solution);
                break;
            case 7:
                tv_Error.setText(R.string.ERR_07_num);
                tx_type.setText(R.string.ERR_07_type);
                tx_cause.setText(R.string.ERR_07_cause);
                tx_solution.setText(R.string.ERR_07_solution);
                break;
            case 10:
                tv_Error.setText(R.string.ERR_0A_num);
                tx_type.setText(R.string.ERR_0A_type);
                tx_cause.setText(R.string.ERR_0A_cause);
                tx_solution.setText(R.string.ERR_0A_solution);
                break;
            case 11:
                tv_Error.setText(R.string.ERR_0B_num);
                tx_type.setText(R.string.ERR_0B_type);
                tx_cause.setText(R.string.ERR_0B_cause);
                tx_solution.setText(R.string.ERR_0B_solution);
                break;
            case 12:
                tv_Error.setText(R.string.ERR_0C_num);
                tx_type.setText(R.string.ERR_0C_type);
                tx_cause.setText(R.string.ERR_0C_cause);
                tx_solution.setText(R.string.ERR_0C_solution);
                break;
            // Code 8 is not an ERR_08 entry; it maps to the BT resources. Values 9, 13 and above,
            // or negatives, hit no case and leave the layout's own text in all four views.
            case 8:
                tv_Error.setText(R.string.ERR_BT_num);
                tx_type.setText(R.string.ERR_BT_type);
                tx_cause.setText(R.string.ERR_BT_cause);
                tx_solution.setText(R.string.ERR_BT_solution);
                break;
        }

        //消息对话框的返回按钮的单击功能定义
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            // Finishing pops this activity, so the one below it comes back unchanged.
            public void onClick(View v)
            {
                finish();
            }

        });
    }

}

/*
 * Shows the cause and solution text for one error code picked in ErrorListActivity. onCreate reads
 * the static ErrorListActivity.errortype, which must be set before this activity starts, and fills
 * two text views from the matching string resources. The back button just finishes the activity,
 * which returns to the list.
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

public class ErrorAllDialog extends Activity
{
    public TextView tx_cause;
    public TextView tx_solution;
    private Button btn_back;

    /**
     * Every call resets the Resources to a default Configuration (font scale 1 among other fields)
     * before returning it, so user settings such as system font size do not change this screen's
     * text.
     */
    @Override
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
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android 8.0 (API 26); on newer versions no orientation is
        // requested here.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖向显示
        setContentView(R.layout.error_solution);

        tx_cause = findViewById(R.id.tx_cause);
        tx_solution = findViewById(R.id.tx_solution);
        btn_back = findViewById(R.id.btn_back);

        // Code 8 maps to the BT strings, and 10, 11 and 12 map to 0A, 0B and 0C. Any other value,
        // such as 1 or 3, matches no case and leaves the layout's default text.
        switch (ErrorListActivity.errortype)
        {
            case 8:
                tx_cause.setText(R.string.ERR_BT_cause);
                tx_solution.setText(R.string.ERR_BT_solution);
                break;
            case 0:
                tx_cause.setText(R.string.ERR_00_cause);
                tx_solution.setText(R.string.ERR_00_solution);
                break;
            case 2:
                tx_cause.setText(R.string.ERR_02_cause);
                tx_solution.setText(R.string.ERR_02_solution);
                break;
            case 4:
                tx_cause.setText(R.string.ERR_04_cause);
                tx_solution.setText(R.string.ERR_04_solution);
                break;
            case 5:
                tx_cause.setText(R.string.ERR_05_cause);
                tx_solution.setText(R.string.ERR_05_solution);
                break;
            case 6:
                tx_cause.setText(R.string.ERR_06_cause);
                tx_solution.setText(R.string.ERR_06_solution);
                break;
            case 7:
                tx_cause.setText(R.string.ERR_07_cause);
                tx_solution.setText(R.string.ERR_07_solution);
                break;
            case 10:
                tx_cause.setText(R.string.ERR_0A_cause);
                tx_solution.setText(R.string.ERR_0A_solution);
                break;
            case 11:
                tx_cause.setText(R.string.ERR_0B_cause);
                tx_solution.setText(R.string.ERR_0B_solution);
                break;
            case 12:
                tx_cause.setText(R.string.ERR_0C_cause);
                tx_solution.setText(R.string.ERR_0C_solution);
                break;
        }

        //消息对话框的返回按钮的单击功能定义
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }

        });
    }

}

/*
 * Lists the error entries as tappable rows and opens ErrorAllDialog for the one tapped. Each row's
 * listener passes a fixed code to ErrorList, which stores it in the static errortype and then
 * starts the dialog, whose onCreate reads that field. That field is the only channel between the
 * two screens. The screen runs full-screen, and its back image closes it.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ErrorListActivity extends Activity
{
    /**
     * Holds the last code chosen; ErrorAllDialog reads it, and it stays in place after the dialog
     * closes.
     */
    public static int errortype;
    private ImageView btn_back;
    private LinearLayout Lot_errBT;
    private LinearLayout Lot_err00;
    private LinearLayout Lot_err02;
    private LinearLayout Lot_err04;
    private LinearLayout Lot_err05;
    private LinearLayout Lot_err06;
    private LinearLayout Lot_err07;
    private LinearLayout Lot_err0A;
    private LinearLayout Lot_err0B;
    private LinearLayout Lot_err0C;

    public void onCreate(Bundle savedInstanceState)
    {
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Full-screen flags on the window hide the status bar while this list is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.error_list_all);


        // The back control here is an ImageView with id btn_back2, not a Button.
        btn_back = findViewById(R.id.btn_back2);

        Lot_errBT = findViewById(R.id.Lot_errBT);
        Lot_err00 = findViewById(R.id.Lot_err00);
        Lot_err02 = findViewById(R.id.Lot_err02);
        Lot_err04 = findViewById(R.id.Lot_err04);
        Lot_err05 = findViewById(R.id.Lot_err05);
        Lot_err06 = findViewById(R.id.Lot_err06);
        Lot_err07 = findViewById(R.id.Lot_err07);
        Lot_err0A = findViewById(R.id.Lot_err0A);
        Lot_err0B = findViewById(R.id.Lot_err0B);
        Lot_err0C = findViewById(R.id.Lot_err0C);


        //消息对话框的返回按钮的单击功能定义
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }

        });

        // Row codes: BT sends 8, 00 to 07 send their own digits, and 0A, 0B and 0C are sent as 10,
        // 11 and 12. There are no rows for 01 or 03.
        Lot_errBT.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(8);
            }

        });

        Lot_err00.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(0);
            }

        });

        Lot_err02.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(2);
            }

        });

        Lot_err04.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(4);
            }

        });

        Lot_err05.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(5);
            }

        });

        Lot_err06.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(6);
            }

        });

        Lot_err07.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(7);
            }

        });

        Lot_err0A.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(10);
            }

        });

        Lot_err0B.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(11);
            }

        });

        Lot_err0C.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ErrorList(12);
            }

        });
    }

    /**
     * Applies the same default-configuration reset as the dialogs, so font-size settings do not
     * alter this screen either.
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

    private void ErrorList(int type){
        // Assigned before startActivity so the value is in place by the time the new activity's
        // onCreate reads it; a later tap overwrites it.
        errortype = type;
        Intent intent = new Intent(ErrorListActivity.this,ErrorAllDialog.class);
        startActivity(intent);
    }


}

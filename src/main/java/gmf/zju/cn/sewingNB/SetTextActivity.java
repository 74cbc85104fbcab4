/*
 * An editing screen for three texts of one product type: type name, material number and product
 * name. The type slot comes from ProductActivity.settext, read when the screen opens. Confirm with
 * all three fields filled writes them into ProductActivity.Data, updates the type label on screen
 * and closes; exit closes without saving.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetTextActivity extends Activity {
    private Button confirm, exit;
    private EditText typename, mtrname, prodname;
    private int type;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        /*
         * 若版本号<26，强制竖屏
         */
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.set_text);

        typename = findViewById(R.id.set_typename);
        mtrname = findViewById(R.id.set_mtrname);
        prodname = findViewById(R.id.set_prodname);
        confirm = findViewById(R.id.btn_back);
        exit = findViewById(R.id.btn_exit);

        // Read once when the screen is created. It is 1-based, since Data and mTp are indexed with
        // type - 1.
        type = ProductActivity.settext;


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty counts only null or zero-length text as empty, so
                // whitespace-only input is accepted.
                if (TextUtils.isEmpty(typename.getText())
                        || TextUtils.isEmpty(mtrname.getText())
                        || TextUtils.isEmpty(prodname.getText())) {
                    Toast.makeText(SetTextActivity.this, "文本不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Each type owns a block of 9 Data slots starting at 100. For type 2, the
                    // texts go to slots 109, 110 and 111. The label in mTp is updated at once, and
                    // the material entry is stored with a fixed text prefix.
                    ProductActivity.Data[(type - 1) * 9 + 100] = typename.getText().toString();
                    ProductActivity.mTp[type - 1][1].setText(typename.getText().toString());
                    ProductActivity.Data[(type - 1) * 9 + 101] = "物料编号" + mtrname.getText().toString();
                    ProductActivity.Data[(type - 1) * 9 + 102] = prodname.getText().toString();
                    finish();
                }
            }

        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

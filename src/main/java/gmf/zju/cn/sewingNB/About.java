/*
 * Shows the app name and a version label in the about screen; the version text comes from
 * MainActivity.versionName for this activity.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：显示应用名称和版本号。
 */
public class About extends Activity {
    private TextView about_name;
    private TextView about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        about_name = findViewById(R.id.about_name);
        about_version = findViewById(R.id.about_version);

        about_name.setText(R.string.application_name);
        String version = MainActivity.versionName(this);
        // A null version leaves only the prefix text on the label, so it never shows the word
        // null.
        about_version.setText("版本 " + (version == null ? "" : version));
    }
}

/*
 * Two stateless static helpers that act on the running process: one relaunches this app's launch
 * activity, and the other reads a process's command line from the proc filesystem.
 */
package gmf.zju.cn.sewing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

    /**
     * restart app
     * @param context
     */
    public static void restart(Context context){
        // Asks the package manager for the launch intent of this app's own package;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity to the front and
        // finishes the activities above it in the task.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }
    /**
     * get current process name
     * @param pid
     * @return
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the arguments separated by NUL bytes, and readLine stops only at a
            // line break; trim then strips leading and trailing characters up to U+0020, which
            // includes trailing NULs.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // An empty file makes readLine return null, which is returned as is; any exception is
            // printed, the reader is closed in finally, and the method falls through to return
            // null.
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}

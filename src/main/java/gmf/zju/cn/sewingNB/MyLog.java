/*
 * Mirrors each verbose or error message to Logcat and appends it as one "level/tag: message" line
 * to the file at TIDownloaderActivity.ROOT_LOG_FILE_PATH. delFile removes that file, and the next
 * write creates it again, along with any missing parent folders.
 */
package gmf.zju.cn.sewingNB;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 输出到Logcat，并追加到下载日志文件 TIDownloaderActivity.ROOT_LOG_FILE_PATH
 */
public class MyLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        writeFile("V", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeFile("E", tag, msg);
    }

    public static void delFile() {
        new File(TIDownloaderActivity.ROOT_LOG_FILE_PATH).delete();
    }

    /**
     * Synchronized so that lines written from different threads are appended whole. A failed write
     * is only reported to Logcat and is never thrown to the caller.
     */
    private static synchronized void writeFile(String level, String tag, String msg) {
        File file = new File(TIDownloaderActivity.ROOT_LOG_FILE_PATH);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("MyLog", "写日志文件失败：" + e.getMessage());
        }
    }
}

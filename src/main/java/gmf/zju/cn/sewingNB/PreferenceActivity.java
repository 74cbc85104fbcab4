/*
 * A file picker that returns the path of one file with a given extension to the activity that
 * started it. The starting intent supplies the extension ("filetype") and up to three directories
 * ("path1" to "path3"). onCreate lists the matching files directly inside those directories,
 * without going into subdirectories. The user can also type a directory and search it: a
 * background thread scans it and hands the results to the main thread, which appends new entries
 * to the same list and rebinds the adapter. The Handler carries three kinds of message back to the
 * UI: button state (1), list rebind (2) and toast text (3). Tapping an item returns its path as
 * "fileselected" with RESULT_OK and closes the picker.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceActivity extends Activity {
    ListView fileListview;
    private Button btnsearch;
    private EditText edpath;
    /**
     * mFilesName and mFilesPath are parallel lists: entry i of one belongs to entry i of the
     * other.
     */
    private ArrayList<String> mFilesName;
    private ArrayList<String> mFilesPath;
    /**
     * Shared by the startup listing and by every search. Each map uses the keys "itemname" and
     * "itempath", which the SimpleAdapter binds to R.id.filename and R.id.filepath.
     */
    List<Map<String, Object>> listitem;
    String filetype;
    String defaultpath;
    String QQpath;
    String WECHATpath;
    /**
     * An entry is null when the intent lacks that extra. EnumAllFiles skips null entries.
     */
    String [] SearchPath;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread. handleMessage therefore runs where views may be touched.
     */
    private final Handler mfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Only the strings "false" and "true" have an effect. "false" disables the
                    // button and shows a searching label while a scan runs, and "true" restores
                    // it.
                    String enable = msg.getData().getString("enablebtn");
                    if (enable.equals("false")) {
                        btnsearch.setEnabled(false);
                        btnsearch.setText("查找。。");
                    } else if (enable.equals("true")) {
                        btnsearch.setEnabled(true);
                        btnsearch.setText("查找文件");
                    }
                    break;
                }
                case 2: {
                    // Builds a new adapter over listitem so the ListView shows entries added since
                    // the last bind.
                    SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), listitem, R.layout.filelist,
                            new String[]{"itemname", "itempath"}, new int[]{R.id.filename, R.id.filepath});
                    fileListview.setAdapter(simpleAdapter);
                    break;
                }
                case 3: {
                    String tishi = msg.getData().getString("tishi");
                    Toast.makeText(PreferenceActivity.this, tishi, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public Resources getResources() {
        // Applies a default Configuration on every call, so this activity's resources use default
        // settings such as a font scale of 1 instead of the user's system settings.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);


        Intent intent=getIntent();
        // The extension is given without its dot and is compared against lower-cased file names,
        // so it only matches when it is itself lower case.
        filetype=intent.getStringExtra("filetype");
        defaultpath=intent.getStringExtra("path1");
        QQpath=intent.getStringExtra("path2");
        WECHATpath=intent.getStringExtra("path3");
        // Three fixed slots in the order default path, second path, third path.
        SearchPath=new String[3];
        SearchPath[0]=defaultpath;
        SearchPath[1]=QQpath;
        SearchPath[2]=WECHATpath;

        fileListview = findViewById(R.id.lvfile);
        btnsearch = findViewById(R.id.searchbtn);
        edpath = findViewById(R.id.filepathed);

        listitem = new ArrayList<Map<String, Object>>();
        fileListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, and it matches the index in listitem because the adapter
                // shows the list in order.
                Map<String, Object> item = listitem.get(i);
                String path = (String) item.get("itempath");//选中文件的路径
                Intent intent = new Intent();
                intent.putExtra("fileselected", path);
                setResult(RESULT_OK, intent);//成功
                finish();//结束销毁
            }
        });

        // Pre-filled starting directory for manual searches.
        edpath.setText("/storage/emulated/0/");
        btnsearch.setText("查找文件");
        btnsearch.setOnClickListener(new View.OnClickListener() {//查找
            @Override
            public void onClick(View view) {
                String path = edpath.getText().toString();
                // An empty path only posts a toast through the handler; no scan thread is started.
                if (path.isEmpty()) {
                    Log.e("tishi", "请输入路径");
                    Message message = mfHandler.obtainMessage(3);
                    Bundle bundle = new Bundle();
                    bundle.putString("tishi", "请输入路径");
                    message.setData(bundle);
                    mfHandler.sendMessage(message);
                } else {//多线程更新
                    // The scan runs off the main thread and reaches the views only through
                    // mfHandler messages and posts.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = mfHandler.obtainMessage(1);
                            Bundle bundle = new Bundle();
                            bundle.putString("enablebtn", "false");
                            message.setData(bundle);
                            mfHandler.sendMessage(message);
                            // Fresh lists for each search, replacing the lists filled in onCreate.
                            // Entries already in listitem are kept.
                            mFilesPath = new ArrayList<String>(0);
                            mFilesName = new ArrayList<String>(0);
                            File folder = new File(path);
                            if (!folder.exists()) {//文件夹不存在
                                Message message1 = mfHandler.obtainMessage(3);
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("tishi", "文件夹不存在");
                                message1.setData(bundle1);
                                mfHandler.sendMessage(message1);
                            } else {
                                // listFiles returns null when the path is not a readable
                                // directory. An empty directory gives an empty array, which leads
                                // to the "no matching file" toast below. Unlike EnumAllFiles,
                                // entries are not checked with isDirectory here.
                                File[] fileziti = folder.listFiles();//返回由此抽象路径名表示的目录中的文件和目录数组
                                if (fileziti == null) {
                                    Log.e("tishi:", "文件夹内无文件");
                                    Message message1 = mfHandler.obtainMessage(3);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("tishi", "文件夹内无文件");
                                    message1.setData(bundle1);
                                    mfHandler.sendMessage(message1);
                                } else {
                                    for (int i = 0; i < fileziti.length; i++) {
                                        String fname = fileziti[i].getName();
                                        String fendname = fname.toLowerCase();
                                        // Example: with filetype "txt", "Notes.TXT" lower-cases to
                                        // "notes.txt" and matches, while "txt" alone does not,
                                        // because it lacks the dot.
                                        if (fendname.endsWith("." + filetype)) {
                                            mFilesPath.add(fileziti[i].getPath());//添加路径
                                            mFilesName.add(fileziti[i].getName());//添加名字
                                        }
                                    }


                                    // Copied into local arrays so the posted Runnable works on a
                                    // snapshot of this search's results.
                                    String[] files_path = mFilesPath.toArray(new String[mFilesPath.size()]);
                                    String[] files_names = mFilesName.toArray(new String[mFilesName.size()]);


                                    if (files_path.length == 0) {
                                        Message message2 = mfHandler.obtainMessage(3);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("tishi", "没有找到对应文件");
                                        message2.setData(bundle2);
                                        mfHandler.sendMessage(message2);
                                        Log.e("tishi:", "没有找到对应文件");
                                    }
                                    // Maps are compared by their contents, so an entry with the
                                    // same name and path is added only once; searching the same
                                    // folder twice adds nothing.
                                    mfHandler.post(new Runnable() {//列表的数据只在主线程中改动，改完即重新绑定
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < files_path.length; i++) {
                                                Map<String, Object> ListItem = new HashMap<>();
                                                ListItem.put("itemname", files_names[i]);
                                                ListItem.put("itempath", files_path[i]);
                                                if (!listitem.contains(ListItem)) {//判断listitem列表中是否存在该成员
                                                    listitem.add(ListItem);
                                                } else {
                                                    Log.e("tishi:", "已存在");
                                                }
                                            }
                                            // Calls handleMessage directly because this code is
                                            // already on the main thread, so the rebind happens at
                                            // once inside this Runnable.
                                            mfHandler.handleMessage(mfHandler.obtainMessage(2));
                                        }
                                    });
                                }
                            }

                            // Sent after the post above on the same queue, so the list is rebound
                            // before the button is re-enabled.
                            Message message2 = mfHandler.obtainMessage(1);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("enablebtn", "true");
                            message2.setData(bundle2);
                            mfHandler.sendMessage(message2);

                        }
                    }).start();
                }
            }
        });


        //获取指定目录下所有文件
        EnumAllFiles(SearchPath,filetype);
        // The startup scan runs on the main thread. Its entries are added without the duplicate
        // check used for searches.
        String[] files_path = mFilesPath.toArray(new String[mFilesPath.size()]);
        String[] files_names = mFilesName.toArray(new String[mFilesName.size()]);
        for (int i = 0; i < files_names.length; i++) {
            Map<String, Object> ListItem = new HashMap<>();
            ListItem.put("itemname", files_names[i]);
            ListItem.put("itempath", files_path[i]);
            listitem.add(ListItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), listitem, R.layout.filelist,
                new String[]{"itemname", "itempath"}, new int[]{R.id.filename, R.id.filepath});
        fileListview.setAdapter(simpleAdapter);


    }


    /**
     * Appends matches from a single directory to the current lists, so mFilesPath and mFilesName
     * must already exist. It skips subdirectories and returns quietly when the path cannot be
     * listed.
     */
    private void EnumDirFiles(String spath,String filetype) {
        // - 枚举目录下所有文件
        File mfolder = new File(spath);
        File[] files = mfolder.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            // 是目录？
            if (files[i].isDirectory())
                continue;
            // 保存
            String fname = files[i].getName();
            String fendname = fname.toLowerCase();
            if (fendname.endsWith("."+filetype)) {
                mFilesPath.add(files[i].getPath());
                mFilesName.add(files[i].getName());
            }
        }
    }

    /**
     * Resets both lists, then scans each non-null path one level deep with the same extension
     * filter. Matches from all paths go into one list in the order of the paths.
     */
    private void EnumAllFiles(String[] paths,String filetype) {
        // - 枚举目录下所有文件
        mFilesPath = new ArrayList<String>(0);
        mFilesName = new ArrayList<String>(0);
        for(int j=0;j<paths.length;j++) {
            String spath=paths[j];
            if (spath == null)
                continue;
            File mfolder = new File(spath);
            File[] files = mfolder.listFiles();
            if (files == null)
                continue;
            for (int i = 0; i < files.length; i++) {
                // 是目录？
                if (files[i].isDirectory())
                    continue;
                // 保存
                String fname = files[i].getName();
                String fendname = fname.toLowerCase();
                if (fendname.endsWith("." + filetype)) {
                    mFilesPath.add(files[i].getPath());
                    mFilesName.add(files[i].getName());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

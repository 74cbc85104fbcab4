/*
 * Screen that lists a device's details, then program versions held on a server, and downloads one
 * when tapped. onCreate builds five fixed rows from the launching intent; a worker thread then
 * sends a type-33 JSON line, appends version rows and their IDs, and always posts message 1 to
 * show the list. Tapping a server row starts another thread that sends type 34, reads a JSON
 * header line and then the raw file bytes, and saves them in a fixed folder, reporting through
 * toast message 2.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends Activity {
    private ListView list_Version;
    Intent pathIntent = new Intent();
    List<String> versionList = new ArrayList<String>();
    List<String> idList = new ArrayList<String>();
    String Chip = "芯片型号：";
    String DeviceType = "版本功能：";
    String Type = "程序类型：";
    String Version = "程序版本：";
    String CloudVersion = "云端现存版本：(点击下载)";
    /**
     * Builds dir/name, and throws an IOException when its canonical path, with ".." and links
     * resolved, does not start with dir's canonical path plus a separator. For example, "../x"
     * resolves outside dir and is refused. Appending the separator stops a sibling folder such as
     * "preference2" from passing as "preference".
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the thread that created the handler, so the adapter and the toasts are
            // touched only there. Code 1 rebuilds the adapter over versionList, code 2 shows the
            // bundle's "toast" string, and any other code is ignored.
            switch(msg.what)
            {
                case 1:
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            DeviceInfoActivity.this,
                            android.R.layout.simple_expandable_list_item_1,
                            versionList);
                    list_Version.setAdapter(adapter);
                    break;
                case 2:
                    Toast.makeText(DeviceInfoActivity.this,msg.getData().getString("toast"),Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // Clearing leaves exactly five header rows before the fetch, which the tap handler's
        // position-5 offset depends on.
        versionList.clear();
        idList.clear();
        Chip = "芯片型号：";
        Type = "程序类型：";
        Version = "程序版本：";
        CloudVersion = "云端现存版本：(点击下载)";
        list_Version = findViewById(R.id.info_list);

        pathIntent = getIntent();
        versionList.add(Chip+pathIntent.getStringExtra("Chip"));
        // The device type is shown in binary, so 5 becomes "101", and a missing extra shows "0".
        versionList.add("版本功能："+Integer.toBinaryString(pathIntent.getIntExtra("DeviceType",0)));
        versionList.add(Type+pathIntent.getStringExtra("Type"));
        versionList.add(Version+pathIntent.getStringExtra("Version"));
        // The fifth row is only a header, so server results start at list position 5.
        versionList.add(CloudVersion);

        new Thread(new Runnable() {
            Socket socket;
            OutputStreamWriter osw;
            BufferedWriter rw;
            InputStreamReader isr;
            BufferedReader br;
            @Override
            public void run() {
                try {
                    // The host comes from the system property or from Constant's default, on port
                    // 10002; the request is a single JSON line ending in a newline.
                    socket = new Socket(System.getProperty(Constant.SERVER_ADDRESS_key, Constant.SERVER_ADDRESS_default), 10002);
                    osw = new OutputStreamWriter(socket.getOutputStream());
                    rw = new BufferedWriter(osw);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 33);
                    jsonObject.put("devicechip", pathIntent.getIntExtra("DeviceChip", 0));
                    jsonObject.put("devicetype", pathIntent.getIntExtra("DeviceType", 0));
                    rw.write(jsonObject.toString()+"\n");
                    rw.flush();
                    // The timeout is set after sending, so a reply line slower than 2000 ms raises
                    // a SocketTimeoutException; that is an IOException, which the catch below
                    // takes.
                    socket.setSoTimeout(2000);
                    isr = new InputStreamReader((socket.getInputStream()));
                    br = new BufferedReader(isr);
                    String relayStr = br.readLine();
                    JSONObject jsonObject2 = new JSONObject(relayStr);
                    // A reply of any other type adds nothing. For num 2, it reads programeInfo0
                    // and programeInfo1, adding rows "V"+Version at positions 5 and 6 and their
                    // IDs at idList indexes 0 and 1, keeping both lists in step.
                    if (jsonObject2.getInt("type") == 33) {
                        for(int i = 0; i < jsonObject2.getInt("num"); i++){
                            JSONObject jsonObject3 = jsonObject2.getJSONObject("programeInfo"+i);
                            versionList.add("V" + jsonObject3.getString("Version"));
                            idList.add(jsonObject3.getString("ID"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is sent after the try whether the request worked or not, so the device rows
                // appear even without a server, along with any version rows added before an
                // exception.
                Message msg = mHandler.obtainMessage(1);//连不上服务器也显示设备信息
                mHandler.sendMessage(msg);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        list_Version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions 0 to 4 are the fixed rows, and position p maps to idList index p-5;
                // tapping position 6, for example, downloads the second ID.
                if(position > 4){
                    Toast.makeText(DeviceInfoActivity.this,"开始下载ID"+idList.get(position-5)+"版本为"+versionList.get(position)+"的程序",Toast.LENGTH_LONG).show();
                    new Thread(new Runnable() {
                        Socket socket;
                        OutputStreamWriter osw;
                        BufferedWriter rw;
                        InputStreamReader isr;
                        BufferedReader br;

                        @Override
                        public void run() {
                            try {
                                socket = new Socket(System.getProperty(Constant.SERVER_ADDRESS_key, Constant.SERVER_ADDRESS_default), 10002);
                                osw = new OutputStreamWriter(socket.getOutputStream());
                                rw = new BufferedWriter(osw);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", 34);
                                jsonObject.put("fileid", idList.get(position-5));
                                rw.write(jsonObject.toString() + "\n");
                                rw.flush();
                                socket.setSoTimeout(2000);
                                // ISO-8859-1 turns each byte into one char and back unchanged, so
                                // one reader can serve both the header line and the raw file bytes
                                // that follow it.
                                isr = new InputStreamReader((socket.getInputStream()), "ISO-8859-1");//一个字节一个字符，文件的字节原样读出
                                br = new BufferedReader(isr);
                                // The header's original bytes are recovered and then decoded as
                                // UTF-8, so a UTF-8 file name survives the single-byte reader.
                                String relayStr = new String(br.readLine().getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject jsonObject2 = new JSONObject(relayStr);
                                if (jsonObject2.getInt("type") == 34) {
                                    String FileName = jsonObject2.getString("fileName");
                                    int FileLength = jsonObject2.getInt("fileLength");
                                    byte byteData[] = new byte[FileLength];
                                    Message msg2 = mHandler.obtainMessage(2);
                                    Bundle data2 = new Bundle();
                                    data2.putString("toast", "开始下载：" + FileName);
                                    msg2.setData(data2);
                                    mHandler.sendMessage(msg2);
                                    // Every name used in this folder goes through resolveInDir,
                                    // which refuses any name that resolves outside it.
                                    File downloadDir = new File("/storage/emulated/0/TIDownloadFile/preference/");
                                    File file = resolveInDir(downloadDir, FileName);
                                    int len = FileName.length();
                                    int k = 0;
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(FileName);
                                    // Drops the last four characters, so "job.eht" becomes "job",
                                    // giving the candidates "job(1).eht" to "job(4).eht".
                                    sb.delete(len - 4, len);
                                    // Each check moves on to the next suffix only while the
                                    // current name exists. If the plain name and all four numbered
                                    // names exist, "(4).eht" is opened, and FileOutputStream
                                    // overwrites it.
                                    if (file.exists()) {
                                        file = resolveInDir(downloadDir, sb.toString() + "(1).eht");
                                    }
                                    if (file.exists()) {
                                        file = resolveInDir(downloadDir, sb.toString() + "(2).eht");
                                    }
                                    if (file.exists()) {
                                        file = resolveInDir(downloadDir, sb.toString() + "(3).eht");
                                    }
                                    if (file.exists()) {
                                        file = resolveInDir(downloadDir, sb.toString() + "(4).eht");
                                    }
                                    // Reads exactly fileLength chars, each standing for one byte,
                                    // and the mask keeps the low eight bits. A stall past 2000 ms
                                    // throws before anything is written, because the file is
                                    // opened only after this loop.
                                    while (k < FileLength) {
                                        byteData[k] = (byte) (br.read() & 0xff);
                                        k++;
                                    }
                                    PrintStream ps = new PrintStream(new FileOutputStream(file));
                                    ps.write(byteData, 0, FileLength);
                                    Message msg3 = mHandler.obtainMessage(2);
                                    Bundle data3 = new Bundle();
                                    data3.putString("toast", FileName + "下载结完成,存放在" + file.getAbsolutePath());
                                    msg3.setData(data3);
                                    mHandler.sendMessage(msg3);
                                    ps.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The socket is closed after either catch as well as on success,
                                // so a failed download does not leave it open.
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

    }
}

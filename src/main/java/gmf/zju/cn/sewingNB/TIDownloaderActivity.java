/*
 * Lets the user pick a hex program or an encrypted .eht configuration, set eight security-code
 * fields and a device type, and send the program through C2000Comm over the Bluetooth connection
 * service shared from MainActivity. Worker threads (file reading, device-info query, preference
 * writing) and C2000Comm report back only by posting messages to mHandler, which runs on the main
 * thread and updates the dialogs, the status list and toasts. A configuration is JSON encrypted
 * with EncryptMethod. Reading one decrypts it, parses it into mPreference, asks for its stored
 * password if it has one, then copies the device and keys into the UI and starts a download if one
 * is pending. On exit the current device, keys and selected path are saved as a default
 * configuration, which setupChat reloads on the next start.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * Download program to TI c2000 product
 *
 */
public class TIDownloaderActivity extends Activity {
    // Debugging
    private static final String TAG = "TIDownloaderActivity";
    /**
     * Gates the extra debug logging in the handler, onActivityResult and onDestroy.
     */
    private static final boolean D = true;
    // Message types sent from the BluetoothReadService Handler
    public static final int MESSAGE_STATE_CHANGE = 1; // the state of connect changed
    public static final int MESSAGE_READ = 2;// get some data from device 我的程序中停用了此消息
    /**
     * These codes are the what values switched on in mHandler. C2000Comm is given mHandler in
     * setupChat, so it can post them from its own thread. Code 3 puts the STATUS string at the top
     * of the status list.
     */
    public static final int MESSAGE_STATUS_RETURN = 3;  // display string message
    public static final int MESSAGE_DEVICE_NAME = 4;    // get connected device's name
    public static final int MESSAGE_TOAST = 5;
    /**
     * arg1 of this message carries an IntelHexOutFileParser result code (OPEN_FAILED, TYPE_ERR or
     * OPEN_OK).
     */
    public static final int MESSAGE_READ_FILE_OVER = 6;
    public static final int MESSAGE_DOWNLOAD_PERCENT = 7;// update the downloading progress dialog
    /**
     * Code 8 is posted after the password dialog's OK button. It is also posted directly, with
     * both key strings set to empty, for files that have no password, so both cases go down the
     * same loading path in the handler.
     */
    public static final int MESSAGE_ENTER_CHECK_EHX_FILE_KEY = 8;//检查输入的密码
    public static final int MESSAGE_CANCEL_ENTER_CHECK_EHX_FILE_KEY = 9;
    /**
     * Codes 10 and 11 let worker threads hide or show mReadFileDialog, because the dialog may only
     * be touched on the main thread.
     */
    public static final int MESSAGE_DISMISS_READ_PROESS_DIAG = 10;//关闭进度条
    public static final int MESSAGE_SHOW_READ_PROESS_DIAG = 11;//显示进度条
    /**
     * arg1 of this message is the flag handed to createCheckKeyAlertDialog: 0 for the first
     * prompt, 1 after a wrong password.
     */
    public static final int MESSAGE_CREAT_CHECK_KEY_DIAG = 12;//显示输入密码的Diag

    /**
     * Item id used by onCreateOptionsMenu and checked in onOptionsItemSelected.
     */
    private static final int MENU_DEVICE_INFO = 1;//菜单：设备信息

    //设备读取文件进度条显示用
    public static final int PROGRESS_DISMISS_YES = 0;
    /**
     * Values of arg1 for MESSAGE_DOWNLOAD_PERCENT: 0 closes the download dialog, and any other
     * value shows or updates it.
     */
    public static final int PROGRESS_DISMISS_NO = 1;

    /**
     * updateFileSelect strips whichever of these prefixes matches, so the text view shows a short
     * name. isAppFileSelecting treats any path under this directory as a program to download
     * directly.
     */
    public static final String ROOT_DOWNLOAD_FILE_PATH = "/storage/emulated/0/TIDownloadFile/app/";
    public static final String QQ_PREFERENCE_FILE_PATH = "/storage/emulated/0/tencent/QQfile_recv/";
    public static final String WECHAT_PREFERENCE_FILE_PATH = "/storage/emulated/0/tencent/MicroMsg/Download/";

    /**
     * Paths under this directory count as configuration files in isPreferenceFileSelecting. A file
     * picked from the QQ_PREFERENCE_FILE_PATH or WECHAT_PREFERENCE_FILE_PATH directories matches
     * neither test.
     */
    public static final String ROOT_PREFERENCE_FILE_PATH = "/storage/emulated/0/TIDownloadFile/preference/";
    public static final String ROOT_FILE_PATH = "/storage/emulated/0/TIDownloadFile/";
    public static final String ROOT_LOG_FILE_PATH = "/storage/emulated/0/TIDownloadFile/log/log.txt";
    private static final String DEFAULT_PREFERENCE_FILE_NAME = "/default/default.eht";
    public static final String STATUS = "status";
    public static final String TOAST = "toast";
    /**
     * Key names received from the BluetoothChatService Handler
     */
    public static final String DEVICE_NAME = "device_name";
    //add buttons
    private Button mButtonSave, mButtonOpen;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SPP = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    //to read the storage
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested at runtime in onCreate when write access has not been granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };


    // Array adapter for the conversation thread
    private ArrayAdapter<String> mStatusArrayAdapter;
    private ListView mStatusListView;

    //展示各种进度条
    private ProgressDialog mDownloadDialog = null;
    private ProgressDialog mReadFileDialog = null;
    //用来判断蓝牙连接状态变化
    private boolean isWillDownload = false;
    private boolean isConnectedStatus = true;

    // Member object for the chat services
    private BluetoothConnectService mConnectService = null;
    //Member object of C2000Comm class
    private C2000Comm mC2000Comm = null;
    //EditText of Security edit

    private EditText[] keyEditText = new EditText[8];

    //Spinner for device
    private ArrayAdapter<CharSequence> mDevAdapter;
    private Spinner mDevSpinner = null;
    //Spinner for buad
    private ArrayAdapter<CharSequence> mBuadAdapter;
    private Spinner mBuadSpinner = null;

    //CheckBox for log
    private CheckBox mIsLogOpenCheckBox = null;
    private TextView selectFileTextView;
    private Button selectFileButton;
    private Button downloadButton;
    private Button clearButton;
    /**
     * Holds the full path of the selected file. An empty string means nothing is selected, and the
     * download button refuses to start in that case.
     */
    private String mDownloadFilePath = "";
    /**
     * Hands the path to the thread started by readFileToPreference. The thread reads this field
     * rather than its own parameter.
     */
    private String mReadThreadFilePath = "";
    //IntelHex
    private int ehtDevUsing = 0;
    /**
     * Device constant from DeviceList that is passed to C2000Comm and saved as "device". It is
     * changed by the spinner listener and by updateDevSeclect.
     */
    private int mDevUsing = DeviceList.TMS320F2801;
    private int mBuadUsing = 19200;

    /* 密码相关参数*/
    String mEhxfileName = "";
    /**
     * The text typed into the password dialog, compared in mHandler with mRightEhxfileKey, which
     * is the "ehxFileKey" value from the loaded configuration.
     */
    String mEhxfileKeyForEnter = "";
    String mRightEhxfileKey = "";

    /** eht配置文件内容 */
    JSONObject mPreference = null;

    /**
     * Only getEditKey and its keyedit array are used here, to fill the key fields from a picked
     * hex file.
     */
    private IntelHexOutFileParser mFileParser = new IntelHexOutFileParser();

    /**
     * Created in a field initializer while the activity is being built, so it is bound to the main
     * thread's looper. Every case below therefore runs on the UI thread, whichever thread sent the
     * message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (D) {
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    }
                    // fall through: update the download progress dialog
                case MESSAGE_DOWNLOAD_PERCENT:
                    // The dialog was built by showDownloadProgress with a maximum of 100, so arg2
                    // is a percentage. For example, arg1 = 1 and arg2 = 40 shows the dialog at 40%
                    // if it is hidden.
                    if (msg.arg1 == PROGRESS_DISMISS_YES) {
                        mDownloadDialog.dismiss();
                    }
                    else {
                        // The first progress message shows the dialog. Later messages only refresh
                        // the STATUS text and the progress.
                        if (mDownloadDialog.isShowing()== false){
                            mDownloadDialog.show();
                            bundle = msg.getData();
                            mDownloadDialog.setMessage(bundle.getString(STATUS));
                            mDownloadDialog.setProgress(msg.arg2);
                        }
                        else {
                        bundle = msg.getData();
                        mDownloadDialog.setMessage(bundle.getString(STATUS));
                        mDownloadDialog.setProgress(msg.arg2);
                        }
                    }

                    break;
                case MESSAGE_READ:
                    break;
                case MESSAGE_STATUS_RETURN:
                    bundle = msg.getData();
                    // Inserting at index 0 keeps the newest status line at the top of the list.
                    mStatusArrayAdapter.insert(bundle.getString(STATUS), 0);
                    mStatusArrayAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_DEVICE_NAME:
                    bundle = msg.getData();
                    // save the connected device's name
                    mConnectedDeviceName = bundle.getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to "
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    MyLog.v(TAG, "connect to: " + mConnectedDeviceName);
                    break;
                case MESSAGE_TOAST:
                    String showText=msg.getData().getString(TOAST);
                    Toast.makeText(getApplicationContext(),showText, Toast.LENGTH_SHORT).show();
                    // Besides the short toast, the same text is kept in the status list so it
                    // stays visible.
                    mStatusArrayAdapter.insert((msg.getData().getString(TOAST)), 0);
                    mStatusArrayAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_READ_FILE_OVER:
                    // The reading spinner is closed whatever the result. Result codes other than
                    // the three listed only close it.
                    mReadFileDialog.dismiss();
                    switch (msg.arg1){
                        case IntelHexOutFileParser.OPEN_FAILED:
                            mStatusArrayAdapter.insert("错误：读取文件失败！",0);
                            mStatusArrayAdapter.notifyDataSetChanged();
                            break;
                        case IntelHexOutFileParser.TYPE_ERR:
                            mStatusArrayAdapter.insert("错误：输出文件类型错误！",0);
                            mStatusArrayAdapter.notifyDataSetChanged();
                            break;
                        case IntelHexOutFileParser.OPEN_OK:
                            Toast.makeText(getApplicationContext(),"成功读入文件",Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case MESSAGE_ENTER_CHECK_EHX_FILE_KEY:
                    // For a file without a password, parsePreferenceJson has set both strings to
                    // empty, so this comparison passes at once.
                    if(mRightEhxfileKey.equals(mEhxfileKeyForEnter)) {
                        Log.e("提示：:","密码正确，开始读取其他参数");
                        //读取设备等
                        readOtherInfoFromPreference();
                        //处理数据
                        if (isPreferenceFileSelecting()) {//选择的是配置文件
                            // A configuration saved without data stores only a "file" path, so
                            // that file's text is loaded as "data" here. If
                            // readDownloadFileToString returns null, org.json's put with a null
                            // value removes the "data" key instead of storing it.
                            if (!checkHasData()){//没有数据则读取其中所记的下载文件为配置的数据
                                try {
                                    mPreference.put("data", readDownloadFileToString(mPreference.getString("file")));
                                    mPreference.put("hasData", true);
                                } catch (JSONException e) {
                                    Log.e(TAG, "json error!");
                                }
                            }
                        }
                        //如果点击了下载按钮，则下载
                        if (isWillDownload) {
                            isWillDownload = false;
                            downloadBlockFromEhx();
                        }
                        Toast.makeText(getApplicationContext(),"读取文件成功！",Toast.LENGTH_SHORT).show();
                    } else {
                        // Wrong password: the dialog is posted again with flag 1, which changes
                        // its message. The loop ends only on a match or on cancel.
                        enterEhxFileKeyAndCheck(1);
                    }
                    break;
                case MESSAGE_CANCEL_ENTER_CHECK_EHX_FILE_KEY:
                    // Cancelling clears the selection, resets the device and keys to their
                    // defaults, drops any pending download and forgets the loaded configuration.
                    updateFileSelect("");
                    updateDevSeclect(DeviceList.TMS320F2801);
                    clearCSMKeyEdit();
                    isWillDownload = false;
                    mPreference = null;
                    break;
                case MESSAGE_DISMISS_READ_PROESS_DIAG:
                    mReadFileDialog.dismiss();
                    break;
                case MESSAGE_SHOW_READ_PROESS_DIAG:
                    mReadFileDialog.show();
                    break;
                case MESSAGE_CREAT_CHECK_KEY_DIAG:
                    createCheckKeyAlertDialog(msg.arg1);
                    break;
                // The literal code 55 carries its text under the "blerec" bundle key and only adds
                // it to the status list.
                case 55:// text received over BLE
                    bundle = msg.getData();
                    mStatusArrayAdapter.insert(bundle.getString("blerec"),0);
                    mStatusArrayAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, MENU_DEVICE_INFO, 0, "设备信息");
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == MENU_DEVICE_INFO) {
            showDeviceInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**读取设备信息，读到后打开设备信息界面*/
    private void showDeviceInfo() {
        // The device query runs on a separate thread. Its failure is reported through
        // sendToastToUI, and the new activity is started back on the UI thread.
        new Thread() {
            @Override
            public void run() {
                DeviceInfo info = mC2000Comm.getDeviceInfo();
                if (info == null) {
                    sendToastToUI("错误：读取设备信息失败！");
                    return;
                }
                // The chip number from DeviceInfo is used directly as an index: 1 to 5 name the
                // five listed chips, and 0 gives an empty name.
                String[] chipName = new String[]{"", DeviceList.TMS320F2801_NAME, DeviceList.TMS320F2802_NAME,
                        DeviceList.TMS320F2806_NAME, DeviceList.TMS320F28030_NAME, DeviceList.TMS320F28031_NAME};
                final Intent intent = new Intent(TIDownloaderActivity.this, DeviceInfoActivity.class);
                intent.putExtra("Chip", chipName[info.getDeviceChip()]);
                intent.putExtra("DeviceChip", info.getDeviceChip());
                intent.putExtra("DeviceType", info.getDeviceType());
                intent.putExtra("Type", info.getProgrameType());
                intent.putExtra("Version", String.valueOf(info.getProgrameVersion()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //调用超类的这个方法
        super.onCreate(savedInstanceState);
        // Set up the window layout
        setContentView(R.layout.main);
        // Keeps the screen on while this activity is visible, and hides the soft keyboard when it
        // opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only write permission is checked, but both entries of PERMISSIONS_STORAGE are requested
        // together.
        if ( ActivityCompat. checkSelfPermission( this , android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager. PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this , PERMISSIONS_STORAGE , REQUEST_EXTERNAL_STORAGE ); // 弹出对话框
        }
        // This must run before setupChat. setupChat may load the default configuration, whose
        // handler path writes into keyEditText through readOtherInfoFromPreference.
        findAllKeyEditText();//获取密码输入框
        // FileInit posts toasts through mHandler before setupChat creates mStatusArrayAdapter.
        // That works because the messages are queued and handled only after onCreate returns, when
        // the adapter exists.
        FileInit();

        this.setupChat();

        /*example encrypt and decrypt*/
        try {
            // A round trip through EncryptMethod whose results are only logged. Any exception it
            // throws is ignored.
            String encryptStr = EncryptMethod.encrypt("abcd", "0123456789");
            Log.i(TAG, "加密结果为 " + encryptStr);
            Log.i(TAG, "解密结果" + EncryptMethod.decrypt("abcd", encryptStr));
        } catch (Exception e) {
        }
        /*解决软键盘与按钮冲突，输入密码时，按下按钮后，出现 方框 其实是软键盘隐藏后的一段时间
        输入法还占着空间阻挡住了点击按钮，给keyEditText清除焦点
        * */
        for (EditText keyEdit : keyEditText) {
            // Clears focus from all eight key fields after setup.
            keyEdit.clearFocus();
        }

        /*初始化配置文件按钮*/
        mButtonSave = findViewById(R.id.save_perference);
        mButtonOpen = findViewById(R.id.open_perference);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreference();
            }
        });
        mButtonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreference();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消读蓝牙线程
        mC2000Comm.stopRead();
        mC2000Comm = null;
        // Clears the downloading flag on the shared connection service, which setupChat set. The
        // default configuration is then written with no file data and no password, so the next
        // setupChat restores the device, keys and path from it.
        mConnectService.isDownloading=false;
        //保存到本地用于初始恢复
        writePreferenceToFile(ROOT_PREFERENCE_FILE_PATH + DEFAULT_PREFERENCE_FILE_NAME,
                false,false,null);
        if (D)
            Log.e(TAG, "--- ON DESTROY ---");
    }


    /**
     * Used from the handler once a configuration with a password has been unlocked and a download
     * is pending. The download reads the configuration's "data" string instead of a file path.
     */
    void downloadBlockFromEhx(){
        int[] csmCode = this.getCsmCode();
        try {
            mC2000Comm.downloadBlockFromData(mPreference.getString("data"),
                    csmCode, mDevUsing, 19200);
        } catch (Exception e) {
            // A missing "data" key or any exception from C2000Comm ends up here and only adds an
            // error line to the status list.
            Message msg1 = mHandler.obtainMessage(MESSAGE_STATUS_RETURN);
            Bundle bundle = new Bundle();
            bundle.putString(STATUS, "错误：读出下载文件失败！");
            msg1.setData(bundle);
            mHandler.sendMessage(msg1);
        }
    }


    void initReadFileDialog(){
        // The spinner cannot be cancelled by the user. It closes only through
        // MESSAGE_DISMISS_READ_PROESS_DIAG or MESSAGE_READ_FILE_OVER.
        mReadFileDialog = new ProgressDialog(this);
        mReadFileDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mReadFileDialog.setCancelable(false);
        // Set ProgressDialog 标题和提示信息
        mReadFileDialog.setTitle(R.string.read_progress_title);
        mReadFileDialog.setMessage(getResources().getString(R.string.read_progress_msg));
        mReadFileDialog.setIndeterminate(true);
    }

    void sendReadFileDiagDismissMSG() {
        // Either of these methods can be called from a worker thread, because the dialog work
        // itself happens in mHandler.
        Message msg1 = mHandler.obtainMessage(MESSAGE_DISMISS_READ_PROESS_DIAG);
        mHandler.sendMessage(msg1);
    }

    void sendReadFileDiagShowMSG() {
        Message msg1 = mHandler.obtainMessage(MESSAGE_SHOW_READ_PROESS_DIAG);
        mHandler.sendMessage(msg1);
    }

    /**
     * Picks the download source from the selected path and builds a fresh progress dialog. The
     * dialog is not shown here: mHandler shows it when the first progress message arrives.
     */
    void showDownloadProgress() {
        int downloadStatus = 0;
        int[] csmCode = this.getCsmCode();
        mDownloadDialog = new ProgressDialog(this);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setCancelable(false);
        // Set ProgressDialog 标题和提示信息
        mDownloadDialog.setTitle(R.string.download_progress_title);
        mDownloadDialog.setMessage(getResources().getString(R.string.download_progress_msg));
        mDownloadDialog.setIndeterminate(false);
        mDownloadDialog.setMax(100);
        mDownloadDialog.setProgress(1);
        // A program under ROOT_DOWNLOAD_FILE_PATH is downloaded straight from its path, using the
        // security codes read from the fields at the start of this method.
        if (isAppFileSelecting()) { //选择的是应用程序，直接下载
            Log.e("下载方式：","选择文件下载");
            downloadStatus = mC2000Comm.downloadBlock(mDownloadFilePath,
                    csmCode, mDevUsing, 19200); //这句是下载的
        } else {
            try {
                // For any other path with no configuration loaded, nothing is sent and
                // downloadStatus stays 0.
                if (mPreference != null) {
                    if (mPreference.getBoolean("hasData")) {//配置文件有数据
                        Log.e("下载方式：","配置文件有数据下载");
                        Log.e("下载数据：",mPreference.getString("data"));
                        downloadStatus = mC2000Comm.downloadBlockFromData(mPreference.getString("data"),
                                csmCode, mDevUsing, 19200);
                    } else {//配置文件没数据
                        Log.e("下载方式：","读取配置文件下载");
                        // The configuration holds only a file path. It is read again on the
                        // reading thread, and the handler starts downloadBlockFromEhx once the
                        // password check passes.
                        isWillDownload = true; //读取完成后再下载
                        readFileToPreference(mDownloadFilePath);
                    }

                }
            } catch (Exception e) {
                Message msg1 = mHandler.obtainMessage(MESSAGE_STATUS_RETURN);
                Bundle bundle = new Bundle();
                bundle.putString(STATUS, "错误：读出下载文件失败！");
                msg1.setData(bundle);
                mHandler.sendMessage(msg1);
                downloadStatus = -1;
            }
        }
        // Only a negative status closes the dialog here. Otherwise C2000Comm's progress messages
        // decide when it shows and closes.
        if (downloadStatus < 0) {
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 初始化各种组件
     */
    void findAllKeyEditText() {
        // The order of the fields sets the index of each security-code word, from 0 to 7, used by
        // getCsmCode, readPreference and readOtherInfoFromPreference.
        keyEditText[0] = findViewById(R.id.security_1);
        keyEditText[1] = findViewById(R.id.security_2);
        keyEditText[2] = findViewById(R.id.security_3);
        keyEditText[3] = findViewById(R.id.security_4);
        keyEditText[4] = findViewById(R.id.security_5);
        keyEditText[5] = findViewById(R.id.security_6);
        keyEditText[6] = findViewById(R.id.security_7);
        keyEditText[7] = findViewById(R.id.security_8);
    }

    /**
     * Get the security code from edit text box
     */
    int[] getCsmCode() {
        // Each field is read as hex by putting "0x" in front: "1A2B" gives 6699. An empty field
        // makes "0x", which Integer.decode rejects, so that word becomes 0xFFFF. The value is not
        // limited, so "12345" gives 74565.
        int[] csmCode = new int[8];
        for (int i = 0; i < 8; i++) {
            try {
                String inputHexString = "0x"
                        + keyEditText[i].getText().toString();
                csmCode[i] = Integer.decode(inputHexString);
            } catch (Exception e) {
                // Invalid hex input, use 0xFFFF
                csmCode[i] = 0xFFFF;
            }
        }
        return csmCode;
    }

    /**
     * Set up the UI and background operations for chat.
     */
    private void setupChat() {
        Log.d(TAG, "setupChat()");
        // Initialize the C2000Comm to perform bluetooth connections
        mConnectService = MainActivity.mConnectService;
        // This flag on the shared service stays true while the activity lives and is cleared in
        // onDestroy.
        mConnectService.isDownloading = true;
        // Any earlier C2000Comm is stopped before a new reader is created, so only one reading
        // loop runs for this activity.
        if(mC2000Comm != null)
        {
            mC2000Comm.stopRead();
            mC2000Comm=null;
        }
        // C2000Comm gets mHandler, so its status, toast and progress messages reach this
        // activity's UI.
        mC2000Comm = new C2000Comm(this, mConnectService, mHandler);
        mC2000Comm.startRead();
        // Initialize the array adapter for the conversation thread
        mStatusArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        mStatusListView = findViewById(R.id.info_list);
        mStatusListView.setAdapter(mStatusArrayAdapter);

        //Initialize the dev spinner
        mDevSpinner = findViewById(R.id.dev_spinner);
        mDevAdapter = ArrayAdapter.createFromResource(this,
                R.array.devices_list, android.R.layout.simple_spinner_item);
        mDevAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDevSpinner.setAdapter(mDevAdapter);
        mDevSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner label is matched against the six device names. A label outside these
                // leaves mDevUsing unchanged.
                String deviceDesc = (String) mDevAdapter.getItem(position);
                if (deviceDesc.compareTo("TMS320F2801") == 0) {
                    mDevUsing = DeviceList.TMS320F2801;
                } else if (deviceDesc.compareTo("TMS320F2802") == 0) {
                    mDevUsing = DeviceList.TMS320F2802;
                } else if (deviceDesc.compareTo("TMS320F2806") == 0) {
                    mDevUsing = DeviceList.TMS320F2806;
                } else if (deviceDesc.compareTo("TMS320F28030") == 0) {
                    mDevUsing = DeviceList.TMS320F28030;
                } else if (deviceDesc.compareTo("TMS320F28031") == 0) {
                    mDevUsing = DeviceList.TMS320F28031;
                } else if (deviceDesc.compareTo("TMS320F28035") == 0) {
                    mDevUsing = DeviceList.TMS320F28035;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mDevSpinner.setVisibility(View.VISIBLE);

        //Initialize the select file
        selectFileTextView = findViewById(R.id.file_path);

        //Initialize the download button
        downloadButton = findViewById(R.id.button_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked on every press, and a disconnected state only adds a
                // line to the status list.
                if (mDownloadFilePath != null && !mDownloadFilePath.equals("")) {
                    //只在蓝牙连接中作用
                    if (!mConnectService.isConnected) {
                        mStatusArrayAdapter.insert("蓝牙连接已断开",0);
                        mStatusArrayAdapter.notifyDataSetChanged();
                        return;
                    }
                    // Downloading starts only after the user confirms this dialog.
                    new AlertDialog.Builder(TIDownloaderActivity.this).setTitle("提示")
                            .setMessage("烧录过程中请不要断开设备电源")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            mStatusArrayAdapter.clear();
                                            showDownloadProgress();
                                            //清空缓冲区
                                            mConnectService.recbuff.clear();
                                            mConnectService.sendbuff.clear();
                                            // Java requires holding an object's monitor to call
                                            // notify on it, otherwise IllegalMonitorStateException
                                            // is thrown. That is why isDataGet is locked here.
                                            synchronized(mConnectService.isDataGet) {
                                                mConnectService.isDataGet.notify();
                                            }
                                            // Resets the service's read counter together with the
                                            // cleared buffers.
                                            mConnectService.readcount=0;
                                        }
                                    }).show();

                } else {
                    Toast.makeText(getApplicationContext(), "请先选择下载文件！！！", Toast.LENGTH_SHORT).show();
                    mStatusArrayAdapter.insert("错误：未选择文件!!!",0);
                    mStatusArrayAdapter.notifyDataSetChanged();
                }
            }
        });

        //Initialize the select file button
        selectFileButton = findViewById(R.id.button_select_file);
        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file picker for "hex" files in the three directories. The result comes
                // back in onActivityResult with request code 12.
                Intent intent = new Intent(TIDownloaderActivity.this, PreferenceActivity.class);
                intent.putExtra("filetype","hex");
                intent.putExtra("path1", ROOT_DOWNLOAD_FILE_PATH);
                intent.putExtra("path2", QQ_PREFERENCE_FILE_PATH);
                intent.putExtra("path3", WECHAT_PREFERENCE_FILE_PATH);
                startActivityForResult(intent, 12);  //进入文件选择界面
            }
        });

        //Initialize the clear button
        clearButton = findViewById(R.id.clear_status);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatusArrayAdapter.clear();
            }
        });
        //读取文件进度条弹窗
        initReadFileDialog();

        //读取默认配置文件
        if (new File(ROOT_PREFERENCE_FILE_PATH + DEFAULT_PREFERENCE_FILE_NAME).exists()) {
            readFileToPreference(ROOT_PREFERENCE_FILE_PATH + DEFAULT_PREFERENCE_FILE_NAME);
        }
    }

    /**
     * Result list written by the EnumDirFiles and EnumAllFiles helpers.
     */
    private ArrayList<String> mFilesPath;

    /*按后缀搜索一个文件夹下的所有文件,不遍历子目录*/
    private void EnumDirFiles(String filePath, String extName) {
        // Starts from an empty list. If listFiles returns null because the path is missing or not
        // a directory, the list stays empty.
        mFilesPath = new ArrayList<>(0);
        File localFile = new File(filePath);
        File[] localFiles = localFile.listFiles();

        if (localFiles == null) {
            return;
        }

        for (int i = 0; i < localFiles.length; i++) {
            File subFile = localFiles[i];

            if (subFile.isDirectory()) {
                continue;
            }

            String fileName = subFile.getName();
            // Only the file name is lowercased, so extName must be given in lowercase: "hex"
            // matches "A.HEX", but "HEX" matches nothing.
            if (fileName.toLowerCase().endsWith("." + extName)) {
                mFilesPath.add(subFile.getPath());
            }
        }
        Collections.sort(mFilesPath);
    }

    /*按后缀名搜索多个文件夹中的文件,子文件夹交给EnumDirFiles处理*/
    private void EnumAllFiles(String[] rootPathNameList, String featureExtensionName) {
        // Roots that cannot be listed are skipped, and the collected paths are sorted at the end.
        mFilesPath = new ArrayList<>(0);//初始化为空，可以向mFilesPath的后面增加内容
        for (int i = 0; i < rootPathNameList.length; i++) {
            String rootPathName = rootPathNameList[i];//获得对应rootPathName中的内容
            File localFile = new File(rootPathName);
            File[] localFiles = localFile.listFiles();

            if (localFiles == null) {
                continue;
            }
            //遍历该目录下的文件和文件夹
            for (int j = 0; j < localFiles.length; j++) {
                File subFile = localFiles[j];

                if (subFile.isDirectory()) {
                    // Subdirectories of each root are searched one level deep through
                    // EnumDirFiles. Files directly in the root go through the same suffix test.
                    EnumDirFiles(subFile.getPath(), featureExtensionName);
                } else {
                    String fileName = subFile.getName();
                    if (fileName.toLowerCase().endsWith("." + featureExtensionName)) {
                        mFilesPath.add(subFile.getPath());
                    }
                }
            }
        }
        Collections.sort(mFilesPath);
    }

    /**
     * 更新选择的文件路径
     * @param filePath 文件路径
     */
    private void updateFileSelect(String filePath) {
        // The roots are tested in order. For example, ".../TIDownloadFile/app/a.hex" is shown as
        // "a.hex", and a path under none of the roots shows "未选择文件".
        mDownloadFilePath = filePath;
        Log.e("判断一下",mDownloadFilePath);
        if (mDownloadFilePath.startsWith(ROOT_DOWNLOAD_FILE_PATH)) {
            selectFileTextView.setText(mDownloadFilePath.substring(ROOT_DOWNLOAD_FILE_PATH.length()));
        } else if (mDownloadFilePath.startsWith(QQ_PREFERENCE_FILE_PATH)) {
            selectFileTextView.setText(mDownloadFilePath.substring(QQ_PREFERENCE_FILE_PATH.length()));

        } else if (mDownloadFilePath.startsWith(WECHAT_PREFERENCE_FILE_PATH)) {
            selectFileTextView.setText(mDownloadFilePath.substring(WECHAT_PREFERENCE_FILE_PATH.length()));
        } else if (mDownloadFilePath.startsWith(ROOT_PREFERENCE_FILE_PATH)) {
            selectFileTextView.setText(mDownloadFilePath.substring(ROOT_PREFERENCE_FILE_PATH.length()));
        } else {
            selectFileTextView.setText("未选择文件");
        }
    }

    /**
     * 更新设备型号
     * @param devNumber 设备型号对应数字
     */
    private void updateDevSeclect(int devNumber) {
        // An unknown number is still stored in mDevUsing. Only the spinner label falls back to
        // TMS320F2801.
        mDevUsing = devNumber;
        String selectedDev;
        switch (mDevUsing) {
            case DeviceList.TMS320F2801:
                selectedDev = "TMS320F2801";
                break;
            case DeviceList.TMS320F2802:
                selectedDev = "TMS320F2802";
                break;
            case DeviceList.TMS320F2806:
                selectedDev = "TMS320F2806";
                break;
            case DeviceList.TMS320F28030:
                selectedDev = "TMS320F28030";
                break;
            case DeviceList.TMS320F28031:
                selectedDev = "TMS320F28031";
                break;
            case DeviceList.TMS320F28035:
                selectedDev = "TMS320F28035";
                break;
            default:
                selectedDev = "TMS320F2801";
                break;

        }
        // Changing the selection calls the spinner's listener, which maps the label back to
        // mDevUsing.
        mDevSpinner.setSelection(mDevAdapter.getPosition(selectedDev));
    }

    /**
     * 更新波特率
     * @param buadRate 波特率
     */
    private void updateBuadSeclect(int buadRate) {
        mBuadUsing = buadRate;
    }

    /**
     * 清空输入的keyEdit
     */
    private void clearCSMKeyEdit(){
        // "FFFF" decodes in getCsmCode to 0xFFFF, the same value used for invalid input.
        for (int i = 0; i < 8; i++) {
            keyEditText[i].setText("FFFF");
        }
    }

    /**
     * 检查是否有下载的内容
     * @return 是否有下载的内容 有true 没有false
     */
    private boolean checkHasData() {
        boolean hasData;
        // Both a missing "hasData" key and a null mPreference end in the catch block, so either
        // counts as having no data.
        try {
            hasData=mPreference.getBoolean("hasData");
        } catch (Exception e) {
            hasData=false;
        }
        return hasData;
    }

    /**处理文件选择界面返回的结果*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) Log.d(TAG, "onActivityResult " + resultCode);
        // 11 comes from openPreference (".eht" files) and 12 from the select-file button (hex
        // files). Both read the chosen path from the "fileselected" extra.
        switch (requestCode) {
            case 11:
                // 打开配置文件
                if (resultCode == Activity.RESULT_OK) {
                    String recName=data.getExtras().getString("fileselected");
                    sendToastToUI("打开了:" + recName);
                    updateFileSelect(recName);
                    readFileToPreference(recName);
                } else {
                    sendToastToUI("打开配置文件错误");
                }
                break;
            //选择文件返回按钮
            case 12:
                // 选择下载的文件
                if (resultCode == Activity.RESULT_OK) {
                     String recPath=data.getExtras().getString("fileselected");
                     sendToastToUI("选择了:" + recPath);
                     updateFileSelect(recPath);
                     // A negative result means no keys could be read, and the fields keep their
                     // values. Otherwise the eight keyedit strings replace the field contents.
                     int result = mFileParser.getEditKey(recPath);//得到密码
                     if (result < 0) {
                         Toast.makeText(this, "读取密码失败", Toast.LENGTH_SHORT).show();
                         sendToastToUI("读取密码失败");
                     } else {
                         for(int i=0;i<8;i++) {
                             keyEditText[i].setText(mFileParser.keyedit[i]);
                         }
                         sendToastToUI("成功读取密码");
                     }
                } else {
                    sendToastToUI("打开下载文件错误");
                }
                break;
            }
    }

    /**
     * 通过Handler向主线程显示信息
     * @param msg 需要显示的信息
     */
    private void sendToastToUI(String msg) {
        // Safe to call from any thread. The toast and the status-list entry are produced later by
        // mHandler on the main thread.
        Message sendUIMsg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, msg);
        sendUIMsg.setData(bundle);
        mHandler.sendMessage(sendUIMsg);
    }

    /**
     * 按路径读取配置文件内容到json
     * @param fileName 文件路径便于多线程通信
     */
    private void readFileToPreference(final String fileName) {
        // The reading thread shows the spinner, decrypts the whole file and passes the text on to
        // parsePreferenceJson. Any failure ends with an error toast and closes the spinner.
        mReadThreadFilePath = fileName;
        new Thread() {
            @Override
            public void run() {
                File checkFile = new File(mReadThreadFilePath);
                Log.e("文件path",mReadThreadFilePath);
                Log.e("文件name",checkFile.getName());
                sendReadFileDiagShowMSG();
                FileReader fileReader = null;
                String decodeStr;
                try {
                    fileReader = new FileReader(checkFile);
                    // Reads as many chars as the file has bytes, using FileReader's default
                    // charset.
                    int length = (int)checkFile.length();
                    char []charBuffer = new char[length];
                    for (int i = 0;i < length;i++) {
                        charBuffer[i] = (char)fileReader.read();
                    }
                    // The key literal here must match the one in writePreferenceToFile, or saved
                    // configurations cannot be read.
                    decodeStr = EncryptMethod.decrypt("PREFERENCE_KEY_PLACEHOLDER", new String(charBuffer));
                } catch (Exception e) {
                    sendToastToUI("读取文件错误");
                    Log.e("文件错误","duquwenjiancuou");
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (Exception ee) {
                        }
                    }
                    sendReadFileDiagDismissMSG();
                    return;
                }
                try {
                    fileReader.close();
                } catch (Exception ee) {
                }
                // parsePreferenceJson runs on this worker thread. Its UI work is done through
                // messages or runOnUiThread.
                parsePreferenceJson(decodeStr);
                sendReadFileDiagDismissMSG();
                sendReadFileDiagDismissMSG();
            }
        }.start();
    }

    /**
     * 在对话框中创建 检查下载文件密码 的对话框
     * @param flag 当前状态 0第一次弹出 1输入密码错误再次输入
     */
    private void createCheckKeyAlertDialog(int flag) {
        //技巧：获取布局view的方法
        View tempView = LayoutInflater.from(this).inflate(
                R.layout.check_preference_key, null);
        // flag 1 only changes the prompt text, so the user knows the last password was wrong.
        String message = "请输入密码";
        if (flag == 1) {
            message = "输入密码错误，请重新输入";
        }
        new AlertDialog.Builder(this)
                .setTitle("检查密码")
                .setIcon(android.R.drawable.ic_secure)
                .setView(tempView)
                .setMessage(message)
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AlertDialog tempDailog = (AlertDialog) dialog;
                                tempDailog.dismiss();
                                EditText tempEdit = tempDailog
                                        .findViewById(R.id.check_preference_key_edit);
                                // The typed text is not compared here. It is stored, and the
                                // comparison is posted to mHandler, so that every password check
                                // goes through one path.
                                mEhxfileKeyForEnter = tempEdit.getText()
                                        .toString();
                                //对密码进行检查
                                Message msg1 = mHandler.obtainMessage(MESSAGE_ENTER_CHECK_EHX_FILE_KEY);
                                mHandler.sendMessage(msg1);

                            }
                        })
                .setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AlertDialog tempDailog = (AlertDialog) dialog;
                                tempDailog.dismiss();
                                //取消输入密码
                                Message msg1 = mHandler.obtainMessage(MESSAGE_CANCEL_ENTER_CHECK_EHX_FILE_KEY);
                                mHandler.sendMessage(msg1);
                            }
                        }).show();

    }

    /**
     * @param flag 当前状态 0第一次弹出 1输入密码错误再次输入
     */
    void enterEhxFileKeyAndCheck(int flag) {
        // Posting lets a worker thread such as the file reader ask for the dialog, which mHandler
        // then builds on the main thread.
        Message msg1 = mHandler.obtainMessage(MESSAGE_CREAT_CHECK_KEY_DIAG);
        msg1.arg1 = flag;
        mHandler.sendMessage(msg1);
    }

    /**
     * 读取其他配置的信息
     */
    private void readOtherInfoFromPreference() {
        int devNumber;//存放读取设备参数的变量
        JSONArray keyArray = null;
        //此阶段读取设备和加密钥匙
        try {
            // The key array must hold at least eight entries. Fewer, or a missing "key", raises an
            // exception in the loop below, caught by the outer catch.
            if (mPreference.has("key")) {//读取密钥
                keyArray = mPreference.getJSONArray("key");
                if (keyArray.getString(0).equals("FFFF")
                        && keyArray.getString(1).equals("FFFF")
                        && keyArray.getString(2).equals("FFFF")
                        && keyArray.getString(3).equals("FFFF")
                        && keyArray.getString(4).equals("FFFF")
                        && keyArray.getString(5).equals("FFFF")
                        && keyArray.getString(6).equals("FFFF")
                        && keyArray.getString(7).equals("FFFF")) {

                }
            }
            if (mPreference.has("file")) {
                Log.e("文件是：",mPreference.getString("file"));
            }
            else{
                Log.e("文件","没有，存的是数据");
            }
            // "device" is required. If it is missing, the catch shows the failure toast and the
            // spinner is not updated.
            devNumber = mPreference.getInt("device");
            Log.e("钥匙是：",keyArray.toString());
            Log.e("设备是：",String.valueOf(devNumber));
            //读取钥匙
            for(int i=0;i<8;i++){
                keyEditText[i].setText(keyArray.getString(i));
                System.out.println("第" + i  + "个是：" + keyArray.getString(i));
                // Decoding each key checks that it is valid hex. A bad entry throws and goes to
                // the catch, leaving the fields before it already filled.
                int keyValue =Integer.decode("0x"+ keyEditText[i].getText().toString());
                System.out.println("value:"+keyValue);
            }
        } catch (Exception e) {
            Toast.makeText(this, "解析配置文件失败！！！",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only when every key and the device were read without error.
        Log.e("tishi:","来显示吧");
        //修改界面
        updateDevSeclect(devNumber);

    }

    /**
     * 对新加载的json文件进行解析，提示输入密码
     * @param jsonStr json参数的字符串值
     */
    private void parsePreferenceJson(String jsonStr) {
        try {
            // Replaces mPreference even if a later key is missing, so checkHasData and the
            // download code see the new object.
            mPreference = (JSONObject) new JSONTokener(jsonStr).nextValue();
            //准备密码
            if (mPreference.getBoolean("hasEhxFileKey")) {
                Log.e("提示：","有密码");
                mRightEhxfileKey = mPreference.getString("ehxFileKey");
                //弹出对话框提示输入密码
                enterEhxFileKeyAndCheck(0);
            } else {
                Log.e("提示：","没密码");
                // Setting both strings to empty makes the handler's comparison succeed, so loading
                // continues without a prompt.
                mRightEhxfileKey = "";
                mEhxfileKeyForEnter = "";
                //无需检验，先读其他信息，然后下载文件
                Message msg1 = mHandler.obtainMessage(MESSAGE_ENTER_CHECK_EHX_FILE_KEY);
                mHandler.sendMessage(msg1);
            }
        } catch (JSONException e) {
            // called from the file reading thread, so show the toast on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TIDownloaderActivity.this, "解析配置文件失败！！！",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Writes a configuration that includes file data, off the main thread. The three fields hold
     * the file name, whether a password is set, and the password, all passed from savePreference.
     */
    class WritePreferenceFileTask extends AsyncTask<String, Integer, String>{
        private String mFile;
        private boolean mIsEncrypt;
        private String mKey;

        WritePreferenceFileTask(String file,boolean isEncrypt,String key){
            mFile=file;
            mIsEncrypt=isEncrypt;
            mKey=key;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Always saved under ROOT_PREFERENCE_FILE_PATH with hasData true, so the program's
            // text is embedded in the file.
            writePreferenceToFile(ROOT_PREFERENCE_FILE_PATH+mFile,true,mIsEncrypt,mKey);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread. It closes the spinner that savePreference
            // opened before starting the task.
            sendReadFileDiagDismissMSG();
        }
    }

    /**打开配置文件*/
    private void openPreference(){
        Intent intent = new Intent(TIDownloaderActivity.this, PreferenceActivity.class);
        // Same picker as for hex files, but filtered to "eht". The result comes back with request
        // code 11.
        intent.putExtra("filetype", "eht");
        intent.putExtra("path1",ROOT_PREFERENCE_FILE_PATH);
        intent.putExtra("path2", QQ_PREFERENCE_FILE_PATH);
        intent.putExtra("path3", WECHAT_PREFERENCE_FILE_PATH);
        startActivityForResult(intent, 11);  //进入文件选择界面
    }

    /**配置文件初始化复制*/
    private void FileInit()
    {
        // The "InitialState" preferences remember which application_name string was current at the
        // last copy, in the "version" key.
        SharedPreferences initSharePreferences = getSharedPreferences("InitialState",0);
        String appVersion = initSharePreferences.getString("version","");
        SharedPreferences.Editor editor = initSharePreferences.edit();
        byte []temp = new byte[128];
        // fileID and fileName are parallel: raw resource i is copied to ROOT_FILE_PATH plus
        // fileName[i], so both arrays must keep the same order and length.
        int []fileID = new int[]{R.raw.v59m20170321,R.raw.boot0,R.raw.boot1,R.raw.boot2,R.raw.boot3,R.raw.boot4,R.raw.boot5,R.raw.boot6,R.raw.boot7,
                R.raw.boot8,R.raw.boot9,R.raw.boot10,R.raw.boot11};
        String []fileName = new String[]{"preference/Defult2017.eht",
                "bootloader/2801/FirstBoot.hex","bootloader/2801/SecondBoot.hex",
                "bootloader/2802/FirstBoot.hex","bootloader/2802/SecondBoot.hex",
                "bootloader/2806/FirstBoot.hex","bootloader/2806/SecondBoot.hex",
                "bootloader/28030/FirstBoot.hex","bootloader/28030/SecondBoot.hex",
                "bootloader/28031/FirstBoot.hex","bootloader/28031/SecondBoot.hex",
                "bootloader/28035/FirstBoot.hex","bootloader/28035/SecondBoot.hex"};
        // These are directories only. The loop at the end creates each of them if it is missing.
        String []BufferFile = new String[]{"bootloader/bps2400/2801","bootloader/bps4800/2801","bootloader/bps9600/2801","bootloader/bps38400/2801",
                "bootloader/bps2400/2802","bootloader/bps4800/2802","bootloader/bps9600/2802","bootloader/bps38400/2802",
                "bootloader/bps2400/2806","bootloader/bps4800/2806","bootloader/bps9600/2806","bootloader/bps38400/2806",
                "bootloader/bps2400/28030","bootloader/bps4800/28030","bootloader/bps9600/28030","bootloader/bps38400/28030",
                "bootloader/bps2400/28031","bootloader/bps4800/28031","bootloader/bps9600/28031","bootloader/bps38400/28031",
                "bootloader/bps2400/28035","bootloader/bps4800/28035","bootloader/bps9600/28035","bootloader/bps38400/28035",};
        File fileTest = new File(ROOT_FILE_PATH + "app");
        // Creates the app directory that the hex picker searches first. Each outcome is also
        // posted as a toast.
        if(fileTest.exists() == false)//存放下载文件DownloadFile的目录，所有的下载文件，都在这里面
        {
            sendToastToUI("文件夹不存在，需要创建");
            if(fileTest.mkdirs() == true)
                sendToastToUI("创建成功，路径：" + ROOT_FILE_PATH + "/app");
            else
                sendToastToUI("创建失败");
        }
        else
            sendToastToUI("文件夹已存在");


        SharedPreferences isFirstRun = getSharedPreferences("FirstRun",0);
        Boolean user_first = isFirstRun.getBoolean("First",true);
        if(user_first){//第一次
            // The first-run flag is committed before copying, so a failed copy is retried by the
            // else branch only for files that are missing.
            isFirstRun.edit().putBoolean("First", false).commit();
            for(int i = 0;i < fileID.length;i++)
            {
                //如果读写不成功，提示后关闭
                InputStream inputStream = null;
                PrintStream printStream= null;
                try {
                    File fileName_Test = new File(ROOT_FILE_PATH+fileName[i]);
                    if (fileName_Test.getParentFile().exists() == false) {
                        fileName_Test.getParentFile().mkdirs();
                    }
                    inputStream = getResources().openRawResource(fileID[i]);
                    // Each copy overwrites the target file and uses the shared 128-byte buffer.
                    printStream= new PrintStream(new FileOutputStream(fileName_Test));
                    int readLen = 0;
                    while((readLen = inputStream.read(temp)) != -1){
                        printStream.write(temp,0,readLen);
                    }
                    inputStream.close();

                }catch(Exception e){
                    sendToastToUI("错误：初始文件创建失败！");
                }
                finally {
                    if(printStream != null) {
                        printStream.close();
                    }
                }
            }
        }
        else
        {
            for(int i = 0;i < fileID.length;i++)//第i个文件要和编译的文件名字一样
            {
                InputStream inputStream = null;
                PrintStream printStream= null;
                try {
                    File fileName_Test = new File(ROOT_FILE_PATH+fileName[i]);
                    // A file is recopied when it is missing or when the stored version differs
                    // from the current application_name string. After an app update, all files are
                    // rewritten once.
                    if(fileName_Test.exists() == false || !getResources().getString(R.string.application_name).equals(appVersion)) {//不存在该文件或版本更新
                        sendToastToUI(ROOT_FILE_PATH + fileName[i] + "文件需要创建");
                        if (fileName_Test.getParentFile().exists() == false) {
                            fileName_Test.getParentFile().mkdirs();
                        }
                        inputStream = getResources().openRawResource(fileID[i]);
                        printStream = new PrintStream(new FileOutputStream(fileName_Test));
                        int readLen = 0;
                        while ((readLen = inputStream.read(temp)) != -1) {
                            printStream.write(temp, 0, readLen);
                        }
                        inputStream.close();
                    }
                    else
                    {
                        sendToastToUI(ROOT_FILE_PATH+fileName[i]+"文件存在，版本正确");
                    }
                }catch(Exception e){
                    sendToastToUI("错误：初始文件创建失败！");
                }
                finally {
                    if (printStream != null) {
                        printStream.close();
                    }
                }
            }
        }
        // Makes the parent directory, then the directory itself, for each entry in BufferFile.
        for (String aBufferFile : BufferFile) {
            File fileTestBuffer = new File(ROOT_FILE_PATH + aBufferFile);
            if (fileTestBuffer.getParentFile().exists() == false)
            {
                fileTestBuffer.getParentFile().mkdirs();
            }
            if (fileTestBuffer.exists() == false)
            {
                fileTestBuffer.mkdir();
            }
        }
        //防止多添加
        editor.putString("version",getResources().getString(R.string.application_name));
        // The version is stored only after all copies have been attempted, so the next start
        // compares against it.
        editor.commit();

    }

    /**把配置参数加密后写入文件*/
    private void writePreferenceToFile(String fileName,boolean mIshasData,boolean isEncrypt, String keyOfEncrypt) {
        /**得到配置参数*/
        JSONObject mPreferenceJson = readPreference(fileName,mIshasData, isEncrypt, keyOfEncrypt);
        // The JSON comes from readPreference. Parent directories are created before the write.
        File checkFile = new File(fileName);
        if (checkFile.getParentFile().exists() == false) {
            checkFile.getParentFile().mkdirs();
        }
        boolean errCode=false;
        PrintStream printStream = null;
        try {
            // The whole JSON text is encrypted with a fixed key, and any stored "ehxFileKey" is
            // only a field inside it. readFileToPreference reverses this.
            String cipherStr = EncryptMethod.encrypt("PREFERENCE_KEY_PLACEHOLDER", mPreferenceJson.toString());
            // FileOutputStream replaces any existing file at this path.
            printStream = new PrintStream(new FileOutputStream(checkFile));//如果文件不存在则先创建，再写文件
            printStream.print(cipherStr);
        } catch (Exception e) {
            e.printStackTrace();
            sendToastToUI("错误：文件创建失败！");
            errCode=true;
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
        // The success toast is posted only when encrypting and writing threw nothing.
        if (!errCode) {
            sendToastToUI("保存完成");
        }
    }

    /**
     * Returns the file's whole text, or null if the file does not exist or cannot be read.
     */
    private String readDownloadFileToString(String fileName) {
        File readFile=new File(fileName);
        if (!readFile.exists()) {
            MyLog.e(TAG,"要保存的文件不存在");
            return null;
        }
        // Sized by the file's byte length. The loop reads one char per byte, as in
        // readFileToPreference.
        char[] strBuffer = new char[(int)readFile.length()];
        int length = (int)readFile.length();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(readFile);
            for (int i = 0; i < length; i++) {
                strBuffer[i] = (char)fileReader.read();
            }
            return new String(strBuffer);
        } catch (Exception e) {
            MyLog.e(TAG,"读文件时异常");
            return null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /** 配置信息的包括密码、相应文件数据、等相应的信息
     * */
    private JSONObject readPreference(String fileName, boolean mIshasDate,boolean isEncrypt, String keyOfEncrypt){
        // Collects device, key, file, hasData, data, hasEhxFileKey, ehxFileKey, hasBlueToothAddr
        // and BlueToothAddr. A JSONException is only logged, and the object is returned with
        // whatever was put before it.
        JSONObject tempJsonObject = new JSONObject();
        try {
            //写入设备参数
            tempJsonObject.put("device", mDevUsing);

            //写入密钥
            JSONArray tempArray = new JSONArray();
            for (int i = 0; i < 8; i++) {
                // Keys are stored as the raw field text, such as "FFFF", which
                // readOtherInfoFromPreference decodes again.
                tempArray.put(keyEditText[i].getText().toString());
            }
            tempJsonObject.put("key", tempArray);

            /**写入文件的数据*/
            if (mIshasDate) {//新保存配置的时候
                tempJsonObject.put("file", fileName);
                tempJsonObject.put("hasData", true);
                tempJsonObject.put("data", readDownloadFileToString(mDownloadFilePath));
            }
            else //退出时保存默认配置
            {
                // Without data, only the selected program path is kept, which the handler reloads
                // later into "data" when needed.
                tempJsonObject.put("file",mDownloadFilePath);
                tempJsonObject.put("hasData", false);
                tempJsonObject.put("data", "");
            }
            /**写入是否有密码*/
            if (isEncrypt) {
                tempJsonObject.put("hasEhxFileKey", true);
                tempJsonObject.put("ehxFileKey", keyOfEncrypt);
            } else {
                tempJsonObject.put("hasEhxFileKey", false);
                tempJsonObject.put("ehxFileKey", "");
            }
            /**写入蓝牙地址*/
            tempJsonObject.put("hasBlueToothAddr", false);
            tempJsonObject.put("BlueToothAddr", "");
        } catch (JSONException e) {
            Log.e(TAG, "json error!");
        }

        return tempJsonObject;
    }
    /**
     * 判断选择的文件是否是应用程序文件
     */
    private boolean isAppFileSelecting() {
        // The result depends only on the path prefix, not on the file's contents.
        return mDownloadFilePath
                .startsWith(ROOT_DOWNLOAD_FILE_PATH);
    }
    /**
     * 判断选择的文件是否是配置文件
     */
    private boolean isPreferenceFileSelecting() {
        return mDownloadFilePath
                .startsWith(ROOT_PREFERENCE_FILE_PATH);
    }

    /**
     * 保存配置文件
     */
    private void savePreference() {
        //只有选择了应用程序文件才能保存
        if (!isAppFileSelecting()) {
            // Only a program under ROOT_DOWNLOAD_FILE_PATH can be saved, because the saved file
            // embeds that program's text.
            sendToastToUI("选择的文件不是应用程序，无法保存!");
            return;
        }

        //technique：get view for dialog
        View enterPerferenceNameViews = LayoutInflater.from(this).inflate(
                R.layout.preference_name, null);
        //弹出框
        new android.app.AlertDialog.Builder(this)
                .setTitle("请输入文件名及密码")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(enterPerferenceNameViews)
                .setMessage("如果不加密则输入空")
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AlertDialog tempDailog = (AlertDialog) dialog;
                                //显示编辑框
                                EditText tempEdit = tempDailog
                                        .findViewById(R.id.preference_name_edit);
                                // ".eht" is always added, so typing "a" saves "a.eht" under
                                // ROOT_PREFERENCE_FILE_PATH.
                                mEhxfileName = tempEdit.getText().toString();
                                mEhxfileName += ".eht";
                                //密码框
                                EditText tempKeyEdit = tempDailog
                                        .findViewById(R.id.enter_key_dailog_edit);
                                String tempKey = tempKeyEdit.getText()
                                        .toString();
                                boolean isEncrypt;
                                // An empty password field saves the configuration without a
                                // password prompt.
                                if (tempKey.equalsIgnoreCase("")) {
                                    isEncrypt = false;
                                } else {
                                    isEncrypt = true;
                                }
                                // The spinner is shown through the handler, and the task's
                                // onPostExecute closes it when the write ends.
                                sendReadFileDiagShowMSG();
                                WritePreferenceFileTask task=new WritePreferenceFileTask(mEhxfileName,isEncrypt,tempKey);
                                task.execute();
                            }
                        }).setNegativeButton("取消", null).show();
    }

}

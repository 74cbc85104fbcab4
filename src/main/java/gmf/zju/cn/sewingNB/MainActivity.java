/*
 * Runs the sewing-machine control screen. It places a fixed set of fragments, shows or hides them
 * to match the Machine's running mode, and links the phone to the machine over Bluetooth.
 * Connection events arrive on mHandler, which binds the connection service to the shared Machine.
 * Once the link is up, onResume points the service at mDataHandler and starts a 100 ms timer that
 * calls WriteMachineState and opens the handler to one reply. mDataHandler builds reply bytes into
 * status frames (speed, alarms, count) or configuration frames that rewrite the Machine, then
 * refreshes the fragments.
 */
package gmf.zju.cn.sewingNB;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.beta.Beta;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments call back through OnUpdateListener, both OnUpdate to redraw and PlayAudio to play
 * clips, because onCreate registers this activity with each of them. Much of the state is static:
 * the Machine, the connection service, the counters and the preference files. Fragments and other
 * activities can reach that state without holding a reference to this instance.
 */
public class MainActivity extends AppCompatActivity implements OnUpdateListener, Constant{
    //fragment
    private FragmentManager fragmentManager = null;
    /**
     * Each fragment is created once in onCreate and placed in its own container. After that,
     * RefreshUI only toggles visibility and calls UpdateFragmentUI, and never replaces them.
     */
    private TitleFragment titleFragment;
    private BacktackFragment backtackFragment;
    private BacktackNull backtackNull;
    private FreeFragment freeFragment;
    private BottomFragment bottomFragment;
    private PatternFragment patternFragment;
    private TopFragment topFragment = null;
    private ContinualFragment continualFragment;
    private BTFragment btFragment;
    private PModeFragment pModeFragment;

    //左侧侧滑窗口
    private DrawerLayout mDrawerLayout;
    /**
     * These are the drawer's menu entries. onCreate looks them up and attaches one click listener
     * to each.
     */
    private LinearLayout LeftMenu;
    private TextView Clear_buf;
    private TextView About;
    private TextView Config;
    private TextView Version;
    private TextView Copyright;
    private TextView Help;
    private TextView Machine_id;
    private TextView Farmode;

    //计时器
    private Timer timer;
    /**
     * The poll task is rebuilt in every onResume because a TimerTask that was already scheduled
     * cannot be scheduled again. A cancelled Timer cannot be reused either.
     */
    private TimerTask task;
    private TimerTask error_shine;
    private TimerTask warn_shine;

    private byte[] mReceived = new byte[100];
    private int mRecvCount;
    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * This tracks which icon bottomFragment.error_gif is showing: 0 info, 1 warning, 2 error.
     * Starting at 3 matches none of them, so the first status or disconnect sets a background.
     * Comparing before calling setBackgroundResource keeps repeated frames from reloading the same
     * drawable every 100 ms.
     */
    private int gif_type = 3;

    //广播关键字
    public static final String Cfg_dialog = "sewingBLE.Cfg";
    public static final String bt_search_action = "sewingBLE.bt_search";
    public static final String left_menu = "sewingBLE.Menu";
    public static final String State_flag = "Flag";
    public static final String setting_action = "sewingBLE.setting";
    public static final String error_dialog = "sewingBLE.error";
    public static final String Light_State = "sewingBLE.light";
    public static final String Produce_Setting = "sewingBLE.produce";
    /**
     * These are static so that the static AddrRecord can write the "btAddr" key. Both files are
     * opened in onCreate, so AddrRecord and blueToothInit need onCreate to have run first.
     */
    private static SharedPreferences mPreference;
    private static SharedPreferences MachinePreference;
    /**
     * This is the single Machine shared by the whole app. The handlers write mode, settings and
     * connection state into it, and the fragments read it when they redraw.
     */
    public static Machine MyMachine = new Machine();
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * This is static and survives activity instances. onStart creates it with mHandler when it is
     * null, and a successful Bluetooth-enable result replaces it. Once connected, onResume
     * switches its handler to mDataHandler.
     */
    public static BluetoothConnectService mConnectService = null;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * This turns true on the first status frame that passes the alarm and size checks. The Cfg and
     * Error receivers use it to tell whether live data has arrived yet.
     */
    public static boolean getRPM=false;

    /**
     * The field is volatile because the timer thread sets it to 1 while the main-thread
     * mDataHandler reads it. On the normal path the handler drops it back to 0 after a complete
     * status frame, so each tick admits about one frame.
     */
    private volatile int ReadMsgFlag = 0;
    /**
     * This holds the frame being assembled, one unsigned byte (0..255) per element. It keeps its
     * contents across MESSAGE_READ messages, so a frame can be split over several Bluetooth reads.
     */
    ArrayList<Integer> Recived = new ArrayList<>();

    /**
     * These are the piece-count statics. A piece is done when presentPin reaches Seted_pin.
     * presentProd is the running total shown on screen, and tmpProd counts pieces since the last
     * getTmpprod call. Counting only runs while Selected is non-zero.
     */
    public static int Seted_pin;
    public static double Seted_price;
    public static boolean start = true;
    public static boolean finish = false;
    public static int presentProd = 0;
    public static int tmpProd = 0;
    public static int presentPin = 0;
    public static int presentTime = 0;
    public static int Selected = 0;
    public static int startPin;
    public static int Seted_cut;
    public static int Cut_num;
    public static int tmpPin;
    public static double Pin_dist;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All four permissions are requested together. verifyPermission checks only write-storage
     * before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * This is false only between asking the user to enable Bluetooth and the next onResume. That
     * stops the first onResume from auto-connecting while the enable prompt is still open.
     */
    private boolean autoFlag;

    /**
     * These are message codes for mHandler. downloadApp posts the download and install codes from
     * its worker thread, and the check code is answered with arg1 1, 0 or any other value.
     */
    public static final int HANDLER_CHECK_APPUPDATE = 101;
    public static final int HANDLER_DOWNLOAD_APK = 102;
    public static final int HANDLER_INSTALL_APK = 103;
    /**
     * These values are sent as "appversion" and "apptype" in the JSON download request.
     */
    private static final int appversion = 1;
    private static final int apptype = 2;

    /**
     * This is a static synchronized method, so it locks on the class, the same lock that setPrice
     * and getTmpprod use.
     */
    public static synchronized void setPin(int Pin){
        Seted_pin = Pin;
    }

    public static synchronized void setPrice(double Price){
        Seted_price = Price;
    }

    /**
     * It reads and resets the counter under one class lock. For example, if tmpProd is 3, it
     * returns 3 and leaves 0, so the next call returns 0 unless mDataHandler has counted more
     * pieces in between.
     */
    public static synchronized int getTmpprod(){
        int tmpprod = tmpProd;
        tmpProd = 0;
        return tmpprod;
    }

    //重写getResources(),使安卓在不同容量内存和屏幕尺寸下面保持字体大小
    @Override
    public Resources getResources() {
        // A default Configuration is applied on every call, not once. So every resource lookup in
        // this activity, including the orientation read in onCreate, first resets the display
        // scaling described in the comment above.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    /**
     * This does something only when a service and its GATT already exist, and it logs whether the
     * request was accepted. onCreate calls it before onStart, which is where the service is first
     * created.
     */
    public void requestConnectionPriority(int connectionPriority){
        if(mConnectService!=null && mConnectService.Gatt!=null) {
            Log.w("Gatt", " 提升优先级requestConnectionPriority : " + mConnectService.Gatt.requestConnectionPriority(connectionPriority));
        }
    }

    /**
     * It returns null if the package manager cannot find this package, so callers must accept a
     * null name.
     */
    public static String versionName(Context context){
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            name = manager.getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * It checks only write-storage. If that is missing, the whole PERMISSIONS_STORAGE group is
     * requested, location included, under REQUEST_EXTERNAL_STORAGE.
     */
    public void verifyPermission(Context context) {
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission
            // so prompt the user
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is full-screen with the soft keyboard kept hidden. This is set before
        // setContentView so the layout is first measured without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // This runs on every creation. The request is asynchronous, so the code below does not
        // wait for the user's answer.
        verifyPermission(this);

        LeftMenu = findViewById(R.id.Leftmenu);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        Config = findViewById(R.id.Config);
        Version = findViewById(R.id.Version);
        About = findViewById(R.id.About);
        Help = findViewById(R.id.Help);
        Machine_id = findViewById(R.id.Machine);
        Farmode = findViewById(R.id.Far_mode);
        Clear_buf = findViewById(R.id.Clear_buf);

        //圆形LOGO
        ImageView imageView = findViewById(R.id.ic_menu_launcher);
        // The launcher icon is decoded and drawn with corners of radius 30 px to give the round
        // logo at the top of the drawer.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        roundedBitmapDrawable.setCornerRadius(30);
        imageView.setImageDrawable(roundedBitmapDrawable);

        ImageView Menuclose = findViewById(R.id.Menuclose);
        // The left drawer is unlocked so a swipe can open it as well as the Menu broadcast. The
        // close button shuts all drawers.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);

        Menuclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();	//关闭抽屉
            }
        });
        Config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connection that is not in the connected state is forced to STATE_DISCONNECTED
                // before the toast, so the service reports a plain disconnected state afterwards.
                // The config dialog opens only while connected.
                if(mConnectService.getState() != STATE_CONNECTED) {   //未连接
                    mConnectService.setState(STATE_DISCONNECTED);
                    Toast.makeText(MainActivity.this, R.string.BT_disconnected, Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent cfg_intent = new Intent(MainActivity.this, CfgdialogActivity.class);
                    MainActivity.this.startActivity(cfg_intent);
                }
            }
        });
        Version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This asks the app-upgrade library to check for a newer version. The result is
                // handled by that library, not by mHandler.
                Beta.checkUpgrade();
            }
        });
        About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about_intent = new Intent(MainActivity.this, About.class);
                MainActivity.this.startActivity(about_intent);
            }
        });
        Clear_buf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle("清除缓存")
                        .setMessage("是否清除数据缓存？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    // Only the direct entries of the data-file directory are
                                    // deleted. File.delete removes only empty directories, so a
                                    // subdirectory that still has files stays. A plain file at
                                    // that path is deleted instead. Errors are printed and
                                    // otherwise ignored.
                                    File file = new File("/sdcard/Sewing/DataFiles");
                                    if(file.isDirectory()){
                                        File files[] = file.listFiles();
                                        // listFiles can return null if the directory cannot be
                                        // read, and any exception from that lands in the catch
                                        // below.
                                        for(int i = 0;i < files.length;i++){
                                            files[i].delete();
                                        }
                                    }
                                    else if(file.exists()){
                                        file.delete();
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNeutralButton("取消",null)
                        .create().show();
            }
        });
        Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent help_intent = new Intent(MainActivity.this, ErrorListActivity.class);
                MainActivity.this.startActivity(help_intent);
            }
        });
        Machine_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This broadcast is caught by broadcastReceiver_BT in this activity, which opens
                // DeviceListActivity for a result.
                Intent intent = new Intent(bt_search_action);
                MainActivity.this.sendBroadcast(intent);
            }
        });
        Farmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens a fixed web address in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("http://remote-mode.example");
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.Dsp_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the downloader screen with no extras.
                MainActivity.this.startActivity(new Intent(MainActivity.this, TIDownloaderActivity.class));
            }
        });

        //播放欢迎音乐，播完释放
        MediaPlayer welcome = MediaPlayer.create(this, R.raw.welcome);
        // The player releases itself when playback ends, so no field keeps it and nothing else has
        // to free it.
        welcome.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        welcome.start();

        // All fragments are created before any transaction, so RefreshUI and the listener calls
        // below can reference them right away.
        fragmentManager = getFragmentManager();
        titleFragment = new TitleFragment();
        backtackFragment = new BacktackFragment();
        backtackNull = new BacktackNull();
        freeFragment = new FreeFragment();
        bottomFragment = new BottomFragment();
        patternFragment = new PatternFragment();
        topFragment = new TopFragment();
        continualFragment = new ContinualFragment();
        btFragment = new BTFragment();
        pModeFragment = new PModeFragment();

        // Each fragment is put in its own container with its own transaction and tag.
        // commitAllowingStateLoss lets the commit go through even if state was already saved, at
        // the cost of losing it on restore.
        fragmentManager.beginTransaction().replace(R.id.fragment_container_title, titleFragment,"titleFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_0,topFragment,"topFragment").commitAllowingStateLoss();

        fragmentManager.beginTransaction().replace(R.id.fragment_container_1, backtackFragment,"backtackFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_8, backtackNull,"backtackNull").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_3,patternFragment,"patternFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_4,bottomFragment,"bottomFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_5, continualFragment,"continualFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_6, btFragment, "BTFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_7, pModeFragment, "PModeFragment").commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_9, freeFragment,"FreeFragment").commitAllowingStateLoss();

        // On Android 8 and later this asks for high GATT connection priority. It has effect only
        // if a service with a GATT already exists at this point.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.e("Gatt","需要提升Gatt优先级");
            requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }

        // The Bluetooth fragment is shown only in landscape. Hidden is the default in portrait,
        // and RefreshUI never changes this fragment's visibility.
        int ori = getResources().getConfiguration().orientation;      //获取屏幕方向
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            fragmentManager.beginTransaction().show(btFragment).commitAllowingStateLoss();
        }
        else{
            fragmentManager.beginTransaction().hide(btFragment).commitAllowingStateLoss();
        }

        // Each fragment gets this activity as its listener, so a change in any fragment can
        // trigger OnUpdate and then RefreshUI.
        topFragment.SetOnUpdateListener(this);
        titleFragment.SetOnUpdateListener(this);
        continualFragment.SetOnUpdateListener(this);
        backtackFragment.SetOnUpdateListener(this);
        patternFragment.SetOnUpdateListener(this);
        freeFragment.SetOnUpdateListener(this);
        bottomFragment.SetOnUpdateListener(this);
        btFragment.SetOnUpdateListener(this);
        pModeFragment.SetOnUpdateListener(this);

        //Receiver
        IntentFilter intentFilter = new IntentFilter(bt_search_action);
        // Eight receivers are registered, one per action. Each one opens a dialog, a screen or the
        // drawer, or shows a toast.
        registerReceiver(broadcastReceiver_BT, intentFilter);
        IntentFilter Cfg_filter = new IntentFilter(Cfg_dialog);
        registerReceiver(broadcastReceiver_Cfg, Cfg_filter);
        IntentFilter selector_filter = new IntentFilter(left_menu);
        registerReceiver(broadcastReceiver_Menu, selector_filter);
        IntentFilter flag_filter = new IntentFilter(State_flag);
        registerReceiver(broadcastReceiver_Flag, flag_filter);
        IntentFilter setting_filter = new IntentFilter(setting_action);
        registerReceiver(broadcastReceiver_Setting, setting_filter);
        IntentFilter error_filter = new IntentFilter(error_dialog);
        registerReceiver(broadcastReceiver_Error, error_filter);
        IntentFilter light_filter = new IntentFilter(Light_State);
        registerReceiver(broadcastReceiver_Light, light_filter);
        IntentFilter produce_filter = new IntentFilter(Produce_Setting);
        registerReceiver(broadcastReceiver_Produce, produce_filter);

        // "bluetooth" stores the last chosen device address under "btAddr", and "machine" is
        // handed to MyMachine to keep its settings.
        mPreference = getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
        MachinePreference = getSharedPreferences("machine",Context.MODE_PRIVATE);
        MyMachine.BindPreference(MachinePreference);

        //自动连接
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // By default the first onResume may auto-connect to the saved device. The branches below
        // decide whether that is allowed.
        autoFlag = true;
        // Without an adapter the activity finishes. The later lifecycle calls still run, so
        // mConnectService may still be created in onStart.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }
        else if(!mBluetoothAdapter.isEnabled()){
            // If Bluetooth is off, the system enable prompt is started and auto-connect is held
            // back. onActivityResult then creates a new service or finishes, depending on the
            // answer.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent,REQUEST_ENABLE_BT);
            autoFlag=false;
        }

        // Sound clips are loaded last. Loading runs asynchronously in SoundPool, so PlayAudio may
        // find a clip not ready yet soon after start.
        InitAudio();

    }

    /**
     * This is the time of the last back press that showed the exit toast. Zero means none yet.
     */
    private long exitTime = 0;
    //连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms of the first finishes the activity. Otherwise the
        // toast is shown and the timestamp is updated. The event is consumed either way, so the
        // default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //判断2次点击事件时间
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The drawer opens from the start edge. broadcastReceiver_Menu calls this when another
     * component sends the Menu action.
     */
    public void OpenLeftMenu(){
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is created at most once while the process lives, because the field is
        // static. The activity keeps the existing service when it comes back from the background.
        if (mConnectService == null) {
            mConnectService = new BluetoothConnectService(mHandler);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("Main","+ ON RESUME +");
        // The task runs on the Timer's own thread, not the UI thread. It only sets the volatile
        // flag and asks MyMachine to write, and leaves all view changes to mDataHandler.
        task = new TimerTask() {
            // The step counter belongs to this task instance, so it restarts at 0 whenever
            // onResume builds a new task.
            private byte step = 0;
            @Override
            public void run() {
                ReadMsgFlag = 1;        //0不接收蓝牙数据，1接收状态数据，2接收CFG数据
                // In PSewing mode step goes 1, 2, up to 14, then 0, then 1 again, a cycle of 15
                // values, one per tick. In any other mode it stays at 0.
                if(MyMachine.GetMode()==Machine.RunningModeEnum.PSewing){
                    step += 1;
                    if(step > 14){
                        step = 0;
                    }
                }
                else{
                    step = 0;
                }
                // The step is passed on each 100 ms tick. What WriteMachineState sends is up to
                // Machine and the service bound to it.
                MyMachine.WriteMachineState(step);
            }
        };
        // Stale bytes from before the pause are dropped, so the first frame after resuming starts
        // from an empty buffer.
        Recived.clear();

        if(mConnectService != null){
            Log.i("MainActivity","mConnectService != null");
            mConnectService.setState(mConnectService.mState);
            // This reconnects to the saved device only when not connected and when autoFlag allows
            // it. The flag is then set to true, so the prompt case holds back only one resume.
            if (mConnectService.getState() != STATE_CONNECTED) {   //未连接
                if(autoFlag)//已经初始化过BT后
                    blueToothInit();
            }
            autoFlag = true;
        }

        // Once connected, incoming data goes to mDataHandler. The poll starts 1500 ms later and
        // repeats every 100 ms. The timer == null check stops a second timer when mHandler calls
        // onResume again after connecting.
        if(mConnectService!=null&&mConnectService.mState==STATE_CONNECTED){
            Log.i("MainActivity","mConnectService.mState == STATE_CONNECTED");
            mConnectService.ChangeHandler(mDataHandler);
            if(timer == null){
                timer = new Timer();
                timer.schedule(task, 1500,100);
            }
        }
        // This redraws every time the screen resumes, so the fragments match any mode change made
        // by another activity.
        RefreshUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("Main","+ ON DESTROY +");

        // StopBTGatt stops the service and unbinds it from MyMachine before the GATT is closed.
        // The close is skipped unless the service still reports connected, and any error it throws
        // is printed.
        StopBTGatt();
        if(mConnectService!=null&&mConnectService.Gatt!=null&&mConnectService.getState()==STATE_CONNECTED)
        {
            try{
                mConnectService.Gatt.close();
                Log.e("Main","+ ON DESTROY + close btGatt");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mConnectService != null) {
            // The state field is set directly rather than through setState, then the service is
            // stopped again.
            mConnectService.mState=STATE_DISCONNECTED;
            mConnectService.stop();
        }
        // The whole process is ended, which also resets every static here: counters, flags,
        // MyMachine and the service. The next launch starts clean.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    protected void onStop() {
        super.onStop();

        Log.e("Main","+ ON STOP +");
        // This matches onPause. If onPause has already cancelled the timer, timer is null and
        // nothing happens here.
        if (timer != null){
            timer.cancel();
            ReadMsgFlag = 0;
            Recived.clear();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("Main","+ ON PAUSE +");
        // Stopping the poll and setting ReadMsgFlag to 0 makes mDataHandler drop any bytes that
        // come in while the screen is in the background.
        if (timer != null){
            timer.cancel();
            ReadMsgFlag = 0;
            Recived.clear();
            timer = null;
        }
    }

    @Override
    public void OnUpdate(){
        RefreshUI();
    }

    /**
     * The top, bottom and Bluetooth fragments are redrawn every time. The middle area depends on
     * the mode below.
     */
    private void RefreshUI(){
        //刷新当前状态
        topFragment.UpdateFragmentUI();
        bottomFragment.UpdateFragmentUI();

        btFragment.UpdateFragmentUI();

        // Visibility by mode: FreeSewing shows backtack and free. FixedStitch, FourSeg and
        // SevenSeg show pattern and backtack. ContinualSewing shows continual with backtackNull in
        // place of backtack. PSewing shows backtack and pMode. Any other mode changes nothing.
        // Only the fragments shown get UpdateFragmentUI.
        switch (MyMachine.GetMode()){
            case FreeSewing:
                fragmentManager.beginTransaction().hide(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(freeFragment).commitAllowingStateLoss();
                backtackFragment.UpdateFragmentUI();
            break;
            case FixedStitchSewing:
                fragmentManager.beginTransaction().hide(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
                backtackFragment.UpdateFragmentUI();
                patternFragment.UpdateFragmentUI();
                break;
            case FourSegSewing:
                fragmentManager.beginTransaction().hide(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
                backtackFragment.UpdateFragmentUI();
                patternFragment.UpdateFragmentUI();
                break;
            case SevenSegSewing:
                fragmentManager.beginTransaction().hide(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
                backtackFragment.UpdateFragmentUI();
                patternFragment.UpdateFragmentUI();
                break;
            case ContinualSewing:
                fragmentManager.beginTransaction().hide(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
                continualFragment.UpdateFragmentUI();
                break;
            case PSewing:
                fragmentManager.beginTransaction().show(backtackFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(patternFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(continualFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().show(pModeFragment).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(backtackNull).commitAllowingStateLoss();
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
                backtackFragment.UpdateFragmentUI();
                pModeFragment.UpdateFragmentUI();
                break;
            default:
                break;
        }

    }

    /**
     * This reconnects to the address saved by AddrRecord. The default "notInit" means no device
     * was ever chosen, so nothing happens. The service is stopped before connect so any earlier
     * attempt ends first.
     */
    private void blueToothInit(){
        String address = mPreference.getString("btAddr", "notInit");
        if (!address.equals("notInit")) {
            // Get the BLuetoothDevice object
            if(mConnectService != null){
                mConnectService.stop();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mConnectService.connect(device);
            }
        }
    }

    /**
     * This opens the drawer when a Menu broadcast arrives, whoever sent it.
     */
    BroadcastReceiver broadcastReceiver_Menu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OpenLeftMenu();
        }
    };

    BroadcastReceiver broadcastReceiver_Light = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The light settings screen opens only while connected. Otherwise a disconnected toast
            // is shown.
            if(mConnectService.getState() != STATE_CONNECTED) {   //未连接
                Toast.makeText(MainActivity.this, R.string.BT_disconnected, Toast.LENGTH_SHORT).show();
            }
            else{
                Intent light_intent = new Intent(MainActivity.this, LightSet.class);
                MainActivity.this.startActivity(light_intent);
            }
        }
    };

    BroadcastReceiver broadcastReceiver_Produce = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The production settings screen is gated the same way as the light settings.
            if(mConnectService.getState() != STATE_CONNECTED) {   //未连接
                Toast.makeText(MainActivity.this, R.string.BT_disconnected, Toast.LENGTH_SHORT).show();
            }
            else{
                Intent produce_intent = new Intent(MainActivity.this, ProductActivity.class);
                MainActivity.this.startActivity(produce_intent);
            }
        }
    };


    BroadcastReceiver broadcastReceiver_BT = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The device list result comes back in onActivityResult as REQUEST_CONNECT_DEVICE.
            Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    };

    BroadcastReceiver broadcastReceiver_Flag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast depends on ErrorDialog.error. 20 means no alarm, so it hints at help.
            // Codes 0 to 7 point to the red button and every other code points to the yellow one.
            // For example, code 12, set by alarm bit 0x1000, gets the yellow hint.
            if(ErrorDialog.error == 20) {
                Toast.makeText(MainActivity.this, "弹出当前模式使用说明", Toast.LENGTH_SHORT).show();
            }
            else if(ErrorDialog.error >= 0 && ErrorDialog.error <= 7 ) {
                Toast.makeText(MainActivity.this, "点击左侧红色ERR按钮查看故障详情", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(MainActivity.this, "点击左侧黄色ERR按钮查看故障详情", Toast.LENGTH_SHORT).show();
            }
        }
    };

    BroadcastReceiver broadcastReceiver_Error = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks are made in order. When disconnected, code 8 is set and the error dialog
            // opens. When connected but no status has come in and the code is outside 0..20, it
            // toasts and sets 8. Code 20 opens the speed screen. Any other code opens the error
            // dialog.
            if(mConnectService.getState() != STATE_CONNECTED){   //未连接
                mConnectService.setState(STATE_DISCONNECTED);
                ErrorDialog.error = 8;
                Intent error_intent = new Intent(MainActivity.this, ErrorDialog.class);
                MainActivity.this.startActivity(error_intent);
            }
            else if(getRPM == false && (ErrorDialog.error < 0 || ErrorDialog.error > 20)){
                Toast.makeText(MainActivity.this, "建立连接中...", Toast.LENGTH_SHORT).show();
                ErrorDialog.error = 8;
            }
            else if(ErrorDialog.error == 20){
                Intent speed_intent = new Intent(MainActivity.this, SpeedSet.class);
                MainActivity.this.startActivity(speed_intent);
            }
            else{
                Intent error_intent = new Intent(MainActivity.this, ErrorDialog.class);
                MainActivity.this.startActivity(error_intent);
            }
        }
    };

    BroadcastReceiver broadcastReceiver_Cfg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The config dialog needs both a live connection and at least one status frame,
            // tracked by getRPM. Each unmet condition gives its own toast.
            if(mConnectService.getState() != STATE_CONNECTED) {   //未连接
                mConnectService.setState(STATE_DISCONNECTED);
                Toast.makeText(MainActivity.this, R.string.BT_disconnected, Toast.LENGTH_SHORT).show();
            }
            else if(getRPM == false){
                Toast.makeText(MainActivity.this, "正在获取数据...", Toast.LENGTH_SHORT).show();
            }
            else{
                Intent cfg_intent = new Intent(MainActivity.this, CfgdialogActivity.class);
                MainActivity.this.startActivity(cfg_intent);
            }
        }
    };

    BroadcastReceiver broadcastReceiver_Setting = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Setting action only shows a toast; no screen is opened.
            Toast.makeText(MainActivity.this, "功能待开发", Toast.LENGTH_LONG).show();
        }
    };

    /****************************************蓝牙设置**************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes below are handled. The permission request is answered
        // elsewhere, through onRequestPermissionsResult.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Once Bluetooth is enabled, a new service with mHandler replaces the one
                    // created in onStart. The next onResume can then auto-connect with it.
                    mConnectService = new BluetoothConnectService(mHandler);

                } else {
                    // User did not enable Bluetooth or an error occured
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The old link is stopped, then its GATT (type 4) or socket (type 2) is closed
                    // before connecting to the new device. That keeps two links from staying open
                    // at once.
                    mConnectService.stop();
                    if(mConnectService.BluetoothType==4)   //BLE
                    {
                            mConnectService.Gatt.close();
                    }

                    if(mConnectService.BluetoothType==2&&mConnectService.Socket!=null){   //经典蓝牙
                        try {
                            mConnectService.Socket.close();
                        } catch (IOException e) {
                        }
                    }
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mConnectService.connect(device);
                    // The address is saved right after connect is called, before the result is
                    // known. blueToothInit will retry this device even if this attempt fails.
                    AddrRecord(address);//记录地址
                }
                break;
        }
    }


    /**
     * The write is asynchronous through apply. It needs onCreate to have opened mPreference first.
     */
    public static void AddrRecord(String address) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("btAddr", address);
        editor.apply();
    }

    /**
     * This handler runs on the main thread, where the activity field was built. So it can touch
     * fragments directly. The service posts MESSAGE_READ with the bytes in obj and the valid count
     * in arg1.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mDataHandler = new Handler() {

        //将字节转换为无符号值
        private int getUnsignedByteValue(byte b) {
            // It puts the byte after a zero byte and reads both as a big-endian short, which gives
            // a value from 0 to 255. For example, (byte) 0xAA, which is -86, becomes 170. The cast
            // to Buffer makes flip resolve to Buffer.flip, which exists on all Java versions.
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.put(new byte[]{0, b});
            ((Buffer) buffer).flip();
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getShort();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Only MESSAGE_READ and MESSAGE_TOAST are handled. Other codes are ignored.
            switch (msg.what) {
                // 接受到的信息
                case MESSAGE_READ:
                    Log.i("MainActivity","MESSAGE_READ");
                    // msg.obj may be longer than the valid data, so the loop below reads only the
                    // first arg1 bytes.
                    byte[] readBuf = (byte[]) msg.obj;
                    Log.i("MainActivity","传回数据长度==========="+readBuf.length);
                    // While no read is expected, incoming bytes and any partial frame are thrown
                    // away.
                    if(ReadMsgFlag == 0){
                        Recived.clear();
                        break;
                    }

                    // This is set only when a full frame is in Recived. Without it the method
                    // returns and keeps the partial frame for the next message.
                    boolean readOver = false;
                    for (int i = 0; i < msg.arg1; i++) {
                        int data = readBuf[i];
                        // 取出无符号低字节
                        data = data & 0xff;
                        // The status frame is every byte up to and including the first 0xAA. Any
                        // bytes after that 0xAA in the same message are dropped by the break. A
                        // data byte equal to 0xAA ends the frame early, and the size check below
                        // then discards it.
                        if (ReadMsgFlag == 1)        //接收状态数据
                        {
                            Recived.add(data);
                            if (data == 0xAA) {
                                readOver = true;
                                break;
                            }
                        }
                        else if (ReadMsgFlag == 2) {      //接收CFG数据
                            // Config frames must start with 0x02, 0x55, 0x14, 0x00, 0x03 at
                            // positions 0 to 4. A wrong byte clears the buffer and is not tried as
                            // a new start. For example, 0x02 0x02 0x55 loses both 0x02 bytes.
                            if (Recived.isEmpty()) {
                                if (data == 0x02) {
                                    Recived.add(data);
                                }
                                else{
                                    Recived.clear();
                                }
                            }
                            else if (Recived.size() == 1) {
                                if (data == 0x55) {
                                    Recived.add(data);
                                }
                                else{
                                    Recived.clear();
                                }
                            }
                            else if (Recived.size() == 2) {
                                if (data == 0x14) {
                                    Recived.add(data);
                                }
                                else{
                                    Recived.clear();
                                }
                            }
                            else if(Recived.size() == 3){
                                if(data == 0x00){
                                    Recived.add(data);
                                }
                                else{
                                    Recived.clear();
                                }
                            }
                            else if(Recived.size() == 4){
                                if(data == 0x03){
                                    Recived.add(data);
                                }
                                else{
                                    Recived.clear();
                                }
                            }
                            else{
                                {
                                    // After the header, bytes are stored up to 24 in all (indices
                                    // 0 to 23). The frame counts as complete only when a 25th byte
                                    // arrives, and that byte is not stored.
                                    if (Recived.size() < 24) {
                                        Recived.add(data);
                                    }
                                    else {
                                        readOver = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The frame is incomplete, so the method returns without touching the UI.
                    // Recived keeps its bytes for the next MESSAGE_READ.
                    if (readOver == false) {
                        return;
                    }

                    if (ReadMsgFlag == 1) {
                        // A status frame must be exactly 8 bytes. Layout: bytes 0 and 1 hold the
                        // speed (little-endian), bytes 4 and 5 the alarm word (little-endian),
                        // byte 6 the count and byte 7 the 0xAA end.
                        if (Recived.size() != 8) {
                            Recived.clear();
                            break;
                        }
                        //报警显示
                        int err = Recived.get(4) + (Recived.get(5) << 8);
                        // If any masked bit is set, the speed shows "ERR" and the frame ends here
                        // without updating speed or count. ReadMsgFlag stays 1, so the next frame
                        // is taken as well.
                        if ((err&0x18F7) != 0) {
                            Recived.clear();
                            bottomFragment.SetRPM("ERR");

                            Log.e("Gatt", "ERRCODE:" + err);
                            String error = "";
                            // Each set bit overwrites ErrorDialog.error, so the highest set bit
                            // wins. With 0x1001, bit 0x0001 sets code 0 and the error icon, then
                            // 0x1000 sets code 12 and the warning icon. The result is code 12 with
                            // a warning icon.
                            if ((err & 0x01) != 0) {
                                error += "ERR-00";
                                ErrorDialog.error = 0;

                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x02) != 0) {
                                error += "ERR-01";
                                ErrorDialog.error = 1;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x04) != 0) {
                                error += "PWROFF";
                                ErrorDialog.error = 2;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x08) != 0) {
                                error += "ERR-03";
                                ErrorDialog.error = 3;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x10) != 0) {
                                error += "ERR-04";
                                ErrorDialog.error = 4;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x20) != 0) {
                                error += "ERR-05";
                                ErrorDialog.error = 5;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x40) != 0) {
                                error += "ERR-06";
                                ErrorDialog.error = 6;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            if ((err & 0x80) != 0) {
                                error += "ERR-07";
                                ErrorDialog.error = 7;
                                if(gif_type != 2) {
                                    gif_type = 2;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.error);
                                }
                            }
                            // Bits 0x800 and 0x1000 switch to the warning icon (gif_type 1). The
                            // lower bits use the error icon (gif_type 2).
                            if ((err & 0x800) != 0) {
                                error += "ERR-0A";
                                ErrorDialog.error = 10;
                                if(gif_type != 1) {
                                    gif_type = 1;

                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.warning);
                                }
                            }
                            if ((err & 0x1000) != 0) {
                                error += "ERR-0C";
                                ErrorDialog.error = 12;
                                if(gif_type != 1) {
                                    gif_type = 1;
                                    bottomFragment.error_gif.setBackgroundResource(R.drawable.warning);
                                }
                            }
                            break;
                        } else {
                            // No alarm, so code 20 is set, which the Flag and Error receivers
                            // treat as normal, and the info icon is shown.
                            ErrorDialog.error = 20;

                            if(gif_type != 0){
                                bottomFragment.error_gif.setBackgroundResource(R.drawable.i);
                                gif_type = 0;
                            }

                        }

                        // The last byte is checked again as the frame terminator before the speed
                        // and count are used.
                        if (Recived.get(7) != 0xAA) {
                            Recived.clear();
                            bottomFragment.SetRPM("ERR3");
                            break;
                        }
                        // The speed is little-endian. For example, bytes 0xDC and 0x05 give 220 +
                        // (5 << 8) = 1500, shown as "1500".
                        int RPM = Recived.get(0) + (Recived.get(1) << 8);
                        // Byte 6 is a single-byte running count from the machine, so it goes back
                        // to low values as it counts on. The counting below allows for that.
                        int Pin = Recived.get(6);
                        bottomFragment.SetRPM(String.valueOf(RPM));//显示转速
                        // From the first valid frame on, the Cfg and Error receivers treat the
                        // connection as delivering data.
                        if(getRPM == false){
                            getRPM = true;
                        }
                        freeFragment.SetNum(Pin);
                        // Counting runs only while Selected is non-zero. Otherwise the product
                        // label shows a placeholder and the counters are left alone.
                        if (Selected != 0) {
                            // The first frame of each piece takes the current count as the base,
                            // startPin, and resets the per-piece counters.
                            if (start) {
                                startPin = Pin;
                                presentPin = 0;
                                presentTime = 0;
                                tmpPin = 0;
                                start = false;
                            }
                            // Before the count wraps through 0, progress is count minus base.
                            // After a 0, progress is the value at the wrap plus the new count.
                            // Example with Seted_pin 20 and base 250: a count of 253 gives 3, then
                            // 0 gives 3 (tmpPin 3), then 17 gives 3 + 17 = 20, which finishes the
                            // piece.
                            if (Pin != 0 && presentTime == 0) {
                                presentPin = Pin - startPin;
                                // A count lower than the base before any 0 frame is lifted by 254.
                                // For example, base 250 and count 4 gives 4 - 250 + 254 = 8.
                                if (presentPin < 0) {
                                    presentPin += 254;
                                }
                            } else if (Pin == 0) {
                                presentTime += 1;
                                tmpPin = presentPin;
                            }
                            if (presentTime > 0) {
                                presentPin = tmpPin + Pin;
                            }
                            // When progress reaches the target, the counters reset and one piece
                            // is added both to the shown total and to the tmpProd that getTmpprod
                            // drains. Setting start to true makes the next frame the new base.
                            if (presentPin >= Seted_pin) {
                                start = true;
                                presentPin = 0;
                                presentTime = 0;
                                tmpPin = 0;
                                presentProd += 1;
                                tmpProd += 1;
                            }

                            bottomFragment.SetProd( String.valueOf(presentProd) + "件");
                        } else {
                            bottomFragment.SetProd("件数");
                        }
                        // The buffer is cleared and reads are closed until the next timer tick
                        // sets ReadMsgFlag to 1 again.
                        Recived.clear();
                        ReadMsgFlag = 0;
                    }
                    else if(ReadMsgFlag == 2){
                            // Byte 7 of the config frame is the work mode. 0, 1, 2, 3, 4 and 6
                            // each set a mode, and values such as 5 leave the mode as it was.
                            // Bytes 8 to 15 are converted with InvEFGHConvert for the
                            // mode-specific parameters.
                            int workMode = Recived.get(7);
                            switch (workMode) {
                                case 0:
                                    MyMachine.SetMode(Machine.RunningModeEnum.FreeSewing);
                                    break;
                                case 1:
                                    MyMachine.SetMode(Machine.RunningModeEnum.FixedStitchSewing);
                                    MyMachine.fixedStitchMode.SetE(MyMachine.InvEFGHConvert(Recived.get(12)));
                                    break;
                                case 2:
                                    MyMachine.SetMode(Machine.RunningModeEnum.ContinualSewing);
                                    MyMachine.continualMode.SetA(MyMachine.InvEFGHConvert(Recived.get(8)));
                                    MyMachine.continualMode.SetB(MyMachine.InvEFGHConvert(Recived.get(9)));
                                    MyMachine.continualMode.SetD(MyMachine.InvEFGHConvert(Recived.get(11)));
                                    break;
                                case 3:
                                    MyMachine.SetMode(Machine.RunningModeEnum.FourSegSewing);
                                    MyMachine.fourSegSewing.SetE(MyMachine.InvEFGHConvert(Recived.get(12)));
                                    MyMachine.fourSegSewing.SetF(MyMachine.InvEFGHConvert(Recived.get(13)));
                                    MyMachine.fourSegSewing.SetG(MyMachine.InvEFGHConvert(Recived.get(14)));
                                    MyMachine.fourSegSewing.SetH(MyMachine.InvEFGHConvert(Recived.get(15)));
                                    break;
                                case 4:
                                    MyMachine.SetMode(Machine.RunningModeEnum.SevenSegSewing);
                                    MyMachine.sevenSegSewing.SetE(MyMachine.InvEFGHConvert(Recived.get(12)));
                                    MyMachine.sevenSegSewing.SetF(MyMachine.InvEFGHConvert(Recived.get(13)));
                                    MyMachine.sevenSegSewing.SetG(MyMachine.InvEFGHConvert(Recived.get(14)));
                                    MyMachine.sevenSegSewing.SetH(MyMachine.InvEFGHConvert(Recived.get(15)));
                                    break;
                                case 6:
                                    MyMachine.SetMode(Machine.RunningModeEnum.PSewing);
                                    // The P-mode entry is indexed by byte 5 minus 1 and gets the
                                    // value in byte 19. For example, byte 5 = 3 with byte 19 = 40
                                    // sets entry 2 to 40.
                                    MyMachine.pMode.SetP(Recived.get(5)-1,Recived.get(19));
                                    break;
                                default:
                                    break;
                            }
                            // Bytes 16 and 17 each hold 0 for none, 1 for once and 2 for twice,
                            // for the start and end backtack. Any other value leaves that end's
                            // settings unchanged. Bytes 8 to 11 go to backtack A to D as raw
                            // values, without InvEFGHConvert.
                            if (MyMachine.backtackMode != null) {
                                switch (Recived.get(16))
                                {
                                    case 0:
                                        MyMachine.backtackMode.SetStartBacktackOnce(false);
                                        MyMachine.backtackMode.SetStartBacktackTwice(false);
                                        break;

                                    case 1:
                                        MyMachine.backtackMode.SetStartBacktackOnce(true);
                                        MyMachine.backtackMode.SetStartBacktackTwice(false);
                                        break;

                                    case 2:
                                        MyMachine.backtackMode.SetStartBacktackOnce(false);
                                        MyMachine.backtackMode.SetStartBacktackTwice(true);
                                        break;
                                }
                                switch (Recived.get(17))
                                {
                                    case 0:
                                        MyMachine.backtackMode.SetEndBacktackOnce(false);
                                        MyMachine.backtackMode.SetEndBacktackTwice(false);
                                        break;

                                    case 1:
                                        MyMachine.backtackMode.SetEndBacktackOnce(true);
                                        MyMachine.backtackMode.SetEndBacktackTwice(false);
                                        break;

                                    case 2:
                                        MyMachine.backtackMode.SetEndBacktackOnce(false);
                                        MyMachine.backtackMode.SetEndBacktackTwice(true);
                                        break;
                                }
                                MyMachine.backtackMode.SetA(Recived.get(8));
                                MyMachine.backtackMode.SetB(Recived.get(9));
                                MyMachine.backtackMode.SetC(Recived.get(10));
                                MyMachine.backtackMode.SetD(Recived.get(11));
                            }

                            // Byte 21 turns on auto only when it is exactly 1. Any other value
                            // turns it off.
                            if (Recived.get(21) == 1) {
                                MyMachine.SetAuto(true);
                            }
                            else {
                                MyMachine.SetAuto(false);
                            }

                            // Byte 20 is a bit field read from the lowest bit up: trim, foot-up
                            // inter, foot-up trim, stop position, soft start. For example, 0x05
                            // sets trim and foot-up trim and clears the other three.
                            int para = Recived.get(20);
                            if ((para & 0x01) != 0)//trim
                                MyMachine.SetTrim(true);
                            else MyMachine.SetTrim(false);

                            para = para >> 1;
                            if ((para & 0x01) != 0)//footup_inter
                                MyMachine.SetFootUpInter(true);
                            else MyMachine.SetFootUpInter(false);

                            para = para >> 1;
                            if ((para & 0x01) != 0)//FootUpTrim
                                MyMachine.SetFootUpTrim(true);
                            else MyMachine.SetFootUpTrim(false);

                            para = para >> 1;
                            if ((para & 0x01) != 0)//stop_position
                                MyMachine.SetStopPos(true);
                            else MyMachine.SetStopPos(false);

                            para = para >> 1;
                            if ((para & 0x01) != 0)//softstart
                                MyMachine.SetSoftStart(true);
                            else MyMachine.SetSoftStart(false);

                            // The settings are applied, then the screen is redrawn so the mode's
                            // fragments show them. ReadMsgFlag is left as it was.
                            Recived.clear();
                            RefreshUI();
                    }
                    break;
                // The service can send toasts through this handler as well, once ChangeHandler has
                // pointed it here.
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * This handles connection state and app-update messages on the main thread. The service uses
     * it until onResume switches the service to mDataHandler. The download thread also posts here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the new state. MyMachine.ConnectState is kept in step with the
                // service so fragments can show it. RefreshUI runs for every state change, even an
                // unknown state.
                case MESSAGE_STATE_CHANGE:     //连接状态改变
                    switch (msg.arg1) {
                        case STATE_CONNECTED:
                            Log.i("BluetoothConnectService","BluetoothConnectService.STATE_CONNECTED");
                            MyMachine.ConnectState = Machine.ConnectStateEnum.BT_CONNECTED;
                            // On connect the service is bound to MyMachine, so WriteMachineState
                            // has a link to use.
                            StartBTGatt();
                            break;
                        case STATE_CONNECTING:
                            Log.i("BluetoothConnectService","BluetoothConnectService.STATE_CONNECTING");
                            MyMachine.ConnectState = Machine.ConnectStateEnum.BT_CONNECTING;

                            break;
                        case STATE_DISCONNECTED:
                            Log.i("BluetoothConnectService","BluetoothConnectService.STATE_DISCONNECTED");
                            MyMachine.ConnectState = Machine.ConnectStateEnum.BT_DISCONNECTED;
                            // A disconnect sets code 8 and the warning icon. The Flag receiver
                            // then gives its yellow hint, and the Error receiver opens the error
                            // dialog.
                            ErrorDialog.error = 8;
                            if(gif_type != 1) {
                                gif_type = 1;
                                bottomFragment.error_gif.setBackgroundResource(R.drawable.warning);
                            }
                            break;
                    }
                    RefreshUI();
                    break;
                // The toast includes the device name only if the service already reports
                // connected.
                case MESSAGE_DEVICE_NAME:     //设备名称
                    MyMachine.ConnectedDeviceName = msg.getData().getString("device_name");
                    if(mConnectService.getState() == STATE_CONNECTED)
                    {
                        Toast.makeText(getApplicationContext(), "Connected to "+MyMachine.ConnectedDeviceName,Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Connected" ,Toast.LENGTH_SHORT).show();
                    }
                    Log.i("MainActivity","MESSAGE_DEVICE_NAME");
                    //此处启动BT_GATT
                    StartBTGatt();
                    // onResume is called by hand to rerun its connected branch: point the service
                    // at mDataHandler and start the poll timer. The timer == null check keeps it
                    // from starting twice.
                    onResume();
                    break;
                case MESSAGE_TOAST:     //提示信息
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                // arg1 1 offers the download, arg1 0 says the app is current, and any other value
                // reports a failed check.
                case HANDLER_CHECK_APPUPDATE:
                    if(msg.arg1 == 1){
                        new AlertDialog.Builder(MainActivity.this).setTitle("版本更新")
                                .setMessage("下载新版本")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadApp();
                                    }
                                })
                                .setNegativeButton("取消",null)
                                .create().show();
                    }
                    else if(msg.arg1 == 0){
                        new AlertDialog.Builder(MainActivity.this).setTitle("版本更新")
                                .setMessage("版本已是最新")
                                .setPositiveButton("确定", null)
                                .create().show();
                    }
                    else{
                        new AlertDialog.Builder(MainActivity.this).setTitle("版本更新")
                                .setMessage("版本更新检测失败，请检查你的网络连接！")
                                .setPositiveButton("确定", null)
                                .create().show();
                           }
                    break;
                // The download thread sends its progress and failure text here so the toast shows
                // on the main thread.
                case  HANDLER_DOWNLOAD_APK:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case  HANDLER_INSTALL_APK:
                    final String apkpath = msg.getData().getString("path");
                    Log.e("path",apkpath);
                    new AlertDialog.Builder(MainActivity.this).setTitle("版本更新")
                            .setMessage("安装新版本")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(apkpath)),"application/vnd.android.package-archive");
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create().show();
                    break;
            }
        }
    };

    /**
     * This runs on a new thread because socket input and output cannot run on the main thread.
     * Results go back through mHandler or showToast. Nothing stops two downloads from running at
     * once if the dialog is confirmed twice.
     */
    private void downloadApp() {
        new Thread(new Runnable() {
            private Socket socket;
            OutputStreamWriter osw;
            BufferedWriter rw;
            @Override
            public void run() {
                try {
                    // The server address comes from a system property, with a default if it is
                    // unset. Port 10003 is fixed.
                    socket = new Socket(System.getProperty(SERVER_ADDRESS_key, SERVER_ADDRESS_default),10003);
                    osw = new OutputStreamWriter(socket.getOutputStream());
                    rw = new BufferedWriter(osw);
                    JSONObject jsonObject = new JSONObject();
                    // The request is one line of JSON ending with a newline. The reply is read the
                    // same way, as one line.
                    jsonObject.put("type",36);
                    jsonObject.put("apptype",apptype);
                    jsonObject.put("appversion",appversion);
                    rw.write(jsonObject.toString()+"\n");
                    rw.flush();
                    Log.e("下载apk","要求发送结束");
                    //接收服务器反馈
                    socket.setSoTimeout(2000);//设置接收超时
                    // 回复行按字节读出，紧随其后的文件数据留在流中
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    // Reads wait at most 2 s. A longer pause, even in the middle of the file,
                    // throws SocketTimeoutException, an IOException, which reports failure below
                    // and can leave a partly written file.
                    Log.e("下载apk","收到回复");
                    String result = dis.readLine();
                    // If the server closes before sending a reply line, it reports failure, closes
                    // the socket and stops.
                    if(result == null){
                        Message message1 = new Message();
                        message1.what = MainActivity.HANDLER_DOWNLOAD_APK;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("toast", "下载失败");
                        message1.setData(bundle1);
                        mHandler.sendMessage(message1);
                        socket.close();
                        return;
                    }
                    JSONObject jsonReply = new JSONObject(result);
                    // Only a reply whose type equals the request's starts the download. Any other
                    // type does nothing and simply closes the socket.
                    if(jsonReply.getInt("type")==36){
                        // fileLength is logged. The copy loop below reads until the stream ends
                        // and does not stop at this length.
                        int filelength = jsonReply.getInt("fileLength");
                        Log.e("download length","%"+filelength+"%");
                        byte[] b = new byte[filelength];
                        Message message1 = new Message();
                        message1.what = MainActivity.HANDLER_DOWNLOAD_APK;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("toast", "开始下载");
                        message1.setData(bundle1);
                        mHandler.sendMessage(message1);
                        // It picks the first name that does not exist: update.apk, then update(1)
                        // to update(4). If all five exist, update(4).apk is overwritten, because
                        // FileOutputStream truncates.
                        File file = new File("/storage/emulated/0/TIDownloadFile/update.apk");
                        if(file.exists()){
                            file = new File("/storage/emulated/0/TIDownloadFile/update(1).apk");
                        }
                        if(file.exists()){
                            file = new File("/storage/emulated/0/TIDownloadFile/update(2).apk");
                        }
                        if(file.exists()){
                            file = new File("/storage/emulated/0/TIDownloadFile/update(3).apk");
                        }
                        if(file.exists()){
                            file = new File("/storage/emulated/0/TIDownloadFile/update(4).apk");
                        }

                        //接收数据
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // The copy uses 1 KB chunks and flushes each one. The loop ends when
                            // read returns -1 after the server closes the connection.
                            byte[] inputByte = new byte[1024];
                            int length;
                            System.out.println("开始接收数据...");
                            while ((length = dis.read(inputByte, 0, inputByte.length)) > 0) {
                                System.out.println(length);
                                fos.write(inputByte, 0, length);
                                fos.flush();
                            }
                        }
                        System.out.println("完成接收");
                        Log.e("download percent", "下载完成");
                        // Two messages are sent in order: a completion toast with the saved path,
                        // then the install prompt for that path.
                        message1 = new Message();
                        message1.what = MainActivity.HANDLER_DOWNLOAD_APK;
                        bundle1 = new Bundle();
                        bundle1.putString("toast", "下载完成"+","+"存放在"+file.getAbsolutePath());
                        message1.setData(bundle1);
                        mHandler.sendMessage(message1);

                        message1 = new Message();
                        message1.what = MainActivity.HANDLER_INSTALL_APK;
                        bundle1 = new Bundle();
                        bundle1.putString("path", file.getAbsolutePath());
                        message1.setData(bundle1);
                        mHandler.sendMessage(message1);
                    }
                } catch (IOException e) {
                    Log.e("download percent", "下载失败");
                    showToast("下载失败");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("download percent", "下载失败");
                    showToast("下载失败");
                    e.printStackTrace();
                }
                // The socket is closed on every path that reaches here. The early null-reply
                // return closes it itself.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * If no service exists, one is made with mDataHandler. onStart uses mHandler instead. The
     * service is then bound to MyMachine, and being bound twice is harmless to this code.
     */
    private void StartBTGatt(){
        if (mConnectService == null) {
            mConnectService = new BluetoothConnectService(mDataHandler);
        }
        MyMachine.BindConnectService(mConnectService);
    }

    /**
     * The service is stopped but kept in the field. MyMachine stops using it until StartBTGatt
     * binds it again.
     */
    private void StopBTGatt(){
        if (mConnectService != null) {
            mConnectService.stop();
        }
        MyMachine.UnbindConnectService();
    }

    /****************************************声音*************************************************/


    private SoundPool mSoundPool;
    /**
     * This maps clip keys to SoundPool sample IDs. PlayAudio looks keys up here.
     */
    private HashMap<String,Integer> soundPoolMap;
    /**
     * The pool plays at most one clip at a time. When a new clip is started while one is playing,
     * SoundPool compares priorities to decide which one keeps the stream.
     */
    private void InitAudio(){
        SoundPool.Builder builder = new SoundPool.Builder();
        //传入最多播放音频数量,
        builder.setMaxStreams(1);
        mSoundPool = builder.build();

        // The load listener does nothing, so nothing here waits for loading to finish.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });
        // Every clip is loaded once at startup with its own key. "wel", "ljjx" and "nbjx" get load
        // priority 3 and the rest get 1.
        soundPoolMap = new HashMap<String,Integer>();
        soundPoolMap.put("a1",mSoundPool.load(this, R.raw.a1, 1));
        soundPoolMap.put("a2",mSoundPool.load(this, R.raw.a2, 1));
        soundPoolMap.put("a3",mSoundPool.load(this, R.raw.a3, 1));
        soundPoolMap.put("a4",mSoundPool.load(this, R.raw.a4, 1));
        soundPoolMap.put("a5",mSoundPool.load(this, R.raw.a5, 1));
        soundPoolMap.put("a6",mSoundPool.load(this, R.raw.a6, 1));
        soundPoolMap.put("b11",mSoundPool.load(this, R.raw.b11, 1));
        soundPoolMap.put("b12",mSoundPool.load(this, R.raw.b12, 1));
        soundPoolMap.put("b21",mSoundPool.load(this, R.raw.b21, 1));
        soundPoolMap.put("b22",mSoundPool.load(this, R.raw.b22, 1));
        soundPoolMap.put("b31",mSoundPool.load(this, R.raw.b31, 1));
        soundPoolMap.put("b32",mSoundPool.load(this, R.raw.b32, 1));
        soundPoolMap.put("b41",mSoundPool.load(this, R.raw.b41, 1));
        soundPoolMap.put("b42",mSoundPool.load(this, R.raw.b42, 1));
        soundPoolMap.put("c11",mSoundPool.load(this, R.raw.c11, 1));
        soundPoolMap.put("c12",mSoundPool.load(this, R.raw.c12, 1));
        soundPoolMap.put("c21",mSoundPool.load(this, R.raw.c21, 1));
        soundPoolMap.put("c22",mSoundPool.load(this, R.raw.c22, 1));
        soundPoolMap.put("c31",mSoundPool.load(this, R.raw.c31, 1));
        soundPoolMap.put("c32",mSoundPool.load(this, R.raw.c32, 1));
        soundPoolMap.put("c41",mSoundPool.load(this, R.raw.c41, 1));
        soundPoolMap.put("c42",mSoundPool.load(this, R.raw.c42, 1));
        soundPoolMap.put("c51",mSoundPool.load(this, R.raw.c51, 1));
        soundPoolMap.put("c52",mSoundPool.load(this, R.raw.c52, 1));
        soundPoolMap.put("c61",mSoundPool.load(this, R.raw.c61, 1));
        soundPoolMap.put("c62",mSoundPool.load(this, R.raw.c62, 1));
        soundPoolMap.put("c7",mSoundPool.load(this, R.raw.c7, 1));
        soundPoolMap.put("d1",mSoundPool.load(this, R.raw.d1, 1));
        soundPoolMap.put("d2",mSoundPool.load(this, R.raw.d2, 1));
        soundPoolMap.put("wel",mSoundPool.load(this, R.raw.welcome, 3));
        soundPoolMap.put("ljjx",mSoundPool.load(this, R.raw.ljjx, 3));
        soundPoolMap.put("nbjx",mSoundPool.load(this, R.raw.nbjx, 3));

    }

    /**
     * Num must be one of the keys loaded in InitAudio. An unknown key makes get return null, and
     * unboxing it for play throws NullPointerException. The priority passed in decides which clip
     * wins the single stream.
     */
    @Override
    public void PlayAudio(String Num,int priority) {
        //播放音频，第二个参数为左声道音量；第三个参数为右声道音量；第四个参数为优先级；
        //第五个参数为循环次数，0不循环，-1循环；第六个参数为速率，速率最低0.5最高为2，1代表正常速度
        mSoundPool.play(soundPoolMap.get(Num),1, 1, priority, 0, 1);
        // This logs the sample ID used, which helps match a key to the clip that played.
        Log.i("SoundPlay",":"+String.valueOf(soundPoolMap.get(Num)));
    }

    /**
     * runOnUiThread lets the download thread show toasts safely. On the UI thread it runs the
     * Runnable right away.
     */
    public void showToast(final String msg){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

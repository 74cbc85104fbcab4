/*
 * Reads and sets a machine speed over the shared Bluetooth connection held by MainActivity.
 * onStart routes the connection's messages to mHandler and sends the fixed read command.
 * handleMessage copies each reply into mReceived and, when the reply is 14 bytes, decodes the
 * speed into spd and shows it. The arrow buttons step spd by 50, clamping at 4000 going up and
 * 2000 going down. The confirm button writes spd as a two-byte little-endian setting, then
 * alternates write and read until the decoded speed matches; while spd is 0 every button only
 * shows an error toast.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class SpeedSet extends Activity {
    private TextView Speed;
    private TextView Spd_confirm;
    private Button Speed_up;
    private Button Speed_down;

    /**
     * When false, handleMessage drops every message; the confirm handler clears it while the write
     * command is sent and sets it again before reading back.
     */
    private boolean BlockReciver = true;
    /**
     * Last speed decoded from a reply or adjusted by the buttons; it stays 0 until the first
     * 14-byte reply arrives, and every button treats 0 as a failed read.
     */
    private int spd = 0;
    private int ang;

    /**
     * Holds the latest reply; 14 bytes is the full reply length that the handler decodes.
     */
    private byte[] mReceived = new byte[14];
    /**
     * Two-byte little-endian speed passed to Util.wrCfgCommandLine when confirming.
     */
    private byte[] writecfg = new byte[2];

    /**
     * Byte count of the most recent message, taken from msg.arg1.
     */
    private int mRecvCount = 0;

    /**
     * Fixed 12-byte command that asks the device for its current speed; it is sent from onStart,
     * after each confirm write, and from the handler.
     */
    private byte[] readSpd = {0x02,0x55,0x08,0x00,0x0F,0x00,0x00,0x02,0x00,0x00,(byte)0x8B,0x46};

    private BluetoothConnectService mBluetoothConnectService = null;

    /**
     * Receives the shared connection's messages once onStart has passed it to ChangeHandler; only
     * MESSAGE_READ is acted on.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!BlockReciver) return;
            switch (msg.what) {
                //收到读取的结果
                case Constant.MESSAGE_READ: {
                    byte[] readBuf = (byte[]) msg.obj;

                    if (mRecvCount != 14) {
                        Log.i("READ", "读取错误");
                        MainActivity.mConnectService.write(readSpd);
                    }

                    try {
                        // Copies msg.arg1 bytes; a reply longer than 14 bytes makes arraycopy
                        // throw before copying, which is caught and logged, so mReceived keeps its
                        // old contents and no decode follows.
                        System.arraycopy(readBuf, 0, mReceived, 0, msg.arg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecvCount = msg.arg1;
                    Log.i("READ", "message received count: " + mRecvCount);
                    if (mRecvCount == 14)
                    {
                        Log.e("ParseEarseSections", "handleMessage: " + Util.byte2Str(mReceived, 14));
                        // 速度在第10,11字节,低字节在前
                        spd = ((mReceived[11] & 0xFF) << 8) + (mReceived[10] & 0xFF);
                        Speed.setText(String.valueOf(spd));
                        Log.e("Angle", "handleMessage: a==============" + spd);
                        try{
                            Thread.sleep(20);
                            Log.d("read ang","间隔延时");
                        }catch (Exception e){
                            Log.d("read ang","延时失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Resets the configuration to defaults on every call, so system settings such as font scale do
     * not change this activity's layout.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Portrait is locked only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置当前Activity只保持竖屏

        setContentView(R.layout.speed_set);

        Speed_down = findViewById(R.id.speed_dowm);
        Speed_up = findViewById(R.id.speed_up);
        Speed_up.setText("--->");
        Speed_down.setText("<---");

        Speed = findViewById(R.id.set_speed);
        Spd_confirm = findViewById(R.id.Spd_confirm);

        // 按键"--->".
        Speed_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spd == 0) {
                    showToast("速度读取错误");
                } else {
                    // Steps up by 50 while the result stays within 4000, e.g. 3950 becomes 4000;
                    // any value above 3950 is clamped to 4000 with a limit toast.
                    if (spd <= 3950) {
                        spd += 50;
                        Speed.setText(String.valueOf(spd));
                    } else {
                        spd = 4000;
                        Speed.setText(String.valueOf(spd));
                        showToast("速度已达上限");
                    }
                }
            }
        });
        // 按键"<---".
        Speed_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spd == 0) {
                    showToast("速度读取错误");
                } else {
                    // Steps down by 50 while the result stays at or above 2000, e.g. 2050 becomes
                    // 2000; any value below 2050 is set to 2000 with a limit toast.
                    if (spd >= 2050) {
                        spd -= 50;
                        Speed.setText(String.valueOf(spd));
                    } else {
                        spd = 2000;
                        Speed.setText(String.valueOf(spd));
                        showToast("速度已达下限");
                    }
                }
            }
        });

        // 点击“确定”按钮,传入设置信息,接收后要显示读取的速度,读取失败则重新传入指令,直到read自动读取的速度与传入的速度一致.
        Spd_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (spd == 0) {
                    showToast("速度读取错误");
                } else {
                    // Holds the target fixed, because each decoded reply during the read-back
                    // below overwrites spd.
                    int requested = spd;
                    BlockReciver = false; // 写入期间不处理接收数据
                    /* 低字节在前 */
                    writecfg[0] = (byte)(requested & 0xFF);
                    // Example: 3000 is 0x0BB8, giving writecfg[0] = 0xB8 and writecfg[1] = 0x0B.
                    writecfg[1] = (byte)((requested & 0xFF00) >> 8);
                    // 使用wrCfgCommandLine()函数后,得到总的指令集;
                    MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0));
                    // Pauses 20 ms between commands; an interrupted sleep is logged and the
                    // sequence continues.
                    try{
                        Thread.sleep(20);
                        Log.d("read ang","间隔延时");
                    }catch (Exception e){
                        Log.d("read ang","延时失败");
                    }
                    showToast("速度设置中，清等待");
                    // Turned back on before the read command so that its reply can update spd.
                    BlockReciver = true;
                    MainActivity.mConnectService.write(readSpd);
                    try{
                        Thread.sleep(20);
                        Log.d("read ang","间隔延时");
                    }catch (Exception e){
                        Log.d("read ang","延时失败");
                    }
                    // Repeats write then read until spd, which handleMessage sets from a 14-byte
                    // reply, equals the requested speed.
                    while (requested != spd){
                        MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0));
                        try{
                            Thread.sleep(20);
                            Log.d("read ang","间隔延时");
                        }catch (Exception e){
                            Log.d("read ang","延时失败");
                        }
                        MainActivity.mConnectService.write(readSpd);
                        try{
                            Thread.sleep(20);
                            Log.d("read ang","间隔延时");
                        }catch (Exception e){
                            Log.d("read ang","延时失败");
                        }
                    }
                    showToast("速度已设置");
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Points the shared connection's callbacks at this activity's handler before sending the
        // read, so the reply reaches handleMessage.
        mBluetoothConnectService = MainActivity.mConnectService;
        mBluetoothConnectService.ChangeHandler(mHandler);
        MainActivity.mConnectService.write(readSpd); // 传指令,读取当前速度
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SpeedSet.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

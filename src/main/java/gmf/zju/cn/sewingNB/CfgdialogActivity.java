/*
 * Shows a sewing controller's live readings, received over the shared Bluetooth connection, and
 * sends it clear, calibrate and reset commands. onStart points the connection service's handler at
 * mHandler, and onResume sends readCfg6 to start polling. mHandler gathers incoming chunks in
 * mReceived. At 14 bytes it sets the angle divisor ang; at 108 bytes it decodes the fields into
 * the TextViews. After either reply it sends any pending command and then requests again with
 * readcfg, so each reply drives the next request. The action buttons only raise flags, and the
 * handler acts on them between replies.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CfgdialogActivity extends Activity {

    /**
     * Set in onStart to MainActivity's shared connection service, the same object the handler and
     * command methods write through.
     */
    private BluetoothConnectService mBluetoothConnectService = null;

    public Button Pin_check;
    public Button Elec_check;
    public Button Elec_reset;

    //读取的参数（角度、针位、总针数、电机电压、踏板电压、产量、缝纫开关、UP/DN）
    public TextView tv_RotorAngle, tv_Pinnum, tv_Tortalnum, tv_Voltage, tv_Pedal, tv_ProdNum, tv_Switch, tv_UPDN;

    //角度值
    private int ang;

    //数据处理
    ArrayList<Integer> Recived = new ArrayList<Integer>();

    // 作为接收端接收到的数据缓存区
    private byte[] mReceived = new byte[108];

    //读到蓝牙数据的字节数
    private int mRecvCount = 0;

    //阻塞接收数据
    private boolean BlockReciver = true;
    //角度标志位
    private boolean angReaded = false;
    /**
     * Pending-command flags: the buttons set them and the handler checks them after each complete
     * reply. Each command method clears its own flag, so a command is sent once per request.
     */
    private boolean Clear = false;
    private boolean CheckPin = false;
    private boolean CheckElec = false;
    private boolean ResetElec = false;
    /**
     * Two-byte payload buffer shared by the four command methods, which overwrite both bytes
     * before each call to Util.wrCfgCommandLine.
     */
    private byte[] writecfg = new byte[2];

    //定时器
    private Timer timer;
    private TimerTask task;

    /**
     * Fixed request frames: readcfg is sent after every decoded reply, and readCfg6 is sent on
     * resume and after a buffer overflow.
     */
    private byte[] readcfg = new byte[]{2, 0x55, 8, 0, 0x0A, 0, 0, 0, 0x60, 0, (byte) 0xAA, 0x61};
    private byte[] readCfg2 = new byte[]{2, 0x55, 8, 0, 0x0F, 0, 0x20, 0x40, 0, 0, 0x12, 0x42};
    private byte[] readCfg6 = new byte[]{2, 0x55, 8, 0, 0x0F, 0, 0x60, 2, 0, 0, 0x5E, 0x47};

    //开关信号标志
    private String BackTack;
    private String Safe;
    private String DN;
    private String UP;

    /**
     * The Handler that gets information back from the BluetoothConnectService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When BlockReciver is false, every message is ignored and no further request is sent.
            if (!BlockReciver) return;
            // handler of input buffer
            if (msg.what == Constant.MESSAGE_READ) {

                //将读到的数据暂存到temp
                byte[] temp = (byte[]) msg.obj;

                // A chunk that would run past the 108-byte buffer means the count lost its place:
                // it is dropped, the count starts again and readCfg6 restarts the polling cycle.
                if (mRecvCount + msg.arg1 > 108) {
                    Log.i("READ", "读取错误");
                    mRecvCount = 0;
                    MainActivity.mConnectService.write(readCfg6);
                    return;
                }

                try {
                    // Copies this chunk after the bytes already held, so a reply split across
                    // several reads is rebuilt in order.
                    System.arraycopy(temp, 0, mReceived, mRecvCount, msg.arg1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mRecvCount += msg.arg1;
                Log.i("READ", "message received count: " + mRecvCount + "/" + 108);

                // A running total of exactly 14 bytes is taken as the angle reply.
                if (mRecvCount == 14) {

                    // Bytes 10 and 11 are the value, low byte first; for example byte 10 = 0x17
                    // and byte 11 = 0 give angleCode = 23 and angleCode % 10 = 3, so ang = 6.
                    int angleCode = (mReceived[10] & 0xff) + ((mReceived[11] & 0xff) << 8);
                    Log.e("Angle", "handleMessage: a==============" + angleCode);
                    // Only remainders 0 to 3 set ang. Any other remainder keeps the previous
                    // value, which is 0 until a matching reply arrives.
                    switch (angleCode % 10) {
                        case 0:
                            ang = 4;
                            break;
                        case 1:
                            ang = 2;
                            break;
                        case 2:
                            ang = 8;
                            break;
                        case 3:
                            ang = 6;
                            break;
                        default:
                            break;
                    }
                    angReaded = true;
                    mRecvCount = 0;

                    if (Clear) {
                        ClearNum();
                    }
                    if (CheckPin) {
                        CheckPin();
                    }
                    if (CheckElec) {
                        CheckElec();
                    }
                    if (ResetElec) {
                        ResetElec();
                    }

                    // Sends the next poll request; without it no further reply would come and the
                    // display would stop updating.
                    MainActivity.mConnectService.write(readcfg);

                    try {
                        Thread.sleep(100);
                        Log.d("read ang", "间隔延时");
                    } catch (Exception e) {
                        Log.d("read ang", "延时失败");
                    }
                }

                //接收完一条信息
                if (mRecvCount == 108) {

                    // Masks each signed byte to 0..255 so the two-byte sums below never go
                    // negative.
                    for (int i = 0; i < 108; i++) {
                        Recived.add(mReceived[i] & 0xff);
                    }
                    // The angle is the raw 16-bit value divided by ang; until an angle reply has
                    // set ang (0 before) the angle is not shown.
                    if (ang != 0) editRotorAngle((Recived.get(62) + (Recived.get(63) << 8)) * 1.0/ang );
                    // Each value is two bytes with the low byte first, for example bytes 32 and
                    // 33.
                    editPinnum(String.valueOf(Recived.get(32) + (Recived.get(33) << 8)));
                    editTortalnum(String.valueOf(Recived.get(38) + (Recived.get(39) << 8)));
                    // The raw value is scaled by 0.63; for example 100 shows as 63.00V.
                    editVoltage((Recived.get(36) + (Recived.get(37) << 8)) * 0.63);
                    // The pedal value is scaled so that 1023 shows as 100%; for example 512 gives
                    // 50.05%.
                    editPedal((Recived.get(80) + (Recived.get(81) << 8)) * 100.0 / 1023);
                    editSwitch(Recived.get(20));
                    editUPDN(Recived.get(21));
                    editProdNum(String.valueOf(Recived.get(82) + (Recived.get(83) << 8)));

                    // Recived is appended to, so it must be emptied here; otherwise index 62 and
                    // the others would still read the previous reply.
                    Recived.clear();
                    mRecvCount = 0;

                    if (Clear) {
                        ClearNum();
                    }

                    if (CheckPin) {
                        CheckPin();
                    }

                    if (CheckElec) {
                        CheckElec();
                    }

                    if (ResetElec) {
                        ResetElec();
                    }
                    MainActivity.mConnectService.write(readcfg);
                    try {
                        Thread.sleep(100);
                        Log.d("read ang", "间隔延时");
                    } catch (Exception e) {
                        Log.d("read ang", "延时失败");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        // The portrait lock is applied only below API 26; newer versions keep the default
        // orientation.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.cfg_dialog);

        ImageView btnConfirm = findViewById(R.id.btn_confirm);
        TextView btnClearNum = findViewById(R.id.btn_ClearNum);

        tv_RotorAngle = findViewById(R.id.tv_RotorAngle);
        tv_Pinnum = findViewById(R.id.tv_Pinnum);
        tv_Tortalnum = findViewById(R.id.tv_Toatalnum);
        tv_Voltage = findViewById(R.id.tv_Voltage);
        tv_Pedal = findViewById(R.id.tv_Pedal);
        tv_ProdNum = findViewById(R.id.tv_ProdNum);
        tv_Switch = findViewById(R.id.tv_Switch);
        tv_UPDN = findViewById(R.id.tv_UPDN);

        Pin_check = findViewById(R.id.Pin_check);
        Elec_check = findViewById(R.id.Elec_check);
        Elec_reset = findViewById(R.id.Elec_reset);

        Pin_check.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only sets CheckPin; the command goes out after the next complete
                // reply. The other two buttons follow the same pattern.
                new AlertDialog.Builder(CfgdialogActivity.this).setTitle("警告").setMessage("确定要校正针位吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckPin = true;
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });

        Elec_check.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CfgdialogActivity.this).setTitle("警告").setMessage("确定要校正电机吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckElec = true;
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });

        Elec_reset.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CfgdialogActivity.this).setTitle("警告").setMessage("确定要复位电控吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ResetElec = true;
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CfgdialogActivity.this.finish();
            }
        });

        btnClearNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other commands, the clear asks for no confirmation; ClearNum sends it
                // after the next reply.
                Clear = true;

            }
        });
    }

    /**
     * Runs on every resource lookup. It resets the configuration to defaults, so font scale stays
     * at 1 whatever the system setting.
     */
    @Override
    public Resources getResources() {
        //禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Sends command code 0x2B with a zero payload. The flag is cleared after the write and the
     * toast appears without waiting for any reply from the device.
     */
    private void ClearNum() {
        writecfg[0] = 0x00;
        writecfg[1] = 0x00;
        MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0x2B));
        try {
            Thread.sleep(20);
            Log.d("read ang", "间隔延时");
        } catch (Exception e) {
            Log.d("read ang", "延时失败");
        }
        Clear = false;
        showToast("件数已清零");
    }

    /**
     * CheckPin, CheckElec and ResetElec all use command code 0x5F and differ only in the first
     * payload byte. Each clears its flag after writing so the command is not repeated on the next
     * reply.
     */
    private void CheckPin() {
        writecfg[0] = 0x4D;
        writecfg[1] = 0x5A;
        MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0x5F));
        try {
            Thread.sleep(20);
            Log.d("read ang", "间隔延时");
        } catch (Exception e) {
            Log.d("read ang", "延时失败");
        }
        CheckPin = false;
        showToast("针位已校正");
    }

    private void CheckElec() {
        writecfg[0] = 0x4F;
        writecfg[1] = 0x5A;
        MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0x5F));
        try {
            Thread.sleep(20);
            Log.d("read ang", "间隔延时");
        } catch (Exception e) {
            Log.d("read ang", "延时失败");
        }
        CheckElec = false;
        showToast("电机已校正");
    }

    private void ResetElec() {
        writecfg[0] = 0x49;
        writecfg[1] = 0x5A;
        MainActivity.mConnectService.write(Util.wrCfgCommandLine(writecfg, 0x5F));
        try {
            Thread.sleep(20);
            Log.d("read ang", "间隔延时");
        } catch (Exception e) {
            Log.d("read ang", "延时失败");
        }
        ResetElec = false;
        showToast("电控已复位");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(MainActivity.class.getSimpleName(), "ReadCfg Restart()");
    }

    /**
     * Starts the poll cycle. Requests are otherwise sent only from the handler, so without this
     * first write nothing would arrive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mConnectService.write(readCfg6);
    }

    /**
     * Swaps the service's handler so replies reach mHandler. Because this runs before onResume,
     * the first reply is already routed here. MainActivity.mConnectService must be non-null by
     * this point.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mBluetoothConnectService = MainActivity.mConnectService;
        mBluetoothConnectService.ChangeHandler(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Read", "+ ON PAUSE +");
        if (timer != null) {
            timer.cancel();
            Recived.clear();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            BlockReciver = false;
            timer = null;
        }
    }

    /**
     * A reading of 65535, with both bytes 0xFF, is shown as 0. editTortalnum treats its value the
     * same way.
     */
    public void editPinnum(String string) {
        if (Integer.valueOf(string) == 65535) {
            tv_Pinnum.setText("0");
        } else {
            tv_Pinnum.setText(string);
        }
    }

    public void editTortalnum(String string) {
        if (Integer.valueOf(string) == 65535) {
            tv_Tortalnum.setText("0");
        } else {
            tv_Tortalnum.setText(string);
        }
    }

    public void editProdNum(String string) {
        tv_ProdNum.setText(string);
    }

    /**
     * Rounds half-up to two decimals; for example 1234 / 6 = 205.666… shows as 205.67°.
     */
    public void editRotorAngle(double num) {
        BigDecimal bigDecimal = new BigDecimal(num);
        bigDecimal = bigDecimal.divide(new BigDecimal(1));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        tv_RotorAngle.setText(bigDecimal + "°");
    }

    public void editVoltage(double num) {
        BigDecimal bigDecimal = new BigDecimal(num);
        bigDecimal = bigDecimal.divide(new BigDecimal(1));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        tv_Voltage.setText(bigDecimal + "V");
    }

    public void editPedal(double num) {
        BigDecimal bigDecimal = new BigDecimal(num);
        bigDecimal = bigDecimal.divide(new BigDecimal(1));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        tv_Pedal.setText(bigDecimal + "%");
    }

    /**
     * Bit 0x40 gives the first state and bit 0x80 the second; for example 0x40 shows "ON / OFF"
     * and 0xC0 shows "ON / ON".
     */
    public void editSwitch(int num) {
        if ((num & 0x40) == 0) BackTack = "OFF";
        else BackTack = "ON";
        if ((num & 0x80) == 0) Safe = "OFF";
        else Safe = "ON";
        tv_Switch.setText(BackTack + " / " + Safe);
    }

    /**
     * Bit 0x08 (UP) is shown first and bit 0x04 (DN) second; for example 0x08 shows "ON / OFF".
     */
    public void editUPDN(int num) {
        if ((num & 0x04) == 0) DN = "OFF";
        else DN = "ON";
        if ((num & 0x08) == 0) UP = "OFF";
        else UP = "ON";
        tv_UPDN.setText(UP + " / " + DN);
    }

    /**
     * 弹出toast
     *
     * @param msg toast显示的消息
     */
    public void showToast(final String msg) {
        // Posting to the UI thread lets showToast be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CfgdialogActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

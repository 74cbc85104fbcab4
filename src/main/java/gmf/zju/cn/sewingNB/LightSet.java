/*
 * Shows a brightness bar with left and right buttons and keeps it in step with a Bluetooth device.
 * onStart takes over MainActivity's shared connection, sends its messages to this activity's
 * handler and sends a fixed request frame. Each reply sets level from byte 10, and the matching
 * bar image is shown. A button press steps level through 0, 3, 4, 5, sends the new value, waits 20
 * ms and sends the request again, so the next reply brings the bar back in line with the device.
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
import android.widget.ImageView;

public class LightSet extends Activity{
	
	private Button light_dowm;
	private Button light_up;
	private ImageView light_bar;
	private int level;

	/**
	 * Only readCfg and write are used by the code shown here.
	 */
	private byte[] writecfg = new byte[64];
	private int mRecvCount = 0;
	/**
	 * Fixed frame sent in onStart and after each level change; replies are handled in mHandler.
	 */
	private byte[] readCfg = {0x02, 0x55, 0x08, 0x00, 0x0F, 0x00, 0x6A,
			0x02, 0x00, 0x00, 0x6F, 0x57};
	private byte[] mReceived = new byte[14];
	/**
	 * Payload for Util.wrCfgCommandLine: byte 0 carries the level and byte 1 is always 0.
	 */
	private byte[] write = new byte[2];
	private BluetoothConnectService mBluetoothConnectService = null;

	/**
	 * Resets the configuration to its defaults, such as a font scale of 1, on every resource
	 * lookup. Layouts therefore ignore the system font size.
	 */
	@Override
	public Resources getResources()
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics() );
		return res;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.light_set);
 		light_dowm = findViewById(R.id.light_dowm);
 		light_up = findViewById(R.id.light_up);
 		light_bar = findViewById(R.id.light_bar);
 		

 		light_up.setText("--->");
 		light_dowm.setText("<---");

		write[1] = 0;

		light_up.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				levelup();
			}
		});
 		
 		light_dowm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				leveldowm();
			}
		});
 		
	}
	
	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Routing the shared connection's messages to mHandler makes replies arrive here while
		// this screen is visible.
		mBluetoothConnectService=MainActivity.mConnectService;
		mBluetoothConnectService.ChangeHandler(mHandler);
		MainActivity.mConnectService.write(readCfg);
	}

	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.MESSAGE_READ:// 解析读到的数据
				// Copies msg.arg1 bytes into the 14-byte mReceived, so a longer message would
				// throw.
				System.arraycopy(msg.obj, 0, mReceived, 0, msg.arg1);

				Log.i("READ", "message received count: " + mRecvCount + "/"
						+ 14);
				// The mask reads the byte as unsigned, 0 to 255. A level outside 0, 3, 4 and 5
				// leaves the bar image as it is.
				level = mReceived[10] & (0xff);
				Log.i("level", "handleMessage: "+level);

				switch(level){
				case 0:
					light_bar.setBackgroundResource(R.drawable.level0);
					break;
				case 3:
					light_bar.setBackgroundResource(R.drawable.level33);
					break;
				case 4:
					light_bar.setBackgroundResource(R.drawable.level66);
					break;
				case 5:
					light_bar.setBackgroundResource(R.drawable.level100);
					break;
				}

				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Moves 0 to 3, 3 to 4 and 4 to 5; at 5 the level stays put but is still sent. The sleep runs
	 * on the UI thread and spaces the write from the follow-up request.
	 */
	public void levelup(){
		
		if (level < 5){
			
			if(level == 0){
				level = 3;
			}else{
				level += 1;
			}
			
		}
		
		switch(level){
		case 0:
			light_bar.setBackgroundResource(R.drawable.level0);
			break;
		case 3:
			light_bar.setBackgroundResource(R.drawable.level33);
			break;
		case 4:
			light_bar.setBackgroundResource(R.drawable.level66);
			break;
		case 5:
			light_bar.setBackgroundResource(R.drawable.level100);
			break;
		}
		write[0]=(byte)level;
		MainActivity.mConnectService.write(Util.wrCfgCommandLine(write,106));
		try{
			Thread.sleep(20);
			Log.d("read ang","间隔延时");
		}catch(Exception e){
			Log.d("read ang","延时失败");
		}
		MainActivity.mConnectService.write(readCfg);
	}
	/**
	 * Moves 5 to 4, 4 to 3 and 3 to 0; at 0 the level stays put but is still sent, then a request
	 * is sent to read the new value back.
	 */
	public void leveldowm(){
		
		if (level > 0){
			
			if(level == 3){
				level = 0;
			}else{
				level -= 1;
			}
			
		}
		switch(level){
		case 0:
			light_bar.setBackgroundResource(R.drawable.level0);
			break;
		case 3:
			light_bar.setBackgroundResource(R.drawable.level33);
			break;
		case 4:
			light_bar.setBackgroundResource(R.drawable.level66);
			break;
		case 5:
			light_bar.setBackgroundResource(R.drawable.level100);
			break;
		}
		write[0]=(byte)level;
		MainActivity.mConnectService.write(Util.wrCfgCommandLine(write,106));
		try{
			Thread.sleep(20);
			Log.d("read ang","间隔延时");
		}catch(Exception e){
			Log.d("read ang","延时失败");
		}
		MainActivity.mConnectService.write(readCfg);
	}
}

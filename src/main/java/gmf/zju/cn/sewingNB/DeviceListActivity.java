/*
 * Lets the user pick a Bluetooth device from two lists: bonded devices, filled once in onCreate,
 * and unbonded devices added as discovery broadcasts arrive. The scan button starts discovery;
 * ACTION_DISCOVERY_FINISHED restores the title and button. Picking an item from either list
 * cancels discovery, cuts the address from the end of the item text and finishes with RESULT_OK;
 * leaving any other way keeps the RESULT_CANCELED set at the start. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also stops a running scan.
 */
package gmf.zju.cn.sewingNB;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * 蓝牙设备列表：列出已配对设备和扫描发现的设备。点击一项后停止扫描，
 * 把该设备的地址放在结果Intent的EXTRA_DEVICE_ADDRESS中，以RESULT_OK返回并关闭。
 * 每一项显示两行："名称\n地址"，地址为最后17个字符。
 */
public class DeviceListActivity extends Activity {
    private static final String TAG = "DeviceListActivity";

    /**
     * 返回结果中设备地址的关键字
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    /**
     * Bonded devices; found devices go to a separate adapter, so the two never mix.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ListView pairedListView, newDevicesListView;
    private Button scanButton;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        //用户取消时返回RESULT_CANCELED
        setResult(Activity.RESULT_CANCELED);

        tv_title = findViewById(R.id.tv_title);
        scanButton = findViewById(R.id.button_scan);
        pairedListView = findViewById(R.id.paired_devices);
        newDevicesListView = findViewById(R.id.new_devices);

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        // Both lists share one click listener because their items have the same format.
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        //发现设备和扫描结束的广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        //已配对设备
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // Filled once; bonds made while the screen is open do not appear here.
        for (BluetoothDevice device : pairedDevices) {
            mPairedDevicesArrayAdapter.add(DeviceItem(device));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan still running before the activity goes away.
        CancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    //列表项：两行"名称\n地址"，地址固定17个字符，位于最后
    private static String DeviceItem(BluetoothDevice device) {
        // A null or empty name is shown as a placeholder label.
        String name = device.getName();
        if (name == null || name.length() == 0) {
            name = "未知设备";
        }
        // The address goes last so the click handler can cut it by length: a colon-separated MAC
        // address is 17 characters (six pairs, five colons).
        return name + "\n" + device.getAddress();
    }

    //停止扫描
    private void CancelDiscovery() {
        // Only cancels when a scan is actually running.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }

    //开始扫描
    private void doDiscovery() {
        Log.d(TAG, "doDiscovery()");
        tv_title.setText("扫描中...");
        // Disabled until ACTION_DISCOVERY_FINISHED enables it again, so scans are not started on
        // top of each other.
        scanButton.setEnabled(false);
        // Cancels any running discovery before starting a new one.
        CancelDiscovery();
        mBtAdapter.startDiscovery();
    }

    //点击列表项：停止扫描，返回地址
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            CancelDiscovery();
            String info = (String) parent.getItemAtPosition(position);
            // Taking the last 17 characters works whatever the name's length.
            String address = info.substring(info.length() - 17);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //已配对的设备已经在上面的列表中
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String item = DeviceItem(device);
                    // getPosition compares the text, so a device reported several times is listed
                    // once; entries from earlier scans stay because the adapter is never cleared.
                    if (mNewDevicesArrayAdapter.getPosition(item) < 0) {
                        mNewDevicesArrayAdapter.add(item);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Title and scan button are restored when discovery ends.
                tv_title.setText("选择设备");
                scanButton.setEnabled(true);
            }
        }
    };
}

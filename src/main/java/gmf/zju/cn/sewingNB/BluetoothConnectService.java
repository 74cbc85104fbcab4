/*
 * Keeps one connection to the controller, either over classic Bluetooth (an RFCOMM socket read by
 * a background thread) or over BLE (GATT notifications in, chunked characteristic writes out).
 * Each connect or stop calls endAttempt, which bumps an attempt counter and closes the previous
 * socket or GATT. The socket thread and the GATT connection callbacks compare their own attempt,
 * flag or GATT with the current one and stay silent when stale. State and device name go to the
 * handler given at construction; toasts and received data go to the handler set by ChangeHandler.
 * While isDownloading is set, incoming bytes are queued in recbuff instead and dread takes them,
 * woken through isDataGet.
 */
package gmf.zju.cn.sewingNB;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 与缝纫机控制器的蓝牙连接，所有界面共用（MainActivity.mConnectService）。
 * 经典蓝牙（BluetoothType 2）走串口协议的Socket，BLE（BluetoothType 4）走Gatt的通知及写特征。
 * 状态：0未连接，1连接中，2已连接；状态及设备名称交给创建时的Handler，收到的数据以消息2交给当前Handler，
 * 下载时（isDownloading）则存入recbuff，由dread读取。
 * 同一时间只有一次连接尝试：connect()或stop()先结束进行中的尝试，结束的尝试不再报告，其Socket及Gatt关闭。
 */
public class BluetoothConnectService implements Constant {
    private static final String TAG = "BluetoothConnectService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Outgoing BLE data is split into pieces of at most this size; e.g. 45 bytes become 20, 20 and
     * 5.
     */
    private static final int BLE_CHUNK = 20;      //BLE一次写入的字节数

    /**
     * Written through setState so that isConnected stays in step with it.
     */
    public int mState = STATE_DISCONNECTED;
    public int BluetoothType = 0;                  //2经典蓝牙，4 BLE
    public BluetoothGatt Gatt = null;
    public BluetoothSocket Socket = null;
    /**
     * Mirrors mState == STATE_CONNECTED; dread uses it to stop waiting and return -1.
     */
    public boolean isConnected = false;
    public boolean isDownloading = false;
    /**
     * Only when true does dread wait on an empty buffer; otherwise it returns at once.
     */
    public boolean isNeedRead = false;
    public final LinkedList<Byte> recbuff = new LinkedList<>();     //下载时接收的数据
    /**
     * Guarded by the service lock and drained one chunk per completed write.
     */
    public final LinkedList<byte[]> sendbuff = new LinkedList<>();  //BLE待写入的数据块
    public final Object isDataGet = new Object();                  //recbuff有数据时通知
    /**
     * Running total of bytes returned by dread; nothing here resets it.
     */
    public int readcount = 0;

    /**
     * Final, so state and device-name messages keep reaching the first handler even after
     * ChangeHandler.
     */
    private final Handler mStateHandler;           //创建时的Handler，接收状态及设备名称
    private Handler mHandler;
    /**
     * Threads capture this value; a mismatch later means their attempt was ended.
     */
    private int mAttempt = 0;                      //当前连接尝试的序号
    /**
     * Unlike the public Gatt, this is cleared in endAttempt, so callbacks from an old GATT can be
     * told apart.
     */
    private BluetoothGatt mGatt = null;            //当前尝试的Gatt
    private ConnectedThread mConnectedThread = null;
    private BluetoothGattCharacteristic mWriteCharacteristic = null;
    /**
     * True while a characteristic write is outstanding; new data is then only queued and sent from
     * the write callback.
     */
    private boolean mWriting = false;

    public BluetoothConnectService(Handler handler) {
        mHandler = handler;
        mStateHandler = handler;
    }

    /**
     * Only toasts and received data follow the new handler.
     */
    public synchronized void ChangeHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void setState(int state) {
        mState = state;
        isConnected = (state == STATE_CONNECTED);
        // The new state travels in arg1.
        mStateHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(BluetoothDevice device) {
        Log.i(TAG, "connect to: " + device.getAddress());
        // The old attempt is ended before the new state is set, so it cannot report after the new
        // one starts.
        endAttempt();
        setState(STATE_CONNECTING);
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            BluetoothType = 4;
            // Gatt and mGatt both point to the new GATT; its progress arrives in mGattCallback.
            Gatt = mGatt = device.connectGatt(null, false, mGattCallback);
        } else {
            BluetoothType = 2;
            // The attempt number is captured so the blocking connect on its own thread can tell if
            // it was superseded.
            int attempt = mAttempt;
            new Thread(() -> connectSocket(device, attempt)).start();
        }
    }

    private void connectSocket(BluetoothDevice device, int attempt) {
        try {
            BluetoothSocket socket;
            synchronized (this) {
                // Checked under the lock so endAttempt cannot run between the check and publishing
                // the socket; if it runs later it closes this published Socket.
                if (attempt != mAttempt) {
                    return;
                }
                Socket = socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            }
            // The blocking connect runs outside the lock so stop and connect are not held up by
            // it.
            socket.connect();
        } catch (IOException e) {
            // A failure of an attempt that was already ended is expected and not reported.
            synchronized (this) {
                if (attempt == mAttempt) {
                    Log.e(TAG, "connect failed", e);
                    connectionFailed("无法连接设备");
                }
            }
            return;
        }
        synchronized (this) {
            // Only the current attempt starts the reader thread and reports the connection.
            if (attempt == mAttempt) {
                mConnectedThread = new ConnectedThread(Socket);
                mConnectedThread.start();
                connected(device.getName());
            }
        }
    }

    /**
     * Sets the state first, then sends the device name; both callers hold the service lock.
     */
    private void connected(String name) {
        setState(STATE_CONNECTED);
        Message msg = mStateHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, name);
        msg.setData(bundle);
        mStateHandler.sendMessage(msg);
    }

    /**
     * Waking isDataGet lets a waiting dread see isConnected false and return -1.
     */
    private void connectionFailed(String text) {
        setState(STATE_DISCONNECTED);
        synchronized (isDataGet) {
            isDataGet.notifyAll();
        }
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 结束进行中的连接尝试：其线程不再报告，Socket及Gatt关闭（引用保留）
     */
    private synchronized void endAttempt() {
        // Incrementing makes every captured attempt number stale.
        mAttempt++;
        if (mConnectedThread != null) {
            // A canceled thread exits quietly when its read fails after the socket closes.
            mConnectedThread.canceled = true;
            mConnectedThread = null;
        }
        if (Socket != null) {
            try {
                Socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        if (mGatt != null) {
            BluetoothGatt gatt = mGatt;
            mGatt = null;
            gatt.disconnect();
            gatt.close();
        }
        // Pending BLE chunks are dropped so they are not written to the next connection.
        mWriteCharacteristic = null;
        sendbuff.clear();
        mWriting = false;
    }

    /**
     * 断开连接
     */
    public synchronized void stop() {
        endAttempt();
        // Skips a repeated state message when already disconnected.
        if (mState != STATE_DISCONNECTED) {
            setState(STATE_DISCONNECTED);
        }
        // Releases a dread that is waiting on an empty buffer.
        synchronized (isDataGet) {
            isDataGet.notifyAll();
        }
    }

    public void write(byte[] out) {
        dwrite(out, 0, out.length);
    }

    public void dwrite(byte[] out, int off, int len) {
        // BLE data is queued in chunks; if no write is in flight one is started here, and the rest
        // follow from onCharacteristicWrite.
        if (BluetoothType == 4) {
            synchronized (this) {
                // Chunks cover [off, off+len); e.g. off 0 and len 45 give [0,20), [20,40) and
                // [40,45).
                for (int i = off; i < off + len; i += BLE_CHUNK) {
                    sendbuff.add(Arrays.copyOfRange(out, i, Math.min(i + BLE_CHUNK, off + len)));
                }
                if (!mWriting) {
                    writeNextChunk();
                }
            }
            return;
        }
        ConnectedThread thread;
        synchronized (this) {
            // The thread reference is read under the lock, but the stream write runs outside it;
            // with no connected thread the data is dropped.
            thread = mConnectedThread;
        }
        if (thread != null) {
            thread.write(out, off, len);
        }
    }

    private synchronized void writeNextChunk() {
        byte[] chunk = sendbuff.poll();
        // An empty queue or missing connection ends the write chain; the next dwrite starts it
        // again.
        if (chunk == null || Gatt == null || mWriteCharacteristic == null) {
            mWriting = false;
            return;
        }
        mWriting = true;
        mWriteCharacteristic.setValue(chunk);
        // When this write finishes, onCharacteristicWrite calls back here for the next chunk.
        Gatt.writeCharacteristic(mWriteCharacteristic);
    }

    /**
     * 下载时读取接收到的数据，无数据时阻塞等待
     * @return 读取的字节数，连接断开后返回-1
     */
    public int dread(byte[] buf) {
        // Waits at most once, up to 500 ms, and only if the buffer is empty, connected and
        // isNeedRead is set; after a timeout it can return 0.
        synchronized (isDataGet) {
            if (recbuff.isEmpty() && isConnected && isNeedRead) {
                try {
                    isDataGet.wait(500);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            // Checked after the wait, so a disconnect during it returns -1 even if bytes are
            // queued.
            if (!isConnected) {
                return -1;
            }
            int count = 0;
            // Copies up to buf.length bytes; e.g. an 8-byte buf with 3 queued bytes returns 3.
            while (count < buf.length && !recbuff.isEmpty()) {
                buf[count++] = recbuff.poll();
            }
            readcount += count;
            return count;
        }
    }

    /**
     * Routes incoming bytes from both paths, classic and BLE, either into recbuff or to the
     * current handler.
     */
    private void received(byte[] data, int len) {
        if (isDownloading) {
            synchronized (isDataGet) {
                for (int i = 0; i < len; i++) {
                    recbuff.add(data[i]);
                }
                isDataGet.notifyAll();
            }
        } else {
            Handler handler;
            synchronized (this) {
                handler = mHandler;
            }
            // arg1 carries the byte count; the copy is needed because the reader thread reuses its
            // buffer on the next read.
            handler.obtainMessage(MESSAGE_READ, len, -1, Arrays.copyOf(data, len)).sendToTarget();
        }
    }

    /**
     * 经典蓝牙连接后的收发线程
     */
    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean canceled = false;

        ConnectedThread(BluetoothSocket socket) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not created", e);
            }
            mmInStream = in;
            mmOutStream = out;
        }

        public void run() {
            // One 1024-byte buffer reused for every read, so a single read delivers at most 1024
            // bytes.
            byte[] buffer = new byte[1024];
            while (!canceled) {
                try {
                    int bytes = mmInStream.read(buffer);
                    // End of stream is treated like a read error, so both take the same disconnect
                    // path.
                    if (bytes < 0) {
                        throw new IOException("stream closed");
                    }
                    received(buffer, bytes);
                } catch (IOException e) {
                    synchronized (BluetoothConnectService.this) {
                        // canceled is set by endAttempt under this same lock, so a close caused by
                        // stop or connect is not reported as a dropped link.
                        if (!canceled) {
                            Log.e(TAG, "disconnected", e);
                            connectionFailed("设备连接已断开");
                        }
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer, int off, int len) {
            try {
                mmOutStream.write(buffer, off, len);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (BluetoothConnectService.this) {
                // Callbacks from a GATT closed by endAttempt no longer match mGatt and are
                // ignored.
                if (gatt != mGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The connection is not reported yet; that waits until suitable
                    // characteristics are found.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mState != STATE_DISCONNECTED) {
                    // The message tells a drop after connecting from a failure while still
                    // connecting.
                    connectionFailed(mState == STATE_CONNECTED ? "设备连接已断开" : "无法连接设备");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (BluetoothConnectService.this) {
                if (gatt == mGatt) {
                    servicesDiscovered(gatt);
                }
            }
        }

        // Takes the first notify-capable and the first writable characteristic across all
        // services; if either is missing the connection fails.
        private void servicesDiscovered(BluetoothGatt gatt) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                    // endAttempt clears mWriteCharacteristic, so each connection searches afresh.
                    if (mWriteCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = c;
                    }
                }
            }
            if (notify == null || mWriteCharacteristic == null) {
                connectionFailed("无法连接设备");
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            // Notifications are also switched on at the remote side by writing the descriptor when
            // it exists.
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // Reported as connected without waiting for the descriptor write to complete.
            connected(gatt.getDevice().getName());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Each notification value is handed on whole and routed like socket data.
            received(value, value.length);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each finished write, whatever its status, sends the next queued chunk.
            writeNextChunk();
        }
    };
}

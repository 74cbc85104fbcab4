/*
 * Stand-in for the sewing machine's controller (a device, not rebuilt here). It sits on the
 * classic Bluetooth socket that Robolectric gives the app, or on Robolectric's GATT as a BLE
 * device, keeps its own state and computes each
 * reply from the frames the app sends: the 24-byte state frame (answered with the 8-byte
 * status), read cfg 0x0F, write cfg 0x0E, test data 0x0A, system info 0x0B (program version,
 * type and function flags) and RAM 0x01 (the chip's id). A test or the start sets it running
 * at a speed and can raise error bits.
 * Like a device, it takes a new classic connection after the app closes its link: Robolectric
 * hands every createRfcommSocket call one socket, kept until ShadowBluetoothDevice.reset(), so
 * when the app closes that socket (Link, named in robolectric.properties, tells the machine) it
 * ends its side and listens on a fresh one.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import gmf.zju.cn.sewingNB.C2000Comm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class SewingMachine {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "SewingMachine";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static volatile SewingMachine classic;  // the machine on the classic link, for Link

    public final BluetoothDevice device;
    public volatile BluetoothSocket socket;         // classic: the socket the app's next connect gets
    private volatile OutputStream toApp;            // classic: the socket's stream to the app
    private volatile boolean refusing;
    private Thread listener;                        // classic: reads the app's bytes off the socket
    private BluetoothGatt gatt;             // BLE: the app's connection, notified through
    private BluetoothGattCharacteristic notifier;

    /** Config table: speed at 0 (low byte first), light level at 106, angle divisor code at 0x60. */
    public final byte[] cfg = new byte[256];
    /** The last state frame the app sent (24 bytes), or null before the first. */
    public volatile byte[] state;
    public volatile int stateFrames;      // state frames received
    public volatile int needles;          // needle-once requests received
    public volatile int errors;           // error bits as MainActivity decodes them
    public volatile int inputs;           // switch inputs, test data byte 20
    public volatile int voltageRaw = 349; // test data 36-37 (x0.63 V)
    public volatile int version = 59;     // system info: program version
    public volatile String programType = "NB-C2000";  // system info: program type, up to 16 chars
    public volatile int deviceType = 0x52; // system info: function flags, bit 7 first
    public volatile int chipId = 0xAA;    // RAM 0x0882: the DSP's part id (0xAA: F28030)
    public final List<String> done = Collections.synchronizedList(new ArrayList<>());
    public BootLoader bootLoader;         // the DSP's, from the baud lock 'A' until it has finished
    private boolean booting;

    private volatile int rpm;
    private double stitches;              // total
    private double seamStart;             // stitches at the start of the seam
    private int pieces;
    private long lastTick = System.currentTimeMillis();
    private final byte[] buffer = new byte[4096];
    private int buffered;

    private SewingMachine() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        cfg[0] = (byte) (3000 & 0xff);
        cfg[1] = (byte) (3000 >> 8);
        cfg[106] = 3;
        cfg[0x60] = 20;
    }

    /** Pairs the machine as a classic (serial-port profile) device and listens on its socket. */
    public static SewingMachine pairClassic() throws IOException {
        SewingMachine machine = new SewingMachine();
        shadowOf(machine.device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(machine.device)));
        machine.listenOnFreshSocket();
        classic = machine;
        return machine;
    }

    /** Takes the socket that the app's next createRfcommSocket call gets and serves it. */
    private synchronized void listenOnFreshSocket() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket fresh = device.createRfcommSocketToServiceRecord(SPP_UUID);
        toApp = shadowOf(fresh).getInputStreamFeeder();
        InputStream fromApp = shadowOf(fresh).getOutputStreamSink();
        buffered = 0;
        socket = fresh;
        if (listener != null) {
            listener.interrupt();
        }
        listener = new Thread(() -> listen(fresh, fromApp), "SewingMachine");
        listener.setDaemon(true);
        listener.start();
    }

    /** The app has closed a socket: if it is this machine's link, end it here too and take the next. */
    private void closed(ShadowBluetoothSocket link) throws IOException {
        BluetoothSocket old = socket;
        if (refusing || shadowOf(old) != link) {
            return;
        }
        listenOnFreshSocket();
        link.getInputStreamFeeder().close();   // the app's read on the old link ends
        link.getOutputStreamSink().close();
    }

    /** Robolectric's socket, which also tells the classic machine when it is closed. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            SewingMachine machine = classic;
            if (machine != null) {
                machine.closed(this);
            }
        }
    }

    /**
     * Pairs the machine as a BLE device: one service with a characteristic that notifies the app
     * and one that takes its writes; the app's connection is accepted as it comes.
     */
    public static SewingMachine pairBle() {
        SewingMachine machine = new SewingMachine();
        shadowOf(machine.device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(machine.device)));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        machine.notifier = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        machine.notifier.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        // The app sets each chunk it writes as the characteristic's value: that is what arrives.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                machine.receive(value, value.length);
                return super.setValue(value);
            }
        });
        service.addCharacteristic(machine.notifier);
        shadowOf(machine.device).setGattConnectionInterceptor(gatt -> {
            machine.gatt = gatt;
            shadowOf(gatt).addDiscoverableService(service);
            new Thread(() -> shadowOf(machine.device).simulateGattConnectionChange(
                    BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)).start();
        });
        return machine;
    }

    /** The machine refuses connects (Robolectric applies the refusal to a closed socket). */
    public void refuse() throws IOException {
        refusing = true;
        socket.close();
        shadowOf(socket).setConnectException(new IOException("connection refused"));
    }

    private void listen(BluetoothSocket link, InputStream in) {
        byte[] chunk = new byte[256];
        while (socket == link) {
            try {
                int n = in.read(chunk);
                if (n < 0 || socket != link) {
                    return;
                }
                receive(chunk, n);
            } catch (IOException e) {
                // A pipe says "broken" once the app thread that last wrote has ended: read on.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    /** Runs the machine at the given speed (0 stops it). Stopping ends the seam: one piece. */
    public synchronized void run(int speed) {
        tick();
        if (speed == 0 && rpm != 0) {
            pieces++;
            seamStart = stitches;
        }
        rpm = speed;
    }

    public synchronized void raiseError(int bits) {
        errors |= bits;
    }

    public synchronized int stitchCount() {
        tick();
        return (int) stitches;
    }

    public int speedSetting() {
        return (cfg[0] & 0xff) | (cfg[1] & 0xff) << 8;
    }

    private void tick() {
        long now = System.currentTimeMillis();
        stitches += rpm * (now - lastTick) / 60000.0;
        lastTick = now;
    }

    /** Bytes from the app; whole frames are answered as they complete. */
    synchronized void receive(byte[] data, int len) {
        if (bootLoader != null && (booting || buffered == 0 && data[0] == 'A')) {
            booting = bootLoader.receive(data, len);
            return;
        }
        System.arraycopy(data, 0, buffer, buffered, len);
        buffered += len;
        while (buffered > 0) {
            if ((buffer[0] & 0xff) != 0x02) {
                drop(1);
                continue;
            }
            if (buffered < 4) {
                return;
            }
            if ((buffer[1] & 0xff) != 0x55) {
                drop(1);
                continue;
            }
            int total = ((buffer[2] & 0xff) | (buffer[3] & 0xff) << 8) + 4;
            if (total < 12 || total > buffer.length) {
                drop(1);
                continue;
            }
            if (buffered < total) {
                return;
            }
            answer(Arrays.copyOf(buffer, total));
            drop(total);
        }
    }

    private void drop(int n) {
        System.arraycopy(buffer, n, buffer, 0, buffered - n);
        buffered -= n;
    }

    private void answer(byte[] frame) {
        int cmd = frame[4] & 0xff;
        if (cmd == 0x03) {
            int sum = 0;
            for (int i = 0; i < frame.length - 2; i++) {
                sum += frame[i] & 0xff;
            }
            if (frame.length == 24 && (sum & 0xffff) == u16(frame, 22)) {
                takeState(frame);
            }
            return;
        }
        if (C2000Comm.calcCRC_16(Arrays.copyOf(frame, frame.length - 2)) != (short) u16(frame, frame.length - 2)) {
            return;
        }
        int address = frame[6] & 0xff;
        switch (cmd) {
            case 0x0F:
                send(reply(frame, Arrays.copyOfRange(cfg, address, address + (frame[7] & 0xff))));
                break;
            case 0x0E:
                writeCfg(address, Arrays.copyOfRange(frame, 10, frame.length - 2));
                break;
            case 0x0A:
                send(reply(frame, testData(frame[8] & 0xff)));
                break;
            case 0x0B:
                send(reply(frame, systemInfo(frame[8] & 0xff)));
                break;
            case 0x01:
                send(reply(frame, Arrays.copyOf(new byte[]{(byte) chipId}, frame[8] & 0xff)));
                break;
            default:
                break;
        }
    }

    private void takeState(byte[] frame) {
        state = frame;
        stateFrames++;
        if (frame[6] == 1) {
            needles++;
        }
        int speed;
        int err;
        int seam;
        synchronized (this) {
            tick();
            speed = rpm;
            err = errors;
            seam = (int) (stitches - seamStart) % 254;
        }
        send(new byte[]{(byte) speed, (byte) (speed >> 8), 0, 0, (byte) err, (byte) (err >> 8), (byte) seam, (byte) 0xAA});
    }

    private void writeCfg(int address, byte[] data) {
        System.arraycopy(data, 0, cfg, address, data.length);
        if (address == 0x2B) {
            synchronized (this) {
                pieces = 0;
            }
        } else if (address == 0x5F) {
            switch (data[0]) {
                case 0x4D:
                    done.add("pin check");
                    synchronized (this) {
                        stitches = Math.floor(stitches);
                    }
                    break;
                case 0x4F:
                    done.add("motor check");
                    break;
                case 0x49:
                    done.add("reset");
                    synchronized (this) {
                        errors = 0;
                    }
                    run(0);
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized byte[] testData(int count) {
        tick();
        byte[] data = new byte[Math.max(count, 74)];
        int seam = (int) (stitches - seamStart);
        int phase = (int) ((stitches - Math.floor(stitches)) * 360 * 4);  // 4 counts a degree (cfg 0x60)
        data[10] = (byte) inputs;
        data[11] = (byte) (rpm == 0 ? 0x08 : 0x04);                       // needle up / down
        put16(data, 22, seam);
        put16(data, 26, voltageRaw);
        put16(data, 28, (int) stitches);
        put16(data, 52, phase);
        put16(data, 70, rpm * 1023 / 4000);                               // pedal
        put16(data, 72, pieces);
        return Arrays.copyOf(data, count);
    }

    /**
     * System info (read 0x0B, count bytes): version at 0, the type's characters (space filled) at
     * the even bytes 6-36, one byte a function flag at 66, 68 .. 80 (bit 7 first); bytes 0-79 are
     * kept plus 0x55.
     */
    private byte[] systemInfo(int count) {
        byte[] data = new byte[Math.max(count, 96)];
        data[0] = (byte) version;
        String type = String.format("%-16s", programType);
        for (int i = 0; i < 16; i++) {
            data[6 + 2 * i] = (byte) type.charAt(i);
        }
        for (int bit = 0; bit < 8; bit++) {
            data[80 - 2 * bit] = (byte) (deviceType >> bit & 1);
        }
        for (int i = 0; i < 80; i++) {
            data[i] += 0x55;
        }
        return Arrays.copyOf(data, count);
    }

    /** A reply: the request's header with 02 AA, the data, and the CRC low byte first. */
    private static byte[] reply(byte[] request, byte[] data) {
        byte[] out = new byte[12 + data.length];
        System.arraycopy(request, 0, out, 0, 10);
        out[1] = (byte) 0xAA;
        put16(out, 2, out.length - 4);
        System.arraycopy(data, 0, out, 10, data.length);
        put16(out, out.length - 2, C2000Comm.calcCRC_16(Arrays.copyOf(out, out.length - 2)));
        return out;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    /** Writes bytes to the app, one write a reply so that each arrives whole (BLE: 20 at a time). */
    public synchronized void send(byte[] data) {
        if (gatt != null) {
            for (int i = 0; i < data.length; i += 20) {
                byte[] chunk = Arrays.copyOfRange(data, i, Math.min(i + 20, data.length));
                notifier.setValue(chunk);
                // The app's callback runs right here, on the machine's thread and under its lock,
                // unlike Android, which delivers GATT callbacks on a thread of its own.
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier, chunk);
            }
            return;
        }
        try {
            toApp.write(data);
            toApp.flush();
        } catch (IOException e) {
            // the link is down: the bytes are lost, as on a real link
        }
    }
}

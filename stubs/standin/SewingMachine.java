/*
 * Stand-in for the sewing machine's controller (a device, not rebuilt here). It sits on the
 * classic Bluetooth socket that Robolectric gives the app, keeps its own state and computes each
 * reply from the frames the app sends: the 24-byte state frame (answered with the 8-byte
 * status), read cfg 0x0F, write cfg 0x0E and test data 0x0A. A test or the start sets it running
 * at a speed and can raise error bits.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import gmf.zju.cn.sewingNB.C2000Comm;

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

    public final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream toApp;

    /** Config table: speed at 0 (low byte first), light level at 106, angle divisor code at 0x60. */
    public final byte[] cfg = new byte[256];
    /** The last state frame the app sent (24 bytes), or null before the first. */
    public volatile byte[] state;
    public volatile int needles;          // needle-once requests received
    public volatile int errors;           // error bits as MainActivity decodes them
    public volatile int inputs;           // switch inputs, test data byte 20
    public volatile int voltageRaw = 349; // test data 36-37 (x0.63 V)
    public final List<String> done = Collections.synchronizedList(new ArrayList<>());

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
        // Robolectric hands every createRfcommSocket call the same socket, so this is the app's.
        machine.socket = machine.device.createRfcommSocketToServiceRecord(SPP_UUID);
        machine.toApp = shadowOf(machine.socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(machine.socket).getOutputStreamSink();
        Thread reader = new Thread(() -> machine.listen(fromApp), "SewingMachine");
        reader.setDaemon(true);
        reader.start();
        return machine;
    }

    /** The next connect to the machine is refused. */
    public void refuse() {
        shadowOf(socket).setConnectException(new IOException("connection refused"));
    }

    private void listen(InputStream in) {
        byte[] chunk = new byte[256];
        while (true) {
            try {
                int n = in.read(chunk);
                if (n < 0) {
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
            default:
                break;
        }
    }

    private void takeState(byte[] frame) {
        state = frame;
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

    /** Writes bytes to the app, one write a reply so that each arrives whole. */
    public synchronized void send(byte[] data) {
        try {
            toApp.write(data);
            toApp.flush();
        } catch (IOException e) {
            // the link is down: the bytes are lost, as on a real link
        }
    }
}

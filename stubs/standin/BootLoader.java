/*
 * Stand-in for the boot loader of the controller's TI C2000 DSP (a device, not rebuilt here). The
 * sewing machine stand-in hands it the app's bytes from the baud lock 'A' on, and it answers each
 * step of C2000Comm.downloadProgramHandle from what it gets: it echoes 'A', echoes the first boot
 * loader (an SCI boot table) while reading it to its end, then takes frames (data, command, CRC
 * high byte first, FF FE; an FF inside doubled) and answers in kind: test 0xD0, unlock 0xD4 (the
 * 16-byte key checked against its password; a wrong one gets the result 10, "CSM locked"), chip
 * info 0xD6 (its chip id), flash API 0xD2 (kept at its RAM addresses), API version 0xD7 (the
 * loaded API's first word), erase 0xD1 (the sector kept), program 0xD5 (the data decoded as
 * C2000Comm codes it, kept at its flash addresses) and run (0xD6 once programmed), which ends it.
 */
package standin;

import gmf.zju.cn.sewingNB.C2000Comm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class BootLoader {
    public volatile int chipId = 0x2C;    // the part id: 0x2C F2801, 0x34 F2806 ...
    public volatile int[] password = {0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF};
    public final SortedMap<Long, Integer> ram = Collections.synchronizedSortedMap(new TreeMap<>());
    public final SortedMap<Long, Integer> flash = Collections.synchronizedSortedMap(new TreeMap<>());
    public final List<Integer> erased = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean ran;
    public volatile boolean answersVersion = true;   // false: quiet at the API version query, as after a reset

    private final SewingMachine machine;
    private int stage;                    // 0 baud lock, 1 boot table, 2 frames
    private final ByteArrayOutputStream table = new ByteArrayOutputStream();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean ff;                   // the last byte was an FF

    public BootLoader(SewingMachine machine) {
        this.machine = machine;
    }

    /** The app's bytes; false once the program runs. */
    boolean receive(byte[] data, int len) {
        for (int i = 0; i < len && !ran; i++) {
            int b = data[i] & 0xff;
            if (stage == 0) {
                if (b == 'A') {
                    machine.send(new byte[]{'A'});
                    stage = 1;
                }
            } else if (stage == 1) {
                machine.send(new byte[]{(byte) b});
                table.write(b);
                if (tableEnds(table.toByteArray())) {
                    stage = 2;
                }
            } else if (ff) {
                ff = false;
                if (b == 0xFE) {
                    take(frame.toByteArray());
                    frame.reset();
                } else {
                    frame.write(0xFF);
                }
            } else if (b == 0xFF) {
                ff = true;
            } else {
                frame.write(b);
            }
        }
        return !ran;
    }

    /** Key AA 08, 8 reserved words, the entry point, then blocks (size, address, words) to size 0. */
    private static boolean tableEnds(byte[] t) {
        int at = 22;
        while (at + 2 <= t.length) {
            int size = (t[at] & 0xff) | (t[at + 1] & 0xff) << 8;
            if (size == 0) {
                return true;
            }
            at += 2 + 4 + 2 * size;
        }
        return false;
    }

    private void take(byte[] f) {
        int n = f.length - 3;
        if (n < 0 || C2000Comm.calcCRC_16(Arrays.copyOf(f, n + 1)) != (short) ((f[n + 1] & 0xff) << 8 | f[n + 2] & 0xff)) {
            return;
        }
        byte[] p = Arrays.copyOf(f, n);
        switch (f[n] & 0xff) {
            case 0xD0:
                reply(0xD0);
                break;
            case 0xD4:
                boolean right = true;
                for (int j = 0; j < 8; j++) {
                    right &= (plain(p[2 * j]) << 8 | plain(p[2 * j + 1])) == password[j];
                }
                reply(0xD4, 0, right ? 0 : 10);
                break;
            case 0xD6:
                if (flash.isEmpty()) {
                    reply(0xD6, chipId >> 8, chipId, 0, 0);
                } else {
                    ran = true;
                }
                break;
            case 0xD2:
                keep(ram, (p[0] & 0xff) << 8 | p[1] & 0xff, p, 2, false);
                reply(0xD2, p[0], p[1], 0, 0);
                break;
            case 0xD7:
                int version = ram.isEmpty() ? 0 : ram.get(ram.firstKey());
                if (answersVersion) {
                    reply(0xD7, version >> 8, version);
                }
                break;
            case 0xD1:
                erased.add(p[1] & 0xff);
                reply(0xD1, 0, 0);
                break;
            case 0xD5:
                keep(flash, (long) (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | p[3] & 0xff, p, 4, true);
                reply(0xD5, p[0], p[1], p[2], p[3], 0, 0);
                break;
            default:
                break;
        }
    }

    /** C2000Comm sends program bytes as ~b + 0x38 (EncryptMethod.encryptInt): undone here. */
    private static int plain(byte coded) {
        return ~((coded & 0xff) - 0x38) & 0xff;
    }

    /** Words, high byte first, from p[from] on, at address, address + 1 ... */
    private static void keep(SortedMap<Long, Integer> memory, long address, byte[] p, int from, boolean coded) {
        for (int i = from; i + 1 < p.length; i += 2) {
            int hi = coded ? plain(p[i]) : p[i] & 0xff;
            int lo = coded ? plain(p[i + 1]) : p[i + 1] & 0xff;
            memory.put(address++, hi << 8 | lo);
        }
    }

    /** Data and command, the CRC high byte first, each FF doubled, then FF FE. */
    private void reply(int cmd, int... data) {
        byte[] body = new byte[data.length + 3];
        for (int i = 0; i < data.length; i++) {
            body[i] = (byte) data[i];
        }
        body[data.length] = (byte) cmd;
        short crc = C2000Comm.calcCRC_16(Arrays.copyOf(body, data.length + 1));
        body[data.length + 1] = (byte) (crc >> 8);
        body[data.length + 2] = (byte) crc;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : body) {
            out.write(b);
            if (b == (byte) 0xFF) {
                out.write(0xFF);
            }
        }
        out.write(0xFF);
        out.write(0xFE);
        machine.send(out.toByteArray());
    }
}

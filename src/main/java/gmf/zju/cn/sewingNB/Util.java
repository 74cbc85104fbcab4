/*
 * Builds the configuration-write frame sent to the machine, and turns raw bytes into spaced hex
 * text for logging.
 */
package gmf.zju.cn.sewingNB;

/**
 * 帧构建与日志用的工具方法。
 */
public class Util {

    /**
     * 写配置帧：02 55, 长度(总长-4，低字节在前), 命令0x0E, 00, 地址, 字节数, 00 00, 数据, CRC16(低字节在前)
     */
    public static byte[] wrCfgCommandLine(byte[] data, int address) {
        byte[] frame = new byte[12 + data.length];
        frame[0] = 0x02;
        frame[1] = 0x55;
        // The length field counts the whole frame less 4. For example, 2 data bytes give a 14-byte
        // frame, so the field holds 10, sent as 0x0A 0x00.
        frame[2] = (byte) ((frame.length - 4) & 0xff);
        frame[3] = (byte) (((frame.length - 4) & 0xff00) >> 8);
        frame[4] = Constant.CMDCODE_WRITECFG;
        frame[5] = 0x00;
        frame[6] = (byte) address;
        frame[7] = (byte) data.length;
        System.arraycopy(data, 0, frame, 10, data.length);
        // Bytes 8 and 9 stay zero from array initialisation. The CRC covers every byte before the
        // last two, zeros included.
        short crc = CRC16.CRC_16(frame, 0, frame.length - 2);
        frame[frame.length - 2] = (byte) (crc & 0x00ff);
        frame[frame.length - 1] = (byte) ((crc & 0xff00) >> 8);
        return frame;
    }

    /**
     * 将前length个字节转为十六进制文本，如 "02 55 08"
     */
    public static String byte2Str(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            // Masking with 0xff keeps a negative byte to two digits, so (byte)0x80 prints "80".
            // trim then drops the final space.
            sb.append(String.format("%02X ", data[i] & 0xff));
        }
        return sb.toString().trim();
    }
}

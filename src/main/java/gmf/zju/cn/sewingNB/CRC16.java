/*
 * Computes a CRC16 over buf[start, start+length) by copying that range and passing it to
 * C2000Comm.calcCRC_16; dCRC_16 is the same call.
 */
package gmf.zju.cn.sewingNB;

import java.util.Arrays;

/**
 * CRC16校验，与C2000Comm.calcCRC_16相同（BccTable1查表），对数组的一段计算。
 */
public class CRC16 {

    public static short CRC_16(byte[] buf, int start, int length) {
        return C2000Comm.calcCRC_16(Arrays.copyOfRange(buf, start, start + length));
    }

    public static short dCRC_16(byte[] buf, int start, int length) {
        return CRC_16(buf, start, length);
    }
}

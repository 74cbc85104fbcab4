/*
 * Pairs one frame's bytes with the flash address that ParseEarseSections maps to a sector.
 */
package gmf.zju.cn.sewingNB;

/**
 * 帧数据结构：flash地址与数据
 */

public class ParseFrameDataStruct {
    public byte[] data;
    public long addr;
}

/*
 * Works out which flash sectors of a given chip have to be erased for a list of frames, and how
 * many there are. getFlashSection sends each frame's address through getFlashSectionFromAddr,
 * which picks the address map for the chip type, and ORs the resulting one-bit masks together;
 * SECTIONA is bit 0 and SECTIONH is bit 7. getFlashSectionsNum counts the set bits of such a mask,
 * looking only at the lowest MAX_SECTIONS_NUM bits. A -1 from any lookup stops the scan and is
 * passed back unchanged.
 */
package gmf.zju.cn.sewingNB;

import android.util.Log;

import java.util.ArrayList;

public class ParseEarseSections {
    public final static String TAG = "ParseEarseSections";

    public final static int SECTIONA = 1 << 0;//0b00000001
    public final static int SECTIONB = 1 << 1;//0b00000010
    public final static int SECTIONC = 1 << 2;//0b00000100
    public final static int SECTIOND = 1 << 3;//0b00001000
    public final static int SECTIONE = 1 << 4;//0b00010000
    public final static int SECTIONF = 1 << 5;//0b00100000
    public final static int SECTIONG = 1 << 6;//0b01000000
    public final static int SECTIONH = 1 << 7;//0b10000000
    /**
     * Public and not final, so other code can change how many low bits getFlashSectionsNum counts.
     * With 4, only SECTIONA to SECTIOND are counted.
     */
    public static int MAX_SECTIONS_NUM = 4;

    /*
     * 获取需要擦除的flash扇区数量
     * @param[in] sections 需要操作的扇区整型变量，每一位表示一个扇区，
     *                     1表示需要，0表示不需要
     * @return flash扇区数量（只统计低MAX_SECTIONS_NUM位）
     * */
    public int getFlashSectionsNum(int sections) {
        int num = 0;
        // Example with MAX_SECTIONS_NUM at 4: sections = 0x83 (SECTIONH, SECTIONB, SECTIONA) tests
        // bits 0 to 3, finds bits 0 and 1 set and returns 2, because bit 7 lies outside the range.
        // An input of -1 has every bit set and gives 4.
        for (int i = 0; i < MAX_SECTIONS_NUM; i++) {
            if (((1 << i) & sections) != 0) {
                num++;
            }
        }
        return num;
    }

    /*
     * 获取需要擦除的flash扇区号
     * @param[in] type 型号
     * @param[in] frameList 帧数据列表
     * @return 需要操作的扇区整型变量，地址错误时返回负值
     * */
    public int getFlashSection(int type, ArrayList<ParseFrameDataStruct> frameList){
        int size = frameList.size();
        int section = 0;
        // An empty list returns 0. Frames in the same sector set the same bit, so duplicates add
        // nothing. For example, two 28035 frames at 0x3F6010 and 0x3F4020 give SECTIONA | SECTIONB
        // = 0x03.
        for (int i = 0; i < size; i++){
            int sect = getFlashSectionFromAddr(type, frameList.get(i).addr);
            // The first address outside the chip's map returns -1 at once and drops the bits
            // gathered so far. The logs show the type and the address, both in decimal.
            if (sect < 0){
                Log.e("ERROR ADDR", type + "地址错误");
                Log.e("ERROR ADDR", frameList.get(i).addr + "");
                MyLog.e(TAG, "从帧数据地址获取flash扇区信息失败");
                return sect;
            }
            section |= sect;
        }
        return section;
    }

    /*
     * 从地址获取所在的section号
     * @param[in] type 型号
     * @param[in] addr flash地址
     * @return section号，未知型号返回-1
     * */
    private int getFlashSectionFromAddr(int type, long addr){
        int section = -1;
        // Six types have a map, and 2806 shares the 2802 map while 28030 shares the 2801 map. Any
        // other type falls through the empty default and keeps -1.
        switch (type){
            case DeviceList.TMS320F28031:{
                section = get28031Section(addr);
                break;
            }
            case DeviceList.TMS320F2801:{
                section = get2801Section(addr);
                break;
            }
            case DeviceList.TMS320F2802:{
                section = get2802Section(addr);
                break;
            }
            case DeviceList.TMS320F2806:{
                section = get2802Section(addr);
                break;
            }
            case DeviceList.TMS320F28030:{
                section = get2801Section(addr);
                break;
            }
            case DeviceList.TMS320F28035:{
                section = get28035Section(addr);
                break;
            }
            default:
        }
        return section;
    }

    /*
     * 获取28035需要擦除的扇区
     * @param[in] addr flash地址
     * @return 其他：正常，-1：错误
     * */
    private int get28035Section(long addr){
        // Eight sectors of 0x2000 addresses each cover 0x3E8000 to 0x3F7FFF, with SECTIONH at the
        // lowest block and SECTIONA at the top. For example, 0x3EB123 lies in 0x3EA000-0x3EBFFF
        // and returns SECTIONG = 0x40. An address below or above that span returns -1.
        long address = addr;
        //address 与指定地址对比，落在哪个范围就返回相应的扇区
        if (address >= 0x3E8000 && address <= 0x3E9FFF) {
            return SECTIONH;
        }
        if (address >= 0x3EA000 && address <= 0x3EBFFF) {
            return SECTIONG;
        }
        if (address >= 0x3EC000 && address <= 0x3EDFFF) {
            return SECTIONF;
        }
        if (address >= 0x3EE000 && address <= 0x3EFFFF) {
            return SECTIONE;
        }
        if (address >= 0x3F0000 && address <= 0x3F1FFF) {
            return SECTIOND;
        }
        if (address >= 0x3F2000 && address <= 0x3F3FFF) {
            return SECTIONC;
        }
        if (address >= 0x3F4000 && address <= 0x3F5FFF) {
            return SECTIONB;
        }
        if (address >= 0x3F6000 && address <= 0x3F7FFF) {
            return SECTIONA;
        }

        return -1;
    }


    /*
     * 获取2801需要擦除的扇区
     * @param[in] addr flash地址
     * @return 其他：正常，-1：错误
     * */
    private int get2801Section(long addr){
        // Four sectors of 0x1000 addresses cover 0x3F4000 to 0x3F7FFF, with SECTIOND lowest. For
        // example, 0x3F5800 returns SECTIONC = 0x04, while 0x3F3FFF is out of range and returns
        // -1.
        long address = addr;
        //address 与指定地址对比，落在哪个范围就返回相应的扇区
        if (address >= 0x3F4000 && address <= 0x3F4FFF) {
            return SECTIOND;
        }
        if (address >= 0x3F5000 && address <= 0x3F5FFF) {
            return SECTIONC;
        }
        if (address >= 0x3F6000 && address <= 0x3F6FFF) {
            return SECTIONB;
        }
        if (address >= 0x3F7000 && address <= 0x3F7FFF) {
            return SECTIONA;
        }

        return -1;
    }

    /*
     * 获取2802需要擦除的扇区
     * @param[in] addr flash地址
     * @return 其他：正常，-1：错误
     * */
    private int get2802Section(long addr){
        // Four sectors of 0x2000 addresses cover 0x3F0000 to 0x3F7FFF, with SECTIOND lowest. For
        // example, 0x3F2000, the first address of its block, returns SECTIONC = 0x04.
        long address = addr;
        //address 与指定地址对比，落在哪个范围就返回相应的扇区
        if (address >= 0x3F0000 && address <= 0x3F1FFF) {
            return SECTIOND;
        }
        if (address >= 0x3F2000 && address <= 0x3F3FFF) {
            return SECTIONC;
        }
        if (address >= 0x3F4000 && address <= 0x3F5FFF) {
            return SECTIONB;
        }
        if (address >= 0x3F6000 && address <= 0x3F7FFF) {
            return SECTIONA;
        }

        return -1;
    }

    /*
     * 获取28031需要擦除的扇区
     * @param[in] addr flash地址
     * @return 其他：正常，-1：错误
     * */
    private int get28031Section(long addr) {
        // Eight sectors of 0x1000 addresses cover 0x3F0000 to 0x3F7FFF, with SECTIONH lowest and
        // SECTIONA at 0x3F7000-0x3F7FFF. For example, 0x3F4ABC returns SECTIOND = 0x08.
        long address = addr;
        //address 与指定地址对比，落在哪个范围就返回相应的扇区
        if (address >= 0x3F0000 && address <= 0x3F0FFF) {
            return SECTIONH;
        }
        if (address >= 0x3F1000 && address <= 0x3F1FFF) {
            return SECTIONG;
        }
        if (address >= 0x3F2000 && address <= 0x3F2FFF) {
            return SECTIONF;
        }
        if (address >= 0x3F3000 && address <= 0x3F3FFF) {
            return SECTIONE;
        }
        if (address >= 0x3F4000 && address <= 0x3F4FFF) {
            return SECTIOND;
        }
        if (address >= 0x3F5000 && address <= 0x3F5FFF) {
            return SECTIONC;
        }
        if (address >= 0x3F6000 && address <= 0x3F6FFF) {
            return SECTIONB;
        }
        if (address >= 0x3F7000 && address <= 0x3F7FFF) {
            return SECTIONA;
        }

        return -1;
    }
}

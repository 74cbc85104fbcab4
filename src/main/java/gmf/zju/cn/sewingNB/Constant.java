/*
 * Shared constants with no state of their own: connection states, handler message codes, byte
 * codes for the device link, storage folders, the server-address property, and stored-setting
 * keys, each paired with a default. Because they sit in an interface, every member is implicitly
 * public static final.
 */
package gmf.zju.cn.sewingNB;

public interface Constant {
    //共公常量定义
    String TOAST = "toast";
    /**
     * The four connection states run from 0 to 3, so code can compare or switch on them, and
     * STATE_DISCONNECTED matches the zero an int field holds before it is set.
     */
    int STATE_LISTEN = 3;     // listening for incoming connections
    int STATE_CONNECTED = 2;  // now connected to a remote device
    int STATE_CONNECTING = 1; // now initiating an outgoing connection
    int STATE_DISCONNECTED = 0;    // we're doing nothing

    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_WS = 7;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    //蓝牙连接时接收数据
    byte RECEIVE_BLOCK = 0x00;
    byte RECEIVE_STATE = 0x01;
    byte RECEIVE_SYNC = 0x02;

    //蓝牙连接时发送数据所用常量定义
    byte CMDCODE_READRAM = 0x01;
    byte CMDCODE_WRITERAM = 0x02;
    byte CMDCODE_READREG = 0x03;
    byte CMDCODE_READROM = 0x07;
    byte CMDCODE_WRITEROM = 0x06;
    byte CMDCODE_TestData = 0x0A;
    byte CMDCODE_WRITECFG = 0x0E;
    byte CMDCODE_READCFG = 0x0F;
    byte CMDCODE_READSYSINFO = 0x0B;
    byte CMDCODE_SysCommand = 0x08;
    /**
     * The four READCFG values step by 2: 0x96, 0x98, 0x9A and 0x9C, which are 150 to 156 in
     * decimal. They are ints rather than bytes, because a byte field could not take a value above
     * 0x7F without a cast.
     */
    int READCFG0 = 0x96;
    int READCFG2 = 0x98;
    int READCFG4 = 0x9A;
    int READCFG6 = 0x9C;
    int MaxFixedStitchPattern = 3;

    String DEVICE_NAME = "device_name";

    //文件存储地址
    String APK_FILE_PATH = "/sdcard/Sewing/apks";
    String DOWNLOAD_FILE_PATH = "/sdcard/Sewing/CfgFiles/";//该文件夹里存储下载的配置文件
    String DATA_FILE_PATH = "/sdcard/Sewing/DataFiles/";
    String QQ_FILE_PATH = "/sdcard/tencent/QQfile_recv/";
    String QQ_FILE_PATH2 = "/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/";
    String WECHAT_FILE_PATH = "/sdcard/tencent/MicroMsg/Download/";

    //下载服务器地址：系统属性 sewingNB.server，默认为下面的地址
    String SERVER_ADDRESS_key = "sewingNB.server";
    String SERVER_ADDRESS_default = "203.0.113.10";

    /**
     * From here on, each X_key string names a setting and is paired with the X_default of the same
     * prefix. Each key's text equals its constant's prefix, which keeps the keys distinct.
     */
    String Auto_key = "Auto";
    boolean Auto_default = false;
    String RunningMode_key = "RunningMode";
    int RunningMode_default = 0;

    //自由模式相关信息存储
    String Free_StartBacktackOnce_key = "Free_StartBacktackOnce";
    boolean Free_StartBacktackOnce_default = false;
    String Free_StartBacktackTwice_key = "Free_StartBacktackTwice";
    boolean Free_StartBacktackTwice_default = true;
    String Free_EndBacktackOnce_key = "Free_EndBacktackOnce";
    boolean Free_EndBacktackOnce_default = false;
    String Free_EndBacktackTwice_key = "Free_EndBacktackTwice";
    boolean Free_EndBacktackTwice_default = true;
    String Free_A_key = "Free_A";
    int Free_A_default = 3;
    String Free_B_key = "Free_B";
    int Free_B_default = 3;
    String Free_C_key = "Free_C";
    int Free_C_default = 3;
    String Free_D_key = "Free_D";
    int Free_D_default = 3;


    //pMode模式相关信息存储
    String PMode_StartBacktackOnce_key = "PMode_StartBacktackOnce";
    boolean PMode_StartBacktackOnce_default = false;
    String PMode_StartBacktackTwice_key = "PMode_StartBacktackTwice";
    boolean PMode_StartBacktackTwice_default = true;
    String PMode_EndBacktackOnce_key = "PMode_EndBacktackOnce";
    boolean PMode_EndBacktackOnce_default = false;
    String PMode_EndBacktackTwice_key = "PMode_EndBacktackTwice";
    boolean PMode_EndBacktackTwice_default = true;
    /**
     * PMode_P1_default and PMode_P2_default have no key of their own, unlike the other defaults
     * here.
     */
    String PMode_P_key = "PMode_P";
    int PMode_P_default = 0;
    int PMode_P1_default = 15;
    int PMode_P2_default = 15;
    String PMode_A_key = "PMode_A";
    int PMode_A_default = 3;
    String PMode_B_key = "PMode_B";
    int PMode_B_default = 3;
    String PMode_C_key = "PMode_C";
    int PMode_C_default = 3;
    String PMode_D_key = "PMode_D";
    int PMode_D_default = 3;

    //SevenSeg模式相关信息存储
    String SevenSeg_StartBacktackOnce_key = "SevenSeg_StartBacktackOnce";
    boolean SevenSeg_StartBacktackOnce_default = false;
    String SevenSeg_StartBacktackTwice_key = "SevenSeg_StartBacktackTwice";
    boolean SevenSeg_StartBacktackTwice_default = true;
    String SevenSeg_EndBacktackOnce_key = "SevenSeg_EndBacktackOnce";
    boolean SevenSeg_EndBacktackOnce_default = false;
    String SevenSeg_EndBacktackTwice_key = "SevenSeg_EndBacktackTwice";
    boolean SevenSeg_EndBacktackTwice_default = true;
    /**
     * SevenSeg carries eight numbers, A to H, against four for Free; E and F default to 15, and G
     * and H to 0.
     */
    String SevenSeg_A_key = "SevenSeg_A";
    int SevenSeg_A_default = 3;
    String SevenSeg_B_key = "SevenSeg_B";
    int SevenSeg_B_default = 3;
    String SevenSeg_C_key = "SevenSeg_C";
    int SevenSeg_C_default = 3;
    String SevenSeg_D_key = "SevenSeg_D";
    int SevenSeg_D_default = 3;
    String SevenSeg_E_key = "SevenSeg_E";
    int SevenSeg_E_default = 15;
    String SevenSeg_F_key = "SevenSeg_F";
    int SevenSeg_F_default = 15;
    String SevenSeg_G_key = "SevenSeg_G";
    int SevenSeg_G_default = 0;
    String SevenSeg_H_key = "SevenSeg_H";
    int SevenSeg_H_default = 0;

    //FourSeg模式相关信息存储
    String FourSeg_StartBacktackOnce_key = "FourSeg_StartBacktackOnce";
    boolean FourSeg_StartBacktackOnce_default = false;
    String FourSeg_StartBacktackTwice_key = "FourSeg_StartBacktackTwice";
    boolean FourSeg_StartBacktackTwice_default = true;
    String FourSeg_EndBacktackOnce_key = "FourSeg_EndBacktackOnce";
    boolean FourSeg_EndBacktackOnce_default = false;
    String FourSeg_EndBacktackTwice_key = "FourSeg_EndBacktackTwice";
    boolean FourSeg_EndBacktackTwice_default = true;
    /**
     * FourSeg also has A to H, but here all of E to H default to 15.
     */
    String FourSeg_A_key = "FourSeg_A";
    int FourSeg_A_default = 3;
    String FourSeg_B_key = "FourSeg_B";
    int FourSeg_B_default = 3;
    String FourSeg_C_key = "FourSeg_C";
    int FourSeg_C_default = 3;
    String FourSeg_D_key = "FourSeg_D";
    int FourSeg_D_default = 3;
    String FourSeg_E_key = "FourSeg_E";
    int FourSeg_E_default = 15;
    String FourSeg_F_key = "FourSeg_F";
    int FourSeg_F_default = 15;
    String FourSeg_G_key = "FourSeg_G";
    int FourSeg_G_default = 15;
    String FourSeg_H_key = "FourSeg_H";
    int FourSeg_H_default = 15;

    //Fixed模式相关信息存储
    String Fixed_StartBacktackOnce_key = "Fixed_StartBacktackOnce";
    boolean Fixed_StartBacktackOnce_default = false;
    String Fixed_StartBacktackTwice_key = "Fixed_StartBacktackTwice";
    boolean Fixed_StartBacktackTwice_default = true;
    String Fixed_EndBacktackOnce_key = "Fixed_EndBacktackOnce";
    boolean Fixed_EndBacktackOnce_default = false;
    String Fixed_EndBacktackTwice_key = "Fixed_EndBacktackTwice";
    boolean Fixed_EndBacktackTwice_default = true;
    /**
     * Fixed stops at E, five numbers in all, with E defaulting to 15 like the upper FourSeg
     * values.
     */
    String Fixed_A_key = "Fixed_A";
    int Fixed_A_default = 3;
    String Fixed_B_key = "Fixed_B";
    int Fixed_B_default = 3;
    String Fixed_C_key = "Fixed_C";
    int Fixed_C_default = 3;
    String Fixed_D_key = "Fixed_D";
    int Fixed_D_default = 3;
    String Fixed_E_key = "Fixed_E";
    int Fixed_E_default = 15;

    //Continual模式相关信息存储
    String Con_A_key = "Con_A";
    int Con_A_default = 3;
    String Con_B_key = "Con_B";
    int Con_B_default = 3;
    String Con_D_key = "Con_D";
    int Con_D_default = 3;

    /**
     * These five flags carry no mode prefix, so one value serves every mode; only Trim defaults to
     * true.
     */
    String StopPos_key = "StopPos";
    boolean StopPos_default = false;
    String SoftStart_key = "SoftStart";
    boolean SoftStart_default = false;
    String FootUpInter_key = "FootUpInter";
    boolean FootUpInter_default = false;
    String FootUpTrim_key = "FootUpTrim";
    boolean FootUpTrim_default = false;
    String Trim_key = "Trim";
    boolean Trim_default = true;
}

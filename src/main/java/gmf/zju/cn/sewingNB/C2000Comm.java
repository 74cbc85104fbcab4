/*
 * Downloads a program image over a Bluetooth link into a C2000-family chip, and separately reads
 * device and chip information through a second framing. Two threads cooperate. A DownloadThread
 * runs downloadProgramHandle through a fixed chain of stages, and a ReadThread runs
 * readAndAnalyseData, sending each incoming block to the analyser chosen by the current command
 * state. For each request the sender sets mAnswer to ANSWER_NONE, writes a frame and waits on
 * mAnswer with a timeout. The analyser then sets ANSWER_DENY or ANSWER_OK and calls notifyAll.
 * mSendState gates the whole exchange: new requests are refused while it is STATE_SENDING, and the
 * reader drops data unless it is STATE_SENDING. Progress and results go to the UI only as Handler
 * messages.
 */
package gmf.zju.cn.sewingNB;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * C2000 下载程序功能类
 * <p>
 * 本类管理多种函数及线程之间的协调 （1）下载功能的线程 （2）蓝牙数据接收线程
 **/

public class C2000Comm {
    /**
     * 调试开关
     **/
    private static final boolean D = true;

    /*
     * 调试信息设定
     */
    private static final String TAG = "C2000Comm"; // 调试信息标识符

    private static final String STRING_SEND_OK = ""; // 下载成功信息提示
    private static final String STRING_SEND_FAILED = ""; // 下载失败信息提示
    private static final String STRING_SNED_ERROR = ""; // 下载遇到错误信息提示

    /**
     * 常用的命令信息
     **/
    private static final String INFO_CMD_INFO = "序列号命令发送"; // 序列号命令信息
    private static final String DOWNLOAD_CMD_INFO = "下载命令发送"; // 下载命令信息
    private static final String SYN_CMD_INFO = "同步命令发送"; // 同步命令信息
    private static final String CHECK_CMD_INFO = ""; // 检测命令信息
    private static final String EARSE_CMD_INFO = "擦除命令发送"; // 擦除命令信息

    /**
     * 下载发送过程通知静态常量
     **/
    private static final int SENDING_NONE_CMD = 0; // 无发送命令
    /**
     * Command-state codes that the download thread sets before writing a frame; readAndAnalyseData
     * switches on them to choose an analyser. SENDING_NONE_CMD has no case, so replies are dropped
     * until a stage sets one of these codes.
     */
    private static final int SENDING_LOCK_AUTO_BUAD_CMD = 1; // 发送锁波特率命令
    private static final int SENDING_FIRST_BOOT_CMD = 2; // 发送第一阶段引导代码命令
    private static final int SENDING_TEST_CMD = 3; // 发送测试第一阶段引导代码命令
    private static final int SENDING_CHIP_INFO_CMD = 4; // 发送检测芯片信息命令
    private static final int SENDING_UNLOCK_SECURITY_CMD = 5; // 发送解锁加密区命令
    private static final int SENDING_SECOND_FLASH_API_BOOT_CMD = 6; // 发送Flash API引导代码命令
    private static final int SENDING_FLASH_API_INFO_CMD = 7; // 发送Flash API信息命令
    private static final int SENDING_EARSE_FLASH_CMD = 8; // 发送擦除Flash命令
    private static final int SENDING_DOWNLOAD_PROGRAM_CMD = 9; // 发送下载应用程序命令

    private static final int CHECK_CHIP_TYPE_CMD = 10; // 检测芯片型号命令
    /**
     * getAllRecvData collapses doubled 0xFF bytes only when the state is below SET_PARA104105_CMD.
     * States 0 to 10 therefore get unstuffing and 11 to 14 get raw bytes, so any new boot-protocol
     * state must keep a value below 11.
     */
    private static final int SET_PARA104105_CMD = 11; // 设置104,105参数命令
    private static final int GET_PARA104105_CMD = 12; // 获取104,105参数命令
    private static final int GET_PROGRAME_VERSION_CMD = 13; // 获取程序版本命令
    private static final int GET_DEVICE_INFO = 14; // 获取设备信息命令

    /**
     * 发送接收延时及重发次数设定
     **/
    public static final int WAIT_TIME = 2000; // 超时时间为两秒
    /**
     * RESEND_NUM bounds only the baud-lock retries in lockAutoBuad. WAIT_TIME is the per-reply
     * wait in milliseconds for most stages; earseFlash waits twice as long and lockAutoBuad waits
     * 1000 ms.
     */
    public static final int RESEND_NUM = 10; // 重发数据的次数

    /**
     * 发送数据状态，在发送完毕前不能开始下一次任务
     **/
    private static final int STATE_SENDING = 0; // 正在进行发送
    /**
     * mSendState starts at STATE_SENDED so that the first checkCommStatus passes. Every exit from
     * downloadProgramHandle and getDeviceInfo must restore STATE_SENDED, or later requests are
     * refused for good.
     */
    private static final int STATE_SENDED = 1; // 发送完毕
    private int mSendState = STATE_SENDED;
    /**
     * 现在正在发送命令的状态
     **/
    private int mSendCMDState;
    /**
     * 第一阶段引导代码发送缓冲
     **/
    private byte[] mFirstBootSendBuf;
    /**
     * Fill count of mFirstBootSendBuf for the current chunk. The download thread writes it and
     * analyseFirstBootRecv reads it to know how many echoed bytes to expect, so it must be set
     * before the chunk is written.
     */
    private int mFirstBootSendBufLen;

    /**
     * 定义无等待锁、等待锁标识
     **/
    private static final int IS_WAITING = 0; // 处于等待状态
    private static final int NOT_WAIT = 1; // 处于非等待状态
    /**
     * Handshake flag used only while programming. The download thread sets IS_WAITING inside the
     * mAnswer monitor just before wait(), and analyseDownloadProgramCMD polls for that value
     * before calling notifyAll.
     */
    private int synSignal = NOT_WAIT;

    /**
     * 定义第一阶段引导代码的最大长度
     **/
    private static final int MAX_FIRST_BOOT_SEND_BUF_LEN = 40;

    /**
     * 定义第一阶段引导代码和第二阶段代码文件位置
     **/
    private static final String BOOT_LOADER_ROOT_PATH = "/sdcard/TIDownloadFile/bootloader/";
    /**
     * Boot image paths are built as BOOT_LOADER_ROOT_PATH plus a baud/chip folder plus one of
     * these names, which begin with a slash. For example, 4800 and 28035 give root +
     * "bps4800/28035/FirstBoot.hex".
     */
    private static final String FIRST_BOOT_LOADER_NAME = "/FirstBoot.hex";
    private static final String SECOND_BOOT_LOADER_NAME = "/SecondBoot.hex";

    // location of first bootloader file
    private String FIRST_BOOT_LOADER_PATH = null;
    // location of second bootloader file
    private String SECOND_BOOT_LOADER_PATH = null;

    /**
     * 定义与下载主线程有关的变量
     **/
    private Handler mUIHandler; // UI线程的handler
    /**
     * Link used for every write (dwrite) and every blocking read (dread). Its isNeedRead flag is
     * set and cleared by ReadThread.enableRun and ReadThread.cancel.
     */
    private BluetoothConnectService mChatService; // 发送、接收数据使用的设备

    /**
     * At most one reader is kept here; startRead cancels the old one before creating a new one.
     */
    private ReadThread mReadThread; // 用于接收蓝牙数据的线程
    /**
     * Incremented only after programFlash succeeds. checkResult shows the new count once, then
     * copies it into mOldSuccessCount so the count is not repeated.
     */
    private int mSuccessCount = 0; // 记录用户程序成功下载的次数
    private int mOldSuccessCount = 0; // 记录前一次下载成功的次数

    /**
     * Static, so every C2000Comm instance shares it. showDeviceInfo and analyseChipTypeRecv fill
     * it on the reader thread, and getDeviceInfo returns it to its caller.
     */
    private static DeviceInfo deviceInfo = new DeviceInfo();

    private CRC16 mCRC16; // CRC校验及检查对象
    private IntelHexOutFileParser mFileParser; // INTEL格式HEX文件对象
    /**
     * Serves both as the monitor that senders wait on and analysers notify, and as the holder of
     * the reply flag (NONE, OK or DENY) for the frame currently outstanding.
     */
    private AnswerResultClass mAnswer; // 发送命令应答结果对象

    private int mCheckCode = 0; // 校验和
    /**
     * Chip model number, such as 2801 or 28035. It selects the boot image folder, the expected
     * chip IDs in checkChipIDMatch and the erase sector count.
     */
    private int mDevUsing; // 用于保存使用的芯片型号
    private int mBuadUsing; // 用于保存使用的波特率

    /**
     * Loop condition of readAndAnalyseData. It is checked only at the top of each pass, so a
     * reader blocked inside dread stops only after that read returns.
     */
    private boolean readRunFlag = true; // 用于标识是否数据读取线程
    /**
     * Chooses the image source in earseFlash: true parses mSendDataString, false parses the file
     * at mDownloadFile.
     */
    private boolean isFromPrefFile = false;

    /**
     * Needs at least 8 entries; getKey splits each of the first 8 into a high and a low byte to
     * make the 16 key bytes.
     */
    private int[] mSecurityCode; // 存放密码
    private String mDownloadFile; // 用于保存下载文件路径名称
    private String mSendDataString; // 用于保存要发送的数据

    /**
     * Address of the frame just written. checkRecvDataAddr compares the echoed address in the
     * reply with this value, so it must be set before dwrite.
     */
    private long mSendingAddr = 0x00; // 全局变量，以便在收到发送的应答数据时检查发送地址

    /**
     * Written by analyseFlashApiInfoCMD from the first two reply bytes and shown by
     * askFlashApiVersion after an OK reply.
     */
    private int mFlashApiVersion = 0x00; // 全局变量,存储返回的Flash Api版本

    /**
     * 定义用现在发送的引导命令
     **/
    private int sendingCMD;

    /**
     * 锁波特率标识
     */
    private boolean lockbuadflag = false;

    /**
     * Creates the send buffer, the reply flag holder, the hex parser and the CRC helper. It starts
     * no thread; startRead must be called before any stage can receive a reply.
     */
    public C2000Comm(Context aContext, BluetoothConnectService aChatService,
                     Handler aDisplayHandler) {
        mSendCMDState = SENDING_NONE_CMD;
        mFirstBootSendBuf = new byte[MAX_FIRST_BOOT_SEND_BUF_LEN];
        mFirstBootSendBufLen = 0;

        mChatService = aChatService; // 保存聊天服务引用
        mUIHandler = aDisplayHandler; // 保存显示处理器引用

        mAnswer = new AnswerResultClass(); // 建立应答对象
        mFileParser = new IntelHexOutFileParser();
        mCRC16 = new CRC16();
    }

    /**
     * @brief 启动接收数据读取线程 为了提高接收的效率，接收线程和下载线程
     * 采用了两个线程，下载线程应在下载开始时开启，而本线程应该一直打开。
     */
    public void startRead() {
        // Restarts reading: any existing reader is cancelled first, then a fresh ReadThread sets
        // both run flags and begins its loop.
        Log.e("", "startRead");
        if (mReadThread != null) {
            mReadThread.cancel();
            mReadThread = null;
        }

        mReadThread = new ReadThread();
        mReadThread.enableRun();
        mReadThread.start();
    }

    /**
     * @brief 结束接收数据线程
     */
    public void stopRead() {
        // Only clears the run flags. The thread ends after its current dread returns, and the
        // reference is kept.
        if (mReadThread != null) {
            mReadThread.cancel();
        }
    }

    /**
     * @brief 数据接收线程
     */
    private class ReadThread extends Thread {
        /**
         * The whole life of the reader is one call to readAndAnalyseData; the thread ends when
         * that returns, which happens on a negative read or when readRunFlag is false.
         */
        public void run() {
            Log.e("开始读线程：", "读线程在运行");
            readAndAnalyseData();
        }

        /**
         * @brief 启动蓝牙状态读取状态
         */
        public void enableRun() {
            // Must run before start(), otherwise the loop in readAndAnalyseData would exit at
            // once.
            mChatService.isNeedRead = true;
            readRunFlag = true;
        }

        /**
         * Both flags belong to the outer objects, so cancelling one reader also clears the flags
         * that any other reader checks.
         */
        public void cancel() {
            mChatService.isNeedRead = false;
            readRunFlag = false;
            Log.e("C2000Comm", "");
        }
    }

    /**
     * @brief DownloadThread对象启动线程
     */
    private class DownloadThread extends Thread {
        /**
         * Runs the full download sequence once per downloadBlock or downloadBlockFromData call;
         * the thread ends when the sequence finishes or a stage fails.
         */
        public void run() {
            downloadProgramHandle();

        }
    }

    /**
     * 设定发送状态，多线程需要保护
     *
     * @param aState 发送状态，0为正在发送，1为发送完成
     */
    private synchronized void setSendState(int aState) {
        // Synchronized because the download thread writes this value while the reader and the
        // public entry points read it.
        mSendState = aState;

    }

    private synchronized int getSendState() {
        return mSendState;
    }

    /**
     * 设定发送CMD状态
     *
     * @param aState
     */
    private synchronized void setSendCMDState(int aState) {
        mSendCMDState = aState;
    }

    private synchronized int getSendCMDState() {
        return mSendCMDState;
    }

    /**
     * @brief 调用Toast显示
     * <p>
     * 在出现错误时调用
     */
    private void sendToastToUI(String aMsg) {
        // Send a message back to the Application
        Message msg = mUIHandler.obtainMessage(TIDownloaderActivity.MESSAGE_TOAST);
        // Toast text travels under the key "toast" in the message Bundle.
        Bundle bundle = new Bundle();
        bundle.putString("toast", aMsg);
        msg.setData(bundle);
        mUIHandler.sendMessage(msg);
    }

    /**
     * 将下载百分比发送到UI线程
     *
     * @param isDownloadOK  是否下载完成
     * @param downloadLevel 下载的完成进度
     * @param downloadInfo  下载的信息
     */
    private void sendDownloadPercentToUI(boolean isDownloadOK,
                                         int downloadLevel, String downloadInfo) {
        // 发送处理后的结果到主线程
        Message msg = mUIHandler.obtainMessage(TIDownloaderActivity.MESSAGE_DOWNLOAD_PERCENT);
        // arg1 tells the UI whether to dismiss the progress display, and arg2 carries the
        // percentage. Stages send true with 0 when they finish or fail.
        msg.arg1 = (isDownloadOK == true) ? TIDownloaderActivity.PROGRESS_DISMISS_YES : TIDownloaderActivity.PROGRESS_DISMISS_NO;
        msg.arg2 = downloadLevel;
        Bundle bundle = new Bundle();
        bundle.putString("status", downloadInfo);
        msg.setData(bundle);
        mUIHandler.sendMessage(msg);
    }

    /**
     * @param msg
     * @brief 将反馈信息发送到主线程 标识返回的是字符串信息
     */
    private void sendStatusReturnToUI(String msg) {
        // 发送处理后的结果到主线程
        Message msgToUI = mUIHandler.obtainMessage(TIDownloaderActivity.MESSAGE_STATUS_RETURN);
        // Status text travels under the key "status", the same key sendDownloadPercentToUI uses.
        Bundle bundle = new Bundle();
        bundle.putString("status", msg);
        msgToUI.setData(bundle);
        mUIHandler.sendMessage(msgToUI);
    }

    /**
     * 检查发送接收的状态，是否可以执行下载动作
     *
     * @return 正常返回0
     */
    private int checkCommStatus() {
        // 判断是否有其它命令正在进行
        if (getSendState() != STATE_SENDED) {
            // A download already in progress keeps the state at STATE_SENDING, so a second request
            // is refused here instead of interleaving frames.
            sendToastToUI("正在发送上一次命令，请稍等");
            return -1;
        }
        // 判断是否已经有蓝牙连接（2为已连接）
        if (mChatService.getState() != Constant.STATE_CONNECTED) {
            sendToastToUI("");
            return -1;
        }
        return 0;
    }

    /**
     * 设置引导程序的位置
     */
    private void setBootLoaderFilePath(String firstPath, String secondPath) {
        // copy parameter
        FIRST_BOOT_LOADER_PATH = firstPath;
        SECOND_BOOT_LOADER_PATH = secondPath;
    }

    /**
     * 根据芯片型号和波特率构建引导代码位置
     */
    private void buildBootLoaderPath() {
        // Maps the baud rate and chip model to a boot image pair. Any combination not listed
        // leaves the previous paths unchanged, or null before the first match.
        switch (mBuadUsing) {
            case 2400:
                switch (mDevUsing) {
                    case 2801:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/2801" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/2801"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2802:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/2802" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/2802"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2806:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/2806" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/2806"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28030:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/28030" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/28030"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28031:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/28031" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/28031"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28035:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps2400/28035" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps2400/28035"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    default:
                        break;
                }
                break;
            case 4800:
                switch (mDevUsing) {
                    case 2801:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/2801" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/2801"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2802:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/2802" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/2802"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2806:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/2806" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/2806"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28030:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/28030" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/28030"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28031:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/28031" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/28031"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28035:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps4800/28035" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps4800/28035"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    default:
                        break;
                }
                break;
            case 9600:
                switch (mDevUsing) {
                    case 2801:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/2801" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/2801"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2802:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/2802" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/2802"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2806:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/2806" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/2806"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28030:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/28030" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/28030"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28031:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/28031" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/28031"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28035:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps9600/28035" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps9600/28035"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;

                }
                break;
            // The 19200 branch uses folders directly under the root, with no "bps" prefix, for
            // example root + "2801/FirstBoot.hex".
            case 19200:
                switch (mDevUsing) {
                    case 2801:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "2801" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "2801"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2802:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "2802" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "2802"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2806:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "2806" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "2806"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28030:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "28030" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "28030"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28031:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "28031" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "28031"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28035:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "28035" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "28035"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;

                }
                break;
            case 38400:
                switch (mDevUsing) {
                    case 2801:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/2801" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/2801"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2802:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/2802" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/2802"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 2806:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/2806" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/2806"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28030:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/28030" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/28030"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28031:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/28031" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/28031"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                    case 28035:
                        setBootLoaderFilePath(BOOT_LOADER_ROOT_PATH
                                        + "bps38400/28035" + FIRST_BOOT_LOADER_NAME,
                                BOOT_LOADER_ROOT_PATH + "bps38400/28035"
                                        + SECOND_BOOT_LOADER_NAME);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载C2000应用程序
     *
     * @param fileString  下载文件路径
     * @param securityD0  密码
     * @param devUsing    选择的芯片型号
     * @param buadIndexed 波特率选择
     * @return "0"表示成功启动下载进程，"-1"表示有其它命令正在进行中或没有连接
     */
    public int downloadBlock(String fileString, int[] securityD0, int devUsing,
                             int buadIndexed) {
        // Returns as soon as the download thread has started. The results arrive later only as UI
        // messages, and -1 means the link is busy or not connected.
        if (D) {
            MyLog.v("C2000Comm",
                    "-------------------------------------------------");
        }
        if (D) {
            MyLog.v("C2000Comm", "******************start download****************");
        }
        if (D) {
            MyLog.v("C2000Comm",
                    "-------------------------------------------------");
        }

        // 首先检查发送状态
        if (checkCommStatus() < 0) {
            Log.e("error:", "no connection");
            return -1;
        } else {
            Log.e("::::::::::::", ".....");
        }

        // These fields are written before the thread starts and are read by that thread without
        // locking, so they must not change until the download ends.
        mDevUsing = devUsing;
        mBuadUsing = buadIndexed;
        // 由于下载文件有可能发生改变，需要根据芯片型号和波特率重新设定文件
        buildBootLoaderPath();

        mDownloadFile = fileString; // 保存下载文件路径
        isFromPrefFile = false;

        // 保存密码
        mSecurityCode = securityD0;

        // 开启下载主线程
        new DownloadThread().start();

        return 0;
    }

    /**
     * Same as downloadBlock, except the Intel hex text is supplied directly and earseFlash parses
     * it from mSendDataString.
     */
    public int downloadBlockFromData(String fileData, int[] securityD0,
                                     int devUsing, int buadIndexed) {
        if (D) {
            MyLog.v("C2000Comm",
                    "-------------------------------------------------");
        }
        if (D) {
            MyLog.v("C2000Comm", "******************start download****************");
        }
        if (D) {
            MyLog.v("C2000Comm",
                    "-------------------------------------------------");
        }
        // 首先检查发送状态
        if (checkCommStatus() < 0) {
            return -1;
        }

        mDevUsing = devUsing;
        mBuadUsing = buadIndexed;
        // 由于下载文件有可能发生改变，需要根据芯片型号和波特率重新设定文件
        buildBootLoaderPath();

        mSendDataString = fileData;
        isFromPrefFile = true;
        // 保存密码
        mSecurityCode = securityD0;

        // 开启下载主线程
        new DownloadThread().start();

        return 0;
    }

    /**
     * @param retCode 返回结果信息
     * @brief 将反馈信息发送到主线程 本函数封装好了，直接调用即可
     */
    private void checkResult(int retCode, String info) {
        // Reports one stage outcome through two status messages. On failure the second message
        // adds STRING_SEND_FAILED; on success it adds STRING_SEND_OK.
        if (retCode < 0) { // 返回值为失败
            sendStatusReturnToUI(info + "");
            sendStatusReturnToUI(info + STRING_SEND_FAILED + "");
        } else { // 下载成功
            sendStatusReturnToUI(info + "");
            // The success count is appended only when programFlash has raised it since the last
            // report. For example, after the third good download the text ends in 3 once, and
            // later stages report without a number.
            if (mOldSuccessCount != mSuccessCount) {
                mOldSuccessCount = mSuccessCount;
                sendStatusReturnToUI(info + STRING_SEND_OK + mSuccessCount);
            } else {
                sendStatusReturnToUI(info + STRING_SEND_OK);
            }
        }
    }

    /**
     * @return 0为成功
     * @brief 发送锁波特率字符，接收到应答后说明波特率已经被锁定
     * <p>
     *        <summary> 将发送的数据"A"进行发送,监听接收的第一个字符为"A"则说明波特率锁定
     *        </summary>
     */
    private int lockAutoBuad() {
        // Sends the single byte 'A' up to RESEND_NUM (10) times, waiting 1000 ms each time.
        // analyseLockAutoBuadRecv accepts only a one-byte 'A' reply and stops reacting once
        // lockbuadflag is true.
        byte sendData[] = new byte[1];

        sendData[0] = 'A'; // 执行锁定波特率操作

        setSendCMDState(SENDING_LOCK_AUTO_BUAD_CMD); // 设置现在的串口状态为锁定状态

        int retCode = 0;
        // 发送锁定命令
        for (int i = 0; i < RESEND_NUM; i++) {
            // The flag is cleared before every write so that a late reply to an earlier attempt
            // cannot be mistaken for this one.
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
            logDataBuf(sendData, sendData.length, ""); // 打印发送缓冲的数据
            sendStatusReturnToUI("正在波特率锁定..." + String.valueOf(i));
            mChatService.dwrite(sendData, 0, sendData.length);

            // 此处需要阻止并检测等待应答时间
            try {
                synchronized (mAnswer) {
                    mAnswer.wait(1000);// 等待1S
                }
            } catch (Exception e) {
                Log.d(TAG, "");
            }
            // The flag is read after the wait whether the wait was woken or timed out, so a reply
            // that arrived during the wait still counts.
            if (mAnswer.getAnswerFlag() == AnswerResultClass.ANSWER_OK) { // 收到应答标识
                retCode = 0;
                Log.e("", "lockAutoBuad 完成");
                break;
            } else { // 对方无应答
                retCode = -1;
            }
        }
        checkResult(retCode, ""); // 提示下载结果
        return retCode;
    }

    // 第一阶段引导代码的发送包序号
    int bootChunkIndex = 0;

    /**
     * @return 0为成功，-1为失败
     * @brief 加载第一阶段引导代码
     * <p>
     * 将第一阶段引导代码拆分成包，包长为40，依次发送，每包发送后等待接收线程确认回显数据一致
     */
    private int loadFirstBootCode() {
        // Sends the first boot image in raw chunks of up to 40 bytes with no framing. The target
        // echoes each chunk, and analyseFirstBootRecv compares the echo against mFirstBootSendBuf.
        int j, bufLen;
        int retCode = 0;
        // 清空发送序号
        bootChunkIndex = 0;

        AsciiHexOutFileParser bootFileParser = new AsciiHexOutFileParser();
        bufLen = bootFileParser.startBootFileParser(FIRST_BOOT_LOADER_PATH);
        // 文件打开错误或文件类型错误
        if (bufLen == -4096 || bufLen == -4097) {
            sendStatusReturnToUI("打开First Bootloader文件错误！");
            return -1;
        }

        byte[] bootSendArray = bootFileParser.getBootSendArray();

        // 设置现在发送的是第一阶段引导代码
        setSendCMDState(SENDING_FIRST_BOOT_CMD);

        sendStatusReturnToUI("正在发送第一段引导代码...");

        // j only advances inside the fill loop. For a 100-byte image the chunks are 40, 40 and 20
        // bytes, and the progress sent is 40, 80 and 100 percent.
        for (j = 0; j < bufLen; ) {
            mFirstBootSendBufLen = 0;
            // 对发送缓冲区进行填充
            while (mFirstBootSendBufLen < MAX_FIRST_BOOT_SEND_BUF_LEN && j < bufLen) {
                // Locked on this instance while the reader compares the same buffer, so that a
                // byte is not read half-replaced.
                synchronized (this) {
                    mFirstBootSendBuf[mFirstBootSendBufLen++] = bootSendArray[j++];
                }
            }

            // 进行发送操作
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE);
            if (mFirstBootSendBufLen > 0) {

                logDataBuf(mFirstBootSendBuf, mFirstBootSendBufLen, "" + bootChunkIndex++ + "");
                // The write runs on its own short-lived thread, so this thread can enter the wait
                // while the echo is still arriving.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mChatService.dwrite(mFirstBootSendBuf, 0, mFirstBootSendBufLen);
                    }

                }).start();

                Log.e("loadFirstBootCode", "");

                // 此处需要阻止并检测等待应答时间
                try {
                    synchronized (mAnswer) {
                        mAnswer.wait(WAIT_TIME);// 等待2000ms

                    }
                } catch (Exception e) {
                    sendDownloadPercentToUI(true, 0, "");
                    checkResult(-1, "加载boot，exception");
                    Log.e("", "");
                    return -1;
                }
                Log.e("loadFirstBootCode", "");

                // 没有应答标识或者有应答但应答错误，则认为失败
                if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
                    sendDownloadPercentToUI(true, 0, "");
                    checkResult(-1, "");
                    Log.e("", "");
                    return -1;
                }
            }
            // Integer percentage of boot bytes sent so far, j * 100 / bufLen.
            sendDownloadPercentToUI(false, j * 100 / bufLen, ""); // 下载百分比
            Log.e("loadFirstBootCode", "" + bootChunkIndex);
        }
        sendDownloadPercentToUI(true, 0, ""); // 下载百分比
        retCode = 0; // 最终返回状态

        checkResult(retCode, "");

        try {
            Thread.sleep(50);
        } catch (Exception e) {

        }

        return retCode;
    }

    /**
     * @param desBuf     要存放引导命令的数据缓存
     * @param sourceBuf  组合好的发送命令数组
     * @param sourceSize 组合好的数据总长度
     * @return 实际发送的长度
     * @brief 对命令数组中的0xff进行扩展，并添加帧结束标志
     */
    private int extensionSendFrame(byte[] desBuf, byte[] sourceBuf,
                                   int sourceSize) {
        // Copies all but the last two source bytes, doubling each 0xFF, then writes fresh end
        // codes. For example, 12 FF D0 C1 C2 + end codes becomes 12 FF FF D0 C1 C2 + end codes,
        // which is 8 bytes instead of 7.
        int i, j;
        // The last two source bytes are the end codes that buildFrame placed. Skipping them keeps
        // the terminator from being stuffed.
        for (i = 0, j = 0; i < sourceSize - 2; i++) {
            desBuf[j++] = sourceBuf[i];
            // 对其中的0xff扩展为连续两个0xff
            if (sourceBuf[i] == ((byte) 0xff)) {
                desBuf[j++] = (byte) 0xff;
            }
        }
        // 添加帧的结束标志
        desBuf[j++] = C2000FrameStruct4CodeSkin.END_CODE1;
        desBuf[j++] = C2000FrameStruct4CodeSkin.END_CODE2;

        return j;
    }

    /**
     * @param desBuf  要存放引导命令的数据缓存
     * @param bufLen  组合命令使用的临时数组长度
     * @param cmd     字符命令
     * @param paraBuf 参数数组
     * @param dataBuf 数据包数据数组
     * @return 扩展后的发送长度
     * @brief 将参数、数据、命令字、校验和及帧结束标志装配成数组，再进行0xff的扩展
     */
    private int buildFrame(byte[] desBuf, int bufLen, byte cmd,
                           byte[] paraBuf, byte[] dataBuf) {
        // Assembles para, data, cmd, CRC high byte, CRC low byte and the two end codes, then
        // stuffs the result. bufLen must be at least para + data + 5. For example, a bare command
        // uses MIN_EMPTY_CMD_LEN and occupies 5 source bytes.
        byte[] sourceBuf = new byte[bufLen];
        int i, j;

        for (i = 0, j = 0; paraBuf != null && i < paraBuf.length; i++) {
            sourceBuf[j++] = paraBuf[i];
        }
        for (i = 0; dataBuf != null && i < dataBuf.length; i++) {
            sourceBuf[j++] = dataBuf[i];
        }
        // 添加命令字节
        sourceBuf[j++] = cmd;

        // 添加校验和
        short cksum = mCRC16.dCRC_16(sourceBuf, 0, j);

        // The CRC covers only para, data and cmd, that is the j bytes before it. It is stored high
        // byte first, which is the order getAndCheckCRC expects in replies.
        sourceBuf[j++] = (byte) (cksum >> 8);
        sourceBuf[j++] = (byte) (cksum & 0xff);

        // 添加帧的结束标志
        sourceBuf[j++] = C2000FrameStruct4CodeSkin.END_CODE1;
        sourceBuf[j++] = C2000FrameStruct4CodeSkin.END_CODE2;

        // 将要发送的数据桢进行扩展
        i = extensionSendFrame(desBuf, sourceBuf, j);

        return i;
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 第一阶段引导代码测试函数
     * <p>
     * （0xd0）（2字节校验和，高字节在前）（0xFF）（0xFE）
     */
    private int testFirstBootLoader() {
        // Sends the test frame twice. Both replies must come back OK; the first failure stops the
        // loop and the stage returns -1.
        int retCode = 0; // 返回状态
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_EMPTY_CMD_LEN]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度

        // 构造帧
        sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MIN_EMPTY_CMD_LEN, C2000FrameStruct4CodeSkin.CMD_TEST, null, null);

        // 设置发送命令状态
        setSendCMDState(SENDING_TEST_CMD);

        // 发送两次测试命令，任一次没有正确应答则失败
        for (int i = 0; i < 2; i++) {
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
            logDataBuf(sendBuf, sendLen, "测试第一段boot：");
            mChatService.dwrite(sendBuf, 0, sendLen);

            // 此处需要阻止并检测等待应答时间
            try {
                synchronized (mAnswer) {
                    mAnswer.wait(WAIT_TIME);// 等待两秒
                }
            } catch (Exception e) {
                Log.d(TAG, "");
            }
            if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) { // 对方无应答
                retCode = -1;
                break;
            }
        }

        // 最后检查反馈结果
        checkResult(retCode, "");
        return retCode;
    }

    /**
     * 由输入的密码按照算法得到真正的密码
     *
     * @param keyBuf 密码字符数组
     */
    private void getKey(byte keyBuf[]) {
        // Expands the first 8 security words into 16 bytes, high byte then low byte, so 0x1234
        // becomes 0x12, 0x34. Each byte is then passed through EncryptMethod.encryptInt and only
        // the low 8 bits are kept.
        int buf[] = new int[16];

        for (int j = 0, j1 = 0;; j1 += 2) {
            if (j >= 8) {
                break;
            }
            buf[j1] = mSecurityCode[j] >> 8;
            buf[j1 + 1] = mSecurityCode[j] & 0xff;
            j++;
        }

        for (int i = 0; i < 16; i++) {
            keyBuf[i] = (byte) ((EncryptMethod.encryptInt(buf[i])) & 0xff);
        }
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 发送解锁加密区命令
     * <p>
     * （16字节密码数据）（0xd4）（2字节校验和，高字节在前）（0xFF）（0xFE）
     */
    private int unlockSecurity() {
        // Sends the 16 derived key bytes as the frame data with CMD_UNLOCK, once and with no
        // retry. analyseUnlockRecv requires the first two reply bytes to be zero.
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_UNLOCK_SECURITY_CMD_LEN]; // 发送缓冲区
        byte[] keyBuf = new byte[16]; // 存放真实密码的数组
        int sendLen = 0; // 发送的数据长度
        int retCode = 0; // 返回状态

        // 得到真正的密码
        getKey(keyBuf);

        // 构造帧
        sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MIN_UNLOCK_SECURITY_CMD_LEN, C2000FrameStruct4CodeSkin.CMD_UNLOCK, null, keyBuf);

        // 设置发送命令状态
        setSendCMDState(SENDING_UNLOCK_SECURITY_CMD);
        sendStatusReturnToUI("");

        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        logDataBuf(sendBuf, sendLen, ""); // 打印发送缓冲的数据
        mChatService.dwrite(sendBuf, 0, sendLen);

        // 此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2秒
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) { // 没有正确应答
            logDataBuf(sendBuf, sendLen, "发送数据列错误：");
            retCode = -1;
        }

        // 检查反馈结果
        checkResult(retCode, "");
        return retCode;
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 第二阶段Flash API代码传送命令发送,先读出第二阶段引导代码，再加以分析，形成帧
     * <p>
     * （2字节地址）（数据）（0xd2）（2字节校验和，高字节在前）（0xFF）（0xFE）
     */
    private int loadSecondBootCode() {
        // Parses the second boot image with mFileParser and sends each parsed record as its own
        // frame: a 2-byte address, the data and CMD_RX_FLASH_API. It waits for each reply before
        // sending the next.
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_SECOND_FLASH_API_BOOT_FRAME_LEN]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度
        int retCode = 0; // 返回状态
        byte addr[] = new byte[2]; // 存放地址值

        sendStatusReturnToUI("");

        // 对第二阶段代码进行分析
        boolean handleLCA = false;
        // This parse replaces the parser's send list; earseFlash parses again later, so
        // programFlash sends the application image and not this one.
        retCode = mFileParser.startParser(SECOND_BOOT_LOADER_PATH, handleLCA);
        if (retCode < 0) {
            checkResult(-1, "引导flash api");
            return -1;
        }
        retCode = 0;

        setSendCMDState(SENDING_SECOND_FLASH_API_BOOT_CMD); // 设置现在发送的是第二阶段引导代码

        // 开始对数据数组取出进行发送
        ArrayList<ParseFrameDataStruct> sendDataArray = mFileParser
                .getSendList();
        int arrayLen = sendDataArray.size();
        for (int i = 0; i < arrayLen; i++) {
            // 填入地址
            mSendingAddr = sendDataArray.get(i).addr;
            // Big-endian 2-byte address. For example, 0x8123 becomes 0x81, 0x23, and
            // analyseTransSecondBootRecv checks the same two bytes against mSendingAddr.
            addr[0] = (byte) (mSendingAddr >> 8);
            addr[1] = (byte) (mSendingAddr & 0xFF);

            // 填入通讯帧
            sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MAX_SECOND_FLASH_API_BOOT_FRAME_LEN, C2000FrameStruct4CodeSkin.CMD_RX_FLASH_API, addr,
                    sendDataArray.get(i).data);

            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
            logDataBuf(sendBuf, sendLen, "");
            mChatService.dwrite(sendBuf, 0, sendLen);

            // 此处需要阻止并检测等待应答时间
            try {
                synchronized (mAnswer) {
                    mAnswer.wait(WAIT_TIME);// 等待2000ms
                }
            } catch (Exception e) {
                Log.d(TAG, "");
            }
            if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) { // 没有正确应答则失败
                retCode = -1;
                break;
            }

            sendDownloadPercentToUI(false, (i + 1) * 100 / arrayLen, "加载FLASH API...");
        }
        sendDownloadPercentToUI(true, 0, "加载FLASH API..."); // 下载百分比

        // 检查反馈结果
        checkResult(retCode, "导入flash api");
        return retCode;
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 询问Flash API的版本
     * <p>
     * 版本号取自应答数据的前两个字节
     */
    private int askFlashApiVersion() {
        // Asks for the Flash API version with a bare command frame. The reader stores the version
        // in mFlashApiVersion before it signals OK.
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_EMPTY_CMD_LEN]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度
        int retCode = 0; // 返回状态

        // 填入通讯帧
        sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MIN_EMPTY_CMD_LEN, C2000FrameStruct4CodeSkin.CMD_FLASH_API_VERSION, null, null);

        setSendCMDState(SENDING_FLASH_API_INFO_CMD); // 设置现在发送的是询问FlashAPI版本号命令

        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        logDataBuf(sendBuf, sendLen, "");
        mChatService.dwrite(sendBuf, 0, sendLen);

        // 此处等待应答，2秒超时
        try {
            synchronized (mAnswer) {
                // Testing the flag inside the monitor skips the wait when the reader has already
                // answered before this thread got here.
                if (mAnswer.getAnswerFlag() == AnswerResultClass.ANSWER_NONE) // 应答在等待之前已到则不再等待
                    mAnswer.wait(WAIT_TIME);
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        // 有应答并且应答帧无错误则为成功，否则失败
        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
            checkResult(-1, "");
        } else {
            // The version is shown in hex without padding; for example, 0x0210 is shown as "210".
            sendStatusReturnToUI("" + Integer.toHexString(mFlashApiVersion));
        }

        return retCode;
    }

    /**
     * @return 0及以上为成功，小于0为失败
     * @brief 擦除Flash命令发送，对下载文件用到的扇区逐个进行擦除
     */
    private int earseFlash() {
        // Parses the application image, works out which sectors it touches, then sends one erase
        // frame per sector. The parse also fills the send list that programFlash uses later, so
        // this stage must run before it.
        int retCode = 0; // 返回状态
        byte[] addr = new byte[2]; // 存放擦除扇区值
        // Room for 10 bytes: the 7-byte source (2 address bytes, cmd, 2 CRC bytes, 2 end codes)
        // plus up to 3 doubled bytes. The address bytes are 0 and 1 to 8, so only cmd and the CRC
        // bytes can be 0xFF.
        byte[] sendBuf = new byte[7 + 3]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度

        // 按照现使用的芯片型号确定最大扇区值
        int sectionToEarse = 0;
        ParseEarseSections mEarseSections = new ParseEarseSections();

        setSendCMDState(SENDING_EARSE_FLASH_CMD); // 设置现在发送的是擦除FLASH命令

        // 进行下载操作
        sendStatusReturnToUI("正在读取下载文件...");

        // 对下载文件进行分析
        if (this.isFromPrefFile) { // 设定读取应用程序的主机文件
            // Parser errors are negative codes that checkFileParserStatusReturn turns into a user
            // message; the same code is returned to the caller.
            retCode = mFileParser.startParserFromDataString(mSendDataString,
                    true);
            if (retCode < 0) {
                // 失败说明有错误
                checkFileParserStatusReturn(retCode);
                return retCode;
            }
        } else {
            retCode = mFileParser.startParser(mDownloadFile, true);
            if (retCode < 0) {
                // 失败说明有错误
                checkFileParserStatusReturn(retCode);
                return retCode;
            }
        }
        // 分析下载文件，将应用程序所需要的扇区号分析出来
        sectionToEarse = mEarseSections.getFlashSection(mDevUsing,
                mFileParser.getSendList());
        // A negative sector mask is reported with the sector-error text mapped to -4099.
        if (sectionToEarse < 0) {
            checkFileParserStatusReturn(-4099);
            return sectionToEarse;
        }
        // 将下载文件有效转换消息发送出去
        sendStatusReturnToUI("读取下载文件成功！");
        // 通过现使用芯片的型号判断其扇区数量
        if (mDevUsing == 28031
                || mDevUsing == 28035) {
            // MAX_SECTIONS_NUM is static and shared, and it is set here on every erase. It is set
            // after getFlashSection but before getFlashSectionsNum and before the loop bound below
            // use it.
            ParseEarseSections.MAX_SECTIONS_NUM = 8;
        } else {
            ParseEarseSections.MAX_SECTIONS_NUM = 4;
        }
        // 由扇区号和最大扇区值算出真实的扇区数量
        int realSectionCount = mEarseSections
                .getFlashSectionsNum(sectionToEarse);
        sendStatusReturnToUI("");
        sendDownloadPercentToUI(false, 0, "");

        // 依次对其各扇区是否对应比特位为1来进行发送
        int earsedCount = 0;
        for (int i = 0; i < ParseEarseSections.MAX_SECTIONS_NUM; i++) {
            // Bit i set in the mask means that sector i + 1 is erased. For example, mask 0b0101
            // sends addresses 1 and 3, and with two sectors counted the progress shows 50 and then
            // 100.
            if ((sectionToEarse & (1 << i)) != 0) { // 说明需要擦除此段
                // 组建通讯桢
                addr[1] = (byte) (i + 1); // 地址为第几段
                sendLen = buildFrame(sendBuf, 7, C2000FrameStruct4CodeSkin.CMD_EARSE_FLASH, null, addr);

                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
                logDataBuf(sendBuf, sendLen, "");
                mChatService.dwrite(sendBuf, 0, sendLen);

                // 此处需要阻止并检测等待应答时间
                try {
                    synchronized (mAnswer) {
                        // Erase replies get twice the normal wait, 4000 ms.
                        mAnswer.wait(2 * WAIT_TIME);// 等待4秒
                    }
                } catch (Exception e) {
                    Log.d(TAG, "");
                }
                if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) { // 无应答或有应答，但错误
                    retCode = -1;
                    break;
                }

                earsedCount++;
                // realSectionCount comes from ParseEarseSections and is used here as the divisor,
                // so it is expected to be above zero whenever a bit is set.
                sendDownloadPercentToUI(false, earsedCount * 100
                        / realSectionCount, "");
            }
        }
        sendDownloadPercentToUI(true, 0, "");

        // 检查反馈结果
        checkResult(retCode, "");
        return retCode;
    }

    /**
     * 检查IntelHexFileParser文件信息反馈
     */
    private void checkFileParserStatusReturn(int parseStatus) {
        // Turns the parser codes -4096 to -4099 into user text; any other code sends only the
        // empty prefix.
        String retMsg = "";
        switch (parseStatus) {
            case -4099:
                retMsg = "下载文件扇区错误，请确保文件适合本芯片！";
                break;
            case -4098:
                retMsg = "文件解析错误，请确保下载文件完整正确！";
                break;
            case -4097:
                retMsg = "下载文件类型错误，请确保为intel格式hex文件！";
                break;
            case -4096:
                retMsg = "无法打开文件,请检查文件是否存在！";
                break;
            default:
                break;
        }
        sendStatusReturnToUI("" + retMsg);
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 应用程序下载动作程序 如果某段通讯不成功，会通知UI
     * <p>
     * （4字节地址）（数据）（0xd5）（2字节校验和，高字节在前）（0xFF）（0xFE）
     */
    private int programFlash() {
        // Sends each record from the send list filled by earseFlash as a frame: a 4-byte address,
        // the data and CMD_PROGRAM. The first bad or missing reply stops programming and the stage
        // returns -1.
        int retCode = 0; // 返回状态
        byte[] addr = new byte[4]; // 地址值
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_NORMAL_FILE_FRAME_LEN]; // 发送缓冲区
        int sendLen = 0;
        sendStatusReturnToUI("正在下载应用程序...");

        setSendCMDState(SENDING_DOWNLOAD_PROGRAM_CMD); // 设置现在发送的是下载应用程序命令

        // 进行下载操作，从下载文件数组里取出数据包进行下载
        ArrayList<ParseFrameDataStruct> sendDataArray = mFileParser
                .getSendList();
        int i = 0;
        int arrayLen = sendDataArray.size();
        for (i = 0; i < arrayLen; i++) {
            mSendingAddr = sendDataArray.get(i).addr;
            // 填入地址
            addr[0] = (byte) ((mSendingAddr >> 24) & 0xFF);
            addr[1] = (byte) ((mSendingAddr >> 16) & 0xFF);
            addr[2] = (byte) ((mSendingAddr >> 8) & 0xFF);
            addr[3] = (byte) (mSendingAddr & 0xFF);

            // 填入通讯帧
            sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MAX_NORMAL_FILE_FRAME_LEN, C2000FrameStruct4CodeSkin.CMD_PROGRAM, addr,
                    sendDataArray.get(i).data);

            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
            logDataBuf(sendBuf, sendLen, "");
            mChatService.dwrite(sendBuf, 0, sendLen);

            // 此处需要阻止并检测等待应答时间
            try {
                synchronized (mAnswer) {
                    // Set while this thread holds the monitor, just before wait() releases it. So
                    // when the reader sees IS_WAITING under the same monitor, this thread is
                    // already waiting and the notify is not lost.
                    synSignal = IS_WAITING;
                    mAnswer.wait(WAIT_TIME);
                }
            } catch (Exception e) {
                Log.d(TAG, "");
                sendStatusReturnToUI("等待应答超时");
            }
            if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) { // 无应答或有应答，但错误
                logDataBuf(sendBuf, sendLen, "发送序列时错误：");
                if (mAnswer.getAnswerFlag() == AnswerResultClass.ANSWER_NONE) {
                    sendStatusReturnToUI("等待应答超时");
                }
                retCode = -1;
                break;
            }
            sendDownloadPercentToUI(false, (i + 1) * 100 / arrayLen,
                    "下载应用程序...");
        }
        sendDownloadPercentToUI(true, 0, "下载应用程序...");

        if (retCode == 0) {
            // Only a full run through every record counts as a success.
            mSuccessCount++;
        }

        checkResult(retCode, "******下载应用程序");

        return retCode;
    }

    /**
     * @return 0
     * @brief 转到用户应用程序运行，不等待应答
     * <p>
     * 命令帧结构为：（命令字）（校验和高字节，校验和低字节）（帧结束标志1，帧结束标志2）
     */
    private int toUserCodestart() {
        // Writes a CMD_INFO frame under SENDING_CHIP_INFO_CMD and returns 0 without waiting.
        // downloadProgramHandle clears the sending state right after, so the reader drops any
        // later reply.
        int retCode = 0; // 返回状态
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_EMPTY_CMD_LEN]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度

        // 填入通讯帧
        sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MIN_EMPTY_CMD_LEN, C2000FrameStruct4CodeSkin.CMD_INFO, null, null);

        setSendCMDState(SENDING_CHIP_INFO_CMD);
        sendStatusReturnToUI("");

        logDataBuf(sendBuf, sendLen, "下载成功完成激活用户代码执行");
        mChatService.dwrite(sendBuf, 0, sendLen);

        return retCode;
    }

    /**
     * @return 0为成功，-1为失败
     * @brief 检查芯片信息 发送0xd6，检查下位机应答中的芯片ID是否与选择的芯片相符
     */
    private int checkChipInfo() {
        // Sends CMD_INFO and waits. analyseChipInfoRecv sets OK only if the frame is well formed
        // and the chip ID matches mDevUsing through checkChipIDMatch.
        int retCode = 0; // 返回状态
        byte[] sendBuf = new byte[C2000FrameStruct4CodeSkin.MAX_EMPTY_CMD_LEN]; // 发送缓冲区
        int sendLen = 0; // 发送的数据长度

        // 填入通讯帧
        sendLen = buildFrame(sendBuf, C2000FrameStruct4CodeSkin.MIN_EMPTY_CMD_LEN, C2000FrameStruct4CodeSkin.CMD_INFO, null, null);

        setSendCMDState(SENDING_CHIP_INFO_CMD); // 设置现在发送的是检查芯片信息命令
        sendStatusReturnToUI("");

        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        logDataBuf(sendBuf, sendLen, "");

        mChatService.dwrite(sendBuf, 0, sendLen);
        // 此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2000ms
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }
        // 有应答并且应答帧无错误则为成功，否则失败
        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
            sendStatusReturnToUI("");
        } else {
            sendStatusReturnToUI("");
        }

        return retCode;
    }

    /**
     * @return 无返回值
     * @brief 用于对下载程序进行与终端的交互控制
     * <p>
     * 依次进行：锁定波特率、发送第一阶段引导代码、测试第一阶段引导代码、解锁芯片、检查芯片信息、
     * 导入第二阶段Flash API引导代码、询问Flash API版本、擦除Flash、下载应用程序、激活用户程序。
     * 任何一个步骤失败则下载失败，退出。
     */
    private void downloadProgramHandle() {
        // Runs the stages in a fixed order, and each stage depends on the one before it. Any
        // negative result restores STATE_SENDED and ends the thread. The only success path is to
        // send the start frame and then restore STATE_SENDED.
        setSendState(STATE_SENDING);// 开始发送第一指令，发送状态为发送状态

        //设置锁波特率状态为false
        lockbuadflag = false;

        // 锁波特率
        MyLog.v("C2000Comm", "现在开始锁定波特率");

        Log.e("", "现在开始锁定波特率");
        // lockbuadflag is cleared just above, so analyseLockAutoBuadRecv reacts to the first reply
        // of this run. Without that, a second download would never see its lock confirmed.
        if (lockAutoBuad() < 0) {
            setSendState(STATE_SENDED);
            MyLog.v("C2000Comm", "");
            return;
        }

        // 发送第一阶段boot
        MyLog.v("C2000Comm", "现在开始发送第一段boot");
        Log.e("", "现在开始发送第一段boot");
        if (loadFirstBootCode() < 0) {
            setSendState(STATE_SENDED);
            MyLog.v("C2000Comm", "发送第一段boot失败");
            return;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 测试第一段boot
        Log.e("", "现在测试第一段boot");
        if (testFirstBootLoader() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 解锁芯片
        Log.e("", "现在开始解锁芯片");
        if (unlockSecurity() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 检查芯片信息
        Log.e("", "现在开始检查芯片信息");
        if (checkChipInfo() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 发送第二阶段Flash API boot
        Log.e("", "现在导入第二段boot");
        if (loadSecondBootCode() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 询问FLASH API版本
        Log.e("", "现在开始询问FLASHAPI");
        if (askFlashApiVersion() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 擦除Flash
        Log.e("", "现在开始擦出FLASH");
        // The erase stage parses the application image and fills mFileParser's send list, so it
        // must come right before programFlash.
        if (earseFlash() < 0) {
            setSendState(STATE_SENDED);
            return;
        }

        // 下载程序
        Log.e("", "现在开始锁定波特率下载程序");
        if (programFlash() < 0) {
            setSendState(STATE_SENDED);
            return;
        }
        // 激活程序执行
        Log.e("", "程序下载完成，现在开始激活程序");
        // The return value is not checked; this stage always returns 0.
        toUserCodestart();

        // 清空下载记录
        MyLog.delFile();

        // The send state is cleared only now, so the reader keeps accepting data until the whole
        // sequence has finished.
        setSendState(STATE_SENDED);
    }

    /**
     * 应答标识为等待或无应答时设为正确应答，否则打印错误数据，便于调试
     *
     * @param recvData
     * @param dataLen
     */
    private void setAnswerFlagOK(byte[] recvData, int dataLen) {
        // Promotes NONE or OK to OK but leaves DENY in place and logs it. Analysers set DENY on
        // any failed check and then call this once, which gives "OK unless denied".
        if (mAnswer.getAnswerFlag() == AnswerResultClass.ANSWER_OK
                || mAnswer.getAnswerFlag() == AnswerResultClass.ANSWER_NONE) {
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_OK);
        } else {
            logDataBuf(recvData, dataLen, "接收到的应答数据错误：");
        }
    }

    /**
     * @param recvData 接收到的会送数据
     * @param dataLen  接收到的返回数据总长度
     * @brief 分析锁定波特率
     */
    private void analyseLockAutoBuadRecv(byte[] recvData, int dataLen) {

        // Acts only until the first good 'A'. A reply of the wrong length or value sets DENY, and
        // the waiter is woken in either case.
        if (lockbuadflag == false) {
            if (dataLen == 1 && recvData[0] == 'A') {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_OK);
                lockbuadflag = true;
                Log.e("", "analyseLockAutoBuadRecv完成");
            } else {
                if (dataLen != 1)
                    sendStatusReturnToUI("接收到的长度不为1");
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY); // 应答错误
            }
            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
        }

    }

    /**
     * 判断引导代码第一段接收和发送的数据是否相同，采取分批比较的方法
     *
     * @param recvData 接收到的数据
     * @param startIdx 待比较接收数据的开始偏移
     * @param endIdx   待比较接收数据的结束偏移
     * @return -1表示不相同
     */
    private int compareFirstBootRecv(byte[] recvData, int startIdx, int endIdx) {
        // Compares recvData from index 0 against mFirstBootSendBuf from startIdx up to endIdx. For
        // example, startIdx 15 and endIdx 40 compare 25 received bytes with sent bytes 15 to 39.
        int i, j;
        for (i = startIdx, j = 0; i < endIdx; i++, j++) {
            if (recvData[j] != mFirstBootSendBuf[i]) {
                System.out.println("shidijiweibutong:" + i);
                System.out.println("offset:" + startIdx);
                System.out.println("1:" + recvData[j]);
                System.out.println("2:" + mFirstBootSendBuf[i]);
                logDataBuf(mFirstBootSendBuf, MAX_FIRST_BOOT_SEND_BUF_LEN, "第一串数据：");
                logDataBuf(recvData, endIdx, "第一串数据：");

                return -1;
            }
        }
        return 0;
    }

    /**
     * 分析第一阶段引导代码接收数据是否与发送的一样，不足一包时继续读取并比较
     *
     * @param recvData 接收到的数据
     * @param dataLen  接收到的数据长度
     */
    private void analyseFirstBootRecv(byte[] recvData, int dataLen) {
        // Checks the first block of echo, then keeps calling dread until the bytes received reach
        // the chunk length. Each new block is compared at its offset in the sent chunk, and the
        // waiter is woken whatever the outcome.
        int retCode = 0; // 返回状态
        byte[] tempBuf = new byte[MAX_FIRST_BOOT_SEND_BUF_LEN]; // 数组缓存
        int bufOffset = 0; // 本次读取数据在发送缓冲中的起始偏移量
        int totalRecvLen = 0;

        // 首先判断收到的数据是否一样，如果一样，那么证明正确，跳回到总线程，继续发送
        if (compareFirstBootRecv(recvData, 0, dataLen) < 0) { // 收到的数据不同，发送错误标志
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY); // 设置应答标识为应答错误
            retCode = -1;
        } else { // 收到的数据正确
            totalRecvLen = dataLen;
            bufOffset = 0;
            // 接收总长度不足发送长度时继续读取
            while (totalRecvLen < mFirstBootSendBufLen) {
                Log.e("", "loadfirstboot继续");
                bufOffset = totalRecvLen;
                // 将数据而返回到缓存上
                dataLen = mChatService.dread(tempBuf);
                totalRecvLen += dataLen;
                if (dataLen < 0) {
                    MyLog.e("C2000Comm", "接收数据小于0");
                    // 检查到错误后，直接发送错误退出标识，并退出
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                    break;
                }

                // 将收到的数据打印出来
                logDataBuf(tempBuf, dataLen, "接收到数据：");

                retCode = compareFirstBootRecv(tempBuf, bufOffset, totalRecvLen);

                // 如果发现错误，则直接退出
                if (retCode < 0) {
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                    break;
                }

            }
            // 设定应答状态
            setAnswerFlagOK(tempBuf, totalRecvLen - bufOffset);
            Log.e("", "loadfirstboot完成");
        }
        // 唤醒线程继续执行
        synchronized (mAnswer) {
            // Wakes loadFirstBootCode, which reads the flag left by the checks above.
            mAnswer.notifyAll();
            Log.e("loadFirstBootCode", "");
        }
    }

    /**
     * 向recvData复制数据
     *
     * @param desbuf    拷贝到的缓冲数组
     * @param sourcebuf 拷贝的来源数组
     * @param offset    在复制目标数组中的启始偏移量，常用于循环
     * @param num       需要复制的个数
     */
    private void copyRecvBuf(byte[] desbuf, byte[] sourcebuf, int offset,
                             int num) {
        // The caller must make sure that desbuf has room for offset + num bytes.
        for (int i = 0; i < num; i++) {
            desbuf[offset + i] = sourcebuf[i];
        }
    }

    /**
     * @return 0为检查正确，-1为错误
     * @brief 检查结束码是否正确
     * <p>
     * 只要检查尾部的"0xFF""0xFE"是否正确，不需要考虑中间
     */
    private int checkEndCode(byte[] recvData) {
        // Checks only the last two bytes, so it expects the array to end exactly at the
        // terminator.
        if (recvData[recvData.length - 2] != C2000FrameStruct4CodeSkin.END_CODE1
                || recvData[recvData.length - 1] != C2000FrameStruct4CodeSkin.END_CODE2) {
            return -1;
        }

        return 0;
    }

    /**
     * 判断是否读取到结束标志"FF"、"FE"，由于数据在发送过程中，如果遇到"FF"会转换成"FF"、"FF",对应的，在接收端需要复原
     *
     * @param recvData 存储数据的缓存序列
     * @param dataLen  存储数据长度
     * @return true为已经判断到结束标志
     */
    private boolean isRecvOver(byte[] recvData, int dataLen) {

        // A frame needs at least 5 bytes (cmd, 2 CRC, 2 end codes). The 0xFF bytes before the end
        // pair are counted: ... 34 FF FF + end pair gives 2, which is even, so the frame is
        // complete. An odd count means one 0xFF in the run is still unpaired and more data must
        // follow.
        if (dataLen >= 5 && recvData[dataLen - 1] == C2000FrameStruct4CodeSkin.END_CODE2) {
            if (recvData[dataLen - 2] == C2000FrameStruct4CodeSkin.END_CODE1) { // 可能是结束
                int num = 0; // 检测当前数据的尾端连续"FF"的次数
                for (int j = dataLen - 2 - 1; j >= 0; j--) {
                    if (recvData[j] == (byte) 0xFF) {
                        num++;
                    } else {
                        break;
                    }
                }

                // 如果num已经是偶数了，则认定结束
                if (num % 2 == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * @return 清理后的数据，有差错时为空
     * @brief 清除数据中连续的ff
     */
    private ArrayList<Byte> clearRepeatData(byte[] recvData, int dataLen) {
        // 首先进行数据缓冲
        ArrayList<Byte> data = new ArrayList<Byte>();

        // Undoes the sender's stuffing: FF FF becomes one FF, and FF followed by FE keeps the FF
        // that starts the terminator. For example, 12 FF FF 34 ... FF FE becomes 12 FF 34 ... FF
        // FE. Any other byte after FF returns an empty list.
        int i = 0;
        while (i < dataLen) {
            if (recvData[i] == (byte) 0xff) {
                if (recvData[i + 1] == (byte) 0xff) {
                    data.add(new Byte((byte) 0xff));
                    i++;
                } else if (recvData[i + 1] == (byte) 0xfe) {
                    data.add(new Byte((byte) 0xff));
                } else {
                    MyLog.e("C2000Comm", "");
                    logDataBuf(recvData, dataLen, "");
                    data.clear();
                    return data;
                }
            } else {
                data.add(new Byte(recvData[i]));
            }
            i++;
        }
        return data;
    }

    /**
     * @param recvData  接收到的数据字符串
     * @param dataLen   数据长度
     * @param logString 前面的字符说明
     * @brief 将所有的字符追加到logString后面，并记录到日志
     */
    private void logDataBuf(byte[] recvData, int dataLen, String logString) {
        // Builds one log line from the prefix followed by the first dataLen bytes, so dataLen must
        // not be larger than the array.
        StringBuffer dataBuffer = new StringBuffer(logString);
        for (int i = 0; i < dataLen; i++) {
            dataBuffer.append(String.format("", recvData[i]));
        }
        MyLog.v(TAG, dataBuffer.toString());
    }

    /**
     * @param recvData 存储返回数据的缓存序列
     * @param dataLen  已经读取过的数据长度
     * @param recvSize 需要接收数据的最大长度
     * @return 接收的数据
     * @brief 在已接收数据的基础上继续接收，直到收到结束标志或达到最大长度
     */
    @SuppressWarnings("unused")
    private ArrayList<Byte> getAllRecvData(byte[] recvData, int dataLen,
                                           int recvSize) {
        // Starts from the bytes already read and keeps calling dread until isRecvOver finds a
        // terminator or recvSize bytes are held. It returns an empty list when the start is
        // oversized, when a read fails or when sending has stopped; every caller treats that as a
        // short reply.
        byte[] tempBuf = new byte[recvSize]; // 为了防止数据冲突，单独设一个缓冲区间
        int totalLen = 0; // 数据总长度
        ArrayList<Byte> returnData = new ArrayList<Byte>(); // 用于存放返回结果

        byte[] recvDataTemp = new byte[recvSize];

        // 首先判断提供的数据已经足够
        if (dataLen > recvSize) {
            sendStatusReturnToUI("接收长度错误，最大接收" + recvSize + "个，实际已经接收了"
                    + dataLen + "");
            return returnData;
        }

        // 不断的累计接收数据，最多为设定的最大值
        totalLen += dataLen;
        copyRecvBuf(recvDataTemp, recvData, 0, totalLen);

        // Both limits end the loop. An unterminated reply stops at recvSize and is still returned,
        // and the callers' length and end-code checks then reject it.
        while (!isRecvOver(recvDataTemp, totalLen) && (totalLen < recvSize)) {
            dataLen = mChatService.dread(tempBuf);
            if (dataLen < 0) { // 读取出错
                returnData.clear();
                MyLog.e("C2000Comm", "收到数据小于0");
                return returnData;
            }

            logDataBuf(tempBuf, dataLen, "接收到数据：");
            // 判断是否为发送，发送状态才进行接收
            if (getSendState() != STATE_SENDING) {
                returnData.clear();
                MyLog.e("C2000Comm", "收到回复数据时系统没有进行发送");
                return returnData;
            }

            // 将数据填充到缓存上，便于分析
            copyRecvBuf(recvDataTemp, tempBuf, totalLen, dataLen);

            totalLen += dataLen;
        }
        // Boot-protocol replies are stuffed and need 0xFF collapsing; the newer header-based
        // frames (state 11 and up) are copied as they are.
        if (getSendCMDState() < SET_PARA104105_CMD) {
            // 过滤掉其中连续的FF
            returnData = clearRepeatData(recvDataTemp, totalLen);
        } else {
            for (int i = 0; i < totalLen; i++) {
                returnData.add(new Byte(recvDataTemp[i]));
            }
        }

        return returnData;
    }

    /**
     * @return 0为校验正确，-1为错误
     * @brief 检查接收数据中的校验和
     * <p>
     * 校验和位于倒数第4、第3个字节，高字节在前
     */
    private int getAndCheckCRC(byte[] recvData) {
        // 提取收到的校验和字段
        short recvCRC = 0;
        // Reads the CRC at length - 4 (high byte) and length - 3 (low byte) and computes it over
        // everything before them. For example, in a 9-byte reply the CRC covers bytes 0 to 4 and
        // is compared with bytes 5 and 6.
        recvCRC = (short) ((recvData[recvData.length - 4] & 0xFF) << 8);
        recvCRC |= (recvData[recvData.length - 3] & 0xFF);

        // 计算校验和之前所有字节的校验和
        short dataCRC = mCRC16.dCRC_16(recvData, 0, recvData.length - 4);

        // 校验和符合则正常返回
        if (dataCRC != recvCRC) {
            return -1;
        }

        return 0;
    }

    /**
     * 规范化检查命令类型， 应答包中的命令参数不符合、校验和不符合、尾部不符合
     * 均属于握手和下载命令字不符合类型
     *
     * @param recvData 要检查的信息
     * @param proCode  检查的命令类型
     * @return 0为验证通过，-1为错误
     */
    private int checkCMDAndCRCAndEndcode(byte[] recvData, byte proCode) {
        //检查命令码
        if (recvData[recvData.length - 5] != proCode) {
            // The command byte sits five from the end, just before the two CRC bytes and the two
            // end codes; a mismatch fails before the CRC is computed.
            MyLog.e(TAG, "命令码不符合");
            return -1;
        }

        // 下面进行CRC
        if (getAndCheckCRC(recvData) < 0) {
            MyLog.e(TAG, "校验和不正确");
            return -1;
        }

        //下面进行结束码判断
        if (checkEndCode(recvData) < 0) {
            MyLog.e(TAG, "尾部码不正确");
            return -1;
        }

        return 0; // 所有验证通过
    }

    /**
     * @param data 待转换的原数据
     * @return 返回byte数组
     */
    private byte[] ByteArrayTobyteArray(ArrayList<Byte> data) {
        // Unboxes the collected list into a plain array of the same length, for index-based
        // checks.
        byte[] desdata = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            desdata[i] = data.get(i).byteValue();
        }

        return desdata;
    }

    /**
     * @brief 分析测试命令返回的数据
     */
    private void analyseTestRecv(byte[] recvData, int dataLen) {
        // A test reply shorter than MIN_EMPTY_CMD_LEN is denied without further checks. Otherwise
        // the command, CRC and end codes must match CMD_TEST.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> testRecvData = getAllRecvData(recvData, dataLen, C2000FrameStruct4CodeSkin.MAX_EMPTY_CMD_LEN); // 提取返回的数据

        if (testRecvData.size() < C2000FrameStruct4CodeSkin.MIN_EMPTY_CMD_LEN) {
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            MyLog.e("C2000Comm", "收到测试回复数据长度不符合");
            sendStatusReturnToUI("测试接收到的数据长度错误");
        } else {
            tempCMD = ByteArrayTobyteArray(testRecvData);
            if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_TEST) < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                MyLog.e("C2000Comm", "收到测试数据错误");
            }
        }
        // 需要调整收答标志
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            // The waiter in testFirstBootLoader is always woken here, so a bad reply fails at once
            // instead of after the timeout.
            mAnswer.notifyAll();
        }
    }

    /**
     * @brief 检测数据结果，从index开始的两个字节均为0表示成功
     */
    private int checkRecvDataResult(byte[] recvData, int index) {
        // Reads two result bytes starting at index; only 00 00 means success.
        if (recvData[index + 0] == (byte) 0x00
                && recvData[index + 1] == (byte) 0x00) {
            return 0;
        }

        return -1;
    }

    /**
     * @brief 分析解锁命令返回的数据,包括对解锁结果的判断
     */
    private void analyseUnlockRecv(byte[] recvData, int dataLen) {
        // A first block longer than the unlock maximum is denied at once. Otherwise the result
        // bytes at 0 and 1 must be zero before the command, CRC and end codes are checked.
        byte[] tempCMD = new byte[0];
        int retCode = 0;

        if (dataLen > C2000FrameStruct4CodeSkin.MAX_RECV_UNLOCK_SECURITY_CMD_LEN) { // 接收长度太长，错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }

        ArrayList<Byte> unlockRecvData = getAllRecvData(recvData, dataLen,
                C2000FrameStruct4CodeSkin.MAX_RECV_UNLOCK_SECURITY_CMD_LEN); // 提取返回的数据

        if (unlockRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_UNLOCK_SECURITY_CMD_LEN) {// 接收到的数据长度错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            retCode = -1;
            MyLog.e("C2000Comm", "收到解锁回复数据长度错误");
        } else {
            tempCMD = ByteArrayTobyteArray(unlockRecvData);
            // The result is checked before the command and CRC, so a refused unlock is logged as a
            // failure of its own.
            retCode = checkRecvDataResult(tempCMD, 0);
            if (retCode < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                MyLog.e("C2000Comm", "收到解锁失败");
            } else { // 正常情况
                retCode = checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_UNLOCK);
                if (retCode < 0) {
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                    MyLog.e("C2000Comm", "");
                }
            }
        }

        // 容错判断
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }
    }

    /**
     * @brief 检查应答数据中的地址与发送地址是否一致
     */
    private int checkRecvDataAddr(byte[] recvData, int addrBytes) {
        // Rebuilds a 2- or 4-byte big-endian address from the start of the reply and compares it
        // with mSendingAddr. For example, 81 23 gives 0x8123, and 00 3F 00 10 gives 0x3F0010; any
        // other width returns -1.
        long recvAddr = 0x00;

        // 提取接收数据中的地址
        int index = 0;
        if (addrBytes == 2) { // 两个字节
            recvAddr = (recvData[index] << 8) & 0xFFFF;
            recvAddr |= recvData[index + 1] & 0xFF;
        } else if (addrBytes == 4) { // 四个字节
            recvAddr = (recvData[index] << 24) & 0xFFFFFFFF;
            recvAddr |= (recvData[index + 1] << 16) & 0xFFFFFF;
            recvAddr |= (recvData[index + 2] << 8) & 0xFFFF;
            recvAddr |= recvData[index + 3] & 0xFF;
        } else { // 其它异常字节数目
            return -1;
        }

        // 比较地址是否一致
        if (recvAddr != mSendingAddr) {
            return -1;
        }

        return 0;
    }

    /**
     * @brief 分析第二阶段boot引导代码返回的数据 其返回格式为： （地址，2个字节）（结果）（命令）（校验和）（0xFF）（0xFE）
     * <p>
     * 依次比较地址、结果、命令
     */
    private void analyseTransSecondBootRecv(byte[] recvData, int dataLen) {
        // Checks in order the echoed 2-byte address, the result bytes at 2 and 3, and then the
        // command, CRC and end codes. The first failure sets DENY and the later checks are
        // skipped.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> flashTrans2BootRecvData = getAllRecvData(recvData,
                dataLen, C2000FrameStruct4CodeSkin.MAX_RECV_SECOND_FLASH_API_BOOT_CMD_LEN); // 提取返回的数据

        if (flashTrans2BootRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_SECOND_FLASH_API_BOOT__CMD_LEN) { // 接收到的数据长度错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else {
            tempCMD = ByteArrayTobyteArray(flashTrans2BootRecvData);
            // 首先检查下载的地址
            if (checkRecvDataAddr(tempCMD, 2) < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            }

            // 接着检查命令操作结果
            else {
                if (checkRecvDataResult(tempCMD, 2) < 0) {
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                }
                // 正常情况，检查命令码、校验和、末尾字段
                else {
                    if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_RX_FLASH_API) < 0) {
                        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                    }
                }
            }
        }
        // 对其表标志另外进行处理,如果OK，则设定
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }
    }

    /**
     * @brief 分析Flash API版本命令返回的数据
     * <p>
     * 其中，版本号为应答数据的前两个字节
     */
    private void analyseFlashApiInfoCMD(byte[] recvData, int dataLen) {
        // After the command, CRC and end codes pass, the version is taken big-endian from bytes 0
        // and 1. For example, 02 10 gives 0x0210 in mFlashApiVersion.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> flashApiVersionRecvData = getAllRecvData(recvData,
                dataLen, C2000FrameStruct4CodeSkin.MAX_RECV_FLASH_API_VERSION_LEN); // 提取返回的数据

        if (flashApiVersionRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_FLASH_API_VERSION_LEN) { // 接收到的数据长度错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else {
            tempCMD = ByteArrayTobyteArray(flashApiVersionRecvData);
            if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_FLASH_API_VERSION) < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);

            } else {
                // 计算出flash api version
                mFlashApiVersion = ((tempCMD[0] & 0xFF) << 8) | (tempCMD[1] & 0xFF);
            }
        }
        // 对其表标志另外进行处理,如果OK，则设定
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }
    }

    /**
     * @brief 分析擦出Flash命令返回的数据
     */
    private void analyseEarseFlashCMD(byte[] recvData, int dataLen) {
        // An erase reply needs only the minimum length and a valid command, CRC and end codes; no
        // result bytes are checked.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> earseFlashRecvData = getAllRecvData(recvData, dataLen,
                C2000FrameStruct4CodeSkin.MAX_RECV_EARSE_FLASH_LEN); // 提取返回的数据

        if (earseFlashRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_EARSE_FLASH_LEN) { // 接收到的数据长度错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else {
            tempCMD = ByteArrayTobyteArray(earseFlashRecvData);
            if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_EARSE_FLASH) < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            }
        }
        // 对其表标志另外进行处理,如果OK，则设定
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }
    }

    /**
     * @brief 分析下载应用程序命令返回的数据 其返回格式为：（4字节地址）（结果）（命令）（校验和高低字节）（0xFF）（0xFE）
     * <p>
     * 下载主线程在写入代码时将synSignal设置为IS_WAITING，这里等待该标识后再唤醒下载主线程
     */
    private void analyseDownloadProgramCMD(byte[] recvData, int dataLen) {
        // Checks in order the 4-byte echoed address, the result bytes at 4 and 5, and then the
        // command, CRC and end codes, logging which check failed.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> downloadRecvData = getAllRecvData(recvData, dataLen,
                C2000FrameStruct4CodeSkin.MAX_RECV_NORMAL_FILE_FRAME_LEN); // 提取返回的数据

        if (downloadRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_NORMAL_FILE_FRAME_LEN) { // 接收到的数据长度错误
            MyLog.e("C2000Comm", (downloadRecvData.size()) + "");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else {
            tempCMD = ByteArrayTobyteArray(downloadRecvData);
            if (checkRecvDataAddr(tempCMD, 4) < 0) { // 地址不符合
                MyLog.e("C2000Comm", "烧录过程中收到回复数据地址错误");
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            } else if (checkRecvDataResult(tempCMD, 4) < 0) { // 结果不符合
                MyLog.e("C2000Comm", "烧录过程中收到回复烧录失败");
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            } else { // 结果正常
                if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_PROGRAM) < 0) {
                    MyLog.e("C2000Comm", "烧录过程中收到回复数据命令码或校验错误");
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                }
            }
        }
        // 对其表标志另外进行处理,如果OK，则设定
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // Polls up to 3 times, 50 ms apart, for programFlash to reach its wait, so the reply can
        // be delayed by up to 150 ms. synSignal is reset to NOT_WAIT for the next record; if it is
        // never seen, notifyAll still runs below.
        for (int i = 0; i < 3; i++) {
            synchronized (mAnswer) {
                if (synSignal == IS_WAITING) {
                    synSignal = NOT_WAIT;
                    break;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }

    }

    /**
     * CheckChipID
     */
    private boolean checkChipIDMatch(int chipID) {
        // Accepts one ID per model for 2801, 2802, 2806 and 28030. For 28031 it accepts nine IDs
        // and for 28035 three. Any other model number returns false, so checkChipInfo always fails
        // for it.
        boolean isCorrectID = false;
        switch (mDevUsing) {
            case 2801:
                if (chipID != 0x2C) {
                    isCorrectID = false;
                } else {
                    isCorrectID = true;
                }
                break;

            case 2802:
                if (chipID != 0x24) {
                    isCorrectID = false;
                } else {
                    isCorrectID = true;
                }
                break;

            case 2806:
                if (chipID != 0x34) {
                    isCorrectID = false;
                } else {
                    isCorrectID = true;
                }
                break;
            case 28030:
                if (chipID != 0xaa) {
                    isCorrectID = false;
                } else {
                    isCorrectID = true;
                }
                break;
            case 28031:// F28031、F28032、F28034均能支持兼容
                if (chipID == 0xad || chipID == 0xae || chipID == 0xaf
                        || chipID == 0xb5 || chipID == 0xb6 || chipID == 0xb7
                        || chipID == 0xb9 || chipID == 0xba || chipID == 0xbb) {
                    isCorrectID = true;
                } else {
                    isCorrectID = false;

                }
                break;
            case 28035:
                if (chipID == 0xbd || chipID == 0xbe || chipID == 0xbf) {
                    isCorrectID = true;
                } else {
                    isCorrectID = false;
                }
                break;
            default:
                break;
        }

        return isCorrectID;
    }

    /**
     * @brief 分析获取芯片信息命令
     */
    private void analyseChipInfoRecv(byte[] recvData, int dataLen) {
        // The chip ID is read from bytes 0 and 1 even when the command or CRC check has already
        // failed. Either failure leaves DENY, because setAnswerFlagOK never overrides it.
        byte[] tempCMD = new byte[0];

        ArrayList<Byte> chipInfoRecvData = getAllRecvData(recvData, dataLen,
                C2000FrameStruct4CodeSkin.MAX_RECV_CHIP_INFO_FRAME_LEN); // 提取返回的数据

        if (chipInfoRecvData.size() < C2000FrameStruct4CodeSkin.MIN_RECV_CHIP_INFO_FRAME_LEN) { // 接收到的数据长度错误
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            MyLog.e("C2000Comm", "");
        } else {
            tempCMD = ByteArrayTobyteArray(chipInfoRecvData);
            if (checkCMDAndCRCAndEndcode(tempCMD, C2000FrameStruct4CodeSkin.CMD_INFO) < 0) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                MyLog.e("C2000Comm", "");
            }
            // 对命令进行分析
            int chipID = ((tempCMD[0] & 0xFF) << 8) | (tempCMD[1] & 0xFF);
            // 判断收到的命令是否与设定芯片相符
            if (!checkChipIDMatch(chipID)) {
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                MyLog.e("C2000Comm", "收到芯片信息与选择不同");
                MyLog.e("C2000Comm", "" + mDevUsing);
            }
        }
        // 对其表标志另外进行处理,如果OK，则设定
        setAnswerFlagOK(tempCMD, tempCMD.length);

        // 唤醒线程继续执行
        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }
    }

    /**
     * 读取接收到的数据，并按照当前发送的命令类型进行分析
     */
    private void readAndAnalyseData() {
        int len = 0;
        // Each read holds at most 50 bytes; analysers that expect longer replies read the rest
        // themselves through getAllRecvData or dread.
        byte[] rec_buffer = new byte[50]; // 数据读取缓存

        while (readRunFlag) {
            Log.e(TAG, "");
            len = mChatService.dread(rec_buffer);

            Log.e(TAG, "len is: " + len + "");
            // A negative length ends the reader for good; startRead must be called again to
            // receive anything.
            if (len < 0) {
                Log.e(TAG, "接收数据长度小于0");
                return;
            }

            if (len == 0) {
                Log.e(TAG, "接收数据长度等于0");
                continue;
            }

            Log.e(TAG, "");
            logDataBuf(rec_buffer, len, "接收到数据：");

            // 判断是否为发送，发送状态才进行接收
            if (getSendState() != STATE_SENDING) {
                // Bytes that arrive while no download or query is running are logged and ignored.
                Log.e(TAG, "收到回复数据时系统没有进行发送");
                continue;
            }
            // 现在的发送命令类型
            switch (getSendCMDState()) {
                // Each case hands the first block to the analyser for the command just written.
                // The analyser may read further blocks itself before this loop reads again.
                case SENDING_LOCK_AUTO_BUAD_CMD:
                    analyseLockAutoBuadRecv(rec_buffer, len);
                    break;
                case SENDING_FIRST_BOOT_CMD:
                    analyseFirstBootRecv(rec_buffer, len);
                    break;
                case SENDING_TEST_CMD:
                    analyseTestRecv(rec_buffer, len);
                    break;
                case SENDING_UNLOCK_SECURITY_CMD:
                    analyseUnlockRecv(rec_buffer, len);
                    break;
                case SENDING_CHIP_INFO_CMD:
                    analyseChipInfoRecv(rec_buffer, len);
                    break;
                case SENDING_SECOND_FLASH_API_BOOT_CMD:
                    analyseTransSecondBootRecv(rec_buffer, len);
                    break;
                case SENDING_FLASH_API_INFO_CMD:
                    analyseFlashApiInfoCMD(rec_buffer, len);
                    break;
                case SENDING_EARSE_FLASH_CMD:
                    analyseEarseFlashCMD(rec_buffer, len);
                    break;
                case SENDING_DOWNLOAD_PROGRAM_CMD:
                    analyseDownloadProgramCMD(rec_buffer, len);
                    break;
                case CHECK_CHIP_TYPE_CMD:
                    Log.e("", "");
                    analyseChipTypeRecv(rec_buffer, len);
                    break;
                case SET_PARA104105_CMD:
                    Log.e("", "");
                    analyseGetPara104105Rec(rec_buffer, len);
                    break;
                case GET_PROGRAME_VERSION_CMD:
                    Log.e("", "");
                    analyseGetVersionRecv(rec_buffer, len);
                    break;
                case GET_DEVICE_INFO:
                    Log.e("", "");
                    showDeviceInfo(rec_buffer, len);
                    break;
                // States without a case, including SENDING_NONE_CMD, drop the data.
                default:
                    break;
            }
        }
    }

    /**
     * One table step: the index is the old high byte XOR the input byte. The new high byte is
     * BccTable[index + 256] XOR the old low byte, and the new low byte is the low 8 bits of
     * BccTable[index].
     */
    private short CalcOneBcc(byte buf, short crc) {
        short cmp = (short) ((crc & 0xFF00) >> 8);
        short tmp = (short) (buf & 0xFF);
        cmp = (short) (tmp ^ cmp);
        short tmp1 = C2000FrameStruct4CodeSkin.BccTable[cmp + 256];
        short tmp2 = (short) (crc & 0x00FF);
        tmp1 = (short) ((tmp1 ^ tmp2) << 8);
        tmp2 = (short) (C2000FrameStruct4CodeSkin.BccTable[cmp] & 0xFF);
        return (short) (tmp1 + tmp2);
    }

    /**
     * Folds every byte of the array into a 16-bit value starting from 0; an empty array gives 0.
     */
    private short CalcBcc(byte[] cBuf_ar) {
        short i;
        short crc = 0;
        int len = cBuf_ar.length;

        for (i = 0; i < len; i++) {
            crc = CalcOneBcc(cBuf_ar[i], crc);
        }

        return crc;
    }

    /**
     * Table-driven CRC-16 over the whole array, starting at 0 and taking the high byte first. Each
     * step indexes BccTable1 with the high byte XOR the data byte, shifts the CRC left one byte
     * and masks it to 16 bits.
     */
    public static short calcCRC_16(byte[] crcbuf) {
        int index;
        int crc = 0;

        for (int j = 0; j < crcbuf.length; j++) {
            index = (crc >> 8) ^ (crcbuf[j] & 0xFF);
            crc = ((crc << 8) ^ C2000FrameStruct4CodeSkin.BccTable1[index]) & 0xFFFF;
        }
        return (short) crc;
    }

    /**
     * Appends calcCRC_16 low byte first. For example, a 10-byte request with CRC 0x1234 becomes 12
     * bytes ending 34 12, the reverse of the high-first order buildFrame uses.
     */
    public byte[] getAllSendMsg(byte[] command) {
        byte[] sendMsg;

        short check_code = calcCRC_16(command);

        sendMsg = new byte[2 + command.length];

        System.arraycopy(command, 0, sendMsg, 0, command.length);
        sendMsg[command.length] = (byte) (check_code & 0xff);
        sendMsg[command.length + 1] = (byte) ((check_code & 0xff00) >> 8);

        return sendMsg;
    }

    /**
     * Same layout as getAllSendMsg, low byte first, but the value comes from CalcBcc.
     */
    public byte[] getAllSendMsg2(byte[] command) {
        byte[] sendMsg;
        short check_code = CalcBcc(command);
        sendMsg = new byte[2 + command.length];

        System.arraycopy(command, 0, sendMsg, 0, command.length);
        sendMsg[command.length] = (byte) (check_code & 0xff);
        sendMsg[command.length + 1] = (byte) ((check_code & 0xff00) >> 8);

        return sendMsg;
    }

    /**
     * Recomputes calcCRC_16 over all but the last two bytes and expects them low byte first. The
     * buffer must hold at least two bytes.
     */
    private boolean isCkeckCodeRight(byte[] buf) {
        boolean flag = false;
        byte[] crcBytes = new byte[2];
        byte[] data = new byte[buf.length - 2];
        // 校验码之前的数据参与计算
        System.arraycopy(buf, 0, data, 0, data.length);
        short code = calcCRC_16(data);
        crcBytes[0] = (byte) (code & 0xff);
        crcBytes[1] = (byte) ((code & 0xff00) >> 8);
        if (crcBytes[0] == buf[buf.length - 2] && crcBytes[1] == buf[buf.length - 1]) {
            flag = true;

        }
        return flag;
    }


    /**
     * Expects exactly 13 bytes: a 10-byte header echo, 1 data byte and 2 CRC bytes. A shorter
     * first block is completed with getAllRecvData.
     */
    private void analyseChipTypeRecv(byte[] recvData, int dataLen) {
        byte[] tempCMD = new byte[13];

        // A first block longer than 13 bytes leaves tempCMD all zero, so the header check below
        // denies it and wakes the waiter.
        if (dataLen > 13) {
            Log.e("", "接收的数据长度长了");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else if (dataLen < 13) {
            ArrayList<Byte> chipTypeData = getAllRecvData(recvData, dataLen, 13); // 提取返回的数据
            if (chipTypeData.size() != 13) {
                Log.e("", "接收的数据长度不符合");
                Log.e("错误数据长度：", String.valueOf(chipTypeData.size()));
                Log.e("", chipTypeData.toString());
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                // Returns without notifying, so checkChipType resumes only when its WAIT_TIME wait
                // ends and then sees DENY.
                return;
            } else {
                tempCMD = ByteArrayTobyteArray(chipTypeData);
            }
        } else {
            System.arraycopy(recvData, 0, tempCMD, 0, dataLen);
        }
        // Bytes are signed, so 0xAA - 256 (that is -86) is how the byte 0xAA compares here.
        if (tempCMD[0] != 0x02 || tempCMD[1] != 0xAA - 256) {
            Log.e("", "通讯标志位不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        // The length field is little-endian and counts the bytes after the 4-byte header: 13 - 4 =
        // 9. The request sent by checkChipType gives 12 - 4 = 8 in the same way.
        if (tempCMD[2] != 0x09 || tempCMD[3] != 0x00) {
            Log.e("", "数据包长度标识不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        // Reply bytes 4 to 9 must echo the request: the command code, then 00 82 08 for address
        // 0x0882 low byte first, then count 01 00.
        if (tempCMD[4] != Constant.CMDCODE_READRAM || tempCMD[5] != 0x00
                || tempCMD[6] != 0x82 - 256 || tempCMD[7] != 0x08) {
            Log.e("", "读取RAM地址不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[8] != 0x01 || tempCMD[9] != 0x00) {
            Log.e("", "读取数量不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }

        // The single data byte at index 10 is mapped by getChip to a small model index stored in
        // the shared deviceInfo.
        deviceInfo.setDeviceChip(getChip(tempCMD[10] & 0xff));

        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_OK);

        setAnswerFlagOK(tempCMD, tempCMD.length);

        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }

        return;
    }

    /**
     * Same 108-byte framing as showDeviceInfo: a 10-byte echo, 96 data bytes and 2 CRC bytes. The
     * length field is 0x68, that is 104 = 108 - 4.
     */
    private void analyseGetVersionRecv(byte[] recvData, int dataLen) {
        byte[] tempCMD = new byte[108];
        if (dataLen > 108) {
            Log.e("", "接收的数据长度长了");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else if (dataLen < 108) {
            ArrayList<Byte> versionRecvData = getAllRecvData(recvData, dataLen, 108); // 提取返回的数据
            if (versionRecvData.size() != 108) {
                Log.e("", "接收的数据长度不符合");
                Log.e("错误数据长度：", String.valueOf(versionRecvData.size()));
                Log.e("", versionRecvData.toString());
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                return;
            } else {
                tempCMD = ByteArrayTobyteArray(versionRecvData);
            }
        } else {
            System.arraycopy(recvData, 0, tempCMD, 0, dataLen);
        }
        if (tempCMD[0] != 0x02 || tempCMD[1] != 0xAA - 256) {
            Log.e("", "通讯标志位不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[2] != 0x68 || tempCMD[3] != 0x00) {
            Log.e("", "数据包长度标识不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[4] != Constant.CMDCODE_READSYSINFO || tempCMD[5] != 0x00 || tempCMD[6] != 0x50
                || tempCMD[7] != 0x7F) {
            Log.e("", "读取ROM地址不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[8] != 0x60 || tempCMD[9] != 0x00) {
            Log.e("", "读取数量不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        // Bytes 10 to 89 are each stored with 0x55 added, so 0x55 is subtracted back; for example,
        // 0x56 becomes 0x01.
        for (int i = 10; i < 90; i++) {
            tempCMD[i] -= 0x55;
        }

        byte[] ByteVersion = new byte[2];
        byte[] ByteDownParaAdd = new byte[4];
        byte[] ByteMacTemp = new byte[54];
        byte[] ByteDeviceType = new byte[18];
        System.arraycopy(tempCMD, 10, ByteVersion, 0, 2);
        System.arraycopy(tempCMD, 12, ByteDownParaAdd, 0, 4);
        System.arraycopy(tempCMD, 16, ByteMacTemp, 0, 54);
        System.arraycopy(tempCMD, 74, ByteDeviceType, 0, 16);

        setAnswerFlagOK(tempCMD, tempCMD.length);

        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }

        return;
    }

    /**
     * Expects 14 bytes: a 10-byte echo, 2 data bytes and 2 CRC bytes, with length field 0x0A (14 -
     * 4).
     */
    private void analyseGetPara104105Rec(byte[] recvData, int dataLen) {
        byte[] tempCMD = new byte[14];

        if (dataLen > 14) {
            Log.e("", "接收的数据长度长了");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else if (dataLen < 14) {
            ArrayList<Byte> paraRecvData = getAllRecvData(recvData, dataLen, 14); // 提取返回的数据
            if (paraRecvData.size() != 14) {
                Log.e("", "接收的数据长度不符合");
                Log.e("错误数据长度：", String.valueOf(paraRecvData.size()));
                Log.e("", paraRecvData.toString());
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                return;
            } else {
                tempCMD = ByteArrayTobyteArray(paraRecvData);
            }
        } else {
            System.arraycopy(recvData, 0, tempCMD, 0, dataLen);
        }
        // Unlike the other header-based analysers, this one verifies the trailing CRC with
        // isCkeckCodeRight. Every branch falls through to the single notify below.
        if (tempCMD[0] == 0x02 && tempCMD[1] == 0xAA - 256) {
            if (tempCMD[2] == 0x0A && tempCMD[3] == 0x00) {
                if (tempCMD[4] == 0x15 && tempCMD[5] == 0x00
                        && tempCMD[6] == 0x68 && tempCMD[7] == 0x04) {
                    if (isCkeckCodeRight(tempCMD)) {
                        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_OK);
                    } else {
                        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                    }
                } else {
                    mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                }
            } else {
                Log.e("", "数据包长度标识不符合");
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            }
        } else {
            Log.e("", "通讯标志位不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        }
        setAnswerFlagOK(tempCMD, tempCMD.length);

        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }

        return;
    }

    /**
     * 获取芯片型号
     *
     * @return
     */
    private int checkChipType() {


        // Read-RAM request for one item at 0x0882. The address and count are little-endian and the
        // length byte is 8 (12 bytes with CRC, minus the 4 header bytes); analyseChipTypeRecv
        // expects these same bytes echoed.
        int retCode = 0;
        byte[] send = new byte[]{0x02, 0x55, 0x08, 0x00, Constant.CMDCODE_READRAM, 0x00, (byte) 0x82, 0x08, 0x01, 0x00}; // 读RAM 0x0882，1个
        // getAllSendMsg appends the CRC low byte first, matching what isCkeckCodeRight expects.
        byte[] sendCode = getAllSendMsg(send);
        setSendCMDState(CHECK_CHIP_TYPE_CMD);
        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        sendStatusReturnToUI("正在检测芯片型号...");
        mChatService.dwrite(sendCode, 0, sendCode.length);

        //此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2秒
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
        }

        sendStatusReturnToUI("");
        checkResult(retCode, "");
        return retCode;
    }

    /**
     * 获取程序版本信息
     */
    private int getProgrameVersion() {
        // The request is only the 2-byte CRC of an empty array, sent under
        // GET_PROGRAME_VERSION_CMD, so analyseGetVersionRecv handles the reply.
        int retCode = 0;
        byte[] sendData = new byte[]{};
        byte[] sendCode = getAllSendMsg(sendData);
        setSendCMDState(GET_PROGRAME_VERSION_CMD);
        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        sendStatusReturnToUI("正在检查程序版本...");
        mChatService.dwrite(sendCode, 0, sendCode.length);

        //此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2秒
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
        }

        checkResult(retCode, "");
        return retCode;
    }

    /**
     * 获取104，105参数
     */
    private int getProductPara104105() {
        // Builds the same 2-byte empty-payload request as getProgrameVersion but sets
        // GET_PARA104105_CMD.
        int retCode = 0;
        byte[] sendData = new byte[]{};
        byte[] sendCode = getAllSendMsg(sendData);
        setSendCMDState(GET_PARA104105_CMD);
        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        sendStatusReturnToUI("正在检查程序版本...");
        mChatService.dwrite(sendCode, 0, sendCode.length);

        //此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2秒
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
        }

        checkResult(retCode, "");
        return retCode;
    }

    /**
     * Runs on the caller's thread and blocks for up to WAIT_TIME per step. It sets STATE_SENDING
     * so the reader processes replies, reads program info and then the chip type, and returns the
     * shared deviceInfo, or null if either step fails.
     */
    public DeviceInfo getDeviceInfo() {

        setSendState(STATE_SENDING);// 开始发送第一指令，发送状态为发送状态

        if (getProgrameInfo() < 0) {
            setSendState(STATE_SENDED);
            return null;
        }

        if (checkChipType() < 0) {
            setSendState(STATE_SENDED);
            return null;
        }

        setSendState(STATE_SENDED);

        return deviceInfo;

    }

    /**
     * @brief 发送获取设备信息命令
     */
    public int getProgrameInfo() {
        // Read-system-info request for 0x60 (96) items at 0x7F50, both little-endian. The expected
        // reply is 10 + 96 + 2 = 108 bytes, handled by showDeviceInfo under GET_DEVICE_INFO.
        int retCode = 0; // 返回状态
        byte[] sendData = new byte[]{0x02, 0x55, 0x08, 0x00, Constant.CMDCODE_READSYSINFO, 0x00, 0x50, 0x7F, 0x60, 0x00}; // 读系统信息 0x7F50，0x60个
        String send = "正在发送获取设备信息数据";
        byte[] sendCode = getAllSendMsg(sendData);
        setSendCMDState(GET_DEVICE_INFO); // 设置现在发送的是获取设备信息命令
        mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_NONE); // 初始设置为无应答标识
        sendStatusReturnToUI(send);
        mChatService.dwrite(sendCode, 0, sendCode.length);

        //此处需要阻止并检测等待应答时间
        try {
            synchronized (mAnswer) {
                mAnswer.wait(WAIT_TIME);// 等待2秒
            }
        } catch (Exception e) {
            Log.d(TAG, "");
        }

        if (mAnswer.getAnswerFlag() != AnswerResultClass.ANSWER_OK) {
            retCode = -1;
        }

        sendStatusReturnToUI("");
        checkResult(retCode, "");
        return retCode;
    }


    /**
     * Called on the reader thread. It checks the 108-byte reply header, removes the 0x55 offset
     * from bytes 10 to 89, and fills deviceInfo with the program name, the device-type flags and
     * the version.
     */
    public void showDeviceInfo(byte[] recvData, int dataLen) {
        byte[] tempCMD = new byte[108];
        if (dataLen > 108) {
            Log.e("", "接收的数据长度长了");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
        } else if (dataLen < 108) {
            ArrayList<Byte> deviceInfoRecvData = getAllRecvData(recvData, dataLen, 108); // 提取返回的数据
            if (deviceInfoRecvData.size() != 108) {
                Log.e("", "接收的数据长度不符合");
                Log.e("错误数据长度：", String.valueOf(deviceInfoRecvData.size()));
                Log.e("", deviceInfoRecvData.toString());
                mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
                return;
            } else {
                // dataLen is updated only so that the log line below reports the full collected
                // size.
                dataLen = deviceInfoRecvData.size();
                tempCMD = ByteArrayTobyteArray(deviceInfoRecvData);
            }
        } else {
            System.arraycopy(recvData, 0, tempCMD, 0, dataLen);
        }

        Log.e("接收完成，接收到" + dataLen + "byte", "开始检验接收数据");
        if (tempCMD[0] != 0x02 || tempCMD[1] != 0xAA - 256) {
            Log.e("", "通讯标志位不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[2] != 0x68 || tempCMD[3] != 0x00) {
            Log.e("", "数据包长度标识不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[4] != Constant.CMDCODE_READSYSINFO || tempCMD[5] != 0x00 || tempCMD[6] != 0x50
                || tempCMD[7] != 0x7F) {
            Log.e("", "读取ROM地址不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        if (tempCMD[8] != 0x60 || tempCMD[9] != 0x00) {
            Log.e("", "读取数量不符合");
            mAnswer.setAnswerFlag(AnswerResultClass.ANSWER_DENY);
            setAnswerFlagOK(tempCMD, tempCMD.length);

            synchronized (mAnswer) {
                mAnswer.notifyAll();
            }
            return;
        }
        // Restores bytes 10 to 89 by subtracting 0x55, the same step analyseGetVersionRecv uses.
        for (int i = 10; i < 90; i++) {
            tempCMD[i] -= 0x55;
        }

        byte[] ByteVersion = new byte[2];
        byte[] ByteDownParaAdd = new byte[4];
        byte[] ByteMacTemp = new byte[32];
        byte[] productor = new byte[16];
        byte[] ByteDeviceType = new byte[18];
        System.arraycopy(tempCMD, 10, ByteVersion, 0, 2);
        System.arraycopy(tempCMD, 12, ByteDownParaAdd, 0, 4);
        System.arraycopy(tempCMD, 16, ByteMacTemp, 0, 32);
        System.arraycopy(tempCMD, 74, ByteDeviceType, 0, 18);
        // Takes every even-index byte of the 32 bytes from offset 16, giving 16 bytes for the
        // program name.
        int k = 0;
        for (int j = 0; j < ByteMacTemp.length; j++) {
            if (j % 2 == 0) {
                productor[k] = ByteMacTemp[j];
                k++;
            }
        }
        // 设备类型各标志位
        int deviceType = 0;
        // Flag bytes at even indexes 2 to 16 of the type block map to bits 0x80 down to 0x01. For
        // example, only [2] and [16] equal to 1 gives 0x81.
        if (ByteDeviceType[2] == 1) {
            deviceType = deviceType | 0x80;
        }
        if (ByteDeviceType[4] == 1) {
            deviceType = deviceType | 0x40;
        }
        if (ByteDeviceType[6] == 1) {
            deviceType = deviceType | 0x20;
        }
        if (ByteDeviceType[8] == 1) {
            deviceType = deviceType | 0x10;
        }
        if (ByteDeviceType[10] == 1) {
            deviceType = deviceType | 0x08;
        }
        if (ByteDeviceType[12] == 1) {
            deviceType = deviceType | 0x04;
        }
        if (ByteDeviceType[14] == 1) {
            deviceType = deviceType | 0x02;
        }
        if (ByteDeviceType[16] == 1) {
            deviceType = deviceType | 0x01;
        }
        System.out.println(Integer.toHexString(deviceType));

        // The name is decoded with the platform default charset.
        deviceInfo.setProgrameType(new String(productor));
        deviceInfo.setDeviceType(deviceType);
        deviceInfo.setProgrameVersion(ByteVersion[0] & 0xFF);

        setAnswerFlagOK(tempCMD, tempCMD.length);

        synchronized (mAnswer) {
            mAnswer.notifyAll();
        }

        return;
    }

    /**
     * 下载前的检查工作
     */
    private void checkDownloadCondition() {
        setSendState(STATE_SENDING);// 开始发送第一指令，发送状态为发送状态
        sendStatusReturnToUI("");
        setSendState(STATE_SENDED);
    }

    /**
     * Maps the chip byte to an index from 1 to 5; 0xA9, 0xAA and 0xAB share 4, and 0xAD, 0xAE and
     * 0xAF share 5. Any other byte gives 0.
     */
    private int getChip(int chip) {
        int i = 0;
        switch (chip) {
            case 0x2C:
                i = 1;
                break;
            case 0x24:
                i = 2;
                break;
            case 0x34:
                i = 3;
                break;
            case 0xA9:
            case 0xAA:
            case 0xAB:
                i = 4;
                break;
            case 0xAD:
            case 0xAE:
            case 0xAF:
                i = 5;
                break;
        }
        return i;
    }

    private void sleep(int millis) {
    }
}

/*
 * Loads Intel HEX text from a file or a string into a fixed 256 KiB byte buffer, checks that it
 * starts with ':' and walks it record by record, turning each data record into an
 * address-and-bytes entry in a send list, optionally passed through EncryptMethod.
 * Extended-address records set the upper 16 address bits for the data records after them.
 * startParser and startParserFromDataString each run the whole sequence: clear the buffer, load,
 * parse. A second buffer, filled by openFilely, is used by getEditKey and getKey, so reading keys
 * leaves the parse buffer untouched.
 */
package gmf.zju.cn.sewingNB;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IntelHexOutFileParser {

	public final static  int OPEN_OK                    =   0;
	public final static int OPEN_FAILED                 = -4096;
	public final static  int TYPE_ERR                   = -4097;
	public final static int PARSE_ERR					= -4098;
	public final static int SECTION_ERR                 = -4099;
	private ArrayList<ParseFrameDataStruct> mSendList = new ArrayList<>();
	public boolean needKey = false;
	/**
	 * Filled by getEditKey, each entry holding the four hex characters of one key as text, not as
	 * a decoded number.
	 */
	public String[] keyedit = new String[8];  //声明8个区域校正键
	private int mEarseFlag = 0;
	private int mCheckCode;
	private static final int  MAX_FILE_SIZE =  (256 * 1024);
	public final static int  MAX_ONE_FRAME_DATA_LEN=32;

	/**
	 * Raw ASCII bytes of the HEX text being parsed; only the first mfileBufSize bytes are valid.
	 */
	private byte[] mFileBuf = new byte[MAX_FILE_SIZE];
	private byte[] mFileBufly = new byte[MAX_FILE_SIZE];

	private byte[] mGetKeyFileBuf = new byte[MAX_FILE_SIZE];
	private int mfileBufSize = 0;
	private int mfileBufSizely = 0;
	private int mGetKeyfileBufSize = 0;
	private static final byte TYPE_DATA = 0;
	private static final byte TYPE_END = 1;
	private static final byte TYPE_BASE_ADDR = 4;
	private static final String TAG = "IntelHexOutFileParser";

	/**
	 * Leaves mfileBufSize at 0 when the file cannot be opened or is larger than MAX_FILE_SIZE
	 * (262144 bytes). Callers treat a size of zero or less as a failed open. The size is only set
	 * once every byte has been read, so a read error also leaves it at 0.
	 */
	private void openFile(String filePath){
		mfileBufSize = 0;
		File file = new File(filePath);
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return;
		}
		long fileLength = file.length();
		if (fileLength > MAX_FILE_SIZE) {
			Log.e(TAG, "file too large: " + fileLength);
			try {
				dis.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		int fileSize = (int) fileLength;/* 得到该文件的大小 */
		for (int i = 0; i < fileSize; i++){
			try {
                /*读取一个文件内容*/
				mFileBuf[i] = (byte)dis.read();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			dis.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, String.valueOf(fileSize));
		mfileBufSize = fileSize;
	}

	/**
	 * Same steps as openFile, but it fills mFileBufly and mfileBufSizely, so key lookups never
	 * overwrite the buffer the parser works on.
	 */
	private void openFilely(String filePath){
		mfileBufSizely= 0;
		File file = new File(filePath);
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return;
		}
		long fileLength = file.length();
		if (fileLength > MAX_FILE_SIZE) {
			Log.e(TAG, "file too large: " + fileLength);
			try {
				dis.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		int fileSize = (int) fileLength;/* 得到该文件的大小 */
		for (int i = 0; i < fileSize; i++){
			try {
                /*读取一个文件内容*/
				mFileBufly[i] = (byte)dis.read();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			dis.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, String.valueOf(fileSize));
		mfileBufSizely = fileSize;
	}
	/*根据该字段的字符个数num，算出该字段的十六进制值*/
	private long HexStringToLong(char[] value,int num)
	{
		// Reads the digits from the last to the first, weighting each by a power of 16. For "1A":
		// 'A' gives 10*1, then '1' gives 1*16, for a total of 26. Any character that is not a hex
		// digit adds zero.
		long lvalue = 0;
		for (int i = num-1; i >-1; i--)
		{
			switch(value[i])
			{

				case '0':	 lvalue+= 0;break;
				case '1':    lvalue+=(long)(1* Math.pow(16, (num - 1 - i)));break;
				case '2':    lvalue+=(long)(2 * Math.pow(16, (num - 1 - i)));break;
				case '3':    lvalue+=(long)(3 * Math.pow(16, (num - 1 - i)));break;
				case '4':    lvalue+=(long)(4 * Math.pow(16, (num - 1 - i)));break;
				case '5':    lvalue+=(long)(5 * Math.pow(16, (num - 1 - i)));break;
				case '6':    lvalue+=(long)(6 * Math.pow(16, (num - 1 - i)));break;
				case '7':    lvalue+=(long)(7 * Math.pow(16, (num - 1 - i)));break;
				case '8':    lvalue+=(long)(8 * Math.pow(16, (num - 1 - i)));break;
				case '9':    lvalue+=(long)(9* Math.pow(16, (num - 1 - i)));break;
				case 'A':
				case 'a':    lvalue+=(long)(10 * Math.pow(16, (num - 1 - i)));break;
				case 'B':
				case 'b':    lvalue+=(long)(11* Math.pow(16, (num - 1 - i)));break;
				case 'C':
				case 'c':    lvalue+=(long)(12* Math.pow(16, (num - 1 - i)));break;
				case 'D':
				case 'd':    lvalue+=(long)(13* Math.pow(16, (num - 1 - i)));break;
				case 'E':
				case 'e':    lvalue+=(long)(14* Math.pow(16, (num - 1 - i)));break;
				case 'F':
				case 'f':    lvalue+=(long)(15* Math.pow(16, (num - 1 - i)));break;
				default :    lvalue+=0;break;
			}
		}
		return  lvalue;
	}
	/**
	 * Copies exactly len bytes into a new array. This matters because parseIntelHexFile reuses one
	 * 32-byte data buffer for every record.
	 */
	private void addSendList(long addr, byte[] data, int len){
		ParseFrameDataStruct parseTemp;
		parseTemp = new ParseFrameDataStruct();
		parseTemp.addr = addr;
		parseTemp.data = new byte[len];
		if (mIsEncrypt) {
			for (int i = 0;i < len;i ++)
				parseTemp.data[i] = (byte) EncryptMethod.encryptInt(data[i]);
		} else {
			for (int i = 0;i < len;i ++)
				parseTemp.data[i] = data[i];
		}
		mSendList.add(parseTemp);
	}

	/**
	 * Resets the send list and check code before loading. It returns OPEN_FAILED for an empty or
	 * unreadable file and TYPE_ERR when the first byte is not ':'.
	 */
	private int initParser(String filePath){
		mSendList.clear();
		mCheckCode = 0;
		openFile(filePath);
				/*判断文件是否打开*/
		if (mfileBufSize <= 0) {
			Log.e(TAG, "读入文件失败");
			return OPEN_FAILED;
		}
                /*判断文件类型*/
		if (mFileBuf[0]!= ':') {
			Log.e(TAG, "读入文件类型失败");
			return TYPE_ERR;
		}
		return OPEN_OK;
	}
	/**
	 * Treats num bytes starting at offset as ASCII hex digits; for example, the two bytes '1','0'
	 * give 16.
	 */
	private long getNumFromBytes(byte[] data, int offset, int num) {
		char[] value =  new char[num];
		for (int i = 0; i < num ; i++) {
			value[i] = (char)data[offset + i];
		}
		return HexStringToLong(value, num);
	}
	/**
	 * Adds len/2 two-digit bytes modulo 256 and returns the two's complement. For 02 00 00 04 00
	 * FF the sum 0x105 becomes 0x05, then 0xFA, then +1 gives 0xFB. For an end record 00 00 00 01
	 * the result is 0xFF.
	 */
	private int checkSumData(byte[] data, int offset, int len) {
		long checkSum = 0;
		for (int i = 0;i < len / 2;i ++) {
			checkSum += getNumFromBytes(data, offset + i * 2, 2);
		}
		checkSum = checkSum % 256;
		checkSum = ((~checkSum & 0xff) + 1) % 256;
		return (int)checkSum;
	}
	/**
	 * Returns OPEN_OK after the first match, or -1 if no record matches. Entries of keyedit that
	 * are not found keep their previous contents.
	 */
	public int getEditKey(String filePath){
		openFilely(filePath);
		int i=0;
		while(i < mfileBufSizely){
			int start = i++;
			// 查找以 ":107FF8" 开头的记录，其数据区存放8个校正键
			if(i + 40 <= mfileBufSizely&&mFileBufly[start]==':'&&mFileBufly[i]=='1'&&mFileBufly[i+1]=='0'&&mFileBufly[i+2]=='7'&&mFileBufly[i+3]=='F'&&mFileBufly[i+4]=='F'&&mFileBufly[i+5]=='8'){
				for( int keyi=0;keyi<8;keyi++){
					byte[] keyBytes = new byte[4];
					System.arraycopy(mFileBufly, i+8+4*keyi, keyBytes, 0 , 4);
					String temp=new String(keyBytes);
					keyedit[keyi]=temp;
					Log.e("key   hex",keyedit[keyi]);
					Log.e("key   ssk",temp);
				}
				return OPEN_OK;
			}
		}
		return -1;
	}
	/**
	 * Characters other than ':' are skipped, such as line breaks between records. An end record
	 * does not stop the loop; scanning goes on to the end of the buffer. Any unknown record type,
	 * bad length or checksum mismatch aborts with PARSE_ERR, and entries already added stay in the
	 * send list.
	 */
	private int parseIntelHexFile() {
		int dataLen;
		int addr;
		int addrBase = 0x00000000;
		int recordType;
		long checkCode;
		byte[] data = new byte[MAX_ONE_FRAME_DATA_LEN];

		int aindex = 0;
		while(aindex < mfileBufSize) {
			int start;
			if (mFileBuf[aindex++] == ':') {
				start = aindex;
				// Needs the length, address and type fields (8 characters) to be present after
				// ':'. The next bound also requires the data and the 2-character checksum.
				if (start + 8 > mfileBufSize)
					return PARSE_ERR;
				dataLen = (int) getNumFromBytes(mFileBuf, aindex, 2);
				if (dataLen > MAX_ONE_FRAME_DATA_LEN)
					return PARSE_ERR;
				if (start + 8 + dataLen * 2 + 2 > mfileBufSize)
					return PARSE_ERR;
				aindex += 2;
				addr = (int) getNumFromBytes(mFileBuf, aindex, 4);
				aindex += 4;
				recordType = (int) getNumFromBytes(mFileBuf,aindex, 2);
				aindex += 2;
				switch (recordType) {
					case TYPE_DATA:
						for (int j = 0;j < dataLen;j ++) {
							data[j] =(byte) getNumFromBytes(mFileBuf,aindex, 2);
							aindex += 2;
						}
						checkCode = getNumFromBytes(mFileBuf, aindex , 2);
						aindex += 2;
						// 校验和不包含记录末尾的校验字节本身
						if (checkSumData(mFileBuf, start, aindex - 2 - start) != checkCode)
							return PARSE_ERR;
						// The base fills the upper 16 bits: base 0x0001 with offset 0x2000 gives
						// 0x12000.
						addSendList((addrBase << 16) | addr, data, dataLen);
						break;
					case TYPE_BASE_ADDR:
						if (dataLen != 2)
							return PARSE_ERR;
						addrBase = (int) getNumFromBytes(mFileBuf, aindex, 4);
						aindex += 4;
						checkCode = getNumFromBytes(mFileBuf, aindex, 2);
						aindex += 2;
						if (checkSumData(mFileBuf, start, aindex - 2 - start) != checkCode)
							return PARSE_ERR;
						break;
					case TYPE_END:
						if(dataLen != 0)
							return PARSE_ERR;
						checkCode = getNumFromBytes(mFileBuf, aindex , 2);
						aindex += 2;
						if (checkSumData(mFileBuf, start, aindex - 2 - start) != checkCode)
							return PARSE_ERR;
						break;
					default :
						return PARSE_ERR;
				}
			}
		}
		return OPEN_OK;
	}

	/**
	 * Returns true only when the path begins with TIDownloaderActivity.ROOT_PREFERENCE_FILE_PATH.
	 */
	private boolean isPrefFileSelecting(String filePathName) {
		boolean ret = true;
		if (filePathName.startsWith(TIDownloaderActivity.ROOT_PREFERENCE_FILE_PATH) == false)
			ret = false;
		return ret;
	}

	/**
	 * Returns the first negative code from loading or parsing, otherwise OPEN_OK. The send list is
	 * then ready through getSendList.
	 */
	public int startParser(String filePathName, boolean isEncrypt) {
		int ret;
		mIsEncrypt = isEncrypt;
		clearFileDataBuf();
		ret = initParser(filePathName);
		if (ret < 0)
			return ret;
		ret = parseIntelHexFile();
		if (ret < 0)
			return ret;
		return OPEN_OK;
	}

	/**
	 * When true, addSendList runs every data byte through EncryptMethod.encryptInt before storing
	 * it.
	 */
	private boolean mIsEncrypt = false;

	/**
	 * Zeroes all 262144 bytes, not just the used part, and marks the buffer empty.
	 */
	void clearFileDataBuf() {
		for (int i = 0;i < mFileBuf.length;i ++) {
			mFileBuf[i] = 0;
		}
		mfileBufSize = 0;
	}
	/**
	 * Each character is cast to byte, so only its low 8 bits are kept. The send list is not
	 * cleared here, which is why startParserFromDataString clears it first.
	 */
	public int readDataString(String cmd) {
		int i;
		if (cmd.length() > MAX_FILE_SIZE) {
			mfileBufSize = 0;
			MyLog.e(TAG, "读入文件失败");
			return OPEN_FAILED;
		}
		mfileBufSize=cmd.length();
		for (i=0;i<mfileBufSize;i++) {
			mFileBuf[i]=(byte)cmd.charAt(i);
		}

		if (mfileBufSize <= 0) {
			MyLog.e(TAG, "读入文件失败");
			return OPEN_FAILED;
		}
		/*判断文件类型*/
		if (mFileBuf[0] != ':') {
			MyLog.e(TAG, "读入文件类型失败");
			return TYPE_ERR;
		}
		return OPEN_OK;
	}
	public int startParserFromDataString(String cmd, boolean isEncrypt) {
		int ret;
		mSendList.clear();
		clearFileDataBuf();
		mIsEncrypt = isEncrypt;
		ret=readDataString(cmd);
		if (ret < 0)
			return ret;
		ret = parseIntelHexFile();
		if (ret < 0)
			return ret;
		return OPEN_OK;
	}

	/**
	 * Returns the list itself; the next parse clears and refills this same object.
	 */
	public ArrayList<ParseFrameDataStruct> getSendList() {
		return mSendList;
	}

	public int getCheckCode(){
		return mCheckCode;
	}

	/**
	 * Returns 0 when the file loads and starts with ':', and -1 otherwise.
	 */
	public int getKey(String filePath){
		openFilely(filePath);

				/*判断文件是否打开*/
		if (mfileBufSizely <= 0) {
			Log.e(TAG, "读入文件失败");
			return -1;
		}
                /*判断文件类型*/
		if (mFileBufly[0]!= ':') {
			Log.e(TAG, "读入文件类型失败");
			return -1;
		}
		return 0;
	}
	private long getnumly() {
		return 0;
	}



}

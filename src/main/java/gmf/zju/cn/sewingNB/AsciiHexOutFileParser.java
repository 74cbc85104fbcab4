/*
 * Parses a text file of ASCII hex digits into bytes for a device download. Both public parsers
 * first call openFile, which fills the shared mFileBuf, and then check that the file starts with
 * BYTE_0, BYTE_1, BYTE_2 and ends with BYTE_LAST. startParser reads "$A" records, each with a hex
 * address and hex data, splits the data into frames built by addSendList, and keeps a running
 * 16-bit word sum in mCheckCode. startBootFileParser decodes the whole body into the flat
 * mBootSendArray. Results are read back through the getters after parsing, and each call
 * overwrites the state from the previous one.
 */
package gmf.zju.cn.sewingNB;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AsciiHexOutFileParser
{
    private static final String TAG = "OutFileParser";

    /**
     * Files longer than this are rejected by openFile, and the fixed buffers below are sized from
     * it.
     */
    private static final int MAX_FILE_SIZE = 1024*32;

    public  static final int OPEN_OK = 0;
    public  static final int OPEN_FAILED = -4096;
    public  static final int TYPE_ERR = -4097;

    private static final byte BYTE_0 = 0x02;
    private static final byte BYTE_1 = 0x0d;		//CR
    private static final byte BYTE_2 = 0x0a;
    private static final byte BYTE_DOLLAR = 0x24;
    private static final byte BYTE_A = 0x41;
    private static final byte BYTE_COMMA = 0x2c;
    private static final byte BYTE_LAST = 0x03;



    /**
     * Reused across calls; only the first mfileBufSize bytes belong to the current file.
     */
    private byte[] mFileBuf = new byte[MAX_FILE_SIZE];
    private int mfileBufSize = 0;
    /**
     * Counts 16-bit words added to frames; compared with mSumFlashWordLen in calculateCheckCode()
     * to pad the checksum.
     */
    private int mSumFileFlashWordLen = 0;
    private int mCheckCode = 0;
    private int mSumFlashWordLen = 0;

    private ArrayList<byte[]> mSendList = new ArrayList<byte[]>();
    private byte[] mBootSendArray = new byte[MAX_FILE_SIZE/2];

    /**
     * Leaves mfileBufSize at 0 when the file cannot be opened or is too large, which callers
     * report as OPEN_FAILED.
     */
    private void openFile(String path)
    {
        mfileBufSize = 0;
        File fs = new File(path);
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(fs)));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return;
        }

        long fileLength = fs.length();
        if (fileLength > MAX_FILE_SIZE) {
            Log.e(TAG, "file too large: " + fileLength);
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // Bytes are copied one by one into mFileBuf; mfileBufSize is only set after every byte has
        // been read, so a read error also leaves it at 0.
        int fSize = (int)fileLength;
        for(int i=0; i<fSize; i++)
        {
            try {
                mFileBuf[i] = (byte) dis.read();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.valueOf(fSize));

        mfileBufSize = fSize;
    }


    /**
     * Reads the first len chars as a hex number, walking from the last digit with weights 16^0,
     * 16^1 and so on; for "1F", 'F' adds 15 and '1' adds 16, giving 31. Any char that is not a hex
     * digit counts as 0, and len 0 gives 0.
     */
    private long HexStringToLong(char hex[], int len)
    {
        long tsum = 0;
        long sum = 0;
        for(int i=len-1; i>=0; i--)
        {
            switch (hex[i])
            {
                case '0':
                    tsum = 0;
                    break;
                case '1':
                    tsum = 1;
                    break;
                case '2':
                    tsum = 2;
                    break;
                case '3':
                    tsum = 3;
                    break;
                case '4':
                    tsum = 4;
                    break;
                case '5':
                    tsum = 5;
                    break;
                case '6':
                    tsum = 6;
                    break;
                case '7':
                    tsum = 7;
                    break;
                case '8':
                    tsum = 8;
                    break;
                case '9':
                    tsum = 9;
                    break;
                case 'a':
                case 'A':
                    tsum = 10;
                    break;
                case 'b':
                case 'B':
                    tsum = 11;
                    break;
                case 'c':
                case 'C':
                    tsum = 12;
                    break;
                case 'd':
                case 'D':
                    tsum = 13;
                    break;
                case 'e':
                case 'E':
                    tsum = 14;
                    break;
                case 'f':
                case 'F':
                    tsum = 15;
                    break;
                default:
                    tsum = 0;
                    break;
            }
            sum += (long)Math.pow(16,(len-1-i)) * tsum;
        }

        return sum;
    }

    /**
     * XORs the even-indexed bytes into one code and the odd-indexed bytes into another, inverts
     * both, and writes them just after the data; buf must have two spare bytes past bufLen. For
     * bytes 01 02 03, the even code is 01^03=02, inverted FD, and the odd code is 02, inverted FD.
     */
    private void calculateCheckCode(byte[] buf, int bufLen)
    {
        int checkCode0 = 0;	//localId + len + address + data1 +data2
        int checkCode1 = 0;
        for(int i=0; i<bufLen; i++)
        {
            int c = buf[i] & 0xff;

            if(i % 2 == 0)
            {
                checkCode0 =  c ^ checkCode0;
            }
            else
            {
                checkCode1 = c ^ checkCode1;
            }
        }

        checkCode0 = (~checkCode0) & 0xff;
        checkCode1 = (~checkCode1) & 0xff;

        buf[bufLen] = (byte) checkCode0;		//checkCode0
        buf[bufLen + 1] = (byte) checkCode1;	//checkCode1
    }

    /**
     * Frame layout: header, command, 32-bit address low byte first, the 16-bit length written
     * twice, the data, then two check bytes, giving len + 12 bytes in all.
     */
    private void addSendList(long address, byte[] data, int len)
    {
        byte[] buf = new byte[len + 12];
        buf[0] = (byte)C2000FrameStruct.HEADER_CODE;						//LOCAL ID
        buf[1] = (byte)C2000FrameStruct.CMD_RX_DATA_BLOCK;                       //CMD

        buf[2] = (byte)((address) & 0xff);		    //address 32 bit
        buf[3] = (byte)((address >>8) & 0xff);
        buf[4] = (byte)((address >>16) & 0xff);
        buf[5] = (byte)((address >>24) & 0xff);

        buf[6] = (byte)(len & 0xff);
        buf[7] = (byte)((len>>8) & 0xff);		    //len byte
        buf[8] = (byte)(len & 0xff);
        buf[9] = (byte)((len>>8)&0xff);			    //len byte

        // Data is copied as len/2 byte pairs, so with an odd len the last data byte is not copied
        // and stays 0 in the new array.
        for(int i=0; i<len/2; i++)
        {
            buf[10+i*2] = data[i*2];			    //data low
            buf[11+i*2] = data[i*2+1];			    //data high
            mSumFileFlashWordLen++;
            // The low byte is masked so that its sign does not spill into the high byte.
            mCheckCode +=((data[i*2] & 0xff) | (data[i*2+1]<<8));
            mCheckCode &= 0xFFFF;
        }
        calculateCheckCode(buf, len + 10);
        mSendList.add(buf);

    }

    /**
     * Adds 0xFFFF once for each word by which mSumFlashWordLen exceeds the words seen, which
     * modulo 0x10000 subtracts 1 each time; 0x0005 with two such words becomes 0x0003. A
     * difference of zero or less adds nothing.
     */
    private void calculateCheckCode()
    {
        for(int i=0; i<(mSumFlashWordLen - mSumFileFlashWordLen); i++)
        {
            mCheckCode += 0xFFFF;
            mCheckCode &= 0xFFFF;
        }
    }

    /**
     * Returns the number of decoded bytes, or OPEN_FAILED or TYPE_ERR. mBootSendArray is not
     * cleared, so bytes past the returned count may remain from an earlier call.
     */
    public int startBootFileParser(String path)
    {
        char[] HexData = new char[2];
        int cnt = 0;
        int i=0;
        openFile(path);

        if (mfileBufSize > 0) {
            if (!(mFileBuf[0] == BYTE_0 && mFileBuf[1] == BYTE_1 && mFileBuf[2] == BYTE_2 && mFileBuf[mfileBufSize - 1] == BYTE_LAST)) {
                return TYPE_ERR;
            }
        } else {
            return OPEN_FAILED;
        }

        // Scans between the first and last byte. A line feed, space or carriage return at a
        // digit-pair start is skipped, so pairs may be separated, but the two digits of one pair
        // must be adjacent.
        for (i = 1; i < mfileBufSize - 1; ) {
            HexData[0] = (char) mFileBuf[i++];
            if (HexData[0] == '\n' || HexData[0] == ' ' || HexData[0] == '\r') {
                continue;
            }

            HexData[1] = (char) mFileBuf[i++];

            long data = HexStringToLong(HexData, 2);
            mBootSendArray[cnt++] = (byte)data;
        }

        return cnt;
    }

    /**
     * Returns OPEN_OK, OPEN_FAILED or TYPE_ERR. Only the send list, the checksum and the word
     * count are reset here, so a TYPE_ERR return keeps any frames already added in this call.
     */
    public int startParser(String path)
    {
        int cnt = 0;
        int i=0;
        char[] fileAdd = new char[8];
        byte[] sendCode = new byte[C2000FrameStruct.MAX_DATA_LEN];
        char[] HexData = new char[2];
        mSendList.clear();
        mCheckCode = 0;
        mSumFileFlashWordLen = 0;
        openFile(path);
        if (mfileBufSize > 0) {
            if (!(mFileBuf[0] == BYTE_0 && mFileBuf[1] == BYTE_1 && mFileBuf[2] == BYTE_2 && mFileBuf[mfileBufSize - 1] == BYTE_LAST)) {
                return TYPE_ERR;
            }
        } else {
            return OPEN_FAILED;
        }

        // Bytes before each '$' are skipped, so a file with no '$' parses as OPEN_OK with an empty
        // send list.
        while(i < mfileBufSize)
        {
            if(mFileBuf[i++] != BYTE_DOLLAR)
            {
                continue;
            }

            if(mFileBuf[i++] != BYTE_A)
            {
                return TYPE_ERR;
            }

            //address
            byte t = 0;
            // Copies address chars until the next byte is a comma; more than eight chars, or
            // running into the end of the buffer, fails with TYPE_ERR. For "$A3F0000," the address
            // is 0x3F0000.
            while(true)
            {
                if(t >= fileAdd.length || i + 1 >= mfileBufSize)
                {
                    return TYPE_ERR;
                }
                fileAdd[t++] = (char) mFileBuf[i++];
                if(mFileBuf[i] == BYTE_COMMA)
                {
                    break;
                }
            }

            //data
            long fileAddress = HexStringToLong(fileAdd, t);
            cnt = 0;
            while(true)
            {
                // Steps past the comma on the first pass and past the second digit of the previous
                // pair afterwards. Because the look-ahead below breaks before decoding, the byte
                // just before a '$' or the end marker is never decoded.
                i++;
                if(i + 1 >= mfileBufSize)
                {
                    return TYPE_ERR;
                }
                // the character after the current one starts the next record or ends the text
                if(mFileBuf[i + 1] == BYTE_DOLLAR || mFileBuf[i + 1] == BYTE_LAST)
                {
                    // Leaves i on the '$' so that the outer loop's check finds the next record.
                    i++;
                    break;
                }

                HexData[0] = (char) mFileBuf[i];

                if(HexData[0] == ' ' || HexData[0] == '\r' || HexData[0] == '\n')
                {
                    continue;
                }

                // Takes the very next byte as the second digit without skipping whitespace.
                HexData[1] = (char) mFileBuf[++i];

                long data = HexStringToLong(HexData, 2);
                sendCode[cnt++] = (byte)data;
                // When the buffer fills, it is flushed and the address moves on by its words.
                if(cnt >= C2000FrameStruct.MAX_DATA_LEN)
                {
                    addSendList(fileAddress, sendCode, cnt);
                    // Addresses count 16-bit words, so a flush of 64 bytes moves the address on by
                    // 32.
                    fileAddress += cnt/2;
                    cnt = 0;
                }
            }

            // Flushes the remainder, even when cnt is 0, in which case the frame carries no data.
            addSendList(fileAddress, sendCode, cnt);
        }

        calculateCheckCode();
        return OPEN_OK;
    }

    /**
     * Returns the parser's own list, which the next startParser call clears and refills.
     */
    public ArrayList<byte[]> getSendList()
    {
        return mSendList;
    }

    public byte[] getBootSendArray()
    {
        return mBootSendArray;
    }

    public int getCheckCode()
    {
        return mCheckCode;
    }
}

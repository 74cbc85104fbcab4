package gmf.zju.cn.sewingNB;

/**
 * Field layout of a C2000 frame: 10 header bytes at indices FRAME_HEAD to FRAME_DATA_LEN_HIGH2,
 * then the data, then a two-byte CRC.
 */
public class C2000FrameStruct {
	/**
	 * 每次读数据 4*1024字节
	 */
	public static final int MAX_FRAME_LEN = 4096; 
//	最大的数据帧长度，数据超过时需要分包  
	public static final int MAX_DATA_LEN = 4096 - 12;
//	每帧最大数据长度 
	public static final int HEADER_CODE = 0x80; 
//	帧头标志  
	public static final int FRAME_HEAD = 0;
//	帧头索引 
	public static final int FRAME_CMD = 1;
//	帧命令索引 
	public static final int FRAME_ADDR_8 = 2;
//	帧地址索引 
	public static final int FRAME_ADDR_16 = 3;
	public static final int FRAME_ADDR_24 = 4;
	public static final int FRAME_ADDR_32 = 5;
	/**
	 * Each length is stored low byte first, at indices 6 and 7, and again at 8 and 9.
	 */
	public static final int FRAME_DATA_LEN_LOW1 = 6;
//	帧数据长度索引 
	public static final int FRAME_DATA_LEN_HIGH1 = 7;
	public static final int FRAME_DATA_LEN_LOW2 = 8;
//	帧数据长度索引 
	public static final int FRAME_DATA_LEN_HIGH2 = 9;
	//DSP2810一次写flash的字的长度
	public static final int TMS320F2810_FLASH_WORD_LEN = 64*1024 ; 
	//	ACK
	public static final int DATA_ACK = 0x90;
	//	NCK
	public static final int DATA_NCK = 0xA0;
	
	public static final int CMD_EARSE_SUM_LEN = 12;//	帧驱除命令包大小
	public static final int CMD_CHECK_SUM_LEN = 14;//	帧校验命令包大小
	
//		帧命令C2000  
	public static final int CMD_EARSE_ALL_BLOCK = 0x18;
	public static final int CMD_RX_DATA_BLOCK  = 0x12;
	public static final int CMD_CHECK_ALL_BLOCK  = 0x1C;
	
	
	/*********************/
	byte header;//header    0x80
	byte cmd;//command
	byte address_8;                   
	byte address_16;
	byte address_24;
	byte address_32;
	byte dataLenLow_1;//data length
	byte dataLenHigh_1;
	byte dataLenLow_2;//data length
	byte dataLenHigh_2;
	byte[] data;
	/**
	 * The CRC16 is sent low byte then high byte. With the 10 header bytes, these are the 12 bytes
	 * MAX_DATA_LEN leaves out of 4096, giving 4084.
	 */
	byte checkLow; //CRC16 value   低位
	byte checkHigh;  //CRC16 value  高位
	byte ack; //ack or nck;
	/**************************/

}

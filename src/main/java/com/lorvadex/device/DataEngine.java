/*
 * Static helpers for meter packets: byte constants for packet types and tips, a table of error
 * texts, big-endian byte decoding, array slicing and joining, and a length-prefixed XOR checksum.
 * checkSum logs each array of two or more bytes it examines to errorLog.txt in the external
 * storage root. Logging goes through getTime and appendToFile.
 */
package com.lorvadex.device;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备数据解析工具
 */
@SuppressLint("SimpleDateFormat")
public class DataEngine {

	public static final String TAG = "DataEngine";
	public static final byte ACK = 0x06;
	public static final byte NAK = 0x15;
	public static final int DATA_TYPE = 2;
	public static final byte ON_INSERT = 0;
	public static final byte ON_BUTTON = 1;
	public static final byte DEVICE_TYPE = 10;
	public static final byte DEVICE_SN = 11;
	public static final byte DEVICE_ON = 12;
	public static final byte QC = 0x11;
	public static final byte GLUCOSE_VALUE = 0x21;
	public static final byte BAR_CODE = 0x22;
	public static final byte TEMPRATURE = 0x23;
	public static final byte ADC = 0x24;
	public static final byte STX = 0x55;
	public static final byte TIP_DROP = 0x0d;
	public static final byte TIP_COUNT_DOWN = 0x0e;
	public static final byte TIP_SLEEP = 0x0f;
	public static final byte TIP_ERROR = 0x30;
	/**
	 * Byte 0x01 matches no case in showErrorTips. 0x02 maps to the text for error 1 and 0x03 to
	 * error 2, up to 0x08 and 0x09 for the communication and start-up texts.
	 */
	public static final byte TIP_ERROR_0 = 0x01;
	public static final byte TIP_ERROR_1 = 0x02;
	public static final byte TIP_ERROR_2 = 0x03;
	public static final byte TIP_ERROR_3 = 0x04;
	public static final byte TIP_ERROR_4 = 0x05;
	public static final byte TIP_ERROR_5 = 0x06;
	public static final byte TIP_ERROR_6 = 0x07;
	public static final byte TIP_ERROR_7 = 0x08;
	public static final byte TIP_ERROR_8 = 0x09;
	public static final byte TYPE_GLUCOSE = 1;
	public static final byte TYPE_SERIERS = 11;

	/**
	 * 获取10的dot次方
	 * 
	 * @param dot
	 * @return
	 */
	public static int getDot(byte dot) {

		// Only the low four bits count: 0x12 gives 10^2 = 100. Exponents 10 to 15 exceed int, and
		// the cast then yields Integer.MAX_VALUE.
		return (int) Math.pow(10d, dot & 0xf);
	}

	/**
	 * Byte 0 sets the divisor, and bytes 1 and 2 form an unsigned big-endian value. {0x01, 0x01,
	 * 0x2C} gives 300 / 10 = 30.0. Fewer than three bytes makes subArray throw.
	 */
	public static float getValue(byte[] data) {
		int dot = DataEngine.getDot(data[0]);
		int value = DataEngine.hex2int(DataEngine.subArray(data, 1, 2));
		return (float) value / dot;

	}

	public static String showErrorTips(byte errorCode) {

		String text = "";
		switch (errorCode) {
			// 错误代码01
			case TIP_ERROR_1:
				text = "Tips:错误1：系统故障！解决办法：用户不能自己解决，请与经销商联系！";
				break;
	
			// 错误代码02
			case TIP_ERROR_2:
				text = "Tips:错误2：①试条受潮、过期或已使用；②未出现滴血符号提前滴血;解决办法：更换试条！";
				break;
	
			// 错误代码03
			case TIP_ERROR_3:
				text = "Tips:错误3：吸血量不足！解决办法：取一根新的试条重新测试！";
				break;
	
			// 错误代码04
			case TIP_ERROR_4:
				text = "Tips:错误4：仪器没有读到有效的代码！解决办法：更换代码条！";
				break;
	
			// 错误代码05
			case TIP_ERROR_5:
				text = "Tips:电池错误！解决办法：请与经销商联系更换血糖仪或者电池！";
	
				break;
	
			// 错误代码06
			case TIP_ERROR_6:
				text = "Tips:温度错误：环境温度超出工作温度范围！解决办法：更换测试环境，在5°C~45°C的环境下使用！";
				break;
			// 错误代码07
			case TIP_ERROR_7:
				text = "Tips:通信异常！解决办法：拔出试条，重新插入！";
				break;
	
			// 错误代码08
			case TIP_ERROR_8:
				text = "Tips:开机异常！解决办法：拔出试条，重新插入！";
				break;
			// Covers 0x01 and every code outside 0x02 to 0x09.
			default:
				text = "Tips:其它错误！";
		}
		return text;
	}

	/**
	 * 把字节的整数转为基本型的整数i
	 * 
	 * @param b数组
	 * @return 整数型
	 */
	public static int hex2int(byte[] b) {
		// The last byte is least significant: {0x01, 0x2C} gives 0x2C + (0x01 << 8) = 300. Beyond
		// four bytes the shift distance wraps modulo 32, so a fifth byte from the end is added
		// into the lowest byte again.
		int res = 0;
		int bLen = b.length;
		for (int i = 0; i < bLen; i++) {
			// 转末尾1个字节为int型
			res = res + ((b[bLen - 1 - i] & 0xff) << (8 * i));
		}
		return res;
	}

	/**
	 * 字节数组的截取
	 * 
	 * @param oldArray
	 * @param start
	 * @param len
	 * @return
	 */
	public static byte[] subArray(byte[] oldArray, int start, int len) {
		// A negative len throws here, and start + len past the end of oldArray makes arraycopy
		// throw.
		byte[] newArr = new byte[len];
		System.arraycopy(oldArray, start, newArr, 0, len);
		return newArr;
	}

	/**
	 * 连接2哥子数组组件一个数组
	 * 
	 * @param array1
	 * @param array2
	 * @param len1
	 * @param len2
	 * @return
	 */
	public static byte[] catArray(byte[] array1, byte[] array2, int len1,
			int len2) {
		// Only the first len1 bytes of array1 and the first len2 bytes of array2 are copied.
		byte[] array3 = new byte[len1 + len2];
		System.arraycopy(array1, 0, array3, 0, len1);
		System.arraycopy(array2, 0, array3, len1, len2);
		return array3;
	}

	/**
	 * 校验字节收的合法性
	 * 
	 * @param data
	 * @return
	 */
	public static boolean checkSum(byte[] data) {
		// Frame layout: data[0] holds n, then come n payload bytes, then a check byte equal to the
		// XOR of data[0] and the payload. {0x02, 0x10, 0x20, 0x32} passes because 0x02 ^ 0x10 ^
		// 0x20 = 0x32. Bytes after the check byte are ignored.
		boolean bl = false;
		if (data == null || data.length < 2) {
			return bl;
		}
		int len = data[0];
		// A negative length byte (0x80 and above) or an array shorter than n + 2 fails, and the
		// whole array is logged.
		if (len < 0 || len + 1 >= data.length) {
			DataEngine.appendToFile(getTime() + " error:", data, data.length);
			return bl;
		}
		byte result = data[0];
		for (int i = 1; i < len + 1; i++) {
			result ^= data[i];
		}
		if (result == data[len + 1]) {
			// Both pass and fail are logged, covering only the n + 2 checked bytes.
			DataEngine.appendToFile(getTime() + " pass :", data, len + 2);
			bl = true;
		} else {
			DataEngine.appendToFile(getTime() + " error:", data, len + 2);
		}
		return bl;
	}

	private static String getTime() {

		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

	/**
	 * Opens the file in append mode and writes one line: the tip, then each byte as a nine-wide
	 * field with a 0x prefix, so 0x32 prints as "     0x32". Negative bytes print as their
	 * unsigned value, so -1 shows as 0xff. Write errors are printed, not thrown, and the writer is
	 * closed in finally.
	 */
	private static void appendToFile(String tips, byte[] data, int hexLen) {
		File sdCard = Environment.getExternalStorageDirectory();
		sdCard = new File(sdCard + File.separator + "errorLog.txt");
		FileWriter fw = null;
		try {
			fw = new FileWriter(sdCard, true);
			fw.append(tips);
			for (byte b : DataEngine.subArray(data, 0, hexLen)) {
				fw.append(String.format("%1$#9x", b));
			}
			fw.append('\n');
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

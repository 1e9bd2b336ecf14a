/*
 * Builds and checks the byte frames exchanged with a measuring device and decodes parts of its
 * replies. formatData wraps a payload as STX, length, payload and an XOR checksum. checkSum
 * verifies a received frame that starts at the length byte, and it logs every frame it checks,
 * passed or not, to errorLog.txt on external storage. The constants name frame markers and command
 * and tip codes. The remaining static methods turn flags into units or messages and cut, join or
 * convert byte arrays.
 */
package com.lorvadex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DataEngine {
	public static final byte STX = (byte) 0x55;
	public static final byte ACK = 6;
	public static final byte NAK = (byte) 0x15;

	public static final byte DEVICE_TYPE = 0x0A;
	public static final byte DEVICE_SN = 0x0B;
	public static final byte DEVICE_ON = 0x0C;
	public static final byte TIP_DROP = 0x0D;
	public static final byte TIP_COUNT_DOWN = 0x0E;
	public static final byte TIP_SLEEP = 0x0F;
	public static final byte QC = 0x11;
	public static final byte GLUCOSE_VALUE = 0x21;
	public static final byte ADC = 0x24;
	public static final byte BAR_CODE = 0x22;
	public static final byte TEMPRATURE = 0x23;

	public static final byte ON_BUTTON = 0x01;
	public static final byte ON_INSERT = 0x00;
	public static final byte TIP_ERROR = (byte) 0x30;
	public static final byte TIP_ERROR_0 = (byte) 0x01;
	public static final byte TIP_ERROR_1 = (byte) 0x02;
	public static final byte TIP_ERROR_2 = (byte) 0x03;
	public static final byte TIP_ERROR_3 = (byte) 0x04;
	public static final byte TIP_ERROR_4 = (byte) 0x05;
	public static final byte TIP_ERROR_5 = (byte) 0x06;
	public static final byte TIP_ERROR_6 = (byte) 0x07;
	public static final byte TIP_ERROR_7 = (byte) 0x08;
	public static final int DATA_TYPE = 0x02;
	public static final String TAG = "DataEngine";
	public static final byte TYPE_GLUCOSE = 0x01;
	public static final byte TYPE_SERIERS = 0x0B;
	int errCount = 0;

	/**
	 * 高4位为0时返回0，否则返回1，表示所用的单位。
	 */
	public static int getUnit(byte flag) {
		// Only the high four bits are tested, so 0x12 gives 1 and 0x05 gives 0. The &= changes
		// only the local copy of flag.
		return (flag &= 0xF0) == 0x00 ? 0 : 1;
	}

	/**
	 * 参数提示错误提示信息。
	 */
	public static String showErrorTips(Context context, byte flag) {
		// Codes 0x02 to 0x08 equal TIP_ERROR_1 to TIP_ERROR_7 and each gets its own message;
		// TIP_ERROR_0 and every other value get the generic one. The context is not read.
		String tips = "";
		switch (flag) {
		case 0x02:
			tips = "仪器有系统故障。请您与经销商联系。";
			break;
		case 0x03:
			tips = "试条受潮变质，或试条是在吸入血样后再插入仪器的。解决方法：更换试条。";
			break;
		case 0x04:
			tips = "吸入血样不足。解决方法：取一根新的试条重新测试。";
			break;
		case 0x05:
			tips = "仪器没有读到有效的代码。解决方法：更换代码条。";
			break;
		case 0x06:
			tips = "系统的电池能量低，已经不能保证正确的应用。解决方法：更换电池。";
			break;
		case 0x07:
			tips = "环境温度超出仪器工作温度范围。解决方法：请到温度为5℃—45℃的环境下进行测试，请尽量在推荐的15℃—35℃的环境下进行测试";
			break;
		case 0x08:
			tips = "仪器与手机通讯错误，请检查连接是否良好。提示用户重新拔出仪器再插入连接";
			break;
		default:
			tips = "其它错误！";
			break;
		}
		return tips;
	}

	/**
	 * Expects receiveData[0] to be the payload length n, followed by n payload bytes and then the
	 * checksum, so the array needs at least n + 2 bytes. For example, {2, 1, 2, 1} gives 2 ^ 1 ^ 2
	 * = 1, which equals the last byte, so it passes. The length is read as a signed byte, so only
	 * values 0 to 127 are read as lengths.
	 */
	public static boolean checkSum(byte[] receiveData) {
		boolean result = false;
		int dataLength = receiveData[0]; // 计算出原始数据的长度
		int byteSum = receiveData[0]; // 数据长度字节参与校验
		for (int i = 1; i < dataLength + 1; i++) { // 包含数据长度字节和应有数据
			int temp = receiveData[i];
			byteSum ^= temp;
		}
		if (byteSum == receiveData[dataLength + 1]) {
			LogFile(getTime() + " pass :", receiveData, dataLength + 2);
			Log.d(TAG, "checkSum pass");
			result = true;
		} else {
			Log.d(TAG, "checkSum error");
			LogFile(getTime() + " error:", receiveData, dataLength + 2);
		}
		return result;
	}

	/**
	 * The output is three bytes longer than the payload. For example, payload {0x01, 0x02} gives
	 * {0x55, 0x02, 0x01, 0x02, 0x01}, where the last byte is 0x02 ^ 0x01 ^ 0x02. The length is
	 * cast to a byte, so payloads over 127 bytes store a negative length.
	 */
	public static byte[] formatData(byte[] data) {
		int dataLength = data.length;
		byte[] sendData = new byte[dataLength + 3];
		sendData[0] = STX;
		sendData[1] = (byte) dataLength;
		for (int i = 2; i < dataLength + 2; i++) {
			sendData[i] = data[i - 2];
		}

		// The checksum covers the length byte and the payload but not STX, which matches what
		// checkSum recomputes on a frame without its STX.
		byte sendCheckSum = sendData[1];
		for (int i = 2; i < dataLength + 2; i++) {
			sendCheckSum ^= sendData[i];
		}
		sendData[dataLength + 2] = sendCheckSum;
		return sendData;
	}

	private static void LogFile(final String logedText, final byte[] sendData,
			final int dataLength) {
		appendToFile(logedText, sendData, dataLength);
	}

	private static String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return df.format(date);
	}

	private static void appendToFile(String logedText, byte[] sendData,
			int dataLength) {
		File sdCardFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "errorLog.txt");
		FileWriter filerWriter = null;
		try {
			filerWriter = new FileWriter(sdCardFile, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			filerWriter.append(logedText);
			for (byte b : subArray(sendData, 0, dataLength)) {
				// Each byte is written as 0x-prefixed lowercase hex, right-aligned in nine
				// characters; %x treats a Byte as unsigned, so (byte) 0xF0 prints as 0xf0.
				filerWriter.append(String.format("%1$#9x", b));
			}
			filerWriter.append('\n');
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (filerWriter != null) filerWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将字节数组转换为int数字
	 * 
	 * @param b
	 *            字节数组
	 * @return 生成的int数值
	 */
	public static int hex2int(byte[] b) {
		// Reads the bytes big-endian, so {0x01, 0x02} gives 258. Int shift counts wrap at 32, so
		// only arrays of up to four bytes give a plain value.
		int ret = 0;
		int len = b.length;
		for (int i = 0; i < len; i++) {
			ret += (b[len - 1 - i] & 0xFF) << (i * 8);
		}
		return ret;
	}

	/**
	 * 截取字节数组的一部分
	 * 
	 * @param b
	 *            字节数组
	 * @return 截取出的字节数组
	 */
	public static byte[] subArray(byte[] b, int start, int length) {
		// System.arraycopy throws when start + length runs past the end of b.
		byte[] ret = new byte[length];
		System.arraycopy(b, start, ret, 0, length);
		return ret;
	}

	/**
	 * 将两个字节数组合并为一个字节数组
	 * 
	 * @param b1
	 *            字节数组1
	 * @param b2
	 *            字节数组2
	 * @return 合并后的字节数组
	 */
	public static byte[] catArray(byte[] b1, byte[] b2, int l1, int l2) {
		// Only the first l1 bytes of b1 and the first l2 bytes of b2 are copied, in that order.
		byte[] ret = new byte[l1 + l2];
		System.arraycopy(b1, 0, ret, 0, l1);
		System.arraycopy(b2, 0, ret, l1, l2);
		return ret;
	}
}

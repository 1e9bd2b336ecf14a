/*
 * Receives glucose meter packets through an AudioMsg recorder and checks each packet's checksum.
 * Each packet becomes an android Message, with a status code in what and display text in obj, sent
 * to a caller-supplied Handler. One shared instance holds the handler, and the latest getInstance
 * call decides where messages go. The flags isResult and isTwo and the static reading buffer carry
 * state between packets: prompt packets arm or disarm isResult. A glucose value is reported once a
 * reading repeats within a run of up to five while isResult is armed.
 */
package com.lorvadex.device;

import android.os.Handler;
import android.os.Message;

import com.obvivia.audiomsg.AudioMsg;

public class AudioDevice {

	private static AudioDevice audioDevice;
	/**
	 * Next free index in databBytes. It is back to 0 by the fifth reading, so only slots 0 to 4 of
	 * the ten are used.
	 */
	private static int recdataflag = 0;
	private char[] databBytes = new char[10];
	/**
	 * Armed by the initialization and measuring packets, and disarmed by the blood and insert
	 * prompts and after a value is reported, so at most one value is sent per arming.
	 */
	private boolean isResult;
	/**
	 * Cleared only when a value is reported. If it becomes true while isResult is false it stays
	 * true, and each later reading then ends its run after a single entry.
	 */
	private boolean isTwo;
	/**
	 * True between start and stop; destroy does not clear it.
	 */
	private boolean status;
	/**
	 * Runs for each received packet and posts through handler, which is whatever the latest
	 * getInstance call passed.
	 */
	private AudioMsg am = new AudioMsg() {
		@Override
		public void recMsg(byte[] recBytes) {
			// 计算数据包头得校验码 解析血糖信息
			for (int i = 0; i < recBytes.length; i++) {
				// After masking every byte is 0 to 127, and the checksums below are compared on
				// these 7-bit values.
				recBytes[i] &= 0x7F; // 清除高位
			}
			Message msg = handler.obtainMessage();
			handler.sendMessage(detection(recBytes, msg));
		}
	};
	private Handler handler;

	private AudioDevice() {
	}

	/**
	 * Each call swaps the handler on the single instance, so messages go to the most recent
	 * caller's handler.
	 */
	public static AudioDevice getInstance(Handler handler) {
		if (audioDevice == null)
			audioDevice = new AudioDevice();
		audioDevice.handler = handler;
		return audioDevice;
	}

	// 解析设备发来的数据包，结果填入消息
	private Message detection(byte[] data, Message msg) {
		// 数据检测
		String conntect = "";
		// arg2 is 1 on every message. When a packet fails its check or has an unknown type, what
		// keeps the 0 from obtainMessage and obj is an empty string.
		msg.arg2 = 1;
		if (data != null && data.length > 0)
			switch (data[0]) {
			// 初始化
			case 0x0c:
				// Four-byte prompt packets: byte 1 is fixed, byte 2 is the XOR of bytes 0 and 1,
				// and byte 3 is their sum masked to 7 bits. For 0x0c the packet is 0x0c, 0x00,
				// 0x0c, 0x0c.
				if (data.length >= 4 && data[1] == 0x00 && (data[0] ^ data[1]) == data[2]
						&& ((data[0] + data[1]) & 0x7F) == data[3]) {
					conntect = "Tips:系统初始化...";
					msg.what = 17;
					isResult = true;
				}

				break;
			// 采血滴血提示
			case 0x0d:
				if (data.length >= 4 && data[1] == 0x0d && (data[0] ^ data[1]) == data[2]
						&& ((data[0] + data[1]) & 0x7F) == data[3]) {
					conntect = "Tips:请采血";
					msg.what = 12;
					isResult = false;
				}

				break;
			// 正在测量提示
			case 0x0e:
				if (data.length >= 4 && data[1] == 0x0e && (data[0] ^ data[1]) == data[2]
						&& ((data[0] + data[1]) & 0x7F) == data[3]) {
					conntect = "Tips:正在测量";
					msg.what = 13;
					isResult = true;
				}

				break;
			// 插入提示
			case 0x0f:
				if (data.length >= 4 && data[1] == 0x0f && (data[0] ^ data[1]) == data[2]
						&& ((data[0] + data[1]) & 0x7F) == data[3]) {
					conntect = "Tips:请插入试纸条或代码卡";
					isResult = false;
					msg.what = 16;
				}
				break;
			// 血糖测量值
			case 0x21:

				// Five-byte packets carry two data bytes: byte 3 is the XOR of bytes 0 to 2, and
				// byte 4 is their sum masked to 7 bits.
				if (data.length >= 5 && data[3] == (data[0] ^ data[1] ^ data[2])
						&& data[4] == ((data[0] + data[1] + data[2]) & 0x7F)) {

					// 0000 0011 减少位
					if (data[0] == 0x21) {
						// The reading is the low two bits of byte 1 times 128 plus byte 2, giving
						// 0 to 511. For example, bytes 0x01 and 0x48 give 128 + 72 = 200.
						char TestData = (char) ((data[1] & 0x03) * 128 + data[2]);
						// recdataflag is static. It counts the readings until one repeats an
						// earlier one (at most five), then returns to 0 and isTwo is set.
						databBytes[recdataflag++] = TestData;
						// 取多次接收中重复出现的值
						if (recdataflag == 2) {
							if (databBytes[0] == databBytes[1]) {
								TestData = databBytes[1];
							}
						} else if (recdataflag == 3) {
							if (databBytes[0] == databBytes[1] || databBytes[0] == databBytes[2]) {
								TestData = databBytes[0];
							} else if (databBytes[1] == databBytes[2]) {
								TestData = databBytes[1];
							}
						} else if (recdataflag == 4) {
							if (databBytes[0] == databBytes[1] || databBytes[0] == databBytes[2] || databBytes[0] == databBytes[3]) {
								TestData = databBytes[0];
							} else if (databBytes[1] == databBytes[2] || databBytes[1] == databBytes[3]) {
								TestData = databBytes[1];
							} else if (databBytes[2] == databBytes[3]) {
								TestData = databBytes[2];
							}
						} else if (recdataflag == 5) {
							if (databBytes[0] == databBytes[1] || databBytes[0] == databBytes[2] || databBytes[0] == databBytes[3] || databBytes[0] == databBytes[4]) {
								TestData = databBytes[0];
							} else if (databBytes[1] == databBytes[2] || databBytes[1] == databBytes[3] || databBytes[1] == databBytes[4]) {
								TestData = databBytes[1];
							} else if (databBytes[2] == databBytes[3] || databBytes[2] == databBytes[4]) {
								TestData = databBytes[2];
							} else if (databBytes[3] == databBytes[4]) {
								TestData = databBytes[3];
							}
						}
						// Compares the newest reading with every earlier one in the current run.
						for (int i = 0; i < recdataflag - 1; i++) {
							if (databBytes[i] == databBytes[recdataflag - 1]) isTwo = true;
						}
						if (isTwo || recdataflag == 5) {
							isTwo = true;
							recdataflag = 0;
						}

						if (isTwo && isResult) {
							isResult = false;
							isTwo = false;
							// The reading is shown in tenths: 123 gives digits 1, 2 and 3 and the
							// text "12.3".
							char one = (char) (TestData / 100);
							char ten = (char) ((TestData % 100) / 10);
							char indiv = (char) ((TestData % 10));
							// A zero hundreds digit is written as "0", so 56 becomes "05.6" and
							// the text has two digits before the point.
							if (one == 0x00) {
								conntect = "0"
										+ String.valueOf(ten & 0xFF)
										+ "."
										+ String.valueOf(indiv & 0xFF);
							} else {
								conntect = String.valueOf(one & 0xFF) + String.valueOf(ten & 0xFF) + "." + String.valueOf(indiv & 0xFF);
							}
							msg.what = 14;
						}
					}
				}

				break;
			// 代码编号
			case 0x28:
				if (data.length >= 5 && data[3] == (data[0] ^ data[1] ^ data[2])
						&& data[4] == ((data[0] + data[1] + data[2]) & 0x7F)) {
					// The code is byte 1 times 128 plus byte 2, from 0 to 16383; bytes 1 and 5
					// give 133.
					int code = data[1] * 128 + data[2];
					conntect = "Tips:当前代码数" + code + "。";
					msg.what = 15;
					msg.arg1 = code;

				}

				break;
			// 错误
			case 0x30:
				// Here byte 1 is not fixed: it is the error code, and its text comes from
				// DataEngine.showErrorTips.
				if (data.length >= 4 && (data[0] ^ data[1]) == data[2]
						&& ((data[0] + data[1]) & 0x7F) == data[3]) {
					conntect = DataEngine.showErrorTips(data[1]);
					msg.what = -1;
				}
				break;
			default:
				break;
			}
		msg.obj = conntect;
		return msg;
	}

	public void start() {
		// Recording starts only when not already running, so repeated calls do not start it twice.
		if (!isStatus())
			am.startRec();
		status = true;
	}

	public void stop() {
		am.stopRec();
		status = false;
	}

	public boolean isStatus() {
		return status;
	}

	/**
	 * Releases the recorder but keeps the singleton and its status, so a later getInstance returns
	 * this same instance holding the released recorder.
	 */
	public void destroy() {
		if (am != null) {
			am.destroy();
		}
	}

}

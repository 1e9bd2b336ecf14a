/*
 * Turns bytes into sound and back: send plays encoded bytes through an AudioPlayer, and the
 * AudioRecorder's thread posts decoded frames to a Handler that calls recMsg.
 */
package com.obvivia.audiomsg;

import android.os.Handler;
import android.os.Message;

public abstract class AudioMsg {
	
	private AudioRecorder recorder;
	private AudioPlayer player;
	/**
	 * Built without a Looper argument, so it binds to the constructing thread's Looper; a frame
	 * that repeats the last one arrives as what 0 and skips recMsg, and every message ends with
	 * playSilence.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				byte[] data = (byte[]) msg.obj;
				recMsg(data);
			}
			player.playSilence(true);
		}
	};
	
	public AudioMsg() {

		recorder = new AudioRecorder(handler);
		player = new AudioPlayer();

	}
	
	/*接收消息,需自己实现*/
	public abstract void recMsg(byte[] data);
	
	/*发送消息*/
	public void send(byte[] data) {
		player.playEncoded(data, true);
	}

	/*开始接收消息*/
	public void startRec() {
		recorder.start();
	}

	/*停止接收消息*/
	public void stopRec() {
		recorder.stop();
	}

	/*销毁,release,记得加在onDestroy()里面*/
	public void destroy() {
		recorder.stop();
		player.release();
	}

}

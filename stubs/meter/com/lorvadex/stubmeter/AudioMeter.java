// Stand-in for the glucose meter on the audio jack: plugged in as a headset, it sends its frames as the samples the app records.
package com.lorvadex.stubmeter;

import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Frames are the bytes, their XOR, their sum (7 bits) and a sequence byte, in ShadowEnDeCoder's line code. */
public class AudioMeter implements ShadowAudioRecord.AudioRecordSource {
	private final BlockingQueue<short[]> line = new LinkedBlockingQueue<short[]>();
	private int seq;

	public void plugIn(Context context) {
		ShadowAudioRecord.setSource(this);
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	public void unplug(Context context) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
	}

	/** Init, drop blood, measuring, then one value frame per reading (tenths of mmol/L). */
	public void measure(int... tenths) {
		send(0x0C, 0x00);
		send(0x0D, 0x0D);
		send(0x0E, 0x0E);
		for (int v : tenths) {
			send(0x21, v >> 7 & 0x03, v & 0x7F);
		}
	}

	public void error(int code) {
		send(0x30, code);
	}

	private void send(int... head) {
		byte[] frame = new byte[head.length + 3];
		int xor = 0, sum = 0;
		for (int i = 0; i < head.length; i++) {
			frame[i] = (byte) head[i];
			xor ^= head[i];
			sum += head[i];
		}
		frame[head.length] = (byte) xor;
		frame[head.length + 1] = (byte) (sum & 0x7F);
		frame[head.length + 2] = (byte) (++seq & 0x7F);
		line.add(ShadowEnDeCoder.modulate(frame));
	}

	/** The next frame's samples, or 20 ms of silence. */
	@Override
	public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
		Arrays.fill(audioData, offset, offset + size, (short) 0);
		short[] samples = null;
		try {
			samples = line.poll(20, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (samples != null) {
			System.arraycopy(samples, 0, audioData, offset, Math.min(size, samples.length));
		}
		return size;
	}
}

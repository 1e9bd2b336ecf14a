// Stand-in for libencoder_decoder_core, the audio-jack modem that EnDeCoder loads: a Robolectric shadow (register it with @Config(shadows = ShadowEnDeCoder.class)) with its own plain line code.
package com.lorvadex.stubmeter;

import com.obvivia.audiomsg.EnDeCoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Line code: a frame is one MARK sample followed by one sample per byte, (b + 1) * 100, and ends at
 * the first sample that is not above 0. The encoder answers with a short 1 kHz tone.
 */
@Implements(EnDeCoder.class)
public class ShadowEnDeCoder {
	private static final short MARK = Short.MIN_VALUE;

	/** The library is not loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The first frame in the samples, or no bytes. */
	@Implementation
	protected static byte[] decoder(short[] samples, int count) {
		int start = 0;
		while (start < count && samples[start] != MARK) {
			start++;
		}
		int end = start + 1;
		while (end < count && samples[end] > 0) {
			end++;
		}
		byte[] frame = new byte[Math.max(0, end - start - 1)];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (samples[start + 1 + i] / 100 - 1);
		}
		return frame;
	}

	/** 10 ms of a 1 kHz tone per byte at 44.1 kHz. */
	@Implementation
	protected static short[] encoder(byte[] data) {
		short[] tone = new short[441 * data.length];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
		}
		return tone;
	}

	/** The samples a meter puts on the line for one frame. */
	public static short[] modulate(byte[] frame) {
		short[] samples = new short[frame.length + 2];
		samples[0] = MARK;
		for (int i = 0; i < frame.length; i++) {
			samples[i + 1] = (short) (((frame[i] & 0xFF) + 1) * 100);
		}
		return samples;
	}
}

/*
 * Captures 44.1 kHz mono 16-bit microphone input on a background thread, decodes each read with
 * the native decoder and reports frames to the Handler given at construction. A new frame is
 * posted as what 1 with all but its last byte, and a frame equal to the previous one is posted as
 * an empty what 0. start builds the AudioRecord and thread; stop only clears the flag, and the
 * thread releases the recorder itself.
 */
package com.obvivia.audiomsg;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

public final class AudioRecorder {

	/**
	 * Uses the same channel and encoding as the recorder built in start().
	 */
	private final static int minBufferSize = AudioRecord.getMinBufferSize(
			44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Volatile so the record thread sees stop() and also its own write on a failed read.
	 */
	private volatile boolean recording = false;
	private AudioRecord audioRecord;

	/**
	 * Starts as one byte, and every decoded frame passed on is longer, so the first frame never
	 * counts as a repeat.
	 */
	private byte[] lastFrame = new byte[1];
	private volatile RecordThread recordThread;
	private Handler handler;
	/**
	 * Static, so every instance shares one read buffer, and each start() replaces it.
	 */
	private static short[] buffer;

	public AudioRecorder(Handler h) {

		this.handler = h;

	}

	protected final void start() {
		int multiple = 1;
		// Integer division scales small buffers toward 2048 bytes: 700 gives multiple 2 and 1400
		// bytes, while 1500 gives multiple 1.
		if (minBufferSize < 2048) {
			multiple = 2048 / minBufferSize;
		}
		audioRecord = new AudioRecord(AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize * multiple);
		// Half the byte size in 16-bit samples, plus one; 1400 bytes give 701 shorts.
		buffer = new short[minBufferSize * multiple / 2 + 1];
		recordThread = new RecordThread(audioRecord);
		recording = true;
		recordThread.start();

	}

	protected final void stop() {
		recording = false;
		recordThread = null;
	}

	/**
	 * True only when lengths match and every byte is equal; two empty arrays count as equal.
	 */
	public static boolean isSameBytes(byte[] a, byte[] b) {
		boolean flag = false;
		if (a.length == b.length) {
			boolean differenceFound = false;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					differenceFound = true;
					break;
				}
			}
			if (!differenceFound) {
				flag = true;
			}
		}
		return flag;
	}

	private final class RecordThread extends Thread {
		private AudioRecord audioRecord;

		public RecordThread(AudioRecord audioRecord) {
			super();

			this.audioRecord = audioRecord;
		}

		public final void run() {

			audioRecord.startRecording();

			// A restart replaces recordThread, so the old thread leaves even though recording is true.
			while (recording && recordThread == this) {
				int bufferReadSize = audioRecord.read(buffer, 0,
						buffer.length);
				// A negative read is an error code and ends the loop; a zero read is skipped.
				if (bufferReadSize < 0) {
					recording = false;
				} else if (bufferReadSize > 0) {

					byte[] decoderDatas = EnDeCoder.decoder(buffer, bufferReadSize);

					// Frames of one byte or fewer are dropped.
					if (decoderDatas.length > 1) {

						if (isSameBytes(lastFrame, decoderDatas)) {

							handler.sendEmptyMessage(0);

						} else {
							lastFrame = decoderDatas;
							// Copies every byte except the last, so a frame of {1, 7, 9} is posted
							// as {1, 7}.
							byte[] data = new byte[decoderDatas.length -1];
							for (int i = 0 ; i < data.length ; i++){
								data[i] = decoderDatas [i];
							}

							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							handler.sendMessage(msg);
						}
					}

				}

			}

			// Release happens on the record thread after the loop, so stop() never touches the
			// recorder directly. A restarted recorder is left to its own thread.
			audioRecord.stop();
			audioRecord.release();

			if (AudioRecorder.this.audioRecord == audioRecord) AudioRecorder.this.audioRecord = null;

		}

	}

}

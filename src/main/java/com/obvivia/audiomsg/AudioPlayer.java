/*
 * Plays byte messages as 44.1 kHz mono 16-bit tones through one shared static AudioTrack. Each
 * playback first writes a short silent clip, then rebuilds the track and plays the native
 * encoder's samples on the right channel only. Every write rebuilds the track through reset, so
 * release must run last.
 */
package com.obvivia.audiomsg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class AudioPlayer {
		private static AudioTrack track;
		private static final int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		private static final short[] silence = new short[10];
	
		protected final void playEncoded(byte[] digest, boolean forceSpeaker){

			// An empty array plays nothing.
			if (digest.length != 0) {

			reset();
			track.write(silence, 0, silence.length);
			track.flush();
			track.play();

			// Shifts the payload right by one and puts marker byte 1 first, so {7, 9} is encoded
			// as {1, 7, 9}.
			byte[] digest2 = new byte[digest.length + 1];
			digest2[0] = 1;
			for (int i = 1; i < digest2.length; i++) {
				digest2[i] = digest[i - 1];
			}

			short[] array = EnDeCoder.encoder(digest2);

			reset();
            
			track.write(array, 0, array.length);
			track.flush();
			// Left gain 0 and right gain 1 send the tone to the right channel only.
			track.setStereoVolume(0, 1);
			track.play();

		}
	}

	protected final void playSilence(boolean forceSpeaker){
		
		reset();
		track.write(silence, 0, silence.length);
		track.flush();
		track.play();
		
		// Encodes a single zero byte.
		short[] array = EnDeCoder.encoder(new byte[1]);
        
		reset();
	
		track.write(array, 0, array.length);
		track.flush();
		track.setStereoVolume(0, 1);
		track.play();
		
	}
	
	protected static void release(){
		
		if (track != null){
			if(track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	            track.stop();
	        }
			track.release();
        }
		track = null;
	
	}
	
	/**
	 * Releases any previous track and builds a static-mode track, so the data must be written
	 * before play is called.
	 */
	private void reset(){
		
		release();
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 
				44100, 
				AudioFormat.CHANNEL_OUT_MONO,
		        AudioFormat.ENCODING_PCM_16BIT, 
		        minBufferSize,
		        AudioTrack.MODE_STATIC);
		
	}


}

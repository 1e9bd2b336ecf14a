// Not a stand-in: fills a gap of this host. Robolectric's AudioTrack shadow takes no 16-bit sample writes, which AudioPlayer's tone uses; this one passes them on as bytes (register it with @Config(shadows = ...)).
package com.lorvadex.stubmeter;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioTrack.class)
public class ShadowPcm16AudioTrack extends ShadowAudioTrack {

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		byte[] bytes = new byte[sizeInShorts * 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
		return native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
	}
}

package com.obvivia.audiomsg;

public class EnDeCoder {
	static {
		// Must load before any encoder or decoder call in this class.
		System.loadLibrary("encoder_decoder_core");
	}

	/**
	 * count is the number of valid samples at the start of the array.
	 */
	public static native byte[] decoder(short[] samples,int count);
	public static native short[] encoder(byte[] data);

}

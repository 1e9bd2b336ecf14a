package com.obvivia.audiomsg;

public class EnDeCoder {
	static {
		// Must load before any encoder or decoder call in this class.
		System.loadLibrary("encoder_decoder_core");
	}

	/**
	 * sk is the count of valid samples at the start of fingerPrint.
	 */
	public static native byte[] decoder(short[] fingerPrint,int sk);
	public static native short[] encoder(byte[] data);

}

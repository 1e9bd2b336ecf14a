/*
 * Declares two no-argument callbacks, one for a connected state and one for a disconnected state.
 */
package com.lorvadex._interface;

public interface IAudioSolve {
	public abstract void audioConnected();

	public abstract void audioDisconnect();

}

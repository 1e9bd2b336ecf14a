/*
 * Turns headset plug broadcasts into calls on the IAudioSolve given to the constructor: a "state"
 * extra of 0 calls audioDisconnect, 1 calls audioConnected, and any other value or a missing extra
 * does nothing.
 */
package com.lorvadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvadex._interface.IAudioSolve;

public class AudioDetectionReceiver extends BroadcastReceiver {
	
	/**
	 * May be null, in which case every broadcast is ignored.
	 */
	private IAudioSolve audioSolve;
	
	public AudioDetectionReceiver(IAudioSolve audioSolve){
		this.audioSolve = audioSolve;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {

    	// 判断耳机插拔状态
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				if(audioSolve != null){
					// 耳机拔出
					if(audioSolve != null){
						audioSolve.audioDisconnect();
					}
				}
			} else if (intent.getIntExtra("state", 0) == 1) {
				if(audioSolve != null){
					if(audioSolve != null){
						audioSolve.audioConnected();
					}
				}
			}
		}
    }
}

/*
 * Holds process-wide state that any screen can read: the single Application object, the logged-in
 * user and a shared request-parameter map, all static. onCreate also prepares a screen-waking wake
 * lock and sets up the image loader with default settings, so both exist before any activity runs.
 */
package com.cndatacom.processhold;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.lorvadex.entity.Login;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LorvaDexApplication extends Application {

	private static LorvaDexApplication instance;
	/** 当前登录用户，null 表示未登录 */
	public static Login mLogin;
	/** 共用的请求参数 */
	public static Map<String, Object> reqMap = new HashMap<String, Object>();
	public PowerManager.WakeLock mWakelock;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; acquiring and releasing it is left to other code.
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "lorvadex:alarm");
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public static LorvaDexApplication getArtApplication() {
		return instance;
	}

	public static Map<String, Object> getMap() {
		return reqMap;
	}
}

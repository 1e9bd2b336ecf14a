/*
 * Keeps device and screening state in one SharedPreferences file, opened with MODE_MULTI_PROCESS
 * under the name held in test. Static getters and setters read and write it, keyed by the other
 * constants. Each setter calls commit, so a getter that follows in the same process reads the new
 * value. Each getter returns a fixed default when its key was never written.
 */
package com.lorvadex.util;

import android.content.Context;

import java.util.Date;

public class DataUtil {
	public static final String existDevice = "existDevice";
	//是否连接筛查设备
	public static final String deviceConnect = "deviceConnect";
	//检测码
	public static final String code = "code";
	//检测码时间
	public static final String codeTestTime = "codeTestTime";
	//有没有连接生理指标检测设备
	public static final String selectConditions = "selectConditions";
	/**
	 * Name of the preferences file that every method here opens; it is not a stored key.
	 */
	public static final String test = "test";
	//筛查开始，筛查结束，筛查错误识别码
	public static final String testStatus = "testStatus";
	public static final String testErrorCode = "testErrorCode";

	public static boolean getExistDevice(Context mContext) {
		return mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).getBoolean(existDevice, false);
	}
	//是否连接筛查设备
	public static boolean getDeviceConnect(Context mContext) {
		return mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).getBoolean(deviceConnect, false);
	}
	/**
	 * Returns 51 until setCode has stored a value.
	 */
	public static int getCode(Context mContext){
		return mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).getInt(code, 51);
	}
	/**
	 * Only setCode writes this, so 0 means no code has been stored yet.
	 */
	public static long getCodeTestTime(Context mContext){
		return mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).getLong(codeTestTime, 0);
	}
	//有没有连接生理指标检测设备
	public static boolean getSelectConditions(Context mContext){
		return mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).getBoolean(selectConditions, false);
	}
	
	public static void setExistDevice(Context mContext, boolean isExist){
		mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).edit().putBoolean(existDevice, isExist).commit();
	}
	//筛查仪连接状态
	public static void setDeviceConnect(Context mContext, boolean isExist){
		mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).edit().putBoolean(deviceConnect, isExist).commit();
	}
	/**
	 * Writes the code and the current time in epoch milliseconds in one commit, so the two values
	 * change together.
	 */
	public static void setCode(Context mContext, int code1){
		mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).edit().putInt(code, code1)
				.putLong(codeTestTime, new Date().getTime()).commit();
	}

	//有没有连接生理指标检测设备
	public static void setSelectConditions(Context mContext, boolean isExist){
		mContext.getSharedPreferences(test,
				Context.MODE_MULTI_PROCESS).edit().putBoolean(selectConditions, isExist).commit();
	}

	//筛查开始，筛查进行中，筛查结束
	public static void setTestStart(Context mContext){
		// Status is 1 after setTestStart, 2 after setTestIng and 3 after setTestEnd.
		mContext.getSharedPreferences(test, Context.MODE_MULTI_PROCESS).edit().putInt(testStatus,1).commit();
	}


	public static void setTestIng(Context mContext){
		mContext.getSharedPreferences(test,Context.MODE_MULTI_PROCESS).edit().putInt(testStatus,2).commit();
	}

	public static void setTestEnd(Context mContext){
		mContext.getSharedPreferences(test,Context.MODE_MULTI_PROCESS).edit().putInt(testStatus,3).commit();
	}

	/**
	 * Defaults to 3, so a status never written reads the same as an ended screening.
	 */
	public static int getTestStatus(Context mContext){
		return mContext.getSharedPreferences(test,Context.MODE_MULTI_PROCESS).getInt(testStatus,3);
	}

	/**
	 * Returns 0 until setTestErrorCode stores a value; none of the status setters reset it.
	 */
	public static int getTestErrorCode(Context mContext){
		return mContext.getSharedPreferences(test,Context.MODE_MULTI_PROCESS).getInt(testErrorCode,0);
	}

	public static void setTestErrorCode(Context mContext, int code){
		mContext.getSharedPreferences(test,Context.MODE_MULTI_PROCESS).edit().putInt(testErrorCode,code).commit();
	}

}

/*
 * Serializable flat bean for one measurement in upload form. It holds date and time strings, diet,
 * movement, meds and memo notes, a numeric value, a device, two period ints, a local usualid and a
 * string id. It has no logic. Every field starts at 0 or an empty string, so getters return null
 * only if a setter was given null.
 */
package com.lorvadex.entity;

import java.io.Serializable;

public class UploadTestData implements Serializable {
	private int usualid = 0;// 本地值
	private String currDate = "";// 日期
	private String currTimes = "";// 时刻
	private String diet = "";// 膳食
	private String movement = "";// 运动
	private String meds = "";// 药物
	/**
	 * periodType and period are separate ints, and nothing here links them; both default to 0.
	 */
	private int periodType = 0;
	private int period = 0;
	private String memo = "";// 备注
	private double value = 0;// 测量值
	/**
	 * Defaults to 0, while TestInsight.device starts at 1.
	 */
	private int device = 0;
	/**
	 * Empty until set, and independent of the int usualid.
	 */
	private String id = "";
	public String getCurrDate() {
		return currDate;
	}

	public void setCurrDate(String currDate) {
		this.currDate = currDate;
	}

	public String getCurrTimes() {
		return currTimes;
	}

	public void setCurrTimes(String currTimes) {
		this.currTimes = currTimes;
	}

	public String getDiet() {
		return diet;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public String getMovement() {
		return movement;
	}

	public void setMovement(String movement) {
		this.movement = movement;
	}

	public String getMeds() {
		return meds;
	}

	public void setMeds(String meds) {
		this.meds = meds;
	}

	public int getPeriodType() {
		return periodType;
	}

	public void setPeriodType(int periodType) {
		this.periodType = periodType;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getUsualid() {
		return usualid;
	}

	public void setUsualid(int usualid) {
		this.usualid = usualid;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}

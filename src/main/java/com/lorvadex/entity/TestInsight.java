/*
 * Serializable bean for one measurement: a value with its test time, device, code number, error
 * text and free-text diet, pharmacy and sports notes. It also holds links to a parent record
 * through usual_id and mid. TestUsual's slot setters write insightType when the object is attached
 * to one of its seven slots, and TestUsual.setUsual_id pushes usual_id down. String fields start
 * empty and device starts at 1, so a fresh object has no null field except mid.
 */
package com.lorvadex.entity;

import java.io.Serializable;

public class TestInsight implements Serializable {
	private String mid;
	private int usual_id;
	private int insight_id;
	private String diet = "";
	private String pharmacy = "";
	private String sports = "";
	/**
	 * Starts at 1, unlike UploadTestData.device, which starts at 0.
	 */
	private int device = 1;
	private int codeNo = 0;// 0：初始默认值
	private long testTime = 0;
	private double value = 0;
	private String error = "";
	/**
	 * 测量时段类型，由关联的TestUsual在设置时写入
	 */
	private int insightType;
	/**
	 * Starts empty, and nothing in this class derives it from insightType.
	 */
	private String periodType_str = "";

	public String getPeriodType_str() {
		return periodType_str;
	}

	public void setPeriodType_str(String periodType_str) {
		this.periodType_str = periodType_str;
	}

	public int getInsight_id() {
		return insight_id;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public int getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(int codeNo) {
		this.codeNo = codeNo;
	}

	public long getTestTime() {
		return testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setInsight_id(int insight_id) {
		this.insight_id = insight_id;
	}

	public String getDiet() {
		return diet;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public String getPharmacy() {
		return pharmacy;
	}

	public void setPharmacy(String pharmacy) {
		this.pharmacy = pharmacy;
	}

	public String getSports() {
		return sports;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}

	/**
	 * Lists only the measurement fields; mid, usual_id, insightType and periodType_str are left
	 * out.
	 */
	@Override
	public String toString() {
		return "TestInsight [insight_id=" + insight_id + ", diet=" + diet
				+ ", pharmacy=" + pharmacy + ", sports=" + sports + ", device="
				+ device + ", codeNo=" + codeNo + ", testTime=" + testTime
				+ ", value=" + value + ", error=" + error + "]";
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getUsual_id() {
		return usual_id;
	}

	public void setUsual_id(int usual_id) {
		this.usual_id = usual_id;
	}

	public int getInsightType() {
		return insightType;
	}

	public void setInsightType(int insightType) {
		this.insightType = insightType;
	}
}

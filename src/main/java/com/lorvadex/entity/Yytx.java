/*
 * Plain mutable bean with no logic and no Serializable interface. It holds identity fields (uid,
 * _id, gds_id, mid, model), a startDate, an ison flag and two creator names. It also has three
 * parallel groups, the mor/moring, noon and afternoon groups, and each group has content text, a
 * times string, an int days value and an enable string. Every field stays null or 0 until its
 * setter runs, and no setter checks or converts its input.
 */
package com.lorvadex.entity;

public class Yytx {

	private String uid;
	/**
	 * A long, unlike the string ids around it, and 0 until set.
	 */
	private long _id;
	private String gds_id;
	private String model;
	private String startDate;
	/**
	 * ison and the three enable fields are strings, not booleans, and nothing here limits which
	 * strings they may hold.
	 */
	private String ison;
	private String mid;
	private String creatorNikeName;
	private String morContent;
	private String noonContent;
	private String afternoonContent;
	/**
	 * The moring fields and morContent form the first of three groups, and the noon and afternoon
	 * fields repeat the same shape.
	 */
	private String moringTimes;
	/**
	 * The days fields are ints defaulting to 0. The times fields and startDate are strings with no
	 * format enforced here.
	 */
	private int moringDays;
	private String moringEnable;
	private String noonTimes;
	private int noonDays;
	private String noonEnable;
	private String afternoonTimes;
	private int afternoonDays;
	private String afternoonEnable;
	private String creatorUserName;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getIson() {
		return ison;
	}

	public String getCreatorUserName() {
		return creatorUserName;
	}

	public void setCreatorUserName(String creatorUserName) {
		this.creatorUserName = creatorUserName;
	}

	public String getMorContent() {
		return morContent;
	}

	public void setMorContent(String morContent) {
		this.morContent = morContent;
	}

	public String getNoonContent() {
		return noonContent;
	}

	public void setNoonContent(String noonContent) {
		this.noonContent = noonContent;
	}

	public String getAfternoonContent() {
		return afternoonContent;
	}

	public void setAfternoonContent(String afternoonContent) {
		this.afternoonContent = afternoonContent;
	}

	public void setIson(String ison) {
		this.ison = ison;
	}

	public String getGds_id() {
		return gds_id;
	}

	public void setGds_id(String gds_id) {
		this.gds_id = gds_id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMoringTimes() {
		return moringTimes;
	}

	public void setMoringTimes(String moringTimes) {
		this.moringTimes = moringTimes;
	}

	public int getMoringDays() {
		return moringDays;
	}

	public void setMoringDays(int moringDays) {
		this.moringDays = moringDays;
	}

	public String getMoringEnable() {
		return moringEnable;
	}

	public void setMoringEnable(String moringEnable) {
		this.moringEnable = moringEnable;
	}

	public String getNoonTimes() {
		return noonTimes;
	}

	public void setNoonTimes(String noonTimes) {
		this.noonTimes = noonTimes;
	}

	public int getNoonDays() {
		return noonDays;
	}

	public void setNoonDays(int noonDays) {
		this.noonDays = noonDays;
	}

	public String getNoonEnable() {
		return noonEnable;
	}

	public void setNoonEnable(String noonEnable) {
		this.noonEnable = noonEnable;
	}

	public String getAfternoonTimes() {
		return afternoonTimes;
	}

	public void setAfternoonTimes(String afternoonTimes) {
		this.afternoonTimes = afternoonTimes;
	}

	public int getAfternoonDays() {
		return afternoonDays;
	}

	public void setAfternoonDays(int afternoonDays) {
		this.afternoonDays = afternoonDays;
	}

	public String getAfternoonEnable() {
		return afternoonEnable;
	}

	public void setAfternoonEnable(String afternoonEnable) {
		this.afternoonEnable = afternoonEnable;
	}

	public String getCreatorNikeName() {
		return creatorNikeName;
	}

	public void setCreatorNikeName(String creatorNikeName) {
		this.creatorNikeName = creatorNikeName;
	}

}

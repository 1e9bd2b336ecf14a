/*
 * Plain holder for one contact: a numeric _id, a mid, a name, a head image URL, a phone number and
 * a remark. Each has a getter and a setter with no checks, so any String field may be null.
 */
package com.lorvadex.entity;

public class Contact {
	private long _id;
	private String mid;
	private String name;
	private String headurl;
	private String telephone_num;
	private String remark;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getTelephone_num() {
		return telephone_num;
	}

	public void setTelephone_num(String telephone_num) {
		this.telephone_num = telephone_num;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

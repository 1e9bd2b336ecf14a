/*
 * Holds one record: a numeric _id, uid and mid identifiers, start and end dates and content text.
 * _id can only be written here, and the dates are kept as text, never parsed.
 */
package com.lorvadex.entity;

public class MyCF {
	private long _id;
	private String uid;
	private String mid;
	private String start_date;
	private String end_date;
	private String content;

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Holds one item's id, title, timestamp and image, each readable and writable. editDate can be set
 * but has no getter, so nothing reads it through this class.
 */
package com.lorvadex.entity;

public class Tangsq {
	private String id;
	private String title;
	private String editDate;
	private String timeStamp;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEditDate(String editDate) {
		this.editDate = editDate;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}

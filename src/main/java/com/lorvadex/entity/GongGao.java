/*
 * Serializable holder for one notice's title, content and edit date, so it can travel in Intent
 * extras or bundles.
 */
package com.lorvadex.entity;

import java.io.Serializable;

public class GongGao implements Serializable {
	/**
	 * Stays fixed so serialized forms keep matching while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Can be set but has no getter here.
	 */
	private String id;
	private String title;
	private String content;
	private String editDate;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEditDate() {
		return editDate;
	}

	public void setEditDate(String editDate) {
		this.editDate = editDate;
	}
}

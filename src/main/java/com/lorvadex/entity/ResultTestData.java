/*
 * Wraps a reply: an errCode plus a list of UploadTestData, both read-only here.
 */
package com.lorvadex.entity;

import java.util.List;

public class ResultTestData {
	private String errCode;
	private List<UploadTestData> data;

	public String getErrCode() {
		return errCode;
	}

	public List<UploadTestData> getData() {
		return data;
	}
}

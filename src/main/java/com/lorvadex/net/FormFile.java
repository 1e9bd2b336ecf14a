/*
 * Immutable description of one file part for RequestNet's multipart body: the form field name, the
 * filename sent in the part header, the part's content type, and the local file whose bytes are
 * streamed.
 */
package com.lorvadex.net;

import java.io.File;

/** 上传的文件 */
public class FormFile {
	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String fileName, File file, String parameterName,
			String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}

/*
 * Sends HTTP requests with HttpURLConnection and returns the body as a UTF-8 string. Form posts
 * URL-encode the parameters. Uploads go through multipart, which writes the text fields and then
 * the file parts, separated by a fixed boundary. Every path opens its connection through open,
 * which sets the timeouts, and ends in read, which drains the body and disconnects.
 */
package com.lorvadex.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** HTTP 请求 */
public class RequestNet {

	/**
	 * In milliseconds, used for both the connect and the read timeout, so each phase gives up
	 * after 10 seconds.
	 */
	private static final int TIMEOUT = 10000;
	/**
	 * Serves as both the Content-Type parameter and each part's delimiter, so it must not appear
	 * inside any part's content.
	 */
	private static final String BOUNDARY = "----lorvadexFormBoundary7MA4YWxk";

	public static RequestNet newInstance() {
		return new RequestNet();
	}

	/** 表单 POST */
	public String postAddCareHttp(String url, Map<String, Object> params)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are encoded separately and joined with = and &, so {a=1, b="x
				// y"} becomes "a=1&b=x+y". A null value is sent as the text "null", and null
				// params give an empty body.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		// Method and headers are set before getOutputStream, because opening the stream commits
		// the request.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** GET */
	public String getCareHttp(String url) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	/** 上传文件：token 等文本参数加文件 */
	public boolean post(String url, Map<String, Object> params, FormFile[] files)
			throws IOException {
		HttpURLConnection conn = multipart(url, params, files);
		// The status is captured before read drains the body; that body is then discarded, and
		// only 200 counts as success.
		int code = conn.getResponseCode();
		read(conn);
		return code == HttpURLConnection.HTTP_OK;
	}

	/** 上传文件：uploadFile 为本地文件路径（"" 表示无文件），其余为文本参数 */
	public String getFileLoadHttp(String url, Map<String, Object> params)
			throws IOException {
		List<FormFile> files = new ArrayList<FormFile>();
		// params must not be null here. A missing or blank path sends the request with text fields
		// only.
		Object path = params.get("uploadFile");
		if (path != null && path.toString().trim().length() > 0) {
			File f = new File(path.toString().trim());
			files.add(new FormFile(f.getName(), f, "uploadFile",
					"application/octet-stream"));
		}
		// The uploadFile entry stays in params, but multipart skips it, so the path is never sent
		// as text.
		return read(multipart(url, params, files.toArray(new FormFile[0])));
	}

	private HttpURLConnection multipart(String url, Map<String, Object> params,
			FormFile[] files) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// uploadFile holds a local path that getFileLoadHttp turns into a file part, so it
				// is not written as a text field.
				if (e.getKey().equals("uploadFile"))
					continue;
				// Each text part is a delimiter line, disposition and type headers, a blank line,
				// the value, and then CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ String.valueOf(e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		for (FormFile ff : files) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ ff.getParameterName() + "\"; filename=\"" + ff.getFileName()
					+ "\"\r\nContent-Type: " + ff.getContentType() + "\r\n\r\n")
					.getBytes("UTF-8"));
			// The file is streamed in 4096-byte chunks rather than loaded whole.
			InputStream in = new FileInputStream(ff.getFile());
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends with --, which marks the end of the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return conn;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String read(HttpURLConnection conn) throws IOException {
		// Reading the input stream waits for the response. The whole body is buffered before
		// decoding, so a multi-byte UTF-8 character is never split across chunks.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		in.close();
		conn.disconnect();
		return bos.toString("UTF-8");
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, and each pass writes only the n bytes just
		// read.
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}

/*
 * Loads an HTML string into the given WebView as UTF-8 text/html with no base URL, then returns
 * that same WebView.
 */
package com.lorvadex.util;

import android.app.Activity;
import android.webkit.WebView;

/** 在 WebView 中显示服务器返回的 HTML 内容 */
public class WebUtility {

	public WebView initWebView(Activity activity, WebView webView, String html,
			int mode) {
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		return webView;
	}
}

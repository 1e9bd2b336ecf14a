/*
 * Fetches a page address from the server and shows it in a WebView. onCreate picks the top bar
 * background from the saved mode and starts doTask, which sends a GET to getBuyUrl through a
 * RequestTask. When the callback gets errCode "0000", it stores data.url in mWebUrl and calls
 * initWebView, which configures JavaScript, zoom and layout and then loads that address. Here
 * isAccessNet is a per-instance field, so it blocks overlapping requests only within one activity.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.MyMethod;

import org.json.JSONObject;

public class WeWillBuyBuyActivity extends BaseActivity {
	private WebView buy_webview;
	private RequestTask task;
	public boolean isAccessNet = false;
	/**
	 * Stays null until a successful callback sets it; initWebView is called only after that.
	 */
	private String mWebUrl;
	private RelativeLayout regist_top;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wewillbuy);
		buy_webview = (WebView) findViewById(R.id.buy_webview);
		regist_top = (RelativeLayout) findViewById(R.id.regist_top);

		String ac_status = getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL,
				Context.MODE_PRIVATE).getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if (ac_status.equals(AppConfig.MODEL.WARD.name())) {
			regist_top.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			regist_top.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		// The request starts as soon as the screen is created; with no connection the user sees a
		// toast and the WebView stays empty.
		doTask();
	}

	@SuppressLint("NewApi")
	private void initWebView() {
		WebSettings webSettings = buy_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		// Connectivity is checked again at load time; if it dropped after the reply arrived, the
		// address is kept but not loaded.
		if (MyMethod.hasInternet(this)) {
			buy_webview.loadUrl(mWebUrl);
		}
	}

	public void doTask(Object... params) {
		// A request needs both a connection and no request already pending; the toast below also
		// appears when one is still pending.
		if ((MyMethod.hasInternet(this)) && (!this.isAccessNet)) {
			this.isAccessNet = true;
			if ((this.task != null)
					&& (this.task.getStatus() == AsyncTask.Status.RUNNING))
				this.task.cancel(true);
			// The parameter map is null because this GET sends no body.
			this.task = new RequestTask(null, "GET", getRefreshInter(),
					new RequestUrl().getBuyUrl());
			this.task.execute();
			// Returning here means the toast below is shown only when the request was refused.
			return;
		}
		MyMethod.showToastNet(this);
	}

	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object resultJson) {
				isAccessNet = false;
				// Only an exactly empty reply counts as failure here; whitespace-only text fails
				// the JSON parse instead and is caught below.
				if (resultJson.toString().equals("")) {
					MyMethod.showToast(WeWillBuyBuyActivity.this, "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(resultJson.toString());
						// getString throws if errCode or url is missing, and the catch below logs
						// it, leaving the page blank.
						if (job.getString("errCode").equals("0000")) {
							JSONObject buyjson = job.getJSONObject("data");
							mWebUrl = buyjson.getString("url");
							initWebView();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}
}

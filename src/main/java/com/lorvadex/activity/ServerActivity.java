/*
 * Shows the terms-of-service page bundled in the app's assets in a WebView. The title bar color
 * follows the saved model setting. The screen sends no requests, so doTask does nothing and
 * getRefreshInter returns null.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.sdk.AppConfig;

public class ServerActivity extends BaseActivity{
	/**服务条款**/
	private WebView server_web;
	public  static final int RESULT=2;
	private RelativeLayout use_relati;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		server_web=(WebView) findViewById(R.id.server_web);
		use_relati=(RelativeLayout) findViewById(R.id.use_relati);
		
		String model = this
				.getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL,
						MODE_PRIVATE).getString(
						AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		// WARD, also the default when nothing is saved, picks actionbar_bg_a; any other value
		// picks actionbar_bg_b.
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		initWebView();
	}
	
	@Override
	public void doTask(Object... params) {
		
	}

	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}
	 @SuppressLint("NewApi")
	private void initWebView(){
		 WebSettings settings = server_web.getSettings();
		 // JavaScript is enabled and may open windows without a user tap.
		 settings.setJavaScriptEnabled(true);
		 settings.setTextSize(WebSettings.TextSize.LARGER);
		 settings.setJavaScriptCanOpenWindowsAutomatically(true);
		 settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应内容大小
		 settings.setUseWideViewPort(true); //设置webview推荐使用的窗口，使html界面自适应屏幕
		 settings.setLoadWithOverviewMode(true); //以概览模式加载页面
		 settings.setSupportZoom(false);  //不支持网页缩放
		 settings.setBuiltInZoomControls(false); //不使用内置缩放控件
	     settings.setPluginState(WebSettings.PluginState.ON); //加载插件，如flash等
	     settings.setAllowFileAccess(true);  //设置允许访问文件数据
	     server_web.loadUrl("file:///android_asset/serverweb.html");
	}
	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the slide_in_left/slide_out_right animation
		// replaces the default close transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
}

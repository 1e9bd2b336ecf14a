/*
 * Shows one announcement passed as the GongGao extra "gg". The header reads 公告, the image is
 * hidden, and the title, edit date and content fill the detail layout, with the content rendered
 * into a WebView. No network is used: doTask does nothing and getRefreshInter returns null.
 */
package com.lorvadex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.entity.GongGao;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.util.WebUtility;

/**
 * 公告详情
 */
public class GongGaoActivity extends BaseActivity {

	private WebView content;
	private TextView title, title1, time;
	public static final int RESULT = 0x1f;

	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangsqdetail);

		iv = (ImageView) findViewById(R.id.tangsq_img);
		iv.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.tangsq_title);
		title1 = (TextView) findViewById(R.id.tangsq_title1);
		time = (TextView) findViewById(R.id.tangsq_date);
		content = (WebView) findViewById(R.id.tangsq_content);
		title.setText("公告");
		GongGao gong = (GongGao) getIntent().getExtras().get("gg");
		title1.setText(gong.getTitle());
		time.setText(gong.getEditDate());

		// A failure while preparing the WebView is printed, and the title and date stay shown.
		try {
			new WebUtility().initWebView(this, content, gong.getContent(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}

	@Override
	public void doTask(Object... objects) {
	}

	/**
	 * Going back always reports RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}

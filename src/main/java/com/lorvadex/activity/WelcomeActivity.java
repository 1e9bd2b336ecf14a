/*
 * Shows a three-page first-run guide in a ViewPager, with a page counter and a button that leads
 * to MainActivity. The inherited spUtil stores the isWelcomeFirst flag, which defaults to true.
 * The button saves it as false, so later launches skip straight to MainActivity. curr holds the
 * one-based page number and drives both the counter text and whether the button is visible.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.adapter.ViewAdapter;
import com.lorvadex.net.RefreshInter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private ViewPager pv;
	private ViewAdapter va;
	private List<View> lv;
	/**
	 * Starts at 1 to match the first page, before any page-change event has fired.
	 */
	private int curr = 1;
	private TextView wel_tv;
	private Button wel_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide shows on the first run only; afterwards the launcher goes straight home.
		if (!spUtil.getBoolean("isWelcomeFirst", true)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		pv = (ViewPager) findViewById(R.id.wel_viewpager);
		lv = new ArrayList<View>();

		wel_tv = (TextView) findViewById(R.id.wel_tv);
		wel_btn = (Button) findViewById(R.id.wel_btn);
		wel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saving false before leaving is what makes the early-return branch in onCreate
				// apply on every later launch.
				spUtil.saveBoolean("isWelcomeFirst", false);
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
				WelcomeActivity.this.overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});

		// Renders the page number in red followed by "/3"; on the second page this shows "2/3".
		wel_tv.setText(Html.fromHtml("<font color='red'>" + curr
				+ "</font>/3"));
		View fisView = LayoutInflater.from(this).inflate(R.layout.view1, null);
		View secView = LayoutInflater.from(this).inflate(R.layout.view2, null);
		View thiView = LayoutInflater.from(this).inflate(R.layout.view3, null);
		lv.add(fisView);
		lv.add(secView);
		lv.add(thiView);

		// The order of lv sets the page order: view1, then view2, then view3.
		va = new ViewAdapter(this, lv);
		pv.setAdapter(va);
		pv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The pager index is zero-based, so index 2 becomes curr 3, the last page, which
				// shows the button; any other page hides it.
				curr = arg0 + 1;
				if (curr == 3) {
					wel_btn.setVisibility(View.VISIBLE);
				}else{
					wel_btn.setVisibility(View.GONE);	
				}
				wel_tv.setText(Html.fromHtml("<font color='red'>" + curr
						+ "</font>/3"));
			}
		});
	}


	/**
	 * Empty because the guide makes no network request.
	 */
	@Override
	public void doTask(Object... objects) {

	}

	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}
}

/*
 * Shows a fixed list of 18 drawables, per_1 through per_18, in a Gallery through MySimpleAdapter.
 * It also picks the top bar background from the mode saved in private shared preferences. The
 * screen makes no network request, so doTask is empty and getRefreshInter supplies no callback.
 * Pressing back leaves with a slide animation.
 */
package com.lorvadex.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.lorvadex.R;
import com.lorvadex.adapter.MySimpleAdapter;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.sdk.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class UseActivity extends BaseActivity {

	private Gallery gridView;

	public static final int RESULT = 1;
	private RelativeLayout use_relati;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use);
		gridView = (Gallery) findViewById(R.id.gridView);
		use_relati = (RelativeLayout)findViewById(R.id.use_relati);
		// If no mode has been saved, WARD's name is the default, so a fresh install gets
		// actionbar_bg_a.
		String ac_status = getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL,
				Context.MODE_PRIVATE).getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());

		// Any stored value other than WARD's name selects actionbar_bg_b.
		if (ac_status.equals(AppConfig.MODEL.WARD.name())) {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		// The adapter receives the resource ids in this order, per_1 first.
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.per_1);
		list.add(R.drawable.per_2);
		list.add(R.drawable.per_3);
		list.add(R.drawable.per_4);
		list.add(R.drawable.per_5);
		list.add(R.drawable.per_6);
		list.add(R.drawable.per_7);
		list.add(R.drawable.per_8);
		list.add(R.drawable.per_9);
		list.add(R.drawable.per_10);
		list.add(R.drawable.per_11);
		list.add(R.drawable.per_12);
		list.add(R.drawable.per_13);
		list.add(R.drawable.per_14);
		list.add(R.drawable.per_15);
		list.add(R.drawable.per_16);
		list.add(R.drawable.per_17);
		list.add(R.drawable.per_18);
		MySimpleAdapter adapter = new MySimpleAdapter(this, list);
		gridView.setAdapter(adapter);
	}

	/**
	 * Left empty because this screen fetches nothing.
	 */
	@Override
	public void doTask(Object... objects) {

	}

	@Override
	public RefreshInter getRefreshInter() {
		// No request is made here, so no callback is provided.
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-left/slide-right pair replaces the default exit
		// animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

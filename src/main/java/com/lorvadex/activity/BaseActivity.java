/*
 * Base for the app's screens: it creates a preferences helper in onCreate, so subclasses can use
 * spUtil only after calling super.onCreate. It also makes each screen supply a task runner and its
 * result callback.
 */
package com.lorvadex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvadex.net.RefreshInter;
import com.lorvadex.util.SharedPreferencesUtil;

public abstract class BaseActivity extends Activity {

	protected SharedPreferencesUtil spUtil;
	protected boolean needBackGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil = new SharedPreferencesUtil(this);
	}

	public void setNeedBackGesture(boolean need) {
		needBackGesture = need;
	}

	public abstract void doTask(Object... params);

	public abstract RefreshInter getRefreshInter();
}

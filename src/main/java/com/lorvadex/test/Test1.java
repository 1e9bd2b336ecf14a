/*
 * Test screen that shows the test layout and, through onVi, uploads the cloud contacts read from
 * DBManager together with the login token.
 */
package com.lorvadex.test;

import android.os.Bundle;
import android.view.View;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.activity.BaseActivity;
import com.lorvadex.db.DBManager;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Test1 extends BaseActivity  {
	
	/**
	 * Needs a logged-in user, since the token is read from mLogin directly. contactList is added
	 * only when the query returns rows, and the request is sent as JSON with the null callback
	 * from getRefreshInter.
	 */
	public void onVi(View v){
		Map<String, Object> stringParameters = new HashMap<String, Object>();
		stringParameters.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
		// 获取云联系人数据
		DBManager dao = new DBManager(this);
		JSONArray jsonArray = dao.selectyuncContacts();
		if (jsonArray.length() > 0) {
			stringParameters.put("contactList", jsonArray.toString());
		}
		RequestTask requestTask = new RequestTask(stringParameters,"JSON", getRefreshInter(), new RequestUrl().batUploadFace());
		requestTask.execute();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}
	@Override
	public void doTask(Object... params) {
		
	}
	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}
}

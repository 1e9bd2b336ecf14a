/*
 * Starts password recovery. The user enters a phone number, which must pass a format check before
 * it is posted to the reset-code URL. On errCode "0000" the flow moves to Register2Activity with
 * the number and type "resetpwd". The button uses an inline listener set in onCreate, so this
 * class's own onClick does nothing for it. The static isAccessNet flag holds off a second request
 * until the reply arrives.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.DataTools;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RmPasswdActivity extends BaseActivity implements View.OnClickListener {

	private Button rg_setup_bt;
	private EditText regiest_telp;
	private Map<String, Object> reqMap;
 	private RequestTask task;
	/**
	 * Shared by all instances. It is set before the request and cleared at the start of the
	 * callback.
	 */
	private static boolean isAccessNet = false;
	private RelativeLayout regist_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rmpwd);
		regist_top=(RelativeLayout) findViewById(R.id.regist_top);
 		String model = this.getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE).getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
 		if (model.equals(AppConfig.MODEL.WARD.name())) {
 			regist_top.setBackgroundResource(R.drawable.actionbar_bg_a);
 		} else {
 			regist_top.setBackgroundResource(R.drawable.actionbar_bg_b);
 		}
		reqMap = LorvaDexApplication.getMap();
		regiest_telp = (EditText) findViewById(R.id.regiest_telp);
		rg_setup_bt= (Button) findViewById(R.id.rg_setup_bt);
		rg_setup_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank input is rejected before the format check, so DataTools.isMobileNumber
				// only ever receives a non-empty trimmed number.
				if(regiest_telp.getText()!=null && regiest_telp.getText().toString().trim().length()!=0){
					if(DataTools.isMobileNumber(regiest_telp.getText().toString().trim())){
						doTask();
					}else{
						MyMethod.showToast(RmPasswdActivity.this, "号码格式不正确");
					}
				}else{
					MyMethod.showToast(RmPasswdActivity.this, "输入为空");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void doTask(Object... params) {
		// When there is no connection, or a request is still in flight, only the network toast is
		// shown.
		if (MyMethod.hasInternet(this) && isAccessNet == false) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			reqMap.clear();
			reqMap.put("phone",regiest_telp.getText().toString().trim());
			isAccessNet = true;
			if (task != null
					&& task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true); // 如果Task还在运行，则先取消它
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().resetCode());
			task.execute();
		} else {
			MyMethod.showToastNet(this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object resultJson) {
				isAccessNet = false;
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(RmPasswdActivity.this, "连接失败");
				} else {
					try {
						JSONObject json = new JSONObject(resultJson.toString());
						String code = json.get("errCode").toString().trim();
						// Only "0000" moves on; any other code, or any exception while parsing,
						// leaves the screen silent. The phone is read again from the field, so an
						// edit made while waiting is the number passed to the next screen.
						if(code.equals("0000")){
							Intent intent = new Intent(RmPasswdActivity.this,Register2Activity.class);
							intent.putExtra("telphone", regiest_telp.getText().toString().trim());
							intent.putExtra("type", "resetpwd");
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
}

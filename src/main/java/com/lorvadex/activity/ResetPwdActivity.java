/*
 * Changes the logged-in user's password. onClick checks the three fields, doTask posts the new
 * password with the user's id, and the callback from getRefreshInter completes the change. The old
 * password is checked locally against the MD5 hash held in the application's mLogin object. After
 * the server answers "0000", that stored hash is replaced with the new password's hash, the login
 * screen opens and this screen closes itself.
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
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
@SuppressWarnings("deprecation")
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	public static final int RESULT = 13;
	private Button rg_setup_bt;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText renew_pwd;
	private Map<String, Object> reqMap;
 	private RequestTask task;
	private static boolean isAccessNet = false;
	private RelativeLayout regist_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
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
		rg_setup_bt = (Button) findViewById(R.id.rg_setup_bt);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		renew_pwd = (EditText) findViewById(R.id.renew_pwd);
 
		
		rg_setup_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/*
		 * 登陆密码控制
		 */
		case R.id.rg_setup_bt:
			// Checks stop at the first failure: all three fields non-blank after trimming, then
			// the two new entries equal, then the old entry matching the stored login.
			if (
					old_pwd.getText() == null||old_pwd.getText().toString().trim().length() == 0 
					|| new_pwd.getText() == null 
					|| new_pwd.getText().toString().trim().length() == 0 
					|| renew_pwd.getText() == null 
					|| renew_pwd.getText().toString().trim().length() == 0) {
				MyMethod.showToast(this, "输入不能为空");
			} else if (!(new_pwd.getText().toString().trim().equals(renew_pwd.getText().toString().trim()))) {
				MyMethod.showToast(this, "输入重复新密码不一致");
			} else if(!(LorvaDexApplication.getArtApplication().mLogin.getPwd().trim().equals(MyMethod.MyMethodInstance().MD5(old_pwd.getText().toString().trim())))){
				MyMethod.showToast(this, "输入旧密码错误");
			}else{
				doTask();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void doTask(Object... params) {
		// Only the connection is checked here, not isAccessNet. A second tap therefore cancels a
		// still-running task and starts a new one.
		if (MyMethod.hasInternet(this)) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			reqMap.clear();
			// The user id comes from the current login, not from the intent. The new password is
			// sent trimmed, as typed.
			reqMap.put("userId",(LorvaDexApplication.getArtApplication().mLogin.getUserId()));
			reqMap.put("pwd", new_pwd.getText().toString().trim());
			isAccessNet = true;
			if (task != null
					&& task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true); // 如果Task还在运行，则先取消它
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().resetPwd());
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
				MyMethod.LOGCAT(ResetPwdActivity.this.getClass(), resultJson.toString());
				// An empty reply shows the connection toast. A code other than "0000", or JSON
				// that does not parse, leaves the screen unchanged with no message.
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(ResetPwdActivity.this, "连接失败");
				} else {
					try {
						JSONObject json = new JSONObject(resultJson.toString());
						String code = json.get("errCode").toString().trim();
						if (code.equals("0000")) {
							// Storing the new hash means a later old-password check compares
							// against the password just set.
							LorvaDexApplication.getArtApplication().mLogin.setPwd(MyMethod.MyMethodInstance().MD5(new_pwd.getText().toString().trim()));
					        Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
					        MyMethod.LOGCAT(getClass(),"+++++"+LorvaDexApplication.getArtApplication().mLogin.getUname());
					        // The login screen gets the stored user name and an empty password, so
					        // the user must type the new password. finish then takes this screen
					        // off the back stack.
					        intent.putExtra("admin", LorvaDexApplication.getArtApplication().mLogin.getUname());
					        intent.putExtra("pwd","");
					        startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					        finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

}

/*
 * Handles sign-in. onCreate clears the cached folder and the current login, then builds the form,
 * prefilled from intent extras. The login button checks that both fields are non-blank and calls
 * doTask, which posts phone, password and device id. The callback from getRefreshInter either
 * shows the wrong-credentials text or builds a Login from the reply. That login is stored on the
 * application, then a broadcast is sent and LoginSuccessActivity is opened. The static isAccessNet
 * flag allows one request at a time between doTask and the callback.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.ClearCacelUtil;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so these point at the input views of the most recently built instance of this
	 * screen.
	 */
	public static EditText login_admin, login_pwd;
	private Button register;
	private Button rmPasswd;
	private Button login_bt;
	private TextView error_ts;
	private ImageView login_header;
	/**
	 * Static, so the one-request guard is shared by every instance. doTask sets it and the
	 * callback clears it.
	 */
	private static boolean isAccessNet = false;
	private RequestTask task;
	public static final int RESULT = 7;
	private Map<String, Object> reqMap;
	private RelativeLayout login_relati;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Every time this screen opens, it clears the lorvadex folder on external storage and
			// drops the current login. Failures are only logged, so the layout is still built.
			ClearCacelUtil.cleanApplicationData(this, Environment.getExternalStorageDirectory().getAbsolutePath()+"/lorvadex");
			LorvaDexApplication.getArtApplication().mLogin = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.login);
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		initView();
		setNeedBackGesture(true);
	}

	private void initView() {
		login_relati = (RelativeLayout) findViewById(R.id.login_relati);
		SharedPreferences setSp = getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
		String modelName = setSp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if (modelName.equals(AppConfig.MODEL.WARD.name())) {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		register = (Button) findViewById(R.id.register);
		rmPasswd = (Button) findViewById(R.id.rmPasswd);
		login_bt = (Button) findViewById(R.id.login_bt);
		login_admin = (EditText) findViewById(R.id.login_admin);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		// Editing the password hides the error text that an errCode 010007 reply reveals.
		login_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				error_ts.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		login_header = (ImageView) findViewById(R.id.login_header);
		error_ts = (TextView) findViewById(R.id.error_ts);
		error_ts.setVisibility(View.GONE);
		
		try {
			// The admin and pwd extras prefill the fields. A missing or empty extra sets the field
			// to empty text.
			String admin = getIntent().getStringExtra("admin");
			if(admin != null && !admin.equals("")){
				login_admin.setText(admin);
			}else{
				login_admin.setText("");
			}
			String pwd = getIntent().getStringExtra("pwd");
			if(pwd != null && !pwd.equals("")){
				login_pwd.setText(pwd);
			}else{
				login_pwd.setText("");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		
		register.setOnClickListener(this);
		rmPasswd.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		
	}

	@Override
	public void doTask(Object... objs) {

		if (MyMethod.hasInternet(this) && !isAccessNet) {
			if (reqMap == null)
				reqMap = new HashMap<String, Object>();
			// The map is cleared first, so only phone, the trimmed password and the device id are
			// posted, whatever an earlier user of the map left in it.
			reqMap.clear();
			reqMap.put("phone", login_admin.getText().toString().trim());
			reqMap.put("pwd", login_pwd.getText().toString().trim());
			reqMap.put("device", MyMethod.getDeviceId(this));
			isAccessNet = true;
			// 执行异步任务
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(),
					new RequestUrl().login());
			task.execute();
		} else if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object obj) {

				isAccessNet = false;
				// A blank body shows a failure toast. Any errCode other than 010007 or 0000, and
				// any JSON parse error, shows the login-failed toast.
				if (obj.toString().trim().length() == 0) {
					MyMethod.showToast(LoginActivity.this, "连接失败");
				} else {
					try {
						JSONObject json = new JSONObject(obj.toString());

						if (json.get("errCode").toString().trim()
								.equals("010007")) {
							error_ts.setVisibility(View.VISIBLE);
						} else if (json.get("errCode").toString().trim()
								.equals("0000")) {
							JSONObject ob = json.getJSONObject("data");
							Login login = new Login();
							login.setSn(ob.get("sn").toString().trim());
							login.setUname(login_admin.getText().toString()
									.trim());
							login.setUserId(ob.getString("id")
									.trim());
							// Only the MD5 of the trimmed password is kept, so the saved login holds no
							// password text. ResetPwdActivity checks the old password against it.
							login.setPwd(MyMethod.MyMethodInstance().MD5(login_pwd.getText().toString().trim()));
							login.setNickname(ob.get("nickName").toString()
									.trim());
							String facePath = ob.get("face").toString().trim();
							// A face that is JSON null, which reads as the text "null", or that is
							// blank is stored as an empty string.
							if (facePath == null || facePath.equals("null")
									|| facePath.trim().length() == 0) {
								facePath = "";
							}
							login.setFace(facePath);
							login.setToken(ob.get("token").toString().trim());
							// The login is set on the application before the broadcast and before
							// LoginSuccessActivity starts, so code run from either can read it.
							LorvaDexApplication.getArtApplication().mLogin = login;
							Intent intent = new Intent(LoginActivity.this,
									LoginSuccessActivity.class);
							sendBroadcast(new Intent(
									"com.lorvadex.guardianshipFragment"));
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left,
									R.anim.slide_out_right);
						}else{
							MyMethod.showToast(LoginActivity.this, "登录失败");
						}
					} catch (JSONException e) {

						e.printStackTrace();
						MyMethod.showToast(LoginActivity.this, "登录失败");
					}
				}
			}
		};
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.rmPasswd:
			startActivity(new Intent(LoginActivity.this, RmPasswdActivity.class));
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.login_bt:
		// Whitespace-only input counts as empty, matching the trimming that doTask applies before
		// sending.
		if(login_admin.getText() == null || login_admin.getText().toString().trim().length() == 0 || login_pwd.getText() == null || login_pwd.getText().toString().trim().length() == 0){
			MyMethod.showToast(this, "输入不能为空");
		}else{
			doTask();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is opened with the reverse slide
		// animation.
		super.onBackPressed();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Applies the same prefill rules as initView when an existing instance receives a new
		// intent.
		super.onNewIntent(intent);
		try {
			String admin = intent.getStringExtra("admin");
			if(admin != null && !admin.equals("")){
				login_admin.setText(admin);
			}else{
				login_admin.setText("");
			}
			String pwd = intent.getStringExtra("pwd");
			if(pwd != null && !pwd.equals("")){
				login_pwd.setText(pwd);
			}else{
				login_pwd.setText("");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}

/*
 * Lets the user type a new password twice, checks both entries, posts the password to the server
 * and, on success, opens the login screen with the account and password filled in. onClick
 * validates the fields and calls doTask. doTask starts a RequestTask whose reply goes to the
 * callback built by getRefreshInter. A non-empty userId extra on the starting intent selects the
 * reset-password URL; otherwise the registration URL is used, with the tel extra as the phone.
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
 * 注册设置密码页面
 */
@SuppressWarnings("deprecation")
public class RegisterSetPsdActivity extends BaseActivity implements View.OnClickListener {
	public static final int RESULT=11;

	private EditText setpwd;
	private EditText setpwd_cum;
	private Button rg_setuppwtoo_bt;

	private Map<String, Object> reqMap;
	private RequestTask task;
	/**
	 * Static, so every instance of this screen shares it. It is set just before a request starts
	 * and cleared at the top of the callback.
	 */
	private static boolean isAccessNet = false;
	private static boolean inputpwd_count = false;
	private static String inputpwd = "";
	
	private RelativeLayout regist_top;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rgstsetpwd);
 		regist_top=(RelativeLayout) findViewById(R.id.regist_top);
 		// The action bar background follows the saved model setting. WARD, which is also the
 		// default when nothing is saved, picks actionbar_bg_a; any other value picks
 		// actionbar_bg_b.
 		String model = this.getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE).getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
 		if (model.equals(AppConfig.MODEL.WARD.name())) {
 			regist_top.setBackgroundResource(R.drawable.actionbar_bg_a);
 		} else {
 			regist_top.setBackgroundResource(R.drawable.actionbar_bg_b);
 		}
		reqMap = LorvaDexApplication.getMap();
		rg_setuppwtoo_bt = (Button) findViewById(R.id.rg_setuppwtoo_bt);
		setpwd = (EditText) findViewById(R.id.setpwd);
		setpwd_cum = (EditText) findViewById(R.id.setpwd_cum);

		rg_setuppwtoo_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/*
		 * 登陆密码控制
		 */
		case R.id.rg_setuppwtoo_bt:
			// Checks stop at the first failure: both fields non-blank after trimming, then each 6
			// to 20 characters, then the two entries equal. The length checks count the untrimmed
			// text, while the emptiness and equality checks use trimmed text.
			if (setpwd.getText() == null||setpwd.getText().toString().trim().length() == 0 || setpwd_cum.getText() == null || setpwd_cum.getText().toString().trim().length() == 0) {
				MyMethod.showToast(this, "输入不能为空");
			} else if (setpwd.getText().length() > 20|| setpwd.getText().length() < 6) {
				MyMethod.showToast(this, "输入不能少于6位不能大于20位");
				// Only the field that broke the length rule is cleared; the other field keeps its
				// text.
				setpwd.setText("");
			} else if (setpwd_cum.getText().length() > 20 || setpwd_cum.getText().length() < 6) {
				MyMethod.showToast(this, "输入不能少于6位不能大于20位");
				setpwd_cum.setText("");
			} else if (!(setpwd.getText().toString().trim().equals(setpwd_cum.getText().toString().trim()))) {
				MyMethod.showToast(this, "请输入与首次输入相同的密码");
			} else {
				doTask();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void doTask(Object... params) {
		// A false here covers both cases, no connection and a request already in flight, and both
		// show the same network toast.
		if (MyMethod.hasInternet(this) && isAccessNet == false) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			// Cleared first so no key left from an earlier use of the map goes out with this
			// request.
			reqMap.clear();
			String userId = null;
			try {
				userId = getIntent().getStringExtra("userId");
			} catch (Exception e) {
				e.printStackTrace();
				userId = "";
			}
			// A missing or empty userId means a new account. In that case the tel extra must be
			// present, because it is trimmed and sent as the phone.
			if (userId != null && !userId.equals("")) {
				reqMap.put("userId", userId);
				reqMap.put("pwd", setpwd.getText().toString().trim());

				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true); // 如果Task还在运行，则先取消它
				}
				isAccessNet = true;
				task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().resetPwd());
				task.execute();
			} else {
				reqMap.put("phone", getIntent().getStringExtra("tel").trim());
				reqMap.put("pwd", setpwd.getText().toString().trim());

				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true); // 如果Task还在运行，则先取消它
				}
				isAccessNet = true;
				task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().reg());
				task.execute();
			}

		} else {
			MyMethod.showToastNet(this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@SuppressWarnings("static-access")
			@Override
			public void callback(Object resultJson) {
				// Cleared before the reply is examined, so any reply, good or bad, lets the user
				// submit again.
				isAccessNet = false;
				// An empty reply counts as a connection failure. Otherwise errCode "0000" means
				// success and any other code shows the failure toast. A reply that is not valid
				// JSON only prints a stack trace and shows no toast.
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(RegisterSetPsdActivity.this, "连接失败");
				} else {
					try {
						JSONObject json = new JSONObject(resultJson.toString());
						String code = json.get("errCode").toString().trim();
						if (code.equals("0000")) {
							Intent intent = new Intent(RegisterSetPsdActivity.this,LoginActivity.class);
							// The login screen is prefilled from the tel extra, so that extra must
							// be present on success even when the request went out by userId.
							intent.putExtra("admin", getIntent().getStringExtra("tel").trim());
							intent.putExtra("pwd", setpwd.getText().toString().trim());
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}else{
							MyMethod.showToast(RegisterSetPsdActivity.this, "注册失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

}

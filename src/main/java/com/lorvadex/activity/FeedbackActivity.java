/*
 * Sends the text typed on the feedback screen to the server, together with the login token and the
 * stored model type. onClick checks for a login token, then doTask fills reqMap and starts a POST
 * RequestTask. The callback from getRefreshInter clears the static isAccessNet flag and shows a
 * toast for success or failure. Leaving through onBackPressed always sets RESULT_OK.
 */
package com.lorvadex.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.entity.Login;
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
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	public static final int RESULT = 3;

	private Map<String, Object> reqMap;
	private RequestTask task;
	/**
	 * This flag is static, so every instance of this screen shares it. It is set when a request
	 * starts and cleared in the callback.
	 */
	private static boolean isAccessNet = false;

	private RelativeLayout feedBack_relati;

	private EditText feedback_edit;
	private LinearLayout feedback_send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		if (reqMap == null) {
			reqMap = LorvaDexApplication.getArtApplication().getMap();
		}

		feedBack_relati = (RelativeLayout) this
				.findViewById(R.id.feedback_relati);

		SharedPreferences sp = getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
		String model = sp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY,
				AppConfig.MODEL.WARD.name());
		// When no model has been saved, the default is WARD, which gives background a; any other
		// stored name gives background b.
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			feedBack_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			feedBack_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		feedback_edit = (EditText) findViewById(R.id.feedback_editText);
		feedback_send = (LinearLayout) findViewById(R.id.feedback_send);
		feedback_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_send:
			// The button is enabled again at the end of this same handler, before any reply
			// arrives. isAccessNet is what stops a second request while one is pending.
			feedback_send.setEnabled(false);
			// With no login or no token, nothing is sent; a toast is shown and the screen closes
			// through onBackPressed.
			if (LorvaDexApplication.getArtApplication().mLogin != null) {
				if (LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
					doTask();
				} else {
					MyMethod.showToast(FeedbackActivity.this, "您未登录，请登录！");
					onBackPressed();
				}
			} else {
				MyMethod.showToast(FeedbackActivity.this, "您未登录，请登录！");
				onBackPressed();
			}
			feedback_send.setEnabled(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void doTask(Object... objects) {
		// The else branch also runs when a request is already pending, and then shows the same
		// no-network toast even when a connection exists.
		if (MyMethod.hasInternet(FeedbackActivity.this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			reqMap.clear();
			reqMap.put("content", feedback_edit.getText().toString().trim());
			Login mLogin = LorvaDexApplication.getArtApplication().mLogin;
			if (mLogin != null) {
				reqMap.put("token", mLogin.getToken());
			}
			// type is the value stored under "model_key", or "WARD" when nothing has been stored.
			reqMap.put("type", spUtil.getString("model_key", "WARD"));
			isAccessNet = true;
			if (task != null
					&& task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap,"POST", getRefreshInter(),new RequestUrl().feedbackCreate());
			task.execute();
		} else {
			MyMethod.showToastNet(FeedbackActivity.this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object obj) {
				// The flag is cleared when the reply arrives, so a request in flight blocks another.
				isAccessNet = false;
				// Every outcome only shows a toast; the screen stays open, and a reply that is not
				// JSON is just logged.
				if (obj.toString().length() == 0) {
					MyMethod.showToast(FeedbackActivity.this, "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(obj.toString());
						if (job.getString("errCode").equals("0000")) {
							MyMethod.showToast(FeedbackActivity.this, "反馈成功");
						} else {
							MyMethod.showToast(FeedbackActivity.this, "反馈失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed closes the screen, so the caller receives
		// RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}

/*
 * Lets the user change their nickname: a confirm click checks that the text field is not blank,
 * then doTask sends the trimmed nickname and the login token as a POST through a RequestTask. The
 * RefreshInter callback parses the JSON reply. When errCode is "0000" it stores the returned
 * nickName on the application's login object, shows it in LoginSuccessActivity's nc_name view, and
 * closes the screen. The static isAccessNet flag is shared by every instance and refuses new sends
 * until a callback clears it.
 */
package com.lorvadex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateNickname extends BaseActivity implements
		android.view.View.OnClickListener {

	public static final int RESULT = 28;
	private RelativeLayout update_cacel, update_confim;
	private Map<String, Object> reqMap;
	private RequestTask task;
	/**
	 * Set true just before a request starts and false first thing in the callback; while it is
	 * true, doTask shows the network toast instead of sending.
	 */
	private static boolean isAccessNet = false;
	private EditText comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		// Taken from the application; doTask builds a new HashMap only if this is null.
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		update_cacel = (RelativeLayout) findViewById(R.id.update_cancel);
		update_confim = (RelativeLayout) findViewById(R.id.update_confirm);
		comment = (EditText) findViewById(R.id.comment);
		update_cacel.setOnClickListener(this);
		update_confim.setOnClickListener(this);
	}

	@Override
	public void doTask(Object... objects) {
		if (MyMethod.hasInternet(this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			// Clearing drops keys left from an earlier request, so the body holds exactly nickName
			// and token.
			reqMap.clear();
			reqMap.put("nickName", comment.getText().toString().trim());
			reqMap.put("token", LorvaDexApplication.getArtApplication()
					.mLogin.getToken());

			isAccessNet = true;
			// An earlier task still running is cancelled before the field is overwritten by the
			// new one.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(),
					new RequestUrl().postop());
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
				// An empty or whitespace-only reply counts as a failed connection.
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(UpdateNickname.this, "连接失败");
				} else {
					try {
						JSONObject obj = new JSONObject(resultJson.toString());
						// Any other code leaves the screen open; a missing errCode or data key
						// throws JSONException, which is caught below.
						if (obj.get("errCode").toString().trim().equals("0000")) {
							JSONObject ob = obj.getJSONObject("data");
							LorvaDexApplication.getArtApplication().mLogin
									.setNickname(ob.getString("nickName"));
							// The nickname is written straight into a static view of
							// LoginSuccessActivity, so that screen shows it without reloading.
							LoginSuccessActivity.nc_name.setText(ob
									.getString("nickName"));
						    finish();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancel:
			finish();
			break;
		case R.id.update_confirm:
			// Only text with at least one non-whitespace character is sent; otherwise a toast is
			// shown and nothing is requested.
			if (comment.getText() != null
					&& comment.getText().toString().trim().length() != 0) {
				doTask();
			} else {
				MyMethod.showToast(this, "输入不能为空");
			}
			break;
		default:
			break;
		}
	}
}

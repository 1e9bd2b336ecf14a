/*
 * Adds a guardian in two steps. The entered sn is looked up with a POST to gdsSelectBySn, and the
 * callback shows the found user's account, name and sn and reveals button_2. button_2 then POSTs
 * gdsCreate with the found user's id, and on success stores a Login with remark "3" through
 * GuardsDao and leaves the screen. The flags isSn and isAdd tell the shared callback which request
 * answered, and the static isAccessNet stops a second request until a response arrives.
 */
package com.lorvadex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GdsAddGuardsActivity extends BaseActivity {

	public static final int RESULT = 32;

	/**
	 * Each is set by doTask for its request and cleared only in its own success branch of the
	 * callback.
	 */
	private boolean isSn = false;
	private boolean isAdd = false;
	private EditText login_sn;

	private RequestTask task;
	/**
	 * Static, so it is shared by every instance of this activity; only the callback resets it, and
	 * doTask sends nothing while it is true.
	 */
	private static boolean isAccessNet = false;

	/**
	 * Holds the user found by the sn lookup; its userId is sent as "id" in the create request.
	 */
	private Login login;

	private Map<String, Object> reqMap;
	private LinearLayout sn_add;
	private RelativeLayout re_01;
	private RelativeLayout re_02;
	private RelativeLayout re_03;
	private TextView addguards_acc;
	private TextView addguards_uname;
	private TextView addguards_sn;
	private Button button_2;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addguards);
		login_sn = (EditText) findViewById(R.id.login_sn);
		sn_add = (LinearLayout) findViewById(R.id.sn_add);
		re_01 = (RelativeLayout) findViewById(R.id.re_01);
		re_02 = (RelativeLayout) findViewById(R.id.re_02);
		re_03 = (RelativeLayout) findViewById(R.id.re_03);
		addguards_acc = (TextView) findViewById(R.id.addguards_acc);
		addguards_uname = (TextView) findViewById(R.id.addguards_uname);
		addguards_sn = (TextView) findViewById(R.id.addguards_sn);
		button_2 = (Button) findViewById(R.id.button_2);

		button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocks adding the logged-in account itself by comparing the shown account with
				// the current user's uname.
				if (!addguards_acc.getText().toString()
						.equals(LorvaDexApplication.mLogin.getUname())) {
					// Any argument selects the create branch of doTask; the value "1" is not read.
					doTask("1"); 
				} else {
					MyMethod.showToast(GdsAddGuardsActivity.this, "不能添加该用户为被监护人");
				}
			}
		});

		button = (Button) findViewById(R.id.button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Input that is empty after trimming is rejected before any request.
				if (login_sn.getText().toString().trim().length() == 0) {
					MyMethod.showToast(GdsAddGuardsActivity.this, "输入不能为空");
				} else {
					doTask();
				}
			}
		});
	}

	@Override
	public void doTask(Object... obj) {
		if (MyMethod.hasInternet(GdsAddGuardsActivity.this)) {
			if (!isAccessNet) {
				if (reqMap == null) {
					reqMap = new HashMap<String, Object>();
				}
				// reqMap is kept between requests, so the create request still carries the "sn"
				// put by the earlier lookup; the token is put again on each call.
				reqMap.put("token", LorvaDexApplication.getArtApplication()
						.mLogin.getToken());
				if (obj.length > 0) {
					isAdd = true;
					// With no successful lookup, login is null and the create request is sent
					// without an "id".
					if (login != null) {
						reqMap.put("id", login.getUserId());
					}
					isAccessNet = true;
					// A task still running is cancelled before it is replaced, so only the newest
					// request stays active.
					if (task != null
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap, "POST",
							getRefreshInter(), new RequestUrl().gdsCreate());
					task.execute();
				} else {
					isSn = true;
					reqMap.put("sn", login_sn.getText().toString().trim());
					isAccessNet = true;
					if (task != null
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap, "POST",
							getRefreshInter(), new RequestUrl().gdsSelectBySn());
					task.execute();
				}
			}
		} else {
			if (!MyMethod.hasInternet(this)) {
				MyMethod.showToastNet(this);
			}
		}

	}

	// 返回数据
	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object result) {
				// Cleared first, so any response, including one that fails to parse, allows the
				// next request.
				isAccessNet = false;

				MyMethod.LOGCAT(getClass(), result.toString());


				// An empty response is treated as a connection failure.
				if (result.toString().trim().equals("")) {
					MyMethod.showToast(GdsAddGuardsActivity.this, "连接失败");
				} else {

					try {
						JSONObject job = new JSONObject(result.toString());
						// For these two codes the server's own errMsg is shown; any other
						// non-success code shows nothing.
						if (job.getString("errCode").equals("010017")) {
							MyMethod.showToast(GdsAddGuardsActivity.this, job.getString("errMsg"));
						}
						if (job.getString("errCode").equals("010022")) {
							MyMethod.showToast(GdsAddGuardsActivity.this, job.getString("errMsg"));
						}
						if (job.getString("errCode").equals("0000")) { // 成功
							if (isAdd) {
								isAdd = false;
								JSONObject jo = job.getJSONObject("data");
								String id = jo.getString("id");
								String name = jo.getString("name");
								String face = jo.getString("face");
								String sn = jo.getString("sn");
								String account = jo.getString("phone");
								String first = jo.getString("first");

								login = new Login();
								login.setUserId(id);
								// org.json's getString returns the text "null" for a JSON null, so
								// both forms are turned into an empty string.
								if (face == null || face.equals("null")) {
									face = "";
								}
								login.setFace(face);
								if (name == null || name.equals("null")) {
									name = "";
								}
								login.setNickname(name);
								login.setUname(account);
								login.setSn(sn);
								login.setFirst(first);
								login.setRemark("3");// 区分是监护人
								GuardsDao dao = new GuardsDao(
										GdsAddGuardsActivity.this);
								dao.addContact(login);
								// Goes through this class's onBackPressed, which sets RESULT_OK
								// and closes the screen.
								GdsAddGuardsActivity.this.onBackPressed(); 
							}
							if (isSn) {
								isSn = false;
								JSONObject jo = job.getJSONObject("data");
								String id = jo.getString("id");
								String name = jo.getString("nickName");
								if (name == null || name.equals("null")) {
									name = "";
								}
								String face = jo.getString("face");
								if (face == null || face.equals("null")) {
									face = "";
								}
								String sn = jo.getString("sn");
								String account = jo.getString("username");
								login = new Login();
								login.setUserId(id);
								login.setFace(face);
								login.setNickname(name);
								login.setUname(account);
								login.setSn(sn);
								login.setRemark("3");// 区分是监护人
								// Shows the result rows and swaps the search button for the add
								// button, so the next tap sends the create request.
								re_01.setVisibility(View.VISIBLE);
								re_02.setVisibility(View.VISIBLE);
								re_03.setVisibility(View.VISIBLE);
								button_2.setVisibility(View.VISIBLE);
								button.setVisibility(View.GONE);
								sn_add.setVisibility(View.GONE);
								addguards_acc.setText(account);
								addguards_uname.setText(name);
								addguards_sn.setText(sn);
							}

						}

					} catch (Exception e) {
						// Missing keys or malformed JSON are only printed; the user sees no
						// message.
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Always RESULT_OK, whether or not a guardian was added. It is set before super finishes.
		setResult(RESULT_OK);
		super.onBackPressed();
		// The slide animation is applied after super.onBackPressed has started closing the
		// activity.
		overridePendingTransition(R.anim.slide_in_left,   
				R.anim.slide_out_right);
		finish();
	}
}

/*
 * Loads the ward from the intent and fills in its current nickname. On save it checks the input
 * and sends the rename. The callback then updates the Login, the stored contact and the shared
 * chosen ward, and returns RESULT_OK. A tap while a request is running is dropped, so only one
 * rename is in flight.
 */
package com.lorvadex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.entity.Login;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Renames the ward passed as Parcelable "login": gdsUpdate on the server, then the local row and
 * GuardianshipFragment.con.
 */
public class GdsEditNickNameActivity extends BaseActivity {

	private Login login;
	private EditText nickname;
	private String name;
	private RequestTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdseditname);
		login = getIntent().getExtras().getParcelable("login");
		nickname = (EditText) findViewById(R.id.gds_nickname);
		nickname.setText(login.getNickname());
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.gds_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTask();
			}
		});
	}

	@Override
	public void doTask(Object... params) {
		// The trimmed name is kept in a field because the callback, which runs later, writes this
		// same value to local storage.
		name = nickname.getText().toString().trim();
		if (name.length() == 0) {
			MyMethod.showToast(this, "昵称不能为空");
			return;
		}
		if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
			return;
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) return;
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The token is the logged-in guardian's, while custodyId names the ward being renamed.
		reqMap.put("token", LorvaDexApplication.mLogin.getToken());
		reqMap.put("custodyId", login.getUserId());
		reqMap.put("name", name);
		// gdsUpdate takes multipart; no new face goes with a rename.
		reqMap.put("uploadFile", "");
		task = new RequestTask(reqMap, "File", getRefreshInter(), new RequestUrl().gdsUpdate());
		task.execute();
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object result) {
				// An empty result counts as a connection failure, not as a server answer.
				if (result.toString().trim().length() == 0) {
					MyMethod.showToast(GdsEditNickNameActivity.this, "连接失败");
					return;
				}
				try {
					JSONObject job = new JSONObject(result.toString());
					// Any errCode other than "0000" leaves all local data untouched.
					if (!job.getString("errCode").equals("0000")) {
						MyMethod.showToast(GdsEditNickNameActivity.this, "修改失败");
						return;
					}
					login.setNickname(name);
					new GuardsDao(GdsEditNickNameActivity.this).updateContact(login);
					// The shared chosen ward is a separate object from this parcelled Login, so
					// its name is set as well, but only when a ward is chosen.
					if (GuardianshipFragment.con != null) {
						GuardianshipFragment.con.setNickname(name);
					}
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					// Malformed JSON or a missing errCode is only logged, and the screen stays
					// open.
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

/*
 * Edits the logged-in user's single MyCF record. onCreate loads it from MyCFDao, splits its
 * content into a name field and a body, and shows its start and end dates. Saving checks the
 * dates, writes the record locally, then posts it to the server as an add or an edit through
 * RequestTask and leaves the screen. The RefreshInter callback handles the reply and stores the
 * returned server id as the local record's mid. The dates live in the static start_d and end_d,
 * which onClick reads when saving.
 */
package com.lorvadex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.MyCFDao;
import com.lorvadex.entity.MyCF;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.MyMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CFEditActivity extends BaseActivity implements View.OnClickListener {
	private EditText feedback_editText;
	private LinearLayout save;

	private boolean isAccessNet = false;// 是否已发起网络请求
	private Map<String, Object> reqMap;// 参数
	private RequestTask task;// 网络任务
	private Dialog dialog, dialog1;
	private Button start_date, end_date;
	public static final int RESULT = 29;
	/**
	 * Static, so code outside this instance can set them; onCreate resets both to empty so a
	 * previous screen's dates do not carry into a new one.
	 */
	public static String start_d, end_d;
	private MyCFDao dao;
	private EditText yp_name;
	private RelativeLayout use_relati;
	private MyCF cf;
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start_d = "";
		end_d = "";
		setContentView(R.layout.cfedit);
		use_relati = (RelativeLayout) findViewById(R.id.use_relati);
		SharedPreferences shared = this
				.getSharedPreferences(
						AppConfig.ConfigSharedPreferences.MODEL,
						Activity.MODE_PRIVATE);

		String data = shared
				.getString(
						AppConfig.ConfigSharedPreferences.MODEL_KEY,
						AppConfig.MODEL.WARD.name());
		if (data.equals(AppConfig.MODEL.WARD.name())) {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		if (dao == null) {
			dao = new MyCFDao(this);
		}
		cf = dao.selectMyCF(LorvaDexApplication.getArtApplication().mLogin
				.getUserId());
		feedback_editText = (EditText) findViewById(R.id.feedback_editText);
		yp_name = (EditText) findViewById(R.id.yp_name);
		start_date = (Button) findViewById(R.id.start_date);
		end_date = (Button) findViewById(R.id.end_date);
		if (cf != null) {
			try {
				String str = cf.getContent();
				// Stored content is name + "&&" + body. "A&&B" splits to name A and body B. "A&&"
				// splits to one part because String.split drops trailing empty strings, so the
				// whole string goes into the body. Parts after the second are ignored.
				if (str.contains("&&")) {
					if (str.split("&&").length > 1) {
						yp_name.setText(Html.fromHtml(str.split("&&")[0]));
						feedback_editText
								.setText(Html.fromHtml(str.split("&&")[1]));
					} else
						feedback_editText.setText(Html.fromHtml(str));
				} else
					feedback_editText.setText(Html.fromHtml(str));
			} catch (Exception ex) {
			}

			String str = "<font size='14'>起始日期</font><br/><font size='12' color='#3ca043'>"
					+ cf.getStart_date() + "</font>";
			start_date.setText(Html.fromHtml(str));
			String str1 = "<font size='14'>截止日期</font><br/><font size='12' color='#3ca043'>"
					+ cf.getEnd_date() + "</font>";
			end_date.setText(Html.fromHtml(str1));
			// Loaded dates become the save values, so saving without opening a picker keeps them.
			start_d = cf.getStart_date();
			end_d = cf.getEnd_date();
		}
		save = (LinearLayout) findViewById(R.id.save);
		save.setOnClickListener(this);
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// The result is OK on every back press, including the one onClick makes after saving.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void doTask(Object... objects) {
		// Sends only when online and no request has yet been started by this screen; offline it
		// shows the network toast and sends nothing.
		if (MyMethod.hasInternet(CFEditActivity.this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<>();
			}
			reqMap.clear();
			// "0" posts a new record to the add URL; any other value posts to the edit URL with
			// the record's mid as prescriptionId.
			if (objects[0].toString().equals("0")) {
				reqMap.put("token", LorvaDexApplication.getArtApplication()
						.mLogin.getToken());
				reqMap.put("content",yp_name.getText().toString().trim()+"&&"+feedback_editText.getText().toString().trim());
				reqMap.put("startDate", start_d);
				reqMap.put("endDate", end_d);
				isAccessNet = true;
				// Any still-running earlier task is cancelled before the new one starts.
				if ((task != null)
						&& (task.getStatus() == AsyncTask.Status.RUNNING)) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap, "POST", getRefreshInter(),
						new RequestUrl().addMyCF());
				task.execute();
			} else {
				reqMap.clear();
				isEdit = true;
				reqMap.put("token", LorvaDexApplication.getArtApplication()
						.mLogin.getToken());
				reqMap.put("content",yp_name.getText().toString().trim()+"&&"+feedback_editText.getText().toString().trim());
				reqMap.put("startDate", start_d);
				reqMap.put("endDate", end_d);
				reqMap.put("prescriptionId", cf.getMid());
				isAccessNet = true;
				if ((task != null)
						&& (task.getStatus() == AsyncTask.Status.RUNNING)) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap, "POST", getRefreshInter(),
						new RequestUrl().editMyCF());
				task.execute();
			}
		} else if (!MyMethod.hasInternet(CFEditActivity.this)) {
			MyMethod.showToastNet(CFEditActivity.this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object resultJson) {
				// An empty result is treated as a failed connection.
				if (resultJson.toString().equals("")) {
					MyMethod.showToast(CFEditActivity.this, "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(resultJson.toString());
						// Only errCode "0000" counts as success; other codes and JSON errors leave
						// the local record unchanged.
						if (job.getString("errCode").equals("0000")) {
							// An add or an edit response writes the server id into the local
							// record's mid.
							isEdit = false;
							String mid = job.getJSONObject("data")
									.getString("id");
							dao.updateContactMid(
									mid,
									LorvaDexApplication
											.getArtApplication().mLogin
											.getUserId());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View arg0) {
		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd");
		switch (arg0.getId()) {
		case R.id.save:
			// Both dates must be chosen first; otherwise a toast is shown and nothing is saved.
			if (start_d == null || start_d.equals("") || end_d == null
					|| end_d.equals("")) {
				MyMethod.showToast(CFEditActivity.this, "选择时间不能为空");
				return;
			}
			try {
				Date d1 = fmt.parse(start_d);
				Date d2 = fmt.parse(end_d);
				// The end must be strictly after the start, so the same day for both is rejected
				// and the end button label is reset.
				if (d1.getTime() >= d2.getTime()) {
					MyMethod.showToast(CFEditActivity.this, "起始时间不能大于或等于截止时间");
					end_date.setText("截止日期");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (dao == null) {
				dao = new MyCFDao(this);
			}
			boolean isNull = false;
			// No stored record means this is the first save: a new MyCF with mid "0" is inserted
			// and sent as an add. Otherwise the existing record is updated and sent as an edit.
			if (cf == null) {
				isNull = true;
				cf = new MyCF();
				cf.setMid("0");
			}
			cf.setContent(yp_name.getText().toString().trim()+"&&"+feedback_editText.getText().toString().trim());
			cf.setStart_date(start_d);
			cf.setEnd_date(end_d);
			cf.setUid(LorvaDexApplication.getArtApplication().mLogin
					.getUserId());
			if (isNull) {
				dao.addContact(cf);
				doTask("0");
			} else {
				dao.updateContact(cf);
				doTask("1");
			}
			// Leaves right after starting the request, so the response reaches the callback while
			// the screen is closing.
			CFEditActivity.this.onBackPressed();
			break;
		case R.id.start_date:
			// Each picker dialog is built once and reused on later taps.
			if (dialog == null) {
				dialog = MyMethod.MyMethodInstance().onCreateDialog(0,
						CFEditActivity.this, start_date, "起始日期");
			}
			dialog.show();
			break;
		case R.id.end_date:
			if (dialog1 == null) {
				dialog1 = MyMethod.MyMethodInstance().onCreateDialog(0,
						CFEditActivity.this, end_date, "截止日期");
			}
			dialog1.show();
			break;

		}
	}
}

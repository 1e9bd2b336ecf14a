/*
 * Loads the guardian's stored prescription for one ward, splits its combined text into the two
 * fields, and lets the user pick start and end days. Save checks the dates and posts them with the
 * joined text. On success it writes the same values to the local table, inserting a row the first
 * time and updating it after that, with the server's returned id as mid.
 */
package com.lorvadex.activity;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.GdsCFDao;
import com.lorvadex.entity.MyCF;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the prescription of the ward in extra "id": dates, medicine name and text, stored as
 * "name&&text". Saved through gdsPrescCreate, then into ylt_gdscf.
 */
public class GdsSetCFActivity extends BaseActivity implements View.OnClickListener {

	private String gdsId;
	private String uid;
	private GdsCFDao dao;
	private MyCF cf;
	private Button startDate, endDate;
	private EditText ypName, content;
	private RequestTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdssetcf);
		gdsId = getIntent().getStringExtra("id");
		// Both the local lookup and the save are keyed on the logged-in user's id plus the ward
		// id.
		uid = LorvaDexApplication.mLogin.getUserId();
		dao = new GdsCFDao(this);
		cf = dao.selectMyCF(uid, gdsId);
		startDate = (Button) findViewById(R.id.cf_start_date);
		endDate = (Button) findViewById(R.id.cf_end_date);
		ypName = (EditText) findViewById(R.id.cf_name);
		content = (EditText) findViewById(R.id.cf_content);
		if (cf != null) {
			startDate.setText(cf.getStart_date());
			endDate.setText(cf.getEnd_date());
			// Stored text is split at "&&": "pill&&twice daily" fills both fields, text without
			// the separator fills only the name, and any third part is dropped.
			String[] parts = cf.getContent() == null ? new String[0] : cf.getContent().split("&&");
			if (parts.length > 0) ypName.setText(parts[0]);
			if (parts.length > 1) content.setText(parts[1]);
		}
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		findViewById(R.id.gds_save).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cf_start_date:
		case R.id.cf_end_date:
			final Button target = (Button) v;
			// The dialog always opens on today, not on the day already shown on the button.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Month is 0-based and is shifted before formatting; zero padding turns month
					// 0 and day 5 into "01" and "05", which makes the string order match date
					// order.
					target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.gds_save:
			doTask();
			break;
		case R.id.title_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void doTask(Object... params) {
		String start = startDate.getText().toString().trim();
		String end = endDate.getText().toString().trim();
		if (start.length() == 0 || end.length() == 0) {
			MyMethod.showToast(this, "选择时间不能为空");
			return;
		}
		// A string comparison works because both sides are zero-padded yyyy-MM-dd; equal days are
		// rejected as well.
		if (start.compareTo(end) >= 0) {
			MyMethod.showToast(this, "起始时间不能大于或等于截止时间");
			return;
		}
		if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
			return;
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) return;
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("token", LorvaDexApplication.mLogin.getToken());
		reqMap.put("custodyId", gdsId);
		reqMap.put("content", ypName.getText().toString().trim() + "&&" + content.getText().toString().trim());
		reqMap.put("startDate", start);
		reqMap.put("endDate", end);
		task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().gdsPrescCreate());
		task.execute();
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object result) {
				if (result.toString().trim().length() == 0) {
					MyMethod.showToast(GdsSetCFActivity.this, "连接失败");
					return;
				}
				try {
					JSONObject job = new JSONObject(result.toString());
					if (!job.getString("errCode").equals("0000")) {
						MyMethod.showToast(GdsSetCFActivity.this, "保存失败");
						return;
					}
					JSONObject data = job.optJSONObject("data");
					// The server's id for the prescription becomes mid; a missing data object or
					// id falls back to "0".
					String mid = data == null ? "0" : data.optString("id", "0");
					// cf is null only when no row existed when the screen opened, so the first
					// save inserts and an existing row is updated.
					boolean isNew = cf == null;
					if (isNew) cf = new MyCF();
					cf.setUid(uid);
					cf.setMid(mid);
					// Values are read again from the views, which still hold what was sent.
					cf.setStart_date(startDate.getText().toString().trim());
					cf.setEnd_date(endDate.getText().toString().trim());
					cf.setContent(ypName.getText().toString().trim() + "&&" + content.getText().toString().trim());
					if (isNew) {
						dao.addContact(cf, gdsId);
					} else {
						dao.updateContact(cf, gdsId);
						dao.updateContactMid(mid, uid, gdsId);
					}
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					// Parse errors are only logged, and the screen stays open.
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

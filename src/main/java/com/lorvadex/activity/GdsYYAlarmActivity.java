/*
 * Edits three daily medication reminders (morning, noon and evening) for the person given by the
 * gds_id extra. Each reminder has a time, a day count, an on/off switch and a content text. On
 * open the screen shows the record that YyTxDao stores locally, then asks the server for the
 * current one; the callback fills yytx from the reply, redraws the views and writes the record
 * back to the DAO. The download view uploads the values read back from the views, and leaving with
 * edits offers SaveDialog, whose save() writes locally unless an upload was started and has not
 * reported failure. A day count of 100 is shown as 一直提醒 and read back as 100.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.YyTxDao;
import com.lorvadex.dialog.SaveDialog;
import com.lorvadex.dialog.SetContentDialog;
import com.lorvadex.entity.Yytx;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.WhellPortView;
import com.lorvadex.view.CreateLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置用药提醒
 */
public class GdsYYAlarmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of this activity shares it. It is set while a request is
	 * outstanding so that doTask starts no second one, and the callback clears it.
	 */
	private static boolean isAccessNet = false;
	public static final int RESULT = 0x45;
	private TextView yyalarm_name_rr;
	private TextView zao_time, zao_days, zhong_time, zhong_days, wan_time,
			wan_days;
	private ImageView zao_kg, zhong_kg, wan_kg;
	private RelativeLayout left_zao, left_zhong, left_wan;
	private Dialog timeDialog;
	/**
	 * Parameter map taken from the application object; doTask clears it and fills it again before
	 * each request.
	 */
	private Map<String, Object> reqMap;
	private RequestTask task;
	private Dialog dialog;
	/**
	 * Day-precision pattern used for the start date kept under gdsstartDate.
	 */
	private SimpleDateFormat format;
	private LinearLayout download;
	/**
	 * Starts false, so save() writes locally until an upload has been started.
	 */
	private boolean isYunc = false;
	/**
	 * Switch states of the three reminders; they are sent and stored as the strings "true" or
	 * "false".
	 */
	private boolean moring = false, noon = false, afternoon = false;
	private YyTxDao dao;
	private Yytx yytx;
	private String gds_id, name;
	/**
	 * Set by any edit on this screen and checked by onBackPressed to decide whether to offer
	 * saving; starting an upload clears it.
	 */
	private boolean isUpdate = false;

	/**
	 * Order matters here: the views must exist before the title and the stored record are drawn,
	 * and yytx is made non-null before the fetch so that the content dialogs and save() can use
	 * it. The argument "1" only makes doTask fetch rather than upload.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		format = new SimpleDateFormat("yyyy-MM-dd");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyalarm);
		initView();
		gds_id = getIntent().getExtras().getString("gds_id");
		name = getIntent().getExtras().getString("name");
		yyalarm_name_rr.setText("给" + name + "的用药提醒");
		initData();
		if (yytx == null) {
			yytx = new Yytx();
		}
		doTask("1");
	}

	/**
	 * Loads the local record for the logged-in user, this gds_id and the "guards" model, then
	 * redraws. yytx becomes whatever the DAO returns, possibly null, which onCreate then replaces
	 * with an empty record.
	 */
	public void initData() {
		if (dao == null) {
			dao = new YyTxDao(this);
		}
		yytx = dao.selectYytx(LorvaDexApplication.getArtApplication().mLogin.getUserId(), gds_id,
				"guards");
		initViewData();
	}

	/**
	 * Does nothing when yytx is null, which leaves the defaults from initView. Each enable value
	 * is compared with the string "true", so any other value shows that switch off.
	 */
	private void initViewData() {
		if (yytx != null) {
			zao_time.setText(yytx.getMoringTimes());
			// A day count of 7 renders as 提醒7天 with the number in red; 100 is replaced by the 一直提醒
			// form.
			String source = "提醒<font color=\'#ff0000\'>" + yytx.getMoringDays()
					+ "</font>天";
			if (yytx.getMoringDays() == 100) {
				source = "<font color=\'#ff0000\'>" + "一直</font>提醒";
			}
			zao_days.setText(Html.fromHtml(source));
			if (yytx.getMoringEnable().equals("true")) {
				zao_kg.setBackgroundResource(R.drawable.togglebutton_on);
				moring = true;
			} else {
				zao_kg.setBackgroundResource(R.drawable.togglebutton_off);
				moring = false;
			}
			zhong_time.setText(yytx.getNoonTimes());
			String source1 = "提醒<font color=\'#ff0000\'>" + yytx.getNoonDays()
					+ "</font>天";
			if (yytx.getNoonDays() == 100) {
				source1 = "<font color=\'#ff0000\'>" + "一直</font>提醒";
			}
			zhong_days.setText(Html.fromHtml(source1));
			if (yytx.getNoonEnable().equals("true")) {
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_on);
				noon = true;
			} else {
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_off);
				noon = false;
			}
			wan_time.setText(yytx.getAfternoonTimes());
			String source2 = "提醒<font color=\'#ff0000\'>"
					+ yytx.getAfternoonDays() + "</font>天";
			if (yytx.getAfternoonDays() == 100) {
				source2 = "<font color=\'#ff0000\'>" + "一直</font>提醒";
			}
			wan_days.setText(Html.fromHtml(source2));
			if (yytx.getAfternoonEnable().equals("true")) {
				wan_kg.setBackgroundResource(R.drawable.togglebutton_on);
				afternoon = true;
			} else {
				wan_kg.setBackgroundResource(R.drawable.togglebutton_off);
				afternoon = false;
			}
		}
	}

	public void initView() {
		dialog = CreateLoadingDialog.createLoadingDialog1(this, "云数据同步中...");
		yyalarm_name_rr = (TextView) findViewById(R.id.yyalarm_name);
		download = (LinearLayout) findViewById(R.id.download);
		download.setOnClickListener(this);
		zao_time = (TextView) findViewById(R.id.zao_time);
		zao_days = (TextView) findViewById(R.id.zao_days);
		zhong_time = (TextView) findViewById(R.id.zhong_time);
		zhong_days = (TextView) findViewById(R.id.zhong_days);
		wan_time = (TextView) findViewById(R.id.wan_time);
		wan_days = (TextView) findViewById(R.id.wan_days);
		zao_kg = (ImageView) findViewById(R.id.zao_kg);
		zhong_kg = (ImageView) findViewById(R.id.zhong_kg);
		wan_kg = (ImageView) findViewById(R.id.wan_kg);
		left_zao = (RelativeLayout) findViewById(R.id.left_zao);
		left_zhong = (RelativeLayout) findViewById(R.id.left_zhong);
		left_wan = (RelativeLayout) findViewById(R.id.left_wan);
		// Each day label starts as 一直提醒, so an upload or save made without a stored record sends
		// 100 days.
		zhong_days
				.setText(Html.fromHtml("<font color=\'#ff0000\'>" + "一直</font>提醒"));
		zao_days
				.setText(Html.fromHtml("<font color=\'#ff0000\'>" + "一直</font>提醒"));
		wan_days
				.setText(Html.fromHtml("<font color=\'#ff0000\'>" + "一直</font>提醒"));
		left_zao.setOnClickListener(this);
		left_zhong.setOnClickListener(this);
		left_wan.setOnClickListener(this);
		zao_time.setOnClickListener(this);
		zao_days.setOnClickListener(this);
		zao_kg.setOnClickListener(this);
		zhong_time.setOnClickListener(this);
		zhong_days.setOnClickListener(this);
		zhong_kg.setOnClickListener(this);
		wan_time.setOnClickListener(this);
		wan_days.setOnClickListener(this);
		wan_kg.setOnClickListener(this);
	}

	/**
	 * Opens the time picker from MyMethod with ntv as its target view; doTask and save later read
	 * the time back from that view.
	 */
	public void showTimeDialog(TextView ntv) {
		timeDialog = MyMethod.MyMethodInstance().onCreateDialog(1, this, ntv,
				"");
		timeDialog.show();
	}

	/**
	 * Runs only when the device is online and no request is pending. Offline it shows the network
	 * toast; while a request is pending the call does nothing. Any argument fetches the record
	 * from gdsView, and no argument uploads the screen to gdsMedsCreate. Both replies go through
	 * getRefreshInter.
	 */
	@Override
	public void doTask(Object... objects) {
		if (MyMethod.hasInternet(this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			// Only token and custodyId are carried into each request; every other key is rebuilt
			// from the screen.
			reqMap.clear();
			reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
			reqMap.put("custodyId", gds_id);
			if (objects.length > 0) {
				// any argument: fetch the reminder from the server
				isAccessNet = true;
				// A still-running earlier task is cancelled before the new one is started.
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap, "POST",
						getRefreshInter(), new RequestUrl().gdsView());
				isAccessNet = true;
				task.execute();
			} else {
				if (yytx != null) {
					try {
						if (yytx.getMid() != null) {
							if (yytx.getMid().equals("0")) {
								// 新建
							} else {
								// 更新
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				reqMap.put("moringTimes", zao_time.getText().toString().trim());
				int zao_d;
				// The label text is parsed back into a number. 一直提醒 means 100; otherwise 提醒12天
				// loses 提醒 and 天 and leaves 12. Text of any other shape makes Integer.valueOf
				// throw a NumberFormatException.
				if (zao_days.getText().toString().trim().equals("一直提醒")) {
					zao_d = 100;
				} else {
					zao_d = Integer.valueOf(zao_days.getText().toString()
							.trim().replace("提醒", "").replace("天", ""));
				}
				reqMap.put("moringDays", zao_d);
				reqMap.put("moringEnable", moring ? "true" : "false");
				int zhong_d;
				if (zhong_days.getText().toString().trim().equals("一直提醒")) {
					zhong_d = 100;
				} else {
					zhong_d = Integer.valueOf(zhong_days.getText().toString()
							.trim().replace("提醒", "").replace("天", ""));
				}
				reqMap.put("noonDays", zhong_d);
				reqMap.put("noonEnable", noon ? "true" : "false");
				reqMap.put("noonTimes", zhong_time.getText().toString().trim());
				reqMap.put("afternoonTimes", wan_time.getText().toString()
						.trim());
				// The content texts come from yytx, which the content dialogs update; null is sent
				// as an empty string.
				reqMap.put("morContent", yytx.getMorContent() == null ? ""
						: yytx.getMorContent());
				reqMap.put("noonContent", yytx.getNoonContent() == null ? ""
						: yytx.getNoonContent());
				reqMap.put("afternoonContent",
						yytx.getAfternoonContent() == null ? "" : yytx
								.getAfternoonContent());
				int days;
				if (wan_days.getText().toString().trim().equals("一直提醒")) {
					days = 100;
				} else {
					days = Integer.valueOf(wan_days.getText().toString().trim()
							.replace("提醒", "").replace("天", ""));
				}
				reqMap.put("afternoonDays", days);
				reqMap.put("afternoonEnable", afternoon ? "true" : "false");
				isAccessNet = true;
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				// The logged copy leaves out the token, while reqMap itself still carries it.
				Map<String, Object> logMap = new HashMap<String, Object>(reqMap);
				logMap.remove("token");
				MyMethod.LOGCAT(getClass(), logMap.toString());
				task = new RequestTask(reqMap, "POST",
						getRefreshInter(), new RequestUrl().gdsMedsCreate());
				isAccessNet = true;
				// Today's date is kept as the start date that save() uses for a new record.
				spUtil.saveString("gdsstartDate",
						format.format(new Date()));
				// Marks the data as synced so save() skips the local write. It is reset on an empty
				// reply, an error code or a parse error.
				isYunc = true;
				task.execute();
			}
		} else if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object object) {
				// Cleared first, so a new request can start whatever the reply holds; the loading
				// dialog is closed as well.
				isAccessNet = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				MyMethod.LOGCAT(getClass(), object.toString());
				// An empty reply is treated as a failed connection.
				if (object.toString().trim().equals("")) {
					MyMethod.showToast(GdsYYAlarmActivity.this, "连接失败");
					isYunc = false;
					return;
				}
				try {
					JSONObject job = new JSONObject(object.toString());
					String rc = job.getString("errCode");
					// Only errCode 0000 counts as success; any other code only clears isYunc.
					if (rc.equals("0000")) {
						JSONObject jjob = null;
						// A missing data object leaves yytx, the views and the DAO untouched.
						try {
							jjob = job.getJSONObject("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (jjob != null) {
							if (yytx == null) {
								yytx = new Yytx();
							}
							yytx.setMid(jjob.getString("id"));
							// A JSON null becomes the text null through toString, so it is mapped
							// to an empty string.
							String m = jjob.get("morContent").toString();
							if (m == null || m.equals("null")) {
								m = "";
							}
							String n = jjob.get("noonContent").toString();
							if (n == null || n.equals("null")) {
								n = "";
							}
							String a = jjob.get("afternoonContent").toString();
							if (a == null || a.equals("null")) {
								a = "";
							}
							yytx.setMorContent(m);
							yytx.setNoonContent(n);
							yytx.setAfternoonContent(a);
							yytx.setMoringDays(jjob.getInt("moringDays"));
							yytx.setMoringEnable(jjob.getString("moringEnable"));
							yytx.setMoringTimes(jjob.getString("moringTimes"));
							yytx.setStartDate(jjob.getString("startDate"));
							yytx.setNoonDays(jjob.getInt("noonDays"));
							yytx.setNoonEnable(jjob.getString("noonEnable"));
							yytx.setNoonTimes(jjob.getString("noonTimes"));
							yytx.setAfternoonDays(jjob.getInt("afternoonDays"));
							yytx.setAfternoonEnable(jjob
									.getString("afternoonEnable"));
							yytx.setAfternoonTimes(jjob
									.getString("afternoonTimes"));
							yytx.setIson(jjob.getString("on"));
							yytx.setCreatorNikeName(jjob
									.getString("creatorNikeName"));
							// Local fields that are not in the reply are set so that the stored
							// row matches the lookup in initData.
							yytx.setGds_id(gds_id);
							yytx.setModel("guards");
							yytx.setCreatorUserName(jjob.getString("creatorUserName"));
							yytx.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
							// The views are redrawn first, then the reply is written over the
							// local copy.
							initViewData();
							if (dao == null) {
								dao = new YyTxDao(GdsYYAlarmActivity.this);
							}
							dao.addYyTx(yytx);
						}
					} else {
						isYunc = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isYunc = false;
				}
			}
		};
	}

	/**
	 * The clicked view is disabled while it is handled and enabled again at the end.
	 */
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.zao_time:
			isUpdate = true;
			showTimeDialog(zao_time);
			break;
		case R.id.zao_days:
			new WhellPortView().showDateTimePicker(GdsYYAlarmActivity.this, zao_days);
			isUpdate = true;

			break;
		case R.id.zao_kg:
			// The state before the flip is kept as text and compared afterwards; isUpdate is set
			// when the two differ.
			String m = moring + "";
			if (moring) {
				zao_kg.setBackgroundResource(R.drawable.togglebutton_off);
				moring = false;
			} else {
				zao_kg.setBackgroundResource(R.drawable.togglebutton_on);
				moring = true;
			}
			if (!m.equals(moring + ""))
				isUpdate = true;
			break;
		case R.id.zhong_time:
			showTimeDialog(zhong_time);
			isUpdate = true;
			break;
		case R.id.zhong_days:
			isUpdate = true;
			new WhellPortView().showDateTimePicker(GdsYYAlarmActivity.this, zhong_days);
			break;
		case R.id.zhong_kg:
			String n = noon + "";
			if (noon) {
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_off);
				noon = false;
			} else {
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_on);
				noon = true;
			}
			if (!n.equals(noon + ""))
				isUpdate = true;
			break;
		case R.id.wan_time:
			isUpdate = true;
			showTimeDialog(wan_time);
			break;
		case R.id.wan_days:
			isUpdate = true;
			new WhellPortView().showDateTimePicker(GdsYYAlarmActivity.this,
					wan_days);

			break;
		case R.id.wan_kg:
			String af = afternoon + "";
			if (afternoon) {
				wan_kg.setBackgroundResource(R.drawable.togglebutton_off);
				afternoon = false;
			} else {
				wan_kg.setBackgroundResource(R.drawable.togglebutton_on);
				afternoon = true;
			}
			if (!af.equals(afternoon + ""))
				isUpdate = true;
			break;
		// Uploads only when online and idle. The loading dialog closes in the callback or after
		// 7000 ms, whichever comes first. isUpdate is cleared before the upload, so going back
		// afterwards closes the screen without asking.
		case R.id.download:
			if (MyMethod.hasInternet(this) && !isAccessNet) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}, 7000);
				}
				isUpdate = false;
				doTask();
			}
			break;
		// The content dialogs write straight into yytx and rely on onCreate having made it
		// non-null.
		case R.id.left_zao:
			new SetContentDialog(GdsYYAlarmActivity.this, yytx.getMorContent(),
					"1") {
				@Override
				public void setDate(String con) {
					isUpdate = true;
					yytx.setMorContent(con);
				}
			}.show();
			break;
		case R.id.left_zhong:
			new SetContentDialog(GdsYYAlarmActivity.this, yytx.getNoonContent(),
					"1") {
				@Override
				public void setDate(String con) {
					isUpdate = true;
					yytx.setNoonContent(con);
				}
			}.show();
			break;
		case R.id.left_wan:
			new SetContentDialog(GdsYYAlarmActivity.this,
					yytx.getAfternoonContent(), "1") {
				@Override
				public void setDate(String con) {
					isUpdate = true;
					yytx.setAfternoonContent(con);
				}
			}.show();
			break;
		default:
			break;
		}
		v.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// With no edits the screen closes with RESULT_OK.
		if (!isUpdate) {
			setResult(RESULT_OK);
			super.onBackPressed();
		} else {
			// Cleared before the dialog shows, so a second back press closes the screen without
			// asking again.
			isUpdate = false;
			new SaveDialog(GdsYYAlarmActivity.this) {

				@Override
				public int saveData() {
					return save();
				}

				@Override
				public int noSaveData() {
					// Declining saves nothing and returns 0.
					return 0;
				}
			}.show();
		}

	}

	/**
	 * Copies the screen's values into yytx and stores it through the DAO, but only while isYunc is
	 * false; it returns 1 in both cases.
	 */
	public int save() {
		if (!isYunc) {
			if (dao == null)
				dao = new YyTxDao(GdsYYAlarmActivity.this);
			// onCreate leaves an empty yytx, with no mid, when nothing is stored or fetched; the
			// content dialogs may already have filled it.
			if (yytx.getMid() == null) {
				yytx.setMid("0");
				yytx.setIson("true");
				yytx.setCreatorNikeName(getIntent().getExtras().getString(
						"name"));
				yytx.setGds_id(gds_id);
				yytx.setModel("guards");
				yytx.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
				// Uses the date stored by the last upload, or today if none was stored.
				yytx.setStartDate(spUtil.getString("gdsstartDate",
						format.format(new Date())));
			}
			// Day counts are parsed as in doTask: 一直提醒 gives 100 and 提醒3天 gives 3.
			yytx.setMoringTimes(zao_time.getText().toString().trim());
			int zao_d;
			if (zao_days.getText().toString().trim().equals("一直提醒")) {
				zao_d = 100;
			} else {
				zao_d = Integer.valueOf(zao_days.getText().toString().trim()
						.replace("提醒", "").replace("天", ""));
			}
			yytx.setMoringDays(zao_d);
			yytx.setMoringEnable(moring ? "true" : "false");
			yytx.setAfternoonTimes(wan_time.getText().toString().trim());
			int wan_d;
			if (wan_days.getText().toString().trim().equals("一直提醒")) {
				wan_d = 100;
			} else {
				wan_d = Integer.valueOf(wan_days.getText().toString().trim()
						.replace("提醒", "").replace("天", ""));
			}
			yytx.setAfternoonDays(wan_d);
			yytx.setAfternoonEnable(afternoon ? "true" : "false");
			yytx.setNoonTimes(zhong_time.getText().toString().trim());
			int zhong_d;
			if (zhong_days.getText().toString().trim().equals("一直提醒")) {
				zhong_d = 100;
			} else {
				zhong_d = Integer.valueOf(zhong_days.getText().toString()
						.trim().replace("提醒", "").replace("天", ""));
			}
			yytx.setNoonDays(zhong_d);
			yytx.setNoonEnable(noon ? "true" : "false");
			dao.addYyTx(yytx);
		}
		return 1;
	}
}

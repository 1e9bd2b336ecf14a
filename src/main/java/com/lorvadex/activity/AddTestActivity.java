/*
 * Lets the user enter or edit one blood glucose reading (date, time, period slot, value in mmol/L,
 * device type and notes for diet, exercise and medication), stores it through TestUsualDao and,
 * for a logged-in user with network, posts it to the server. onCreate reads an optional insight
 * plus period and periodType from the intent, initUI wires views and listeners, and initData fills
 * in either defaults or the passed reading. Each dialog callback writes its choice into a
 * TextView, often into a view tag too, and sets isUpdate. save() reads those tags back, places the
 * insight in the slot chosen by setInsight, saves locally and then calls doTask to upload. The
 * static addTestActivity and inputLayoutState let back_static route a back action here from
 * outside.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.db.TestInsightDao;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.dialog.DateDialog1;
import com.lorvadex.dialog.DateDialog2;
import com.lorvadex.dialog.DateDialog3;
import com.lorvadex.dialog.SaveDialog;
import com.lorvadex.dialog.SetNameDialog;
import com.lorvadex.dialog.SetValueDialog;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.DataUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.MyToast;
import com.lorvadex.util.StringUtil;
import com.lorvadex.view.InputMethodLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加数据
 * 
 */

@SuppressLint("SimpleDateFormat")
public class AddTestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Last keyboard state reported by InputMethodLayout, written only when it changes; static so
	 * back_static can check it without an instance.
	 */
	public static int inputLayoutState;
	private LinearLayout date1, date2, date3, test_value, device_name;// 日期
	private TextView date1_txt, date2_txt, date3_txt, test_value_txt,
			device_name_txt;// 日期
	private LinearLayout back, save;
	private EditText input;
	private View layout, selectBtn;
	private InputMethodLayout inputLayout;

	public static int RESULT = 25;

	private Button movement, diet, medication;

	private TestInsight insight;
	private TestUsual usual;
	private TestUsualDao dao;
	private Calendar cal;

	/**
	 * Meal index (1 breakfast, 2 lunch, 3 dinner, 0 none) and phase (1 before, 2 after, 3
	 * bedtime); taken from the intent for display, then rewritten by setInsight before they are
	 * uploaded.
	 */
	private int period;
	private int periodType;

	/**
	 * Marks unsaved edits; back() offers the save dialog only while this is set.
	 */
	private boolean isUpdate;

	private ScrollView layout_parent;

	/**
	 * One pattern serves both directions: formatting splits at the space into the date1_txt and
	 * date2_txt halves, and save joins them back with a space to parse.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 当前用户id
	private String userid = "0000";

	/**
	 * Latest instance, set in onCreate, so the static back_static can call back() on it.
	 */
	private static AddTestActivity addTestActivity;
	private View parent;// 父view
	private RequestTask task;
	private HashMap<String, Object> reqMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfralayout);
		// A null insight means a new reading; a non-null one pre-fills device, value and period
		// slot in initData.
		insight = (TestInsight) getIntent().getExtras().get("insight");
		period = getIntent().getIntExtra("period", 0);
		periodType = getIntent().getIntExtra("periodType", 0);
		cal = Calendar.getInstance();
		addTestActivity = this;

		initUI();
		initData();

	}

	private void initUI() {
		layout = findViewById(R.id.layout);

		diet = (Button) findViewById(R.id.diet); // 饮食
		input = (EditText) findViewById(R.id.input); // 填写内容
		back = (LinearLayout) findViewById(R.id.back); // 返回

		save = (LinearLayout) findViewById(R.id.save); // 保存
		movement = (Button) findViewById(R.id.movement); // 运动
		// 时间
		date1 = (LinearLayout) findViewById(R.id.date1);
		date2 = (LinearLayout) findViewById(R.id.date2);
		date3 = (LinearLayout) findViewById(R.id.date3);
		// 时间的值
		date1_txt = (TextView) findViewById(R.id.date1_txt);
		date2_txt = (TextView) findViewById(R.id.date2_txt);
		date3_txt = (TextView) findViewById(R.id.date3_txt);

		medication = (Button) findViewById(R.id.medication); // 用药
		// 测试值
		test_value = (LinearLayout) findViewById(R.id.test_value);
		// 设备
		device_name = (LinearLayout) findViewById(R.id.device_name);

		layout_parent = (ScrollView) findViewById(R.id.layout_parent);

		// 测试值的值
		test_value_txt = (TextView) findViewById(R.id.test_value_txt);
		device_name_txt = (TextView) findViewById(R.id.device_name_txt);

		inputLayout = (InputMethodLayout) findViewById(R.id.input_method_layout);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		diet.setOnClickListener(this); // 饮食
		date1.setOnClickListener(this);
		date2.setOnClickListener(this);
		date3.setOnClickListener(this);
		movement.setOnClickListener(this); // 运动
		medication.setOnClickListener(this); // 用药

		test_value.setOnClickListener(this); // 测量值
		device_name.setOnClickListener(this); // 设备

		input.addTextChangedListener(new TextWatcher() {

			// Counts afterTextChanged calls; the first one comes from the initial
			// setSelectedBtn(diet) in initData, so isUpdate keeps the value initData chose, while
			// every later call, including setText from switching note buttons, sets it.
			int i;// 首次设置文本不算修改
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 输入内容变化时标记为已修改
			@SuppressWarnings("unused")
			@Override
			public void afterTextChanged(Editable s) {
				if (i > 0)
					isUpdate = true;
				i++;
			}
		});

		inputLayout
				.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

					@Override
					public void onKeyBoardStateChange(int state) {
						// Acts only on a change of state; both show and hide scroll to the bottom
						// so the input box stays in view.
						if (AddTestActivity.inputLayoutState != state) {
							switch (state) {
							case InputMethodLayout.KEYBOARD_STATE_SHOW:
								layout_parent
										.fullScroll(ScrollView.FOCUS_DOWN);
								break;
							case InputMethodLayout.KEYBOARD_STATE_HIDE:
								layout_parent
										.fullScroll(ScrollView.FOCUS_DOWN);
								break;
							default:
								break;
							}
							AddTestActivity.inputLayoutState = state;
						}
					}
				});

		// Each note button's tag holds that category's note text; starting at "" lets save cast
		// the tags to String and setSelectedBtn restore them.
		diet.setTag("");
		movement.setTag("");
		medication.setTag("");
	}

	private void initData() {
		dao = new TestUsualDao(this);

		String time = sdf.format(new Date());

		// cal is set to now here and is changed afterwards only by the date1 dialog; save uses it
		// to find an existing record for that day.
		date1_txt.setText(time.split(" ")[0]);
		cal.setTime(new Date());
		date2_txt.setText(time.split(" ")[1]);
		if (insight != null) {
			// Device tag 2 stands for the OTG instrument and 1 for the audio one; save reads the
			// tag back as an Integer.
			device_name_txt.setText(insight.getDevice() == 2 ? "OTG仪器"
					: "音频仪器");
			device_name_txt.setTag(insight.getDevice());
			setDate3Txt();
			// The value is kept as the tag of test_value, because the TextView only shows it with
			// a unit suffix.
			test_value.setTag(insight.getValue());
			test_value_txt.setText(insight.getValue() + "mmol/L");
			isUpdate = true;
		} else {
			insight = new TestInsight();
			device_name_txt.setText("音频仪器");
			device_name_txt.setTag(1);
			date3_txt.setText(DateDialog3.periods[0]);
			// This tag is an Integer 0, and save casts the tag to Double, so saving without
			// choosing a value ends in save's catch with the incomplete-data toast.
			test_value.setTag(0);
			test_value_txt.setText("0mmol/L");
			isUpdate = false;
		}
		setSelectedBtn(diet);

		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			userid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
	}

	// 显示当前时间段,如果无时间段默认选择第一种
	private void setDate3Txt() {
		// Mirrors setInsight: phase 1 with meal 1..3 shows periods[1], [3], [5]; phase 2 shows
		// [2], [4], [6]; phase 3 shows [7]; anything else shows the periods[0] placeholder.
		// Example: periodType 2, period 3 gives periods[6].
		switch (periodType) {
		case 1:
			switch (period) {
			case 1:
				date3_txt.setText(DateDialog3.periods[1]);// 早餐前血糖
				break;
			case 2:
				date3_txt.setText(DateDialog3.periods[3]);// 中餐前血糖
				break;
			case 3:
				date3_txt.setText(DateDialog3.periods[5]);// 晚餐前血糖
				break;
			default:
				date3_txt.setText(DateDialog3.periods[0]);// 选择时间段
				break;
			}
			break;
		case 2:
			switch (period) {
			case 1:
				date3_txt.setText(DateDialog3.periods[2]);// 早餐后血糖
				break;
			case 2:
				date3_txt.setText(DateDialog3.periods[4]);// 中餐后血糖
				break;
			case 3:
				date3_txt.setText(DateDialog3.periods[6]);// 晚餐后血糖
				break;
			default:
				date3_txt.setText(DateDialog3.periods[0]);// 选择时间段
				break;
			}
			break;
		case 3:
			date3_txt.setText(DateDialog3.periods[7]);// 睡前血糖
			break;
		default:
			date3_txt.setText(DateDialog3.periods[0]);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Disabled while handled; dialogs return from show() at once, so the view is enabled again
		// before the user picks anything.
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.save:// 保存
			save();
			break;
		case R.id.back:// 返回
			back();
			break;
		case R.id.date1:// 时间1，选择年月日
			new DateDialog1(this) {

				@Override
				public void setDate(String date) {
					isUpdate = true;
					date1_txt.setText(date);
					// Re-parses the combined date and time into cal so the same-day lookup in save
					// uses the new day; a parse failure leaves cal as it was.
					try {
						Date time = sdf.parse(date1_txt.getText().toString()
								.trim()
								+ " "
								+ date2_txt.getText().toString().trim());
						cal.setTime(time);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.show();
			break;
		case R.id.date2:// 时间2，选择时分
			new DateDialog2(this) {
				@Override
				public void setDate(String date) {
					isUpdate = true;
					date2_txt.setText(date);
				}
			}.show();
			break;
		case R.id.date3:// 时间3
			new DateDialog3(this) {
				@Override
				public void setDate(String date) {
					isUpdate = true;
					date3_txt.setText(date);
				}
			}.show();
			break;
		case R.id.test_value:// 测试值
			new SetValueDialog(this) {
				@Override
				public void setDate(double value) {
					isUpdate = true;
					// Clamps to 0.5..35.5 and then rounds to one decimal through US-locale
					// formatting, so the decimal mark is always a dot. Example: 7.26 becomes "7.3"
					// and then 7.3; 40 becomes 35.5.
					if (value >= 35.5) {
						value = 35.5;
					} else if (value <= 0.5) {
						value = 0.5;
					}
					value = Double.parseDouble(String.format(Locale.US, "%.1f", value));
					test_value_txt.setText(value + "mmol/L");
					test_value.setTag(value);
				}
			}.show();
			break;
		case R.id.device_name:
			new SetNameDialog(this) {
				@Override
				public void setDate(String name) {
					device_name_txt.setText(name);
					isUpdate = true;
					// Any name other than the OTG string maps to device 1.
					device_name_txt.setTag("OTG仪器".equals(name) ? 2 : 1);
				}
			}.show();
			break;
		case R.id.diet:// 饮食
			setSelectedBtn(v);
			break;
		case R.id.movement:// 运动选择
			setSelectedBtn(v);
			break;
		case R.id.medication:// 服药选择
			setSelectedBtn(v);
			break;
		case R.id.input:// 填写输入框
			// Switches the soft input mode to hidden only while it is still unspecified.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			break;
		default:
			break;
		}
		v.setEnabled(true);
	}

	private void back() {
		// isUpdate is cleared before the dialog appears, so a second back press finishes without
		// asking again.
		if (isUpdate) {
			isUpdate = false;
			new SaveDialog(this) {
				@Override
				public int saveData() {
					save();
					isUpdate = false;
					return 1;
				}

				@Override
				public int noSaveData() {
					return 0;
				}
			}.show();
		} else {
			isUpdate = false;
			// Unedited screens close at once with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 方便activity操作
	 * 
	 * @return true:已经做了操作 false:没做操作,让activity执行 onBackPressed
	 */
	public static boolean back_static() {
		// Returns true only when an instance exists and the keyboard is not showing; with the
		// keyboard up the caller keeps its own back handling.
		boolean isBack = false;
		if (addTestActivity != null
				&& inputLayoutState != InputMethodLayout.KEYBOARD_STATE_SHOW) {
			addTestActivity.back();
			isBack = true;
		}
		return isBack;
	}

	/**
	 * One EditText edits three notes: the text is stored into the previously selected button's
	 * tag, then the new button's tag is loaded. Example: typing "rice" under diet and tapping
	 * movement keeps "rice" in diet's tag and shows movement's note.
	 */
	private void setSelectedBtn(View view) {
		if (selectBtn != null) {
			selectBtn.setTag(input.getText().toString());
			selectBtn.setSelected(false);
		}
		selectBtn = view;
		selectBtn.setSelected(true);
		String s = (String) selectBtn.getTag();
		input.setText(s != null ? s : "");
		// Puts the cursor after the loaded text.
		input.setSelection(input.getText().toString().length());
	}

	private int save() {

		Date time;
		int result;
		try {
			time = new Date();

			// If parsing fails, the current time stays as the reading time.
			try {
				time = sdf.parse(date1_txt.getText().toString().trim() + " "
						+ date2_txt.getText().toString().trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Readings dated after now are refused before anything is built.
			if (time.getTime() > System.currentTimeMillis()) {
				MyToast.showToast(this, "时间不能超过当前时间");
				return 0;
			}

			usual = new TestUsual();
			// gds_id falls back to "000000" when ShowTestDataActivity has none.
			usual.setGds_id(ShowTestDataActivity.gds_id == null ? "000000"
					: ShowTestDataActivity.gds_id);
			usual.setUserid(userid);
			usual.setTime(time.getTime());

			// Flushes the note being typed into its button's tag; otherwise setSelectedBtn would
			// have saved it only on the next button switch.
			selectBtn.setTag(input.getText().toString());

			// 设置 测量值,设备名称
			insight.setTestTime(time.getTime());
			insight.setDiet((String) diet.getTag());
			insight.setCodeNo(DataUtil.getCode(this));
			insight.setSports((String) movement.getTag());
			insight.setPharmacy((String) medication.getTag());
			insight.setDevice((Integer) device_name_txt.getTag());

			// A value of 0 is refused; setInsight runs after this, so the slot and period fields
			// are set only for a non-zero value.
			double value = (Double) test_value.getTag();
			insight.setValue(value);
			if (insight.getValue() == 0) {
				MyToast.showToast(this, "数据填写不完整");
				return 0;
			}
			setInsight(insight);

			// The placeholder text means no period was chosen; setInsight then left no slot filled
			// and set both period fields to 0.
			if (date3_txt
					.getText()
					.toString()
					.trim()
					.equals(DateDialog3.periods[0])) {// 查看是否选择的不是时间段
				MyToast.showToast(this, "请选择时间段");
				return 0;
			}

			insight.setInsight_id(0);
			// 查询当天是否已有记录
			String gds_id = ShowTestDataActivity.gds_id == null ? "000000"
					: ShowTestDataActivity.gds_id;
			// Looks up a record for the same gds_id on the day held in cal and reuses its
			// usual_id, so the saved record carries the existing id.
			TestUsual temp = dao.queryCurrentUsual(gds_id,
					new Date[] { cal.getTime() });

			if (temp != null) {
				usual.setUsual_id(temp.getUsual_id());
			}

			// 保存血糖数据
			long saveResult = dao.save(usual);

			// A positive result counts as saved; usual is replaced by the stored record, whose
			// userid decides between a local-only success toast (empty or "0000") and an upload
			// through doTask.
			if (saveResult > 0L) {
				isUpdate = false;
				usual = dao.queryCurrentUsual(true, new Date[] { new Date(
						usual.getTime()) });// 根据userid和时间去查询
				if (StringUtil.isNullOrEmpty(usual.getUserid())
						|| "0000".equals(usual.getUserid())) {
					MyMethod.showToast(this, "保存成功");
				} else {
					doTask(insight);
				}
			} else {
				MyToast.showToast(this, "数据填写不完整");
			}
			// The result is the save result narrowed to int; any exception in the block yields 0
			// with the incomplete-data toast.
			result = (int) saveResult;

		} catch (Exception ex) {
			result = 0;
			MyToast.showToast(this, "数据填写不完整");
		}

		return result;
	}

	/**
	 * 根据所选时间段设置period值,并把测量数据放入对应时间段
	 * 
	 * @param insight
	 *            测量数据
	 */
	private void setInsight(TestInsight insight) {
		// Inverse of setDate3Txt: the chosen period text sets period and periodType and puts the
		// insight into the matching slot of usual; bedtime uses period 0 with type 3.
		String date = date3_txt.getText().toString().trim();
		if (DateDialog3.periods[1].equals(date)) {// <!-- 早餐前血糖 -->
			period = 1;
			periodType = 1;
			usual.setMor_br(insight);
		} else if (DateDialog3.periods[2].equals(date)) {// <!-- 早餐后血糖 -->
			period = 1;
			periodType = 2;
			usual.setMor_af(insight);
		} else if (DateDialog3.periods[3].equals(date)) {// <!-- 中餐前血糖 -->
			period = 2;
			periodType = 1;
			usual.setNoon_br(insight);
		} else if (DateDialog3.periods[4].equals(date)) {// <!-- 中餐后血糖 -->
			period = 2;
			periodType = 2;
			usual.setNoon_af(insight);
		} else if (DateDialog3.periods[5].equals(date)) {// <!-- 晚餐前血糖 -->
			period = 3;
			periodType = 1;
			usual.setAfternoon_br(insight);
		} else if (DateDialog3.periods[6].equals(date)) {// <!-- 晚餐后血糖 -->
			period = 3;
			periodType = 2;
			usual.setAfternoon_af(insight);
		} else if (DateDialog3.periods[7].equals(date)) {// <!-- 睡前血糖 -->
			period = 0;
			periodType = 3;
			usual.setSleep_br(insight);
		} else {
			periodType = 0;
			period = 0;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onResume() {

		MobclickAgent.onPageStart(getClass().getSimpleName());

		// Waits for layout on a background thread, reading layout_parent's height every 100 ms
		// until it is positive, then onPostExecute on the UI thread gives layout that height so
		// the content fills the scroll view's visible area.
		new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				boolean isRun = false;
				int h = 0;
				while (!isRun) {
					h = layout_parent.getHeight();
					if (h > 0) {
						isRun = true;
						publishProgress(h);
					} else {
						SystemClock.sleep(100);
					}
				}
				return h;
			}

			@Override
			protected void onPostExecute(Integer result) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, result);
				layout.setLayoutParams(params);
			}

		}.execute();

		super.onResume();

	}

	@Override
	public void onPause() {
		// Hides the keyboard so it does not stay open over the next screen.
		if (input != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void doTask(Object... objects) {
		final TestInsight insight = (TestInsight) objects[0];

		// Uploads only with network access and a userid other than "0000"; otherwise a network
		// toast is shown.
		if (MyMethod.hasInternet(this) && !"0000".equals(usual.getUserid())) {// 有网并且已经登录
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			// The map is reused, so it is cleared first; a request still running is cancelled
			// before the new one starts.
			reqMap.clear();
			getSaveRequestParamer(reqMap, insight);
			if (task != null) {
				if (task.getStatus().equals(AsyncTask.Status.RUNNING))
					task.cancel(true);
			}
			String url;
			// A real gds_id adds custodyId and posts to the user glucose endpoint; otherwise the
			// plain save endpoint is used.
			if (ShowTestDataActivity.gds_id != null
					&& !ShowTestDataActivity.gds_id.equals("000000")) {
				reqMap.put("custodyId", ShowTestDataActivity.gds_id);
				url = new RequestUrl().userGluDetailCrea();
			} else {
				url = new RequestUrl().saveTestData();
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(insight),
					url);
			task.execute();
		} else {
			MyMethod.showToastNet(this);
		}
	}

	public RefreshInter getRefreshInter(final TestInsight insight) {
		return new RefreshInter() {
			@Override
			public void callback(Object resultJson) {
				MyMethod.LOGCAT(getClass(), resultJson.toString());
				// An empty response shows a connection failure; errCode "0000" stores data.id as
				// the insight's mid, any other code stores an empty mid, and both update the local
				// row; malformed JSON only shows the failure toast.
				if (resultJson.toString().trim().length() == 0)// 服务器返回为空连接失败
					MyMethod.showToast(AddTestActivity.this, "连接失败");
				else {
					try {
						JSONObject job = new JSONObject(resultJson.toString());
						TestInsightDao dao = new TestInsightDao(
								AddTestActivity.this);
						String errCode = job.get("errCode").toString().trim();
						if (errCode.equals("0000")) {
							JSONObject job2 = new JSONObject(job.get("data")
									.toString().trim());
							insight.setMid(job2.get("id").toString().trim());
							dao.update(insight);
							MyToast.showToast(AddTestActivity.this, "同步云端成功");
						} else {
							insight.setMid("");
							dao.update(insight);
							MyToast.showToast(AddTestActivity.this, "同步云端失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showToast(AddTestActivity.this, "同步云端失败");
					}
				}
			}
		};
	}

	public void getSaveRequestParamer(HashMap<String, Object> reqMap,
			TestInsight insight) {
		// Date and time come from the stored record's time split into two halves; period and
		// periodType are the values setInsight just set.
		String[] t = sdf.format(usual.getTime()).split(" ");
		reqMap.put("token",
				LorvaDexApplication.getArtApplication().mLogin.getToken());
		reqMap.put("currDate", t[0]);
		reqMap.put("currTimes", t[1]);
		reqMap.put("period", period);
		reqMap.put("periodType", periodType);
		reqMap.put("value", insight.getValue());
		reqMap.put("device", insight.getDevice());
		reqMap.put("diet", insight.getDiet());
		reqMap.put("movement", insight.getSports());
		reqMap.put("meds", insight.getPharmacy());
		reqMap.put("memo", insight.getError());
		// When there is no real gds_id, custodyId is sent as "000000"; doTask adds the real one
		// otherwise.
		if (ShowTestDataActivity.gds_id == null
				|| "000000".equals(ShowTestDataActivity.gds_id)) {
			reqMap.put("custodyId", "000000");
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		// Returns null; uploads use the overload that takes the insight to update.
		return null;
	}

}

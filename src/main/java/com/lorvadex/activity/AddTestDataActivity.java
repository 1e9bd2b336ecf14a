/*
 * Runs the screen for entering or editing one glucose reading. onCreate reads an optional
 * TestInsight plus period and periodType from the intent, and initData fills the date, time,
 * period, device and value rows from it or with defaults. The dialogs opened by onClick rewrite
 * those rows and set isUpdate. The three note buttons share one input field through
 * setSelectedBtn. save validates the rows, places the reading into a TestUsual slot through
 * setInsight and stores it with TestUsualDao; for a logged-in user it then calls doTask, which
 * POSTs the reading, and the callback writes the returned server id back to the local record.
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

@SuppressLint("SimpleDateFormat")
public class AddTestDataActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back;
	private Button medication, movement, diet;
	private EditText input;
	/**
	 * selectBtn is whichever of diet, movement or medication currently owns the input field; each
	 * button's tag holds its note text while another button is selected.
	 */
	private View layout, selectBtn;
	private LinearLayout save, date1, date2, date3, test_value, device_name;
	private TextView date1_txt, date2_txt, date3_txt, test_value_txt, device_name_txt;
	private AddTestDataActivity activity;
	private TestUsualDao dao;
	/**
	 * insight is the reading being edited, filled in place by save. usual is the day record that
	 * save builds; it must exist before setInsight and getSaveRequestParamer run. isUpdate makes
	 * back ask whether to save.
	 */
	private TestInsight insight;
	private TestUsual usual;
	private boolean isUpdate;
	private ScrollView layout_parent;
	/**
	 * cal follows the date picked in the date1 dialog (or now), not the time row, and save uses it
	 * only to look up an existing day record.
	 */
	private Calendar cal;

	/**
	 * date1_txt shows the part of this pattern before the space and date2_txt the part after it;
	 * save joins them with a space and parses them again, so both rows must keep these formats.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Starts from the intent, is overwritten by setInsight during save and is sent as-is in the
	 * upload request.
	 */
	private int period;
	private RequestTask task;
	/**
	 * Reused across uploads; doTask clears it before each fill.
	 */
	private HashMap<String, Object> reqMap;
	private InputMethodLayout inputLayout;
	/**
	 * "0000" stands for no logged-in user; save and doTask skip the upload for it.
	 */
	private String userid = "0000";
	/**
	 * Static, so shared by every instance; it holds the last keyboard state so the listener reacts
	 * only when the state changes.
	 */
	public static int inputLayoutState = 0;//输入法键盘的显示状态
	private int periodType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfra);
		activity = this;
		// A null insight means a new reading; initData then creates an empty one.
		insight = (TestInsight) activity.getIntent().getExtras().get("insight");
		period = activity.getIntent().getIntExtra("period", 0);
		periodType = activity.getIntent().getIntExtra("periodType", 0);
		
		cal = Calendar.getInstance();
		initUI();
		initData();
	}

	private void initUI() {
		layout = findViewById(R.id.layout);
		diet = (Button) findViewById(R.id.diet);
		input = (EditText) findViewById(R.id.input);
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		movement = (Button) findViewById(R.id.movement);
		date1 = (LinearLayout) findViewById(R.id.date1);
		date2 = (LinearLayout) findViewById(R.id.date2);
		date3 = (LinearLayout) findViewById(R.id.date3);
		date1_txt = (TextView) findViewById(R.id.date1_txt);
		date2_txt = (TextView) findViewById(R.id.date2_txt);
		date3_txt = (TextView) findViewById(R.id.date3_txt);
		medication = (Button) findViewById(R.id.medication);
		test_value = (LinearLayout) findViewById(R.id.test_value);
		device_name = (LinearLayout) findViewById(R.id.device_name);
		layout_parent = (ScrollView) findViewById(R.id.layout_parent);
		test_value_txt = (TextView) findViewById(R.id.test_value_txt);
		device_name_txt = (TextView) findViewById(R.id.device_name_txt);
		inputLayout = (InputMethodLayout) findViewById(R.id.input_method_layout);
		
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		diet.setOnClickListener(this);
		date1.setOnClickListener(this);
		date2.setOnClickListener(this);
		date3.setOnClickListener(this);
		movement.setOnClickListener(this);
		medication.setOnClickListener(this);
		test_value.setOnClickListener(this);
		device_name.setOnClickListener(this);
		
		input.addTextChangedListener(new TextWatcher() {
			int i;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 第一次设置文本不算修改
				if (i > 0) {
					isUpdate = true;
				}
				i++;
			}
		});
		
		// Both keyboard states scroll to the bottom, which keeps the note field in view as the
		// visible area resizes.
		inputLayout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				if (inputLayoutState != state) {
					switch (state) {
					case InputMethodLayout.KEYBOARD_STATE_SHOW:
						layout_parent.fullScroll(ScrollView.FOCUS_DOWN);
						break;
					case InputMethodLayout.KEYBOARD_STATE_HIDE:
						layout_parent.fullScroll(ScrollView.FOCUS_DOWN);
						break;
					}
					inputLayoutState = state;
				}
				
			}
		});

		// Empty-string tags let save's String casts and setSelectedBtn work before any note is
		// typed.
		diet.setTag("");
		movement.setTag("");
		medication.setTag("");
	}

	private void initData() {
		dao = new TestUsualDao(activity);
		String time = sdf.format(new Date());
		// The pattern's single space splits the formatted now into the date row and the
		// minute-of-day row.
		date1_txt.setText(time.split(" ")[0]);
		cal.setTime(new Date());
		date2_txt.setText(time.split(" ")[1]);
		if( insight != null ){
			device_name_txt.setText(insight.getDevice() == 2 ? "OTG仪器" : "音频仪器");
			// The device tag is an Integer, 1 or 2; save casts it back with (Integer).
			device_name_txt.setTag(insight.getDevice());
			setDate3Txt();
			test_value.setTag(insight.getValue());
			test_value_txt.setText(insight.getValue()+"mmol/L");
			// An edited reading starts as changed, so back always offers to save it.
			isUpdate = true;
		}else{
			insight = new TestInsight();
			device_name_txt.setText("音频仪器");
			device_name_txt.setTag(1);//连接设备1为音频仪器2为OTG仪器
			// periods[0] is the unselected label; save refuses to continue while this label is
			// shown.
			date3_txt.setText(DateDialog3.periods[0]);//时间段，默认为未选择
			test_value.setTag( 0 );
			test_value_txt.setText( "0mmol/L");
			isUpdate = false;
		}
		
		// Selecting diet here ensures selectBtn is non-null before save writes into its tag.
		setSelectedBtn(diet);
		
		// Without a login userid stays "0000" and save keeps the reading local only.
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			userid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		
	}

	private void setDate3Txt() {
		// Inverse of setInsight. Fasting uses periods index 2*period-1 (1, 3, 5), after-meal uses
		// 2*period (2, 4, 6), random uses 7, and anything else uses 0 (unselected). Keep both
		// methods in step.
		switch( periodType ){//1是空腹，2是餐后2小时，3是随机时间，0为未选择时间
		case 1:
			switch(period){//1是早上，2是中午，3是下午，0是其他
			case 1:date3_txt.setText(DateDialog3.periods[1]);break;
			case 2:date3_txt.setText(DateDialog3.periods[3]);break;
			case 3:date3_txt.setText(DateDialog3.periods[5]);break;
			default:date3_txt.setText(DateDialog3.periods[0]);break;
			}
			break;
		case 2:
			switch(period){
			case 1:date3_txt.setText(DateDialog3.periods[2]);break;
			case 2:date3_txt.setText(DateDialog3.periods[4]);break;
			case 3:date3_txt.setText(DateDialog3.periods[6]);break;
			default:date3_txt.setText(DateDialog3.periods[0]);break;
			}
			break;
		case 3:
			date3_txt.setText(DateDialog3.periods[7]);
			break;
		default:
			date3_txt.setText(DateDialog3.periods[0]);
			break;	
		}
	}

	@Override
	public void onClick(View v) {
		// The view is disabled while its case runs to block repeat taps; dialogs are only shown
		// here, so it is enabled again straight after show.
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.save://保存
			save();
			break;
		case R.id.back://返回数据显示界面
			back();
			break;
		case R.id.date1:
			new DateDialog1(activity) {

				@Override
				public void setDate(String date) {
					isUpdate = true;
					date1_txt.setText(date);
					try {
						// Only the date dialog re-parses date plus time into cal; on a parse
						// failure cal keeps its old value. The time and period dialogs never touch
						// cal.
						Date time = sdf.parse(date1_txt
								.getText().toString().trim()
								+ " "
								+ date2_txt
										.getText().toString().trim());
						cal.setTime(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.show();
			break;
		case R.id.date2:
			new DateDialog2(activity) {

				@Override
				public void setDate(String date) {
					isUpdate = true;
					date2_txt.setText(date);
				}
			}.show();
			break;
		case R.id.date3:
			new DateDialog3(activity) {

				@Override
				public void setDate(String date) {
					isUpdate = true;
					date3_txt.setText(date);
				}
			}.show();
			break;
		case R.id.test_value:
			new SetValueDialog(activity) {

				@Override
				public void setDate(double value) {
					isUpdate = true;
					// The value is clamped to 0.5..35.5, then rounded to one decimal with
					// Locale.US so the decimal point parses, e.g. 7.26 becomes "7.3" and 7.3, and
					// 40 becomes 35.5.
					if (value >= 35.5) {
						value = 35.5;
					}
					if (value <= 0.5) {
						value = 0.5;
					}
					value = Double.parseDouble(String.format(Locale.US, "%.1f", value));
					test_value_txt.setText(value+"mmol/L");
					test_value.setTag(value);
				}
			}.show();
			break;
		case R.id.device_name:
			new SetNameDialog(activity) {

				@Override
				public void setDate(String name) {
					device_name_txt.setText(name);
					isUpdate = true;
					// Only the exact OTG label maps to tag 2; any other name maps to 1.
					device_name_txt.setTag("OTG仪器".equals(name) ? 2 : 1);
				}
			}.show();
			break;
		case R.id.diet:
			setSelectedBtn(v);
			break;
		case R.id.movement:
			setSelectedBtn(v);
			break;
		case R.id.medication:
			setSelectedBtn(v);
			break;
		case R.id.input:
			if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			break;
		default:
			break;
		}
		v.setEnabled(true);
	}

	/**
	 * isUpdate is cleared before the dialog. Choosing save keeps the screen open, whether save
	 * succeeds or stops on a validation toast; choosing not to save leaves through onBackPressed.
	 */
	private void back() {
		if( isUpdate ){
			isUpdate = false;
			new SaveDialog(activity) {
				
				@Override
				public int saveData() {
					AddTestDataActivity.this.save();
					isUpdate = false;
					return 1;
				}
				
				@Override
				public int noSaveData() {
					activity.onBackPressed();
					return 0;
				}
			}.show();
		}else{
			isUpdate = false;
			activity.onBackPressed();
		}
	}

	/**
	 * The text of the old button is stored in its tag before the new button's text is loaded, and
	 * the cursor moves to the end. Example: typing "rice" under diet and tapping movement leaves
	 * diet's tag "rice" and shows movement's "".
	 */
	private void setSelectedBtn(View view) {
		if (selectBtn != null) {
			selectBtn.setTag(input.getText().toString());
			selectBtn.setSelected(false);
		}
		selectBtn = view;
		selectBtn.setSelected(true);
		String note = (String) selectBtn.getTag();
		input.setText(note == null ? "" : note);
		input.setSelection( input.getText().toString().length());
	}

	/**
	 * Returns the dao result as an int, or 0 when a check fails or an exception is caught; each
	 * failure shows a toast and returns before anything is stored.
	 */
	private int save() {
		int i = 0;
		try {
			Date time = new Date();
			try {
				time = sdf.parse(date1_txt
						.getText().toString().trim()
						+ " "
						+ date2_txt
								.getText().toString().trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A date and time later than now is rejected; a parse failure above falls back to the
			// current time, which passes.
			if (time.getTime() > System.currentTimeMillis()) {
				MyToast.showToast(activity, "时间不能超过当前时间");
				return 0;
			}
			
			usual = new TestUsual();
			usual.setGds_id(ShowTestDataActivity.gds_id == null ? "000000"
					: ShowTestDataActivity.gds_id);
			usual.setUserid(userid);// 设置个人ID
			usual.setTime(time.getTime());// 设置时间
			
			String txt = input.getText().toString();
			// The selected button's note is still only in the input field, so it is copied into
			// its tag before all three tags are read.
			selectBtn.setTag(txt);
			insight.setTestTime(time.getTime());// 设置时间
			insight.setDiet((String) diet.getTag());
			insight.setCodeNo(DataUtil.getCode(activity));// 测试码
			insight.setSports((String) movement.getTag());// 运动
			insight.setPharmacy((String) medication.getTag());// 用药
			insight.setDevice((Integer) device_name_txt.getTag());
			double valueTmp = (Double) test_value.getTag();
			insight.setValue(valueTmp);// 数值
			if( insight.getValue() == 0.0){
				MyToast.showToast(activity, "数据填写不完整");
				return 0;
			}
			// setInsight writes into usual, so it must run after usual is created; it also sets
			// period and periodType, which the upload sends.
			setInsight(insight);
			if( date3_txt.getText().toString().trim().equals( DateDialog3.periods[0] )){
				MyToast.showToast(activity, "请选择时间段");
				return 0;
			}
			insight.setInsight_id(0);
			// The existing day record is found by the custody id and the date in cal; when one
			// exists, its usual_id is copied onto the new record.
			TestUsual temp = dao.queryCurrentUsual(ShowTestDataActivity.gds_id == null ? "000000" : ShowTestDataActivity.gds_id, new Date[]{cal.getTime()});
			if( temp != null ){
				usual.setUsual_id(temp.getUsual_id());
			}
			long result = dao.save(usual);
			if (result > 0) {
				isUpdate = false;
				// usual is re-read by its time, and that stored userid decides whether doTask
				// uploads.
				usual = dao.queryCurrentUsual(true,
						new Date[] { new Date(usual.getTime()) });
				if( !StringUtil.isNullOrEmpty(usual.getUserid()) && !"0000".equals(usual.getUserid())){
					doTask(insight);
				}else{
					MyMethod.showToast(this, "保存成功");
				}
			} else {
				MyToast.showToast(activity, "数据填写不完整");
			}
			i = (int) result;
		} catch (Exception e) {
			MyToast.showToast(activity, "数据填写不完整");
		}
		return i;
	}

	/**
	 * Turns the period label back into period and periodType and puts the reading into the
	 * matching TestUsual slot. Example: periods[4] gives period 2, periodType 2 and the noon
	 * after-meal slot. An unknown label sets both to 0 and fills no slot.
	 */
	private void setInsight(TestInsight insight) {//1是空腹，2是餐后2小时，3是随机
		String date = date3_txt.getText().toString().trim();;
		if( DateDialog3.periods[1].equals( date )){
			period = 1;
			periodType = 1;
			usual.setMor_br(insight); // 上午空腹
		}else if( DateDialog3.periods[2].equals( date )){
			period = 1;
			periodType = 2;
			usual.setMor_af(insight); // 上午餐后
		}else if( DateDialog3.periods[3]. equals( date )){
			period = 2;
			periodType = 1;
			usual.setNoon_br(insight);//中午空腹
		}else if( DateDialog3.periods[4]. equals( date )){
			period = 2;
			periodType = 2;
			usual.setNoon_af(insight);//中午餐后
		}else if( DateDialog3.periods[5]. equals( date )){
			period = 3;
			periodType = 1;
			usual.setAfternoon_br(insight);//下午空腹
		}else if( DateDialog3.periods[6]. equals( date )){
			period = 3;
			periodType = 2;
			usual.setAfternoon_af(insight);//下午餐后
		}else if( DateDialog3.periods[7]. equals( date )){
			period = 0;
			periodType = 3;
			usual.setSleep_br(insight);//随机时间
		}else{
			periodType = 0;
			period = 0;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 友盟统计页面
		// The background task polls layout_parent's height every 100 ms until it is positive, then
		// onPostExecute gives layout that fixed height, e.g. 1200 px by full width.
		new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// 等待布局完成后取得高度
				boolean b = false;
				int h = 0;
				while (!b) {
					h = layout_parent.getHeight();
					if (h > 0) {
						b = true;
						publishProgress(h);
						continue;
					}
					SystemClock.sleep(100);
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
		// The keyboard is hidden on pause so it does not stay open over the next screen.
		if (input != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName()); // 友盟统计页面
		super.onPause();
	}
	
	/**
	 * Returns null; uploads use the overload that takes a TestInsight.
	 */
	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}

	/**
	 * objects[0] must be the TestInsight to upload. Being offline or having no logged-in user
	 * shows the network toast and sends nothing; a previous upload still running is cancelled
	 * before the new one starts.
	 */
	@Override
	public void doTask(Object... objects) {
		TestInsight insight = (TestInsight) objects[0];
		if (!MyMethod.hasInternet(activity) || "0000".equals(usual.getUserid())) {
			MyMethod.showToastNet(activity);
			return;
		}
		
		if (reqMap == null) {
			reqMap = new HashMap<String, Object>();
		}
		reqMap.clear();
		getSaveRequestParamer(reqMap, insight);
		
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		String url = null;
		// A real custody id is sent as custodyId to the detail-create URL; otherwise the plain
		// save URL is used and getSaveRequestParamer adds "000000".
		if ( (ShowTestDataActivity.gds_id != null && !ShowTestDataActivity.gds_id.equals("000000"))) {
			reqMap.put("custodyId", ShowTestDataActivity.gds_id);
			url = new RequestUrl().userGluDetailCrea();
		} else {
			url = new RequestUrl().saveTestData();
		}
		task = new RequestTask(reqMap, "POST",
				getRefreshInter(insight), url);
		task.execute();
	}
	
	/**
	 * An empty reply shows the connection-failure toast. errCode "0000" stores data.id as the
	 * insight's mid; any other code clears mid; both update the local record. Missing keys throw
	 * JSONException, which only shows the failure toast.
	 */
	public RefreshInter getRefreshInter(final TestInsight insight) {
		RefreshInter inter = new RefreshInter() {
			
			@Override
			public void callback(Object result) {
				MyMethod.LOGCAT(activity.getClass(), result.toString());
				if( result.toString().trim().length() == 0 ){
					MyMethod.showToast(activity, "连接失败");
				}else{
					try {
						JSONObject job = new JSONObject(result.toString());
						TestInsightDao dao = new TestInsightDao(activity);
						if( job.get( "errCode").toString().trim().equals("0000")){
							JSONObject data = new JSONObject(job.get("data").toString().trim());
							insight.setMid(data.get("id").toString().trim());
							dao.update(insight);
							MyToast.showToast(activity, "同步云端成功");
						}else{
							insight.setMid("");
							dao.update(insight);
							MyToast.showToast(activity, "同步云端失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showToast(activity, "同步云端失败");
					}
				}
			}
		};
		return inter;
	}
	
	
	/**
	 * 填充上传测试数据的请求参数
	 */
	public void getSaveRequestParamer(HashMap<String, Object> reqMap,
			TestInsight insight) {
		// currDate and currTimes come from usual's time split at the pattern's space, the same way
		// the rows are filled.
		String[] t = sdf.format(usual.getTime()).split(
				" ");
		reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
		reqMap.put("currDate", t[0]);
		reqMap.put("currTimes", t[1]);
		reqMap.put("period", period);
		reqMap.put("periodType", periodType);//1是空腹，2是餐后2小时，3是随机时间，0为未选择时间
		reqMap.put("value", insight.getValue());
		reqMap.put("device", insight.getDevice());
		reqMap.put("diet", insight.getDiet());
		reqMap.put("movement", insight.getSports());
		reqMap.put("meds", insight.getPharmacy());
		reqMap.put("memo", insight.getError());
		if (ShowTestDataActivity.gds_id == null || "000000".equals(ShowTestDataActivity.gds_id)) {
			reqMap.put("custodyId", "000000");
		}
	}
}

/*
 * Shows the readings and notes for one time slot of a blood-glucose day record, first from the
 * local database and then from the server. onCreate picks a TestInsight from the passed TestUsual
 * by insightType, fills the diet, sports and pharmacy texts and builds the list of time-to-value
 * readings. When a login token exists it calls doTask, which posts a detail request; the callback
 * from getRefreshInter replaces the list, copies the first item's notes into ti and saves them.
 * The isAccessNet flag ties doTask and the callback together, allowing one request at a time.
 */
package com.lorvadex.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.adapter.JiLuAdapter;
import com.lorvadex.db.TestInsightDao;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.MyMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsightActivity extends BaseActivity {

	private TextView diet_tv;
	private TextView sports_tv;
	private TextView pharmacy_tv;
	private ListView insight_lv;
	private JiLuAdapter adapter;
	private TestInsight ti;
	private TestUsual usual;
	private int insightType;
	private TestInsightDao dao;
	private boolean isAccessNet = false;
	private RequestTask task;
	private List<Map<String, Double>> list = new ArrayList<Map<String, Double>>();
	private SimpleDateFormat format;
	private SimpleDateFormat format1;
	private Map<String,Object> reqMap;
	private LinearLayout insight_1;
	private LinearLayout insight_2;
	private LinearLayout insight_3;
	private LinearLayout insight_4;
	private RelativeLayout top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate. reqMap refers to the application's shared
		// map, not a new one, so keys put here stay visible to other code using that map.
		dao = new TestInsightDao(this);
		list = new ArrayList<Map<String, Double>>();
		reqMap = LorvaDexApplication.reqMap;
		format = new SimpleDateFormat("yyyy-MM-dd");
		format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insight);
		top = (RelativeLayout) findViewById(R.id.top);
		SharedPreferences setSp = getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
		// A missing MODEL preference counts as WARD, so by default the screen gets actionbar_bg_a
		// and the jiluxq backgrounds.
		String modelName = setSp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if (modelName.equals(AppConfig.MODEL.WARD.name())) {
			top.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			top.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		diet_tv = (TextView) findViewById(R.id.diet_tv);
		insight_1 = (LinearLayout) findViewById(R.id.insight_1);
		insight_2 = (LinearLayout) findViewById(R.id.insight_2);
		insight_3 = (LinearLayout) findViewById(R.id.insight_3);
		insight_4 = (LinearLayout) findViewById(R.id.insight_4);
		if (modelName.equals(AppConfig.MODEL.WARD.name())) {
			insight_1.setBackgroundResource(R.drawable.jiluxq);
			insight_2.setBackgroundResource(R.drawable.jiluxq);
			insight_3.setBackgroundResource(R.drawable.jiluxq);
			insight_4.setBackgroundResource(R.drawable.jiluxq);
		} else {
			insight_1.setBackgroundResource(R.drawable.jiluxq2);
			insight_2.setBackgroundResource(R.drawable.jiluxq2);
			insight_3.setBackgroundResource(R.drawable.jiluxq2);
			insight_4.setBackgroundResource(R.drawable.jiluxq2);
		}
		sports_tv = (TextView) findViewById(R.id.sports_tv);
		pharmacy_tv = (TextView) findViewById(R.id.pharmacy_tv);
		insight_lv = (ListView) findViewById(R.id.listView_insight);
		// The launching intent must carry a TestUsual under "TestUsual". insightType picks one of
		// its seven slots, e.g. 3 selects getNoon_br(). Any other value, including the default 0,
		// leaves ti null, and the screen starts with an empty list.
		usual = (TestUsual) getIntent().getExtras().getSerializable("TestUsual");
		insightType = getIntent().getIntExtra("insightType", 0);
		switch(insightType){
			case 1:{
				ti = usual.getMor_br();
			}break;
			case 2:{
				ti = usual.getMor_af();
			}break;
			case 3:{
				ti = usual.getNoon_br();
			}break;
			case 4:{
				ti = usual.getNoon_af();
			}break;
			case 5:{
				ti = usual.getAfternoon_br();
			}break;
			case 6:{
				ti = usual.getAfternoon_af();
			}break;
			case 7:{
				ti = usual.getSleep_br();
			}break;
		}
		if(ti != null){
			// Only the insight id is taken from the passed slot; the record itself is reloaded
			// from the local database. Missing sports, diet or pharmacy text is shown as an empty
			// string.
			ti = dao.query(ti.getInsight_id()+"");
			String sports,diet,pharmacy;
			sports = ti.getSports() == null?"":ti.getSports();
			diet = ti.getDiet() == null?"":ti.getDiet();
			pharmacy = ti.getPharmacy() == null?"":ti.getPharmacy();
			// Each stored reading for this record and slot becomes a one-entry map from its HH:mm
			// time to its value, e.g. 6.2 taken at 07:45 gives {"07:45"=6.2}. A reading stamped
			// exactly 00:00 is left out.
			List<TestInsight> insights = dao.query(usual.getUsual_id(),insightType);
			for(int i = 0 ; i < insights.size() ; i ++ ){
				double doub = insights.get(i).getValue();
				Map<String, Double> map = new HashMap<String, Double>();
				map.put(format1.format(new Date(insights.get(i).getTestTime())).split(" ")[1], doub);
				if(!map.containsKey("00:00")){
					list.add(map);
				}
			}
			adapter = new JiLuAdapter(InsightActivity.this, list);
			insight_lv.setAdapter(adapter);
			// A diet value of exactly "truetrue" blanks the field instead of being shown.
			if (diet.equals("truetrue")) {
				diet_tv.setText("");
			}else{
				diet_tv.setText("" + diet);
			}
			sports_tv.setText("" + sports);
			pharmacy_tv.setText("" + pharmacy);
		}else{
			adapter = new JiLuAdapter(InsightActivity.this, list);
			insight_lv.setAdapter(adapter);
		}
		// The server refresh runs only when a login with a token exists; otherwise only local data
		// is shown.
		if(LorvaDexApplication.mLogin != null && LorvaDexApplication.mLogin.getToken() != null){
			doTask();
		}
	}
	
	@Override
	public void doTask(Object... objs) {
		try {
			// isAccessNet blocks a second request until the callback clears it. Without a
			// connection a toast is shown and nothing is sent.
			if (MyMethod.hasInternet(this) && !isAccessNet) {
				SharedPreferences setSp = getSharedPreferences(
						AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
				String modelName = setSp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
				if(modelName.equals(AppConfig.MODEL.WARD.name())){
				}else{
				}
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
				if(ti != null){
					// currDate is the day of the slot's test time in yyyy-MM-dd form. Without a
					// slot, this call puts no currDate.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(ti.getTestTime());
					String date = format.format(cal.getTime());
					reqMap.put("currDate",date);
				}
				//startDate 开始日期
				reqMap.put("startDate", "");
				//endDate 结束日期
				reqMap.put("endDate", "");
				// period and periodType come from getPeriod, e.g. insightType 4 sends period 2 and
				// periodType 2.
				int[] nums = getPeriod();
				reqMap.put("period", nums[0]);
				reqMap.put("periodType", nums[1]);
				isAccessNet = true;
				// A gds_id other than "000000" sends the custody detail request with custodyId;
				// otherwise the service detail URL is used. In both branches a still-running task
				// is cancelled before the new one starts.
				if(!ShowTestDataActivity.gds_id.equals("000000")){
					reqMap.put("custodyId", ShowTestDataActivity.gds_id);
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap, "POST", getRefreshInter(),
							new RequestUrl().custGluDetail());
					task.execute();
				}else{
					// 执行异步任务
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap, "POST", getRefreshInter(),
							new RequestUrl().serviceGluDetail());
					task.execute();
				}
				
			} else if (!MyMethod.hasInternet(this)) {
				MyMethod.showToastNet(this);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public  RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object obj) {
				
				// The flag is cleared first, so a later doTask can send again whatever this reply
				// holds. A null or empty body shows a failure toast.
				isAccessNet = false;
				MyMethod.LOGCAT(this.getClass(), "--->>>>>--->>--"+obj);
				if(obj == null || obj.toString().equals("")){
					MyMethod.showToast(InsightActivity.this, "连接失败");
				}else{
					try {
						JSONObject job = new JSONObject(obj.toString());
						// Only errCode 0000 with a non-empty data array replaces the list. Any
						// other reply leaves the readings already shown in place.
						if (job.getString("errCode").equals("0000")) {
							JSONArray ja = job.getJSONArray("data");
							if (ja.length() > 0) {
								list.clear();
								for(int i = 0 ; i < ja.length() ; i ++ ){
									JSONObject joob = ja.getJSONObject(i);
									Map<String, Double> map = new HashMap<String, Double>();
									// Each item becomes a one-entry currTimes-to-value map, and
									// 00:00 entries are skipped as in onCreate.
									map.put(ja.getJSONObject(i).getString("currTimes"), Double.valueOf(ja.getJSONObject(i).get("value").toString()));
									if(!map.containsKey("00:00")){
										list.add(map);
									}
									// Only the first item supplies the notes. They are copied into
									// ti, which is created if no slot was passed and has codeNo
									// set to 0. They are shown with the same null and "truetrue"
									// rules as onCreate and then saved through the dao.
									if(i == 0){
										if(ti == null){
											ti = new TestInsight();
										}
										ti.setCodeNo(0);
										ti.setDevice(Integer.parseInt(joob.getString("device")));
										ti.setDiet(joob.getString("diet"));
										ti.setMid(joob.getString("id"));
										ti.setPharmacy(joob.getString("meds"));
										ti.setSports(joob.getString("movement"));
										if(dao == null){
											dao = new TestInsightDao(InsightActivity.this);
										}
										String sports,diet,pharmacy;
										sports = ti.getSports() == null?"":ti.getSports();
										diet = ti.getDiet() == null?"":ti.getDiet();
										pharmacy = ti.getPharmacy() == null?"":ti.getPharmacy();
										if(diet.trim().equals("truetrue")){
											diet_tv.setText("");
										}else{
											diet_tv.setText("" + diet);
										}
										sports_tv.setText("" + sports);
										pharmacy_tv.setText("" + pharmacy);
										dao.save(ti);
									}
								}
								// Both branches of onCreate create the adapter, so it exists here
								// to receive the rebuilt list.
								adapter.setData(list);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Maps insightType to the request's period and periodType values.
	 */
	private int[] getPeriod(){
		// Covers insightType 1 to 7, e.g. 1 gives {1,1} and 7 gives {0,3}. Any other type returns
		// {0,0}, since a new int array starts zeroed.
		int[] nums = new int[2];
		switch(insightType){
			case 1:{
				nums[0] = 1;
				nums[1] = 1;
			}break;
			case 2:{
				nums[0] = 1;
				nums[1] = 2;
			}break;
			case 3:{
				nums[0] = 2;
				nums[1] = 1;
			}break;
			case 4:{
				nums[0] = 2;
				nums[1] = 2;
			}break;
			case 5:{
				nums[0] = 3;
				nums[1] = 1;
			}break;
			case 6:{
				nums[0] = 3;
				nums[1] = 2;
			}break;
			case 7:{
				nums[0] = 0;
				nums[1] = 3;
			}break;
		}
		return nums;
	}
}

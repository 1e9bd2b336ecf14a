/*
 * Shows one month of readings as a table with one row per day, and keeps it in step with both a
 * local DAO and a server. The month lives in the Calendar field cal. initData queries the DAO for
 * that month and pads the result into the per-day list that the adapter draws. doTask posts the
 * same month to the server, and its callback parses the rows through userData, saves them with the
 * DAO and calls initData again before notifying the adapter. The month picker, the static
 * RelInterface from getRel and first view creation all run this initData-then-doTask pair, and the
 * list can also be captured as a bitmap for sharing.
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lorvadex.R;
import com.lorvadex._interface.DateChangeInter;
import com.lorvadex._interface.RelInterface;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.adapter.TableFraAdapter;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig.ConfigSharedPreferences;
import com.lorvadex.sdk.AppConfig.MODEL;
import com.lorvadex.util.DateDialog;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.ShareFunc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 表格界面
 * 
 *
 */
public class TableFragment extends Fragment {

	private LinearLayout linearl_share;
	private ListView table_lv;
	private TableFraAdapter tAdapter;
	
	private TextView data_title;
	private List<TestUsual> list_data;
	private TestUsualDao dao;
	private SimpleDateFormat format;
	private SimpleDateFormat format1;
	private Lines2Fragment.MyReceiver receiver;
	
	/**
	 * Holds the reload callback of the most recently created instance; onCreate overwrites it each
	 * time, so callers of getRel reach only that instance.
	 */
	private static RelInterface rel;
	public static RelInterface getRel(){
		return rel;
	}
	
	private RelativeLayout setup_relati;
	
	/**
	 * Share controller used by onShare, and by onActivityResult to route single sign-on results
	 * back to the matching handler.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);	
	
	/**
	 * Empties the DAO results when the view goes away; the per-day list and the adapter are
	 * rebuilt in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list_data.clear();
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reloads the month in cal from the DAO, asks the server for it and redraws; it touches
		// tAdapter and table_lv, so it only works after onCreateView has run.
		rel=new RelInterface() {
			
			@Override
			public void rel() {
				initData(cal);
				doTask();
				tAdapter.notifyDataSetChanged();
			}
		};
		
		// Falls back to the WARD mode name when no mode has been stored.
		model=getActivity().getSharedPreferences(ConfigSharedPreferences.MODEL, Activity.MODE_PRIVATE).getString(ConfigSharedPreferences.MODEL_KEY, MODEL.WARD.name());
		list_data=new ArrayList<TestUsual>();
		list_data.clear();
		// Request map taken from the application; doTask clears and refills it for each request.
		reqMap=LorvaDexApplication.getArtApplication().getMap();
		if(dao==null){
			dao=new TestUsualDao(getActivity());
		}
		// format reads minute-precision timestamps for the DAO range and for guarData, and format1
		// reads plain dates; each instance creates both once.
		if(format==null)
			format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(format1==null)
			format1=new SimpleDateFormat("yyyy-MM-dd");
	}
	
	private RequestTask task;
	private List<TestUsual> list=new ArrayList<TestUsual>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
	    // A fresh list per view, so the adapter created below never shares a list with an earlier
	    // view's adapter.
	    list=new ArrayList<TestUsual>();
		
		View view = inflater.inflate(R.layout.tablefra, null);
		linearl_share=(LinearLayout)view.findViewById(R.id.linearl_share);
		linearl_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Enabling and building the drawing cache yields a bitmap of the visible part of
				// the list, which is handed to the share helper.
				table_lv.setDrawingCacheEnabled(true);

				table_lv.buildDrawingCache();

				Bitmap b1 = table_lv.getDrawingCache();
				ShareFunc.getInstance().openShare(getActivity(), new UMImage(getActivity(), b1));
			}
		});
		setup_relati=(RelativeLayout) view.findViewById(R.id.setup_relati);
		String model=getActivity().getSharedPreferences(ConfigSharedPreferences.MODEL, Activity.MODE_PRIVATE).getString(ConfigSharedPreferences.MODEL_KEY, MODEL.WARD.name());
		// Picks the header background from the stored mode; any mode other than WARD gets the
		// second drawable.
		if(model.equals(MODEL.WARD.name())){
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		}
		else{
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		table_lv=(ListView) view.findViewById(R.id.table_lv);
		
		data_title = (TextView) view.findViewById(R.id.data_title);
		// The title starts at the current year and month, matching cal, which is set to the
		// current time when the instance is built.
		data_title.setText(new SimpleDateFormat("yyyy-MM").format(new Date()));
		data_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled while the dialog is being opened and re-enabled as soon as showDialog
				// returns.
				v.setEnabled(false);
				DateDialog dl=new DateDialog();
				dl.showDialog(getActivity(), data_title, new DateChangeInter() {
					
					@Override
					public void dateChange(String date) {
						// The dialog supplies a year-month string; appending -01 lets format1
						// parse it, which moves cal to the first day of the picked month. If
						// parsing fails, cal keeps its old month but the reload still runs.
						String s=date+"-01";
						try {
							cal.setTime(format1.parse(s));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						initData(cal);
						doTask();
						tAdapter.notifyDataSetChanged();
						
					}
				});
				v.setEnabled(true);
			}
		});
		
		// Each new view gets an adapter bound to the new list.
		tAdapter=new TableFraAdapter(list,getActivity());
		table_lv.setAdapter(tAdapter);
		if(list_data!=null)
			list_data.clear();
		
		table_lv.setDrawingCacheEnabled(true);
		
		
		
		// First fill of the view loads local data first, so the table has rows before the network
		// answer arrives.
		initData(cal);
		doTask();
		return view;
	}
	/**
	 * Rebuilds list with exactly one entry per day of cal's month. For each day it takes the first
	 * DAO record whose date matches; otherwise it adds a blank TestUsual stamped at that day's
	 * midnight. For February of a leap year, days is 29 and list ends with 29 entries. The
	 * parameter shadows the field of the same name.
	 */
	public void initData(Calendar cal){
		
		// getActualMaximum gives the real month length, from 28 to 31, which sets both the query
		// range and the loop bound.
		int days=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int mouth=cal.get(Calendar.MONTH)+1;
		String mouth_str=mouth+"";
		if(mouth<10){
			mouth_str="0"+mouth;
		}
		String days_str=days+"";
		if(days<10){
			days_str="0"+days;
		}
		
		
		// The range covers the whole month at minute precision; for example, month 3 gives -03-01
		// 00:00 to -03-31 23:59.
		String startDate=cal.get(Calendar.YEAR)+"-"+mouth_str+"-01 00:00";
		String endDate=cal.get(Calendar.YEAR)+"-"+mouth_str+"-"+days_str+" 23:59";
		try {
			// If parsing or the query throws, list_data keeps its previous contents and the loop
			// below uses them.
			list_data=dao.queryList(format.parse(startDate), format.parse(endDate),ShowTestDataActivity.gds_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int mYear=cal.get(Calendar.YEAR);
		int mMonth=cal.get(Calendar.MONTH)+1;
		
		String month_str=null;
		if(mMonth<10){
			month_str="0"+mMonth;
		}else{
			month_str=mMonth+"";
		}
		// Cleared in place rather than replaced, because the adapter holds this list object.
		list.clear();
		for(int i=1;i<=days;i++){
			
			String day=null;
			if(i<10){
				day="0"+i;
			}else{
				day=i+"";
			}
			String date=mYear+"-"+month_str+"-"+day;
			
			boolean isadd=false;
			// With records present, each day scans the whole list and stops at the first match, so
			// when several records share a date only the first in list order is shown.
			if(list_data.size()>0){
				Calendar ca=Calendar.getInstance();
				for(int j=0;j<list_data.size();j++){
					ca.setTimeInMillis(list_data.get(j).getTime());
					if(format1.format(ca.getTime()).equals(date)){
						list.add(list_data.get(j));
						isadd=true;
						break;
					}
				}
				if(!isadd){
					TestUsual tus=new TestUsual();
					try {
						tus.setTime(format1.parse(date).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					list.add(tus);
				}
			}else{
				TestUsual tus=new TestUsual();
				try {
					tus.setTime(format1.parse(date).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				list.add(tus);
			}
		}
		
		// The scroll position depends on today's day of month, not on the month shown. Day 10
		// selects position 7, the row for day 8, so today appears a few rows below the top. From
		// day 26 on the position stays at 22, and days 1 to 4 leave the scroll as it is.
		int da=new Date().getDate();
		if(da>4){
			if(da>=26){
				table_lv.setSelection(22);
			}else{

				table_lv.setSelection(da-3);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the time on this page is recorded between resume
		// and pause.
		MobclickAgent.onPageStart("Table"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Table");
	}

	/**
	 * Uses the same list capture as the share button, but sends it through the share controller,
	 * with fixed text and a site set before opening.
	 */
	public void onShare() {

		mController.setShareContent("欢饮使用优唐宝");

		table_lv.setDrawingCacheEnabled(true); 

		table_lv.buildDrawingCache(); 

		Bitmap b1 = table_lv.getDrawingCache();

		mController.setShareImage(new UMImage(getActivity(), b1));

		mController.setAppWebSite("http://www.vendor.example/");
		mController.openShare(getActivity(),false);  
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Only request codes for which the controller has a single sign-on handler are forwarded;
		// other results are ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private Map<String, Object> reqMap;
	/**
	 * Set while a request is in flight and cleared only in the callback, so doTask calls made
	 * before a response arrives return early.
	 */
	private boolean isAccessNet=false;
	private String model;
	/**
	 * The month being shown; it starts at the moment of construction and is moved to the first of
	 * a month by the date picker.
	 */
	private Calendar cal=Calendar.getInstance();
	/**
	 * Posts cal's month to the server unless there is no network, a request is pending, or there
	 * is no login with a token. The server dates are day-precision, for example -02-01 to -02-28
	 * in a common year. The gds_id 000000 selects the userGluDay url and omits custodyId; any
	 * other id selects userGluDetail and is sent as custodyId.
	 */
	@SuppressLint("SimpleDateFormat")
	public void doTask(){
		if(!MyMethod.hasInternet(getActivity())) {
			return;
		}
		if(isAccessNet)return;
		if(LorvaDexApplication.getArtApplication().mLogin==null){
			return;
		}
		if(LorvaDexApplication.getArtApplication().mLogin.getToken()==null)
			return;
		// Marked busy only after all early returns, so a skipped call never blocks later ones.
		isAccessNet=true;
		if(reqMap==null){
			reqMap=new HashMap<String, Object>();
		}
		reqMap.clear();
		// A previous task that is still running is cancelled before the new one replaces it in the
		// task field.
		if(task!=null)
			if(task.getStatus()==Status.RUNNING)
				task.cancel(true);
		
		int days=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int mouth=cal.get(Calendar.MONTH)+1;
		String mouth_str=mouth+"";
		if(mouth<10){
			mouth_str="0"+mouth;
		}
		String days_str=days+"";
		if(days<10){
			days_str="0"+days;
		}
		
		
		String startDate=cal.get(Calendar.YEAR)+"-"+mouth_str+"-01";
		String endDate=cal.get(Calendar.YEAR)+"-"+mouth_str+"-"+days_str;
		reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
		reqMap.put("startDate", startDate);
		reqMap.put("endDate", endDate);
		if(!ShowTestDataActivity.gds_id.equals("000000")){
			reqMap.put("custodyId", ShowTestDataActivity.gds_id);
		}
		
		
		String url=null;
		if(ShowTestDataActivity.gds_id.equals("000000")){
			url=new RequestUrl().userGluDay();
		}else{
			url=new RequestUrl().userGluDetail();
		}
		task=new RequestTask(reqMap, "POST", getRefreshInter(),url );
		task.execute();
	}

	/**
	 * Builds a new callback for each request; it clears isAccessNet first, so even a failed or
	 * empty response lets the next doTask run.
	 */
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void callback(Object resultJson) {
				isAccessNet=false;

				try {
					// A null or empty body shows a connection-failed toast and stops; nothing is
					// reloaded.
					if (resultJson == null||resultJson.toString().equals("")) {
						MyMethod.showToast(getActivity(), "连接失败");
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					tableresult(resultJson);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			/**
			 * 表格
			 * @param resultJson
			 * @throws org.json.JSONException
			 * @throws ParseException
			 */
			@SuppressLint({ "NewApi", "SimpleDateFormat" })
			private void tableresult(Object resultJson)
					throws JSONException, ParseException {
				// Parses the body as a JSON object and acts only when errCode is 0000 and data is
				// a non-empty array; otherwise the table is left as it was. Both gds_id branches
				// run userData. An exception inside it is caught, so initData still reloads from
				// the DAO and shows rows saved before the failure.
				MyMethod.LOGCAT(getClass(),
						"result----->>>>>" + resultJson.toString());
				JSONObject job = new JSONObject(resultJson.toString());
				MyMethod.LOGCAT(getClass(), resultJson.toString());
				if (job.getString("errCode").equals("0000")) {
					JSONArray ja = job.getJSONArray("data");
					if (ja != null && ja.length() > 0) {
						list_data.clear();
						
						if(!ShowTestDataActivity.gds_id.equals("000000")){
							//家庭
							
							try {
								userData(ja);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							//医护的指定患者
							try {
								userData(ja);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}

						// initData replaces list_data with a fresh DAO query, so the table shows
						// what userData saved, not the entries it appended.
						initData(cal);
						tAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}
	/**
	 * 出复合医护
	 * @param ja
	 * @throws Exception
	 */
	public void guarData(JSONArray ja) throws Exception{
		// Turns detailed rows into one TestUsual per date, saves each one and appends it to
		// list_data. Each row becomes a TestInsight whose slot name comes from periodType and
		// period. periodType 1 gives the _br form and 2 gives the _af form, with period 1, 2 or 3
		// choosing mor, noon or afternoon; periodType 3 gives sleep_br. For example, periodType 2
		// with period 3 gives afternoon_af.
		Map<String,TestInsight> map=new HashMap<String, TestInsight>();
		for(int i=0;i<ja.length();i++){
			JSONObject joj=ja.getJSONObject(i);
			TestInsight ti=new TestInsight();
			ti.setDiet(joj.getString("diet"));
			ti.setSports(joj.getString("movement"));
			ti.setPharmacy(joj.getString("meds"));
			ti.setTestTime(format.parse(joj.getString("currDate").trim()+" "+joj.getString("currTimes").trim()).getTime());
			ti.setMid(joj.getString("id"));
			double value=0;
			// A value of JSON null or the text null leaves the reading at 0.
			if(joj.get("value").toString()!=null&&!joj.get("value").toString().equals("null")&&!joj.get("value").toString().equals(null)){
				value=Double.valueOf(joj.get("value").toString());
			}
			ti.setValue(value);
			String period=joj.get("period").toString();
			String periodType=joj.get("periodType").toString();
			if(periodType.equals("1")){
				if(period.equals("1")){
					ti.setPeriodType_str("mor_br");
				}else if(period.equals("2")){
					ti.setPeriodType_str("noon_br");
				}else if(period.equals("3")){
					ti.setPeriodType_str("afternoon_br");
				}
			}else 
				if(periodType.equals("2")){
					if(period.equals("1")){
						ti.setPeriodType_str("mor_af");
					}else if(period.equals("2")){
						ti.setPeriodType_str("noon_af");
					}else if(period.equals("3")){
						ti.setPeriodType_str("afternoon_af");
					}
				}else
					if(periodType.equals("3")){
						ti.setPeriodType_str("sleep_br");
					}
			// Keyed by date, time and slot code, so rows that repeat all three collapse to the
			// last one read; a row with periodType 2 and period 3 ends its key in |||23.
			map.put(joj.getString("currDate").trim()+" "+joj.getString("currTimes").trim()+"|||"+periodType+period, ti);
		}
		Map<String,TestUsual> tMap=new HashMap<String, TestUsual>();
		// Groups by the date before the first space. Within a date, each slot keeps the reading
		// with the latest test time, and a replacement also moves the day's time to that reading.
		// HashMap order is unspecified, so which reading first sets the day's time can vary.
		for (Entry<String, TestInsight> entry : map.entrySet()) {
			if(tMap.containsKey(entry.getKey().split(" ")[0])){
				TestUsual tus=tMap.get(entry.getKey().split(" ")[0]);
				TestInsight tis=entry.getValue();
				if(tis.getPeriodType_str().equals("mor_br")){
					if(tus.getMor_br()!=null){			
						if(tus.getMor_br().getTestTime()<tis.getTestTime()){
							tus.setMor_br(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setMor_br(tis);
					}
				}else if(tis.getPeriodType_str().equals("mor_af")){
					if(tus.getMor_af()!=null){
						if(tus.getMor_af().getTestTime()<tis.getTestTime()){
							tus.setMor_af(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setMor_af(tis);
					}
				}else if(tis.getPeriodType_str().equals("noon_br")){
					if(tus.getNoon_br()!=null){
						if(tus.getNoon_br().getTestTime()<tis.getTestTime()){
							tus.setNoon_br(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setNoon_br(tis);
					}
				}else if(tis.getPeriodType_str().equals("noon_af")){
					if(tus.getNoon_af()!=null){
						if(tus.getNoon_af().getTestTime()<tis.getTestTime()){
							tus.setNoon_af(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setNoon_af(tis);
					}
				}else if(tis.getPeriodType_str().equals("afternoon_br")){
					if(tus.getAfternoon_br()!=null){
						if(tus.getAfternoon_br().getTestTime()<tis.getTestTime()){
							tus.setAfternoon_br(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setAfternoon_br(tis);
					}
				}else if(tis.getPeriodType_str().equals("afternoon_af")){
					if(tus.getAfternoon_af()!=null){
						if(tus.getAfternoon_af().getTestTime()<tis.getTestTime()){
							tus.setAfternoon_af(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setAfternoon_af(tis);
					}
					
				}else if(tis.getPeriodType_str().equals("sleep_br")){
					if(tus.getSleep_br()!=null){
						if(tus.getSleep_br().getTestTime()<tis.getTestTime()){
							tus.setSleep_br(tis);
							tus.setTime(tis.getTestTime());
						}
					}else{
						tus.setSleep_br(tis);
					}
				}
				tMap.put(entry.getKey().split(" ")[0], tus);
				
			}else{
				// The first reading seen for a date starts the day, taking its time, the logged-in
				// user id and the current gds_id.
				TestUsual tus=new TestUsual();
				TestInsight tis=entry.getValue();
				tus.setTime(tis.getTestTime());
				tus.setUserid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
				tus.setGds_id(ShowTestDataActivity.gds_id);
				if(tis.getPeriodType_str().equals("mor_br")){
					tus.setMor_br(tis);
				}else if(tis.getPeriodType_str().equals("mor_af")){
					tus.setMor_af(tis);
				}else if(tis.getPeriodType_str().equals("noon_br")){
					tus.setNoon_br(tis);
				}else if(tis.getPeriodType_str().equals("noon_af")){
					tus.setNoon_af(tis);
				}else if(tis.getPeriodType_str().equals("afternoon_br")){
					tus.setAfternoon_br(tis);
				}else if(tis.getPeriodType_str().equals("afternoon_af")){
					tus.setAfternoon_af(tis);
				}else if(tis.getPeriodType_str().equals("sleep_br")){
					tus.setSleep_br(tis);
				}
				tMap.put(entry.getKey().split(" ")[0], tus);
			}
			
		}
		// Each grouped day is saved through the DAO and appended to list_data.
		for (Entry<String, TestUsual> entry : tMap.entrySet()) {
			dao.save(entry.getValue());
			list_data.add(entry.getValue());
		}
	}
	/**
	 * 处理家庭的返回数据
	 * @param ja
	 * @throws Exception
	 */
	public void userData(JSONArray ja) throws Exception{
		// Builds one TestUsual per row from seven flat slot fields, each filled only when its
		// value is above zero, then saves it. Every TestInsight carries the row's id and the
		// midnight of currDate, so readings within a day share one time. num counts empty slots;
		// for example, a row with only beforeMoring set ends with num 6.
		for(int i=0;i<ja.length();i++){
			int num=0;
			JSONObject joj=ja.getJSONObject(i);
			String mid=joj.getString("id");
			// currDate is parsed with format1, so any time part after the date is ignored; an
			// unparsable date throws and ends the loop for the remaining rows.
			long longtime=format1.parse(joj.getString("currDate")).getTime();
			TestUsual tu=new TestUsual();
			TestInsight afternoon_af=new TestInsight();
			afternoon_af.setTestTime(longtime);
			afternoon_af.setMid(mid);
			//下午餐后
			double afternoon_af_v=0;
			// The equals(null) test is what skips JSON null, since the org.json NULL object
			// reports itself equal to null; the text null is skipped by the test before it. get
			// throws when the key is absent, which aborts this row and all later ones.
			if(joj.get("afterAfterNoon")!=null&&!joj.get("afterAfterNoon").equals("null")&&!joj.get("afterAfterNoon").equals(null)){
			 afternoon_af_v=Double.valueOf(joj.get("afterAfterNoon").toString());
			}
			// Zero or negative values count as empty, so the slot stays unset on tu.
			if(afternoon_af_v>0)
			{
				afternoon_af.setValue(afternoon_af_v);
			
			tu.setAfternoon_af(afternoon_af);}
			else{
				num++;
			}
			
			TestInsight afternoon_br=new TestInsight();
			afternoon_br.setTestTime(longtime);
			afternoon_br.setMid(mid);
			afternoon_br.setMid(mid);
			//下午午前
			double afternoon_br_v=0;
			if(joj.get("beforeAfterNoon")!=null&&!joj.get("beforeAfterNoon").equals("null")&&!joj.get("beforeAfterNoon").equals(null)){
			 afternoon_br_v=Double.valueOf(joj.get("beforeAfterNoon").toString());
			 
			}if(afternoon_br_v>0){
			afternoon_br.setValue(afternoon_br_v);
			tu.setAfternoon_br(afternoon_br);
			}
			else{
				num++;
			}
			TestInsight mor_af=new TestInsight();
			mor_af.setTestTime(longtime);
			mor_af.setMid(mid);
			//早上餐后
			double afterMoring_br_v=0;
			if(joj.get("afterMoring")!=null&&!joj.get("afterMoring").equals("null")&&!joj.get("afterMoring").equals(null)){
			 afterMoring_br_v=Double.valueOf(joj.get("afterMoring").toString());
			}
			if(afterMoring_br_v>0)
			{
			mor_af.setValue(afterMoring_br_v);
			tu.setMor_af(mor_af);}
			else{
				num++;
			}
			
			
			TestInsight mor_br=new TestInsight();
			mor_br.setTestTime(longtime);
			mor_br.setMid(mid);
			//早上午前
			double beforeMoring_br_v=0;
			if(joj.get("beforeMoring")!=null&&!joj.get("beforeMoring").equals("null")&&!joj.get("beforeMoring").equals(null)){
			 beforeMoring_br_v=Double.valueOf(joj.get("beforeMoring").toString());
			}
			if(beforeMoring_br_v>0)
			{
			mor_br.setValue(beforeMoring_br_v);
			tu.setMor_br(mor_br);}
			else{
				num++;
			}
			
			TestInsight noon_af=new TestInsight();
			noon_af.setTestTime(longtime);
			noon_af.setMid(mid);
			//中午餐后
			double afterNoon_br_v=0;
			if(joj.get("afterNoon")!=null&&!joj.get("afterNoon").equals("null")&&!joj.get("afterNoon").equals(null)){
			 afterNoon_br_v=Double.valueOf(joj.get("afterNoon").toString());
			}
			if(afterNoon_br_v>0)
			{
			noon_af.setValue(afterNoon_br_v);
			tu.setNoon_af(noon_af);}
			else{
				num++;
			}
			
			TestInsight noon_br=new TestInsight();
			noon_br.setTestTime(longtime);
			noon_br.setMid(mid);
			//中午午前
			double beforeNoon_br_v=0;
			if(joj.get("beforeNoon")!=null&&!joj.get("beforeNoon").equals("null")&&!joj.get("beforeNoon").equals(null)){
			 beforeNoon_br_v=Double.valueOf(joj.get("beforeNoon").toString());
			}
			if(beforeNoon_br_v>0)
			{
			noon_br.setValue(beforeNoon_br_v);
			tu.setNoon_br(noon_br);}
			else{
				num++;
			}
			
			TestInsight sleep_br=new TestInsight();
			sleep_br.setTestTime(longtime);
			sleep_br.setMid(mid);
			//睡前
			double beforeSleep_br_v=0;
			if(joj.get("beforeSleep")!=null&&!joj.get("beforeSleep").equals("null")&&!joj.get("beforeSleep").equals(null)){
			beforeSleep_br_v=Double.valueOf(joj.get("beforeSleep").toString());
			}
			if(beforeSleep_br_v>0)
			{
			sleep_br.setValue(beforeSleep_br_v);
			tu.setSleep_br(sleep_br);}
			else{
				num++;
			}
			// Each Ext flag set to true marks the diet of its TestInsight as truetrue; the mark
			// only reaches tu if that slot was attached above.
			String afterAfterNoonExt=joj.get("afterAfterNoonExt").toString();
			if(afterAfterNoonExt.equals("true")){
				afternoon_af.setDiet("true"+"true");
			}
			
			String beforeAfterNoonExt=joj.get("beforeAfterNoonExt").toString();
			if(beforeAfterNoonExt.equals("true")){
				afternoon_br.setDiet("true"+"true");
			}
			
			String afterNoonExt=joj.get("afterNoonExt").toString();
			if(afterNoonExt.equals("true")){
				noon_af.setDiet("true"+"true");
			}
			
			String beforeNoonExt=joj.get("beforeNoonExt").toString();
			if(beforeNoonExt.equals("true")){
				noon_br.setDiet("true"+"true");
			}
			
			String afterMorningExt=joj.get("afterMoringExt").toString();
			if(afterMorningExt.equals("true")){
				mor_af.setDiet("true"+"true");
			}
			
			String beforeMoringExt=joj.get("beforeMoringExt").toString();
			if(beforeMoringExt.equals("true")){
				mor_br.setDiet("true"+"true");
			}
			String beforeSleepExt=joj.get("beforeSleepExt").toString();
			if(beforeSleepExt.equals("true")){
				sleep_br.setDiet("true"+"true");
			}
			// tu gets the date's midnight and the logged-in user id, and is saved and listed
			// whether or not any slot was filled.
			tu.setTime(longtime);
			tu.setUserid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
			dao.save(tu);
			list_data.add(tu);
			//如果gut不全部为空添加到数据库
			if(num<7){
				tu.setGds_id(ShowTestDataActivity.gds_id);
				dao.save(tu);
				list_data.add(tu);
			}
		}
	}
}

/*
 * Shows and edits two reminder records for the logged-in user: the user's own record (gds_id
 * "0000") and a guardian record (gds_id "1111"), each with a morning, noon and evening time, a day
 * count, an enable flag and content text. onCreateView binds the views, loads both records from
 * YyTxDao, renders them and then asks the server for the own record; the RequestTask callback
 * writes the server copy back to the screen and the database. Edits in onClick only change views,
 * flags and the in-memory records, and set the static isUpdate. Saving is driven by broadcasts on
 * "com.fragment.smallnoontx": "tx_yunccf" runs save(), which posts to the server and stores
 * locally, then starts AlarmService. A day count of 100 means "always"; any other count is shown
 * as days left since the record's start date.
 */
package com.lorvadex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.db.YyTxDao;
import com.lorvadex.dialog.DeleteDialog;
import com.lorvadex.dialog.SaveDialog;
import com.lorvadex.dialog.SetContentDialog;
import com.lorvadex.entity.Yytx;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.service.AlarmService;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.SharedPreferencesUtil;
import com.lorvadex.util.WhellPortView;
import com.lorvadex.view.CreateLoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小日程提醒
 * @className:SmallnoonTx
 * 
 */
public class SmallnoonTx extends Fragment implements View.OnClickListener {

	private RelativeLayout guards_relat;
	private TextView yyalarm_name_rr;
	private ImageView zao_b,zhong_b,wan_b;
	private ImageView guar_zao,guar_zhong,guar_wan;
	private TextView zao_time,zao_days;//早中晚时间、提醒天数
	private TextView zhong_time,zhong_days;//早中晚时间、提醒天数
	private TextView wan_time,wan_days;//早中晚时间、提醒天数
	private Dialog dialog;
	private Dialog timeDialog;
	private RequestTask task;
	private TextView zao_time_rr,zao_days_rr;//早中晚时间、提醒天数
	private TextView zhong_time_rr,zhong_days_rr;//早中晚时间、提醒天数
	private TextView wan_time_rr,wan_days_rr;//早中晚时间、提醒天数
	private ImageView kg_rr;
	private ImageView zao_kg,zhong_kg,wan_kg;
	private ImageView zao_kg_rr,zhong_kg_rr,wan_kg_rr;
	private RelativeLayout delete_relati;
	/**
	 * Own-reminder switches, kept in step with zao_kg, zhong_kg and wan_kg and sent or stored as
	 * the strings "true"/"false".
	 */
	private boolean moring=false;
	private boolean noon=false;
	private boolean afternoon=false;
	/**
	 * Guardian on/off switch; save() turns it into guards_tx's ison value unless is_delete wins.
	 */
	private boolean iskg=false;
	private boolean moring_rr=false;
	private boolean noon_rr=false;
	private boolean afternoon_rr=false;
	private String old_zao;
	/**
	 * True when the guardian block is hidden or marked deleted; save() then writes ison "delete".
	 */
	private boolean is_delete=false;
	/**
	 * Static, so it is shared by every instance; set by any edit and read when the "ondestroy"
	 * broadcast decides whether to offer saving.
	 */
	public static boolean isUpdate=false;
	/**
	 * Static guard against overlapping requests: set when a request starts, cleared only in the
	 * RefreshInter callback, and doTask does nothing while it is true.
	 */
	private static boolean isAccessNet = false;
	private TXBroadcastReceiver tx;
	private Yytx mytx;
	private Yytx guards_tx;
	private YyTxDao dao;
	/**
	 * Set once a create or update post has been sent; while true, save() skips its post and local
	 * write. A failed or empty response resets it, and both receiver paths clear it before calling
	 * save().
	 */
	private boolean isYunc=false;
	private SharedPreferencesUtil spUtil;
	/**
	 * Snapshots of the displayed own-reminder texts, taken at the end of initViewData.
	 */
	private String days_old;
	String old_days;
	String time_old;
	String w_old;
	String zhong_old;
	private SimpleDateFormat format;
	/**
	 * Map held by the application object, cleared and refilled with the token and fields for every
	 * request.
	 */
	private Map<String, Object> reqMap;
	/**
	 * Static JSON text that synData parses for the guardian record; the request callback empties
	 * it on each parsed response.
	 */
	public static String gutxResultData="";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil=new SharedPreferencesUtil(getActivity());
		format=new SimpleDateFormat("yyyy-MM-dd");
		reqMap=LorvaDexApplication.getArtApplication().getMap();
		dialog=CreateLoadingDialog.createLoadingDialog1(getActivity(),"云数据同步中...");
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime, not just while the view exists.
		tx=new TXBroadcastReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.fragment.smallnoontx");
		this.getActivity().registerReceiver(tx, iFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(tx != null){
			this.getActivity().unregisterReceiver(tx);
		 }
	}
	
	
	/**
	 * 显示时间dialog
	 */
	public void showTimeDialog(TextView ntv) {
		// The picked time ends up as the TextView's text, which save() and editOrAddTxToNet later
		// read back.
		timeDialog=MyMethod.MyMethodInstance().onCreateDialog(1,getActivity(), ntv,"");
		timeDialog.show();
	}
	
	
	@Override
	public void onClick(View v) {
		// The view is disabled while the click is handled and re-enabled at the end; the dialogs
		// shown below do not block, so it is re-enabled right after they open.
		v.setEnabled(false);
		// Gives the own-reminder content dialogs a record to write into when nothing was loaded or
		// fetched yet.
		if(mytx==null){
			mytx=newTx();
		}
		switch (v.getId()) {
		case R.id.zao_time://早上提醒时间
			isUpdate=true;
			showTimeDialog(zao_time);
			break;
		case R.id.zhong_time://中午提醒时间
			showTimeDialog(zhong_time);
			isUpdate=true;
			break;
		case R.id.wan_time://下午提醒时间
			showTimeDialog(wan_time);
			isUpdate=true;
			break;
		case R.id.zao_days://早上提醒天数
			isUpdate=true;
			// The picker writes into zao_days; later that text is parsed as "一直提醒" → 100, or with
			// "提醒" and "天" stripped, e.g. "提醒7天" → 7.
			new WhellPortView().showDateTimePicker(getActivity(),zao_days);
			break;
		case R.id.zhong_days://中午提醒天数
			new WhellPortView().showDateTimePicker(getActivity(),zhong_days);
			isUpdate=true;
			break;
		case R.id.wan_days://晚上提醒天数
			isUpdate=true;
			new WhellPortView().showDateTimePicker(getActivity(),wan_days);
			break;
		case R.id.guar_zao:
			// The chosen text is stored only on guards_tx; it reaches the database when save()
			// writes the guardian record.
			new SetContentDialog(getActivity(),guards_tx.getMorContent()==null?"":guards_tx.getMorContent(),"2"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					guards_tx.setMorContent(con);
				}
			}.show();
			break;
		case R.id.guar_zhong:
			new SetContentDialog(getActivity(),guards_tx.getNoonContent()==null?"":guards_tx.getNoonContent(),"2"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					guards_tx.setNoonContent(con);
				}
			}.show();
			break;
		case R.id.guar_wan:
			new SetContentDialog(getActivity(),guards_tx.getAfternoonContent()==null?"":guards_tx.getAfternoonContent(),"2"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					guards_tx.setAfternoonContent(con);
				}
			}.show();
			break;
		case R.id.zao_b:
			// Content set here is sent to the server by editOrAddTxToNet and stored locally by the
			// callback.
			new SetContentDialog(getActivity(),mytx.getMorContent()==null?"":mytx.getMorContent(),"1"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					mytx.setMorContent(con);
				}
			}.show();
			break;
		case R.id.zhong_b:
			new SetContentDialog(getActivity(),mytx.getNoonContent()==null?"":mytx.getNoonContent(),"1"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					mytx.setNoonContent(con);
				}
			}.show();
			break;
		case R.id.wan_b:
			new SetContentDialog(getActivity(),mytx.getAfternoonContent()==null?"":mytx.getAfternoonContent(),"1"){
				@Override
				public void setDate(String con) {
					isUpdate=true;
					mytx.setAfternoonContent(con);
				}
			}.show();
			break;
		case R.id.zao_kg://早上开关
			// The old state is kept as text; because both branches flip the flag, the comparison
			// always differs and isUpdate is always set.
			String m=moring+"";
			if(moring){
				zao_kg.setBackgroundResource(R.drawable.togglebutton_off);
				moring=false;
			}else{
				zao_kg.setBackgroundResource(R.drawable.togglebutton_on);
				moring=true;
			}
			if(!m.equals(moring+""))
				isUpdate=true;
			break;
		case R.id.zhong_kg://中午开关
			String n=noon+"";
			if(noon){
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_off);
				noon=false;
			}else{
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_on);
				noon=true;
			}
			if(!n.equals(noon+""))
				isUpdate=true;
			break;
		case R.id.wan_kg://晚上开关
			String af=afternoon+"";
			if(afternoon){
				wan_kg.setBackgroundResource(R.drawable.togglebutton_off);
				afternoon=false;
			}else{
				wan_kg.setBackgroundResource(R.drawable.togglebutton_on);
				afternoon=true;
			}
			if(!af.equals(afternoon+""))
				isUpdate=true;
			break;
		// Only the guardian on/off switch is handled; clicks on the other "_rr" views fall through
		// to default and change nothing. The break inside each branch ends this case.
		case R.id.kg_rr:
			isUpdate=true;
			if(iskg){
				kg_rr.setBackgroundResource(R.drawable.togglebutton_off);
				iskg=false;
				break;
			}else{
				kg_rr.setBackgroundResource(R.drawable.togglebutton_on);
				iskg=true;
				break;
			}
		case R.id.delete_relati:
			isUpdate=true;
			// Confirming hides the guardian block and marks the record "delete"; is_delete keeps a
			// repeat confirm from doing it twice, and both paths return 1.
			new DeleteDialog(getActivity()) {
				@Override
				public int saveData() {
					if(!is_delete){
						is_delete=true;
						guards_tx.setIson("delete");
						guards_relat.setVisibility(View.GONE);
						return 1;
					}
					return 1;
				}
			}.show();
			break;

		default:
			break;
		}
		
		v.setEnabled(true);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData because rendering writes into the bound views; doTask
		// runs last so a fetched server copy replaces what was loaded locally.
		View view=inflater.inflate(R.layout.tixin, null);
		initView(view);
		initData();
		doTask();
		return view;
	}
	
	/**
	 * With any argument the own reminder is posted (create or update); with none it is fetched. It
	 * needs network, no request in flight and a logged-in user; if only the network is missing the
	 * dialog closes and a toast shows, otherwise nothing happens.
	 */
	public void doTask(Object... objects){
		if(MyMethod.hasInternet(getActivity()) && !isAccessNet && LorvaDexApplication.getArtApplication().mLogin != null){
			if(reqMap==null){
				reqMap=new HashMap<String, Object>();
			}
			reqMap.clear();
			// The token goes in first, so editOrAddTxToNet adds its fields to a map that already
			// holds it.
			reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
			isAccessNet = true;
			if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			if(objects.length>0){
				// Today's date is remembered as the start date; the callback and newTx read it
				// back for the record's startDate.
				spUtil.saveString("smallnoontxstartDate", format.format(new Date()));
				try {
					editOrAddTxToNet();
				} catch (Exception e) {
					isAccessNet = false;
					if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				}
			}else{
				task=new RequestTask(reqMap,"YYTX",getRefreshInter(),new RequestUrl().selectMeViewMy());
				task.execute();
			}
		}else{//无网络
			if(!MyMethod.hasInternet(getActivity())){
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				MyMethod.showToastNet(getActivity());
			}
		}
	}
	
	
	
	/**
	 * Builds the post from the displayed times and day texts, the three switch flags and mytx's
	 * content strings, then picks the update or create endpoint. Expects doTask to have already
	 * put the token into reqMap.
	 */
	public void editOrAddTxToNet(){
		boolean isEdit=false;
		if(mytx!=null){
			try {
				// An id other than null or "0" is sent as "id" to the update endpoint, so the
				// server can match the existing record.
				if( mytx.getMid()!=null&&!mytx.getMid().equals("0")){
					//修改
					isEdit=true;
					reqMap.put("id", mytx.getMid());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mytx=newTx();
		}
		reqMap.put("moringTimes", zao_time.getText().toString().trim());
		int zao_d;
		// Html.fromHtml drops the font tags, so a shown "提醒<font…>5</font>天" reads "提醒5天" here and
		// parses to 5; text in any other form throws NumberFormatException.
		if(zao_days.getText().toString().trim().equals("一直提醒")){
			zao_d=100;
		}else{
			zao_d=Integer.valueOf(zao_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
		}
		
		reqMap.put("morContent", mytx.getMorContent()==null?"":mytx.getMorContent());
		reqMap.put("noonContent", mytx.getNoonContent()==null?"":mytx.getNoonContent());
		reqMap.put("afternoonContent", mytx.getAfternoonContent()==null?"":mytx.getAfternoonContent());
		reqMap.put("moringDays", zao_d);
		reqMap.put("moringEnable", moring?"true":"false");
		
		int zhong_d;
		if(zhong_days.getText().toString().trim().equals("一直提醒")){
			zhong_d=100;
		}else{
			zhong_d=Integer.valueOf(zhong_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
		}
		reqMap.put("noonDays", zhong_d);
		reqMap.put("noonEnable",noon?"true":"false");
		reqMap.put("noonTimes", zhong_time.getText().toString().trim());
		reqMap.put("afternoonTimes", wan_time.getText().toString().trim());
		
		int wan_d;
		if(wan_days.getText().toString().trim().equals("一直提醒")){
			wan_d=100;
		}else{
			wan_d=Integer.valueOf(wan_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
		}
		
		reqMap.put("afternoonDays", wan_d);
		reqMap.put("afternoonEnable",afternoon?"true":"false");
		isAccessNet = true;
		// Cancels a still-running request before starting a new one.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		if(isEdit){
			task=new RequestTask(reqMap,"POST",getRefreshInter(),new RequestUrl().updateYYTX());
		}else{
			task=new RequestTask(reqMap,"POST",getRefreshInter(),new RequestUrl().createYYTX());
		}
		isAccessNet = true;
		isYunc=true;
		task.execute();
	}
	/**
	 * One callback serves both the fetch and the post. It first releases isAccessNet and closes
	 * the dialog; an empty reply shows a toast and resets isYunc. On errCode "0000" with a "data"
	 * object it copies the server fields into mytx, re-renders and stores it; any other errCode is
	 * ignored.
	 */
	public RefreshInter getRefreshInter(){
		return new RefreshInter() {
			@Override
			public void callback(Object o) {
				isAccessNet = false;
				if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
				if(o.toString().trim().equals("")){
					MyMethod.showToast(getActivity(), "连接失败");
					isYunc=false;
					return;
				}
				try {
					JSONObject job=new JSONObject(o.toString());
					if(!gutxResultData.equals("")){
						gutxResultData="";
					}
					if(job.getString("errCode").equals("0000")){
						JSONObject jjob=null;
						try {
							jjob = job.getJSONObject("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(jjob!=null){
							//保存提醒信息
							if(mytx==null){
								mytx=new Yytx();
							}
							mytx.setCreatorUserName(LorvaDexApplication.getArtApplication().mLogin.getUserId());
							// A JSON null turns into the text "null" through toString(), which the
							// checks below turn back into "".
							String m=jjob.get("morContent").toString();
							String n=jjob.get("noonContent").toString();
							String a=jjob.get("afternoonContent").toString();
							if(m==null||m.equals("null")){
								m="";
							}
							if(n==null||n.equals("null")){
								n="";
							}
							if(a==null||a.equals("null")){
								a="";
							}
							mytx.setMorContent(m);
							mytx.setNoonContent(n);
							mytx.setAfternoonContent(a);
							mytx.setMid(jjob.getString("id"));
							
							mytx.setMoringDays(jjob.getInt("moringDays"));
							mytx.setMoringEnable(jjob.getString("moringEnable"));
							mytx.setMoringTimes(jjob.getString("moringTimes"));
							
							mytx.setNoonDays(jjob.getInt("noonDays"));
							mytx.setNoonEnable(jjob.getString("noonEnable"));
							mytx.setNoonTimes(jjob.getString("noonTimes"));
							
							mytx.setAfternoonDays(jjob.getInt("afternoonDays"));
							mytx.setAfternoonEnable(jjob.getString("afternoonEnable"));
							mytx.setAfternoonTimes(jjob.getString("afternoonTimes"));
							mytx.setIson(jjob.getString("on"));
							mytx.setCreatorNikeName(jjob.getString("creatorNikeName"));
							// Fixed own-record keys, matching the lookup initData uses to find
							// this record.
							mytx.setGds_id("0000");
							mytx.setModel("user");
							mytx.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
							// The server reply carries no start date here, so the date remembered
							// when posting is used, or today if none is stored.
							mytx.setStartDate(spUtil.getString("smallnoontxstartDate", format.format(new Date())));
							initViewData();
							if(dao==null){
								dao=new YyTxDao(getActivity());
							}
							dao.addYyTx(mytx);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					isYunc=false;
				}
			}
		};
	}
	
	
	public void initData(){
		if(dao==null){
			dao=new YyTxDao(getActivity());
		}
		// Both lookups dereference mLogin, so a logged-in user is required; either record may come
		// back null.
		mytx=dao.selectYytx(LorvaDexApplication.getArtApplication().mLogin.getUserId(),"0000","user");
		guards_tx=dao.selectYytx(LorvaDexApplication.getArtApplication().mLogin.getUserId(),"1111","user");
		initViewData();
		guards_initViewData();
	}
	
	/**
	 * Shows the guardian block unless the record is missing or its ison is "delete", in which case
	 * is_delete is set and the block stays hidden.
	 */
	private void guards_initViewData() {
		if(guards_tx!=null){//守护提醒
			String isond=guards_tx.getIson().trim();
			MyMethod.LOGCAT(getClass(), "----------------"+isond);
			if(!isond.equals("delete")){//未删除
				guards_relat.setVisibility(View.VISIBLE);
				is_delete=false;
				//早上上面部分
				zao_time_rr.setText(guards_tx.getMoringTimes());
				String nikename=guards_tx.getCreatorNikeName();
				long tim=0;
				double day_going;
				try {
					// If startDate does not parse, tim stays 0 and the full day count is shown.
					tim=System.currentTimeMillis()-format.parse(guards_tx.getStartDate()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Long division runs before the double conversion, so only whole days count:
				// started 3 days and 5 hours ago with 10 days set, 10 − 3 = 7 is shown.
				day_going=tim/(3600 * 1000 * 24);
				if(nikename==null||nikename.equals("")){
					nikename=guards_tx.getCreatorUserName();
				}
				yyalarm_name_rr.setText(nikename+"的提醒");
				int mor_dt;
				String source1;
				if(guards_tx.getMoringDays()==100){
					source1="<font color='#ff0000'>一直</font>提醒";
				}else{
					mor_dt=guards_tx.getMoringDays();
					// A count of 0 stays 0, and counts already past are clamped to 0 below instead
					// of going negative.
					if(mor_dt!=0){
						mor_dt=(int) (mor_dt-day_going);
					}
					if(mor_dt<=0){
						mor_dt=0;
					}
					source1="提醒<font color='#ff0000'>"+mor_dt+"</font>天";
				}
				zao_days_rr.setText(Html.fromHtml(source1));
				//中午部分
				zhong_time_rr.setText(guards_tx.getNoonTimes());
				int noon_dt;
				String source2;
				if(guards_tx.getNoonDays()==100){
					source2="<font color='#ff0000'>一直</font>提醒";
				}else{
					noon_dt=guards_tx.getNoonDays();
					if(noon_dt!=0){
						noon_dt=(int) (noon_dt-day_going);
					}
					if(noon_dt<=0){
						noon_dt=0;
					}
					source2="提醒<font color='#ff0000'>"+noon_dt+"</font>天";
				}
				
				zhong_days_rr.setText(Html.fromHtml(source2));//中午提醒天
				//下午部分
				wan_time_rr.setText(guards_tx.getAfternoonTimes());//提醒开始时间
				int after_dt;
				String source3;
				if(guards_tx.getAfternoonDays()==100){
					source3="<font color='#ff0000'>一直</font>提醒";
				}else{
					after_dt=guards_tx.getAfternoonDays();
					if(after_dt!=0){
						after_dt=(int) (after_dt-day_going);
					}
					if(after_dt<=0){
						after_dt=0;
					}
					source3="提醒<font color='#ff0000'>"+after_dt+"</font>天";
				}
				wan_days_rr.setText(Html.fromHtml(source3));//下午提醒天
				if(guards_tx.getIson().equals("true")){
					kg_rr.setBackgroundResource(R.drawable.togglebutton_on);
					iskg=true;
				}else if(guards_tx.getIson().equals("false")){
					kg_rr.setBackgroundResource(R.drawable.togglebutton_off);
					iskg=false;
				}else{
					is_delete=true;
				}
				
				if(guards_tx.getMoringEnable().equals("true")){
					zao_kg_rr.setBackgroundResource(R.drawable.togglebutton_on);
					moring_rr=true;
				}else{
					zao_kg_rr.setBackgroundResource(R.drawable.togglebutton_off);
					moring_rr=false;
				}
				if(guards_tx.getNoonEnable().equals("true")){
					zhong_kg_rr.setBackgroundResource(R.drawable.togglebutton_on);
					noon_rr=true;
				}else{
					zhong_kg_rr.setBackgroundResource(R.drawable.togglebutton_off);
					noon_rr=false;
				}
				if(guards_tx.getAfternoonEnable().equals("true")){
					wan_kg_rr.setBackgroundResource(R.drawable.togglebutton_on);
					afternoon_rr=true;
				}else{
					wan_kg_rr.setBackgroundResource(R.drawable.togglebutton_off);
					afternoon_rr=false;
				}
			}else{
				is_delete=true;
				guards_relat.setVisibility(View.GONE);
			}
		}else{//守护提醒空
			is_delete=true;
			guards_relat.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same rendering as the guardian block, for the own record, and it also loads the three switch
	 * flags that editOrAddTxToNet and save() send.
	 */
	private void initViewData() {
		if(mytx!=null){//自己的提醒
			//早上部分
			zao_time.setText(mytx.getMoringTimes());
			
			long tim=0;
			double my_mor_dt;
			try {
				tim=System.currentTimeMillis()-format.parse(mytx.getStartDate()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String source1;
			my_mor_dt=tim/(3600 * 1000 * 24);
			if(mytx.getMoringDays()==100){
				source1="<font color='#ff0000'>一直</font>提醒";
			}else{
				int mor_m_dt=mytx.getMoringDays();
				if(mor_m_dt!=0){
					mor_m_dt=(int) (mor_m_dt-my_mor_dt);
				}
				if(mor_m_dt<=0){
					mor_m_dt=0;
				}
				source1="提醒<font color='#ff0000'>"+mor_m_dt+"</font>天";
			}
			
			zao_days.setText(Html.fromHtml(source1));
			if(mytx.getMoringEnable().equals("true")){
				zao_kg.setBackgroundResource(R.drawable.togglebutton_on);
				moring=true;
			}else{
				zao_kg.setBackgroundResource(R.drawable.togglebutton_off);
				moring=false;
			}
			//中午部分
			zhong_time.setText(mytx.getNoonTimes());
			int noon_m_dt;
			String source2;
			if(mytx.getNoonDays()==100){
				source2="<font color='#ff0000'>一直</font>提醒";
			}else{
				noon_m_dt=mytx.getNoonDays();
				if(noon_m_dt!=0){
					noon_m_dt=(int) (noon_m_dt-my_mor_dt);
				}
				if(noon_m_dt<=0){
					noon_m_dt=0;
				}
				source2="提醒<font color='#ff0000'>"+noon_m_dt+"</font>天";
			}
			
			zhong_days.setText(Html.fromHtml(source2));//中午提醒天
			if(mytx.getNoonEnable().equals("true")){
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_on);
				noon=true;
			}else{
				zhong_kg.setBackgroundResource(R.drawable.togglebutton_off);
				noon=false;
			}
			//下午部分
			wan_time.setText(mytx.getAfternoonTimes());//提醒开始时间
			int after_m_dt;
			String source3;
			if(mytx.getAfternoonDays()==100){
				source3="<font color='#ff0000'>一直</font>提醒";
			}else{
				after_m_dt=mytx.getAfternoonDays();
				if(after_m_dt!=0){
					after_m_dt=(int) (after_m_dt-my_mor_dt);
				}
				if(after_m_dt<=0){
					after_m_dt=0;
				}
				source3="提醒<font color='#ff0000'>"+after_m_dt+"</font>天";
			}
			wan_days.setText(Html.fromHtml(source3));//下午提醒天
			if(mytx.getAfternoonEnable().equals("true")){
				wan_kg.setBackgroundResource(R.drawable.togglebutton_on);
				afternoon=true;
			}else{
				wan_kg.setBackgroundResource(R.drawable.togglebutton_off);
				afternoon=false;
			}
			
		}
		
		// These snapshots are taken even when mytx is null, so they then hold the defaults set in
		// initView.
		days_old=zhong_days.getText().toString();
		MyMethod.LOGCAT(getClass(), "============"+days_old);
		zhong_old=zhong_time.getText().toString();
		old_zao=zao_time.getText().toString();
		old_days=zao_days.getText().toString();
		time_old=wan_time.getText().toString();
		w_old=wan_days.getText().toString();
	}
	
	public void initView(View view){
		guards_relat=(RelativeLayout) view.findViewById(R.id.guards_relat);
		// Hidden until guards_initViewData finds a guardian record that is not deleted.
		guards_relat.setVisibility(View.GONE);
		yyalarm_name_rr=(TextView) view.findViewById(R.id.yyalarm_name_rr);
		zao_time=(TextView) view.findViewById(R.id.zao_time);
		zao_days=(TextView) view.findViewById(R.id.zao_days);
		zhong_time=(TextView) view.findViewById(R.id.zhong_time);
		zhong_days=(TextView) view.findViewById(R.id.zhong_days);
		wan_time=(TextView) view.findViewById(R.id.wan_time);
		wan_days=(TextView) view.findViewById(R.id.wan_days);
		zao_b=(ImageView) view.findViewById(R.id.zao_b);
		zhong_b=(ImageView) view.findViewById(R.id.zhong_b);
		wan_b=(ImageView) view.findViewById(R.id.wan_b);
		
		guar_zao=(ImageView) view.findViewById(R.id.guar_zao);
		guar_zhong=(ImageView) view.findViewById(R.id.guar_zhong);
		guar_wan=(ImageView) view.findViewById(R.id.guar_wan);
		zao_b.setOnClickListener(this);
		zhong_b.setOnClickListener(this);
		wan_b.setOnClickListener(this);
		guar_zao.setOnClickListener(this);
		guar_zhong.setOnClickListener(this);
		guar_wan.setOnClickListener(this);
		
		zao_time_rr=(TextView) view.findViewById(R.id.zao_time_rr);
		zao_days_rr=(TextView) view.findViewById(R.id.zao_days_rr);
		zhong_time_rr=(TextView) view.findViewById(R.id.zhong_time_rr);
		zhong_days_rr=(TextView) view.findViewById(R.id.zhong_days_rr);
		wan_time_rr=(TextView) view.findViewById(R.id.wan_time_rr);
		wan_days_rr=(TextView) view.findViewById(R.id.wan_days_rr);
		
		kg_rr=(ImageView) view.findViewById(R.id.kg_rr);
		
		zao_kg=(ImageView) view.findViewById(R.id.zao_kg);
		zhong_kg=(ImageView) view.findViewById(R.id.zhong_kg);
		wan_kg=(ImageView) view.findViewById(R.id.wan_kg);
		zao_kg_rr=(ImageView) view.findViewById(R.id.zao_kg_rr);
		zhong_kg_rr=(ImageView) view.findViewById(R.id.zhong_kg_rr);
		wan_kg_rr=(ImageView) view.findViewById(R.id.wan_kg_rr);
		
		delete_relati=(RelativeLayout) view.findViewById(R.id.delete_relati);
		// Every day label starts as "always", which parses to 100 if nothing replaces it.
		zhong_days.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		zao_days.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		zao_days_rr.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		zhong_days_rr.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		wan_days.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		wan_days_rr.setText(Html.fromHtml("<font color='#ff0000'>一直</font>提醒"));
		
		zao_time.setOnClickListener(this);
		zao_days.setOnClickListener(this);
		zao_kg.setOnClickListener(this);
		zhong_time.setOnClickListener(this);
		zhong_days.setOnClickListener(this);
		zhong_kg.setOnClickListener(this);
		wan_time.setOnClickListener(this);
		wan_days.setOnClickListener(this);
		wan_kg.setOnClickListener(this);
		delete_relati.setOnClickListener(this);
		
		zao_kg_rr.setOnClickListener(this);
		zhong_kg_rr.setOnClickListener(this);
		wan_kg_rr.setOnClickListener(this);
		zao_time_rr.setOnClickListener(this);
		zao_days_rr.setOnClickListener(this);
		kg_rr.setOnClickListener(this);
		zhong_time_rr.setOnClickListener(this);
		zhong_days_rr.setOnClickListener(this);
		wan_time_rr.setOnClickListener(this);
		wan_days_rr.setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Always returns 1. When no post is pending, it starts the post through doTask("1") and at
	 * once writes the own record locally without waiting for the reply; the callback later
	 * replaces mytx with the server copy and writes it again. The guardian record is always
	 * written locally, with ison taken from is_delete, then iskg.
	 */
	public int save(){
		if(!isYunc){
			doTask("1");
			if(dao==null){
				dao=new YyTxDao(getActivity());
			}
			//保存、更新
			if(mytx==null){
				mytx=newTx();
			}
			// The shown day counts are what is left from today, so they start today.
			mytx.setStartDate(format.format(new Date()));
			//zao
			mytx.setMoringTimes(zao_time.getText().toString().trim());
			//days
			int zao_d;
			if(zao_days.getText().toString().trim().equals("一直提醒")){
				zao_d=100;
			}else{
				zao_d=Integer.valueOf(zao_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
			}
			mytx.setMoringDays(zao_d);
			mytx.setMoringEnable(moring?"true":"false");
			//wan
			mytx.setAfternoonTimes(wan_time.getText().toString().trim());
			//days
			int wan_d;
			if(wan_days.getText().toString().trim().equals("一直提醒")){
				wan_d=100;
			}else{
				wan_d=Integer.valueOf(wan_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
			}
			mytx.setAfternoonDays(wan_d);
			mytx.setAfternoonEnable(afternoon?"true":"false");
			//zhong
			mytx.setNoonTimes(zhong_time.getText().toString().trim());
			//days
			int zhong_d;
			if(zhong_days.getText().toString().trim().equals("一直提醒")){
				zhong_d=100;
			}else{
				zhong_d=Integer.valueOf(zhong_days.getText().toString().trim().replace("提醒", "").replace("天", ""));
			}
			mytx.setNoonDays(zhong_d);
			mytx.setNoonEnable(noon?"true":"false");
			
			dao.addYyTx(mytx);
			
		}else{
			// Only closes the loading dialog that the receiver opened.
			if(dialog!=null&&dialog.isShowing())dialog.dismiss();
		}
		
		if(guards_tx!=null){
			// Delete takes priority over the on/off switch.
			if(is_delete){
				guards_tx.setIson("delete");
			}else if(iskg){
				guards_tx.setIson("true");
			}else{
				guards_tx.setIson("false");
			}
			if(dao == null){
				dao = new YyTxDao(getActivity());
			}
			dao.addYyTx(guards_tx);
		}
		
		return 1;
	}
	
	/** A new own reminder with the defaults the local lookups (selectYytx, selectAllDate) need. */
	private Yytx newTx(){
		Yytx tx= new Yytx();
		// Mid "0" makes editOrAddTxToNet choose the create endpoint instead of update.
		tx.setMid("0");
		tx.setIson("true");
		tx.setCreatorNikeName(LorvaDexApplication.getArtApplication().mLogin.getUserId());
		tx.setGds_id("0000");
		tx.setModel("user");
		tx.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
		tx.setStartDate(spUtil.getString("smallnoontxstartDate", format.format(new Date())));
		tx.setMorContent("");
		tx.setNoonContent("");
		tx.setAfternoonContent("");
		return tx;
	}
	
	/**
	 * Fills the guardian record from the "data" object in gutxResultData, creating the record if
	 * it is missing, then renders it and stores it locally under gds_id "1111". Any parse failure
	 * is only printed, leaving the fields not yet set unchanged.
	 */
	public void synData() {
		if(guards_tx == null){
			guards_tx = new Yytx();
		}
		try {
			JSONObject job = new JSONObject(gutxResultData);
			JSONObject jjob = job.getJSONObject("data");
			if(guards_tx!=null){
				// ison and id are taken from the server only for a new or different record, so a
				// local on/off or delete choice survives a re-sync of the same record.
				if(guards_tx.getMid()==null||!guards_tx.getMid().equals(jjob.getString("id"))){
					//修改
					guards_tx.setIson(jjob.getString("on"));
					guards_tx.setMid(jjob.getString("id"));
					
				}
			}else{
				guards_tx.setIson(jjob.getString("on"));
			}
			
			guards_tx.setMoringDays(jjob.getInt("moringDays"));
			guards_tx.setMoringEnable(jjob.getString("moringEnable"));
			guards_tx.setMoringTimes(jjob.getString("moringTimes"));
			
			guards_tx.setNoonDays(jjob.getInt("noonDays"));
			guards_tx.setNoonEnable(jjob.getString("noonEnable"));
			guards_tx.setNoonTimes(jjob.getString("noonTimes"));
			
			guards_tx.setAfternoonDays(jjob.getInt("afternoonDays"));
			guards_tx.setAfternoonEnable(jjob.getString("afternoonEnable"));
			guards_tx.setAfternoonTimes(jjob.getString("afternoonTimes"));
			guards_tx.setStartDate(jjob.getString("startDate"));
			String nickname=jjob.getString("creatorNikeName");
			// JSON nulls come back as the text "null" and are stored as "" so the display falls
			// back correctly.
			if(nickname==null||nickname.equals("null")){
				nickname="";
			}
			guards_tx.setCreatorNikeName(nickname);
			
			String username=jjob.getString("creatorUserName");
			if(username==null||username.equals("null")){
				username="";
			}
			guards_tx.setCreatorUserName(username);
			
			
			String m=jjob.get("morContent").toString();
			String n=jjob.get("noonContent").toString();
			String a=jjob.get("afternoonContent").toString();
			if(m==null||m.equals("null")){
				m="";
			}
			if(n==null||n.equals("null")){
				n="";
			}
			if(a==null||a.equals("null")){
				a="";
			}
			guards_tx.setMorContent(m);
			guards_tx.setNoonContent(n);
			guards_tx.setAfternoonContent(a);
			guards_tx.setGds_id("1111");
			guards_tx.setModel("user");
			guards_tx.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
			guards_initViewData();
			if(dao == null){
				dao = new YyTxDao(getActivity());
			}
			dao.addYyTx(guards_tx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for analytics.
		MobclickAgent.onPageStart("SmallnoonTx");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SmallnoonTx");
	}
	
	
	/**
	 * The "type" extra selects the action; other values are ignored.
	 */
	class TXBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getExtras().getString("type");
			if(type.equals("tx_yunccf")){//同步云端成功
				try {
					// Clearing isYunc makes save() post and write locally; the dialog shown here
					// is closed by the request callback or by doTask when there is no network.
					isYunc=false;
					if(dialog!=null&&!dialog.isShowing())dialog.show();
					save();
					isUpdate=false;
					//开启闹钟服务
					Intent service = new Intent(getActivity(), AlarmService.class);
					getActivity().startService(service);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(type.equals("ondestroy")){
				// Offers saving only after edits; isUpdate is cleared first so a second broadcast
				// does not prompt again.
				if(isUpdate){
					isUpdate=false;
					new SaveDialog(getActivity()){
						public int saveData() {
							isYunc=false;
							save();
							Intent service = new Intent(getActivity(), AlarmService.class);
							getActivity().startService(service);
							return 1;
						};
						public int noSaveData() {
							return 0;
						};
					}.show();
				}
			}
		}
	}
	

}

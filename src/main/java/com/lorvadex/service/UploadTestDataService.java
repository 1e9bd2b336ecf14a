/*
 * Uploads locally stored readings that have not yet been sent, then records the server ids that
 * come back. Each start runs doTask, which takes the user id and token from the application's
 * login. When the device is online and a user is logged in, it builds a request with
 * getSaveRequestParamer and posts it through RequestTask. That builder also fills the usuals field
 * with the pending rows. The callback from getRefreshInter later hands the returned records to
 * save, which matches them against that same list and writes each row back through TestUsualDao,
 * so save only sees rows from the most recent build.
 */
package com.lorvadex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.entity.ResultTestData;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.entity.UploadTestData;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.JsonUtil;
import com.lorvadex.util.LogUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class UploadTestDataService extends Service {
	/**
	 * Holds the last request started, so that an upload still running is cancelled before a new
	 * one begins.
	 */
	private RequestTask task;
	/**
	 * "0000" marks that no user is logged in and blocks uploads; once a login sets it, the value
	 * stays even if the login later goes away.
	 */
	private String userid="0000";
	private String token;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Pending rows from the latest getSaveRequestParamer call; the list is replaced on every build
	 * and read again by save when the response arrives.
	 */
	private List<TestUsual> usuals=new ArrayList<TestUsual>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		doTask();
		// START_STICKY asks the system to restart the service after it is killed; doTask does not
		// read the intent, so a null intent on restart is never touched.
		return START_STICKY;
	}
	
	public void doTask(Object... params) {
		LogUtil.e("UploadTestDataService", "===========>doTask");
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			userid=LorvaDexApplication.getArtApplication().mLogin.getUserId(); 
			token= LorvaDexApplication.getArtApplication().mLogin.getToken();
		}
		if (MyMethod.hasInternet(this)) {//有网络
			// Uploads need both a real user id and a non-empty token; otherwise nothing is sent
			// and no message is shown.
			if(!"0000".equals(userid)&&!StringUtil.isNullOrEmpty(token)){
				HashMap<String, Object> reqMap = getSaveRequestParamer();
				// An empty map means there are no pending rows, so no request is made.
				if(reqMap != null && reqMap.size() > 0){
					// Only a task in the RUNNING state is cancelled; one that has already finished
					// is simply replaced.
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap,"POST",getRefreshInter(), new RequestUrl().UploadTestData());
					task.execute();
				}
			}
		} else {
			MyMethod.showToastNet(this);
		}
	}
	
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object object) {
				LogUtil.e("UploadTestDataService","===========getRefreshInter>"+object.toString());
				// A blank response is treated as a failed connection, and only a toast is shown.
				if (object.toString().trim().length() == 0) {
					MyMethod.showToast(UploadTestDataService.this,"连接失败");
				} else {
					try {
						ResultTestData result=JsonUtil.jsonToObj(object.toString(), ResultTestData.class);
						// Only errCode "0000" counts as success; any other code, or a parse error
						// caught below, leaves the local rows as they are.
						if ("0000".equals(result.getErrCode())) {//成功
							List<UploadTestData> datas=result.getData();
							if(datas!=null&&datas.size()>0){
								save(datas);
							}
						} 
					}catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Copies server ids onto the matching rows, then writes every row in usuals back, matched or
	 * not; num sums the values returned by dao.update and is only logged.
	 */
	private void save(List<UploadTestData> datas){
		TestUsualDao dao=new TestUsualDao(this);
		for (int i = 0; i < datas.size(); i++) {
			for (int j = 0; j < usuals.size(); j++) {
				LogUtil.e(this.getClass().getSimpleName(),datas.get(i).getUsualid() +"--->"+usuals.get(j).getUsual_id());
				// Rows are matched by usual id, and the break stops at the first row with that id.
				if(datas.get(i).getUsualid()==usuals.get(j).getUsual_id()){
					usuals.set(j, setUsual(usuals.get(j),datas.get(i))); 
					break;
				}
			}
		}
		int num=0;
		for (int j = 0; j < usuals.size(); j++) {
			num+=dao.update(usuals.get(j));
		}
		LogUtil.e(this.getClass().getSimpleName(),"num--->"+num);
	}
	
	/**
	 * Chooses the slot from periodType, then from period: periodType 0 always sets sleep_br
	 * whatever the period, while periodType 2 with period 3 sets afternoon_af. Any other
	 * combination leaves the row unchanged, and it is still returned.
	 */
	private TestUsual setUsual(TestUsual usual,UploadTestData data){
		switch (data.getPeriodType()) {
		case 0: //睡眠前
			usual.getSleep_br().setMid(data.getId());
			break;

		case 1: //早中晚前
			switch (data.getPeriod()) {
			case 1:
				usual.getMor_br().setMid(data.getId());
				break;
			case 2:
				usual.getNoon_br().setMid(data.getId());
				break;
			case 3:
				usual.getAfternoon_br().setMid(data.getId());
				break;

			default:
				break;
			}
			break;

		case 2: //早中晚后
			switch (data.getPeriod()) {
			case 1:
				usual.getMor_af().setMid(data.getId());
				break;
			case 2:
				usual.getNoon_af().setMid(data.getId());
				break;
			case 3:
				usual.getAfternoon_af().setMid(data.getId());
				break;

			default:
				break;
			}
			break;
			
		default:
			break;
		}
		return usual;
	}
	
	public HashMap<String, Object> getSaveRequestParamer() {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		TestUsualDao dao=new TestUsualDao(this);
		// Replaces the shared list, so save in the later callback works on exactly these rows.
		usuals=dao.queryNotUpload();
		if(usuals!=null&&usuals.size()>0){
			LogUtil.e(this.getClass().getSimpleName(),"usuals.size()--->"+usuals.size());
			reqMap.put("token", token);
			List<UploadTestData>datas=new ArrayList<UploadTestData>();
			// Each row expands into up to seven readings. The period and periodType pairs used
			// here are the same ones setUsual reads back, with the sleep slot sent as period 4 and
			// periodType 0.
			for(TestUsual usual:usuals){
				UploadTestData d1=getUploadTestData(usual.getMor_br(),1,1,usual.getUsual_id());
				UploadTestData d2=getUploadTestData(usual.getMor_af(),1,2,usual.getUsual_id());
				UploadTestData d3=getUploadTestData(usual.getNoon_br(),2,1,usual.getUsual_id());
				UploadTestData d4=getUploadTestData(usual.getNoon_af(),2,2,usual.getUsual_id());
				UploadTestData d5=getUploadTestData(usual.getAfternoon_br(),3,1,usual.getUsual_id());
				UploadTestData d6=getUploadTestData(usual.getAfternoon_af(),3,2,usual.getUsual_id());
				UploadTestData d7=getUploadTestData(usual.getSleep_br(),4,0,usual.getUsual_id());
				if(d1!=null){
					datas.add(d1);
				}
				if(d2!=null){
					datas.add(d2);
				}
				if(d3!=null){
					datas.add(d3);
				}
				if(d4!=null){
					datas.add(d4);
				}
				if(d5!=null){
					datas.add(d5);
				}
				if(d6!=null){
					datas.add(d6);
				}
				if(d7!=null){
					datas.add(d7);
				}
			}
			String json=JsonUtil.objTojson(datas); 
			// Removes from the JSON text every empty id field that is followed by a comma, so
			// those readings are sent without an id.
			json=json.replace("\"id\":\"\",", "");
			reqMap.put("gluList", json);
			return reqMap;
		}
		return reqMap;
	}
	
	/**
	 * Returns null for a missing slot or for one whose insight_id is not positive, so such slots
	 * are left out of the upload.
	 */
	private UploadTestData getUploadTestData(TestInsight insight,int period,int periodType,int usualid){
		if(insight!=null&&insight.getInsight_id()>0){
			String time=sdf.format(new Date(insight.getTestTime()));
			UploadTestData data=new UploadTestData();
			data.setDevice(insight.getDevice()); 
			data.setDiet(insight.getDiet()); 
			data.setMemo(insight.getError()); 
			data.setValue(insight.getValue()); 
			data.setMeds(insight.getPharmacy());
			data.setMovement(insight.getSports()); 
			// The sdf pattern puts one space between date and time, so index 0 holds the date and
			// index 1 holds the HH:mm time.
			data.setCurrDate(time.split(" ")[0]); //日期EX:(2013-08-01)
			data.setCurrTimes(time.split(" ")[1]); //时间EX:(11:00)
			data.setPeriod(period); /*1 早|2 中|3 晚|4 睡*/ 
			data.setPeriodType(periodType); /*0 睡前|1 饭前|2 饭后*/
			data.setUsualid(usualid); 
			return data;
		}
		return null;
	}
}

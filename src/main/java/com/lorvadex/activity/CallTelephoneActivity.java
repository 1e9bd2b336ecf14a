/*
 * Shows the logged-in user's contacts in a grid, loaded from the local database and refreshed by a
 * cloud sync, with an add-contact tile always last. The static list con_data is shared by the grid
 * adapter, the sync callback and the result handler. Each rebuild clears it, fills it, then
 * appends the add tile. doTask uploads locally stored contacts with the login token through a
 * RequestTask. The callback from getRefreshInter replaces the list with the server's contacts and
 * saves them to the database, while a six-second TimeCount closes the loading dialog if no reply
 * comes.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.adapter.CalltelAdapter;
import com.lorvadex.db.DBManager;
import com.lorvadex.entity.Contact;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;
import com.lorvadex.view.CreateLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机拨号界面
 */
public class CallTelephoneActivity extends BaseActivity {

	private GridView calltel_gridv;
	private LinearLayout yun_linear;
	/**
	 * Static, so the list outlives the activity and is shared by every instance. The adapter is
	 * built on this same list, so clearing it also empties the grid's source until setAdapterData
	 * runs.
	 */
	public static List<Contact> con_data = new ArrayList<Contact>(); // 联系人model
	public static final int RESULT = 15; // 返回码
	private CalltelAdapter calltelAdapter;
	private RequestTask task;
	private Map<String, Object> reqMap;
	private DBManager db;// 数据库操作类
	
	/**
	 * Set true just before a request runs and reset to false in the callback. While it is true,
	 * doTask shows the network toast instead of sending again.
	 */
	private static boolean isAccessNet = false;
	
	/**** 进度框 ***/
	private Dialog progressDialog;
	/**
	 * Created by the first doTask that shows the dialog; later calls cancel and restart the same
	 * timer, so one countdown runs at a time.
	 */
	TimeCount tc;

	/**** 进度框超时 *****/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Dismisses only a dialog still showing, so a slow reply closes the dialog after six
			// seconds while its callback can still update the list later.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calltel);
		LorvaDexApplication artApplication = LorvaDexApplication
				.getArtApplication();
		// doTask clears and refills this app-wide shared map for each request.
		reqMap = artApplication.getMap();// 获取整个APP的公共Map
		initview();
		 
		if (progressDialog == null) {
			// 进度条dialog
			progressDialog = CreateLoadingDialog.createLoadingDialog1(
					CallTelephoneActivity.this, "云数据同步中");
		}
		yun_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LorvaDexApplication.getArtApplication().mLogin != null) {

					doTask();
				} else {
					MyMethod.showToast(CallTelephoneActivity.this, "您未登录，请登录！");
				}

			}
		});

		
		// The static list may still hold entries from an earlier instance, so it is emptied first.
		con_data.clear();
		// 如果是登陆用户
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			// The request runs asynchronously, so the database rows loaded below fill the grid
			// first and the callback replaces them later.
			doTask();
		}
	
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			if (LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
				
				
				if (db == null)
					db = new DBManager(this);
				// 查询表中的数据
				List<Contact> list_cons = db.selectContacts(); 
				// A null or empty result leaves only the add tile in the grid.
				if (list_cons != null && list_cons.size() > 0)
					con_data.addAll(list_cons);
			} else {
				MyMethod.showToast(this, "您未登录，请登录！");
			}
		} else {
			MyMethod.showToast(this, "您未登录，请登录！");
		}

		// The add tile goes last; the item click finds it by its name, not its position.
		Contact con = new Contact();
		con.setHeadurl(""); // 图片
		con.setName("添加联系人");
		con.setTelephone_num("2243423"); // 电话号码
		con_data.add(con);
		
		
		
		
		calltelAdapter = new CalltelAdapter(this, con_data, this);
		calltel_gridv.setAdapter(calltelAdapter);
		calltel_gridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the add tile is handled; clicks on other tiles do nothing here.
				if (con_data.get(arg2).getName().trim()
						.equals("添加联系人")) {

					if (LorvaDexApplication.getArtApplication().mLogin != null) {
						Intent addcon = new Intent(CallTelephoneActivity.this,
								AddContactActivity.class);
						// On return, onActivityResult reloads the list from the database.
						startActivityForResult(addcon, AddContactActivity.RESULT);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					} else {
						MyMethod.showToast(CallTelephoneActivity.this,
								"您未登录，请登录！");
					}
				}
			}
		});

	}

	/**
	 * 初始化
	 */
	private void initview() {
		calltel_gridv = (GridView) findViewById(R.id.calltel_gridv); // 电话列表
		yun_linear = (LinearLayout) findViewById(R.id.yun_linear); // 云数据同步按钮
	}

	@Override
	public void doTask(Object... objects) {
		
		if (MyMethod.hasInternet(CallTelephoneActivity.this) && !isAccessNet) {// 网络可用后才进行联网验证
			if (reqMap == null)
				reqMap = new HashMap<String, Object>();
			// Clearing drops keys from earlier requests, such as an old contactList when the
			// database now returns an empty array.
			reqMap.clear();
			// 上传本地联系人并同步云端联系人
			try {
				reqMap.put("token",
						LorvaDexApplication.getArtApplication().mLogin
								.getToken());
				DBManager dao = new DBManager(CallTelephoneActivity.this);
				JSONArray ja = dao.selectyuncContacts();
				// With no local rows, contactList is left out and only the token is sent.
				if (ja.length() > 0) {
					reqMap.put("contactList", ja.toString());
				}
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING)
					task.cancel(true); // 中断进程
				task = new RequestTask(reqMap, "JSON", getRefreshInter(),
						new RequestUrl().batUploadFace());
				// The flag is set before execute, so a second tap is refused until the callback
				// resets it.
				isAccessNet = true;
				task.execute();
				if (progressDialog != null && !progressDialog.isShowing()) {

					progressDialog.show();

					// 6000 ms in total, ticking every 1000 ms.
					if (tc == null)
						tc = new TimeCount(1000 * 6, 1000);
					else
						tc.cancel();
					tc.start();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			MyMethod.showToastNet(CallTelephoneActivity.this);
		}
		
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object result) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				isAccessNet = false;
				// An empty reply is treated as a failed connection.
				if (result.toString().trim().equals("")) {

					MyMethod.showToast(CallTelephoneActivity.this, "连接失败");

				} else {
					try {
						
						JSONObject jobj = new JSONObject(result.toString());

						JSONArray jna = jobj.getJSONArray("data");

						// A missing or empty data array leaves both the grid and the database
						// unchanged.
						if (jna != null && jna.length() > 0) {
							JSONObject jj;
							Contact contact;
							String face;
							con_data.clear();
							List<Contact> list_temp_data = new ArrayList<Contact>();
							for (int i = 0; i < jna.length(); i++) {
								jj = jna.getJSONObject(i);

								contact = new Contact();
								contact.setMid(jj.getString("id"));
								contact.setName(jj.getString("name"));
								// Every contact received from the server gets remark "3".
								contact.setRemark("3");
								contact.setTelephone_num(jj.getString("phone"));
								face = "";
								// The face value is kept only if it is non-blank after trimming;
								// for example "  " is stored as "".
								if (jj.getString("face").trim().length() != 0) {
									face = jj.getString("face");
								}
								contact.setHeadurl(face);

								list_temp_data.add(contact);

							}
							// Server contacts come first, then the add tile, the same order
							// onCreate builds.
							con_data.addAll(list_temp_data);
							Contact con = new Contact();
							con.setHeadurl(""); // 图片
							con.setName("添加联系人");
							con.setTelephone_num("2243423"); // 电话号码
							con_data.add(con);

							calltelAdapter.setAdapterData(con_data);
							// 更新数据库联系人
							if (db == null)
								db = new DBManager(CallTelephoneActivity.this);
							// Only the server contacts are saved; the add tile is not stored.
							db.addContacts(list_temp_data);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	/*
	 * 返回本界面后重新加载数据库中的联系人
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every return, whatever the requestCode or resultCode, and rebuilds the list
		// from the database.
		con_data.clear();
		// 如果是登陆用户
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			if (LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
				DBManager db = new DBManager(CallTelephoneActivity.this);
				List<Contact> list_cons = db.selectContacts(); // 查询表中的数据
				con_data.addAll(list_cons);
			}
		}

		Contact con = new Contact();
		con.setHeadurl(""); // 图片
		con.setName("添加联系人");
		con.setTelephone_num("2243423"); // 电话号码
		con_data.add(con);
		calltelAdapter.setAdapterData(con_data);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
		// Emptying the static list on leave means the next instance starts from its own load.
		con_data.clear();
		CallTelephoneActivity.this.finish();
	
	}
}

/*
 * Lists the contacts for the guarded person whose id arrives as the intent extra "id", keeping a
 * copy in GdsContactDao. onCreate shows the stored rows first, then POSTs cust_view with custodyId
 * and token; the callback builds Contact objects from the "data" array, saves them under gid,
 * keeps them in list_temp_data, and calls initData to show them. Tapping yun shows a loading
 * dialog and syncs again. add_lianxir opens AddContactActivity, and returning from it or from
 * ContactEditActivity reloads from the database. The ListView's height is set to the sum of its
 * rows so every row is shown.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.adapter.GdsAddtelAdapter;
import com.lorvadex.db.DBManager;
import com.lorvadex.db.GdsContactDao;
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

public class GdsAddtelActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int RESULT = 23;

	private RequestTask task;
	/**
	 * Static and shared by all instances; set before a request and cleared only in the callback.
	 */
	private static boolean isAccessNet = false;

	private GdsAddtelAdapter gdsAddtelAdapter;
	private RelativeLayout add_lianxir;
	private List<Contact> data_list;
	private Map<String, Object> reqMap;
	private LinearLayout yun;// 同步状态

	private Dialog progressDialog;
	private GdsContactDao dao;
	private DBManager db;
	private ListView gdsaddtel_lv;

	private String gid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data_list = new ArrayList<Contact>();
		setContentView(R.layout.gdsaddtel);
		// The activity must be started with extras; otherwise getExtras returns null and onCreate
		// throws here.
		gid=this.getIntent().getExtras().getString("id");
		// initView must run before initData, which uses the adapter it creates; doTask runs last
		// so stored rows appear before the server answers.
		initView();
		initData();
		doTask();
	}

	/**
	 * The last server result; while it is not empty, initData shows it instead of reading the
	 * database.
	 */
	List<Contact> list_temp_data = new ArrayList<Contact>();

	public void initData() {
		if(dao==null){
			dao = new GdsContactDao(this);
		}
		data_list.clear();
		if(list_temp_data.size()>0){
			data_list.addAll(list_temp_data);
		}else{
			// This replaces the data_list reference with the DAO's list, so the adapter is given
			// the new list through setListData below.
			data_list = dao.selectContacts(gid);
		}
		// A null result from the DAO becomes an empty list, so the adapter and height code never
		// see null.
		if (data_list == null) {
			data_list = new ArrayList<Contact>();
		}
		gdsAddtelAdapter.setListData(data_list);
		setListViewHeightBasedOnChildren(gdsaddtel_lv);
	}

	public void initView() {
		if (progressDialog == null) {
			progressDialog = CreateLoadingDialog.createLoadingDialog1(
					GdsAddtelActivity.this, "云数据同步中");
		}
		gdsaddtel_lv = (ListView) findViewById(R.id.gdsaddtel_lv);
		yun = (LinearLayout) findViewById(R.id.yun);
		yun.setOnClickListener(GdsAddtelActivity.this);
		add_lianxir = (RelativeLayout) findViewById(R.id.add_lianxir);
		add_lianxir.setOnClickListener(this);
		// The adapter starts with the still-empty data_list; initData gives it the real rows.
		gdsAddtelAdapter = new GdsAddtelAdapter(this, GdsAddtelActivity.this,
				data_list, gid);
		gdsaddtel_lv.setAdapter(gdsAddtelAdapter);

		gdsaddtel_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				   
			}
		});
		setListViewHeightBasedOnChildren(gdsaddtel_lv);

	}

	@Override
	public void doTask(Object... obj) {
		if (MyMethod.hasInternet(GdsAddtelActivity.this)) {
			if (!isAccessNet) {
				if (reqMap == null) {
					reqMap = new HashMap<String, Object>();
				}
				MyMethod.LOGCAT(getClass(), String.valueOf(getIntent().getStringExtra("id")));
				// Sends the same extra that gid was read from.
				reqMap.put("custodyId", getIntent().getStringExtra("id"));
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
				isAccessNet = true;
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap, "POST",
						getRefreshInter(), new RequestUrl().cust_view());
				task.execute();
				
			}
		} else if (progressDialog.isShowing()) {
			// A sync tap sends nothing offline, so no callback will close its dialog.
			progressDialog.dismiss();
			MyMethod.showToastNet(GdsAddtelActivity.this);
		}
	}

	// 联系人返回数据
	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object result) {

				MyMethod.LOGCAT(getClass(), result.toString());
				// The dialog is closed for every response, since a sync tap leaves it showing
				// until the answer arrives.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				isAccessNet = false;
				if (result.toString().trim().length() == 0) {
					MyMethod.showToast(GdsAddtelActivity.this, "连接失败");
					// RESULT_OK is set even when the connection failed.
					setResult(RESULT_OK);
				} else {

					try {
						JSONObject job = new JSONObject(result.toString());
							JSONArray jna = job.getJSONArray("data");
							Contact contact = new Contact();
							// If the array is empty, list_temp_data and the database stay as they
							// were, and initData shows the earlier data; a missing "data" key
							// throws and is caught below.
							if (jna != null && jna.length() > 0) {
								JSONObject jj = null;
								list_temp_data.clear();
								for (int i = 0; i < jna.length(); i++) {
									jj = jna.getJSONObject(i);
									String face="";
									contact = new Contact();
									contact.setMid(jj.getString("id"));
									contact.setName(jj.getString("name"));
									contact.setRemark("3");
									contact.setTelephone_num(jj.getString("phone"));
									// A blank face stays ""; otherwise the value is kept exactly
									// as received, without trimming.
									if(jj.getString("face").trim().length()!=0){
										face=jj.getString("face");
									}
									contact.setHeadurl(face);
									list_temp_data.add(contact);
								}
								if (dao == null) {
									dao = new GdsContactDao(GdsAddtelActivity.this);
								}
								// Saves the server rows under gid, so the database matches what
								// initData is about to show.
								dao.addContactsGds(list_temp_data,gid);
							}
							initData();
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.yun:
			// Ignored while the dialog is showing, so repeated taps cannot start overlapping
			// syncs.
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
				doTask();
			}
			break;

		case R.id.add_lianxir:
			Intent gIntent = new Intent(GdsAddtelActivity.this, AddContactActivity.class);
			// Passes the guarded person's id to the add screen under the key "gds_id".
			gIntent.putExtra("gds_id", getIntent().getExtras().getString("id"));
			startActivityForResult(gIntent, AddContactActivity.RESULT);
			overridePendingTransition(R.anim.slide_in_right,   
					R.anim.slide_out_left);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both request codes fall through to the same reload, and resultCode is not checked.
		case AddContactActivity.RESULT:// AddContactActivity
		case ContactEditActivity.RESULT:
			if(dao==null){
				dao=new GdsContactDao(GdsAddtelActivity.this);
			}
			data_list.clear();
			// Reads from the database, while list_temp_data keeps the older server result that a
			// later initData would prefer.
			data_list=dao.selectContacts(this.getIntent().getExtras().getString("id"));
			gdsAddtelAdapter.setListData(data_list);
			setListViewHeightBasedOnChildren(gdsaddtel_lv);
		}
	}

	/**
	 * listView 高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		GdsAddtelAdapter listAdapter = (GdsAddtelAdapter) listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// getView is called with a null convertView, so a new row view is built and measured
			// for each item.
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()
				// 返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 4 = 308 px; with no
			// rows the height is one divider.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() + 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

}

/*
 * Shows the stored wards from the local table at once, then asks the server for the current list;
 * on success it stores that list and rebuilds the view. Every rebuild goes through loadList, which
 * also keeps the shared chosen ward pointing at a row of the new list. The last row is always a
 * placeholder that opens the add screen, and returning from that screen reloads from the database.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.adapter.GuardsAdapter;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.entity.Login;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wards of the logged-in guardian, with an add row last. Choosing a ward leaves it in
 * GuardianshipFragment.con; the list is refreshed from gdsViewMy when online.
 */
public class GdsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Nickname of the placeholder Login appended as the last row; that Login has no user id.
	 */
	private static final String ADD = "添加被监护者";

	private ListView listView;
	private GuardsAdapter adapter;
	private List<Login> data;
	private GuardsDao dao;
	private String mid;
	private RequestTask task;
	private Map<String, Object> reqMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdslist);
		mid = getIntent().getStringExtra("mid");
		// Defaults to "0" when the caller passes no mid; the adapter gets it with every data set.
		if (mid == null) mid = "0";
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dao = new GuardsDao(this);
		listView = (ListView) findViewById(R.id.gds_list);
		data = loadList();
		adapter = new GuardsAdapter(data, this, mid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		doTask();
	}

	/** The stored wards plus the add row. The shown ward follows the list: the same ward, else the first one, else none. */
	private List<Login> loadList() {
		List<Login> list = dao.selectContacts();
		Login con = GuardianshipFragment.con;
		Login chosen = null;
		// Prefers the row whose user id matches the current choice, so a refreshed list keeps the
		// same ward; with no break, the last match wins.
		for (Login l : list) {
			if (con != null && l.getUserId().equals(con.getUserId())) chosen = l;
		}
		// Otherwise the first row marked first="true" is taken, since chosen is no longer null
		// after it; for example, rows A, B(true) and C(true) with no current choice pick B.
		for (Login l : list) {
			if (chosen == null && "true".equals(l.getFirst())) chosen = l;
		}
		if (chosen == null && list.size() > 0) chosen = list.get(0);
		// Set before the placeholder is appended, so the placeholder can never become the chosen
		// ward; it is null when the table is empty.
		GuardianshipFragment.con = chosen;
		Login add = new Login();
		add.setNickname(ADD);
		list.add(add);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Login l = data.get(position);
		// The last position is always the placeholder that loadList adds.
		if (position == data.size() - 1) {
			startActivityForResult(new Intent(this, GdsAddGuardsActivity.class), GdsAddGuardsActivity.RESULT);
		} else {
			GuardianshipFragment.con = l;
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads for any result code from the add screen, including a cancel.
		if (requestCode == GdsAddGuardsActivity.RESULT) {
			data = loadList();
			adapter.setData(data, mid);
		}
	}

	@Override
	public void doTask(Object... params) {
		if (LorvaDexApplication.mLogin == null || !MyMethod.hasInternet(this)) return;
		reqMap = new HashMap<String, Object>();
		reqMap.put("token", LorvaDexApplication.mLogin.getToken());
		// Unlike the edit screens, a new refresh here cancels the running one instead of being
		// dropped.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().gdsViewMy());
		task.execute();
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object result) {
				if (result.toString().trim().length() == 0) {
					MyMethod.showToast(GdsListActivity.this, "连接失败");
					return;
				}
				try {
					JSONObject job = new JSONObject(result.toString());
					// A failing errCode keeps the local list without any message.
					if (!job.getString("errCode").equals("0000")) return;
					// Items as getFirst's data: id, name, phone, face, sn, first.
					JSONArray ja = job.getJSONArray("data");
					List<Login> list = new ArrayList<Login>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Login l = new Login();
						l.setUserId(jo.getString("id"));
						l.setNickname(text(jo, "name"));
						l.setUname(text(jo, "phone"));
						l.setFace(text(jo, "face"));
						l.setSn(text(jo, "sn"));
						l.setFirst(text(jo, "first"));
						// Every row from this request is tagged with remark "3" before it is
						// stored.
						l.setRemark("3");
						list.add(l);
					}
					// loadList then reads the table, not this list, so what is shown is whatever
					// addContacts leaves stored.
					dao.addContacts(list);
					data = loadList();
					adapter.setData(data, mid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private static String text(JSONObject jo, String key) {
		// Missing keys become empty strings, and so does the text "null", which optString returns
		// for a JSON null; for example, {"face":null} gives "".
		String s = jo.optString(key, "");
		return s.equals("null") ? "" : s;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

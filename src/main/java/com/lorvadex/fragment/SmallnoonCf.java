/*
 * Shows the user's own prescription and one set by a guardian, fetches both from the server and
 * keeps the own one in a local database. initView renders the cached row from MyCFDao and starts a
 * fetch. The reply handler built by getRefreshInter either hands guardian data to showGuardianCF
 * and saves the raw reply in preferences, or refreshes cf, redraws it and inserts or updates the
 * row. Tapping the own text opens CFEditActivity, and onActivityResult reloads from the database.
 * A broadcast of type cf_yunccf shows the loading dialog and fetches again.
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
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.activity.CFEditActivity;
import com.lorvadex.db.MyCFDao;
import com.lorvadex.entity.MyCF;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.SharedPreferencesUtil;
import com.lorvadex.view.CreateLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmallnoonCf extends Fragment implements View.OnClickListener {

	private TextView yyalarm_name;
	private TextView yyalarm_name_my;
	private TextView my_cf_tv;
	private RequestTask task;
	private Map<String, Object> reqMap;
	/**
	 * Static busy flag. doTask sets it before starting a request, and the reply callback clears it
	 * first thing. While it is set, doTask does nothing in any instance.
	 */
	private static boolean isAccessNet = false;
	public static boolean isResult = false;

	private SharedPreferencesUtil spUtil;
	private MyCFDao dao;
	/**
	 * Null means no row exists yet, so the next own-prescription reply inserts a row instead of
	 * updating one.
	 */
	private MyCF cf;

	/**
	 * Created on first use in showGuardianCF and then reused, so fields not overwritten keep their
	 * earlier values.
	 */
	private MyCF gruecf;
	/**
	 * Tells the reply callback which request the reply belongs to. doTask sets it per request, and
	 * the callback clears it before acting.
	 */
	private boolean isGrue = false;
	/**
	 * Static HTML of the last rendered prescription, overwritten by every render path. A path that
	 * fails while building it leaves the previous text in place.
	 */
	public static String str = "";
	/** 提示信息 **/
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown only by the broadcast receiver, and dismissed in the reply callback.
		dialog = CreateLoadingDialog.createLoadingDialog1(getActivity(),
				"云数据同步中...");

		// Registered on the activity, so onDestroy must unregister it while getActivity() still
		// returns that activity.
		cfReceiver = new CFBroadcastReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.fragment.smallnooncf");
		getActivity().registerReceiver(cfReceiver, iFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cfReceiver != null) {
			getActivity().unregisterReceiver(cfReceiver);
		}
	}

	@Override
	public void onClick(View view) {
		view.setEnabled(false);
		switch (view.getId()) {
		case R.id.yyalarm_name:
			Intent intent = new Intent(getActivity(), CFEditActivity.class);
			// The reply ignores the request code: onActivityResult reloads from the database
			// whatever the codes are.
			startActivityForResult(intent, CFEditActivity.RESULT);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
		view.setEnabled(true);
	}

	/**
	 * 联网
	 */
	public void doTask(Object... obj) {
		if (MyMethod.hasInternet(getActivity())) {
			if ((!isAccessNet)) {
				if (reqMap == null) {
					reqMap = new HashMap<String, Object>();
				}
				// onCreateView points reqMap at the map the application returns, and clear()
				// empties that map so the request carries only the token.
				reqMap.clear();
				reqMap.put("token",
						LorvaDexApplication.getArtApplication().mLogin
								.getToken());
				// The flag is set before the old task is cancelled and the new one created, so a
				// re-entrant call in between is turned away.
				isAccessNet = true;
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				// Any argument fetches the guardian-set prescription and sets isGrue, which sends
				// the reply to showGuardianCF. No argument fetches the user's own prescription and clears
				// isGrue, which a failed guardian fetch leaves set.
				if (obj.length > 0) {
					task = new RequestTask(reqMap, "POST", getRefreshInter(),
							new RequestUrl().selectDocCF());
					isGrue = true;
				} else {
					isGrue = false;

					task = new RequestTask(reqMap, "POST", getRefreshInter(),
							new RequestUrl().selectMyCF());
				}
				// The reply reaches the RefreshInter from getRefreshInter, which chooses its
				// branch from isGrue as set just above.
				task.execute();
			}
		} else {
			// Reached only when offline; the same check is repeated before the toast.
			if (!MyMethod.hasInternet(getActivity())) {
				MyMethod.showToastNet(getActivity());
			}
		}
	}

	/**
	 * Reads a reply whose errCode is "0000" into gruecf and shows it in the guardian text view. A
	 * failure in the owner block only skips the label. A null or empty input skips parsing, so the
	 * earlier gruecf values are rendered again.
	 */
	public void showGuardianCF(String jsonData) {

		if (gruecf == null) {
			gruecf = new MyCF();
		}
		try {
			if (jsonData != null && !jsonData.equals("")) {
				JSONObject job = new JSONObject(jsonData);
				String errCode = job.getString("errCode");
				if (errCode.equals("0000")) {
					JSONObject joj = job.getJSONObject("data");
					if (joj == null) {
						return;
					}

					try {
						JSONObject joj_doc = joj.getJSONObject("owner");
						String docName = joj_doc.get("nickName").toString();
						docName = joj_doc.get("username").toString();
						if (docName != null && !docName.equals(null)
								&& !docName.equals("null")
								&& !docName.equals("")) {
							my_cf_tv.setText("来自监护者设置的处方");
						} else {
							my_cf_tv.setText("来自监护者设置的处方");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					gruecf.setStart_date(joj.getString("startDate"));
					gruecf.setEnd_date(joj.getString("endDate"));
					if (jsonData.trim().equals("&&")) {
						gruecf.setContent(joj.getString(""));
					} else {
						gruecf.setContent(joj.getString("content"));
					}
					gruecf.setMid(joj.getString("id"));
					gruecf.setUid(LorvaDexApplication
							.getArtApplication().mLogin.getUserId());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (gruecf.getContent().split("&&").length > 1) {
				// For example, content "A&&B" with dates S and E gives "<div>S至E</div>A<p>B</p>".
				// Content "A" gives "<div>S至E</div>A". Only the first two parts are used. Null
				// content throws here, and the empty catch leaves str unchanged.
				str = "<div>" + gruecf.getStart_date()
						+ "至"
						+ gruecf.getEnd_date() + "</div>"
						+ gruecf.getContent().split("&&")[0] + "<p>"
						+ gruecf.getContent().split("&&")[1]
						+ "</p>";
			} else {
				str = "<div>" + gruecf.getStart_date()
						+ "至"
						+ gruecf.getEnd_date()
						+ "</div>" + gruecf.getContent();
			}
		} catch (Exception e) {
		}

		// Runs even when parsing failed, so the last rendered str is shown again.
		yyalarm_name_my.setText(Html.fromHtml(str));

	}

	/**
	 * 网络返回信息
	 */
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override
			public void callback(Object obj) {
				// Cleared before anything can throw, so a bad reply does not block later requests.
				isAccessNet = false;
				MyMethod.LOGCAT(getClass(), obj.toString());
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A blank reply shows the toast, and isGrue stays as doTask set it.
				if (obj.toString().trim().length() == 0) {
					MyMethod.showToast(
							LorvaDexApplication.getArtApplication(), "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(obj.toString());
						String errCode = job.getString("errCode");
						if (errCode.equals("0000")) {
							JSONObject joj = null;
							try {
								joj = job.getJSONObject("data");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A reply without data redraws nothing; only the guardian flag is
							// cleared.
							if (joj == null) {
								if (isGrue) {
									isGrue = false;
								}

							} else {
								boolean isAdd = false;
								if (isGrue) {
									isGrue = false;
									// showGuardianCF parses the whole reply again. The raw reply
									// is saved under "gruecf" plus the user id; for example, user
									// 42 gives the key "gruecf42".
									showGuardianCF(obj.toString());
									spUtil.saveString(
											"gruecf"
													+ LorvaDexApplication.getArtApplication().mLogin
															.getUserId(),
											obj.toString());
								} else {
									// isAdd records whether the row is new, so the database step
									// below inserts it instead of updating it.
									if (cf == null) {
										isAdd = true;
										cf = new MyCF();
									}
									cf.setStart_date(joj
											.getString("startDate"));
									cf.setEnd_date(joj.getString("endDate"));
									cf.setContent(joj.getString("content"));
									cf.setMid(joj.getString("id"));
									cf.setUid(LorvaDexApplication
											.getArtApplication().mLogin
											.getUserId());
									try {
										// Same rendering rule as in showGuardianCF: the first two "&&"
										// parts, or the whole content when there is no separator.
										if (cf.getContent()
												.contains("&&")) {
											if (cf.getContent()
													.split("&&").length > 1) {
												str = "<div>"
														+ cf.getStart_date()
														+ "至"
														+ cf.getEnd_date()
														+ "</div>"
														+ cf.getContent()
																.split("&&")[0]
														+ "<p>"
														+ cf.getContent()
																.split("&&")[1]
														+ "</p>";
											} else {
												str = "<div>"
														+ cf.getStart_date()
														+ "至"
														+ cf.getEnd_date()
														+ "</div>"
														+ cf.getContent();
											}
										} else {
											str = "<div>"
													+ cf.getStart_date()
													+ "至"
													+ cf.getEnd_date()
													+ "</div>"
													+ cf.getContent();
										}
									} catch (Exception e) {
									}
									// Runs even when building str failed, so the previous text is
									// shown again while the database still gets the new values.
									yyalarm_name.setText(Html.fromHtml(str));
									if (dao == null) {
										dao = new MyCFDao(getActivity());
									}
									if (isAdd) {
										dao.addContact(cf);
									} else {
										dao.updateContact(cf);
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The map that doTask later clears and refills with the token.
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		dao = new MyCFDao(getActivity());
		spUtil = new SharedPreferencesUtil(getActivity());

		View view = inflater.inflate(R.layout.smallnooner, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		yyalarm_name = (TextView) view.findViewById(R.id.yyalarm_name);
		yyalarm_name_my = (TextView) view.findViewById(R.id.yyalarm_name_my);
		my_cf_tv = (TextView) view.findViewById(R.id.my_cf_tv);
		// The fetch starts before cf is read from the database. Whether the reply inserts or
		// updates depends on cf when the reply arrives.
		doTask();
		yyalarm_name.setOnClickListener(this);
		if (dao == null) {
			dao = new MyCFDao(getActivity());

		}
		cf = dao.selectMyCF(LorvaDexApplication.getArtApplication().mLogin
				.getUserId());
		try {
			if (cf != null) {
				if (cf.getContent().split("&&").length > 1) {
					str = "<div>" + cf.getStart_date() + "至"
							+ cf.getEnd_date() + "</div>"
							+ cf.getContent().split("&&")[0] + "<p>"
							+ cf.getContent().split("&&")[1] + "</p>";
				} else {
					str = "<div>" + cf.getStart_date() + "至"
							+ cf.getEnd_date() + "</div>" + cf.getContent();
				}
				yyalarm_name.setText(Html.fromHtml(str));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the database on every result, because CFEditActivity's edits are expected
		// there.
		super.onActivityResult(requestCode, resultCode, data);
		if (dao == null) {
			dao = new MyCFDao(getActivity());
		}
		try {
			cf = dao.selectMyCF(LorvaDexApplication.getArtApplication().mLogin
					.getUserId());
			if (cf != null) {
				if (cf.getContent().contains("&&")) {
					if (cf.getContent().split("&&").length > 1) {
						str = "<div>" + cf.getStart_date() + "至"
								+ cf.getEnd_date() + "</div>"
								+ cf.getContent().split("&&")[0] + "<p>"
								+ cf.getContent().split("&&")[1] + "</p>";
						yyalarm_name.setText(Html.fromHtml(str));
					} else {
						str = "<div>" + cf.getStart_date() + "至"
								+ cf.getEnd_date() + "</div>" + cf.getContent();
						yyalarm_name.setText(Html.fromHtml(str));
					}
				} else {
					str = "<div>" + cf.getStart_date() + "至"
							+ cf.getEnd_date() + "</div>" + cf.getContent();
					yyalarm_name.setText(Html.fromHtml(str));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SmallnoonCf");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SmallnoonCf");
	}

	private CFBroadcastReceiver cfReceiver;

	/**
	 * Only type cf_yunccf triggers a sync. If a request is already running, doTask does nothing,
	 * and the dialog stays up until that request's reply dismisses it.
	 */
	class CFBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getExtras().getString("type");
			if (result.equals("cf_yunccf")) {
				dialog.show();
				doTask();
			}
		}
	}

}

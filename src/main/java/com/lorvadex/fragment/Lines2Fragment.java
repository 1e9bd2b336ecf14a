/*
 * Shows one calendar month of daily readings as a horizontally scrolling chart, with a row of
 * day-number cells above a DrawChart1 view. The Calendar field cal is the shared month cursor: the
 * arrow buttons and the month dialog move it, then call initData to rebuild from the local
 * TestUsualDao and doTask to fetch the same month from the server. When the network reply arrives,
 * userData parses it and saves each day's record through the DAO, and initData then redraws. A
 * pinch gesture changes the shared cell width in para and rebuilds the day cells and chart. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, also triggers a redraw, and
 * the share button posts a screenshot.
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.contants.YtbContants;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.dialog.DateDialog4;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.DateDialog;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.ShareFunc;
import com.lorvadex.view.DrawChart1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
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

@SuppressLint("NewApi")
public class Lines2Fragment extends Fragment {
	private LinearLayout add_linear;
	private HorizontalScrollView horscr;

	/**
	 * Its layout params are replaced by para on every zoom step, so it always has the same width
	 * as one day cell.
	 */
	private RelativeLayout first_lines; // 第一条线
																		// 用于取得x值

	private SimpleDateFormat format;

	/**
	 * Shared by every day cell and by first_lines, so a single change to para.width resizes all of
	 * them on the next rebuild. Its width starts at kaka_40_dip in pixels and is later set by
	 * ZoomListenter.
	 */
	private LinearLayout.LayoutParams para;

	/**
	 * The month being shown. It is changed in place by navigation, and doTask and initData both
	 * read its year, month and month length, so they always cover the same month.
	 */
	private Calendar cal;// 点击上一页，下一页用到的calendar

	private  static String date;

	/**
	 * Exactly one entry per day of the month, built by initData and handed to DrawChart1. Days
	 * without a record get an empty TestUsual that carries only its date.
	 */
	private List<TestUsual> list;// 数据
	private TestUsualDao dao;
	/**
	 * Raw records for the month: first from the DAO, then replaced by the parsed server reply in
	 * tableresult.
	 */
	private List<TestUsual> list_data;

	private LayoutInflater mInflater;
	public FrameLayout frame;
	/**
	 * Static, so the current chart instance outlives this fragment until onDestroy clears it.
	 */
	public static DrawChart1 dc;

	private SimpleDateFormat format1;
	private SimpleDateFormat format3;

	private TextView tishi_tv;

	private RelativeLayout re_left, re_right;
	private LinearLayout fra_lin;
	private FrameLayout frame_linear;
	private LinearLayout lin_lay;
	private String model;

	/**
	 * Set while a request is in flight so doTask starts no second request. The callback clears it
	 * before it checks the result.
	 */
	private boolean isAccessNet = false;

	LinearLayout linear_line;// 线linear

	private TextView lines_mounth;
	private LinearLayout linearl_share, lines_fra;
	public static DateChangeInter inter;

	private LinearLayout share_linear_view;

	private RelativeLayout setup_relati, view_relati;

	private RequestTask task;
	private Map<String, Object> reqMap;

	/**
	 * Used only in onActivityResult to route share authorization results back to their SSO
	 * handler.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. The static chart flag and dc are reset here so
		// that a later fragment does not reuse them.
		getActivity().unregisterReceiver(receiver);
		DrawChart1.isTwo = false;
		dc = null;
	}

	/**
	 * Requests the month held in cal, but only when there is a connection, no request is in flight
	 * and a login token exists. Otherwise it returns and the local data stays on screen. The
	 * endpoint and whether custodyId is sent depend on whether ShowTestDataActivity.gds_id equals
	 * "000000".
	 */
	public void doTask() {
		if (MyMethod.hasInternet(getActivity())) {
			if (!isAccessNet) {
				if (LorvaDexApplication.getArtApplication().mLogin != null && LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
					isAccessNet = true;
					if (reqMap == null) {
						reqMap = new HashMap<String, Object>();
					}
					reqMap.clear();
					// Any earlier task still running is cancelled, so only the newest month's
					// reply should reach the callback.
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					// The range always covers the whole month. For month 4 with 30 days, mouth_str
					// is "04", startDate ends "-04-01" and endDate ends "-04-30".
					int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					int mouth = cal.get(Calendar.MONTH) + 1;


					String mouth_str = mouth + "";
					if (mouth < 10) {
						mouth_str = "0" + mouth;
					}
					String days_str = days + "";
					if (days < 10) {
						days_str = "0" + days;
					}

					String startDate = cal.get(Calendar.YEAR) + "-" + mouth_str
							+ "-01";
					String endDate = cal.get(Calendar.YEAR) + "-" + mouth_str
							+ "-" + days_str;
					reqMap.put("token", LorvaDexApplication
							.getArtApplication().mLogin.getToken());
					reqMap.put("startDate", startDate);
					reqMap.put("endDate", endDate);
					if (!ShowTestDataActivity.gds_id.equals("000000")) {
						reqMap.put("custodyId", ShowTestDataActivity.gds_id);
					}
					
					String url = "";
					if (ShowTestDataActivity.gds_id.equals("000000")) {
						url = new RequestUrl().userGluDay();
					}else{
						url = new RequestUrl().userGluDetail();
					}

					task = new RequestTask(reqMap, "POST",
							getRefreshInter(), url);
					task.execute();
				}
			}
		}
	}

	/**
	 * Listens for the "com.addfragment.linesreceiver" action at priority 999. It must run before
	 * onDestroy, which unregisters the same receiver.
	 */
	public void registerReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.addfragment.linesreceiver");
		iFilter.setPriority(999);
		receiver = new MyReceiver();
		getActivity().registerReceiver(receiver, iFilter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (format3 == null) {
			format3 = new SimpleDateFormat("yyyy-MM-dd");
		}
		mInflater = LayoutInflater.from(getActivity());
		format = new SimpleDateFormat("yyyy-MM");
		// 设置线稍宽一点的宽度
		para = new LinearLayout.LayoutParams((int) getActivity()
				.getResources().getDimension(R.dimen.kaka_40_dip),
				LayoutParams.MATCH_PARENT);
		format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The current month as yyyy-MM. Nothing else in this class reads it.
		date = format.format(new Date());
		cal = Calendar.getInstance();
		list = new ArrayList<TestUsual>();
		// cal starts at the current moment, so the first load shows this month and the scroll
		// runnable can go to today.
		list.clear();
		registerReceiver();
	}

	
	private TextView data_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.linesfra, null);
		setup_relati = (RelativeLayout) view.findViewById(R.id.setup_relati);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, Context.MODE_PRIVATE);
		// The theme falls back to WARD when no model has been saved, so a first launch uses
		// actionbar_bg_a.
		String model = preferences.getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY,
				AppConfig.MODEL.WARD.name());
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
		share_linear_view = (LinearLayout) view
				.findViewById(R.id.share_linear_view);
		first_lines = (RelativeLayout) view.findViewById(R.id.first_lines);
		add_linear = (LinearLayout) view.findViewById(R.id.add_linear);
		lines_mounth = (TextView) view.findViewById(R.id.lines_mounth);
		int mout = cal.get(Calendar.MONTH) + 1;
		lines_mounth.setText(mout + "月");
		horscr = (HorizontalScrollView) view.findViewById(R.id.horscr);
		frame = (FrameLayout) view.findViewById(R.id.frame);
		view_relati = (RelativeLayout) view.findViewById(R.id.view_relati);

		tishi_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each label the dialog returns sets the type filter, as the comment on the type
				// field lists it, then redraws the chart. A label not in this chain changes only
				// the text, and type stays as it was.
				new DateDialog4(getActivity()) {

					@Override
					public void setDate(String date) {
						tishi_tv.setText(date);
						if (date.equals("全天")) {
							tishi_tv.setBackgroundColor(0xffd0e0df);
							type = 0;
							initData(cal);
						} else if (date.equals("早餐前")) {
							tishi_tv.setBackgroundColor(0xfffff4e0);
							type = 1;
							initData(cal);
						} else if (date.equals("早餐后")) {
							tishi_tv.setBackgroundColor(0xfffff4e0);
							type = 2;
							initData(cal);
						} else if (date.equals("午餐前")) {
							tishi_tv.setBackgroundColor(0xfffeecdb);
							type = 3;
							initData(cal);
						} else if (date.equals("午餐后")) {
							tishi_tv.setBackgroundColor(0xfffeecdb);
							type = 4;
							initData(cal);
						} else if (date.equals("晚餐前")) {
							tishi_tv.setBackgroundColor(0xffeff1df);
							type = 5;
							initData(cal);
						} else if (date.equals("晚餐后")) {
							tishi_tv.setBackgroundColor(0xffeff1df);
							type = 6;
							initData(cal);
						} else if (date.equals("睡觉前")) {
							tishi_tv.setBackgroundColor(0xffeff1df);
							type = 7;
							initData(cal);
						}
					}
				}.show();
			}
		});

		re_left = (RelativeLayout) view.findViewById(R.id.re_left);
		re_right = (RelativeLayout) view.findViewById(R.id.re_right);

		linearl_share = (LinearLayout) view.findViewById(R.id.linearl_share);
		lines_fra = (LinearLayout) view.findViewById(R.id.lines_fra);

		linearl_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared before the capture, since DrawChart1 reads it while drawing.
				DrawChart1.isTwo = false;
				Bitmap b1 = takeScreenShot(getActivity());

				ShareFunc.getInstance().openShare(getActivity(),
						new UMImage(getActivity(), b1));
			}
		});

		// 点击日期选择
		data_title = (TextView) view.findViewById(R.id.data_title);
		data_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The view is disabled and enabled again around the call, which returns before the
				// user picks a month.
				arg0.setEnabled(false);
				DateDialog dl = new DateDialog();
				dl.showDialog(getActivity(), data_title, new DateChangeInter() {

					@Override
					public void dateChange(String date) {
						// The dialog gives a yyyy-MM value. The first of the month at 01:00 is
						// appended so format1 can parse it into cal. If parsing fails, cal keeps
						// its old month but the title and data are still refreshed.
						String s = date + "-01 01:00";
						try {
							cal.setTime(format1.parse(s));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						data_title.setText(format.format(cal.getTime()));
						int mout = cal.get(Calendar.MONTH) + 1;
						lines_mounth.setText(mout + "月");
						initData(cal);
						doTask();
					}
				});
				arg0.setEnabled(true);
			}

		});

		data_title.setText(new SimpleDateFormat("yyyy-MM").format(new Date()));

		// 点击上一页，月份减一

		re_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Calendar.add rolls the year over, so going back from January gives December of
				// the year before.
				cal.add(Calendar.MONTH, -1);
				data_title.setText(format.format(cal.getTime()));
				int mout = cal.get(Calendar.MONTH) + 1;
				lines_mounth.setText(mout + "月");
				initData(cal);
				doTask();
			}
		});
		// 点击下一页，月份加一
		re_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cal.add(Calendar.MONTH, 1);
				data_title.setText(format.format(cal.getTime()));
				int mout = cal.get(Calendar.MONTH) + 1;
				lines_mounth.setText(mout + "月");
				initData(cal);
				doTask();
			}
		});

		// Builds the chart from local data right away, before doTask's network reply can replace
		// it.
		initData(cal);

		// 定位到当前日期
		// 定时器（含义：定位到当前日期）
		final Handler handler = new Handler();
		// Scrolls so that today sits about three cells in from the left edge. For day 10 and a
		// 40-pixel cell: (10 - 3) * 40 = 280 pixels. The delay lets the scroll view be laid out
		// before it scrolls.
		final Runnable runnable = new Runnable() {
			public void run() {
				int d = cal.get(Calendar.DAY_OF_MONTH);
				int doe;
				d = d - 3;
				doe = d * para.width;
				horscr.smoothScrollTo(doe, 0);
			}
		};
		// 延迟20毫秒运行runnable
		handler.postDelayed(runnable, 20);

		doTask();
		return view;
	}

	private MyReceiver receiver;

	/**
	 * @param cal
	 *            建立要在addview中添加的视图到LinearLayout
	 */
	@SuppressLint("NewApi")
	public void initData(Calendar cal) {
		// 取当前时间年月，并转化格式
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int mouth = cal.get(Calendar.MONTH) + 1;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		String mouth_str = mouth + "";
		if (mouth < 10) {
			mouth_str = "0" + mouth;
		}
		String days_str = days + "";
		if (days < 10) {
			days_str = "0" + days;
		}

		String startDate = cal.get(Calendar.YEAR) + "-" + mouth_str + "-01"
				+ " 00:00";
		String endDate = cal.get(Calendar.YEAR) + "-" + mouth_str + "-"
				+ days_str + " 23:59";
		try {
			if (dao == null) {
				dao = new TestUsualDao(getActivity());
			}
			SimpleDateFormat bounds = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			list_data = dao.queryList(bounds.parse(startDate),
					bounds.parse(endDate), ShowTestDataActivity.gds_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取当前选定日期年月
		int mYear = cal.get(Calendar.YEAR);
		int mMonth = cal.get(Calendar.MONTH) + 1;
		String month_str = ((mMonth < 10) ? "0" + mMonth : mMonth + "");// 标签->月份
		list.clear();
		/**
		 * 按照日期分批次处理数据
		 */
		for (int i = 1; i <= days; i++) {
			// Builds the day key as yyyy-MM-dd with zero padding, so it can be compared as text
			// with format's output for each record's time.
			String mday = i < 10 ? "0" + i : i + "";
			String date = mYear + "-" + month_str + "-" + mday;// 添加数据时，相应参数（日期）
			// 查询相应日期数据，有则进行实体赋值进行显示；否则留白
			boolean isadd = false;
			if (list_data.size() > 0) {
				Calendar ca = Calendar.getInstance();
				// Only the first record that falls on a given day is used. Any later records for
				// that day are skipped.
				for (int j = 0; j < list_data.size(); j++) {
					ca.setTimeInMillis(list_data.get(j).getTime());
					if (format.format(ca.getTime()).equals(date)) {
						list.add(list_data.get(j));
						isadd = true;
						break;
					}
				}
				if (!isadd) {
					// Placeholder for a day with no data. Its time is that day's midnight, so the
					// chart still gets a column for the date.
					TestUsual tus = new TestUsual();
					try {
						tus.setTime(format.parse(date).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					list.add(tus);
				}
			} else {
				TestUsual tus = new TestUsual();
				try {
					tus.setTime(format.parse(date).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				list.add(tus);
			}
		}
		MyInitData();
		add_linear.setOnTouchListener(new ZoomListenter(getActivity()));
	}

	/**
	 * 重建日期刻度并重新添加图表
	 */
	private void MyInitData() {
		if (linear_line != null) {
			add_linear.removeView(linear_line);
		}
		linear_line = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		linear_line.setOrientation(LinearLayout.HORIZONTAL);
		linear_line.setLayoutParams(params);
		// The loop makes list.size() + 1 cells. For a 30-day month, i runs 1..31, giving 30 cells
		// labelled 1 to 30, above the chart's columns for those days, and a final unlabelled cell
		// at i = 31. Every cell takes its width from the shared para, so zoom changes apply to all
		// of them.
		for (int i = 1; i <= list.size() + 1; i++) {
			View view = mInflater.inflate(R.layout.item_lines, null);
			RelativeLayout rela = (RelativeLayout) view
					.findViewById(R.id.item_lines_rela);
			rela.setLayoutParams(para);

			TextView tv = (TextView) view.findViewById(R.id.d);

			if (i != list.size() + 1) {
				tv.setText(i + "");
			}

			linear_line.addView(view);
		}
		add_linear.addView(linear_line);

		// 清除之前的
		if (dc != null) {
			frame.removeView(dc);
		}

		// On the first call view_relati may not be laid out yet, and its height would be zero. So
		// the chart is built in a one-shot layout listener that removes itself. Later calls read
		// the height directly.
		if (!isAddView) {
			isAddView = true;
			ViewTreeObserver vto = view_relati.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					view_relati.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int height = view_relati.getHeight();
					// The chart is given ten times the container's height. For a 300-pixel
					// container, DrawChart1 gets 3000.
					int th = height * 10;
					if (list != null) {
						try {
							// If DrawChart1's constructor throws, dc keeps its previous value and
							// that view is added to frame again.
							dc = new DrawChart1(getActivity(), list, type, th);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					frame.addView(dc);
				}
			});
		} else {
			int height = view_relati.getHeight();
			int th = height * 10;
			if (list != null) {
				try {
					dc = new DrawChart1(getActivity(), list, type, th);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			frame.addView(dc);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end here pair with onPause, so the analytics time counts only while the
		// fragment is in the foreground.
		MobclickAgent.onPageStart("Lines");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Lines");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		initData(cal);
	}

	/**
	 * 把视图View转换成位图Bitmap
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// Measures with UNSPECIFIED on both axes, so the view takes its natural size. It lays
		// itself out at that size before its drawing cache is read.
		view.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * 根据url取得图片bitmap值
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		// Opens the URL on the calling thread and reads the whole body into memory in 1 KB chunks
		// before decoding it. Any IOException makes it return null, and so does a body that
		// BitmapFactory cannot decode.
		Bitmap bitmap = null;
		try {
			InputStream in = new BufferedInputStream(new URL(url).openStream(),
					1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(dataStream,
					1024);
			copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			data = null;
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies until read returns -1. It neither closes nor flushes either stream.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {

		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Captures the window's decor view and cuts off the status bar, whose height is the top of the
	 * visible frame. For a 1920-pixel display and a 75-pixel status bar, the result starts at row
	 * 75 and is 1845 rows tall.
	 */
	private static Bitmap takeScreenShot(Activity activity) {

		View view = activity.getWindow().getDecorView();

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width,
				height - statusBarHeight);

		// The cropped bitmap is created before the cache is destroyed, so it does not depend on
		// the cached bitmap after this point.
		view.destroyDrawingCache();

		return b;
	}

	private int type = 0;// 类型 0（全天） 1（早餐前） 2（早餐后） 3（午餐前） 4（午餐后） 5（晚餐前）
							// 6（晚餐后） 7（睡前）

	private boolean isAddView = false;

	/******************************** 数据请求接口 成功后回调 **************************************************/
	public RefreshInter getRefreshInter() {
		// A new callback for each request. It runs initData again only after a successful,
		// non-empty reply has been parsed.
		return new RefreshInter() {

			@Override
			public void callback(Object resultJson) {
				isAccessNet = false;
				try {
					// An empty or missing reply only shows a toast. list_data and the chart keep
					// their local values.
					if (resultJson == null || resultJson.toString().equals("")) {
						MyMethod.showToast(getActivity(), "连接失败");
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					tableresult(resultJson);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			/**
			 * 表数据集合
			 * 
			 * @param resultJson
			 * @throws JSONException
			 * @throws ParseException
			 */
			private void tableresult(Object resultJson) throws JSONException,
					ParseException {

				JSONObject job = new JSONObject(resultJson.toString());
				// Only a reply with errCode "0000" and a non-empty data array replaces list_data.
				// Other replies leave the screen unchanged.
				if (job.getString("errCode").equals("0000")) {
					JSONArray ja = job.getJSONArray("data");
					if(ja == null || ja.length()<=0){
						return;
					}
					list_data.clear();
					// Either way, the array is parsed by userData, which fills list_data and saves
					// each record.
					if (ShowTestDataActivity.gds_id.equals("000000")) {
						try {
							userData(ja);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 获取gds数据
					else {
						try {
							userData(ja);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					initData(cal);

				}
			}

		};
	}

	
	/**
	 * Turns each server day object into a TestUsual dated by its currDate (parsed as yyyy-MM-dd)
	 * and saves it through the DAO. There are seven reading slots, and a slot is set only when its
	 * value is above zero. num counts the slots left empty, from 0 to 7. A JSON null or the text
	 * "null" counts as empty. A key that is absent makes org.json throw, which ends the whole
	 * parse.
	 */
	public void userData(JSONArray ja) throws Exception {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject joj = ja.getJSONObject(i);
			int num = 0;

			String mid = joj.getString("id");

			long longtime = format3.parse(joj.getString("currDate")).getTime();

			TestUsual tu  = new TestUsual();
			TestInsight afternoon_af = new TestInsight();
			afternoon_af.setTestTime(longtime);
			afternoon_af.setMid(mid);

			double afternoon_af_v = 0;
			// JSONObject.NULL.equals(null) returns true in org.json, so this test catches JSON
			// nulls that the "null" text check would miss.
			if (joj.get("afterAfterNoon") != null
					&& !joj.get("afterAfterNoon").equals("null")
					&& !joj.get("afterAfterNoon").equals(null)) {

				afternoon_af_v = Double.valueOf(joj.get("afterAfterNoon")
						.toString());
			}
			if (afternoon_af_v > 0) {
				afternoon_af.setValue(afternoon_af_v);
				tu.setAfternoon_af(afternoon_af);
			} else {
				num++;
			}

			// **************************************************************************
			TestInsight afternoon_br = new TestInsight();
			afternoon_br.setTestTime(longtime);
			afternoon_br.setMid(mid);
			afternoon_br.setMid(mid);
			double afternoon_br_v = 0;
			if (joj.get("beforeAfterNoon") != null
					&& !joj.get("beforeAfterNoon").equals("null")
					&& !joj.get("beforeAfterNoon").equals(null)) {

				afternoon_br_v = Double.valueOf(joj.get("beforeAfterNoon")
						.toString());
			}
			if (afternoon_br_v > 0) {
				afternoon_br.setValue(afternoon_br_v);
				tu.setAfternoon_br(afternoon_br);
			} else {
				num++;
			}
			// **************************************************************************************************
			TestInsight mor_af = new TestInsight();
			mor_af.setTestTime(longtime);
			mor_af.setMid(mid);
			double afterMoring_br_v = 0;
			if (joj.get("afterMoring") != null
					&& !joj.get("afterMoring").equals("null")
					&& !joj.get("afterMoring").equals(null)) {

				afterMoring_br_v = Double.valueOf(joj.get("afterMoring")
						.toString());
			}
			if (afterMoring_br_v > 0) {
				mor_af.setValue(afterMoring_br_v);
				tu.setMor_af(mor_af);
			} else {
				num++;
			}
			// **************************************************************************************************
			TestInsight mor_br = new TestInsight();
			mor_br.setTestTime(longtime);
			mor_br.setMid(mid);
			double beforeMoring_br_v = 0;

			if (joj.get("beforeMoring") != null
					&& !joj.get("beforeMoring").equals("null")
					&& !joj.get("beforeMoring").equals(null)) {

				beforeMoring_br_v = Double.valueOf(joj.get("beforeMoring")
						.toString());
			}
			if (beforeMoring_br_v > 0) {
				mor_br.setValue(beforeMoring_br_v);
				tu.setMor_br(mor_br);

			} else {
				num++;
			}
			// **************************************************************************************************
			// 中餐后
			TestInsight noon_af = new TestInsight();
			noon_af.setTestTime(longtime);
			noon_af.setMid(mid);

			double afterNoon_br_v = 0;

			if (joj.get("afterNoon") != null
					&& !joj.get("afterNoon").equals("null")
					&& !joj.get("afterNoon").equals(null)) {

				afterNoon_br_v = Double.valueOf(joj.get("afterNoon").toString());
			}
			if (afterNoon_br_v > 0) {
				noon_af.setValue(afterNoon_br_v);
				tu.setNoon_af(noon_af);
			} else {
				num++;
			}

			// **************************************************************************************************
			// 中餐前
			TestInsight noon_br = new TestInsight();
			noon_br.setTestTime(longtime);
			noon_br.setMid(mid);

			double beforeNoon_br_v = 0;

			if (joj.get("beforeNoon") != null
					&& !joj.get("beforeNoon").equals("null")
					&& !joj.get("beforeNoon").equals(null)) {

				beforeNoon_br_v = Double
						.valueOf(joj.get("beforeNoon").toString());
			}

			if (beforeNoon_br_v > 0) {
				noon_br.setValue(beforeNoon_br_v);
				tu.setNoon_br(noon_br);
			} else {

				num++;
			}
			// **************************************************************************************************
			// 睡觉前

			TestInsight sleep_br = new TestInsight();
			sleep_br.setTestTime(longtime);
			sleep_br.setMid(mid);
			double beforeSleep_br_v = 0;
			if (joj.get("beforeSleep") != null
					&& !joj.get("beforeSleep").equals("null")
					&& !joj.get("beforeSleep").equals(null)) {

				beforeSleep_br_v = Double.valueOf(joj.get("beforeSleep")
						.toString());
			}

			if (beforeSleep_br_v > 0) {
				sleep_br.setValue(beforeSleep_br_v);
				tu.setSleep_br(sleep_br);
			} else {
				num++;
			}
			// **************************************************************************************************

			String afterAfterNoonExt = joj.get("afterAfterNoonExt").toString();
			if (afterAfterNoonExt.equals("true")) {
				afternoon_af.setDiet("truetrue");
			}
			String beforeAfterNoonExt = joj.get("beforeAfterNoonExt")
					.toString();

			if (beforeAfterNoonExt.equals("true")) {
				afternoon_br.setDiet("truetrue");
			}

			String afterNoonExt = joj.get("afterNoonExt").toString();
			if (afterNoonExt.equals("true")) {
				noon_af.setDiet("truetrue");
			}

			String beforeNoonExt = joj.get("beforeNoonExt").toString();
			if (beforeNoonExt.equals("true")) {
				noon_br.setDiet("truetrue");
			}

			String afterMorningExt = joj.get("afterMoringExt").toString();
			if (afterMorningExt.equals("true")) {
				mor_af.setDiet("truetrue");
			}
			String beforeMoringExt = joj.get("beforeMoringExt").toString();
			if (beforeMoringExt.equals("true")) {
				mor_br.setDiet("truetrue");
			}

			String beforeSleepExt = joj.get("beforeSleepExt").toString();
			if (beforeSleepExt.equals("true")) {
				sleep_br.setDiet("truetrue");
			}

			// **************************************************************************************************

			tu.setTime(longtime);// 记录保存的日期
			tu.setUserid(LorvaDexApplication.mLogin.getUserId());

			dao.save(tu);
			list_data.add(tu);

			// When at least one slot holds a value (num below 7), the record is also tagged with
			// the current gds_id, then saved and added once more.
			if (num < 7) {
				tu.setGds_id(ShowTestDataActivity.gds_id);
				dao.save(tu);
				list_data.add(tu);
			}

			// **************************************************************************************************
		}
	}

	/**
	 * Redraws from the DAO whenever the action registered in registerReceiver arrives.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			String action = arg1.getAction();
			if ("com.addfragment.linesreceiver".equals(action)) {
				initData(cal);
			}
		}
	}

	/**
	 * Turns a two-finger pinch into changes of the shared cell width. mode counts the fingers that
	 * are down: ACTION_DOWN sets it to 1, each extra pointer adds one, and ACTION_UP resets it to
	 * 0.
	 */
	class ZoomListenter implements OnTouchListener {
		private int mode = 0;
		private Context context;
		float oldDist;
		float textSize = 0f;
		/**
		 * Each new listener starts at the default width, whatever para.width holds at that time.
		 */
		private float fir = getResources().getDimension(R.dimen.kaka_40_dip);
		// 双指操作是缩放的范围
		private float min_fir = getResources().getDimension(
				R.dimen.kaka_13_dip);
		private float max_fir = getResources().getDimension(
				R.dimen.kaka_160_dip);

		public ZoomListenter(Context context) {
			this.context = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 处理多点触摸
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				mode = 1;
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);

				mode += 1;

				break;
			// 主点抬起
			case MotionEvent.ACTION_UP:
				mode = 0;
				break;
			// 副点抬起
			case MotionEvent.ACTION_POINTER_UP:
				mode -= 1;
				break;
			case MotionEvent.ACTION_MOVE:

				// Only moves of more than one pixel in finger distance cause a zoom. oldDist is
				// updated after each step, so each change in spacing is applied once.
				if (mode >= 2) {
					float newDist = spacing(event);
					if (newDist > oldDist + 1) {
						zoom(newDist - oldDist);
						oldDist = newDist;
					}
					if (newDist < oldDist - 1) {
						zoom(newDist - oldDist);
						oldDist = newDist;
					}
				}
				break;

			}
			// Returning true consumes every event, so this listener receives the whole gesture.
			return true;
		}

		/**
		 * 缩放
		 * 
		 * @param zoom
		 */
		private void zoom(float zoom) {
			// The width changes by 2.5 times the change in finger distance, clamped to kaka_13_dip
			// at the low end and kaka_160_dip at the high end. Spreading the fingers by 8 pixels
			// adds 20 to fir. The new width is also stored in YtbContants.wid for other readers.
			if (zoom < 0) {
				fir += zoom / 0.4f;

				if (fir <= min_fir) {
					fir = min_fir;
				}
				para.width = (int) (fir);
				YtbContants.wid = fir;
				first_lines.setLayoutParams(para);

			} else {
				fir += zoom / 0.4f;
				if (fir >= max_fir) {
					fir = max_fir;
				}
				para.width = (int) (fir);
				YtbContants.wid = fir;
				first_lines.setLayoutParams(para);
			}

			// The day cells and the chart are rebuilt after every zoom step, because only newly
			// added cells take on the new para width.
			MyInitData();
		}

		/** 两个手指之间的距离 */
		private float spacing(MotionEvent event) {
			// Uses only pointers 0 and 1, so with more than two fingers down any others are
			// ignored.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}
	}
}

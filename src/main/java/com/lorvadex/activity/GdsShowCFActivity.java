/*
 * Shows one stored record for the id passed in the launching Intent. It reads the record from
 * GdsCFDao for the logged-in user and renders its date range and content as HTML in a single
 * TextView. On create, and again when the save area is tapped, it POSTs the id and login token;
 * the callback copies the returned fields into the same MyCF, inserts or updates the local row,
 * then re-renders through initData. A static flag, set before each request and cleared in its
 * callback, blocks overlapping requests. Tapping the text opens GdsSetCFActivity and reloads on
 * return, and the share area sends a screenshot of the window.
 */
package com.lorvadex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.lorvadex.R;
import com.lorvadex.db.GdsCFDao;
import com.lorvadex.entity.MyCF;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.ShareFunc;
import com.lorvadex.view.CreateLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GdsShowCFActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView yyalarm_name;
	private LinearLayout share, save;
	/**
	 * Null until the DAO finds a row or the callback creates one; the callback uses that null to
	 * choose between addContact and updateContact.
	 */
	private MyCF cf;
	private Dialog progressDialog;
	// 每次从服务器上获取的请求都会和上次重复的，所以要设置同一时刻只有一个请求在执行；
	private static boolean isAccessNet = false;
	private RequestTask task;
	private Map<String, Object> reqMap;

	private GdsCFDao dao;

	/**
	 * Used only by onShare.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdscfshow);
		yyalarm_name = (TextView) findViewById(R.id.yyalarm_name);

		share = (LinearLayout) findViewById(R.id.share);
		save = (LinearLayout) findViewById(R.id.save);
		yyalarm_name.setOnClickListener(this);
		// The dialog is built but not shown here, so the startup request runs without a visible
		// loader; only the save tap shows it.
		if (progressDialog == null) {
			progressDialog = CreateLoadingDialog.createLoadingDialog1(
					GdsShowCFActivity.this, "云数据同步中");
		}
		share.setOnClickListener(this);
		save.setOnClickListener(this);
		initData();
		doTask();
	}

	public static final int RESULT = 35;

	/**
	 * 读取数据
	 */
	public void initData() {

		if (dao == null)
			dao = new GdsCFDao(this);
		// Requires the launching Intent to carry an "id" string extra, which is also the key for
		// local storage and the request.
		cf = dao.selectMyCF(LorvaDexApplication.getArtApplication().mLogin
				.getUserId(), getIntent().getExtras().getString("id"));
		if (cf != null) {
			String str = "";
			try {
				// Content is two parts joined by "&&": "A&&B" renders the date div, then A, then B
				// in a paragraph. Content of exactly "&&" splits to an empty array, because split
				// drops trailing empty strings, so it takes the else branch and is blanked.
				String mmStr[] = cf.getContent().split("&&");
				if (mmStr.length > 1) {
					str = "<div>" + cf.getStart_date() + "至"+cf.getEnd_date()+"</div>"  +mmStr[0]
							+ "<p>" + mmStr[1] + "</p>";
				} else {
					String dd = cf.getContent();
					if (dd.equals("&&")) {
						dd = "";
					}
					str = "<div>" + cf.getStart_date() + "至"+cf.getEnd_date() + dd + "</p>";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// If anything above throws, str is still "" and the view is cleared.
			yyalarm_name.setText(Html.fromHtml(str));
		}
	}

	@Override
	public void doTask(Object... params) {
		// Nothing is sent offline or while a request runs, so no callback will close the dialog.
		if (!MyMethod.hasInternet(this) || isAccessNet) {
			progressDialog.dismiss();
			return;
		}

		if (reqMap == null)
			reqMap = new HashMap<String, Object>();
		// The map is reused, so each put overwrites the previous request's value.
		reqMap.put("custodyId", getIntent().getStringExtra("id"));
		reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());

		isAccessNet = true;
		// A still-running earlier task is cancelled before the field is replaced.
		if (task != null
				&& task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new RequestTask(reqMap, "POST", getRefreshInter(),
				new RequestUrl().cust_viewMy());
		task.execute();

	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object resultJson) {
				// Cleared first, so every return path below allows the next request.
				isAccessNet = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty response counts as a connection failure; the displayed record stays as
				// it was.
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(GdsShowCFActivity.this, "连接失败");
					setResult(RESULT_OK);
					return;
				}
				try {
					boolean iscf = false;
					if (cf == null) {
						iscf = true;
						cf = new MyCF();
					}
					JSONObject job = new JSONObject(resultJson.toString());
					// Only code "0000" writes anything; other codes fall through to initData,
					// which re-reads the stored row.
					if (job.getString("errCode").equals("0000")) {
						JSONObject jo = null;
						try {
							jo = job.getJSONObject("data");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// With no data object it returns without re-rendering.
						if (jo == null) {
							return;
						}
						cf.setStart_date(jo.getString("startDate"));
						cf.setEnd_date(jo.getString("endDate"));
						cf.setContent(jo.getString("content"));
						cf.setMid(jo.getString("id"));
						cf.setUid(LorvaDexApplication.getArtApplication().mLogin.getUserId());
						if (iscf) {
							dao.addContact(
									cf,
									GdsShowCFActivity.this.getIntent()
											.getStringExtra("id"));
						} else {
							dao.updateContact(
									cf,
									GdsShowCFActivity.this.getIntent()
											.getStringExtra("id"));
						}
					}
					initData();
				} catch (Exception e) {
				}
			}
		};

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.share:
			// The whole window, cropped below the status bar, is shared as an image.
			Bitmap b1 = takeScreenShot(GdsShowCFActivity.this);
			ShareFunc.getInstance().openShare(GdsShowCFActivity.this,
					new UMImage(GdsShowCFActivity.this, b1));
			break;
		case R.id.yyalarm_name:
			Intent mIntent = new Intent(this, GdsSetCFActivity.class);
			mIntent.putExtra("id", this.getIntent().getExtras()
					.getString("id"));
			// The request code is not checked on return; onActivityResult reloads for any result.
			startActivityForResult(mIntent, 24);
			break;
		case R.id.save:
			// The dialog doubles as a guard: a second tap while it is showing starts nothing. It
			// is dismissed in the callback, or at once when doTask sends nothing.
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
				doTask();
			}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the database whatever the request or result code, so edits made in
		// GdsSetCFActivity appear.
		initData();
	}

	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK, and the slide animation is applied after
		// super.onBackPressed().
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Registers share handlers with the social SDK: two chat handlers, one flagged for the circle
	 * feed, plus QQ and QQ Zone handlers.
	 */
	public void initShare() {

		// 微信
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(GdsShowCFActivity.this,
				appID, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(GdsShowCFActivity.this,
				appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				GdsShowCFActivity.this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				GdsShowCFActivity.this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	// 分享的内容
	public void onShare() {

		mController.setShareContent("优糖宝");

		// Opens the SDK share panel with the text set above.
		mController.openShare(GdsShowCFActivity.this, false);
	}

	/*
	 * 对当前界面进行截屏
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame gives the status-bar height.
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight()
				- statusBarHeight;
		// With a 1080x1920 display and a 75-pixel status bar, this copies rows 75 through 1919
		// into a 1080x1845 bitmap.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height);
		// The drawing cache is freed once the crop has been taken.
		view.destroyDrawingCache();
		return b;
	}
}

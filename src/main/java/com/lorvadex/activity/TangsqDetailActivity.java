/*
 * Shows one item's detail, meaning its title, date, content rendered into a WebView through
 * WebUtility, and an image, for the id passed in the launching intent. onCreate first fills the
 * views from a reply cached under the MD5 of that id. doTask then posts the id to the newsView
 * URL, and the callback redraws the same views from the new reply and saves it as the new cache.
 * Leaving with back returns RESULT_OK to the caller.
 */
package com.lorvadex.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.WebUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TangsqDetailActivity extends BaseActivity {
	
	/**
	 * TangsqActivity uses this as the request code when it starts this screen.
	 */
	public static final int RESULT = 30;
	
	private WebView tangsq_content;
	
	private TextView tangsq_title, tangsq_title1, tangsq_date;
	
	private ImageView tangsq_img;
	
	private Map<String, Object> reqMap;
	
	private DisplayImageOptions options;
	
	private ImageLoadingListener animateFirstListener;
	
	// 请求任务
	private RequestTask task;
	
	/**
	 * Set when a request starts and never cleared here, so each activity instance sends at most
	 * one request.
	 */
	private boolean isAccessNet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangsqdetail);
		setNeedBackGesture(true);
		reqMap = LorvaDexApplication.getMap();
		tangsq_title = (TextView) findViewById(R.id.tangsq_title);
		tangsq_title1 = (TextView) findViewById(R.id.tangsq_title1);
		// Fake bold draws the item title bold through its Paint.
		tangsq_title1.getPaint().setFakeBoldText(true);
		tangsq_title.setText("详情");
		tangsq_content = (WebView) findViewById(R.id.tangsq_content);
		tangsq_date = (TextView) findViewById(R.id.tangsq_date);
		tangsq_img = (ImageView) findViewById(R.id.tangsq_img);
		// The cache is read first so the last saved detail shows at once; the network reply then
		// replaces it.
		initData();// 内容视图加载
		doTask();
	}
	
	public void initData() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tsqdefault)
				.showImageForEmptyUri(R.drawable.tsqdefault).showImageOnFail(R.drawable.tsqdefault)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		animateFirstListener = new LoadingListener();
		// Expects the launching intent to carry an "id" extra, as TangsqActivity.onItemClick
		// supplies; the callback writes a reply under this same MD5 key.
		String cached = spUtil.getString(MyMethod.MyMethodInstance().MD5(getIntent().getExtras().getString("id")), "");
		boolean isEmpty = "".equals(cached);
		try {
			if (!isEmpty) {
				JSONObject job = new JSONObject(cached);
				if (job.getString("errCode").equals("0000")) {
					JSONObject jnb = job.getJSONObject("data");
					// The value is unused, but getString throws when "id" is missing, so a reply
					// without it shows nothing.
					jnb.getString("id");
					String title = jnb.getString("tittle");
					String editDate = jnb.getString("editDate");
					String content = jnb.getString("content");
					String img = jnb.getString("img");
					tangsq_title1.setText(title);
					tangsq_date.setText(editDate);
					// The WebView setup has its own try, so if it fails the image below still
					// loads.
					try {
						new WebUtility().initWebView(this, tangsq_content, content, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ImageLoader.getInstance().displayImage(img, tangsq_img, options, animateFirstListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doTask(Object... objects) {
		if (MyMethod.hasInternet(TangsqDetailActivity.this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			isAccessNet = true;
			reqMap.clear();
			// The server receives the item id under "newsId".
			reqMap.put("newsId", getIntent().getExtras().getString("id"));
			isAccessNet = true;
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().newsView());
			task.execute();
		}
	}
	
	@Override
	public RefreshInter getRefreshInter() {
		
		return new RefreshInter() {
			@Override
			public void callback(Object resultJson) {
				MyMethod.LOGCAT(getClass(), resultJson.toString());
				// A blank reply counts as a failed connection and only shows a toast, so any
				// cached content stays on screen.
				if (resultJson.toString().trim().length() == 0) {
					MyMethod.showToast(TangsqDetailActivity.this, "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(resultJson.toString());
						if (job.getString("errCode").equals("0000")) {
							JSONObject jnb = job.getJSONObject("data");
							jnb.getString("id");
							String title = jnb.getString("tittle");
							String editDate = jnb.getString("editDate");
							String content = jnb.getString("content");
							String img = jnb.getString("img");
							tangsq_title1.setText(title);
							tangsq_date.setText(editDate);
							try {
								new WebUtility().initWebView(TangsqDetailActivity.this, tangsq_content, content, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ImageLoader.getInstance().displayImage(img, tangsq_img, options, animateFirstListener);
							// The reply is saved only after every field has parsed, so a broken
							// reply, or one with an errCode other than "0000", never replaces the
							// cache.
							spUtil.saveString(MyMethod.MyMethodInstance().MD5(
									getIntent().getExtras().getString("id")), resultJson.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so TangsqActivity
		// receives RESULT_OK; the slide animation then applies to the closing transition.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		this.finish();
	}
	
	/**
	 * Fades each image in once, as in TangsqActivity, but with its own static list, so an image
	 * already faded in there fades in again here.
	 */
	private static class LoadingListener extends SimpleImageLoadingListener {
		
		private static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}

/*
 * Shows a news-style list whose first item is drawn as a banner header above the other rows,
 * filled first from a cached reply and then from the network. initView reads the cache, starts a
 * refresh through doNetTop and sets up the header and adapter. doTask posts the request, and the
 * callback from getRefreshInter either replaces the list after a pull-down refresh or appends to
 * it after a load-more. The static flags isAccessNet, isOnTop and isOnBottom mark which request is
 * pending; they are set before doTask and cleared in the callback, which also tells the list its
 * spinner is done. Tapping a row opens TangsqDetailActivity with that item's id.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvadex.R;
import com.lorvadex.adapter.TangsqAdapter;
import com.lorvadex.entity.Tangsq;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.DataTools;
import com.lorvadex.util.MyMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TangsqActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		DropDownListView.OnDropDownListener {
	
	public static final int RESULT = 14;
	
	private boolean noMoreShown = false;
	
	/**
	 * doNetTop resets this to 0 and every doTask increments it, so a value of 0 inside doTask
	 * means a refresh and sends an empty timeStamp.
	 */
	private int currPage = 0;// 当前页号
	
	private int pagesize = 10;
	
	/**
	 * The callback sets this when a reply's data array is empty; the bottom listener then stops
	 * asking for more.
	 */
	private boolean isLast = false;// 是否最后一页,true:是
	
	private boolean isFirst = true;// 是否第一次加载列表
	
	/**
	 * doTask fills this from the last list item before each request, or with "" for a refresh.
	 */
	private String timeStamp = "";// 最后一条记录时间戳
	
	/**
	 * Static, so the value is shared by every instance of this activity and outlives it. It is
	 * true from doTask or doNetTop until the callback runs, and while it is true no new refresh or
	 * load-more starts.
	 */
	private static boolean isAccessNet = false;
	
	/**
	 * doNetTop sets this before the request and the callback clears it; it tells the callback to
	 * replace the list rather than append to it.
	 */
	private static boolean isOnTop = false;// 是否下拉刷新操作
	
	/**
	 * The bottom listener sets this before doTask; it makes the callback append the page and call
	 * onBottomComplete.
	 */
	private static boolean isOnBottom = false;// 是否加载更多操作
	
	// 用户数据map
	private Map<String, Object> reqMap;
	
	// 请求任务
	private RequestTask task;
	
	// 数据列表
	List<Tangsq> tangsq_data;// 全部数据的数组
	
	/**
	 * Holds item 0 of a refresh or cached reply. That item is kept out of tangsq_data, which holds
	 * items 1 onwards.
	 */
	Tangsq tansq_db = null;// 轮训的单独：全部数组第一条为轮训
	
	private TextView failTextView;// 失败提示文本
	
	private DropDownListView m_ListView;
	
	private TangsqAdapter tangsqAdapter;
	
	private TextView title;// 轮巡标题
	
	private ImageView iv;// 轮巡图片
	
	// 动画
	private ImageView progresslist;
	
	private AnimationDrawable anim;
	
	private RelativeLayout art_main_relative;// 主界面
	
	/**
	 * The banner header currently added to the list, or null; initHeadList uses it to remove the
	 * old header before adding a new one.
	 */
	private View view;// 轮巡视图
	
	private DisplayImageOptions options;
	
	private ImageLoadingListener animateFirstListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doTask clears and refills this application-wide map before each request.
		reqMap = LorvaDexApplication.getMap();
		setContentView(R.layout.tangsq);
		
		// The list must exist before initView runs, because loadCacel and the adapter both use it.
		tangsq_data = new ArrayList<Tangsq>();
		initView();
		initLisenter();// 监听
	}
	
	// 加载视图数据
	public void initView() {
		// A corner radius of 0 keeps images square. The tsqdefault drawable is shown while
		// loading, for an empty URI and on failure, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tsqdefault)
				.showImageForEmptyUri(R.drawable.tsqdefault).showImageOnFail(R.drawable.tsqdefault)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		animateFirstListener = new LoadingListener();
		
		progresslist = (ImageView) findViewById(R.id.progresslist);
		progresslist.setBackgroundResource(R.drawable.progress_round);
		// The drawable is set as the background so it can be read back as an AnimationDrawable.
		anim = (AnimationDrawable) progresslist.getBackground();
		failTextView = (TextView) findViewById(R.id.fail);
		
		art_main_relative = (RelativeLayout) findViewById(R.id.art_main_relative);
		art_main_relative.setOnClickListener(this);
		m_ListView = (DropDownListView) findViewById(R.id.list_view);
		m_ListView.setAutoLoadOnBottom(true);
		m_ListView.setVisibility(View.VISIBLE);// 设置加载
		
		// The cache is read first so a stored reply shows at once; a broken cache is only logged,
		// and the list stays as loadCacel left it.
		try {
			loadCacel();// 加载缓存
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The request runs as an AsyncTask, so the checks below still see only the cached banner;
		// the network reply replaces it later through initHeadList.
		doNetTop();// 网络加载
		
		// The banner header is added only when the cache had an item 0, and it is added before
		// setAdapter is called. Its height is 240 dp, converted to pixels by DataTools.dip2px.
		if (null != tansq_db) {
			isFirst = false;
			view = LayoutInflater.from(this).inflate(R.layout.headlunxun, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DataTools.dip2px(this, 240f)));
			iv = (ImageView) view.findViewById(R.id.imageview);
			title = (TextView) view.findViewById(R.id.title);
			if (tansq_db != null) {
				ImageLoader.getInstance().displayImage(tansq_db.getImg(), iv, options, animateFirstListener);
				title.setText(tansq_db.getTitle());
			} else {
				// 设置默认背景
				ImageLoader.getInstance().displayImage("", iv, options, animateFirstListener);
				title.setText("");
			}
			m_ListView.addHeaderView(view);
		}
		// The callback changes tangsq_data in place and then calls notifyDataSetChanged on this
		// adapter.
		tangsqAdapter = new TangsqAdapter(tangsq_data, this);
		m_ListView.setAdapter(tangsqAdapter);
	}
	
	@Override
	public void doTask(Object... objects) {
		if (reqMap == null) {
			reqMap = new HashMap<String, Object>();
		}
		// Clearing drops whatever an earlier request left in the map before the single timeStamp
		// entry is put.
		reqMap.clear();
		// Example: after a refresh of 11 items the list holds 10, so a load-more sends the
		// timeStamp of item 9. A refresh has currPage 0 and sends an empty timeStamp instead.
		if (tangsq_data.size() > 0) {
			timeStamp = tangsq_data.get(tangsq_data.size() - 1).getTimeStamp();
		}
		if (currPage == 0) {
			timeStamp = "";
		}
		reqMap.put("timeStamp ", timeStamp);
		isAccessNet = true;
		// task keeps only the latest request, so a request that is still running is cancelled
		// before task is replaced.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new RequestTask(reqMap, "POST", getRefreshInter(), new RequestUrl().tangsqList());
		task.execute();
		// The counter is incremented after the request starts, so the next doTask is treated as a
		// later page unless doNetTop resets it.
		currPage++;
	}
	
	// 网络请求完成回调接口
	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			
			@Override
			public void callback(Object resultJson) {
				// 每次网络请求完都要重置isAccessNet
				isAccessNet = false;
				MyMethod.LOGCAT(getClass(), resultJson.toString());
				if (resultJson.toString().trim().equals("")) {// 网络访问失败
					MyMethod.showToast(TangsqActivity.this, "连接失败");
				} else {
					try {// 网络访问成功
						JSONObject job = new JSONObject(resultJson.toString());
						// Any errCode other than "0000" changes nothing, but the pending gesture
						// is still completed at the end.
						if (job.getString("errCode").equals("0000")) {
							// A refresh replaces everything: the header and the list are replaced
							// once the whole new page has been read, so an unreadable page leaves them.
							if (isOnTop) {
								Tangsq head = null;
								List<Tangsq> page = new ArrayList<Tangsq>();
								JSONArray ja = job.getJSONArray("data");
								/** 前面新建 */
								if (ja.length() == 0) {
									// An empty page marks the end of the data, so load-more stops;
									// a non-empty page clears isLast.
									isLast = true;
								} else {
									isLast = false;
								}
								if (ja.length() > 0) {
									boolean isFirstHead = true;
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jb = ja.getJSONObject(i);
										Tangsq sq = new Tangsq();
										sq.setId(jb.getString("id"));
										// "tittle" is the key the replies use for the title, here
										// and in loadCacel.
										sq.setTitle(jb.getString("tittle"));
										sq.setEditDate(jb.getString("editDate"));
										// timeStamp is read with get().toString(), so either a
										// number or a string becomes text.
										sq.setTimeStamp(jb.get("timeStamp").toString());// 时间戳
										sq.setImg(jb.getString("img"));
										// Item 0 becomes the header.
										if (i == 0) {
											if (isFirstHead) {
												isFirstHead = false;
												head = sq;
											}
										} else
											page.add(sq);
									}
								}
								isOnTop = false;
								tansq_db = head;
								tangsq_data.clear();
								tangsq_data.addAll(page);
								// initHeadList removes any previous header view, and adds one only for
								// a header item.
								initHeadList();
								tangsqAdapter.notifyDataSetChanged();
								
								// Only refresh replies are cached, under the MD5 of the list URL
								// that loadCacel reads, so the cache holds the first page together
								// with its banner.
								spUtil.saveString(MyMethod.MyMethodInstance().MD5(new RequestUrl().tangsqList()),
										resultJson.toString());// 缓存
								SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
								m_ListView.onDropDownComplete("更新时间：" + dateFormat.format(new Date()));
							}
							// Load-more appends every item once all are read. No item is taken as the
							// header here.
							if (isOnBottom) {
								List<Tangsq> page = new ArrayList<Tangsq>();
								JSONArray ja = job.getJSONArray("data");
								/** 后面新建 */
								if (ja.length() == 0) {
									isLast = true;
								} else {
									isLast = false;
								}
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jb = ja.getJSONObject(i);
										Tangsq sq = new Tangsq();
										sq.setId(jb.getString("id"));
										sq.setTitle(jb.getString("tittle"));
										sq.setEditDate(jb.getString("editDate"));
										sq.setTimeStamp(jb.get("timeStamp").toString());// 时间戳
										sq.setImg(jb.getString("img"));
										
										page.add(sq);
									}
								}
								isOnBottom = false;
								tangsq_data.addAll(page);
								tangsqAdapter.notifyDataSetChanged();
								m_ListView.onBottomComplete();
							}
						}
					} catch (Exception e) {
						// A parse error is only logged. For a load-more nothing is appended,
						// because page is added to the list only after the loop.
						e.printStackTrace();
					}
				}
				// A failed, refused or unreadable reply still completes whichever gesture is
				// pending, so the list's spinner stops and a later refresh is allowed.
				if (isOnTop) {
					isOnTop = false;
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
					m_ListView.onDropDownComplete("更新时间：" + dateFormat.format(new Date()));
				}
				if (isOnBottom) {// 加载更多
					isOnBottom = false;
					m_ListView.onBottomComplete();
				}
			}
		};
	}
	
	// 加载数据
	public void loadCacel() {
		// Clearing first stops a repeated call from duplicating items; tansq_db is only set here,
		// never cleared.
		tangsq_data.clear();
		String cache = spUtil.getString(MyMethod.MyMethodInstance().MD5(new RequestUrl().tangsqList()), "");
		// An empty cache leaves the list empty and tansq_db unchanged.
		int length = cache.length();
		try {
			if (length != 0) {
				// Items are added one at a time, so a parse error partway through keeps the items
				// already read, the banner included.
				JSONObject job = new JSONObject(cache);
				if (job.getString("errCode").equals("0000")) {
					JSONArray ja = job.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						Tangsq sq = new Tangsq();
						sq.setId(jb.getString("id"));
						sq.setTitle(jb.getString("tittle"));
						sq.setEditDate(jb.getString("editDate"));
						sq.setTimeStamp(jb.get("timeStamp").toString());// 时间戳
						// Cached image addresses are used as they came, like the network's.
						sq.setImg(jb.getString("img"));
						if (i == 0) {
							tansq_db = sq;
						} else
							tangsq_data.add(sq);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 监听
	private void initLisenter() {
		m_ListView.setOnItemClickListener(this);
		failTextView.setOnClickListener(this);
		m_ListView.setOnDropDownListener(this);
		
		m_ListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// noMoreShown makes the "no more data" toast appear only once. After that, auto-load at
				// the bottom is switched off.
				if (!isLast) {
					// With no connection, or with a request already pending, the spinner stops and
					// auto-load at the bottom is turned off; nothing in this class turns it back
					// on.
					if (!MyMethod.hasInternet(TangsqActivity.this) || isAccessNet) {
						m_ListView.onBottomComplete();
						m_ListView.setAutoLoadOnBottom(false);
					} else {
						// isOnBottom stops a second load-more from starting while one is pending.
						if (!isOnBottom) {
							isOnBottom = true;
							doTask();
						} else {
							m_ListView.onBottomComplete();
						}
					}
				} else {
					m_ListView.onBottomComplete();
					if (!noMoreShown) {
						noMoreShown = true;
						MyMethod.showToastShort(TangsqActivity.this, "没有更多数据");
						m_ListView.setAutoLoadOnBottom(false);
					}
					
				}
				
			}
		});
		
		// Image loading pauses while the list scrolls or flings and resumes when it stops.
		m_ListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onDropDown() {
		doNetTop();
	}
	
	private void doNetTop() {
		if (MyMethod.hasInternet(TangsqActivity.this)) {
			// A refresh starts only when no request and no refresh is pending. isAccessNet and
			// isOnTop are set before doTask so the callback knows to replace the list.
			if (!isAccessNet && !isOnTop) {
				isAccessNet = true;
				isOnTop = true;
				currPage = 0;
				doTask();// 下拉刷新
			} else {
				// Otherwise the drop-down is completed at once, so its spinner is not left waiting
				// on a refresh that was never started.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
				m_ListView.onDropDownComplete("更新时间：" + dateFormat.format(new Date()));
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			m_ListView.onDropDownComplete("更新时间：" + dateFormat.format(new Date()));
			MyMethod.showToastNet(TangsqActivity.this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		view.setEnabled(false);
		Intent intent = new Intent(this, TangsqDetailActivity.class);
		// Position 1 is the banner and later positions are list rows: position 2 reads tangsq_data
		// index 0, and position 5 reads index 3.
		if (position == 1) {
			intent.putExtra("id", tansq_db.getId());
		} else {
			intent.putExtra("id", tangsq_data.get(position - 2).getId());
		}
		// TangsqDetailActivity.RESULT is passed as the request code; the detail screen sets
		// RESULT_OK when it is left with back.
		startActivityForResult(intent, TangsqDetailActivity.RESULT);
		view.setEnabled(true);
	}
	
	/**
	 * Rebuilds the header banner from tansq_db and replaces any header view added earlier. When
	 * tansq_db is null it only removes that view.
	 */
	public void initHeadList() {
		if (view != null) {
			m_ListView.removeHeaderView(view);
			view = null;
		}
		if (tansq_db != null) {
			view = LayoutInflater.from(this).inflate(R.layout.headlunxun, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DataTools.dip2px(this, 230f)));
			iv = (ImageView) view.findViewById(R.id.imageview);
			title = (TextView) view.findViewById(R.id.title);
			if (tansq_db != null) {
				ImageLoader.getInstance().displayImage(tansq_db.getImg(), iv, options, animateFirstListener);
				title.setText(tansq_db.getTitle());
			} else {
				ImageLoader.getInstance().displayImage("", iv, options, animateFirstListener);
				title.setText("");
			}
			m_ListView.addHeaderView(view);
		}
	}
	
	/**
	 * Fades each image in over 500 ms the first time its URI loads. displayedImages is static and
	 * synchronized, so every instance of this class shares that record, and it is safe to use from
	 * more than one thread.
	 */
	private static class LoadingListener extends SimpleImageLoadingListener {
		
		private static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped, and a URI already in the list is shown without the fade.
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

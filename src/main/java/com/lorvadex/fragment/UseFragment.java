/*
 * Builds the home screen: it shows a cached announcement, sizes five tiles from the screen size,
 * and fetches the latest announcement once. initUI binds the views and fills them from the
 * SharedPreferences cache through loadCacel, then calls doTask. doTask starts a GET RequestTask
 * whose RefreshInter callback parses the JSON, fills gg and the title/time views, and stores the
 * raw response under the MD5 of the getLast URL. That is the same key loadCacel reads next time.
 * Clicks open other activities, but only while the "isClick" preference allows it. onResume shows
 * the last test-strip code and date from DataUtil, and onResume/onPause report page start and end
 * to MobclickAgent.
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.activity.CallTelephoneActivity;
import com.lorvadex.activity.GongGaoActivity;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.activity.SmallNoonerActivity;
import com.lorvadex.activity.TangsqActivity;
import com.lorvadex.activity.TestMainActivity;
import com.lorvadex.entity.GongGao;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.DataUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 第一界面fragment
 *
 */
@SuppressLint({"ValidFragment", "SimpleDateFormat"})
public class UseFragment extends Fragment implements View.OnClickListener{

	// The view fields stay null until onCreateView calls initUI, so loadCacel and the network
	// callback can only fill them after that.
	private RelativeLayout item1, item2, use_relative;
	private LinearLayout leftTop,rightBottom,leftBottom,rightTop;
	private TextView item_title, item_time, code_title, code_time;
	private ImageView center;
	// Set from getActivity() in onCreate and used for the system service in initUI and for
	// DataUtil in onResume.
	private Activity context;
	private SharedPreferences sp;
	// Built by the network callback or by loadCacel; onClick opens the announcement screen only
	// when this is non-null.
	private GongGao gg;
	// Set true by the first doTask call that finds a connection and never reset here, so the fetch
	// runs at most once per fragment instance; with no connection it stays false and a later call
	// can still try.
	private boolean isAccessNet=false;
	SharedPreferencesUtil spUtil;
	
	float x; 
	float y;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil = new SharedPreferencesUtil(getActivity());
		context = getActivity();

	}

	
	private RequestTask task;
	public void doTask(){
		if(MyMethod.hasInternet(this.getActivity())&& !isAccessNet){
			isAccessNet=true;
			// Cancels a still-running earlier request before the reference is replaced, so only
			// the newest task's callback is expected to update the views.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			// The data map is null because the GET branch of RequestTask uses only the URL.
			task = new RequestTask(null, "GET",getRefreshInter(),
					new RequestUrl().getLast());
			task.execute();
		}
	}
	
	/** 回调方法 */
	public RefreshInter getRefreshInter(){
		// The callback is run from RequestTask.onPostExecute, on the UI thread, so it can set
		// TextView text directly.
		return new RefreshInter() {
			
			/**
			 * callback 回调方法
			 */
			@Override
			public void callback(Object result) {
				try {
					// RequestTask returns an empty string when its request throws, so a blank
					// result is reported as a failed connection.
					if(result.toString().trim().length()==0){
						MyMethod.showToast(getActivity(), "连接失败");
					}else{
						JSONObject job=new JSONObject(result.toString());
						// Only errCode "0000" counts as success; any other code is ignored without
						// a message.
						if(job.getString("errCode").equals("0000")){
							JSONObject jo=null;
							try {
								// "data" may be a JSON null. JSONObject.NULL equals null, so the
								// third check catches it, and the string "null" is also rejected;
								// if the value is not an object, getJSONObject throws and jo falls
								// back to null.
								if(job.get("data")!=null&&!job.get("data").equals("null")&&!job.get("data").equals(null)){
									jo =job.getJSONObject("data");
								}
							} catch (Exception e) {
								e.printStackTrace();
								jo=null;
							}
										
							if(jo!=null){
								MyMethod.LOGCAT(getClass(), result.toString());
								String id=jo.getString("id");
								// The key is spelled "tittle" and must match the server response;
								// loadCacel reads the same key.
								String title=jo.getString("tittle");
								String content=jo.getString("content");
								String editDate=jo.getString("editDate");
								
								gg=new GongGao();
								gg.setId(id);
								gg.setTitle(title);
								gg.setContent(content);
								gg.setEditDate(editDate);
								
								item_title.setText(title);
								item_time.setText(editDate);
								// The response is cached only after data was parsed, so a failed
								// or empty reply never overwrites a good cache entry. The key is
								// the MD5 of the full URL, so a change to RequestUrl.ip changes
								// the key.
								spUtil.saveString(MyMethod.MyMethodInstance().MD5(new RequestUrl().getLast()), result.toString());	
							}												
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.main_frame_use, null);
		initUI(view);		
		return view;
	}
	
	//初始化公告缓存
	public void loadCacel(){
		// The empty-string default means nothing is cached yet, and the method then leaves the
		// views as they are.
		String cache=spUtil.getString(MyMethod.MyMethodInstance().MD5(new RequestUrl().getLast()),"");
		if(!cache.equals("")){
			JSONObject job;
			try {
				job = new JSONObject(cache);
				if(job.getString("errCode").equals("0000")){
					JSONObject jo =job.getJSONObject("data");
							
					String id=jo.getString("id");
					// gg and the views change only after id, title, content and editDate all read
					// without error; a missing field leaves the previous state.
					try {
						String title=jo.get("tittle").toString();
						String content=jo.getString("content");
						String editDate=jo.getString("editDate");												
						gg=new GongGao();
						gg.setId(id);
						gg.setTitle(title);
						gg.setContent(content);
						gg.setEditDate(editDate);
						item_title.setText(title);
						item_time.setText(editDate);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	// 初始化界面
	private void initUI(View view) {
		item1 = (RelativeLayout) view.findViewById(R.id.main_item1);
		item_title = (TextView) view.findViewById(R.id.item_title);
		item_time = (TextView) view.findViewById(R.id.item_time);
		code_title = (TextView) view.findViewById(R.id.code_title);
		code_time = (TextView) view.findViewById(R.id.code_time);

		item2 = (RelativeLayout) view.findViewById(R.id.main_item2);
		leftTop= (LinearLayout) view.findViewById(R.id.layout_left_top);
		leftBottom= (LinearLayout) view.findViewById(R.id.layout_left_bottom);
		rightTop= (LinearLayout) view.findViewById(R.id.layout_right_top);
		rightBottom= (LinearLayout) view.findViewById(R.id.layout_right_bottom);
		center = (ImageView) view.findViewById(R.id.center);
		
		// The cached announcement is shown first so the views have content while the request runs;
		// a later successful callback overwrites it.
		loadCacel();
		WindowManager wm=(WindowManager) context.getSystemService(getActivity().WINDOW_SERVICE);  
		int w=wm.getDefaultDisplay().getWidth();  
		int h= wm.getDefaultDisplay().getHeight();  
		// 边长取屏幕较短一边的一半
		if(w>h){ 
			w=h/2;
		}else{
			w=w/2;
		}
		// The four corner tiles and the center image all become w-by-w squares.
		leftTop.setLayoutParams(new LinearLayout.LayoutParams(w,w));
		leftBottom.setLayoutParams(new LinearLayout.LayoutParams(w,w));
		rightTop.setLayoutParams(new LinearLayout.LayoutParams(w,w));
		rightBottom.setLayoutParams(new LinearLayout.LayoutParams(w,w));
		center.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		leftTop.setOnClickListener(this);		
		leftBottom.setOnClickListener(this);
		rightTop.setOnClickListener(this);
		rightBottom.setOnClickListener(this);
		center.setOnClickListener(this);
		// Started last, after every view is bound, because the callback writes to item_title and
		// item_time.
		doTask();
	}

	@Override
	public void onClick(View v) {
		// Read on every click from the activity's private preferences, so a value written by
		// another process is picked up.
		sp=getActivity().getPreferences(getActivity().MODE_MULTI_PROCESS);
		// The default is true, so clicks go through unless "isClick" has been stored as false.
		if(sp.getBoolean("isClick", true)){
			// The view is disabled while its case runs and enabled again right after;
			// startActivity returns at once, so the re-enable happens within the same click.
			v.setEnabled(false);
			switch (v.getId()) {
			case R.id.center://中间小人
				Intent tIntent =new Intent(getActivity(),TestMainActivity.class);
				tIntent.putExtra("isbool", true);
				startActivity(tIntent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.main_item1://公告
				if(gg!=null){
					Intent intent =new Intent(getActivity(),GongGaoActivity.class);
					intent.putExtra("gg", gg);
					startActivity(intent);
				}
				break;			
			case R.id.layout_left_top://查看试纸数据
				Intent intent=new Intent(getActivity(),ShowTestDataActivity.class);
				intent.putExtra("gds_id", "000000");
				startActivity(intent);
				break;
			case R.id.layout_right_top://小护士
				// The nurse screen needs a non-null mLogin with a non-null token; otherwise a
				// please-log-in toast is shown instead.
				if(LorvaDexApplication.mLogin!= null && LorvaDexApplication.getArtApplication().mLogin.getToken() != null){
					startActivity(new Intent(getActivity(), SmallNoonerActivity.class));
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					MyMethod.showToast(getActivity(), "您未登录，请登录！");
				}
				break;
			case R.id.layout_left_bottom://康问社区
				startActivity(new Intent(getActivity(),TangsqActivity.class));
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.layout_right_bottom://拨打电话
				startActivity(new Intent(getActivity(),CallTelephoneActivity.class));
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);				
				break;
			default:
				break;
			}
			v.setEnabled(true);
		}	
	
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResume() {
		// The code line is shown only when both the stored code and the test time are positive;
		// the time is treated as epoch milliseconds by new Date(long).
		if(DataUtil.getCode(context) >0 && DataUtil.getCodeTestTime(context) > 0){
			code_title.setText("上次试纸代码号为" + DataUtil.getCode(context));
			code_time.setText(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(DataUtil.getCodeTestTime(context))));
		}
		// Paired with onPageEnd in onPause and named by the simple class name, so each visible
		// period is reported as one page.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}
}

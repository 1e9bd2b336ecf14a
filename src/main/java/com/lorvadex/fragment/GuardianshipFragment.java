/*
 * Shows the signed-in user's current ward as a header image, a name button and four action rows,
 * and sends taps to the matching screens. onCreate registers a broadcast receiver and picks a
 * camera file path. onCreateView binds the views, and initData loads the ward from the local
 * database, draws it through initDaoData, then asks the server for it with doTask. The server
 * callback merges the reply into the static con and redraws, so con is the state shared by the
 * views, the receiver and onActivityResult. Returning screens and broadcasts reuse the same
 * load-then-redraw path, and a cropped header photo is handed to an upload service.
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.activity.GdsAddtelActivity;
import com.lorvadex.activity.GdsEditNickNameActivity;
import com.lorvadex.activity.GdsListActivity;
import com.lorvadex.activity.GdsShowCFActivity;
import com.lorvadex.activity.GdsYYAlarmActivity;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.service.UploadFileService1;
import com.lorvadex.util.CUtil;
import com.lorvadex.util.CameraUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.view.BottomPopDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 功能：我监护的人图标界面
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class GuardianshipFragment extends Fragment implements View.OnClickListener {
	private View guar_view;
	private RelativeLayout see_data, yongyao_alarm, add_tel, set_cf,top_rela_camera;
	private TextView see_data_name, yongyao_alarm_name, add_tel_name,set_cf_name;
	private Button guardianship_list;
	private Dialog pickerDialog;// 选择照片对话框
	public final static int ALBUM = 1;// 返回相册
	private  Button guar_name;
	// Static, so it outlives this instance; it is reassigned in initView each time a view is
	// built.
	public static ImageView guar_header;
	// Map taken from the application object and changed in place by doTask, so keys put there stay
	// for later requests.
	private Map<String, Object> reqMap;
	// Last request started; one still running is cancelled before a new one replaces it.
	private RequestTask task;
	private GuardsDao dao;
	private MyBroadcastReceiver bReceiver;
	// File the camera writes to, read back after a CAMERA_CODE result; chosen in onCreate.
	private String filePath;
	public static CUtil cu;
	// Ward currently shown; null means no ward, which disables every action. Static, so it is
	// shared across instances and survives view recreation.
	public static Login con;
	private SharedPreferences sp;
	// Set from the crop result in onActivityResult and passed to the upload service only when
	// non-empty.
	public static File photo;//头像路径
	private DisplayImageOptions options;
	//加载网络图片
	private ImageLoadingListener animateFirstListener;
	//防止重复访问网络
    private boolean isAccessNet=false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in onCreate.
		if (bReceiver != null) {
			getActivity().unregisterReceiver(bReceiver);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; doTask creates a fresh map in that case.
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		bReceiver = new MyBroadcastReceiver();
		// 新建一个广播接收器，接收用户身份改变时通知
		IntentFilter intent = new IntentFilter();
		// When external storage is mounted, the camera photo goes under its root, otherwise under
		// the app cache dir; either way the path ends in lorvadex/headimg/contacts.png.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/lorvadex/headimg/contacts.png";// 获得文件储存路径;
		}else{
			filePath = getActivity().getCacheDir().getAbsolutePath()+"/lorvadex/headimg/contacts.png";
		}
		// Only this action is delivered, and onReceive checks it again.
		intent.addAction("com.lorvadex.guardianshipFragment");
		getActivity().registerReceiver(bReceiver, intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_frame_guardianship, null);
		// initView must run first because initData and initDaoData write to the views it binds.
		initView(view);
		initData();
		return view;
	}
	
	// Builds the image options and listener. With a login that has a token, it loads the ward from
	// the database and refreshes from the server; otherwise it shows the placeholder text and
	// disables the controls.
	public void initData(){
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		animateFirstListener = new LoadingListener();
		cu = new CUtil(getActivity());
		// dao may already exist from the receiver or callback, so it is created only once.
		if (dao == null) {
			dao = new GuardsDao(getActivity());
		}
		if (LorvaDexApplication.getArtApplication().mLogin != null
				&& LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {// 登录
			// Reads the ward stored for the signed-in user id; a null result is drawn by
			// initDaoData as no ward.
			con = dao.selectContact(LorvaDexApplication.getArtApplication().mLogin.getUserId());// 从数据库中获取被监护人
			initDaoData();
			doTask();//访问网络
		}else{//未登录
			    see_data_name.setText("没有被监护人");
			    yongyao_alarm_name.setText("没有被监护人");
			    add_tel_name.setText("没有被监护人");
			    set_cf_name.setText("没有被监护人");
			    guar_name.setText("没有被监护人");
			    guar_name.setEnabled(false);
			    guar_header.setEnabled(false);
			    see_data.setEnabled(false);
			    yongyao_alarm.setEnabled(false);
			    add_tel.setEnabled(false);
			    set_cf.setEnabled(false);			
		}
		
	}

	// Redraws every view from con. A null or literal "null" nickname becomes empty, and an empty
	// or "0000" nickname falls back to the user name, e.g. nickname "0000" with uname "amy" shows
	// "amy". With con null, it clears the header, shows the placeholder text and disables all
	// controls, guar_view included.
	private void initDaoData() {
		if (con != null) { 
			String nickName=con.getNickname();
			if (nickName==null||nickName.equals("null")) {
				nickName = "";
			}
			if(nickName.equals("")||nickName.equals("0000")){
				nickName = con.getUname();
				if (nickName==null||nickName.equals("null")) {
					nickName="";
				}
			}
			guar_name.setText(nickName);// 被监护人名字
			String uriFace = con.getFace();
			MyMethod.LOGCAT(getClass(), "=======" + uriFace);

			if (uriFace == null || uriFace.equals("null")
					|| uriFace.trim().length() == 0) {
				uriFace = "";
			} else {
				if (!uriFace.contains("://")) {
					uriFace = "file://" + uriFace;
				}
			}

			// An empty face clears the header image instead of loading one.
			if (uriFace == null || uriFace.trim().length() == 0) {		
				
				Bitmap bmp = null;
				guar_header.setImageBitmap(bmp);
			} else {
				ImageLoader.getInstance().displayImage(uriFace, guar_header,options,animateFirstListener);
			}
			if(nickName.equals("")||nickName.equals("0000")){
				nickName = con.getUname();
				if (nickName==null||nickName.equals("null")) {
					nickName="";
				}
			}
			// The name is wrapped in an HTML font tag so it is coloured; the same name appears in
			// all four labels.
			see_data_name.setText(Html
					.fromHtml("看<font color='#63B8FF'>" + nickName + "</font>血糖数据"));
			yongyao_alarm_name.setText(Html.fromHtml("帮<font color='#63B8FF'>"
					+ nickName + "</font>设用药提醒"));
			add_tel_name.setText(Html.fromHtml("帮<font color='#63B8FF'>"
					+ nickName + "</font>添加电话簿"));
			set_cf_name.setText(Html.fromHtml("给<font color='#63B8FF'>"
					+ nickName + "</font>设置处方"));

			// Controls are enabled again here because an earlier no-ward redraw or a logged-out
			// initData may have disabled them.
			guar_name.setEnabled(true);
			guar_header.setEnabled(true);
			see_data.setEnabled(true);
			yongyao_alarm.setEnabled(true);
			add_tel.setEnabled(true);
			set_cf.setEnabled(true);
			guar_view.setEnabled(true);
		} else {// 被监护人为空的情况下
			Bitmap bmp = null;
			guar_header.setImageBitmap(bmp);//被监护人头像
			guar_name.setText("没有被监护人");
			see_data_name.setText("没有被监护人");
			yongyao_alarm_name.setText("没有被监护人");
			add_tel_name.setText("没有被监护人");
			set_cf_name.setText("没有被监护人");
			guar_view.setEnabled(false);
			guar_name.setEnabled(false);
			guar_header.setEnabled(false);
			see_data.setEnabled(false);
			yongyao_alarm.setEnabled(false);
			add_tel.setEnabled(false);
			set_cf.setEnabled(false);
		}
	}
	
	// With no argument it asks the server for the ward through gdsGetFirst; with one argument it
	// puts objs[0] as custodyId and posts to gdsSetFirst. A request starts only when the device is
	// online and isAccessNet shows none pending; the callback resets that flag. Offline, a network
	// toast is shown instead. mLogin must be non-null because its token is read.
	public void doTask(Object... objs) {
		if (MyMethod.hasInternet(getActivity())&&!isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			reqMap.put("token", LorvaDexApplication.getArtApplication()
					.mLogin.getToken());
			isAccessNet=true;
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
     		}
			if(objs.length>0){
				// custodyId stays in the shared reqMap afterward, so a later call with no argument
				// also sends it.
				reqMap.put("custodyId", objs[0]);
				task = new RequestTask(reqMap, "POST",getRefreshInter(), new RequestUrl()
				.gdsSetFirst());
			}else {
				task = new RequestTask(reqMap, "POST",getRefreshInter(), new RequestUrl()
				.gdsGetFirst());
				
			}
			task.execute();
		}else{
			if (!MyMethod.hasInternet(getActivity())) {
				MyMethod.showToastNet(getActivity());
			}
		}
	}

	// Each call returns a new callback. It clears isAccessNet first, so the next doTask can run
	// even after a failed reply.
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {

			@Override
			public void callback(Object obj) {
				isAccessNet=false;
				// A blank reply is treated as a connection failure.
				if (obj.toString().trim().equals("")) {
					MyMethod.showToast(getActivity(), "连接失败");
				} else {
					try {
						JSONObject job = new JSONObject(obj.toString());
						// Only errCode "0000" with a data value that is not JSON null updates the
						// ward; other replies are ignored, and parse errors are caught and
						// printed.
						if (job.getString("errCode").equals("0000")
								&& job.get("data") != null
								&& !job.get("data").toString().equals("null")) {
							JSONObject jo = job.getJSONObject("data");
							String id = jo.getString("id");
							String name = jo.getString("name");
							String user = jo.getString("phone");
							String header = jo.getString("face");
							String sn = jo.getString("sn");
							String first = jo.getString("first");
							boolean isFirst = false;
							// With no ward yet, a new Login is made and, once filled, inserted
							// into the database; an existing con is updated in place with no
							// database write here.
							if (con == null) {
								isFirst = true;
								con = new Login();
							}
							   con.setFace(header);
							   con.setFirst(first);
							   con.setSn(sn);
							   con.setNickname(name);
							   con.setUname(user);
							   con.setUserId(id);
							   // Every ward built from a server reply gets remark "3".
							   con.setRemark("3");
							if (dao == null) {
								dao = new GuardsDao(getActivity());
							}
							if (isFirst) {
								dao.addContact(con);
							}
							initDaoData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	// Binds the views and click listeners. The picker dialog is built first because its buttons
	// also go to onClick; top_rela_camera and guar_header get no listener here.
	public void initView(View view) {
		initPickDialog();
		top_rela_camera=(RelativeLayout)view.findViewById(R.id.top_rela_camera);
		guar_view = (View) view.findViewById(R.id.guar_view);
		guar_view.setOnClickListener(this);
		guardianship_list = (Button) view.findViewById(R.id.guardianship_list);
		see_data = (RelativeLayout) view.findViewById(R.id.see_data);
		yongyao_alarm = (RelativeLayout) view.findViewById(R.id.yongyao_alarm);
		add_tel = (RelativeLayout) view.findViewById(R.id.add_tel);
		set_cf = (RelativeLayout) view.findViewById(R.id.set_cf);
		see_data_name = (TextView) view.findViewById(R.id.see_data_name);
		yongyao_alarm_name = (TextView) view
				.findViewById(R.id.yongyao_alarm_name);
		add_tel_name = (TextView) view.findViewById(R.id.add_tel_name);
		set_cf_name=(TextView)view.findViewById(R.id.set_cf_name);
		guar_name=(Button)view.findViewById(R.id.guar_name);
		guar_header=(ImageView)view.findViewById(R.id.guar_header);
		guardianship_list.setOnClickListener(this);
		see_data.setOnClickListener(this);
		yongyao_alarm.setOnClickListener(this);
		add_tel.setOnClickListener(this);
		set_cf.setOnClickListener(this);
		guar_name.setOnClickListener(this);
		
	}

	// Runs only when the activity preference isClick is true, which is the default. The tapped
	// view is disabled while its case runs and enabled again afterward, dialog buttons included.
	@Override
	public void onClick(View v) {
		sp=getActivity().getPreferences(Context.MODE_MULTI_PROCESS);
		if(sp.getBoolean("isClick", true)){			
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.photoalbum:
			// The dialog buttons share this listener; each one dismisses the dialog after starting
			// its action.
			CameraUtil.localPhoFra(GuardianshipFragment.this);		
			pickerDialog.dismiss();
			break;

		case R.id.camera:
			CameraUtil.takePhotoFra(GuardianshipFragment.this,filePath);
			pickerDialog.dismiss();
			break;
			
		case R.id.dialog_cancel:
			pickerDialog.dismiss();
			break;

		// The photo picker opens only while a ward is shown.
		case R.id.guar_view:
			if (con != null) {
				pickerDialog.show();
			}
			break;

		case R.id.guar_name:
			if (con != null && LorvaDexApplication.getArtApplication().mLogin != null
					&& LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
				Intent mIntent = new Intent(getActivity(),
						GdsEditNickNameActivity.class);
				Bundle bun = new Bundle();
				if (con != null) {
				 
					bun.putParcelable("login", con);
					mIntent.putExtras(bun);
				}
				// Request code 33 makes onActivityResult redraw from con on return.
				startActivityForResult(mIntent, 33);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;

		case R.id.guardianship_list:
			if (LorvaDexApplication.getArtApplication().mLogin != null) {
				Intent intent = new Intent(getActivity(), GdsListActivity.class);
				// mid is "0" when no ward is shown, otherwise the ward's user id.
				String mid = "0";
				if (con != null) {
					mid = con.getUserId();
				}
				intent.putExtra("mid", mid);
				// onActivityResult treats request code 20 as a change of ward.
				startActivityForResult(intent, 20);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;

		case R.id.see_data:
			if (con != null) {
				Intent intentData = new Intent(getActivity(),
						ShowTestDataActivity.class);
				intentData.putExtra("gds_id", con.getUserId());
				startActivityForResult(intentData, ShowTestDataActivity.RESULT);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;

		case R.id.yongyao_alarm:
			if (con != null) {
				Intent yyIntent = new Intent(getActivity(),
						GdsYYAlarmActivity.class);
				yyIntent.putExtra("gds_id", con.getUserId());
				// The displayed name is passed on, so it matches the fallback chosen in
				// initDaoData.
				String nickName = guar_name.getText().toString();
				if (nickName==null) {
					nickName = "";
				}
				yyIntent.putExtra("name", nickName.trim());
				startActivityForResult(yyIntent, GdsYYAlarmActivity.RESULT);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;

		case R.id.add_tel:
			if (con != null) {
				Intent aIntent = new Intent(getActivity(), GdsAddtelActivity.class);
				if (con != null && con.getUserId()!=null) {
					aIntent.putExtra("id", con.getUserId());
				}
				startActivityForResult(aIntent, GdsAddtelActivity.RESULT);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;
		case R.id.set_cf:
			if (con != null) {
				Intent mIntent = new Intent(getActivity(), GdsShowCFActivity.class);
				mIntent.putExtra("id", con.getUserId());
				startActivityForResult(mIntent, GdsShowCFActivity.RESULT);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
			break;

		default:
			break;
		}
		v.setEnabled(true);
		}
	}

	/**
	 * 选择图片对话框
	 * */
	private void initPickDialog() {
		// Inflates the photo dialog layout and sends its three buttons to onClick; the existing
		// pickerDialog is passed to BottomPopDialog.getDialog.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_pick_photo, null);
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.photoalbum).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		pickerDialog = BottomPopDialog.getDialog(getActivity(), view,
				pickerDialog);
	}		

	// Picked and camera images both go to readLocalImage, and the crop result then yields the
	// header file. Code 20 redraws and, when a ward exists, sends it to the server as custodyId
	// and marks it first in the database; code 33 only redraws. The pick check stands alone, while
	// the camera check starts the else-if chain.
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Skipped when no data comes back.
			if(requestCode==CameraUtil.PICK_CODE&&data!=null){
				cu.readLocalImage(data.getData());
			}
			// The camera wrote to filePath, so the image is read from that file rather than from
			// data.
			if (requestCode == CameraUtil.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
				 File temp = new File(filePath);
				cu.readLocalImage(Uri.fromFile(temp));
			}
			else if(requestCode==CUtil.REQ_CODE_PHOTO_CROP){//裁剪图片
				if (data!=null) {
					photo=cu.readCropImage(data, guar_header);
					// Only a non-empty cropped file is uploaded, together with the ward's nickname
					// and id; con must be non-null at this point.
					if (photo.length()>0) {
						Intent sIntent=new Intent(getActivity(), UploadFileService1.class);
						sIntent.putExtra("face", photo.getAbsolutePath().trim());
						sIntent.putExtra("name", con.getNickname());
						sIntent.putExtra("id", con.getUserId());
						getActivity().startService(sIntent);
					}
				}
			} 
			
			else if (requestCode == 20) {// 被监护人改变
				// 注意被监护人有可能为空
				if (con != null) {
					initDaoData();
					// Redraws at once from con, then tells the server this ward is the chosen one
					// through custodyId.
					doTask(con.getUserId());
					if (dao == null) {
						dao = new GuardsDao(getActivity());
					}
					dao.setFirst(con);
				} else {
					initDaoData();
				}
			}else if(requestCode==33){	
				initDaoData();
			}
		} catch (Exception e) {

		}
	}
    /**
     * 监听接收广播
     */
	class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * An admin extra whose string form is "null" clears the application login. Afterward it
		 * reloads the ward for the signed-in user and refreshes from the server; with no login or
		 * token, it sets con to null and redraws the empty state.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("com.lorvadex.guardianshipFragment")) {
				try {
					if(arg1.getExtras().get("admin") != null
							&&arg1.getExtras().get("admin").toString().equals("null")){//由登陆状态到未登录状态时需要把保存的用户信息清空
						LorvaDexApplication.getArtApplication().mLogin=null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dao == null) {
					dao = new GuardsDao(getActivity());
				}
				if (LorvaDexApplication.getArtApplication().mLogin != null
						&& LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
					con = dao.selectContact(LorvaDexApplication.getArtApplication().mLogin.getUserId());
					initDaoData();
					doTask();
				} else {
				    con=null;
				    initDaoData();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause for analytics.
		MobclickAgent.onPageStart("Guardianship"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Guardianship");
	}
	
	// Fades an image in over 500 ms only the first time its URI is shown. The list is static and
	// synchronized, so all instances share it; it keeps every URI for the life of the process and
	// grows by one per new URI.
	private static class LoadingListener extends SimpleImageLoadingListener {

		private static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


	

}

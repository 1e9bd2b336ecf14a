/*
 * Edits or deletes one contact that arrives in the intent extras (telphone, name, poto, id, mid,
 * remark, gds_temp). The change is written to a local table first and, when a user is logged in,
 * also sent to the server. Save calls doTask("0"); delete calls doTask("1") after DeleteDialog
 * confirms. doTask picks GdsContactDao when gds_temp is non-empty and DBManager otherwise, then
 * calls netWork, which fills reqMap and starts a RequestTask. The callback from getRefreshInter
 * uses the static deletetype/edittype flags to choose a branch, writes the server's values back
 * with a remark code and closes with RESULT_OK. Tapping the head image opens a picker; the camera,
 * album and crop results arrive in onActivityResult and set photo, which the next save uses.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvadex.R;
import com.lorvadex.db.DBManager;
import com.lorvadex.db.GdsContactDao;
import com.lorvadex.dialog.DeleteDialog;
import com.lorvadex.entity.Contact;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.CUtil;
import com.lorvadex.util.CameraUtil;
import com.lorvadex.util.DataTools;
import com.lorvadex.util.MyMethod;
import com.lorvadex.view.BottomPopDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactEditActivity extends BaseActivity implements View.OnClickListener {

	public static final int CAMERA = 0;
	public static final int ALBUM = 1;
	public static final int RESULT = 25;

	/**
	 * Because this is static, every instance of this screen shares it. It is set just before a
	 * request starts and cleared when the reply arrives, so a pending request from one instance
	 * blocks netWork in another.
	 */
	private static boolean isAccessNet = false;
	/**
	 * deletetype and edittype tell the shared callback which reply it is handling. Each request sets
	 * its own and clears the other, and each is cleared once its branch has run.
	 */
	private static boolean deletetype = false;
	private static boolean edittype = false;

	/**
	 * Taken from the application's getMap in onCreate and cleared before each request is filled,
	 * so nothing left from an earlier request is sent again.
	 */
	private Map<String, Object> reqMap;
	private ImageView login_head;
	private RequestTask task;
	private String poto = "";
	private RelativeLayout login_relati;
	private EditText contact_user, contact_num;
	private LinearLayout delete;
	private Button login_bt;
	/**
	 * The path the camera writes its photo to, chosen in onCreate; onActivityResult reads the
	 * picture back from the same path.
	 */
	private String filePath;
	/**
	 * The cropped image from onActivityResult. When it is non-empty, a save uses it both as the
	 * stored headurl and as the uploaded file.
	 */
	private File photo;
	private Dialog pickerDialog;
	private CUtil cu;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactedit);
		cu = new CUtil(ContactEditActivity.this);
		initPickDialog();
		// initData must run before the displayImage call below, because that call reads options
		// and animateFirstListener.
		initData();
		setNeedBackGesture(true);
		login_relati = (RelativeLayout) this.findViewById(R.id.login_relati);
		// With external storage mounted, the photo goes under the external storage root, for
		// example <root>/lorvadex/headimg/yycontacts.png. Otherwise it goes under the same
		// sub-path of the app cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/lorvadex/headimg/yycontacts.png";
		else
			filePath = getCacheDir().getAbsolutePath()
					+ "/lorvadex/headimg/yycontacts.png";
		SharedPreferences sp = getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
		// When no model has been saved, the default is WARD, which gives background a; any other
		// stored name gives background b.
		String model = sp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}

		reqMap = LorvaDexApplication.getArtApplication().getMap();

		contact_num = (EditText) findViewById(R.id.contact_num);
		contact_user = (EditText) findViewById(R.id.contact_user);
		// The intent must carry extras, because getExtras() is dereferenced here and below without
		// a check.
		contact_num.setText(getIntent().getExtras().getString("telphone"));
		contact_user.setText(getIntent().getExtras().getString("name"));
		login_bt = (Button) findViewById(R.id.login_bt);
		login_head = (ImageView) findViewById(R.id.login_header);
		// A null or empty poto, or a failed load, shows default_round_head, as set up in initData.
		ImageLoader.getInstance().displayImage(
				getIntent().getExtras().getString("poto"), login_head, options,
				animateFirstListener);
		delete = (LinearLayout) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		login_head.setOnClickListener(this);
	}

	/**
	 * Builds the head-image options: the default round head is shown while loading, for an empty
	 * URI and on failure. Images are cached in memory and on disk, decoded as RGB_565, and EXIF
	 * orientation is applied.
	 */
	public void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_round_head)
				.showImageForEmptyUri(R.drawable.default_round_head)
				.showImageOnFail(R.drawable.default_round_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new LoadingListener();
	}

	@Override
	public void doTask(Object... objects) {
		// objects[0] chooses the action: "0" saves the edited fields and "1" deletes the contact.
		// Any other value does nothing.
		DBManager mDBManager = new DBManager(ContactEditActivity.this);
		// A ward's contact (gds_temp) lives in ylt_gdscontact.
		String gds = getIntent().getExtras().getString("gds_temp");
		// gdsDao is non-null only when gds_temp is non-empty, and that alone decides which table
		// each branch below writes.
		GdsContactDao gdsDao = gds != null && gds.length() > 0 ? new GdsContactDao(ContactEditActivity.this) : null;
		if (objects[0].toString().equals("0")) {
			Contact con = new Contact();
			con.set_id(getIntent().getExtras().getLong("id"));
			con.setMid(getIntent().getExtras().getString("mid"));
			String headurl = "";
			if (photo != null && photo.length() > 0) {
				headurl = "file://" + photo.getAbsolutePath();
			} else {
				headurl = getIntent().getExtras().getString("poto");
			}
			con.setHeadurl(headurl);
			con.setName(contact_user.getText().toString().trim());
			// The mid extra must be present, because it is compared without a null check. A mid of
			// "0" keeps the incoming remark; any other mid stores "1".
			if(getIntent().getExtras().getString("mid").equals("0")){
				con.setRemark(getIntent().getExtras().getString("remark"));
			}else{
				con.setRemark("1");
			}
			con.setTelephone_num(contact_num.getText().toString().trim());
			if (gdsDao != null) {
				gdsDao.updateGdsContact(con);
			} else {
				mDBManager.updateContact1(con);
			}
			// The server is contacted only when someone is logged in. Logged out, the local update
			// is the only effect and the screen stays open.
			try{
				if (LorvaDexApplication.getArtApplication().mLogin != null) {
					netWork("0");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (objects[0].toString().equals("1")) {
			if (gdsDao != null) {
				gdsDao.deleteGdsContact(getIntent().getExtras().getLong("id"), getIntent().getExtras().getString("mid"));
			} else {
				mDBManager.deleteContact(
						getIntent().getExtras().getLong("id"),
						getIntent().getExtras().getString("mid"));
			}
			//删除网络
			if(getIntent().getExtras().getString("mid").equals("0") || LorvaDexApplication.getArtApplication().mLogin == null){
				// A contact with mid "0" never reached the server, so deleting it locally is
				// enough. Logged out, the row stays marked for the next sync.
				setResult(RESULT_OK);
				finish();
			}else{
				netWork("1");
			}
		}
	}

	/**
	 * With "0", sends an add or an update for the edited contact; with "1", sends a delete. The
	 * reply is handled by getRefreshInter's callback.
	 */
	public void netWork(String str) {
		// While a request is in flight the call does nothing. With no connection the screen shows
		// a toast and closes with RESULT_OK.
		if (MyMethod.hasInternet(ContactEditActivity.this) && !isAccessNet) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			// The flags are set before the request starts, so the callback can read them when the
			// reply comes back.
			if (str.equals("0")) {
				edittype = true;
				deletetype = false;
				reqMap.clear();
				reqMap.put("phone", contact_num.getText().toString().trim());
				reqMap.put("name", contact_user.getText().toString().trim());
				// Without a login token, nothing is sent and isAccessNet stays false.
				if (LorvaDexApplication.getArtApplication().mLogin != null) {
					if (LorvaDexApplication.getArtApplication().mLogin
							.getToken() != null) {
						reqMap.put("token",
								LorvaDexApplication.getArtApplication().mLogin
								.getToken());
						// The local poto is reduced to "" when it is missing or the text "null",
						// so the startsWith check below cannot throw.
						String poto = "";
						try{
							poto = getIntent().getExtras().getString("poto");
							if(poto == null || poto.equals(null)||poto.equals("null")){
								poto = "";
							}
						}catch (Exception e) {
							poto = "";
						}
						String hel ="";
						// uploadFile holds the cropped photo's absolute path when there is one;
						// every other branch leaves it empty.
						if (photo != null && photo.length() > 0) {
							hel = photo.getAbsolutePath();
						}else if(poto.startsWith("http://192.168.1.103:8080/cmp/resources/")){
							hel = "";
						}else{
							hel = "";
						}
						if (hel == null) {
							hel = "";
						}
						reqMap.put("uploadFile", hel);
						// Set before execute, so a second call made before the reply arrives does
						// nothing.
						isAccessNet = true;
						if (task != null
								&& task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
						}
						String mid = getIntent().getExtras().getString("mid");
						// A mid of "0" means the server has no copy yet, so an add request is sent
						// without a contactId. Otherwise an update is sent with contactId set to
						// mid.
						if(mid.equals("0")){
							task = new RequestTask(reqMap,"File", getRefreshInter(),new RequestUrl().addContact());
						}else{
							reqMap.put("contactId", mid);
							task = new RequestTask(reqMap,"File", getRefreshInter(),new RequestUrl().updateContact());
						}
						task.execute();
					}
				}
			} else if (str.equals("1")) {
				reqMap.clear();
				deletetype = true;
				edittype = false;
				reqMap.put("contactId", getIntent().getExtras().getString("mid"));
				// mLogin is dereferenced without a check; doTask reaches this branch only when
				// mLogin is non-null.
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
				isAccessNet = true;
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap,"POST", getRefreshInter(),new RequestUrl().deleteContact());
				task.execute();
			}
		} else if (!MyMethod.hasInternet(ContactEditActivity.this)) {
			MyMethod.showToastNet(ContactEditActivity.this);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		// An empty reply or an errCode other than "0000" shows a toast, sets RESULT_OK and closes
		// the screen.
		return new RefreshInter() {
			@Override
			public void callback(Object obj) {
				// The flag is cleared before the reply is parsed, so a malformed reply still lets
				// later requests start.
				MyMethod.LOGCAT(getClass(), obj.toString());
				isAccessNet = false;
				if (obj.toString().trim().length() == 0) {
					MyMethod.showToast(ContactEditActivity.this, "连接失败");
					setResult(RESULT_OK);
					finish();
				} else {
					try {
						JSONObject job = new JSONObject(obj.toString());
						if (job.getString("errCode").equals("0000")) {
							Intent intent = new Intent();
							String gds_temp = "";
							try{
								gds_temp = getIntent().getExtras().getString("gds_temp");
							}catch(Exception e){
								e.printStackTrace();
							}
							Contact c = null;
							//删除
							if (deletetype) {
								deletetype = false;
								c = new Contact();
								c.setMid(getIntent().getExtras().getString("mid"));
								c.setName(getIntent().getExtras().getString("name"));
								c.setRemark("4");
								c.setTelephone_num(getIntent().getExtras().getString("telphone"));
								// gds_temp counts as present only when it is non-null, non-empty
								// and not the text "null". In that case the ward table is updated
								// under that key.
								if(gds_temp!=null&&!gds_temp.equals(null)&&!gds_temp.equals("null")&&!gds_temp.equals("")){
									GdsContactDao mdb = new GdsContactDao(ContactEditActivity.this);
									mdb.updateContact1(c,gds_temp);
									intent.putExtra("id", gds_temp);
								} else{
									DBManager mDBManager = new DBManager(ContactEditActivity.this);
									mDBManager.updateContactNet(c);
								}
								setResult(RESULT_OK);
								finish();
							}
							//修改
							if(edittype){
								edittype = false;
								c = new Contact();
								// The reply's data object must contain id, name, face and phone. A
								// missing key throws, the catch below only logs it, and the screen
								// stays open with no result set.
								JSONObject jo = job.getJSONObject("data");
								c.setMid(jo.getString("id"));
								c.setName(jo.getString("name"));
								c.setHeadurl(jo.getString("face"));
								c.setRemark("3");
								c.setTelephone_num(jo.getString("phone"));
								if(gds_temp!=null&&!gds_temp.equals(null)&&!gds_temp.equals("null")&&!gds_temp.equals("")){
									GdsContactDao mdb = new GdsContactDao(ContactEditActivity.this);
									String head = "http://"+RequestUrl.ip+"/cmp"+jo.getString("face");
									c.setHeadurl(head);
									mdb.updateContact1(c,gds_temp);
									intent.putExtra("id", gds_temp);
								} else{
									DBManager mDBManager = new DBManager(ContactEditActivity.this);
									if (getIntent().getExtras().getString("mid").equals("0")) {
										// The row still has mid "0": find it by _id and store the new mid.
										c.set_id(getIntent().getExtras().getLong("id"));
										mDBManager.updateContact1(c);
									} else {
										mDBManager.updateContactNet(c);
									}
								}
								setResult(RESULT_OK);
								finish();
							}
						} else {
							MyMethod.showToast(ContactEditActivity.this, "操作失败");
							setResult(RESULT_OK);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_header:
			// 选择头像来源
			pickerDialog.show();
			break;
		case R.id.login_bt:
			// 保存
			if ((contact_num.getText() != null
					&& !contact_num.getText().toString().trim()
							.equals(""))
					&& (contact_user.getText() != null
							&& !contact_user.getText()
									.toString().trim().equals(""))) {
				if (DataTools.isMobileNumber(contact_num.getText().toString()
						.trim())) {
					doTask("0");
				} else {
					MyMethod.showToast(ContactEditActivity.this,
							"手机号码格式不正确");
				}
			} else {
				MyMethod.showToast(ContactEditActivity.this, "输入不能为空");
			}
			break;
			case R.id.delete:
				// Confirming the dialog runs saveData, which performs the local delete and, if
				// needed, the server delete through doTask("1").
				new DeleteDialog(ContactEditActivity.this) {
					@Override
					public int saveData() {
						ContactEditActivity.this.doTask("1");
						return 1;
					}
				}.show();
			break;
			case R.id.photoalbum:
			CameraUtil.localPho(ContactEditActivity.this);
				pickerDialog.dismiss();
			break;
			case R.id.camera:
			CameraUtil.takePhoto(ContactEditActivity.this,filePath);
				pickerDialog.dismiss();
				break;
			case R.id.dialog_cancel:
				pickerDialog.dismiss();
				break;
		default:
			break;
		}
	}

	/**
	 * The picker's camera, album and cancel buttons all call this activity's onClick. pickerDialog
	 * is still null when it is passed to getDialog here.
	 */
	private void initPickDialog() {
		View view = LayoutInflater.from(ContactEditActivity.this).inflate(
				R.layout.dialog_pick_photo, null);
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.photoalbum).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

		pickerDialog = BottomPopDialog
				.getDialog(ContactEditActivity.this, view, pickerDialog);
	}

	/**
	 * Any exception from reading or cropping is swallowed, so a failed pick leaves photo and the
	 * head image unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// 11: 图库, 22: 拍照, 102: 裁剪
			if(data != null){
				 if(requestCode == CameraUtil.PICK_CODE){
				cu.readLocalImage(data.getData());
				 }
			 }
			// The camera returns no data, so the picture is read from filePath, and only when the
			// result is RESULT_OK.
			if (requestCode == CameraUtil.CAMERA_CODE && resultCode == RESULT_OK) {
				File temp = new File(filePath);
				cu.readLocalImage(Uri.fromFile(temp));
			}
			if(requestCode == CUtil.REQ_CODE_PHOTO_CROP&&data!=null){
				// The photo goes up with the contact (uploadFile in doTask), not as the user's face.
				photo =	cu.readCropImage(data, login_head);
			}
		}catch(Exception e){
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list keeps that record across every instance for the life of the process.
	 */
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

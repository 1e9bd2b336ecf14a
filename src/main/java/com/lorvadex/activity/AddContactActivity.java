/*
 * This screen collects a phone number, a name and an optional cropped head photo, and saves them
 * as a new contact. doTask first stores the contact locally and then posts it through RequestTask.
 * If the launching intent carries a non-blank gds_id, the contact goes to GdsContactDao and the
 * custody endpoint; otherwise it goes to DBManager and the plain add endpoint. The photo comes
 * from the picker dialog, through the camera or the album, into onActivityResult. The result is
 * kept in the photo field and is read when the request is built. The static isAccessNet flag, set
 * before each request and cleared in the callback, lets onClick keep the add button disabled while
 * a request is running.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.db.DBManager;
import com.lorvadex.db.GdsContactDao;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {
	// intent 标识
	public static final int CAMERA = 0;
	public static final int ALBUM = 1;
	public static final int RESULT = 17;
	private EditText add_contact_phone;
	private EditText add_contact_user;
	private ImageView header;// 头像
	private RequestTask task;
	private Button login_bt;
	private String poto = "";
	private CUtil cu;
	// 裁剪后的头像图片
	private File photo;
	private String filePath;
	private Dialog pickerDialog;
	/**
	 * Static, so the flag is shared by every instance of this screen; netWork sets it and the
	 * callback clears it.
	 */
	private static boolean isAccessNet = false;
	// 状态栏，标题栏
	private RelativeLayout login_relati;
	private GdsContactDao gdsDao;
	private Map<String, Object> reqMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcontact);
		cu = new CUtil(this);
		// 初始化文件存储路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// This is the camera's output file; when external storage is not mounted it falls back
			// to the app's cache directory.
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/lorvadex/headimg/ycontacts.png";
		} else {
			filePath = getCacheDir().getAbsolutePath()
					+ "/lorvadex/headimg/ycontacts.png";
		}
		initPickDialog();
		login_relati = (RelativeLayout) findViewById(R.id.login_relati);
		// The title bar background follows the saved mode; WARD is the default when nothing is
		// stored.
		String model = getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL,
				MODE_PRIVATE).getString(AppConfig.ConfigSharedPreferences.MODEL_KEY,
				AppConfig.MODEL.WARD.name());
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_b);

		}
		setNeedBackGesture(true);
		// This is the application's shared map; each netWork call clears it before filling it.
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		add_contact_phone = (EditText) findViewById(R.id.add_contact_phone);
		add_contact_user = (EditText) findViewById(R.id.add_contact_user);
		header = (ImageView) findViewById(R.id.login_header);
		header.setOnClickListener(this);
		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(this);
	}

	@Override
	public void doTask(Object... objects) {
		// Without a login or token nothing happens, and since isAccessNet stays false, onClick
		// re-enables the button.
		if (LorvaDexApplication.getArtApplication().mLogin != null
				&& LorvaDexApplication.getArtApplication().mLogin.getToken() != null) {
			String gds_id = "";
			try {
				Bundle b = getIntent().getExtras();
				gds_id = b.getString("gds_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The contact is saved locally with mid and remark "0" before the request; on success
			// the callback overwrites that record with the server id and remark "3".
			if (gds_id != null && !gds_id.trim().equals("")) {
				if (gdsDao == null) {
					gdsDao = new GdsContactDao(this);
				}
				Contact con = new Contact();
				con.setMid("0");
				String headurl = photo != null && photo.length() > 0 ? "file://"
						+ photo.getAbsolutePath()
						: "";
				con.setHeadurl(headurl);
				con.setName(add_contact_user.getText().toString().trim());
				con.setRemark("0");
				con.setTelephone_num(add_contact_phone.getText().toString()
						.trim());
				gdsDao.addContact(con, gds_id);
				netWork(gds_id);
			} else {
				DBManager db = new DBManager(this);
				Contact con = new Contact();
				con.setMid("0");
				String headurl = photo != null && photo.length() > 0 ? "file://"
						+ photo.getAbsolutePath()
						: "";
				con.setHeadurl(headurl);
				con.setName(add_contact_user.getText().toString().trim());
				con.setRemark("0");
				con.setTelephone_num(add_contact_phone.getText().toString()
						.trim());
				db.addContact(con);
				netWork();
			}
		}
	}

	@Override
	public RefreshInter getRefreshInter() {

		return new RefreshInter() {

			@Override
			public void callback(Object resultJson) {
				// Runs for every response, so the button is re-enabled and the flag cleared
				// whether the request succeeded or failed.
				AddContactActivity.this.login_bt.setEnabled(true);
				isAccessNet = false;
				// An empty response counts as failure, but the screen still returns RESULT_OK and
				// closes; the locally saved contact stays as it is.
				if (resultJson.toString().trim().length() == 0) {
					setResult(RESULT_OK);
					finish();
					MyMethod.showToast(AddContactActivity.this, "\u8fde\u63a5\u5931\u8d25");
				} else {
					try {
						JSONObject job = new JSONObject(resultJson.toString());
						// Only "0000" is handled; any other code, or a parse error, leaves the
						// screen open and the stored contact unchanged.
						if (job.getString("errCode").equals("0000")) {
							String gds_id = "";
							try {
								Bundle b = getIntent().getExtras();
								gds_id = b.getString("gds_id");
							} catch (Exception e) {
								gds_id = "";
								e.printStackTrace();
							}
							if (gds_id != null && !gds_id.trim().equals("")) {
								if (gdsDao == null) {
									gdsDao = new GdsContactDao(
											AddContactActivity.this);
								}
								
								Contact cont = new Contact();
								JSONObject jon = job.getJSONObject("data");
								cont.setRemark("3");
								cont.setMid(jon.getString("id"));
								cont.setName(jon.getString("name"));
								cont.setTelephone_num(jon.getString("phone"));
								String fac = jon.getString("face");
								if (fac != null && !fac.equals("null")
										&& !fac.trim().equals("")) {
									fac = "http://" + RequestUrl.ip + "/cmp"
											+ fac;
								} else if (photo != null && photo.length() > 0) {
									fac = "file://" + photo.getAbsolutePath();
								} else {
									fac = "";
								}
								cont.setHeadurl(fac);
								gdsDao.updateContact(cont, gds_id);
								setResult(RESULT_OK);
								onBackPressed();
							} else {
								Contact c = new Contact();
								JSONObject jo = job.getJSONObject("data");
								c.setMid(jo.getString("id"));
								c.setName(jo.getString("name"));
								c.setRemark("3");
								c.setTelephone_num(jo.getString("phone"));
								DBManager db = new DBManager(AddContactActivity.this);
								db.updateContact(c);
								setResult(RESULT_OK);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	public void netWork(String gds_id) {
		if (MyMethod.hasInternet(this)) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			try {
				// Clearing first stops keys from an earlier request leaking in. Any exception
				// while filling the map, such as a missing login, is swallowed and the request is
				// still sent.
				this.reqMap.clear();
				reqMap.put("phone", add_contact_phone.getText().toString()
						.trim());
				reqMap.put("name", add_contact_user.getText().toString().trim());
				reqMap.put("custodyId", gds_id);
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin
						.getToken());
			} catch (Exception e) {
			}
			String type;
			// Both branches use type "File"; uploadFile holds either the photo's absolute path or
			// an empty string.
			if (photo != null && photo.length() > 0) {
				poto  = photo.getAbsolutePath(); 
				reqMap.put("uploadFile",
						poto);
				type = "File";

			} else {
				reqMap.put("uploadFile", "");
				type = "File";
			}
			// The flag is set before execute so that onClick, which runs after this, keeps the add
			// button disabled. A still-running earlier task is cancelled before its reference is
			// replaced.
			isAccessNet = true;
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap, type, getRefreshInter(),
					new RequestUrl().gdsContactCre());
			task.execute();
		} else if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
			setResult(RESULT_OK);
			finish();
		}

	}
	

	/**
	 * Same steps as netWork(String) but without custodyId, and posting to the plain add-contact
	 * URL.
	 */
	public void netWork() {
		if (MyMethod.hasInternet(this)) {
			if (reqMap == null) {
				reqMap = new HashMap<String, Object>();
			}
			try {
				this.reqMap.clear();
				reqMap.put("phone", add_contact_phone.getText().toString()
						.trim());
				reqMap.put("name", add_contact_user.getText().toString().trim());
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin
						.getToken());
			} catch (Exception e) {
			}
			String type;
			if (photo != null && photo.length() > 0) {
				poto  = photo.getAbsolutePath(); 
				reqMap.put("uploadFile",
						poto);
				type = "File";

			} else {
				reqMap.put("uploadFile", "");
				type = "File";
			}
			isAccessNet = true;
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new RequestTask(reqMap, type, getRefreshInter(),
					new RequestUrl().addContact());
			task.execute();
		} else if (!MyMethod.hasInternet(this)) {
			MyMethod.showToastNet(this);
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void onClick(View arg0) {
		// The view is disabled while handling, and re-enabled after the switch, including after a
		// validation break; the add button stays disabled while its request runs, until the callback.
		arg0.setEnabled(false);
		switch (arg0.getId()) {
		case R.id.login_header:
			// 弹出一个对话选择拍照还是打开相册
			pickerDialog.show();
			break;
		case R.id.login_bt:
			// Both fields must be non-blank, then the phone must pass DataTools.isMobileNumber;
			// each failed check shows a toast and breaks without calling doTask.
			if (add_contact_phone.getText() == null
					|| add_contact_phone.getText().toString().trim().length() == 0
					|| add_contact_user.getText() == null
					|| add_contact_user.getText().toString().trim().length() == 0) {
				MyMethod.showToast(AddContactActivity.this, "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a");
				break;
			} else {
				if (!DataTools.isMobileNumber(add_contact_phone.getText()
						.toString().trim())) {
					MyMethod.showToast(AddContactActivity.this,"\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
					break;
				}
				doTask();
			}

			break;
		case R.id.photoalbum:
			// 从相册获取照片
			CameraUtil.localPho(this);
			// 消除对话框
			pickerDialog.dismiss();
			break;
		case R.id.camera:
			// 打开相机拍照
			CameraUtil.takePhoto(this, filePath);
			// 消除对话框
			pickerDialog.dismiss();
			break;
		case R.id.dialog_cancel:
			// 取消
			pickerDialog.dismiss();
			break;
		default:
			break;
		}
		// For example, after a valid add request isAccessNet is true, so login_bt stays disabled;
		// a click on the header or a dialog button is always re-enabled.
		arg0.setEnabled(arg0 != login_bt || !isAccessNet);
	}

	/**
	 * 关于图片选择器的三个选项
	 */
	private void initPickDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_pick_photo, null);
		// All three dialog buttons route to this activity's onClick; on first use pickerDialog is
		// still null when passed to getDialog.
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.photoalbum).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		pickerDialog = BottomPopDialog.getDialog(this, view, pickerDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album result is read only when it carries data; a camera result is read from filePath
		// only when it returned RESULT_OK.
		if (requestCode == CameraUtil.PICK_CODE && data != null) {
			cu.readLocalImage(data.getData());

		}
		if (requestCode == CameraUtil.CAMERA_CODE && resultCode == RESULT_OK) {
			File temp = new File(filePath);
			cu.readLocalImage(Uri.fromFile(temp));

		}
		if (requestCode == CUtil.REQ_CODE_PHOTO_CROP && data != null) {
			// 做切图处理
			// The photo goes up with the contact (uploadFile in doTask), not as the user's face.
			photo = cu.readCropImage(data, header);
		}
	}

}

/*
 * Shows the logged-in account and lets the user change the avatar or nickname, or log out.
 * onCreate picks a header background from the saved role, stores the login through LoginDao, and
 * binds the views. Clicks go to onClick, which opens the photo picker, starts the camera or album,
 * toggles nickname editing, or logs out through doTask. doTask sends requests through RequestTask,
 * and one callback from getRefreshInter updates the in-memory login, the drawer views and the JSON
 * copy saved under admin. The static isAccessNet flag blocks a new request while one is pending,
 * and photo results come back through onActivityResult.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvadex.R;
import com.lorvadex.db.LoginDao;
import com.lorvadex.fragment.DrawerFragment;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.sdk.AppConfig.MODEL;
import com.lorvadex.service.AlarmService;
import com.lorvadex.service.UploadFileService;
import com.lorvadex.util.CUtil;
import com.lorvadex.util.CameraUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.LogUtil;
import com.lorvadex.util.SharedPreferencesUtil;
import com.lorvadex.view.BottomPopDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户登录成功页面
 * 此页面包括用户相关信息
 */
@SuppressLint({ "SdCardPath", "NewApi" })
public class LoginSuccessActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * 用于拍照
	 */
	public static final int CAMERA = 0;
	/**
	 * 用于相册
	 */
	public static final int ALBUM = 1;
	public static final int RESULT = 14;
	private Dialog pickerDialog;
	// Camera output path, set once in onCreate; the capture intent writes there and
	// onActivityResult reads the same file back, so both must use this one value.
	private String filePath;
	private FileOutputStream mFileOutputStream;
	// The cropped avatar file; when it is non-empty, onBackPressed uses it in preference to the
	// stored face URL.
	private File photo;
	private CUtil cu;
	// Static, so every instance shares it: set true just before a request starts and back to false
	// in the callback; while true, doTask and the nickname save send nothing.
	private static boolean isAccessNet = false;
	private static boolean isLoginOut = false;
	private Handler handler;
	private RequestTask task;
	// Taken from the application in onCreate; this class clears it before each request it builds,
	// so it then holds only that request's parameters.
	private Map<String, Object> reqMap;
	private String facePath;
	public static TextView nc_name;
	private TextView sure, cacel, model;
	private Dialog popupWindow;
	private ImageView login_header;
	private Button exitlogin, edit_login;
	private TextView account, sn_tv;
	private RelativeLayout login_relati;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private LinearLayout reset_pwd, edit_nikename_lin;
	private EditText edit_nikename;
	// True while the nickname field is shown; onClick flips it together with the button text.
	private boolean isEdit = false;

	// Fades an image in over 500 ms the first time its URI loads; the URI list is static and
	// synchronized, so later loads of the same URI in this process, in any view, appear without
	// animation.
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

	// The quoted IMG is literal text in the pattern, giving IMG_ then eight date digits, an
	// underscore, six time digits and .jpg.
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String str = dateFormat.format(date) + ".jpg";
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loginsucc);
		cu = new CUtil(this);
		// External storage is used when mounted; otherwise the file goes under the app cache
		// directory, in a lorvadex subfolder either way.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/lorvadex/"
					+ getPhotoFileName();
		} else {
			filePath = this.getCacheDir().getAbsolutePath() + "/lorvadex/"
					+ getPhotoFileName();
		}
		login_relati = (RelativeLayout) findViewById(R.id.login_relati);
		SharedPreferences preferences = this.getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
		// The role defaults to WARD when nothing is saved, so a fresh install gets the first
		// background.
		String model = preferences.getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY,
				MODEL.WARD.name());
		if (model.equals(MODEL.WARD.name())) {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			login_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		isEdit = false;
		reqMap = LorvaDexApplication.getArtApplication().getMap();
		// Both the alarm service and view setup need a login; with mLogin null no view gets data
		// or listeners.
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			startService(new Intent(LoginSuccessActivity.this,
					AlarmService.class));
		}
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			initData();
			initView();
		}
	}

	// Sets the avatar display options, with the round default head shown while loading, for an
	// empty URI and on failure, and stores the current login through LoginDao.
	public void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_round_head)
				.showImageForEmptyUri(R.drawable.default_round_head)
				.showImageOnFail(R.drawable.default_round_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new LoadingListener();
		LoginDao loginDao = new LoginDao(this);
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			loginDao.addLogin(LorvaDexApplication.getArtApplication().mLogin);
		}
	}

	// Binds views and listeners, fills in the account, nickname, role label and serial number, and
	// loads the face into both this page and the drawer.
	private void initView() {
		initPickDialog();
		login_header = (ImageView) findViewById(R.id.login_header);
		edit_nikename_lin = (LinearLayout) findViewById(R.id.edit_nikename_lin);
		edit_nikename_lin.setVisibility(View.GONE);
		edit_login = (Button) findViewById(R.id.edit_login);
		edit_nikename = (EditText) findViewById(R.id.edit_nikename);
		edit_nikename.setVisibility(View.GONE);
		edit_login.setOnClickListener(this);
		sn_tv = (TextView) findViewById(R.id.sn_tv);
		login_header.setOnClickListener(this);
		exitlogin = (Button) findViewById(R.id.exitlogin);
		account = (TextView) findViewById(R.id.account);
		nc_name = (TextView) findViewById(R.id.nc_name);
		model = (TextView) findViewById(R.id.model);
		nc_name.setOnClickListener(this);
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			account.setText(LorvaDexApplication.getArtApplication().mLogin
					.getUname());
			nc_name.setText(LorvaDexApplication.getArtApplication().mLogin
					.getNickname() == null ? "" : LorvaDexApplication
					.getArtApplication().mLogin.getNickname());
		} else {
			startActivity(new Intent(LoginSuccessActivity.this,
					LoginActivity.class));
		}
		// Saves the login fields as one JSON string under admin; the success callback rebuilds the
		// same keys, so the two must change together. A null nickname is stored as an empty
		// string.
		Map<String, Object> headerMap = new HashMap<String, Object>();
		if (LorvaDexApplication.getArtApplication().mLogin != null)
			headerMap.put(
					"face",
					LorvaDexApplication.getArtApplication().mLogin.getFace());
		headerMap.put("pwd",
				LorvaDexApplication.getArtApplication().mLogin.getPwd());
		headerMap.put("sn", LorvaDexApplication.getArtApplication().mLogin
				.getSn());
		headerMap.put("uname", LorvaDexApplication.getArtApplication().mLogin
				.getUname());
		headerMap.put("token",
				LorvaDexApplication.getArtApplication().mLogin.getToken());
		headerMap
				.put("nickName", LorvaDexApplication.getArtApplication().mLogin
						.getNickname() == null ? "" : LorvaDexApplication
						.getArtApplication().mLogin.getNickname());
		headerMap.put("userId",
				LorvaDexApplication.getArtApplication().mLogin.getUserId());
		JSONObject jobject = new JSONObject(headerMap);
		spUtil.saveString("admin", jobject.toString());
		String model = spUtil.getString(
				AppConfig.ConfigSharedPreferences.MODEL_KEY, MODEL.WARD.name());
		// WARD shows the user label; any other saved value shows the guardian label.
		if (model.trim().equals("WARD")) {
			model = "使用者";
		} else {
			model = "监护者";
		}
		// The serial number is rendered as HTML: a line break, then the value in a blue font.
		String snHtml = "您的监护序列号是<br/>" + "<font color='#63B8FF'>"
				+ LorvaDexApplication.getArtApplication().mLogin.getSn()
				+ "</font>";
		sn_tv.setText(Html.fromHtml(snHtml));
		this.model.setText(model);
		String header = "";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			header = LorvaDexApplication.getArtApplication().mLogin.getFace();
		}
		// The same face URL is shown both on this page and in the drawer header.
		ImageLoader.getInstance().displayImage(header, login_header, options,
				animateFirstListener);
		ImageLoader.getInstance().displayImage(header, DrawerFragment.login_header, options,
				animateFirstListener);
		reset_pwd = (LinearLayout) findViewById(R.id.reset_pwd);
		reset_pwd.setOnClickListener(this);
		exitlogin.setOnClickListener(this);
		// Replaces the literal text null, as well as empty text, with an empty string, so the name
		// field never shows null.
		if (nc_name.getText() != null
				&& !nc_name.getText().toString().equals("null")
				&& !nc_name.getText().toString().equals("")) {
		} else {
			nc_name.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		// The clicked view is disabled while it is handled and re-enabled after the switch; a
		// break out of the nickname length check still reaches that line.
		view.setEnabled(false);
		switch (view.getId()) {
		case R.id.login_header:
			pickerDialog.show();
			break;
		case R.id.photoalbum:
			CameraUtil.localPho(LoginSuccessActivity.this);
			pickerDialog.dismiss();
			break;
		case R.id.camera:
			// EXTRA_OUTPUT makes the camera write the full image to filePath rather than return
			// it, which is why the CAMERA_CODE result reads that file and not the intent data.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File file = new File(filePath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, CameraUtil.CAMERA_CODE);
			pickerDialog.dismiss();
			break;
		case R.id.dialog_cancel:
			pickerDialog.dismiss();
			break;
		case R.id.reset_pwd:
			Intent intent2 = new Intent(LoginSuccessActivity.this,
					ResetPwdActivity.class);
			startActivityForResult(intent2, ResetPwdActivity.RESULT);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.exitlogin:
			// Any argument selects the logout branch of doTask, which clears the drawer views and,
			// when online, posts the token.
			doTask(1);
			// The saved login goes too, so the next start stays logged out.
			spUtil.saveString("admin", "");
			startActivity(new Intent(LoginSuccessActivity.this,
					LoginActivity.class));
			// Tells receivers of this action that no one is logged in, through the string null in
			// the admin extra.
			Intent intent1 = new Intent("com.lorvadex.guardianshipFragment");
			intent1.putExtra("admin", "null");
			sendBroadcast(intent1);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_round_head);
				DrawerFragment.login_header.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.edit_login:
			// The button text is the mode: while it reads save, a click first sends the nickname,
			// then the toggle below hides the field and returns to edit mode.
			if (edit_login.getText().toString().equals("保存")) {
				if (MyMethod.hasInternet(this) && isAccessNet == false) {
					if (reqMap == null) {
						reqMap = new HashMap<String, Object>();
					}
					reqMap.clear();
					// The length check uses the untrimmed text but the trimmed value is sent; a
					// 17-character entry breaks out of the switch before the toggle, so the field
					// stays open showing its error.
					if (edit_nikename.getText().toString().length() <= 16) {
						reqMap.put("nickName", edit_nikename.getText()
								.toString().trim());
					} else {
						edit_nikename.setError("昵称不能超过16个字符！");
						edit_nikename.requestFocus();
						break;
					}
					reqMap.put("token",
							LorvaDexApplication.getArtApplication().mLogin.getToken());
					// Set before execute, so a second click cannot start another request until the
					// callback resets it.
					isAccessNet = true;
					if (task != null
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new RequestTask(reqMap, "POST",
							getRefreshInter(), new RequestUrl().postop());
					task.execute();
				} else {
					// When offline or busy, a toast is shown and the toggle below still closes the
					// editor without saving.
					MyMethod.showToastNet(this);
				}
			}
			if (isEdit == false) {
				edit_nikename.setVisibility(View.VISIBLE);
				edit_nikename_lin.setVisibility(View.VISIBLE);
				edit_nikename.setText(nc_name.getText().toString());
				isEdit = true;
				edit_login.setText("保存");
			} else {
				edit_nikename.setVisibility(View.GONE);
				edit_nikename_lin.setVisibility(View.GONE);
				isEdit = false;
				edit_login.setText("编辑");
			}
			break;

		default:
			break;
		}
		view.setEnabled(true);
	}

	@Override
	public void doTask(Object... params) {
		if (reqMap == null) {
			reqMap = new HashMap<String, Object>();
		}
		reqMap.clear();
		if (params.length > 0) {
			if (MyMethod.hasInternet(this) && isAccessNet == false) {
				reqMap.put("token",
						LorvaDexApplication.getArtApplication().mLogin.getToken());
				isAccessNet = true;
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				DrawerFragment.login_header
						.setBackgroundResource(R.drawable.default_round_head);
				DrawerFragment.name_tv.setText("请登录");
				DrawerFragment.xuliehao.setText("");
				task = new RequestTask(reqMap, "POST",
						getRefreshInter(), new RequestUrl().loginout());
				task.execute();
			} else {
				// When offline or busy, the drawer is still reset so the UI shows logged out,
				// though no logout request is sent.
				DrawerFragment.login_header
						.setBackgroundResource(R.drawable.default_round_head);
				DrawerFragment.name_tv.setText("请登录");
				DrawerFragment.xuliehao.setText("");
			}
		} else {
			if (MyMethod.hasInternet(this) && isAccessNet == false) {
				// With no argument the cropped photo is uploaded, as a multipart file part.
				reqMap.put("uploadFile", photo.getAbsolutePath());
				reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
				isAccessNet = true;
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new RequestTask(reqMap, "File",
						getRefreshInter(), new RequestUrl().updateFace());
				task.execute();
			} else {
				MyMethod.showToastNet(this);
			}
		}
	}

	@Override
	public RefreshInter getRefreshInter() {
		// One callback serves the nickname save, the logout and the face upload; every reply is
		// handled the same way, so the fields present in a reply decide what gets updated.
		return new RefreshInter() {

			@Override
			public void callback(Object resultObject) {
				// Cleared first, whatever the result, so the next request may start.
				isAccessNet = false;

				// An empty result string is treated as a connection failure.
				if (resultObject.toString().trim().length() == 0) {
					MyMethod.showToast(LoginSuccessActivity.this, "连接失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(resultObject
								.toString());
						// Only errCode 0000 counts as success; any other code leaves the login and
						// the saved copy unchanged.
						if (jsonObject.getString("errCode").trim()
								.equals("0000")) {
							JSONObject json = jsonObject.getJSONObject("data");
							// The nickname read has its own try because org.json getString throws
							// when the key is missing; that way a reply without nickName still
							// goes on to the face handling.
							try {
								if (json.getString("nickName") != null) {
									LorvaDexApplication.getArtApplication().mLogin
											.setNickname(json.getString("nickName"));
									nc_name.setText(json
											.getString("nickName"));
									LogUtil.e("aaa",
											json.getString("nickName"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A missing face key throws here and the outer catch skips the rest; a
							// blank value becomes an empty string.
							facePath = jsonObject.getJSONObject("data")
									.getString("face");
							if (facePath == null
									|| facePath.trim().length() == 0) {
								facePath = "";
							}
							LorvaDexApplication.getArtApplication().mLogin
									.setFace(facePath);
							ImageLoader.getInstance().displayImage(
									LorvaDexApplication.getArtApplication().mLogin
											.getFace(),
									DrawerFragment.login_header, options,
									animateFirstListener);
							// Same keys as in initView, rebuilt from the updated login.
							Map<String, Object> headerMap = new HashMap<String, Object>();
							headerMap.put(
									"face",
									LorvaDexApplication.getArtApplication().mLogin
											.getFace());
							headerMap.put(
									"pwd",
									LorvaDexApplication.getArtApplication().mLogin
											.getPwd());
							headerMap.put(
									"sn",
									LorvaDexApplication.getArtApplication().mLogin
											.getSn());
							headerMap.put(
									"uname",
									LorvaDexApplication.getArtApplication().mLogin
											.getUname());
							headerMap.put(
									"token",
									LorvaDexApplication.getArtApplication().mLogin
											.getToken());
							headerMap
									.put("nickName",
											LorvaDexApplication
													.getArtApplication().mLogin
													.getNickname() == null ? ""
													: LorvaDexApplication
															.getArtApplication().mLogin
															.getNickname());
							headerMap
									.put("userId",
											LorvaDexApplication
													.getArtApplication().mLogin
													.getUserId());
							JSONObject jobject = new JSONObject(headerMap);
							spUtil.saveString("admin", jobject.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			DrawerFragment.name_tv.setText(account.getText().toString().trim());
			String model = new SharedPreferencesUtil(this).getString(
					AppConfig.ConfigSharedPreferences.MODEL_KEY,
					MODEL.WARD.name());
			String model_str = "序列号";
			if (model.equals(MODEL.WARD.name())) {
				model_str = "序列号";
			}
			DrawerFragment.xuliehao.setText(model_str
					+ ":"
					+ LorvaDexApplication.getArtApplication().mLogin.getSn());
			Intent intent = new Intent(LoginSuccessActivity.this,
					MainActivity.class);
			String path = "";
			if (photo != null && photo.length() > 0) {
				path = "file://" + photo.getAbsolutePath();
			} else {
				path = LorvaDexApplication.getArtApplication().mLogin.getFace();
			}
			LorvaDexApplication.getArtApplication().mLogin
					.setFace(path);
			ImageLoader.getInstance().displayImage(path,
					DrawerFragment.login_header, options, animateFirstListener);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			this.finish();
		} catch (Exception e) {
		}
	}

	private void initPickDialog() {
		// Routes the camera, album and cancel buttons of the picker layout to onClick, which
		// handles those IDs.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_pick_photo, null);
		contentView.findViewById(R.id.camera).setOnClickListener(this);
		contentView.findViewById(R.id.photoalbum).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		pickerDialog = BottomPopDialog.getDialog(this, contentView,
				pickerDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Album result: the chosen URI goes to CUtil. Camera result: the image is read from
			// filePath, where the camera wrote it. Crop result: the cropped file becomes the face
			// and is uploaded by UploadFileService when non-empty.
			if (requestCode == CameraUtil.PICK_CODE && data != null) {
				cu.readLocalImage(data.getData());
			}
			if (requestCode == CameraUtil.CAMERA_CODE && resultCode == RESULT_OK) {
				File temp = new File(filePath);
				cu.readLocalImage(Uri.fromFile(temp));
			}
			if (requestCode == CUtil.REQ_CODE_PHOTO_CROP && data != null) {
				photo = cu.readCropImage(data, login_header);
				LorvaDexApplication.getArtApplication().mLogin
						.setFace(photo.getAbsolutePath());
				if (photo.length() > 0) {
					Intent sIntent = new Intent(LoginSuccessActivity.this,
							UploadFileService.class);
					sIntent.putExtra("headerpath", photo.getAbsolutePath()
							.trim());
					startService(sIntent);
				}
			}
		} catch (Exception e) {
		}
	}

	public void initPopupWindow() {
		// Builds a bottom dialog from the editnname layout, with its two buttons wired to onClick.
		View contentView = getLayoutInflater().inflate(R.layout.editnname, null);
		sure = (TextView) contentView.findViewById(R.id.sure);
		cacel = (TextView) contentView.findViewById(R.id.cacel);
		sure.setOnClickListener(this);
		cacel.setOnClickListener(this);
		popupWindow = BottomPopDialog.getDialog2(this, contentView,
				popupWindow);
	}

	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a square 150 by 150 crop; return-data makes it return the
		// bitmap in the extras under data, the key setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
	}

	// Saves the returned bitmap as a JPEG at quality 100 in a new file from CameraUtil, shows it,
	// and starts the upload service only when the written file is non-empty.
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			try {
				Bitmap bm = (Bitmap) bundle.getParcelable("data");
				photo = CameraUtil.creatPhotoFile();
				// 保存图片到本地
				mFileOutputStream = new FileOutputStream(photo);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
				// 在 Imageview控件显示图片
				login_header.setImageBitmap(bm);
				if (photo.length() > 0) {
					Intent sIntent = new Intent(LoginSuccessActivity.this,
							UploadFileService.class);
					sIntent.putExtra("headerpath", photo.getAbsolutePath()
							.trim());
					startService(sIntent);
				}
			} catch (Exception e) {
			}
		}
	}
}

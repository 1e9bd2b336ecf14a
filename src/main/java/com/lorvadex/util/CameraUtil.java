/*
 * Starts the gallery picker or the camera for a head picture, from either an Activity or a
 * Fragment. It also builds file paths in the external storage headimg folder. Results come back to
 * onActivityResult under PICK_CODE or CAMERA_CODE.
 */
package com.lorvadex.util;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/** 头像：相册选择、拍照、保存文件 */
public class CameraUtil {

	/**
	 * Distinct request codes let onActivityResult tell a gallery pick from a camera shot.
	 */
	public static final int PICK_CODE = 11;
	public static final int CAMERA_CODE = 22;

	/** 在 <sd>/lorvadex/headimg/ 下新建一个图片文件 */
	public static File creatPhotoFile() {
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/lorvadex/headimg/");
		// mkdirs does nothing when the folder already exists. The returned File is only a path and
		// is not created here; the millisecond timestamp gives each call a new name unless two
		// calls share a millisecond.
		dir.mkdirs();
		return new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
	}

	public static void localPho(Activity activity) {
		activity.startActivityForResult(pickIntent(), PICK_CODE);
	}

	public static void takePhoto(Activity activity, String path) {
		activity.startActivityForResult(cameraIntent(path), CAMERA_CODE);
	}

	public static void localPhoFra(Fragment fragment) {
		// The Fragment versions deliver the result to the fragment's own onActivityResult.
		fragment.startActivityForResult(pickIntent(), PICK_CODE);
	}

	public static void takePhotoFra(Fragment fragment, String path) {
		fragment.startActivityForResult(cameraIntent(path), CAMERA_CODE);
	}

	private static Intent pickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return intent;
	}

	private static Intent cameraIntent(String path) {
		File file = new File(path);
		// The folder must exist before the camera app writes to EXTRA_OUTPUT. path must have a
		// parent directory, because getParentFile is dereferenced.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}
}

/*
 * Helps an activity pick, crop and save an image. readLocalImage prepares the source image and
 * starts a crop activity with request code REQ_CODE_PHOTO_CROP. When the result comes back,
 * readCropImage decodes the image named by the CROP_IMAGE_URI extra, shows it in the given
 * ImageView and writes it as a JPEG into a new file from CameraUtil. Files are read through the
 * content resolver of the activity passed to the constructor.
 */
package com.lorvadex.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CUtil {
	private Activity activity;
	private final int ONE_K = 1024;
	private final int ONE_M = 1024 * ONE_K;
	/**
	 * Works out to 2 * 1024 * 1024 = 2,097,152 bytes, the upper bound used by datasException.
	 */
	private final int MAX_AVATAR_SIZE = ONE_M * 2;

	public CUtil(Activity activity) {
		this.activity = activity;
	}

	public void readLocalImage(Uri uri) {
		if (uri == null)
			return;

		if (uri != null) {
			startPhotoCrop(uri, null, REQ_CODE_PHOTO_CROP);
		}
	}
	
	/**
	 * Returns null when data is null. Any failure while decoding or writing is swallowed, so a
	 * file may be returned even if writing it failed.
	 */
	public File readCropImage(Intent data,ImageView iamge){
		File file = null;
		if (data != null) {
			try {
				Uri uri = data.getParcelableExtra(CROP_IMAGE_URI);
				Bitmap imageBitmap=getBitmap(uri);
				iamge.setImageBitmap(imageBitmap); 
				file=CameraUtil.creatPhotoFile();
				FileOutputStream mFileOutputStream = new FileOutputStream(file);
				// Quality 100 asks for the least JPEG compression.
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
			} catch (Exception e){
			}
		}
		return file;
	}

	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private ImageView view;
	
	private Bitmap getBitmap(Uri mUri) {
		InputStream is = null;
		Bitmap bm = null;
		try {
			is = getInputStream(mUri);
			bm = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	/**
	 * URIs with the file scheme are opened by path and all others through the content resolver; a
	 * missing file gives null rather than an exception.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream is = null;
		try {
			if (mUri.getScheme().equals("file")) {
				is = new FileInputStream(mUri.getPath());
			} else {
				is = activity.getContentResolver().openInputStream(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return is;
	}
	
	/**
	 * Returns true for null, for empty, or for more than MAX_AVATAR_SIZE bytes; exactly 2,097,152
	 * bytes still passes.
	 */
	private boolean datasException(byte[] datas){
		return (datas == null || datas.length <= 0 || 
				datas.length > MAX_AVATAR_SIZE);
	}

	private void saveAvatar(byte[] datas) {
	}

	/**
	 * The crop intent carries the caller's uri under IMAGE_URI. preCrop runs first, and this also
	 * rewrites the EXIF orientation of the source file.
	 */
	private void startPhotoCrop(Uri uri, String path, int code) {
		preCrop(uri, path);
		Intent intent = new Intent(ACTION_CROP_IMAGE);
		intent.putExtra(IMAGE_URI, uri);
		activity.startActivityForResult(intent, code);
	}

	private Uri preCrop(Uri uri, String path) {
		if (path == null) {
			uri = getDuplicateUri(uri);
		} else {
			uri = getDuplicateUri(uri, path);
		}
		return uri;
	}

	/**
	 * 取得URI对应文件的路径，在文件名称中添加_duplicate后缀，然后返回添加了后缀的路径对应的URI。
	 */
	private Uri getDuplicateUri(Uri uri) {
		String path = getUriString(uri);
		return getDuplicateUri(uri, path);
	}

	/**
	 * Every dot in the path gets the suffix, so /a/b.jpg becomes /a/b_duplicate.jpg but /a.d/b.jpg
	 * becomes /a_duplicate.d/b_duplicate.jpg. The source image is also passed to rotateImage.
	 */
	private Uri getDuplicateUri(Uri uri, String path) {
		String dup_path = path.replace(".", "_duplicate.");
		rotateImage(path);
		return Uri.fromFile(new File(dup_path));
	}

	public static final String CROP_IMAGE_URI = "crop_image_uri";
	public static final String IMAGE_URI = "iamge_uri";
	public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
	public static final int REQ_CODE_PHOTO_CROP = 102;
	public static final int REQ_CODE_LOCALE_BG = 202;
	public static int width;
	public static int height;

	/**
	 * For orientations of 90, 180 or 270 degrees, the tag is written back with its current value
	 * and saved to the file. A normal or missing orientation leaves the file untouched, and I/O
	 * errors are only printed.
	 */
	private void rotateImage(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				String value = String.valueOf(orientation);
				exif.setAttribute("Orientation", value);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getUriString(Uri uri) {
		String uriPath = null;
		if (uri != null) {
			String uri_str = uri.toString();
			if (uri_str.startsWith("file")) {
				uriPath = uri_str.substring(7, uri_str.length());
			} else {
				// For other URIs, the path is taken from column 1 of the first row of the query
				// result.
				Cursor c = activity.getContentResolver().query(uri, null, null,
						null, null);
				c.moveToFirst();
				uriPath = c.getString(1);
			}
		}
		return uriPath;
	}
}

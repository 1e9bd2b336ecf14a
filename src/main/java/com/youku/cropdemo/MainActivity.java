/*
 * Demo activity that picks an image from the media library, sends it to a crop activity, then
 * shows and size-checks the result. onActivityResult routes by request code: the pick result calls
 * startPhotoCrop, and the crop result calls readCropImage, which decodes the cropped image, sets
 * it as the ImageView background and JPEG-encodes it. The bytes reach saveAvatar only if they are
 * non-empty and no larger than MAX_AVATAR_SIZE. Screen size is stored in static fields when the
 * activity is created.
 */
package com.youku.cropdemo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity  implements View.OnClickListener  {
	
	private ImageView view;
	
	 /**
	  * Extra key under which the crop activity's result returns the cropped image Uri.
	  */
	 public final static String CROP_IMAGE_URI = "crop_image_uri";
	 /**
	  * Extra key carrying the source image Uri to the crop activity.
	  */
	 public final static String IMAGE_URI = "iamge_uri";
	 public final static String ACTION_CROP_IMAGE = "android.intent.action.CROP";
	
	/**
	 * Static, so the last created instance's screen size is what every reader sees.
	 */
	public  static int  width,height;
	
	private Button button;

	private ImageView imageView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		button = (Button) findViewById(R.id.button);
		imageView = (ImageView) findViewById(R.id.imageview);

		button.setOnClickListener(this);
		
		getScreenSize();
		

	}

	
    /**
     * Reads the size of the default display in pixels.
     */
    private void  getScreenSize(){
    	
    	WindowManager manager = getWindowManager();
    	Display display = manager.getDefaultDisplay(); 
    	width = display.getWidth();
    	height = display.getHeight();
    	
    }


	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}



	@Override
	public void onClick(View v) {
	}
	
	 /**
	 * 通过媒体库选取图片<br>
	 */
	public static final int REQ_CODE_LOCALE_BG = 202;
	 private void getLocalImage(int reqCode) {
		
		 Intent intent ;
		try {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, reqCode);
		} catch (Exception e) {
			try {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, reqCode);
			} catch (Exception ex) {
			}
		}
		
		
	}
	 
	 
	 /**
	  * Results other than RESULT_OK are ignored, as are unknown request codes.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 if (resultCode == Activity.RESULT_OK) {
			 
			 if (requestCode == REQ_CODE_LOCALE_BG) {

				readLocalImage(data);

			} else if (requestCode == REQ_CODE_PHOTO_CROP) {
				readCropImage(data);
			}
		 }
		 
	 }
	 
	 /**
	  * A missing Intent or Uri ends the flow without starting the crop step.
	  */
	 private void readLocalImage(Intent data) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoCrop(uri, null, REQ_CODE_PHOTO_CROP);
				}
			}
		}

		/**
		 * 从返回的intent中获取图像,显示,并保存头像
		 * 
		 */
		private void readCropImage(Intent data) {
			if (data != null) {

				// Reads the result Uri from CROP_IMAGE_URI, not from the Intent's data.
				Uri uri = data.getParcelableExtra(CROP_IMAGE_URI);
				Bitmap bitmap = getBitmap(uri);

				Drawable drawable = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(drawable);

				// The background is set before this check, so a failed decode still gets a
				// drawable.
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 makes the largest JPEG, and that size is what the 2 MiB limit
					// checks.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] datas = null;
					try {
						datas = baos.toByteArray();
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!datasException(datas)) {
						saveAvatar(datas);
					}

				}

			}

		}

		/**
		 * Returns null when the stream cannot be opened or decoded; the stream is always closed
		 * here.
		 */
		private Bitmap getBitmap(Uri uri) {
			InputStream is = null;
			Bitmap bitmap = null;
			try {
				is = getInputStream(uri);

				bitmap = BitmapFactory.decodeStream(is);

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
			return bitmap;
		}

		/**
		 * A file scheme opens the path directly and any other scheme goes through the
		 * ContentResolver; a file that is not found yields null rather than an exception.
		 */
		private InputStream getInputStream(Uri mUri) throws IOException {
			InputStream is = null;
			try {
				is = mUri.getScheme().equals("file") ? new FileInputStream(mUri.getPath())
						: getContentResolver().openInputStream(mUri);
			} catch (FileNotFoundException e) {

			}
			return is;

		}

		/**
		 * True for null, empty or oversized data: 3,000,000 bytes exceed the 2,097,152-byte limit
		 * and are rejected.
		 */
		private boolean datasException(byte[] datas) {
			return (datas == null || datas.length <= 0 || datas.length > MAX_AVATAR_SIZE);
		}

		private void saveAvatar(byte[] datas) {

			
		}

		/**
		 * 开始照相片裁剪 <br>
		 * 
		 * @param uri
		 *            原文件路径
		 * @param duplicatePath
		 *            复制文件路径 <br>
		 *            若为null,使用原文件路径
		 * @param reqCode
		 *            请求码
		 */
		public static final int REQ_CODE_PHOTO_CROP = 102;

		/**
		 * Runs preCrop on the source first, then passes the original Uri to the crop activity.
		 */
		private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {

			preCrop(uri, duplicatePath);

			Intent intent = new Intent(ACTION_CROP_IMAGE);
			intent.putExtra(IMAGE_URI, uri);
			startActivityForResult(intent, reqCode);

		}

		/**
		 * Picks a copy Uri beside the source when no path is given, or from the given path
		 * otherwise.
		 */
		private Uri preCrop(Uri uri, String duplicatePath) {

			Uri duplicateUri;

			if (duplicatePath == null) {
				duplicateUri = getDuplicateUri(uri);
			} else {
				duplicateUri = getDuplicateUri(uri, duplicatePath);
			}

			return duplicateUri;
		}

		private Uri getDuplicateUri(Uri uri) {
			String path = getUriString(uri);

			return getDuplicateUri(uri, path);
		}

		private Uri getDuplicateUri(Uri uri, String path) {
			// Every dot gets the suffix, so /sdcard/a.jpg becomes /sdcard/a_duplicate.jpg and
			// a.b.jpg becomes a_duplicate.b_duplicate.jpg.
			String duplicatePath = path.replace(".", "_duplicate.");

			 // Runs on the source path, not on the copy path.
			 rotateImage(path);
			 
			return Uri.fromFile(new File(duplicatePath));
		}
		
		private void rotateImage(String path){
			try{
				 ExifInterface exif = new ExifInterface(path);
				 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				 // Only the three rotated values are written back and saved; any other orientation
				 // leaves the file untouched.
				 if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270){
				     String target = String.valueOf(orientation);
				     exif.setAttribute("Orientation",target);
				     exif.saveAttributes();
				 }
			}catch(IOException e){
				e.printStackTrace();
			}
		  
		}

		/**
		 * A file Uri yields its path straight from the Uri string; any other Uri is resolved
		 * through a ContentResolver query that reads column 1 of the first row.
		 */
		private String getUriString(Uri uri) {
			String imgPath = null;
			if (uri != null) {
				String uriStr = uri.toString();
				// SCHEME_FILE is "file", so adding 3 for "://" gives a 7-character prefix.
				if (uriStr.startsWith(ContentResolver.SCHEME_FILE)) {
					// skip the "file://" prefix
					imgPath = uriStr.substring(ContentResolver.SCHEME_FILE.length() + 3, uriStr.length());
				} else {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					imgPath = cursor.getString(1);
					cursor.close();
				}
			}
			return imgPath;
		}


		/**
		 * 2 MiB, 2,097,152 bytes.
		 */
		private static final int MAX_AVATAR_SIZE = 2 * 1024 * 1024;


	/**
	 * Touch states for image drag and pinch zoom; mode starts at NONE.
	 */
	private static final int NONE = 0; // 初始状态

	private static final int DRAG = 1; // 拖动

	private static final int ZOOM = 2; // 缩放

	private static final int ONE_K = 1024;

	private static final int ONE_M = ONE_K * ONE_K;

	private int mode = NONE;

	private Matrix matrix = new Matrix();

	/**
	 * Holds a copy of matrix, so a change can be applied relative to where the gesture began.
	 */
	private Matrix savedMatrix = new Matrix();

	// 两点距离

	private float oldDist;

	/**
	 * Touch start point and two-finger midpoint, paired with oldDist for zooming.
	 */
	private PointF start = new PointF();

	private PointF mid = new PointF();


}

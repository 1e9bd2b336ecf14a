/*
 * onCreate reads the Uri and decodes a downsampled bitmap, and it finishes as cancelled if that
 * fails. From then on, bitmap holds the current, possibly rotated image. show redraws a marked
 * copy whenever bitmap changes. Save cuts square() out of bitmap, writes it as a JPEG in the cache
 * directory and returns its file Uri.
 */
package com.youku.cropdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crop screen for "android.intent.action.CROP": shows the image of Uri extra "iamge_uri" with the
 * centre square marked, rotates it, and returns that square as a JPEG Uri in "crop_image_uri".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final int MAX_SIDE = 1280;

	private ImageView image;
	/**
	 * The unmarked working image; the overlay is drawn only on copies, so the saved crop never
	 * contains it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		image = (ImageView) findViewById(R.id.image);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.rotate).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
		Uri uri = getIntent().getParcelableExtra("iamge_uri");
		bitmap = uri == null ? null : decode(uri);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		show();
	}

	private InputStream open(Uri uri) throws Exception {
		// File Uris are opened straight from their path; all other schemes go through the content
		// resolver.
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return getContentResolver().openInputStream(uri);
	}

	/** Decodes the image, halved until its longer side is at most MAX_SIDE. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is opened again for the real decode
			// because this pass consumes it.
			opts.inJustDecodeBounds = true;
			InputStream is = open(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int sample = 1;
			// Example: a 4000x3000 image gives 4000, then 2000 at sample 2, then 1000 at sample 4,
			// which fits, so it decodes at a quarter of the size. If the size cannot be read, the
			// bounds are -1, the loop stays at 1, and a failed decode returns null.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			is = open(uri);
			Bitmap b = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Rect square() {
		// This is the largest centred square: 800x600 gives side 600, left 100 and top 0.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
		int left = (w - side) / 2, top = (h - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** Shows the image with the part outside the crop square dimmed and the square outlined. */
	private void show() {
		// The copy is mutable ARGB_8888, so a Canvas can draw on it while bitmap stays unchanged.
		Bitmap shown = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(shown);
		Rect r = square();
		int w = shown.getWidth(), h = shown.getHeight();
		Paint dim = new Paint();
		dim.setColor(0x99000000);
		// The four rectangles cover the areas above, below, left and right of the square without
		// overlapping, so the dimming is even.
		c.drawRect(0, 0, w, r.top, dim);
		c.drawRect(0, r.bottom, w, h, dim);
		c.drawRect(0, r.top, r.left, r.bottom, dim);
		c.drawRect(r.right, r.top, w, r.bottom, dim);
		Paint line = new Paint();
		line.setColor(0xffffffff);
		line.setStyle(Paint.Style.STROKE);
		// The stroke grows with the square but is at least 2 px: a side of 600 gives 4.
		line.setStrokeWidth(Math.max(2, r.width() / 150));
		c.drawRect(r, line);
		image.setImageBitmap(shown);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rotate) {
			Matrix m = new Matrix();
			m.postRotate(90);
			// Rotation swaps width and height, so square() and show are worked out again from the
			// new bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			show();
		} else if (id == R.id.save) {
			Rect r = square();
			Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
			// The timestamp in the name makes each save a new file rather than overwriting an
			// earlier crop.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// The result carries a file Uri into the app's cache directory.
			setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
			finish();
		} else if (id == R.id.discard) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}

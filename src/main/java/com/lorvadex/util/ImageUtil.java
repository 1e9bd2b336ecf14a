/*
 * Shows images in ImageViews through the shared Universal Image Loader instance and clears its
 * caches. loadImage picks a source in order. First it tries an existing local file. Next, when
 * isLoadImage is true, it shows only the loader's disc-cache entry or else the placeholder.
 * Otherwise it loads the URL itself. clearImageCache empties the memory cache, the icon cache
 * folder, or both.
 */
package com.lorvadex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.sdk.appstore.image.AnimateFirstDisplayListener;

import java.io.File;

public class ImageUtil {
	
	/**
	 * Types accepted by clearImageCache; any other value makes it return false.
	 */
	public final static int CACHE_MEMORY = 0;
	public final static int CACHE_DISC = 1;
	public final static int CACHE_ALL = 2;
	
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built by the first loadImage call and shared by every later call.
	 */
	private static DisplayImageOptions options;
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * One resource serves the loading, empty-URI and failure states; RGB_565 uses two bytes per
	 * pixel.
	 */
	private static void initOptions(int defaultImg){
		options= new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}

	public static void loadImage(final String imgUrl, ImageView imgView,int defaultImg) {
		// Only the first call builds options, so later calls keep that call's placeholder even
		// when they pass another defaultImg. Only the disc-cache miss below uses the current
		// defaultImg directly.
		if(options == null) initOptions(defaultImg);
		File iconCache = new File(imgUrl);
		if(iconCache != null && iconCache.exists()){
			imageLoader.displayImage("file://" + iconCache.getAbsolutePath(), imgView, options, animateFirstListener);
		}else if(isLoadImage(imgView.getContext())){
			// 移动网络下只显示已缓存的图片
			iconCache = imageLoader.getDiscCache().get("" + imgUrl);
			if(iconCache != null && iconCache.exists()){
				imageLoader.displayImage("file://" + iconCache.getAbsolutePath(), imgView, options, animateFirstListener);
			}else{
				imgView.setImageResource(defaultImg);
			}
		}else{
			// Both branches pass the URL on unchanged.
			if(imgUrl.startsWith("http:")){
				imageLoader.displayImage(imgUrl, imgView, options, animateFirstListener);
			}else{
				imageLoader.displayImage(""+imgUrl, imgView, options, animateFirstListener);
			}
		}
	}
	
	/**
	 * 是否加载图片
	 */
	public static boolean isLoadImage(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("load_image", Context.MODE_PRIVATE);
		boolean isNet = false;
		// Only the 2G, 3G and 4G states count; any other state leaves isNet false.
		NetReceiver.NetState state = NetReceiver.isConnectedNet(context);
		if (NetReceiver.NetState.NET_2G == state || NetReceiver.NetState.NET_3G == state||NetReceiver.NetState.NET_4G == state) {
			isNet = true;
		}
		// True only when the setting, off by default, is on and the device is on a mobile network.
		return sharedPreferences.getBoolean("setting_load_image", false) && isNet;
	}
	
	/**
	 * @param type 0：内存缓存;1:文件缓存;2:全部缓存
	 */
	public static boolean clearImageCache(int type){
		// False for an unknown type, or when the cache folder could not be deleted.
		boolean bl = true;
		switch (type) {
		case CACHE_MEMORY:
			imageLoader.clearMemoryCache();
			break;
		case CACHE_DISC:
			// When the folder does not exist, nothing is deleted and the result stays true.
			File iconCache = new File(AppConfig.ConfigPath.ICON_CACHE_PATH);
			if(iconCache != null && iconCache.exists()){
				// A folder is deleted only once it is empty, so its files go first.
				ClearCacelUtil.deleteContents(iconCache);
				bl = iconCache.delete();
			}
			break;
		case CACHE_ALL:
			// Runs the same folder deletion as CACHE_DISC, after clearing the memory cache.
			imageLoader.clearMemoryCache();
			File iconCache2 = new File(AppConfig.ConfigPath.ICON_CACHE_PATH);
			if(iconCache2 != null && iconCache2.exists()){
				ClearCacelUtil.deleteContents(iconCache2);
				bl = iconCache2.delete();
			}
			break;
		default:
			bl = false;
			break;
		}
		return bl;
	}
}

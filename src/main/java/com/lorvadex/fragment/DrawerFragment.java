/*
 * Builds the app's navigation drawer inside MainActivity: a menu panel, a second panel, and two
 * mode rows (use and guardianship). onCreateView first prepares the avatar-loading options, then
 * inflates the layout. onViewCreated binds the views and highlights the stored mode row. When the
 * application holds a login, it also fills in the serial number, user name and avatar, then shows
 * the menu panel. onClick sends menu taps to activities launched through MainActivity, or swaps
 * MainActivity's content fragment and moves the mode highlight; onResume and onPause bracket an
 * analytics page named "Drawer".
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.activity.AppInfoActivity;
import com.lorvadex.activity.FeedbackActivity;
import com.lorvadex.activity.LoginActivity;
import com.lorvadex.activity.LoginSuccessActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.ServerActivity;
import com.lorvadex.activity.SetupActivity;
import com.lorvadex.activity.UseActivity;
import com.lorvadex.activity.WeWillBuyBuyActivity;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.SharedPreferencesUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lint is silenced because the fragment keeps a constructor with arguments, which the framework
 * does not call when it rebuilds the fragment.
 */
@SuppressLint("ValidFragment")
public class DrawerFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Reassigned in onViewCreated, so onClick, whose listeners are only set there, always finds it
	 * non-null as long as the fragment is attached.
	 */
	private MainActivity main;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	public LinearLayout use_model;
	public LinearLayout guar_model;
	/**
	 * Kept so onClick can find the other mode row and clear its highlight.
	 */
	private View parent;

	public DrawerFragment(MainActivity main) {
		this.main = main;
	}
	
	public DrawerFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before onViewCreated, which passes options and animateFirstListener to the
		// avatar load.
		initData();
		return inflater.inflate(R.layout.drawer, null);
	}
	
	public void initData(){
		// The same round default head covers loading, an empty URI and a failure; RGB_565 stores 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_round_head)
		.showImageForEmptyUri(R.drawable.default_round_head)
		.showImageOnFail(R.drawable.default_round_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		animateFirstListener = new LoadingListener();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A drawer the system recreates comes from the no-argument constructor, without main.
		main = (MainActivity) getActivity();
		use_model = (LinearLayout) view.findViewById(R.id.drawer_model_use);
		guar_model = (LinearLayout) view.findViewById(R.id.drawer_model_guardianship);
		// A missing key falls back to WARD, so a first launch highlights the use row.
		String model = new SharedPreferencesUtil(getActivity()).getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if(model.equals(AppConfig.MODEL.WARD.name())){
			use_model.setBackgroundResource(R.drawable.model_bg_focused);
		}else{
			
			 // Any stored value other than WARD highlights the guardianship row.
			 guar_model.setBackgroundResource(R.drawable.model_bg_focused);
		}
		parent = view;
		drawerLeft = (LinearLayout) view.findViewById(R.id.parent_drawer_left);
		drawerRight = (RelativeLayout) view.findViewById(R.id.parent_drawer_right);
		view.findViewById(R.id.drawer_home).setOnClickListener(this);
		view.findViewById(R.id.drawer_use).setOnClickListener(this);
		view.findViewById(R.id.drawer_server).setOnClickListener(this);
		view.findViewById(R.id.drawer_feedback).setOnClickListener(this);
		view.findViewById(R.id.drawer_info).setOnClickListener(this);
		view.findViewById(R.id.drawer_setup).setOnClickListener(this);
		view.findViewById(R.id.drawer_buy).setOnClickListener(this);
		
		login_header = (ImageView) view.findViewById(R.id.drawer_portrait);
		xuliehao = (TextView) view.findViewById(R.id.yuliehao);
		login_header.setOnClickListener(this);
		name_tv = (TextView) view.findViewById(R.id.drawer_login);
		// Without a login the serial and name views keep whatever the layout gives them.
		if(LorvaDexApplication.getArtApplication().mLogin!=null){
			
			String model_str = "序列号";
			
			if(model.equals(AppConfig.MODEL.WARD.name())){
				model_str = "序列号";
			}
			
			// Shown as label, colon, serial, e.g. "序列号:" followed by the value of getSn().
			xuliehao.setText(model_str+":"+LorvaDexApplication.getArtApplication().mLogin.getSn());
			name_tv.setText(LorvaDexApplication.getArtApplication().mLogin.getUname());
		}
		
		if(LorvaDexApplication.getArtApplication().mLogin!=null){
			// The library shows the options' empty-URI image when getFace() is null or empty.
			ImageLoader.getInstance().displayImage(LorvaDexApplication.getArtApplication().mLogin.getFace(), login_header, options, animateFirstListener);
		}
		use_model.setOnClickListener(this);
		guar_model.setOnClickListener(this);
		showDrawerLeft();
	}

	/**
	 * Static, so every instance shares them and each onViewCreated overwrites them; showDrawerLeft
	 * and showDrawerRight need onViewCreated to have run at least once.
	 */
	public static LinearLayout	drawerLeft;
	public static RelativeLayout drawerRight;
	 public static ImageView login_header;
	 public static TextView xuliehao;
	 public static TextView name_tv;
	 
	/**
	 * Exactly one of the two panels is visible after either show method.
	 */
	public void showDrawerLeft() {
		drawerLeft.setVisibility(View.VISIBLE);
		drawerRight.setVisibility(View.GONE);
	}

	public void showDrawerRight() {
		drawerLeft.setVisibility(View.GONE);
		drawerRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		
		// Disabled for the length of this handler and re-enabled at its end, including for ids
		// that reach default.
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.drawer_home:
			main.hideDrawer();
			break;
		case R.id.drawer_use:
			// Started through main, so the result goes to MainActivity's onActivityResult, not
			// this fragment's.
			main.startActivityForResult(new Intent(main,UseActivity.class), UseActivity.RESULT);
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_server:
			main.startActivityForResult(new Intent(main,ServerActivity.class), ServerActivity.RESULT);
			
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_feedback:
			main.startActivityForResult(new Intent(main,FeedbackActivity.class), FeedbackActivity.RESULT);
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_info:
			main.startActivityForResult(new Intent(main, AppInfoActivity.class), AppInfoActivity.RESULT);
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_setup:
			main.startActivityForResult(new Intent(main, SetupActivity.class), SetupActivity.RESULT);
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_buy:
			// Started from the fragment with no request code, so no result comes back.
			startActivity(new Intent(main, WeWillBuyBuyActivity.class));
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_portrait:
			// The portrait opens the login screen when logged out and the logged-in screen
			// otherwise.
			if(LorvaDexApplication.getArtApplication().mLogin==null){
				main.startActivityForResult(new Intent(main, LoginActivity.class), LoginActivity.RESULT);
			}else{
				main.startActivityForResult(new Intent(main, LoginSuccessActivity.class), LoginSuccessActivity.RESULT);
			}
			main.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.drawer_model_use:
			// The tapped row takes the highlight and the other row is cleared through parent,
			// keeping one mode marked.
			main.fragmentChange(main.useFragment);
			v.setBackgroundResource(R.drawable.model_bg_focused);
			parent.findViewById(R.id.drawer_model_guardianship).setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.drawer_model_guardianship:
			main.fragmentChange(main.guardianshipFragment);
			v.setBackgroundResource(R.drawable.model_bg_focused);
			parent.findViewById(R.id.drawer_model_use).setBackgroundResource(android.R.color.transparent);
			break;
		default:
			break;
		}
		
		v.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible span is counted once.
		MobclickAgent.onPageStart("Drawer");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Drawer");
	}
	
	// Fades in each image only the first time it is shown
	private static class LoadingListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every listener instance shares one record for the life of
		 * the process; contains scans the list linearly.
		 */
		private static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view unchanged and is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms; later loads of the same URI appear without it.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

/*
 * Shows two swipeable fragment pages in a ViewPager, with a tab bar whose underline slides between
 * the two halves of the screen. A tab click only sets the pager's item, and the page-change
 * listener restyles the tabs, toggles the share button and animates the underline, so clicks and
 * swipes go through the same code. The cloud-storage action and the back action reach the
 * fragments as broadcasts that carry a "type" extra. Sharing captures the pager's drawing cache as
 * a bitmap. The static ac points to the live instance until that instance is destroyed.
 */
package com.lorvadex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lorvadex.R;
import com.lorvadex.adapter.SmallNoonerAdapter;
import com.lorvadex.fragment.SmallnoonCf;
import com.lorvadex.fragment.SmallnoonTx;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.ShareFunc;
import com.lorvadex.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SmallNoonerActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView mycf_img,tx_img,bottline;
	private TextView mycf_tv,tx_tv;
	private SmallNoonerAdapter smAdapter;
	private SmallnoonCf cfFragment;
	private SmallnoonTx txFragment;
	private RelativeLayout mycf_relat,tx_relat;
	private SharedPreferencesUtil spUtil;
	/**
	 * Pager position, 0 or 1, updated only in onPageSelected; onClick reads it to choose which
	 * page's broadcast to send.
	 */
	private int currentpage = 0; //标示当前页面
	/**
	 * Half the screen width, truncated; page 1's underline offset, e.g. 1080 px gives 540.
	 */
	private int position_one; //底部左右移动的距离
	private LinearLayout linearl_share,yunccf;
	
	/**
	 * List order is pager order: index 0 is the SmallnoonCf page and index 1 is the SmallnoonTx
	 * page.
	 */
	private List<Fragment> fragment_list = new ArrayList<Fragment>();
	/**
	 * Holds the most recently created instance; it is cleared when that instance is destroyed.
	 */
	public static Activity ac;
	
	// 友盟分享服务
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	private ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去标题栏
		spUtil = SharedPreferencesUtil.newInstance(getApplicationContext());
		setContentView(R.layout.smallnoonerpage);
		initView();
		// Assigned after initView and before the pager is set up.
		ac = this;
		initButtomLine();
		initViewpager();

	}
    
	public void initView(){
		viewPager = (ViewPager)findViewById(R.id.viewPager_small);
		linearl_share = (LinearLayout)findViewById(R.id.linearl_share);//分享
		yunccf = (LinearLayout)findViewById(R.id.yunccf); //优唐云储存

		linearl_share.setOnClickListener(this);
		yunccf.setOnClickListener(this);
		
		mycf_img = (ImageView)findViewById(R.id.mycf_img);
		tx_img = (ImageView)findViewById(R.id.tx_img);
		mycf_tv = (TextView)findViewById(R.id.mycf_tv);
		tx_tv = (TextView)findViewById(R.id.tx_tv);
		
		mycf_relat = (RelativeLayout)findViewById(R.id.mycf_relat);
		tx_relat = (RelativeLayout)findViewById(R.id.tx_relat);
		
		mycf_relat.setOnClickListener(this);
		tx_relat.setOnClickListener(this);
		
		bottline = (ImageView)findViewById(R.id.bottline);
		
		mycf_relat.setOnClickListener(this);
		tx_relat.setOnClickListener(this);
	}
	
	public void initViewpager(){
		cfFragment = new SmallnoonCf();
		txFragment = new SmallnoonTx();
		
		// The list is cleared and refilled with fresh fragments. The adapter is created and
		// attached only on the first call; on later calls it is just notified of the change.
		if(fragment_list==null){
			fragment_list = new ArrayList<Fragment>();
		}
		
		fragment_list.clear();
		
		fragment_list.add(cfFragment);
		fragment_list.add(txFragment);
		
		if(smAdapter==null){
			smAdapter = new SmallNoonerAdapter(getSupportFragmentManager(),fragment_list);
			viewPager.setAdapter(smAdapter);
		}
		else
		{
			smAdapter.notifyDataSetChanged();
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The animation is local, so it is created only when the page moves from the other
				// page; reselecting the current page leaves it null and nothing moves.
				Animation animation = null;
				switch (arg0) {
				case 0:
					linearl_share.setVisibility(View.VISIBLE);
					if(currentpage==1){
						animation = new TranslateAnimation(position_one, 0, 0, 0);
					}
					currentpage = arg0;
					mycf_img.setBackgroundResource(R.drawable.navigation_icon_note_press);
					tx_img.setBackgroundResource(R.drawable.navigation_icon_clock_normal);
					mycf_tv.setTextColor(0xff19a5eb);
					tx_tv.setTextColor(0xffffffff);
					break;
				case 1:
					// The share button is visible only on page 0.
					linearl_share.setVisibility(View.GONE);  //右移页面时，隐藏分享
					if(currentpage==0){
						animation = new TranslateAnimation(0, position_one, 0, 0);
					}
					currentpage = arg0;
					mycf_img.setBackgroundResource(R.drawable.navigation_icon_note_normal);
					tx_img.setBackgroundResource(R.drawable.navigation_icon_clock_press);
					mycf_tv.setTextColor(0xffffffff);
					tx_tv.setTextColor(0xff19a5eb);
					break;
				}
				
				// 开始动画
				if(animation!=null){
					animation.setFillAfter(true);
					animation.setDuration(200);
					bottline.startAnimation(animation);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearl_share: //分享页面
			// Enables and builds the pager's drawing cache, then shares a bitmap of what the pager
			// currently shows.
			View rootView = viewPager;
			rootView.setDrawingCacheEnabled(true);
			rootView.buildDrawingCache();
			Bitmap bitmap = rootView.getDrawingCache();
			ShareFunc.getInstance().openShare(this, new UMImage(this,bitmap));
			
			break;
		case R.id.yunccf:
			// Works only with a network connection. Page 0 sends the cf action with "cf_yunccf",
			// and any other page sends the tx action with "tx_yunccf".
			if(MyMethod.hasInternet(this)){
				if(currentpage == 0){
					Intent intent = new Intent("com.fragment.smallnooncf"); 
					intent.putExtra("type", "cf_yunccf");
					SmallNoonerActivity.this.sendBroadcast(intent);
				}
				else
				{
					Intent intent = new Intent("com.fragment.smallnoontx"); 
					intent.putExtra("type", "tx_yunccf");
					SmallNoonerActivity.this.sendBroadcast(intent);
				}
				
			}else{
				MyMethod.showToastNet(this);
			}
			break;
		case R.id.mycf_relat:
			// setCurrentItem triggers onPageSelected, which handles the tab styling and the
			// underline animation.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tx_relat:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}
	
	//初始化底部横线的距离
	public void initButtomLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		position_one = (int) (screenW / 2.0);

		ViewGroup.LayoutParams params = bottline.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.kaka_2_dip);
		params.width = position_one;
		bottline.setLayoutParams(params);
	}
	
	//点击退出
	public void doBack(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		
		// While SmallnoonTx.isUpdate is true, back does not finish the activity; it broadcasts
		// "ondestroy" on the tx action instead.
		if(SmallnoonTx.isUpdate){
			Intent intent = new Intent("com.fragment.smallnoontx"); 
			intent.putExtra("type", "ondestroy");
			SmallNoonerActivity.this.sendBroadcast(intent);
		}else
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}
	
	//如果点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key to onBackPressed so the isUpdate check applies to the hardware key as
		// well, and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears ac only if it still refers to this instance, so a newer instance's reference is
		// not wiped out.
		if(ac == this){
			ac = null;
		}
	}
	
	//友盟页面统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	    * 分享包含内容的UI面板  
	*/  
	public void onShare(){
		mController.setShareContent("欢饮使用优唐宝");  
		
		// Uses the same drawing-cache capture as the share button, then opens the library's share
		// panel with the text, the image and the site set.
		View rootView = viewPager;
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();
		mController.setShareImage(new UMImage(this, bitmap));
		mController.setAppWebSite("http://www.app-site.example/");
		mController.openShare(this, false); 
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}

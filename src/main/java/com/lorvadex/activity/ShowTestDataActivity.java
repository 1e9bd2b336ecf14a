/*
 * Hosts three tabs (a data table, a line chart and an add form) inside one frame, and switches
 * between them by hiding and showing fragments instead of recreating them. A tab click calls
 * table1, lines1 or adds1 to restyle the bottom bar, record currentpage and build a slide
 * animation for the underline. switchContent then swaps the visible fragment, and onClick plays
 * the animation. initButtomLine sets the underline step, so it has to run before any tab method
 * builds an animation. The static gds_id comes from the launching intent and is reset in
 * onDestroy, together with other shared static flags.
 */
package com.lorvadex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.adapter.SmallNoonerAdapter;
import com.lorvadex.contants.YtbContants;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.fragment.AddFragment;
import com.lorvadex.fragment.Lines2Fragment;
import com.lorvadex.fragment.TableFragment;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 *   试纸数据界面
 */
public class ShowTestDataActivity extends FragmentActivity implements View.OnClickListener{
	
	private TextView data_title; //标题
	private SharedPreferencesUtil spUtil;
	private RelativeLayout table_relat,lines_relat,add_relat; //表格、折线、添加
	private FrameLayout viewPager_small;
	private Animation animation;
	/**
	 * Index of the selected tab: 0 table, 1 line chart, 2 add. The tab methods read it to pick the
	 * animation's start offset, and onKeyUp reads it to route the back key.
	 */
	private int currentpage=0; //标记当前是哪页
	/**
	 * One third of the screen width in pixels; tab i's underline sits at i*position_one, e.g. 1080
	 * px gives 360, so the add tab's underline is at 720.
	 */
	private int position_one; //底部横线的移动坐标
	private ImageView table_img,lines_img,add_img,bottline; //表格、折线、添加
	private TextView table_tv,lines_tv,add_tv;
	private Dialog dateDialog; //日期的Dialog
	
	/**
	 * Static, so other classes see the current value; onDestroy restores this default.
	 */
	public static String gds_id="000000";  //试纸ID
	
	private List<Fragment> fra_list;
	private SmallNoonerAdapter smAdapter;
	private List<Fragment> fragment_list;

	/**
	 * The fragment currently visible in the container; switchContent compares against it to skip
	 * switching to the same fragment.
	 */
	private Fragment mContent;
	
	public static final int RESULT = 38;  //结果
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears shared static state so a later launch does not inherit this screen's tab width
		// value, save flag or ID.
		YtbContants.wid=0;
		AddFragment.isSave = false;
		gds_id = "000000";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去标题栏
		spUtil = SharedPreferencesUtil.newInstance(getApplicationContext());
		setContentView(R.layout.showtestdata);
		// getStringExtra yields null when the extra is absent, and gds_id then stays null until
		// onDestroy.
		gds_id = getIntent().getStringExtra("gds_id");
		
		fra_list = new ArrayList<Fragment>();
		
		initView();
		initButtomLine();
		
		// A non-null "insight" extra opens the add tab first; otherwise the table tab is shown.
		Bundle bundle = getIntent().getExtras();
		TestInsight testInsight = (TestInsight)bundle.get("insight"); //如果不为空，添加页面
		
		TableFragment tab = new TableFragment(); //数据列表
		AddFragment add = new AddFragment();
		Lines2Fragment line = new Lines2Fragment(); //折线
		
		fra_list.add(tab);
		fra_list.add(line);
		fra_list.add(add);
		
		mContent = fra_list.get(0);  //表格
		// replace puts the table fragment into the container as the first added fragment; every
		// later switch only hides and shows, so all three keep their state.
		changeFragment(fra_list.get(0));
		mContent = fra_list.get(0);
		
		if(testInsight==null){
			table1();
		}
		else{
			adds1();
			// currentpage is still 0 here, so adds1 builds a translation from 0 to 2*position_one,
			// which moves the underline under the third tab.
			switchContent(mContent, fra_list.get(2));
			if(animation!=null){
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(100);
				bottline.startAnimation(animation);
			}
		}
	}
	
	//初始化视图
	public void initView(){
		viewPager_small = (FrameLayout)findViewById(R.id.viewPager_small);
		
		table_relat = (RelativeLayout)findViewById(R.id.table_relat);
		lines_relat = (RelativeLayout)findViewById(R.id.lines_relat);
		add_relat = (RelativeLayout)findViewById(R.id.add_relat);
		
		table_img = (ImageView)findViewById(R.id.table_img);
		lines_img = (ImageView)findViewById(R.id.lines_img);
		add_img = (ImageView)findViewById(R.id.add_img);
		bottline = (ImageView)findViewById(R.id.bottline);
		
		table_tv = (TextView)findViewById(R.id.table_tv);
		lines_tv = (TextView)findViewById(R.id.lines_tv);
		add_tv = (TextView)findViewById(R.id.add_tv);
		
		data_title = (TextView)findViewById(R.id.data_title);
		
		table_relat.setOnClickListener(this);
		lines_relat.setOnClickListener(this);
		add_relat.setOnClickListener(this);
		
		data_title.setOnClickListener(this);
		
		data_title.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

	}
	
	//跳转添加页面
	public void adds1(){
		// Slides the underline from the current tab's offset to the third slot; if currentpage is
		// already 2, neither branch runs and the animation field keeps its previous value.
		if(currentpage==0){
			animation = new TranslateAnimation(0, position_one*2, 0, 0);
		}else if(currentpage==1){
			animation = new TranslateAnimation(position_one, position_one*2, 0, 0);
		}
		
		table_img.setBackgroundResource(R.drawable.navigation_icon_table_normal);
		lines_img.setBackgroundResource(R.drawable.navigation_icon_curve_normal);
		add_img.setBackgroundResource(R.drawable.navigation_icon_add_press);
		
		// The selected tab's label gets the accent colour and the other two get white, given as
		// ARGB ints.
		add_tv.setTextColor(0xff19a5eb);
		table_tv.setTextColor(0xffffffff);
		lines_tv.setTextColor(0xffffffff);
		
		currentpage = 2;
	}
	
	//折线页面
	public void lines1(){
		// Switching to this tab resets the title to today's date, overwriting any date chosen in
		// the dialog.
		data_title.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		if(currentpage==0){
			animation = new TranslateAnimation(0, position_one, 0, 0);
		}else if(currentpage==2){
			animation = new TranslateAnimation(position_one*2, position_one, 0, 0);
		}
		table_img.setBackgroundResource(R.drawable.navigation_icon_table_normal);
		lines_img.setBackgroundResource(R.drawable.navigation_icon_curve_press);
		add_img.setBackgroundResource(R.drawable.navigation_icon_add_normal);
		
		lines_tv.setTextColor(0xff19a5eb);
		table_tv.setTextColor(0xffffffff);
		add_tv.setTextColor(0xffffffff);
		
		currentpage = 1;
	}
	
	//表格页面
	public void table1(){
		data_title.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		if(currentpage==1){
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		}else if(currentpage==2){
			animation = new TranslateAnimation(position_one*2, 0, 0, 0);
		}
		table_img.setBackgroundResource(R.drawable.navigation_icon_table_press);
		lines_img.setBackgroundResource(R.drawable.navigation_icon_curve_normal);
		add_img.setBackgroundResource(R.drawable.navigation_icon_add_normal);
		
		table_tv.setTextColor(0xff19a5eb);
		lines_tv.setTextColor(0xffffffff);
		add_tv.setTextColor(0xffffffff);
		
		currentpage = 0;
	}
	

	
	@Override
	public void onClick(View v) {
		// The clicked view stays disabled while this handler runs and is re-enabled at the end.
		v.setEnabled(false);
		switch (v.getId()) {
		case R.id.data_title:
			showTimeDialog(data_title);
			break;
		case R.id.table_relat:  //展示列表数据
			table1();
			switchContent(mContent, fra_list.get(0));
			
			break;
		case R.id.lines_relat:  //折线
			lines1();
			switchContent(mContent, fra_list.get(1));
			break;
		case R.id.add_relat:   //添加
			adds1();
			switchContent(mContent, fra_list.get(2));
			break;

		default:
			break;
		}

		// 开始动画
		if(animation!=null){
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			bottline.startAnimation(animation);
		}
		v.setEnabled(true);
	}
	
	//初始化底部横线的距离
	public void initButtomLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer third of the width, truncated; it serves both as the underline's width and as
		// the step between tabs.
		position_one = (int) (screenW / 3.0);

		ViewGroup.LayoutParams params = bottline.getLayoutParams();
		// The dimension resource is converted to pixels and truncated to an int height.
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
		// The result is set before super finishes the activity so that the caller receives
		// RESULT_OK.
		this.setResult(RESULT_OK);
		super.onBackPressed();
		// Replaces the default exit transition with a slide to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
	
	//显示日期dialog
	public  void showTimeDialog(TextView tv){
		dateDialog = MyMethod.MyMethodInstance().onCreateDialog(0,this,tv,"看数据");
		dateDialog.show();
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
	
	private void changeFragment(Fragment targetFragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.viewPager_small, targetFragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	public void switchContent(Fragment from, Fragment to) {
		// Does nothing when the target is already shown. A fragment not yet added is added to the
		// container on its first visit, and later visits show the hidden instance. The outgoing
		// fragment is always hidden and never removed.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, R.anim.slide_out);

			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.viewPager_small, to).commit(); // 隐藏当前的fragment，add下一个到Activity中	
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On the add tab, the back key-up is handed to AddFragment.back_static, whose return value
		// decides whether the event counts as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentpage==2) {
			return AddFragment.back_static();
		}
		
		return super.onKeyUp(keyCode, event);
	}
}

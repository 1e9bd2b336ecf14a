/*
 * Settings screen with two actions: clearing cached data and switching an automatic update check
 * on or off. The switch state is stored through spUtil under check_update, defaulting to false.
 * onCreate draws the switch from that value, and each tap flips the saved value and the image
 * together so the two stay in step.
 */
package com.lorvadex.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.ClearCacelUtil;
import com.lorvadex.util.MyMethod;

public class SetupActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout setup_relati;
	private RelativeLayout delete_cacel;
	private ImageView setup_update;
	public  static final int RESULT=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		setup_relati=(RelativeLayout) findViewById(R.id.setup_relati);
		String model = this.getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE).getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
		if (model.equals(AppConfig.MODEL.WARD.name())) {
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			setup_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
		delete_cacel=(RelativeLayout) findViewById(R.id.delete_cacel);
		setup_update=(ImageView) findViewById(R.id.setup_checkupdate);
		// With nothing saved, the switch starts off.
		setup_update.setBackgroundResource(spUtil.getBoolean("check_update", false) ? R.drawable.togglebutton_on : R.drawable.togglebutton_off);
		delete_cacel.setOnClickListener(this);
		setup_update.setOnClickListener(this);
	}
	@Override
	public void doTask(Object... params) {
		
	}
	
	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_cacel:
			// ClearCacelUtil receives this screen and the lorvadex folder at the root of external
			// storage. The toast is shown once the call returns.
			ClearCacelUtil.cleanApplicationData(this, Environment.getExternalStorageDirectory().getAbsolutePath()+"/lorvadex");
			MyMethod.showToast(this, "清除缓存完毕");
			break;
		case R.id.setup_checkupdate:
			// The saved value, not the current image, decides the new state. Each tap writes the
			// opposite value and then redraws the switch to match.
			boolean isupdate=spUtil.getBoolean("check_update", false);
			if(!isupdate){
				spUtil.saveBoolean("check_update", true);
				setup_update.setBackgroundResource(R.drawable.togglebutton_on);
			}else{
				spUtil.saveBoolean("check_update", false);
				setup_update.setBackgroundResource(R.drawable.togglebutton_off);
			}
			break;
		default:
			break;
		}
	}
}

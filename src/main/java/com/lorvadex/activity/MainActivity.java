/*
 * Runs the app's main screen: on creation it starts the test-data upload service, restores a
 * cached login from preferences into LorvaDexApplication.mLogin, and starts AlarmService once a
 * login is present. It then installs a custom action bar whose two buttons open the left and right
 * drawers through a shared DrawerUtil. It shows useFragment or guardianshipFragment according to
 * the saved mode. fragmentChange swaps the content and writes the mode back, and the register
 * screens read that same preference to colour their headers. Crop results from the photo picker
 * are handed to UploadFileService1 using GuardianshipFragment's static fields.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cndatacom.processhold.LorvaDexApplication;
import com.jeremyfeinstein.slidingmenu.lib.DrawerUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.DrawerChangeListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.entity.Login;
import com.lorvadex.fragment.DrawerFragment;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.fragment.UseFragment;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.service.AlarmService;
import com.lorvadex.service.UploadFileService1;
import com.lorvadex.service.UploadTestDataService;
import com.lorvadex.util.CUtil;
import com.lorvadex.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener, DrawerChangeListener {
    private DrawerLayout parent;
    private RelativeLayout barParent;
    private LinearLayout barLeft, barRight;
    /**
     * Static so other classes can reach the drawer objects without an activity reference; each
     * onCreate overwrites them with fresh instances.
     */
    public static DrawerFragment drawer;
    public static SlidingMenu menu;
    public static DrawerUtil drawerUtil;


    public UseFragment useFragment;
    public GuardianshipFragment guardianshipFragment;
    /**
     * The fragment currently in the container, compared in fragmentChange so that picking the
     * shown fragment again does nothing.
     */
    private Fragment selectedFragment;
    private ActionBar bar;
    private int width;


    private SharedPreferencesUtil spUtil;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;

        // Started on every creation, whether or not a login is cached.
        Intent upload = new Intent(this, UploadTestDataService.class);
        startService(upload);
        
 		spUtil = new SharedPreferencesUtil(this);
 		// The "admin" entry holds the last login as a JSON string; an empty or blank value skips
 		// the restore entirely.
 		String admin = spUtil.getString("admin", "");
 		if(admin.trim().length()!=0){
 			try {
 				JSONObject obj = new JSONObject(admin);
 				Login loginCache = new Login();
 				
 				
 				String login_face = obj.getString("face");
				// A null face, the literal text "null", or the server base URL followed by
				// /cmpnull are all stored as an empty string.
				if(login_face == null || login_face.equals("null") || login_face.trim().equals("http://"+RequestUrl.ip+"/cmpnull"))login_face="";
 				loginCache.setFace(login_face);
 				loginCache.setSn(obj.getString("sn"));
 				loginCache.setPwd(obj.getString("pwd"));
 				loginCache.setUname(obj.getString("uname"));
 				loginCache.setUserId(obj.getString("userId"));
 				loginCache.setToken(obj.getString("token"));
 				loginCache.setNickname(obj.getString("nickName"));
 				

 				// Published application-wide, so other screens and services see the restored
 				// login.
 				LorvaDexApplication.mLogin = loginCache;
 				
	            
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 		}
 		// Checks mLogin whether it was restored just now or already set, so AlarmService starts
 		// only for a known user.
 		if(LorvaDexApplication.mLogin!=null){
 			startService(new Intent(this, AlarmService.class));
 	        
 		}


        bar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM makes the bar show only the custom layout set next, which holds
        // bar_parent and the two button areas looked up below.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.actionbar);
        drawer = new DrawerFragment(this);


        parent = (DrawerLayout) findViewById(R.id.parent_main);
        barParent = (RelativeLayout) findViewById(R.id.bar_parent);
        barLeft = (LinearLayout) findViewById(R.id.bar_left1);
        barRight = (LinearLayout) findViewById(R.id.bar_right1);
        barLeft.setOnClickListener(this);
        barRight.setOnClickListener(this);

        float percent = 0.8f;
        // Must follow the drawer creation and the findViewById calls, because DrawerUtil receives
        // drawer and parent here.
        drawerUtil = new DrawerUtil(drawer, parent, this, this, percent);




        useFragment = new UseFragment();
        guardianshipFragment = new GuardianshipFragment();


        SharedPreferences sp = getSharedPreferences(
                AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE);
        // Defaults to WARD when no mode was ever saved, so a first launch shows useFragment with
        // the actionbar_bg_a header.
        String model = sp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY,
                AppConfig.MODEL.WARD.name());
        if (model.equals(AppConfig.MODEL.WARD.name())) {
            fragmentChange(useFragment);
        } else {
            fragmentChange(guardianshipFragment);
        }

    }

    @Override
    public void onClick(View v) {
        sp = getPreferences(MODE_MULTI_PROCESS);
        // An "isClick" value of false in this activity's preferences makes every bar click a
        // no-op; with no value stored the default true lets clicks through.
        boolean isAcc = sp.getBoolean("isClick", true);
        if (isAcc) {
            // The view is disabled only while showLeftDrawer or showRightDrawer runs and is
            // re-enabled right after, inside the same click handler.
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.bar_left1:

                    drawerUtil.showLeftDrawer();
                    break;

                case R.id.bar_right1:

                    drawerUtil.showRightDrawer();
                    break;
                default:
                    break;
            }
            v.setEnabled(true);
        }

    }

    @Override
    public void setDrawerLeftData() {
        drawer.showDrawerLeft();
    }

    @Override
    public void setDrawerRightData() {
        drawer.showDrawerRight();
    }

    public void hideDrawer() {
        drawerUtil.hideDrawer();
    }

    public void fragmentChange(Fragment fragment) {
        // Null, or the fragment already shown, returns before any transaction, so neither the
        // header nor the stored mode changes.
        if (fragment == null || fragment == selectedFragment) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (selectedFragment != null && !selectedFragment.isAdded()) {
            ft.remove(selectedFragment);
        }

        // replace removes whatever fragments sit in the parent_main container before adding the
        // new one.
        ft.replace(R.id.parent_main, fragment);
        ft.commit();

        selectedFragment = fragment;

        // The choice is persisted immediately, so the next onCreate and the register screens use
        // the same mode and header background.
        if (selectedFragment == useFragment) {
            barParent.setBackgroundResource(R.drawable.actionbar_bg_a);
            getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE).edit()
                    .putString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name())
                    .commit();

        } else {
            barParent.setBackgroundResource(R.drawable.actionbar_bg_b);
            getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE).edit()
                    .putString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.CURATOR.name())
                    .commit();
        }
    }

    /**
     * Static, so the time of the last back press survives the activity being recreated within the
     * same process.
     */
    private static long mExitTime;

    // Pressing back twice within 2.1 s exits the app; the menu key is swallowed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a first press at t=10,000 ms only shows the toast and stores the time;
                // a second at t=11,500 ms gives 1,500 ≤ 2,100, so the activity finishes and the
                // process exits. At first mExitTime is 0, so the first press always takes the
                // toast branch.
                if ((System.currentTimeMillis() - mExitTime) > 2100) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the menu key, so the default handling never runs.
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is told when this screen resumes and pauses, paired with onPause
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // A cancelled pick returns with no data; it is dropped here before any request code is
     // checked.
     if (data == null)return;
     switch (requestCode) {
     case CUtil.REQ_CODE_PHOTO_CROP:
    	 if(data!=null)
     {
     try{
	     // The cropped image is read into GuardianshipFragment's static header view and photo
	     // file; those static fields are what tie this result to that fragment.
	     GuardianshipFragment.photo= GuardianshipFragment.cu.readCropImage(data,GuardianshipFragment.guar_header);
	     // An empty file is not uploaded; otherwise the upload service gets the file path,
	     // nickname and user id from GuardianshipFragment.con, and any exception here is silently
	     // ignored.
	     if(GuardianshipFragment.photo.length()>0){
			 Intent sIntent = new Intent(MainActivity.this, UploadFileService1.class);
				sIntent.putExtra("face", GuardianshipFragment.photo.getAbsolutePath().trim());
				sIntent.putExtra("name", GuardianshipFragment.con.getNickname());
				sIntent.putExtra("id", GuardianshipFragment.con.getUserId());
				startService(sIntent);
			}
            }
            catch(Exception e){}
        }
        break;

           
     default:
     break;
     }
     }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch reaches DrawerUtil before normal dispatch, so drawer gestures work over any
    	// child view; the result of that call is ignored.
    	drawerUtil.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}

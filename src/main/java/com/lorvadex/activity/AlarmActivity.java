/*
 * Runs an alarm screen that wakes the device, vibrates through VibratorUtil and loops the default
 * alarm tone on the alarm stream. onCreate starts the vibration, the player and a TimeCount. The
 * button, onDestroy and TimeCount.onFinish each release the player, and the button and onDestroy
 * also stop the vibration. onResume and onPause acquire and release the application's shared
 * wakelock, so it is held only while this screen is in the foreground.
 */
package com.lorvadex.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.util.VibratorUtil;

/**
 * Alarm screen shown over the lock screen. It plays the default alarm sound and vibrates. The
 * sound ends after 55 s through TimeCount; both stop when the button is tapped or the screen goes
 * away.
 */
public class AlarmActivity extends BaseActivity {

	private Button btn;

	private VibratorUtil vUtil;

	private MediaPlayer mp;

	public Vibrator vibra;

	private TextView tv;

	private TimeCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示并点亮屏幕
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// NOT_TOUCH_MODAL passes touches outside the window to whatever is behind it, and
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
       
		LayoutInflater flater = LayoutInflater.from(this);
		View v = flater.inflate(R.layout.btn_ok, null);
		setContentView(v);
		btn = (Button) findViewById(R.id.view_bt1);
		tv = (TextView) findViewById(R.id.alarm_tx);
		vUtil = new VibratorUtil();
		// The returned Vibrator is kept so the button and onDestroy can stop this same vibration.
		vibra = vUtil.showVibrator(this);
		initRingtone();
		// Total 55000 ms with a 1000 ms tick; onTick is empty, so only onFinish does anything.
		timer = new TimeCount(55000, 1000);
		timer.start();
		// getExtras() must be non-null. A missing name or content shows as empty, so with only
		// content set the text is the content followed by the fixed suffix.
		tv.setText((getIntent().getExtras().getString("name") == null ? "" : getIntent().getExtras().getString("name")) + (getIntent().getExtras().getString("content") == null ? "" : getIntent().getExtras().getString("content")) + "时间到了");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (vUtil == null)
					vUtil = new VibratorUtil();
				if (vibra != null)
					vUtil.stopVibrator(vibra);
				if (mp != null)
					mp.release();
				finish();

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches reported from outside the window so they have no effect here.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void doTask(Object... objects) {

	}

	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorvaDexApplication.getArtApplication().mWakelock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (LorvaDexApplication.getArtApplication().mWakelock != null)
			LorvaDexApplication.getArtApplication().mWakelock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (vibra != null)
			vUtil.stopVibrator(vibra);
		if (mp != null)
			mp.release();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (mp != null)
				mp.release();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	public void initRingtone() {
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		mp = new MediaPlayer();
		try {
			mp.setDataSource(this, alert);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// With the alarm stream muted the player is created but never prepared or started, so
			// no sound plays while vibration still runs.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				// Looping keeps the tone going until TimeCount, the button or onDestroy releases
				// the player.
				mp.setLooping(true);
				mp.prepare();
				mp.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a measurement dialog that starts on a spinning loading layout with a seconds counter, then
 * swaps to a result layout that spells out a reading in digit images. countdown() runs an
 * AsyncTask that publishes maxTime down to 0 once per second, and setNum() posts the reading to
 * the UI thread. The shared flags isCountdown and hasResult decide whether showResult() runs when
 * the reading arrives or when the counter reaches 0. Both buttons and the back key forward to the
 * caller's AddDataListener, and the back key on the result screen first opens a SaveDialog.
 */
package com.lorvadex.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.dialog.SaveDialog;

import java.util.Date;

public class MyDialog extends Dialog{

	private TextView title,time;
	/**
	 * num1, num2 and num3 take the tens, ones and tenths digits of the reading, and dot takes the
	 * decimal-point image from the same drawable set as the digits.
	 */
	private ImageView num1,num2,num3,dot,loading_rotate;
	private Button ok,addData;
    /**
     * Kept as an Activity rather than a plain Context because setNum() needs runOnUiThread.
     */
    private Activity context;
    /**
     * Points at this instance so the AsyncTask and the SaveDialog subclass can dismiss it.
     */
    private MyDialog dialog;
    /**
     * While true, a reading from setNum() is held back instead of shown.
     */
    private boolean isCountdown;
    /**
     * Set by setNum() and not cleared in this class, so once a reading has arrived, every later 0
     * on the counter shows the result layout.
     */
    private boolean hasResult;
    /**
     * Counts finished countdown runs; it is never reset, so the sixth countdown() call on one
     * dialog is the one that dismisses it.
     */
    private int countdownCycles = 0;
    
    /**
     * One of these is visible at a time: loading from init() until showResult() swaps them.
     */
    private View layout_result,layout_loading;
   
    /**
     * The task shows 5, 4, 3, 2, 1, 0, six values one second apart.
     */
    private static final int maxTime = 5;
    /**
     * Called without a null check by both buttons and the back-key dialog, so it must not be null.
     */
    private AddDataListener dataListener;
    public MyDialog(Activity context,AddDataListener dataListener) {
		super(context);
		this.context = context;
		this.dataListener = dataListener;
        // A window feature has to be requested before setContentView, and init() must follow
        // setContentView because findViewById searches the content set there.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;  
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.testing);  
        this.setCanceledOnTouchOutside(false);
		init();
				
		dialog = this;
	}

	/**
	 * Looks up every view, attaches the rotation to the spinner, puts the dialog in its loading
	 * state and wires both buttons to the listener.
	 */
	private void init(){
		loading_rotate  = (ImageView) findViewById(R.id.loading_rotate);
		num1 = (ImageView) findViewById(R.id.num1);
		num2 = (ImageView) findViewById(R.id.num2);
		num3 = (ImageView) findViewById(R.id.num3);
		dot = (ImageView) findViewById(R.id.dot);
		
		title = (TextView) findViewById(R.id.title);
		
		time  = (TextView) findViewById(R.id.time);

		ok = (Button) findViewById(R.id.ok);
		
		addData = (Button) findViewById(R.id.addData);
		
		layout_result = findViewById(R.id.layout_result);
		layout_loading = findViewById(R.id.layout_loading);
		
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotating);
		loading_rotate.setAnimation(operatingAnim);
		

		// INVISIBLE, unlike GONE, keeps the hidden layout taking up space.
		layout_result.setVisibility(View.INVISIBLE);
		layout_loading.setVisibility(View.VISIBLE);

		time.setText(maxTime+"");
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This runs on the UI thread and saveData() is synchronous, so the buttons stay
				// disabled only while that call runs.
				ok.setEnabled(false);
				addData.setEnabled(false);
				dataListener.saveData();
				ok.setEnabled(true);
				addData.setEnabled(true);
			}
		});
		
		addData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ok.setEnabled(false);
				addData.setEnabled(false);
				dataListener.addData();
				ok.setEnabled(true);
				addData.setEnabled(true);
			}
		});
	}
	
	/**
	 * Must be called on the UI thread, since execute() is called here; each call starts a fresh
	 * task from maxTime.
	 */
	public void countdown(){
		// Set on the UI thread before the task starts. Only onProgressUpdate receiving 0 clears it.
		isCountdown = true;
		new AsyncTask<Integer, Integer, Integer>(){

			@Override
			protected Integer doInBackground(Integer... params) {
				// Trace: publishes 5, sleeps, publishes 4 and so on down to 1 and a sleep; num is
				// then 0, so the cycle check runs once, then 0 is published and num becomes -1,
				// ending the loop.
				int num = maxTime;
				while(num >= 0){
					publishProgress(num--);
					SystemClock.sleep(1000);
					// 倒计时第6次走到0时关闭对话框
					if(num == 0){
						countdownCycles++;
						if(countdownCycles == 6)
						dialog.dismiss();
					}
				}
				return num;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				if(values == null || values[0] == null) return;
				// It turns false only when 0 is displayed; a result that came during the countdown
				// shows then.
				isCountdown = values[0] == 0 ? false:true;
				time.setText(values[0]+"");
				if (!isCountdown && hasResult) showResult();
			}
		}.execute(0, maxTime, 0);
	}
	
	/**
	 * Can be called from any thread because the work is posted with runOnUiThread. data must hold
	 * at least three digits, tens, ones and tenths, each 0 to 9.
	 */
	public void setNum(int color, int[] data) {
		// This is the caller's array, not a copy, so the runnable reads whatever it holds when it
		// runs.
		final int[] dataNum = data;
		
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// For {0, 6, 3} this gives 0 + 6 + 0.3 = 6.3.
				double num = (dataNum[0]*10 + dataNum[1] + dataNum[2]*0.1);

				// 6点到9点之间使用较低的偏高阈值
				if (new Date().getHours() > 5 && new Date().getHours() < 10) {

					// From 6:00 to 9:59, above 7.0 goes to setNum2, above 4.4 up to 7.0 to
					// setNum1, and the rest to setNum0; 8.5 at 8:00 goes to setNum2 but at 14:00
					// to setNum1.
					if (num > 7.0) {
						setNum2(dataNum);
					} else if (num > 4.4) {
						setNum1(dataNum);
					} else {
						setNum0(dataNum);
					}

				} else {
					// At other hours only the top band moves, to above 10.0.
					if (num > 10.0) {
						setNum2(dataNum);
					} else if (num > 4.4) {
						setNum1(dataNum);
					} else {
						setNum0(dataNum);
					}
				}
				
				
				// The result replaces the loading layout at once, or when the countdown reaches 0.
				// If countdown() was never called the flag is false and the result shows at once.
				hasResult = true;
				if (!isCountdown) showResult();
			}
		});
	}

	/**
	 * Runs only on the UI thread, from setNum's runnable or onProgressUpdate, and leaves both
	 * flags as they are.
	 */
	private void showResult() {
		layout_result.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Paints the reading with the *_low images; a reading of 6.3 shows only as 6, dot, 3.
	 */
	void setNum0(int[] data){
		
		title.setText("血糖值偏低");
		
		dot.setImageResource(R.drawable.test_num_dot_low);
		
		//十位数为0时不显示
		num1.setVisibility(View.VISIBLE);	
		switch (data[0]) {
		case 0:
			num1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			num1.setImageResource(R.drawable.test_num_1_low);
			break;
		case 2:
			num1.setImageResource(R.drawable.test_num_2_low);
			break;
		case 3:
			num1.setImageResource(R.drawable.test_num_3_low);
			break;
		case 4:
			num1.setImageResource(R.drawable.test_num_4_low);
			break;
		case 5:
			num1.setImageResource(R.drawable.test_num_5_low);
			break;
		case 6:
			num1.setImageResource(R.drawable.test_num_6_low);
			break;
		case 7:
			num1.setImageResource(R.drawable.test_num_7_low);
			break;
		case 8:
			num1.setImageResource(R.drawable.test_num_8_low);
			break;
		case 9:
			num1.setImageResource(R.drawable.test_num_9_low);
			break;
		// A value outside 0 to 9 changes nothing, so the image from the previous reading stays.
		default:
			break;
	 }
		
		switch (data[1]) {
		case 0:
			num2.setImageResource(R.drawable.test_num_0_low);
			break;
		case 1:
			num2.setImageResource(R.drawable.test_num_1_low);
			break;
		case 2:
			num2.setImageResource(R.drawable.test_num_2_low);
			break;
		case 3:
			num2.setImageResource(R.drawable.test_num_3_low);
			break;
		case 4:
			num2.setImageResource(R.drawable.test_num_4_low);
			break;
		case 5:
			num2.setImageResource(R.drawable.test_num_5_low);
			break;
		case 6:
			num2.setImageResource(R.drawable.test_num_6_low);
			break;
		case 7:
			num2.setImageResource(R.drawable.test_num_7_low);
			break;
		case 8:
			num2.setImageResource(R.drawable.test_num_8_low);
			break;
		case 9:
			num2.setImageResource(R.drawable.test_num_9_low);
			break;

		default:
			break;
	}
		
        switch (data[2]) {
		
		 case 0:
		     num3.setImageResource(R.drawable.test_num_0_low);
			 break;
		 case 1:
			num3.setImageResource(R.drawable.test_num_1_low);
			break;
		 case 2:
			num3.setImageResource(R.drawable.test_num_2_low);
			break;
		 case 3:
			num3.setImageResource(R.drawable.test_num_3_low);
			break;
		 case 4:
			num3.setImageResource(R.drawable.test_num_4_low);
			break;
		 case 5:
			num3.setImageResource(R.drawable.test_num_5_low);
			break;
		 case 6:
			num3.setImageResource(R.drawable.test_num_6_low);
			break;
		 case 7:
			num3.setImageResource(R.drawable.test_num_7_low);
			break;
		 case 8:
			num3.setImageResource(R.drawable.test_num_8_low);
			break;
		 case 9:
			num3.setImageResource(R.drawable.test_num_9_low);
			break;
		 default:
			break;
   }
		
	}
	
	/**
	 * Paints the reading with the *_hight images and this band's title; tens digit 0 is drawn as a
	 * 0 image, not hidden.
	 */
	void setNum1(int[] data){
		
		title.setText("血糖值正常");
		
		dot.setImageResource(R.drawable.test_num_dot_hight);
		
		// Undoes any hiding left by setNum0.
		num1.setVisibility(View.VISIBLE);
		switch (data[0]) {
		case 0:
			num1.setImageResource(R.drawable.test_num_0_hight);
			break;
		case 1:
			num1.setImageResource(R.drawable.test_num_1_hight);
			break;
		case 2:
			num1.setImageResource(R.drawable.test_num_2_hight);
			break;
		case 3:
			num1.setImageResource(R.drawable.test_num_3_hight);
			break;
		case 4:
			num1.setImageResource(R.drawable.test_num_4_hight);
			break;
		case 5:
			num1.setImageResource(R.drawable.test_num_5_hight);
			break;
		case 6:
			num1.setImageResource(R.drawable.test_num_6_hight);
			break;
		case 7:
			num1.setImageResource(R.drawable.test_num_7_hight);
			break;
		case 8:
			num1.setImageResource(R.drawable.test_num_8_hight);
			break;
		case 9:
			num1.setImageResource(R.drawable.test_num_9_hight);
			break;
		default:
			break;
	}
		
		switch (data[1]) {
		case 0:
			num2.setImageResource(R.drawable.test_num_0_hight);
			break;
		case 1:
			num2.setImageResource(R.drawable.test_num_1_hight);
			break;
		case 2:
			num2.setImageResource(R.drawable.test_num_2_hight);
			break;
		case 3:
			num2.setImageResource(R.drawable.test_num_3_hight);
			break;
		case 4:
			num2.setImageResource(R.drawable.test_num_4_hight);
			break;
		case 5:
			num2.setImageResource(R.drawable.test_num_5_hight);
			break;
		case 6:
			num2.setImageResource(R.drawable.test_num_6_hight);
			break;
		case 7:
			num2.setImageResource(R.drawable.test_num_7_hight);
			break;
		case 8:
			num2.setImageResource(R.drawable.test_num_8_hight);
			break;
		case 9:
			num2.setImageResource(R.drawable.test_num_9_hight);
			break;
		default:
			break;
}
		
	   switch (data[2]) {
	   case 0:
		   num3.setImageResource(R.drawable.test_num_0_hight);
		  break;
	   case 1:
			num3.setImageResource(R.drawable.test_num_1_hight);
			break;
	   case 2:
			num3.setImageResource(R.drawable.test_num_2_hight);
			break;
	   case 3:
			num3.setImageResource(R.drawable.test_num_3_hight);
			break;
	   case 4:
			num3.setImageResource(R.drawable.test_num_4_hight);
			break;
	   case 5:
			num3.setImageResource(R.drawable.test_num_5_hight);
			break;
	   case 6:
			num3.setImageResource(R.drawable.test_num_6_hight);
			break;
	   case 7:
			num3.setImageResource(R.drawable.test_num_7_hight);
			break;
	   case 8:
			num3.setImageResource(R.drawable.test_num_8_hight);
			break;
	   case 9:
			num3.setImageResource(R.drawable.test_num_9_hight);
			break;
	  default:
			break;
  }
		
	}
	
	/**
	 * Paints the reading with the *_normal images and its own title, drawing tens digit 0 as
	 * setNum1 does.
	 */
	void setNum2(int[] data){
		
		title.setText("血糖值偏高");
		
		dot.setImageResource(R.drawable.test_num_dot_normal);
		
		num1.setVisibility(View.VISIBLE);
		switch (data[0]) {
		
		 case 0:
		   num1.setImageResource(R.drawable.test_num_0_normal);
			break;
		case 1:
			num1.setImageResource(R.drawable.test_num_1_normal);
			break;
		case 2:
			num1.setImageResource(R.drawable.test_num_2_normal);
			break;
		case 3:
			num1.setImageResource(R.drawable.test_num_3_normal);
			break;
		case 4:
			num1.setImageResource(R.drawable.test_num_4_normal);
			break;
		case 5:
			num1.setImageResource(R.drawable.test_num_5_normal);
			break;
		case 6:
			num1.setImageResource(R.drawable.test_num_6_normal);
			break;
		case 7:
			num1.setImageResource(R.drawable.test_num_7_normal);
			break;
		case 8:
			num1.setImageResource(R.drawable.test_num_8_normal);
			break;
		case 9:
			num1.setImageResource(R.drawable.test_num_9_normal);
			break;
		default:
			break;
	}
		
		switch (data[1]) {
		case 0:
			num2.setImageResource(R.drawable.test_num_0_normal);
			break;
		case 1:
			num2.setImageResource(R.drawable.test_num_1_normal);
			break;
		case 2:
			num2.setImageResource(R.drawable.test_num_2_normal);
			break;
		case 3:
			num2.setImageResource(R.drawable.test_num_3_normal);
			break;
		case 4:
			num2.setImageResource(R.drawable.test_num_4_normal);
			break;
		case 5:
			num2.setImageResource(R.drawable.test_num_5_normal);
			break;
		case 6:
			num2.setImageResource(R.drawable.test_num_6_normal);
			break;
		case 7:
			num2.setImageResource(R.drawable.test_num_7_normal);
			break;
		case 8:
			num2.setImageResource(R.drawable.test_num_8_normal);
			break;
		case 9:
			num2.setImageResource(R.drawable.test_num_9_normal);
			break;
		default:
			break;
}
		    
		  switch (data[2]) {
		   case 0:
			  num3.setImageResource(R.drawable.test_num_0_normal);
			  break;
		   case 1:
				num3.setImageResource(R.drawable.test_num_1_normal);
				break;
		   case 2:
				num3.setImageResource(R.drawable.test_num_2_normal);
				break;
		   case 3:
				num3.setImageResource(R.drawable.test_num_3_normal);
				break;
		   case 4:
				num3.setImageResource(R.drawable.test_num_4_normal);
				break;
		   case 5:
				num3.setImageResource(R.drawable.test_num_5_normal);
				break;
		   case 6:
				num3.setImageResource(R.drawable.test_num_6_normal);
				break;
		   case 7:
				num3.setImageResource(R.drawable.test_num_7_normal);
				break;
		   case 8:
				num3.setImageResource(R.drawable.test_num_8_normal);
				break;
		   case 9:
				num3.setImageResource(R.drawable.test_num_9_normal);
				break;
		  default:
			    break;
     }
		    
		    
		
	}

	/**
	 * Both methods are called on the UI thread: from the buttons, and saveData() also from the
	 * save choice of the back-key dialog.
	 */
	public interface AddDataListener{
		void saveData();
		void addData();
	}
	
	 /**
	  * Back with the result showing opens a SaveDialog; back during loading is consumed and does
	  * nothing, so it cannot close the dialog then. Other keys return the superclass's answer.
	  */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 
		 boolean isReturn = true;
		 
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && layout_result.getVisibility() == View.VISIBLE){
			 // The save choice forwards to the listener and re-enables the buttons without
			 // dismissing MyDialog.
			 new SaveDialog(context) {
				
				@Override
				public int saveData() {
					dataListener.saveData();
					ok.setEnabled(true);
					addData.setEnabled(true);
					return 0;
				}
				
				@Override
				public int noSaveData() {
					// Not saving closes MyDialog first, then the SaveDialog itself.
					if(null != dialog && dialog.isShowing()){
						dialog.dismiss();
					}
					this.dismiss();
					return 0;
				}
			}.show();
		 }else if(event.getKeyCode() != KeyEvent.KEYCODE_BACK){
			 isReturn = super.onKeyDown(keyCode, event);
		 }
	        
	        return isReturn;
	    }
}

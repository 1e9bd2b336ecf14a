/*
 * Drives a meter test screen. Events from a USB OTG meter (decoded from local broadcasts by
 * MessageReceiver) or from an audio-jack meter (AudioDevice posting to the same handler) become
 * Messages whose what code drives the title tip, the step image and the result dialog inside one
 * Handler. The finished reading is held in insight. The result dialog calls back addData or
 * saveData, which wait for the test status to read 3. They then either open AddTestActivity or
 * file the reading into a TestUsual slot chosen by periodType and period, save it locally and,
 * when logged in and online, post it to the server. Device presence, connection and test status
 * flags live in DataUtil and are shared by all of these paths.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex._interface.IAudioSolve;
import com.lorvadex.db.TestInsightDao;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.device.AudioDevice;
import com.lorvadex.device.DataEngine;
import com.lorvadex.device.DeviceManager;
import com.lorvadex.device.OTGDevice;
import com.lorvadex.dialog.DateDialog5;
import com.lorvadex.dialog.SetTestTimePeriodDialog;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.receiver.AudioDetectionReceiver;
import com.lorvadex.util.DataUtil;
import com.lorvadex.util.LogUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.MyToast;
import com.lorvadex.util.StringUtil;
import com.lorvadex.view.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageButton;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class TestMainActivity extends BaseActivity implements View.OnClickListener,IAudioSolve,MyDialog.AddDataListener{
	private ImageView mealBefore;
	private ImageView mealAfter;
	private ImageView sleepBefore;
	private Activity context;
	protected OTGDevice otgDevice;
	protected AudioDevice audioDevice;
	private GifImageButton step;
	private TextView title;
	private TextView text;
	private RequestTask task;
	private MyDialog dialog;
	private DeviceManager deviceManager;
	// Not referenced anywhere in this class.
	public static final int RESULT=37;
	private int index;
	private boolean isOTGOk;
	private boolean isSetCode;
	private HashMap<String, Object> reqMap;
	// Values of periodType, taken from the tags of the three condition buttons; before and morning
	// share the value 1, but they are compared in different switches.
	public static final int before = 1;
	public static final int after = 2;
	public static final int evening = 3;
	// Values of period, set by SetTestTimePeriodDialog; 0 means not yet chosen, which saveData
	// uses to decide whether to ask first.
	public static final int morning = 1;
	public static final int noon = 2;
	public static final int sleep_before = 3;
	private int period;//1:上午  2:中午  3:下午 ;
	private int periodType;
	// Always one of the three condition buttons after initUI; its tag gives periodType and the
	// dialog's setNum argument.
	private ImageView selectedView;
	// Reading being built from handler messages; replaced by a fresh object whenever a device is
	// unplugged.
	private TestInsight insight = new TestInsight();
	// "0000" means no logged-in user; doTask skips the server upload while it holds this value.
	private String userid = "0000";
	// Start time of the one-minute error display in milliseconds; -1 means none pending, and any
	// positive value keeps the errorTime() worker waiting.
	private long errorTime;
	private TestUsual usual;
	protected Handler handler;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// True once a result (what 14) has arrived, so a later what 16 is not reported as a failed
	// test.
	private boolean isTest;
	// Set when an error text is shown; it stops case 14 from popping the result dialog.
	private boolean isError;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		boolean bool=intent.getBooleanExtra("isbool", false);
		// finish() does not return from onCreate, so the layout, handler and receivers below are
		// still set up.
		if(!bool)
		{
		    finish();
		}
		setContentView(R.layout.activity_test_main);
		context=this;
		initUI();
		// Clears the shared device and condition flags so that stale values from an earlier
		// session do not block audioConnected or findDevice.
		DataUtil.setExistDevice(this, false);
		DataUtil.setDeviceConnect(this,false );
		DataUtil.setSelectConditions(this,false );
		if(handler==null)initHandler();
		registerReceivers();
		deviceManager=new DeviceManager(this);
	}
	
	private void initUI()
	{
		mealBefore=(ImageView) findViewById(R.id.meal_before);
		mealAfter=(ImageView) findViewById(R.id.meal_after);
		sleepBefore=(ImageView) findViewById(R.id.sleep_before);
		step=(GifImageButton) findViewById(R.id.step);
		title=(TextView) findViewById(R.id.title);
		text=(TextView) findViewById(R.id.text);

		// Tags carry the periodType value, so onClick and saveData read it from the selected view
		// instead of its id.
		mealBefore.setTag(before);
		mealAfter.setTag(after);
		sleepBefore.setTag(sleep_before);
		
		mealBefore.setOnClickListener(this);
		mealAfter.setOnClickListener(this);
		sleepBefore.setOnClickListener(this);
		
		// The title tag holds the what code of the last text shown; a negative tag (after what -1)
		// freezes the title until something resets it to 0.
		title.setTag(0);
		title.setText("Tips:请插入设备");
		step.setImageResource(R.drawable.test_step_0);
		mealBefore.setSelected(true);
		selectedView=mealBefore;
	}
	
	// All device events pass through this handler on the main thread: the switch updates state per
	// code, then the title and error handling below decide the visible text.
	private void initHandler() {
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			    // Any incoming message, even one ignored below, cancels the pending one-minute
			    // error reset, because the worker in errorTime() stops once this is not positive.
			    errorTime=-1;
				int what=msg.what;
				String txt=(String) msg.obj;
				String txt2=title.getText().toString().trim();
				LogUtil.e("result", "=====>what="+msg.what+"; txt="+msg.obj);
				text.append("what="+msg.what+"; txt="+msg.obj+"\r\n");
				// Empty texts are dropped, so MessageReceiver codes that set no text (temperature,
				// unknown power-on sub-codes) change nothing else; a text equal to the current
				// title is dropped as a repeat.
				if(txt!=null&&txt.length()>0&&!txt.equals(txt2))
				{				
					switch(what)
					{
						case -1://设备异常
							if (dialog != null ) {
								dialog.dismiss();
							  }
							// The device error text is stored as the reading's error, and flow
							// falls through into the no-device case below.
							insight.setError(txt);
							if(DataUtil.getTestStatus(context)!=3)DataUtil.setTestEnd(context);
							//继续执行无设备的处理
						case 10://无设备
							step.setImageResource(R.drawable.test_step_0);
							if(DataUtil.getTestStatus(context)!=1)DataUtil.setTestStart(context);
							// Resets the title tag so that the title can be updated again,
							// including after an error.
							title.setTag(0);
							break;
						case 11://已插入设备
							step.setImageResource(R.drawable.test_step_1);
							break;
						case 12://等待采血
							step.setImageResource(R.drawable.test_step_3);
							isSetCode=false;
							break;
						case 13://正在测量
							isError=false;
							isTest=false;
							if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
							}
							// A new dialog is created for every measurement start, so a countdown
							// left over from the previous run is never reused.
							dialog = new MyDialog(context,TestMainActivity.this);
							if (!dialog.isShowing()) {
									dialog.show();
									dialog.countdown();
							}
							break;	
						case 14://测量完成
							isTest=true;
							// Turns the reading into three digits for the dialog. Trace "5.6":
							// dots removed gives "56", padded to "056", split per character gives
							// {0,5,6}. For "12.34", "1234" yields {1,2,3}, since only the first
							// three digits are kept.
							double value=Double.parseDouble(txt);
							insight.setValue(value);
							String str=txt.replace(".", "");
							if(str.length()<3)str="0"+str;
							String[] strName=str.replace("", " ").trim().split(" ");
							int[] num=new int[3];
							for (int i = 0; i < strName.length&&i<3; i++) 
							{
								num[i]=Integer.parseInt(strName[i]);
							}
							if (dialog == null) {
								dialog = new MyDialog(context,TestMainActivity.this);
							}
							// The dialog is not shown while an error is active, but setNum still
							// fills it.
							if (!dialog.isShowing() && !isError) {
								dialog.show();
							}
							dialog.setNum((Integer)selectedView.getTag(), num);
							DataUtil.setTestEnd(context);
							break;	
						case 15://当前代码数
							isSetCode=true;
							insight.setCodeNo(msg.arg1);
							DataUtil.setCode(context, msg.arg1);
							step.setImageResource(R.drawable.test_step_2);
							break;	
						case 16://需要代码或代码卡
							if(DataUtil.getTestStatus(context)!=3)DataUtil.setTestEnd(context);
							// MessageReceiver puts the message type into arg1 for what 16, so this
							// matches readings that came from the TIP_SLEEP code.
							if(msg.arg1==DataEngine.TIP_SLEEP)
							{
								step.setImageResource(R.drawable.test_step_1);
								txt="Tips:请插入试纸条或代码卡";
							}
							break;
						case 17://系统初始化...
							step.setImageResource(R.drawable.test_step_2);
							DataUtil.setTestIng(context);
							DataUtil.setTestErrorCode(context, 0);
							title.setTag(0);
							break;	
						case 40:
							// The text uses the error code already stored; the code in msg.arg1 is
							// saved afterwards.
							txt="Tips:测试出错！"+
							((DataUtil.getTestErrorCode(context)>0?("错误代码("+DataUtil.getTestErrorCode(context)+")"):""));
							DataUtil.setTestErrorCode(context, msg.arg1);
							errorTime();
							break;
					}
					// arg2 names the device kind; MessageReceiver always sends 2 for the OTG path.
					insight.setDevice(msg.arg2);
					// A code number reported by what 15 and followed by what 16 opens the code
					// dialog through setCode instead of showing an error.
					if(what==16&&isSetCode)
					{
						setCode(msg.arg1);
						title.setText("Tips:请插入试纸条或代码卡");
						title.setTag(msg.what);
					}
					else if(!isTest&&what==16&&insight.getValue()<=0&&((Integer)title.getTag()>=0))
					{
						txt="Tips:测试出错！"+
						((DataUtil.getTestErrorCode(context)>0?("错误代码("+DataUtil.getTestErrorCode(context)+")"):""));
						title.setText(txt);
						title.setTag(msg.what);
						errorTime();
					}
					else if(what != 14&&((Integer)title.getTag()>=0))
					{
						title.setText(txt);
						title.setTag(msg.what);
					}
					else if(what==14)
					{
						title.setText("Tips:请插入试纸条或代码卡");
					}
					// Error texts, measurement start, result and device error all move the step
					// image back to stage 1 and drop any pending code entry.
					if(title.getText().toString().trim().startsWith("Tips:测试出错")||
							title.getText().toString().trim().startsWith("Tips:错误")||
							what==13||what==14||what==-1)
					{
						step.setImageResource(R.drawable.test_step_1);
						isSetCode=false;
					}
					// Any text mentioning an error starts the one-minute display timer and closes
					// the result dialog.
					if(title.getText().toString().trim().contains("出错")||
							title.getText().toString().trim().contains("错误")||
							title.getText().toString().trim().contains("异常")||
							what==-1)
					{
						errorTime();
						isError=true;
						isSetCode=false;
					     if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}	
			}
		};
	}
	
	// USB attach and detach and headset plug are system broadcasts registered on the application
	// context; meter data arrives as app-local broadcasts. onDestroy must unregister each one from
	// the same context.
	private void registerReceivers()
	{
		//注册广播接收者，过滤USB设备连接情况
		otgDeviceReceiver = new OTGDeviceReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		getApplicationContext().registerReceiver(otgDeviceReceiver, mIntentFilter);
		//注册广播接收者，过滤接收OTG消息（仅本应用内的广播）
		messageReveiver=new MessageReceiver();
		IntentFilter messageIntentFilter = new IntentFilter();	
		messageIntentFilter.addAction("com.urit.action.message.recv");
		messageIntentFilter.addAction("com.urit.action.message.send");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReveiver, messageIntentFilter);
		//注册广播接收者，对音频设备进行监听。
		audioDetectionReceiver = new AudioDetectionReceiver(this);
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		getApplicationContext().registerReceiver(audioDetectionReceiver, intentFilter);
	}
	
	// Static, so they are reachable outside one instance; onDestroy unregisters whatever is stored
	// here.
	public static OTGDeviceReceiver otgDeviceReceiver;//OTG广播接收者，过滤USB设备连接情况。
	public static MessageReceiver messageReveiver;
	public static AudioDetectionReceiver audioDetectionReceiver;
	@Override
	public void onClick(View v) {
		// The view is disabled while the click is handled and enabled again at the end.
		v.setEnabled(false);
		int id=v.getId();
		switch (id) {
		case R.id.meal_before:
		case R.id.meal_after:
		case R.id.sleep_before:
			if(selectedView==null)
			{
				title.setTag(0);
				DataUtil.setSelectConditions(this,true );
			}
			if(v!=selectedView)
			{
				v.setSelected(true);
				if(selectedView!=null)selectedView.setSelected(false);
				selectedView=(ImageView) v;
			}
			// Meal before or after needs a time of day, so the period dialog opens and writes
			// period back; sleep-before needs none.
			periodType = (Integer) selectedView.getTag();
			if((periodType==before||periodType==after))
			{
				//1 上午 2 中午 3下午
				SetTestTimePeriodDialog dialog=new SetTestTimePeriodDialog(this, period,Gravity.BOTTOM) {	
					@Override
					public void setDate(int test_time_period) {
						TestMainActivity.this.period = test_time_period;
					}
				};
				dialog.show();
			}
			break;
		}
		v.setEnabled(true);
	}
	@Override
	protected void onDestroy() {
		if(messageReveiver!=null)LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReveiver);
		if(otgDeviceReceiver!=null)getApplicationContext().unregisterReceiver(otgDeviceReceiver);
		if(audioDetectionReceiver!=null)getApplicationContext().unregisterReceiver(audioDetectionReceiver);
		super.onDestroy();
	}
	
	/***
	 * 音频设备断开
	 */
	@Override
	public void audioDisconnect() {
		if (audioDevice != null) {
			audioDevice.stop();
			audioDevice.destroy();
			audioDevice = null;
		}
		// The unplug toast shows only if a device was flagged, so repeated disconnect events stay
		// quiet.
		if(DataUtil.getDeviceConnect(context)||DataUtil.getExistDevice(context))MyToast.showToast(context, "设备已拔出");
		insight=new TestInsight();
		DataUtil.setExistDevice(this, false);
		DataUtil.setDeviceConnect(this,false );
		// what 10 resets the step image and test status in the handler.
		if(handler!=null){
			Message msg=handler.obtainMessage();
			msg.obj= "Tips:请插入设备";
			msg.what=10;
			handler.sendMessage(msg);
		}
		
	}
	/***
    *音频设备已连接 
    */
	@Override
	public void audioConnected() {
		MyToast.showToast(context, "设备已插入");
		// Only the first connect acts; the exist flag stops a second AudioDevice start until
		// audioDisconnect clears it.
		if (handler != null&&!DataUtil.getExistDevice(TestMainActivity.this)) {
			audioDevice = AudioDevice.getInstance(handler);
			DataUtil.setExistDevice(this, true);
			DataUtil.setDeviceConnect(this,true);
			if(handler!=null){
				Message msg=handler.obtainMessage();
				// index is bumped by every such message and by onResume, so the re-insert tip
				// shows only while it is still 0.
				msg.obj=index++==0?"Tips:请重新插入设备":"Tips:请插入试纸条或代码卡";
				msg.what=11;
				handler.sendMessage(msg);
			}
			if (!audioDevice.isStatus()) {
				audioDevice.start();
			}
		}
	}
	
	// Runs on a worker thread, so it returns before the device is found; it releases any earlier
	// otgDevice before searching again.
	private void findDevice()
	{
		new Thread(){
			public void run() {
				super.run();
				if(DataUtil.getExistDevice(context))return;
				if(otgDevice!=null)
				{
					deviceManager.disconnectDevice(otgDevice);
					otgDevice=null;
				}
				 otgDevice = deviceManager.findDevice();
				// The exist flag is checked again because audioConnected may have claimed the
				// device while the search ran.
				if (handler != null&&!DataUtil.getExistDevice(context)&&otgDevice!=null) {
						boolean bool=deviceManager.connectDevice(otgDevice);
						
						// Existence follows the connect result, but the connected flag below is
						// set to true in either case.
						DataUtil.setExistDevice(context, bool);
						if(handler!=null){
							Message msg=handler.obtainMessage();
							msg.obj=index++==0?"Tips:请重新插入设备":"Tips:请插入试纸条或代码卡";
							msg.what=11;
							handler.sendMessage(msg);
						}
						DataUtil.setDeviceConnect(context, true);
				}		
			};
		}.start();	
	}
	
	@Override
	protected void onResume() {
		findDevice();
		super.onResume();
		// Bumped so that the re-insert tip is shown only for the very first device message.
		index++;
		// Coming back to the screen cancels any pending one-minute error reset.
		errorTime=-1;
		
	}
	

	/**
	 * 自定义广播接收者
	 */
	public class OTGDeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			{
					MyToast.showToast(context, "设备已插入");
					// findDevice only starts a thread, so the otgDevice checked below is whatever
					// the field holds at this moment.
					findDevice();
						if(otgDevice!=null)
						{
							otgDevice.write(new byte[1], 1);
						}

			}
			else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			{
				if(otgDevice!=null)
				{
					deviceManager.disconnectDevice(otgDevice);
					otgDevice.disconnect();
					otgDevice=null;
				}
				if(DataUtil.getDeviceConnect(context)||DataUtil.getExistDevice(context))MyToast.showToast(context, "设备已拔出");
				DataUtil.setExistDevice(context, false);
				DataUtil.setDeviceConnect(context,false );
				// A fresh reading is started and a what 10 is sent; the tag is reset first so the
				// title can change even after an error.
				insight=new TestInsight();
				if(handler!=null){
					Message msg=handler.obtainMessage();
					msg.obj= "Tips:请插入设备";
					msg.what=10;
					title.setTag(0);
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * 自定义广播接收者
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Frame layout as read here: byte 1 is the message type, and the bytes after it carry
			// a sub-code, a value or a code number. Each case checks the length before reading
			// them.
			byte[] data = bundle != null ? bundle.getByteArray("data") : null;	
			
			if ("com.urit.action.message.recv".equals(action)) {
				if (data == null || data.length < 2 || handler == null) {
					return;
				}
				String gs_state="";
				Message msg= handler.obtainMessage();
				// Marks messages from this receiver as the OTG device.
				msg.arg2=2;
				switch (data[1]) {
				case DataEngine.DEVICE_ON:
					if (data.length < 3) break;
					switch (data[2]) {
					case DataEngine.ON_INSERT:
					case DataEngine.ON_BUTTON:
						gs_state="Tips:系统初始化...";
						msg.what=17;
						isOTGOk=false;
						break;
					}
					break;
					
				case DataEngine.TIP_DROP:
					gs_state="Tips:请采血";
					msg.what=12;
					break;
					
				case DataEngine.TIP_COUNT_DOWN:
					gs_state="Tips:正在测量";
					msg.what=13;
					break;
				case DataEngine.TIP_SLEEP:
					gs_state="Tips:请插入试纸条或代码卡";
					msg.what=16;
					msg.arg1=data[1];
					break;
			
				case DataEngine.QC:
					msg.what=11;
					gs_state="Tips:请插入试纸条或代码卡";
					break;
				case DataEngine.GLUCOSE_VALUE://测量结果
					if (data.length < 2 + 3) break;
					msg.what=14;
					// The three bytes after the type are decoded by DataEngine.getValue, and the
					// result becomes the text parsed in handler case 14.
					gs_state= DataEngine.getValue(DataEngine.subArray(data ,2, 3))+"";
					break;
				case DataEngine.BAR_CODE:
					if (data.length < 2 + 2) break;
					msg.arg1= DataEngine.hex2int(DataEngine.subArray(data ,2, 2));
					msg.what=15;
					gs_state="Tips:当前代码数"+msg.arg1;
					break;
				case DataEngine.TEMPRATURE:
					isOTGOk=true;
					break;
				case DataEngine.TIP_ERROR:
					if (data.length < 3) break;
					msg.what=-1;
					gs_state= DataEngine.showErrorTips(data[2]);
					break;
				default:
					// Types in this list fall through with what 0 and an empty text, which the
					// handler drops; any other type becomes a device error showing byte 3 if
					// present, else the type byte.
					if(data[1]!=10&&data[1]!=11&&data[1]!=12&&data[1]!=13&&data[1]!=14&&data[1]!=15&&data[1]!=16&&
							data[1]!=17&&data[1]!=33&&data[1]!=34&&data[1]!=35&&data[1]!=36&&data[1]!=37&&data[1]!=38
							&&data[1]!=39&&data[1]!=40&&data[1]!=41&&data[1]!=42&&data[1]!=43&&data[1]!=44&&
							data[1]!=45&&data[1]!=46&&data[1]!=47&&data[1]!=48)
					{
						gs_state="Tips:其它异常（"+(data.length > 3 ? data[3] : data[1])+"），系统故障！解决办法：用户不能自己解决，请与经销商联系！";
						msg.what=-1;
					}
					break;
				}
				msg.obj=gs_state;
				handler.sendMessage(msg);
			} 
			else if ("com.urit.action.message.send".equals(action)) {
				
			}
		}
	}

	@Override
	public void doTask(Object... obj) {
		if(LorvaDexApplication.mLogin!=null)
		{
			userid=LorvaDexApplication.mLogin.getUserId();
		}
		insight.setInsight_id(0);
		usual=new TestUsual();
		usual.setGds_id("000000");
		usual.setUserid(userid);
		usual.setTime(new Date().getTime());
		TestUsualDao usualDao=new TestUsualDao(context);
		TestUsual tempUsual=usualDao.queryCurrentUsual(ShowTestDataActivity.gds_id==null?"000000":ShowTestDataActivity.gds_id);
		if(tempUsual!=null)
			usual.setUsual_id(tempUsual.getUsual_id());
		setInsight();
		if(usualDao.save(usual)>0)
		{
			MyToast.showToast(context, "保存成功！");
			usual=usualDao.queryCurrentUsual(true, new Date(usual.getTime()));
			if(!StringUtil.isNullOrEmpty(userid)&&!"0000".equals(userid))
			{
				if(MyMethod.hasInternet(context)&&!"0000".equals(userid))
				{
					if(reqMap==null)reqMap=new HashMap<String, Object>();
					reqMap.clear();
					getSaveRequestParamer(reqMap, insight);
					// A running upload is cancelled so that only the latest reading's reply
					// updates insight.
					if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
					String url=new RequestUrl().saveTestData();
					task=new RequestTask(reqMap, "POST", getRefreshInter(), url);
					task.execute();
				}else
				{
					MyMethod.showToastNet(context);
				}
			}
		}else
		{
			MyToast.showToast(context, "数据填写不完整");
		}
	}
	
	// Picks the slot from periodType, then period; a meal condition with period outside 1 to 3
	// leaves insight unplaced.
	private void setInsight()
	{
		switch(periodType){
		case before:
			switch(period){
			case morning://上午
				usual.setMor_br(insight);
				break;
			case noon://中午
				usual.setNoon_br(insight);
				break;
			case evening://下午
				usual.setAfternoon_br(insight);
				break;
			}
			break;
		case after:
			switch(period){
			case morning://上午
				usual.setMor_af(insight);
				break;
			case noon://中午
				usual.setNoon_af(insight);
				break;
			case evening://下午
				usual.setAfternoon_af(insight);
				break;

			}		
			break;
		case sleep_before:
			usual.setSleep_br(insight);
			break;
		}		
	}

	@Override
	public RefreshInter getRefreshInter() {
		return new RefreshInter() {
			@Override	
			public void callback(Object str) {
				MyMethod.LOGCAT(context.getClass(),str.toString());
				// An empty reply means no connection. Otherwise errCode "0000" marks success and
				// data.id is stored as mid. Any other code clears mid; both cases update the local
				// row.
				if(str.toString().trim().length()==0)
	    		{
	    			MyMethod.showToast(context, "连接失败");
	    		} else {	
					try {
						JSONObject job=new JSONObject(str.toString());
						TestInsightDao dao=new TestInsightDao(context);
						if(job.get("errCode").toString().trim().equals("0000"))
						{
							JSONObject job1=new JSONObject(job.get("data").toString().trim());
							insight.setMid(job1.get("id").toString().trim());
							dao.update(insight);
							MyToast.showToast(context, "同步云端成功");
						}else
						{
							insight.setMid("");
							dao.update(insight);
							MyToast.showToast(context, "同步云端失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showToast(context, "同步云端失败");
					}
					
				} 	
			}
		};

	}

	@Override
	public void addData() {
		// Polls every 100 ms on the calling thread until the test status reads 3, so the reading
		// is complete before it is stamped.
		while (DataUtil.getTestStatus(context)!=3) {
			SystemClock.sleep(100);
		}
		insight.setTestTime(System.currentTimeMillis());
		if(insight.getValue()>0)insight.setError("");
		DataUtil.setTestEnd(context);
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = index++ == 0 ? "Tips:请重新插入设备"
					: "Tips:请插入试纸条或代码卡";
			msg.what = 11;
			handler.sendMessage(msg);
		}
		// The reading and its condition go to AddTestActivity, which holds the extra entry data.
		Intent intent = new Intent(this, AddTestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("insight", insight);
		intent.putExtras(bundle);
		intent.putExtra("period", period);
		intent.putExtra("periodType", periodType);
		startActivity(intent);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void saveData() {
		while (DataUtil.getTestStatus(context)!=3) {
			SystemClock.sleep(100);
		}
		insight.setTestTime(System.currentTimeMillis());
		if(insight.getValue()>0)insight.setError("");
		DataUtil.setTestEnd(context);
		periodType = (Integer) selectedView.getTag();
		// A meal condition with no period chosen asks for it first; doTask then runs inside the
		// dialog's callback, after period is set.
		if (period<1&&(periodType == before || periodType == after)) {
			SetTestTimePeriodDialog dialog=new SetTestTimePeriodDialog(this, period,Gravity.CENTER) {

				@Override
				public void setDate(int test_time_period) {
					TestMainActivity.this.period = test_time_period;
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = index++ == 0 ? "Tips:请重新插入设备"
								: "Tips:请插入试纸条或代码卡";
						msg.what = 11;
						handler.sendMessage(msg);
					}
					doTask();
					if (TestMainActivity.this.dialog != null && TestMainActivity.this.dialog.isShowing()) {
						TestMainActivity.this.dialog.dismiss();
					}
				}

			};
			dialog.show();
		} else if ((periodType == sleep_before)||period>0) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = index++ == 0 ? "Tips:请重新插入设备"
						: "Tips:请插入试纸条或代码卡";
				msg.what = 11;
				handler.sendMessage(msg);
			}
			doTask();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	
	// Fills the upload fields. The "yyyy-MM-dd HH:mm" timestamp is split at the space into
	// currDate and currTimes. The token is read from mLogin, which doTask has already found to be
	// logged in.
	public void getSaveRequestParamer(HashMap<String, Object> reqMap,TestInsight insight)
	{
		String[] t=sdf.format(new Date().getTime()).split(" ");
		reqMap.put("token", LorvaDexApplication.mLogin.getToken());
		reqMap.put("currDate", t[0]);
		reqMap.put("currTimes", t[1]);
		reqMap.put("period", period);
		reqMap.put("periodType", periodType);
		reqMap.put("value", insight.getValue());
		reqMap.put("device", insight.getDevice());
		reqMap.put("diet", insight.getDiet());
		reqMap.put("movement", insight.getSports());
		reqMap.put("meds", insight.getPharmacy());
		reqMap.put("memo", insight.getError());
		reqMap.put("custodyId", "000000");
	}
	
	public void setCode(int arg1)
	{
		// Runs once per code report: the flag is cleared before the dialog opens, and the dialog
		// is handed the handler.
		if(isSetCode)
		{
			isSetCode=false;
			step.setImageResource(R.drawable.test_step_1);
			DateDialog5 dialog=new DateDialog5(context,handler);
			dialog.show();
		}
	 }
	
	// Marks an error time and starts a worker that sleeps out the rest of 60 s. If errorTime is
	// still that mark, it resets the title to the insert-strip tip. Example: an error at 0 s and a
	// new message at 30 s set errorTime to -1, so the worker wakes at 60 s and exits without
	// changing the title.
	private void errorTime()
	{
		errorTime=System.currentTimeMillis();
		new AsyncTask<Void, Void, Void>(){	
			@Override
			protected Void doInBackground(Void... params) {
					while (errorTime>0&&System.currentTimeMillis()-errorTime<1000*60) {
							int time=(int) ((1000*60)+errorTime-System.currentTimeMillis());
							if(time<0)break;
							SystemClock.sleep(time);
							// Checked again after the sleep, because a handler message or onResume
							// may have cleared errorTime meanwhile.
							if(errorTime>0&&System.currentTimeMillis()-errorTime>=1000*60)
							{
								errorTime=-1;
								publishProgress();
								break;
							}
					}
					return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
              if(title!=null)title.setText("Tips:请插入试纸条或代码卡");
					
			};
		}.execute();
	}
}

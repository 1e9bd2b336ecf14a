/*
 * A started service that broadcasts MyAlarmReceiver's action at once, then schedules the same
 * broadcast to repeat every day at 00:05 from tomorrow on.
 */
package com.lorvadex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorvadex.receiver.MyAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmService extends Service{
	private AlarmManager am;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		
		Intent mIntent = new Intent(this,MyAlarmReceiver.class);
		mIntent.setAction(MyAlarmReceiver.myAlarmAction);
		sendBroadcast(mIntent);
		// Each start builds an equal PendingIntent, with request code 0 and the same action, so
		// the cancel below removes the repeating alarm from an earlier start before a new one is
		// set.
		PendingIntent mySender = PendingIntent.getBroadcast(this, 0, mIntent, 0);
		am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);

		try{
			am.cancel(mySender);
			SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			// If today is D, this yields "D+1 00:05", which is parsed in the device's local time
			// zone.
			String s = d.format(cal.getTime())+" 00:05";
			 SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");        
			long ss = d1.parse(s).getTime();
			am.setRepeating(AlarmManager.RTC_WAKEUP, ss, AlarmManager.INTERVAL_DAY, mySender);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// After the system kills the service, START_STICKY has it restarted with a null intent;
		// the intent is not used, so rescheduling still works.
		return START_STICKY;
	}
}

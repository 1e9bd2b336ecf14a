/*
 * Rebuilds the reminder alarms each time its action arrives. onReceive loads every Yytx record
 * through YyTxDao, but only while a login is present. For each record it works out the day of its
 * Moring, Noon and Afternoon slots from the start date plus each slot's days. It collects the time
 * string and content of every enabled slot whose day still lies ahead. myReceiver then cancels the
 * alarms of the previous rebuild, removes duplicate times and keeps their count in preferences. It
 * sets one wake-up alarm today per distinct time, each a broadcast to MyCalendarReceiver. The
 * fields yytx_times, yytx_content and format1 carry data from onReceive to myReceiver, so
 * myReceiver must run after onReceive has filled them.
 */
package com.lorvadex.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.db.YyTxDao;
import com.lorvadex.entity.Yytx;
import com.lorvadex.util.SharedPreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyAlarmReceiver extends BroadcastReceiver {
	/**
	 * Holds the PendingIntents created by the current rebuild; it lives only as long as this
	 * receiver instance.
	 */
	List<PendingIntent> mySender = new ArrayList< PendingIntent>();
	public static final String myAlarmAction = "com.lorvadex.receiver.MyAlarmReceiver";
	private SimpleDateFormat format, format1;

	private AlarmManager am;

	List<String> yytx_times;
	/**
	 * Keyed by time string, so when two slots share a time the content stored last is the one
	 * shown.
	 */
	Map<String, String> yytx_content;
	
	private YyTxDao dao;

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is the action that AlarmService broadcasts and repeats daily.
		if (intent.getAction().equals(myAlarmAction)) {
	        if(dao==null){dao=new YyTxDao(LorvaDexApplication.getArtApplication());}
			format = new SimpleDateFormat("yyyy-MM-dd");
			format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			List<Yytx> yytx_list = new ArrayList<Yytx>();
			// Without a login the list stays empty, so myReceiver cancels all earlier alarms and
			// saves a count of 0.
			if(LorvaDexApplication.getArtApplication().mLogin != null){
				yytx_list = dao.selectAllDate();
			}

			yytx_times = new ArrayList<String>();
			yytx_content = new HashMap<String, String>();
			yytx_content.clear();
			yytx_times.clear();

			if (yytx_list != null && yytx_list.size() > 0) {
				for (int i = 0; i < yytx_list.size(); i++) {
					Yytx yytx = yytx_list.get(i);

					int days = yytx.getMoringDays();
					Calendar cal = Calendar.getInstance();
					try {
						// If parsing fails, cal keeps the current time and the slot offsets count
						// from now instead.
						cal.setTime(format.parse(yytx.getStartDate()));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						// cal moves from slot to slot, so each slot adds only the difference to the
						// previous slot's days and ends at start + its own days.
						cal.add(Calendar.DATE, days);
						long time = cal.getTimeInMillis();
						// cal is at midnight of the slot's day, so this passes only when that day
						// is later than today. Example: start S, Moring days 1, Noon days 3,
						// Afternoon days 2 give S+1, then S+1+2=S+3, then S+3-1=S+2.
						if (time >= System.currentTimeMillis()) {
							String moringEn = yytx.getMoringEnable();
							String moringTimes = yytx.getMoringTimes();

							// A negative day count skips the slot even when its date is still
							// ahead.
							if (moringEn.equals("true") && days >= 0) {
								yytx_times.add(moringTimes);
								// A later record with the same time replaces this content.
								yytx_content.put(moringTimes,
										yytx.getMorContent());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					int n_days = yytx.getNoonDays();
					cal.add(Calendar.DATE, n_days - days);

					if (cal.getTimeInMillis() >= System.currentTimeMillis()) {
						String n_en = yytx.getNoonEnable();
						String n_times = yytx.getNoonTimes();

						if (n_en.equals("true") && n_days >= 0) {
							yytx_times.add(n_times);
							yytx_content.put(n_times, yytx.getNoonContent());
						}
					}

					int a_days = yytx.getAfternoonDays();
					cal.add(Calendar.DATE, a_days - n_days);

					if (cal.getTimeInMillis() >= System.currentTimeMillis()) {
						String a_en = yytx.getAfternoonEnable();
						String a_times = yytx.getAfternoonTimes();

						if (a_en.equals("true") && a_days >= 0) {
							yytx_times.add(a_times);
							yytx_content.put(a_times, yytx.getAfternoonContent());
						}
					}
				}
			}

			// With no qualifying times, myReceiver still cancels the earlier alarms.
			myReceiver();
		}
	}

	/**
	 * Cancels the alarms of the last rebuild. A new instance receives each broadcast, so their
	 * PendingIntents are rebuilt from the request codes 0..count-1, the count kept in preferences.
	 */
	public void clearMysend(){
		Context context = LorvaDexApplication.getArtApplication();
		// Defaults to 0 on first run, so nothing is cancelled.
		int count = Integer.parseInt(SharedPreferencesUtil.newInstance(context).getString("alarm_count", "0"));
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int ii = 0; ii < count; ii++) {
			// Action and component must match those used in myReceiver for cancel to find the
			// alarm; extras play no part in that match.
			Intent mIntent = new Intent(context, MyCalendarReceiver.class);
			mIntent.setAction("com.cndatacom.mycalendarreceiver");
			am.cancel(PendingIntent.getBroadcast(context, ii, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		mySender.clear();
	}
	
	public void myReceiver() {
		// Cancelling first covers request codes the new list no longer reaches: a previous count
		// of 5 and a new count of 3 leave codes 3 and 4 cancelled and never set again.
		clearMysend();
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Despite its name, this holds today's full date as yyyy-MM-dd, so every alarm is set for
		// today.
		String year = format.format(new Date());

		// Drops repeats while keeping first-seen order: ["08:00","12:00","08:00"] becomes
		// ["08:00","12:00"], and the count is 2.
		Set<String> set = new HashSet<String>();
		List<String> newList = new ArrayList<String>();
		Iterator iter = yytx_times.iterator();
		while (iter.hasNext()) {
			String element = iter.next().toString();
			if (set.add(element))
				newList.add(element);
		}
		// The count is stored before scheduling and covers every index, including times skipped
		// below because they have already passed.
		SharedPreferencesUtil.newInstance(LorvaDexApplication.getArtApplication()).saveString("alarm_count", String.valueOf(newList.size()));
		try {
			for (int ii = 0; ii < newList.size(); ii++) {
				Calendar cal = Calendar.getInstance();
				// Times must be HH:mm. A parse failure jumps to the outer catch and ends the loop,
				// so later times get no alarm.
				cal.setTime(format1.parse(year + " " + newList.get(ii)));
				long timed = cal.getTimeInMillis();
				Intent mIntent = new Intent(LorvaDexApplication.getArtApplication(), MyCalendarReceiver.class);
				mIntent.putExtra("title", newList.get(ii));
				mIntent.putExtra("content", yytx_content.get(newList.get(ii)));
				mIntent.setAction("com.cndatacom.mycalendarreceiver");
				// The index as request code keeps each PendingIntent distinct; FLAG_UPDATE_CURRENT
				// puts the new extras on one that already exists.
				PendingIntent pi = PendingIntent.getBroadcast(
						LorvaDexApplication.getArtApplication(), ii, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mySender.add(pi);
				am = (AlarmManager) LorvaDexApplication.getArtApplication().getSystemService(Context.ALARM_SERVICE);
				try {
					// A time already past today gets no alarm, though its PendingIntent was still
					// built.
					if (timed >= System.currentTimeMillis()) {
						am.set(AlarmManager.RTC_WAKEUP, timed, pi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}

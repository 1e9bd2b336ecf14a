/*
 * Opens AlarmActivity when a reminder alarm fires, passing the alarm's "title" as "name" along
 * with its "content"; FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a
 * receiver context rather than an activity.
 */
package com.lorvadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvadex.activity.AlarmActivity;

public class MyCalendarReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.cndatacom.mycalendarreceiver")) {

			Intent mIntent = new Intent(context, AlarmActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("name", intent.getExtras().getString("title"));
			mIntent.putExtra("content", intent.getExtras().getString("content"));
			context.startActivity(mIntent);
		}
	}
}

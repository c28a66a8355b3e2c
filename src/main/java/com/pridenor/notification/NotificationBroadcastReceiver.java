/*
 * Handles the click and dismiss broadcasts attached to notifications posted by AlarmReceiver. Both
 * remove the notification with the id they carry. A click also stores that id under
 * "PushBack"/"PushBackUser", where AlarmReceiver.GetPushId reads it, and starts the app's launch
 * activity.
 */
package com.pridenor.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String Id = "id";
	
	@Override public void onReceive(Context context, Intent intent) {
        
		String action = intent.getAction();
		Log.d("Unity", " click " +action );
		int id=intent.getIntExtra("id",-1);
		if(id!=-1)
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		}
		
		if (action.equals("notification_clicked"))
		{
			//notification has been clicked, put user info(id) into share preference
			SharedPreferences sp=
					context.getSharedPreferences("PushBack", Context.MODE_APPEND);
			  SharedPreferences.Editor edit = sp.edit();
			  edit.putString("PushBackUser",String.valueOf(id) );			  
			  edit.commit();
			  
			// A receiver has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start the launch activity from here.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(notificationIntent); 

		} 
		else if (action.equals("notification_cancelled"))
		{ 
		}
		
	}
	
	
}

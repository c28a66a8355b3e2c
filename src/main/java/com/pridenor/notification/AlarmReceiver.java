/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * arrives. Register turns a delay in seconds into an absolute time and sets a one-shot or daily
 * repeating alarm whose PendingIntent is keyed by the notification id. It also records the fields
 * in the "Notification" preferences, where the comma-separated "pushids" list is what ClearAll
 * walks to cancel everything. When an alarm fires, onReceive posts a notification whose click and
 * dismiss intents go to NotificationBroadcastReceiver. The "PushBack" preferences hold the id of
 * the last clicked notification.
 */
package com.pridenor.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
	static final int NotificationCount=10;
	/**
	 * 86,400,000 milliseconds, used both as the setRepeating interval and as the step
	 * GetNextRepeatTime adds to reach a future time.
	 */
	static final int RepeatInterval = 1000*60*60*24;//one day
    /**
     * Returns the id stored by NotificationBroadcastReceiver when a notification was clicked, as a
     * string, or "-1" if none is stored.
     */
    public static String GetPushId()
    {
    	SharedPreferences getSP = UnityPlayer.currentActivity.getSharedPreferences("PushBack", Context.MODE_APPEND);
    	return getSP.getString("PushBackUser", "-1");
    }
    /**
     * Clears the stored click so GetPushId returns "-1" again until the next click.
     */
    public static void RemovePushBackFlag()
    {
    	SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("PushBack", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove("PushBackUser");	
		edit.commit();    	
    }
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		int id=intent.getIntExtra("id",-1);
		Log.d("Unity", "Bleach: onReceive......................" + action);
		
		// A boot broadcast only ends here; no alarms are set up again from the saved list.
		if(action!=null && action.equals("android.intent.action.BOOT_COMPLETED"))
		{
			return;
		}		
		//don't repeat 
		if(HasSend(context,id)) //not again until registered again
		{
			return;
		}
				
		// A missing extra counts as repeating, so an id is marked sent only when the alarm carries
		// repeat=false and a real id; HasSend reads that mark on the next delivery, and
		// SaveNotification clears it.
		boolean repeat=intent.getBooleanExtra("repeat",true);
		if(!repeat && id!=-1)
		{
			DisableNotification(context,id);
		}
		
		NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		ApplicationInfo applicationInfo = null;
		try
        {
			PackageManager pm = context.getPackageManager();
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("Unity","Bleach: onReceive failed, reason: get applicationInfo failed.");
		}

		// Click and dismiss both go to NotificationBroadcastReceiver with the id and are told
		// apart by action; because the actions differ, the two PendingIntents stay distinct even
		// with the same request code.
		Intent intentClick  = new Intent(context, NotificationBroadcastReceiver.class); 
		intentClick.setAction("notification_clicked");
		intentClick.putExtra("id", id);
		
		// The request code is the notification id, so each notification's intents carry its own id.
		PendingIntent pendingIntentClick  = PendingIntent.getBroadcast(context,id, intentClick,  PendingIntent.FLAG_ONE_SHOT);
		
		Intent intentCancel  = new Intent(context, NotificationBroadcastReceiver.class); 
		intentCancel.setAction("notification_cancelled");
		intentCancel.putExtra("id", id);
		PendingIntent pendingIntentCancel  = PendingIntent.getBroadcast(context,id, intentCancel, PendingIntent.FLAG_ONE_SHOT);
		
		
		Notification.Builder notificationBuilder = new Notification.Builder(context)
		.setSmallIcon(applicationInfo.icon)
		.setContentTitle(intent.getStringExtra("title"))
		.setContentText(intent.getStringExtra("content"))
		.setContentIntent(pendingIntentClick)
		.setDeleteIntent(pendingIntentCancel)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis());
		
		// Posting under the same id replaces a notification still shown from an earlier alarm with
		// that id.
		nm.notify(id, notificationBuilder.build());		
		
		Log.d("Unity","Bleach: notify succeed!");
	}

	/**
	 * Example: secondsFromNow=3600 gives a trigger one hour ahead; for a repeating entry, a past
	 * time from negative seconds is moved forward by whole days in the BleachNotification
	 * constructor.
	 */
	public static void Register(int id, String name, String title, String content,int secondsFromNow, boolean repeat)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, secondsFromNow);
		long time=calendar.getTimeInMillis();

		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		Log.d("Unity", "push time "+sdFormatter.format(new Date(time))+" now time:"+sdFormatter.format(new Date(System.currentTimeMillis())));
		Register(new BleachNotification(id, name, title, content, time, repeat),true);
	}

	private static void Register(BleachNotification bn,boolean isSave)
	{
		Activity activity=UnityPlayer.currentActivity;
		Intent intent=new Intent(activity,AlarmReceiver.class);
		intent.putExtra("name", bn.Name);
		intent.putExtra("title", bn.Title);
		intent.putExtra("content", bn.Content);
		intent.putExtra("id", bn.Id);
		intent.putExtra("repeat", bn.Repeat);

		// FLAG_CANCEL_CURRENT drops any pending alarm intent for this id first, so registering an
		// id again replaces its schedule and extras instead of adding a second alarm.
		PendingIntent pi=PendingIntent.getBroadcast(activity, bn.Id, intent,PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am=(AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

		if (bn.Repeat)
			am.setRepeating(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, RepeatInterval, pi);
		else
			am.set(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, pi);

		//save
		if(isSave)
			SaveNotification(bn);

    	Log.d("Unity","Bleach: Start Alarm...,id: "+bn.Id+"  name: "+bn.Name+"  title: "+bn.Title+"  content: "+bn.Content+"  triggerMillis: "+bn.TriggerMillis+"  currentTime:"+System.currentTimeMillis()+"  repeat: "+bn.Repeat);		
	}
	
    /**
     * Intent matching ignores extras, so a bare intent to this class with the same request code
     * finds the alarm set by Register and cancels it; a notification already shown for the id is
     * removed too.
     */
    public static  void Unregister(int id)
	{
    	Activity activity=UnityPlayer.currentActivity;
    	
		Intent intent=new Intent(activity,AlarmReceiver.class);
		PendingIntent pi=PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am=(AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		
		NotificationManager mNM=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(id);
		
		SharedPreferences sp=activity.getSharedPreferences("Notification", Context.MODE_APPEND);
		String ids=sp.getString("pushids", "");		

		if(!ids.equals(""))
		{		
			// Only the whole id goes, wherever it stands; the keys stored under it are left in place.
			ids=ids.replaceAll("(^|,)"+id+"(?=,|$)", "");
		}
		// Example: "3,5" without 3 becomes ",5", and "13,3" without 3 becomes "13";
		// LoadAllNotification skips the leftover empty entry.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("pushids",ids);
		edit.commit();
		
		Log.d("Unity","Remove: Cancel, ids: "+ids);
	}

    /**
     * Each Unregister call rewrites "pushids", so the list is loaded once beforehand and the loop
     * runs over that copy.
     */
    public static void ClearAll()
	{
    	ArrayList<BleachNotification> list=LoadAllNotification();
    	Log.d("Unity","Clear "+list.size()+" Notification");
    	for(BleachNotification bn: list)
		{
			Unregister(bn.Id);
		}
	}
	
	/**
	 * True once a one-shot alarm for this id has fired; SaveNotification clears it when the id is
	 * registered again.
	 */
	private static boolean HasSend(Context context,int id)
	{
		SharedPreferences sp=context.getSharedPreferences("Notification", Context.MODE_APPEND);
		return sp.getBoolean(id+"hasSend", false);
	}
	
	private static void DisableNotification(Context context,int id)
	{
		SharedPreferences sp=context.getSharedPreferences("Notification", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(id+"hasSend", true);
		edit.commit();	
	}
	
    /**
     * Appends the id to the comma list without checking for it, so registering the same id twice
     * lists it twice, while the per-id keys are simply overwritten.
     */
    private static void SaveNotification(BleachNotification notification)
	{
    	SharedPreferences sp=UnityPlayer.currentActivity.getSharedPreferences("Notification", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		String sid = String.valueOf(notification.Id);

		String ids=sp.getString("pushids", "");
		if(!ids.equals(""))
			ids+=","+sid;
		else
			ids=sid;
		
		edit.putString("pushids",ids);
		edit.putString(sid+"name", notification.Name);
		edit.putString(sid+"title", notification.Title);
		edit.putString(sid+"content", notification.Content);
		edit.putLong(sid+"triggerTime", notification.TriggerMillis);
		edit.putBoolean(sid+"repeat", notification.Repeat);
		edit.remove(sid+"hasSend");
		edit.commit();
	}
    
	private static ArrayList<BleachNotification> LoadAllNotification()
	{
    	ArrayList<BleachNotification> list=new ArrayList<BleachNotification>();
    	SharedPreferences sp=UnityPlayer.currentActivity.getSharedPreferences("Notification", Context.MODE_APPEND);
    	String ids=sp.getString("pushids", "");
    	if(ids.equals(""))
    		return list;
    	String[] allid=ids.split(",");
    	for (int i = 0; i < allid.length; i++)
		{
    		// Skips the empty entry left when Unregister removes a leading id.
    		if(allid[i].equals(""))
    			continue;
    		int id=Integer.parseInt(allid[i]);
    		// Missing keys fall back to empty strings, time 0 and non-repeating.
    		BleachNotification bn = new BleachNotification(
    				id,sp.getString(id+"name", ""),
    				sp.getString(id+"title", ""),
    				sp.getString(id+"content", ""), 
    				sp.getLong(id+"triggerTime",0),
    				sp.getBoolean(id+"repeat", false));
    		
    		list.add(bn);
		}    	
    	return list;
	}
		
	/**
	 * Holds one scheduled notification; for a repeating one the constructor pushes the trigger
	 * time past now, which also happens each time LoadAllNotification rebuilds it.
	 */
	static class BleachNotification
	{
		public int Id;
		public String Name;
		public String Title;
		public String Content;
		public long TriggerMillis;
		public boolean Repeat;
		
		public BleachNotification(int id,String name,String  title,String content,long triggerMillis,boolean repeat)
		{
			this.Id=id;
			this.Name=name;
			this.Title=title;
			this.Content=content;
			this.TriggerMillis=triggerMillis;
			this.Repeat=repeat;
			
			if(repeat)
				this.TriggerMillis = GetNextRepeatTime(triggerMillis);
		}
		
		/**
		 * Example: a time 25 hours ago gets one day added to reach 1 hour ago, then another to
		 * reach 23 hours ahead; a time not before now is returned unchanged.
		 */
		private long GetNextRepeatTime(long time)
		{
	    	long now=System.currentTimeMillis();
	    	
	    	while(time < now)
	    		time = time + RepeatInterval;
	    	
	    	return time;
		}
	}
}

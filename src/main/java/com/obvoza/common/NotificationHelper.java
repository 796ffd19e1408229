/*
 * Shows and cancels notifications through NotificationManager, but skips showing when this app's
 * notification op is not allowed. The op is read through reflection on AppOpsManager. That manager
 * is fetched in the constructor only on API 19 or later, the same condition under which
 * areNotificationsEnabled uses it.
 */
package com.obvoza.common;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;

import java.lang.reflect.Method;

public class NotificationHelper {
	private Context context;
	private DeviceNetworkHelper versionChecker;
	private NotificationManager notificationManager;
	private AppOpsManager appOpsManager;
	@Inject
	public NotificationHelper(Context context, DeviceNetworkHelper versionChecker, NotificationManager notificationManager) {
		this.context = context;
		this.versionChecker = versionChecker;
		this.notificationManager = notificationManager;
		if(this.versionChecker.isSdkAtLeast(Build.VERSION_CODES.KITKAT)){
			appOpsManager  = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
		}
	}
	
	/**
	 * Falls back to true below API 19 and whenever reflection fails. So showNotification
	 * suppresses a notification only when the op mode is actually read and differs from
	 * MODE_ALLOWED.
	 */
	public boolean areNotificationsEnabled(){
		if(!versionChecker.isSdkAtLeast(Build.VERSION_CODES.KITKAT)){
			LogServices.info("Cannot determine notification status, we are in api version lower than 19");
			return true;
		} 
		try{
			//get relevant methods
			Class<?> appOpsClass = Class.forName(appOpsManager.getClass().getName());
			// The method is hidden, so it is looked up by name with (int, int, String) parameters
			// and made accessible before it is invoked.
			Method returnMethodName = appOpsClass.getDeclaredMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);	
			returnMethodName.setAccessible(true);
			// 11 is the hidden AppOpsManager.OP_POST_NOTIFICATION operation
	 		int mode = (Integer)returnMethodName.invoke(appOpsManager, 11, Process.myUid(), context.getPackageName());
			
	 		//note that this checks if notifications are allowed for this app, and not for all apps
	 		return (mode == AppOpsManager.MODE_ALLOWED);
		}
		catch(Exception e){
			LogServices.error("Unable to pull notification details", e);
		}
		
		//we don't know the state of notification 
		return true;
	}
	
	public void showNotification(int id, Notification notification){
		if(areNotificationsEnabled()){
			notificationManager.notify(id, notification);
		}
		else{
			LogServices.warning("User disabled notifications !");
		}
	}
	
	public void cancelNotification(int id){
		notificationManager.cancel(id);
	}
}

package com.obvoza.components.services;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.media_checker.MediaServerObserverManager;

import roboguice.service.RoboService;

public class MediaServerObserverService extends RoboService {
	@Inject
	MediaServerObserverManager _mediaServerObserverManager;
	
	private Looper looper;
	private MediaServerWatchHandler handler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		HandlerThread thread = new HandlerThread("ServiceStartArguments",Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		looper = thread.getLooper();
		handler = new MediaServerWatchHandler(this, looper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		handler.sendMessage(msg);
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// This service does not support binding.
		return null;
	}
	
	@Override
	public void onDestroy() {
		LogServices.info("Media Server observer service destroyed.");
		_mediaServerObserverManager.stopWatching();
		looper.quit();
	}
}

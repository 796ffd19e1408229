package com.obvoza.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvoza.common.logging.LogServices;
import com.obvoza.messaging.AbstractMessageHandler;
import com.obvoza.messaging.MessageHandlerFactory;
import com.dalsato.mobile_shared.enums.NotificationType;

import roboguice.RoboGuice;

/**
 * Receives a pushed message: extra "type" (a NotificationType name) and extra "data" (the JSON
 * the server sent). MessageHandlerFactory picks the handler, which runs off the main thread.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH = "com.obvoza.common.push.ACTION_PUSH";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_DATA = "data";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationType type;
		try {
			type = NotificationType.valueOf(intent.getStringExtra(EXTRA_TYPE));
		} catch (Exception e) {
			LogServices.warning("Push with unknown type: " + intent.getStringExtra(EXTRA_TYPE));
			return;
		}
		MessageHandlerFactory factory = RoboGuice.getInjector(context.getApplicationContext()).getInstance(MessageHandlerFactory.class);
		final AbstractMessageHandler handler = factory.createMessageHandler(type, intent.getStringExtra(EXTRA_DATA));
		if (handler == null) {
			return;
		}
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.process();
				} catch (Exception e) {
					LogServices.error("Push message handling failed", e);
				} finally {
					if (pendingResult != null) {
						pendingResult.finish();
					}
				}
			}
		}, "push-message").start();
	}
}

package com.obvoza.components.services.app_process;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.AppChangeModelDao;

import roboguice.service.RoboIntentService;

public class AppChangeClearService extends RoboIntentService {

	@Inject
	AppChangeModelDao _appChangeModelDao;

	public AppChangeClearService() {
		super("AppChangeClearService");
	}

	protected AppChangeClearService(String name) {
		super(name);
	}

	public static PendingIntent createPendingIntent(Context context) {
		// Request code 2036 keeps this PendingIntent apart from the others. FLAG_UPDATE_CURRENT
		// reuses an existing one with the same code and target instead of adding a second.
		PendingIntent pintent = PendingIntent.getService(context,
				2036, new Intent(context,
						AppChangeClearService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pintent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogServices.info("Clearing app_change table rows older than 24 hours");
		// Exceptions are only logged, and the intent still counts as handled.
		try {
			_appChangeModelDao.deleteExpired();
		} catch (Exception e) {
			LogServices
					.error("Got the following error when trying to delete old records from app_change table",
							e);
		}
	}
}

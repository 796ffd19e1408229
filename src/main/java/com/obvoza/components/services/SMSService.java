/*
 * Sticky background service that watches the combined SMS/MMS conversations provider and runs SMS
 * scans on request. The first start command creates a content resolver and an SMSContentObserver
 * from injected helpers, registers the observer, and may trigger an initial scan. Later start
 * commands only read the scan extras. Destroying the service unregisters the observer, and
 * removing the app's task sets an alarm that starts the service again about a second later.
 */
package com.obvoza.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.google.inject.Inject;
import com.obvoza.common.DeviceDetectedAttributesUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.sms.SMSCursorParser;
import com.obvoza.sms.SMSContentObserver;
import com.obvoza.sms.SMSObserverManager;

import roboguice.service.RoboService;

public class SMSService extends RoboService {

	private boolean initialized;
	private SMSContentObserver smsObserver;
	private ContentResolver contentResolver;

	@Inject
	AppPrefs mPersistenceManager;

	@Inject
	DeviceNetworkHelper mUtils;

	@Inject
	DeviceDetectedAttributesUtils mAttributesUtils;

	@Inject
	MalwareDetection mMalwareDetection;

	@Inject
	SMSObserverManager mSMSObserverManager;

	@Inject
	AlarmManager mAlarmManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogServices.info("onStartCommand");
		// Setup runs once per service instance, until releaseService clears the flag.
		if (!this.initialized) {
			initializeService();
		}

		// A sticky restart can deliver a null intent, and in that case no scan runs.
		if (intent != null) {
			boolean shouldScan = intent.getBooleanExtra(
					"SCAN_SMS_MESSAGES", false);
			boolean isPeriodicCall = intent.getBooleanExtra(
					"PERIODIC_SCAN_SMS_MESSAGES", false);
			// The periodic flag is only used when SCAN_SMS_MESSAGES is true, and it is passed on
			// as the observer's flag for scheduling a periodic scan.
			if (shouldScan) {
				this.scanSmsMessages(isPeriodicCall);
			}
		}

		return Service.START_STICKY;
	}

	protected void scanSmsMessages(boolean shouldSchedulePeriodicScan) {
		this.smsObserver.processSms(shouldSchedulePeriodicScan);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogServices.info("onDestroy");
		this.releaseService();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		this.scheduleRestart();
	}

	protected void initializeService() {
		LogServices.info("initializeService");
		this.initializeDependencies();
		// Registration needs the resolver and observer created by initializeDependencies, so it
		// must follow that call.
		this.registerSmsObserver();
		this.initialized = true;
	}

	private void initializeDependencies() {
		LogServices.verbose("initializeDependencies");
		// When both objects already exist they are not rebuilt, so setup after releaseService
		// reuses the same observer.
		if (this.areDependenciesReady()) {
			return;
		}
		this.initializeContentResolver();
		this.initializeSmsObserver();
	}

	private boolean areDependenciesReady() {
		return this.contentResolver != null && this.smsObserver != null;
	}

	protected void initializeSmsObserver() {
		LogServices.verbose("initializeSMSObserver");
		Handler handler = new Handler();
		SMSCursorParser cursorParser = new SMSCursorParser();
		this.smsObserver = new SMSContentObserver(getApplicationContext(),
				this.mSMSObserverManager, handler, this.contentResolver,
				cursorParser, this.mPersistenceManager, this.mAttributesUtils,
				this.mUtils, this.mMalwareDetection);
		// A positive stored periodic scan time starts an immediate non-periodic scan as soon as
		// the observer exists.
		if (mPersistenceManager.getSmsPeriodicScanTime() > 0) {
			scanSmsMessages(false);
		}
	}

	protected void initializeContentResolver() {
		LogServices.verbose("initializeDependencies");
		this.contentResolver = this.getContentResolver();
	}

	protected void releaseService() {
		this.initialized = false;
		this.unregisterSmsObserver();
	}

	private void registerSmsObserver() {
		LogServices.verbose("registerSMSContentObserver");
		// Registering with notifyForDescendants set to true also reports changes to URIs beneath
		// the conversations URI.
		Uri contentUri = Uri.parse("content://mms-sms/conversations");
		this.contentResolver.registerContentObserver(contentUri, true,
				this.smsObserver);
	}

	private void unregisterSmsObserver() {
		this.contentResolver.unregisterContentObserver(this.smsObserver);
	}

	protected void scheduleRestart() {
		LogServices.info("registerSMSContentObserver");
		Intent restartService = new Intent(this, SMSService.class);
		// Request code 0 and flags 0 give a PendingIntent that starts this service with no extras,
		// so the restart does not scan.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				restartService, 0);
		long currentTime = System.currentTimeMillis();
		// RTC_WAKEUP at now + 1000 ms fires about one second later and wakes the device if it is
		// asleep.
		this.mAlarmManager
				.set(AlarmManager.RTC_WAKEUP, currentTime + 1000, pendingIntent);
	}
}

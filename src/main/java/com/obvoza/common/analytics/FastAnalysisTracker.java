/*
 * Measures the time from a package's install stamp to later events named by the callers, and
 * reports that delay to analytics. trackInstall stores the current wall-clock time per package in
 * the shared installTimes map. The report methods read that stamp and send the delay, capped and
 * in seconds; if it exceeds a preference threshold, they schedule a log upload through
 * AlarmManager. untrack and purgeOldTracks remove stamps, so a removed package cannot be reported
 * until it is tracked again. Every method that touches the map runs under the instance lock,
 * either directly or through a synchronized helper.
 */
package com.obvoza.common.analytics;

import static com.obvoza.common.logging.LogServices.info;
import static com.obvoza.common.logging.LogServices.verbose;
import static com.obvoza.common.logging.LogServices.warning;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.analytics.tracking.android.au;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.LogsUploaderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

@Singleton
public class FastAnalysisTracker {

	@SuppressLint("UseSparseArrays")
	protected final HashMap<String, Long> installTimes = new HashMap<String, Long>();

	Context context;
	GoogleAnalyticsProvider analyticsProvider;
	AppPrefs prefs;
	AlarmManager alarmManager;

	@Inject
	public FastAnalysisTracker(Context ctx, GoogleAnalyticsProvider analyticsProvider, AppPrefs prefs,
			AlarmManager alarmManager) {
		this.context = ctx;
		this.analyticsProvider = analyticsProvider;
		this.prefs = prefs;
		this.alarmManager = alarmManager;
	}


	/**
	 * A null or empty name is only logged. A repeated install of the same package replaces its
	 * earlier stamp, so later reports measure from the newest install.
	 */
	public synchronized void trackInstall(String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				warning("Got empty packagename for tracking ");
				return;
			}

			long now = System.currentTimeMillis();
			info(String.format("Installed: %s at: %s", packageName, now));

			installTimes.put(packageName, now);

		} catch (Exception e) {
			warning("tracking error add", e);
		}
	}

	/**
	 * Logs that an app is being analyzed, with the time since its install when it is tracked.
	 */
	public synchronized void trackAppAnalysis(String packageName) {
		logTracked(packageName, "analysis");
	}

	/**
	 * Logs that a sync request is sent for an app, with the time since its install when it is
	 * tracked.
	 */
	public synchronized void trackSyncRequest(String packageName) {
		logTracked(packageName, "sync request");
	}

	/**
	 * Only logs and sends nothing to analytics. Its unsynchronized map read is safe because every
	 * caller is synchronized. An untracked package logs a "not tracked" line instead of a
	 * duration.
	 */
	private void logTracked(String packageName, String stage) {
		Long start = installTimes.get(packageName);
		if (start != null) {
			verbose(String.format("Fast analysis %s: package: %s, %s ms after install", stage, packageName,
					System.currentTimeMillis() - start));
		} else {
			verbose(String.format("Fast analysis %s: package: %s is not tracked", stage, packageName));
		}
	}

	/**
	 * Not synchronized itself, because the locking happens in reportFastAnalysis. Returns whether
	 * an analytics event was actually sent.
	 */
	public boolean reportGetThreatFactors(String packageName) {
		return reportFastAnalysis(packageName, "get_threat_factors_sec");
	}

	public boolean reportSyncThreatFactors(String packageName) {
		return reportFastAnalysis(packageName, "sync_threat_factors_sec");
	}

	public synchronized void untrack(String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				verbose("Got empty packageName for removing");

				return;
			}

			verbose(String.format("Removing %s from tracking list", packageName));

			installTimes.remove(packageName);
		} catch (Exception e) {
			warning("tracking error remove", e);
		}
	}

	public synchronized void purgeOldTracks() {
		// The cutoff is now minus one day. An entry stamped exactly at the cutoff is also removed,
		// because the test below is <=.
		long olderThan24Hours = new DateTime(DateTimeZone.UTC).minusDays(1).getMillis();
		// Keys are collected first and removed after the loop, because removing from a HashMap
		// while iterating its entry set would throw ConcurrentModificationException.
		ArrayList<String> tbr = new ArrayList<>();

		try {

			for (Map.Entry<String, Long> entry : installTimes.entrySet()) {
				if (entry.getValue() <= olderThan24Hours) {
					verbose(String.format("removing old FA track: package: %s time: %s", entry.getKey(),
							entry.getValue()));
					tbr.add(entry.getKey());
				}
			}

			for (String package_ : tbr) {
				installTimes.remove(package_);
			}

		} catch (Exception e) {
			warning("tracking error remove old", e);
		}
	}

	private synchronized boolean reportFastAnalysis(String packageName, String event) {

		try {

			if (installTimes.containsKey(packageName)) {
				long start = installTimes.get(packageName);
				// A stamp of zero or below is refused with a warning, and the method returns
				// false.
				if (start > 0) {
					// Cap the reported duration at one hour
					long fastAnalaysisTime = Math.min(System.currentTimeMillis() -
							start, 60000 * 60);

					// Example: 4,560 ms becomes 4.56 seconds and is formatted as "4.6"; any delay
					// over an hour is reported as 3600.0. The formatting uses the default locale,
					// so the decimal separator may be a comma.
					double result = 1.0 * fastAnalaysisTime / 1000;
					String reportTime = String.format("%.1f", result);

					info(String.format("GA Fast analysis [ %s ] package: %s, durationInMillis: %s, reported: %s",
							event, packageName, fastAnalaysisTime, reportTime));

					// The event name and the formatted seconds string go to the tracker. The
					// unrounded seconds value then drives the log-upload check.
					au builder = au.a("Fast_Analysis", event, reportTime, null);
					analyticsProvider.getTracker().a(builder.a());

					maybeUploadLogs(result);
					return true;
				} else {
					warning(String.format("Can't report event %s. The package %s has bad installation time", event,
							packageName));
				}
			} else {
				warning(String.format("Can't report event %s. The package %s is not in the list", event, packageName));
			}
		} catch (Exception e) {
			warning("tracking error report", e);
		}

		return false;

	}

	/**
	 * A threshold of zero or less disables the check and returns false, and thresholds from 1 to 4
	 * are raised to 5 seconds. Example: with threshold 3 and time 6.2, the threshold becomes 5;
	 * since 6.2 > 5, an upload is scheduled and true is returned. A time of 5.0 returns false
	 * because the test is strict.
	 */
	protected boolean maybeUploadLogs(double time) {
		int threshold = prefs.getFaAnalyticsThreshold();

		if (threshold > 0) {

			if (threshold < 5)
				threshold = 5;

			verbose("report time is: " + time);

			if (time > threshold) {
				int lastUpload = scheduleLogUpload();
				warning(String.format(
						"Fast Analysis report time [ %s ] is higher that %s trying upload logs. last upload %s hours ago",
						time, threshold, lastUpload));
			} else {
				return false;
			}

			return true;
		}

		return false;

	}

	/**
	 * The period runs from the last recorded upload to one hour from now, and getHours reads only
	 * the hours field of a Joda Period, not its total length. Example: a last upload 5 hours ago
	 * gives a 6-hour period, so the alarm is set for last upload plus 12 hours (7 hours from now)
	 * and 5 is returned. A last upload 20 hours ago gives 21 hours, so the alarm fires in one hour
	 * and 20 is returned.
	 */
	protected int scheduleLogUpload() {

		DateTime lastUploadTime = new DateTime(prefs.getLastFastAnalysisLogSent(), DateTimeZone.UTC);
		DateTime nextTry = DateTime.now(DateTimeZone.UTC).plusHours(1);

		Period interval = new Period(lastUploadTime, nextTry);

		// Timings currently hard coded for 12 hours interval between logs upload

		Intent i = LogsUploaderService.createFastAnalysisIntent(context);
		// The fixed request code and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent.
		// AlarmManager.set therefore replaces any pending upload alarm instead of adding a second
		// one.
		PendingIntent pendingServiceIntent = PendingIntent.getService(context,
				7777, i, PendingIntent.FLAG_UPDATE_CURRENT);

		int hours = interval.getHours();
		if (hours >= 12) {
			// RTC fires by wall-clock time and does not wake the device.
			alarmManager.set(AlarmManager.RTC, nextTry.getMillis(), pendingServiceIntent);
			info("Upload in 1 hour");
		} else {
			nextTry = lastUploadTime.plusHours(12);
			alarmManager.set(AlarmManager.RTC, nextTry.getMillis(), pendingServiceIntent);
			info("Upload in next period");
		}

		return hours - 1;
	}
}

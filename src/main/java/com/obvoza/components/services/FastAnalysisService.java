/*
 * Takes a JSON-serialized list of apps from the intent and computes threat factors for each one.
 * For each app it reads its manifest, analyzes the APK for device indicators and posts the
 * serialized app info to the threat factors server method. The successful results, together with a
 * map of the apps that produced them, go to the threat list retry handler. A single-app flag, when
 * set, also records the sync with the analytics tracker using the first app's package name.
 */
package com.obvoza.components.services;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.analytics.FastAnalysisTracker;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.ODDUtils;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.version.api.ThreatFactorsServerApiMethod;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.version.DateGsonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import roboguice.service.RoboIntentService;

public class FastAnalysisService extends RoboIntentService {

	private static final String EXTRA_APPS_SYNC = "SYNC_APPS";
	private static final String EXTRA_IS_SINGLE_APP = "IS_SINGLE_APP";
	/**
	 * Shared by all instances. The Date adapter is registered once in the static block and used
	 * for both parsing the intent list and serializing each app for the server.
	 */
	private static Gson gson = null;
	static{
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateGsonAdapter());
		gson = gsonBuilder.create();
	}
	@Inject
	ThreatFactorsServerApiMethod mThreatFactorsServerApiMethod;
	@Inject
	AppListManager mAppList;
	@Inject
	FastAnalysisTracker mFastAnalysisTracker;
	@Inject
	RetrySendMsgHandlerFactory mRetryFactory;
	@Inject
	ODDUtils mODDUtils;

	protected FastAnalysisService(String name) {
		super(name);
	}

	public FastAnalysisService() {
		this("FastAnalysisService");
	}

	/**
	 * The list is stored as one JSON string extra. The handler parses it back with the shared
	 * Gson.
	 */
	public static Intent newIntent(Context context, List<OnlyWifiAppInfo> apps) {
		String listSerialized = new Gson().toJson(apps);
		Intent intent = new Intent(context, FastAnalysisService.class);
		intent.putExtra(EXTRA_APPS_SYNC, listSerialized);

		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogServices.info("onHandleIntent start");

		if (intent != null){
			String listSerialized = intent.getStringExtra(EXTRA_APPS_SYNC);
			if(StringUtils.isNotEmpty(listSerialized)) {
				// The type token supplies the generic list type, so Gson can build OnlyWifiAppInfo
				// elements instead of plain maps.
				Type listType = new AppCollectionTypeToken(this).getType();
				List<OnlyWifiAppInfo> apps = gson.fromJson(listSerialized, listType);

				// A null or empty parsed list does nothing, so syncThreatFactors is reached only
				// with at least one app.
				if (CollectionUtils.isNotEmpty(apps)) {
					LogServices.info(String.format("We have %s apps to sync", apps.size()));

					syncThreatFactors(apps, intent.getBooleanExtra(EXTRA_IS_SINGLE_APP, false));
				}

			}
		}
	}

	private void syncThreatFactors(List<OnlyWifiAppInfo> apps, boolean isSingleApp) {
		LogServices.info("sync with device config threat factors");

		if (CollectionUtils.isEmpty(apps)) {
			LogServices.warning("Got empty list to sync");
		} else {
			// Apps whose lookup returned null are left out of both collections. The map is keyed
			// by app ID, so duplicate IDs keep the last app.
			ArrayList<AppThreatFactorsDetails> appsToSend = new ArrayList<>();
			Map<String, OnlyWifiAppInfo> listToUpdate = new HashMap<>();

			for (OnlyWifiAppInfo app : apps) {
				AppBasicInfo info = app.toAppBasicInfo();
				AppThreatFactorsDetails appToSend = getThreatFactors(info);
				if (appToSend != null) {
					appsToSend.add(appToSend);
					listToUpdate.put(app.getAppID(), app);
				}
			}

			// tag for tracking sync. Do this only if it's a single sync
			if(isSingleApp) {
				// apps is non-empty on this branch, so taking element 0 is in range. A single sync
				// means that element is the app in question.
				mFastAnalysisTracker.trackSyncRequest(apps.get(0).getPackageName());
				mFastAnalysisTracker.reportSyncThreatFactors(apps.get(0).getPackageName());
			}

			// The cast relies on the factory returning the threat-list handler for the THREAT_LIST
			// type.
			ThreatListRetrySendMsgHandler retryHandler = (ThreatListRetrySendMsgHandler)
					mRetryFactory.createRetryHandler(RetryMsgType.THREAT_LIST);
			// Called even when every lookup failed, in which case both collections are empty.
			retryHandler.onSyncResults(appsToSend, listToUpdate);
		}
	}

	/**
	 * Returns null instead of throwing, so one failing app does not stop the loop in
	 * syncThreatFactors.
	 */
	private AppThreatFactorsDetails getThreatFactors(AppBasicInfo app) {
		AppThreatFactorsDetails appToSend = null;

		try {
			app.setManifestMf(mAppList.readManifestOfInfo(app));

			// update device indicators
			StringBuilder deviceIndicators = new StringBuilder();
			// Indicators are appended into the builder, and a fresh empty set is passed on each
			// call.
			mODDUtils.analyzeApk(app.getApkLocation(), new HashSet<>(), deviceIndicators);
			app.setDeviceIndicators(deviceIndicators.toString());

			String applicationJsonObj = gson.toJson(app, AppBasicInfo.class);
			appToSend = mThreatFactorsServerApiMethod.syncThreatFactors(applicationJsonObj);
		} catch (Exception ex) {
			LogServices.warning("Error sync threat factors", ex);
		}

		return appToSend;
	}
}

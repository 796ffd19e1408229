package com.obvoza.components.content_provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.enums.DeviceRiskApi;

import roboguice.content.RoboContentProvider;

/**
 * Content provider exposing the device risk level
 */
public class WorkspaceProvider extends RoboContentProvider {

	/**
	 * Only the device_risk path under this authority matches. Every other URI gives NO_MATCH.
	 */
	private static final UriMatcher URI_MATCHER;

	// uri types
	private static final int DEVICE_RISK = 1;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI("com.checkpoint.mtp", "device_risk", DEVICE_RISK);
	}

	@Inject
	DeviceNetworkHelper mUtils;

	@Inject
	AppPrefs mPersistanceManager;

	@Override
	public boolean onCreate() {
		return super.onCreate();
	}

	/**
	 * Projection, selection and sort arguments are ignored. An unmatched URI returns a null
	 * cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] cols, String arg2, String[] arg3, String arg4) {

		Cursor cursor = null;

		switch (URI_MATCHER.match(uri)) {
		case DEVICE_RISK:
			cursor = queryDeviceRisk();
			break;
		default:
			// other uri types are not supported
			break;
		}

		return cursor;
	}

	/**
	 * Reports the JSON type for every URI, including ones query does not serve.
	 */
	@Override
	public String getType(Uri uri) {
		return "application/json";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// no insert allowed
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// no delete allowed
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// no update allowed
		return 0;
	}

	/**
	 * Builds a one-row cursor with a single "result" column holding a JSON object with one
	 * device_risk key.
	 */
	private Cursor queryDeviceRisk() {
		LogServices.info(String.format("Accessing device_risk by: %s", getCallerPackage()));

		MatrixCursor cursor = null;

		String[] columns = new String[] { "result" };
		cursor = new MatrixCursor(columns);
		MatrixCursor.RowBuilder rowBuilder = cursor.newRow();

		DeviceRiskApi deviceRisk;
		// Before the first run completes, or without a device configuration, the stored risk level
		// is not read.
		if (mPersistanceManager.isFirstRun() || !mPersistanceManager.hasDeviceConfiguration()) {
			deviceRisk = DeviceRiskApi.NOT_ACTIVE;
		} else {
			deviceRisk = mPersistanceManager.getDeviceRiskLevel();
		}

		JsonObject result = new JsonObject();
		result.addProperty("device_risk", deviceRisk.getApiValue());

		rowBuilder.add(result.toString());

		return cursor;
	}

	/**
	 * Used only for logging. Never throws; any failure falls back to a descriptive string.
	 */
	@SuppressLint("NewApi")
	private String getCallerPackage() {
		String packageName = null;

		try {
			// On SDK 18 the result is "unsupported_sdk_18". On SDK 23 with no known caller it is
			// "unknown_sdk_23".
			if (mUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
				packageName = getCallingPackage();

				if (packageName == null) {
					// caller could not be determined
					packageName = String.format("unknown_sdk_%s", Build.VERSION.SDK_INT);
				}
			} else {
				packageName = String.format("unsupported_sdk_%s", Build.VERSION.SDK_INT);
			}
		} catch (Exception e) {
			LogServices.warning("Error getting provider caller");
			packageName = "unknown";
		}

		return packageName;
	}
}

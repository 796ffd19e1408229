/*
 * Receives the result of a log-zipping job through a ResultReceiver callback and copies the zip
 * named by the returned URI into the external logs folder from LogServices. It then offers the
 * copy by email through a chooser launched via the supplied IntentLauncher. The subject is a
 * localized title plus the device id and the dashboard id, each added only when non-empty.
 * Failures up to the launch show a toast, while a failure of the launch itself is only logged.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.resources.StringRes;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class ZipResultReceiver extends ResultReceiver{
	private final DeviceNetworkHelper fileCopier;
	private final Context context;
	private final IntentLauncher intentLauncher;
	private final AppPrefs persistenceManager;

	/**
	 * The handler passed to super decides which thread onReceiveResult runs on; with a null
	 * handler it runs on the sender's thread.
	 */
	public ZipResultReceiver(Handler handler, DeviceNetworkHelper fileCopier, Context context, IntentLauncher intentLauncher, AppPrefs persistenceManager) {
		super(handler);
		this.fileCopier = fileCopier;
		this.context = context;
		this.intentLauncher = intentLauncher;
		this.persistenceManager = persistenceManager;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);
		// Only result code 1 is handled; any other code is ignored with no message.
		if (resultCode == 1)
		{
			try
			{
				Uri uri = (Uri)resultData.getParcelable("EXTRA_ZIP_TO_MAIL");
				if (uri != null)
				{
					File zipFile = new File(uri.getPath());
					// Creates the target folder on demand; the copy keeps the original file name.
					if (!LogServices.LOGS_OLD_LOCATION_EXTERNAL.exists()) {
						LogServices.LOGS_OLD_LOCATION_EXTERNAL.mkdirs();
					}
					File destination = new File(LogServices.LOGS_OLD_LOCATION_EXTERNAL.getAbsolutePath(), zipFile.getName());
					fileCopier.copyFile(zipFile, destination);
					// The URI now points at the copy in the external folder, and that copy is what
					// the mail intent attaches.
					uri = Uri.fromFile(destination);
					shareLogs(uri);
				}
			}
			catch (Exception e)
			{
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(context, StringRes.problem_details_can_not_be_reported, 1).show();
				LogServices.error("error in zip", e);
			}
		}
	}

	private void shareLogs(Uri uri)
	{
		Intent myIntent = new Intent("android.intent.action.SEND");
		String email = "logs@support.example";
		myIntent.putExtra("android.intent.extra.EMAIL", new String[] { email });

		String title = context.getString(StringRes.logs_mail_title);
		StringBuilder titleSb = new StringBuilder(title);
		String deviceId =   persistenceManager.getDeviceId();
		// Example subject: the title, then ", " with the device id label and value, then the same
		// for the dashboard id. Either part is left out when its value is null or empty.
		if (StringUtils.isNotEmpty(deviceId))
		{
			String deviceIdTitle = context.getString(StringRes.about_device_id);
			titleSb.append(", ")
			.append(deviceIdTitle)
			.append(deviceId);
		}
		String dashboardId =  persistenceManager.getDeviceManagement();
		if (StringUtils.isNotEmpty(dashboardId))
		{
			String dashboardIdTitle = context.getString(StringRes.about_dashboard_id);
			titleSb.append(", ")
			.append(dashboardIdTitle)
			.append(dashboardId);
		}
		myIntent.putExtra("android.intent.extra.SUBJECT", titleSb.toString());
		myIntent.putExtra("android.intent.extra.TEXT", 
				context.getString(StringRes.logs_mail_body));
		myIntent.putExtra("android.intent.extra.STREAM", uri);
		// The SEND action with type application/zip and an EXTRA_STREAM lets mail apps attach the
		// file, and createChooser lets the user pick one of them.
		myIntent.setType("application/zip");
		try {
			intentLauncher.launch(Intent.createChooser(myIntent, context.getString(StringRes.menu_send_logs)));
		} catch (Exception e) {
			LogServices.error("error sending the email",e);
		}
	}
}

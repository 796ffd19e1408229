package com.obvoza.components.activities.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;
import com.obvoza.resources.Style;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.PermissionsUtils;
import com.obvoza.common.ResourcesExtrasUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.onboarding.OnBoardingActivity;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.server.AppActivationCheckerManager;
import com.obvoza.server.LocalServer;
import com.obvoza.server.ServerListener;
import com.obvoza.status_update.ConnectivityUpdateManager;

import roboguice.activity.RoboActivity;

/**
 * Base for registration screens. It fetches device configuration, may route through onboarding,
 * and reports RESULT_OK or RESULT_CANCELED to the caller. Server callbacks arrive only between
 * onResume and onPause.
 */
public abstract class BaseRegistrationActivity extends RoboActivity implements ServerListener
{
	public static final String TAG = BaseRegistrationActivity.class.getSimpleName();
	@Inject
	LocalServer mLocalServerService;
	@Inject
	VpnUtils mVpnUtils;
	@Inject
	AppListManager mAppList;
	@Inject
	BlueBorneHandler mBlueBorneHandler;
	@Inject
	AppPrefs mPersistanceManager;
	@Inject
	PermissionsUtils mPermissionsUtils;
	@Inject
	AppActivationCheckerManager mAppActivationCheckerManager;
	@Inject
	ConnectivityUpdateManager mConnectivityUpdateManager;
    @Inject
	ResourcesExtrasUtils mResourcesExtrasUtils;
  
	TextView statusTextView;

	protected boolean resumed = false;
	AlertDialog errorDialog = null;

	final DialogInterface.OnClickListener okClickListener = new RegistrationCancelListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mConnectivityUpdateManager.setUpdatesEnabled(true);
	}

	/**
	 * Clears the onboarding flag here; OnBoardingActivity sets it again when it finishes. Starts
	 * the configuration service with argument 1.
	 */
	void fetchDeviceConfiguration()
	{
		mPersistanceManager.setFirstRun(false);
		mPersistanceManager.setOnboardingScreenDisplayed(false);
		
		LogServices.info("getting device configurations");
		startService(DeviceConfigurationService.newIntent(getApplicationContext(), 1));
	}

	@Override
	public void onConfigurationReceived()
	{
		LogServices.verbose("onDeviceConfigurationReceived");

		// Only permission status 1 leads to onboarding; any other value finishes with success at
		// once.
		if (mPermissionsUtils.getPermissionStatus() == 1)
		{
			Intent onboardingIntent = new Intent(getApplicationContext(), OnBoardingActivity.class);
			startActivityForResult(onboardingIntent, 1000);
		}
		else
		{
			finishWithSuccess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		LogServices.info(String.format("[onActivityResult] requestCode: %s resultCode: %s", requestCode, resultCode));
		// We close regardless of the result
		finishWithSuccess();
	}

	private void finishWithSuccess()
	{
		LogServices.verbose("closing with RESULT_OK");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onActivated()
	{

	}

	@Override
	public void onStarting()
	{

	}

	@Override
	public void onReset()
	{

	}

	@Override
	public void onDeactivating()
	{

	}

	/**
	 * The error dialog is shown only while resumed. Otherwise a toast carries the message and the
	 * activity finishes with RESULT_CANCELED. Reminder scheduling and receiver shutdown happen in
	 * both cases.
	 */
	void showRegistrationError(String message)
	{
		LogServices.warning("onRegistrationError");

		mAppActivationCheckerManager.scheduleActivationReminder();

		mVpnUtils.unregisterReceivers();

		mAppList.unregisterReceivers();
		mBlueBorneHandler.setReceiverEnabled(false);

		if (resumed)
		{
			AlertDialog dlg = createErrorDialog();
			dlg.setMessage(message);
			dlg.show();
		}
		else
		{
			LogServices.info("onRegistrationError could not display the not registered alert to the user");

			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.show();

			finishWithFailure();
		}
	}

	/**
	 * Built once and reused; later calls only replace the message. It is not cancelable, so
	 * dismissal always goes through okClickListener.
	 */
	protected AlertDialog createErrorDialog()
	{
		if (errorDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, Style.dialog_theme);
			builder.setIcon(Drawables.warning);
			builder.setTitle(StringRes.registration_faild_title);
			builder.setNegativeButton(getText(StringRes.ok), okClickListener);
			builder.setCancelable(false);
			errorDialog = builder.create();
		}

		return errorDialog;
	}

	protected void finishWithFailure()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LogServices.info("Resuming to the registration activity");
		// Cleared in onStop rather than onPause, so a paused but still visible activity can show
		// the error dialog.
		resumed = true;

		mLocalServerService.addListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mLocalServerService.removeListener(this);
	}

	@Override
	protected void onStop()
	{
		resumed = false;
		LogServices.info("Closing the registration activity");
		super.onStop();
	}
}

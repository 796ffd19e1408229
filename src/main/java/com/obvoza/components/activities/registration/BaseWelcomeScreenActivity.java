package com.obvoza.components.activities.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.obvoza.resources.AnimRes;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Menus;
import com.obvoza.resources.StringRes;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.activities.RoboAppCompatActivity;
import com.obvoza.components.receivers.ZipResultReceiver;
import com.obvoza.components.services.LogsUploaderService;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.server.AppActivationCheckerManager;
import com.obvoza.server.LocalServer;

import org.apache.commons.lang.StringUtils;

import roboguice.activity.event.OnActivityResultEvent;

/**
 * Base for welcome screens. Activity results are dispatched by request code: 0 is registration, 1
 * is returning from sending logs, and any other code goes to handleOtherResult.
 */
public abstract class BaseWelcomeScreenActivity extends RoboAppCompatActivity
{
	@Inject
	protected LocalServer mLocalServerService;
	@Inject
	protected EventMsgManager mEventMsgManager;
	@Inject
	protected RetrySendMsgManager mRetrySendMsgManager;
	@Inject
	protected AppListManager mAppList;
	@Inject
	DeviceNetworkHelper mUtils;
	@Inject
	VpnUtils mVpnUtils;
	@Inject
	AppActivationCheckerManager mAppActivationCheckerManager;
	@Inject
	AppPrefs mPersistanceManager;

	protected boolean resumed = false;
	private ZipResultReceiver zipResultReceiver;

	protected Toolbar toolbar;

	final DialogInterface.OnClickListener okClickListener = new WelcomeCancelListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAppActivationCheckerManager.scheduleActivationReminder();
	}

	protected void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(Ids.toolbar);
		toolbar.setTitle(getAppTitle());
		setSupportActionBar(toolbar);
	}

	private String getAppTitle()
	{
		String title;

		Resources resources = getResources();

		title = resources.getString(StringRes.sand_blast_mobile_text);

		return title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the app bar if it is present.
		getMenuInflater().inflate(Menus.welcom_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		int menuItemId = item.getItemId();
		if (menuItemId == Ids.send_logs)
		{
			// Kept in a field until request code 1 returns, then released.
			zipResultReceiver = new ZipResultReceiver(new Handler(), mUtils, getApplicationContext(), new WelcomeIntentLauncher(this), mPersistanceManager);
			startService(LogsUploaderService.createZipOnlyIntent(getApplicationContext(), zipResultReceiver));
		}
		else
		{
			// Returning false lets other handlers process menu items not listed here.
			handled = false;
		}

		return handled;
	}

	/**
	 * RESULT_OK opens the main screen. RESULT_CANCELED acts only when the AUTO_REGISTER extra is
	 * true, and other result codes are ignored.
	 */
	protected void handleRegistrationResult(int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case RESULT_OK:
				LogServices.info("registration success");
				launchMainActivity();
				break;
			case RESULT_CANCELED:
				if (data != null)
				{
					if (data.getBooleanExtra("AUTO_REGISTER", false))
					{
						LogServices.info("Auto registration failed");

						// A failed auto registration clears the stored server and ADAL device id
						// before choosing the next step.
						mPersistanceManager.setServer("");

						// Read before clearing so the branch below still sees the stored value.
						String adalAccountId = mPersistanceManager.getAdalDeviceId();
						mPersistanceManager.clearAdalDeviceId();

						// A stored ADAL id, or the absence of the company portal app, leads to
						// onAutoRegisterChanged(true). Only an installed company portal with no
						// stored id calls onCompanyPortalRequired.
						if (StringUtils.isNotEmpty(adalAccountId))
						{
							onAutoRegisterChanged(true);
						}
						else if (mAppList.isPackageInstalled("com.microsoft.windowsintune.companyportal"))
						{
							LogServices.info("company portal MDM app is installed");
							onCompanyPortalRequired();
						}
						else
						{
							onAutoRegisterChanged(true);
						}
					}
				}

				LogServices.info("registration canceled - exiting");
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Fired before local dispatch so injected observers see every result, including unhandled
		// codes.
		eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));

		switch (requestCode)
		{
			// Registration screen result
			case 0:
				handleRegistrationResult(resultCode, data);
				break;
			// Returning from sending the logs
			case 1:
				zipResultReceiver = null;
				LogServices.info("After email");
				mUtils.deleteOldLogs();
				break;
			default:
				handleOtherResult(requestCode, resultCode, data);
		}
	}

	protected void launchMainActivity()
	{
		Intent mainActivity = new Intent(this, MainActivity.class);
		startActivity(mainActivity);

		// Called right after startActivity so the transition applies to that launch.
		overridePendingTransition(AnimRes.from_right_transition, AnimRes.to_left_transition);

		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LogServices.verbose("Resuming to the welcome screen activity");
		resumed = true;
	}

	@Override
	protected void onStop()
	{
		resumed = false;
		LogServices.verbose("Closing the welcome screen activity");
		super.onStop();
	}

	protected HelpButtonListener createSettingsHelper()
	{
		return new HelpButtonListener(this, this);
	}

	protected abstract void handleOtherResult(int requestCode, int resultCode, Intent data);
	protected abstract void onCompanyPortalRequired();
	protected abstract void onAutoRegisterChanged(boolean autoRegister);

	protected void finishWithCanceled()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	protected ResetClickListener createZipHelper()
	{
		return new ResetClickListener(this);
	}
}

package com.obvoza.components.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.obvoza.resources.Layouts;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.RoboAppCompatActivity;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.components.services.prevention.PreventionService;

/**
 * Onboarding screen opened from registration when permissions are needed. Every exit (back, skip,
 * return from settings) goes through finishWithPermissions, so the result is always RESULT_OK.
 */
public class OnBoardingActivity extends RoboAppCompatActivity implements AccessibilityListener
{
	@Inject
	AppPrefs mPersistanceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(Layouts.onboarding_activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		LogServices.info(String.format("[onActivityResult] requestCode: %s resultCode: %s", requestCode, resultCode));

		// 1000 is the request code used for the enable screen
		if (requestCode == 1000)
		{
			finishWithPermissions();
		}
	}

	/**
	 * Back does not cancel onboarding; it finishes the same way as skip.
	 */
	@Override
	public void onBackPressed()
	{
		finishWithPermissions();
	}

	@Override
	public void onEnableClicked()
	{
		Intent enablePermissionsIntent = PreventionService.createAccessibilitySettingsIntent();

		startActivityForResult(enablePermissionsIntent, 1000);
	}

	@Override
	public void onSkipClicked()
	{
		finishWithPermissions();
	}

	private void finishWithPermissions()
	{
		LogServices.verbose("User chose permissions");
		// Records that onboarding was shown, then starts the configuration service with argument 2
		// (registration uses 1).
		mPersistanceManager.setOnboardingScreenDisplayed(true);
		startService(DeviceConfigurationService.newIntent(getApplicationContext(), 2));
		setResult(RESULT_OK);
		finish();
	}
}

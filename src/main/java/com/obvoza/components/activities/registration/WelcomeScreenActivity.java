package com.obvoza.components.activities.registration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.dialogs.AsusMobileManagerDialog;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.resources.Style;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

/**
 * First-run screen. The server address and activation code come from the install referrer, from
 * an MDM managed configuration (pendingMessages) or from the user. With both known, registration
 * starts on its own (AUTO_REGISTER); otherwise the user fills the form and presses next.
 * RegistrationActivity runs with request code 0.
 */
public class WelcomeScreenActivity extends BaseWelcomeScreenActivity implements View.OnClickListener
{
	/**
	 * Server addresses delivered by the MDM managed configuration, read once the referrer check
	 * ends.
	 */
	public static final BlockingQueue<String> pendingMessages = new LinkedBlockingQueue<String>();

	EditText serverEdit;

	/** Set once a registration has started, so the referrer check that ends later starts none. */
	private boolean registrationStarted;
	EditText codeEdit;
	Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layouts.welcome_layout);
		setupToolbar();

		serverEdit = (EditText) findViewById(Ids.editServer);
		codeEdit = (EditText) findViewById(Ids.editPassword);
		nextButton = (Button) findViewById(Ids.btnNext);
		nextButton.setOnClickListener(this);
		findViewById(Ids.help_button).setOnClickListener(createSettingsHelper());

		fillForm();

		if (hasActivationDetails())
		{
			LogServices.info("activation details already stored - registering");
			startRegistration(true);
		}
		else
		{
			new ReferrerCheckTask(this).execute();
		}
	}

	/**
	 * Called when the referrer check has ended. A referrer or a managed server address found by
	 * now is used; otherwise the form stays for the user, with the ASUS mobile manager hint when
	 * that app is installed.
	 */
	void checkMobileManager()
	{
		if (isFinishing() || registrationStarted)
		{
			return;
		}

		String managedServer = pendingMessages.poll();
		if (StringUtils.isNotEmpty(managedServer))
		{
			LogServices.info("server address from managed configuration: " + managedServer);
			mPersistanceManager.setServer(managedServer);
		}

		if (hasActivationDetails())
		{
			startRegistration(true);
			return;
		}

		fillForm();

		if (mAppList.isPackageInstalled("com.asus.mobilemanager"))
		{
			LogServices.info("asus mobile manager is installed");
			new AsusMobileManagerDialog().show(getFragmentManager(), "AsusMobileManagerDialog");
		}
	}

	/**
	 * Next button: stores what the user entered and registers with it.
	 */
	@Override
	public void onClick(View v)
	{
		String server = serverEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();

		if (server.isEmpty() || code.isEmpty())
		{
			new AlertDialog.Builder(this, Style.dialog_theme)
					.setMessage(StringRes.welcome_missing_details)
					.setPositiveButton(StringRes.ok, null)
					.show();
			return;
		}

		mPersistanceManager.setServer(server);
		mPersistanceManager.setRegistrationId(code);
		startRegistration(false);
	}

	private boolean hasActivationDetails()
	{
		return StringUtils.isNotEmpty(mPersistanceManager.getServer())
				&& StringUtils.isNotEmpty(mPersistanceManager.getRegistrationId());
	}

	private void fillForm()
	{
		serverEdit.setText(StringUtils.defaultString(mPersistanceManager.getServer()));
		codeEdit.setText(StringUtils.defaultString(mPersistanceManager.getRegistrationId()));
	}

	private void startRegistration(boolean autoRegister)
	{
		LogServices.info("starting registration, auto: " + autoRegister);
		registrationStarted = true;
		Intent intent = new Intent(this, RegistrationActivity.class);
		intent.putExtra("AUTO_REGISTER", autoRegister);
		intent.putExtra("ADAL_MDM_ENABLED", StringUtils.isNotEmpty(mPersistanceManager.getAdalDeviceId()));
		startActivityForResult(intent, 0);
	}

	/**
	 * Clears the stored code and shows the stored details again, for entry by hand.
	 */
	void resetForm()
	{
		mPersistanceManager.setRegistrationId("");
		fillForm();
		serverEdit.requestFocus();
	}

	@Override
	protected void onAutoRegisterChanged(boolean autoRegister)
	{
		LogServices.info("auto register changed: " + autoRegister);
		if (autoRegister)
		{
			new AlertDialog.Builder(this, Style.dialog_theme)
					.setMessage(StringRes.auto_registration_failed)
					.setPositiveButton(StringRes.ok, createZipHelper())
					.setCancelable(false)
					.show();
		}
		else
		{
			fillForm();
		}
	}

	/**
	 * Registration has to go through the company portal app; this screen ends after telling the
	 * user so.
	 */
	@Override
	protected void onCompanyPortalRequired()
	{
		new AlertDialog.Builder(this, Style.dialog_theme)
				.setMessage(StringRes.company_portal_required)
				.setPositiveButton(StringRes.ok, okClickListener)
				.setCancelable(false)
				.show();
	}

	@Override
	protected void handleOtherResult(int requestCode, int resultCode, Intent data)
	{
		LogServices.verbose(String.format("unhandled result, requestCode: %s resultCode: %s", requestCode, resultCode));
	}
}

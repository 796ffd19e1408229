package com.obvoza.components.activities.registration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.tunneling.registration.RegistrationClient;
import com.obvoza.tunneling.config.UrlProviderFactory;

/**
 * Starts a RegistrationTask on creation. In auto-register mode only the splash layout is set, so
 * progressBar and statusTextView stay null when passed to the task.
 */
public class RegistrationActivity extends BaseRegistrationActivity
{
	private boolean autoRegister;
	private boolean adalMdmEnabled;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		// Without an intent both flags stay false and the full registration layout is used.
		if (data != null)
		{
			autoRegister = data.getBooleanExtra("AUTO_REGISTER", false);
			adalMdmEnabled = data.getBooleanExtra("ADAL_MDM_ENABLED", false);
		}

		if (autoRegister)
		{
			setContentView(Layouts.splash);
		}
		else
		{
			setContentView(Layouts.registration_layout);
			progressBar = (ProgressBar) findViewById(Ids.prgsStatus);
			applyProgressColors();
			statusTextView = (TextView) findViewById(Ids.txtDoing);
		}

		startRegistrationTask();
	}

	/**
	 * Tints progress pink and background black. For a LayerDrawable, the layers with the
	 * background and progress ids are tinted instead of the whole drawables. Called only after
	 * progressBar is found.
	 */
	public void applyProgressColors()
	{
		Drawable progressDrawable = progressBar.getProgressDrawable();
		Drawable backgroundDrawable = progressBar.getBackground();

		if (progressDrawable instanceof LayerDrawable)
		{
		    LayerDrawable layerDrawable = ((LayerDrawable)progressDrawable);
            backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
		    progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
		}

		progressDrawable.setColorFilter(ContextCompat.getColor(this, ColorRes.check_point_pink), PorterDuff.Mode.SRC_IN);
		backgroundDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
    }

	private void startRegistrationTask()
	{
		RegistrationClient client = new RegistrationClient(getApplicationContext(), new UrlProviderFactory(getApplicationContext(), mPersistanceManager));
		RegistrationTask task = new RegistrationTask(this, progressBar, client, statusTextView, mPersistanceManager, mResourcesExtrasUtils);
		task.execute();
	}

	public boolean isAutoRegister()
	{
		return autoRegister;
	}

	public boolean isAdalMdmEnabled()
	{
		return adalMdmEnabled;
	}

	/**
	 * Cancels with AUTO_REGISTER true, so handleRegistrationResult in the welcome screen clears
	 * the server and ADAL id and picks the next step.
	 */
	public void finishWithAutoRegister()
	{
		Intent data = new Intent();
		data.putExtra("AUTO_REGISTER", true);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}

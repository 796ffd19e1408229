package com.obvoza.components.activities.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.fragments.BasicFragment;

/**
 * Onboarding screen with enable and skip buttons. The host must implement AccessibilityListener;
 * attaching to any other host throws.
 */
public class AccessibilityFragment extends BasicFragment implements View.OnClickListener
{
	public static final String TAG = AccessibilityFragment.class.getSimpleName();
	private AccessibilityListener listener;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (!(context instanceof AccessibilityListener))
		{
			// The context must implement this interface
			throw new RuntimeException(context.toString() + "Context must be of AccessibilityListener instance");
		}

		listener = (AccessibilityListener) context;
	}

	/**
	 * Older Activity overload kept alongside the Context one, so the listener check also runs
	 * where only this variant is invoked.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof AccessibilityListener))
		{
			// The context must implement this interface
			throw new RuntimeException(activity.toString() + "Context must be of AccessibilityListener instance");
		}

		listener = (AccessibilityListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(Layouts.accessibility_fragment, container, false);

		view.findViewById(Ids.btnEnable).setOnClickListener(this);
		view.findViewById(Ids.btnSkip).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view)
	{
		// Clicks that arrive with no attached listener are logged and ignored.
		if (listener == null)
		{
			LogServices.error("AccessibilityListener is null");
			return;
		}

		// Any view other than btnEnable counts as skip, since only the two buttons use this
		// listener.
		if (view.getId() == Ids.btnEnable)
		{
			listener.onEnableClicked();
		}
		else
		{
			listener.onSkipClicked();
		}
	}
}

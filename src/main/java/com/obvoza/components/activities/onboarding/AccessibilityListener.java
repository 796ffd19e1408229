package com.obvoza.components.activities.onboarding;

/**
 * Button callbacks from AccessibilityFragment, implemented by the activity hosting it.
 */
public interface AccessibilityListener
{
	void onEnableClicked();
	void onSkipClicked();
}

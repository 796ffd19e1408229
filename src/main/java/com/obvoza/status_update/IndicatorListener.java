/*
 * Callback for WorkingIndicatorManager: the start of a typed indicator with its message, then its
 * stop.
 */
package com.obvoza.status_update;

public interface IndicatorListener
{
	void onStarted(IndicatorType indicatorType, String msg);

	void onStopped(IndicatorType indicatorType);
}

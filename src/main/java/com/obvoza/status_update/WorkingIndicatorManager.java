/*
 * Forwards indicator start and stop calls to at most one registered listener, dropping them while
 * none is set, and tracks a single working flag.
 */
package com.obvoza.status_update;

import com.google.inject.Singleton;

@Singleton
public class WorkingIndicatorManager
{
	private IndicatorListener listener;
	/**
	 * One flag for every type: stopping any type clears it, even while another type is still
	 * started.
	 */
	boolean working = false;

	public synchronized void setListener(IndicatorListener listener)
	{
		this.listener = listener;
	}

	public synchronized void clearListener()
	{
		this.listener = null;
	}

	public synchronized void startIndicator(IndicatorType type, String msg)
	{
		working = true;

		if (listener != null)
		{
			listener.onStarted(type, msg);
		}
	}

	public synchronized void stopIndicator(IndicatorType type)
	{
		working = false;

		if (listener != null)
		{
			listener.onStopped(type);
		}
	}

	public boolean isWorking()
	{
		return this.working;
	}
}

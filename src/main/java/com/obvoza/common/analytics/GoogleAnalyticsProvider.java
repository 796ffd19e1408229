/*
 * Keeps the injected Context and passes it to p.a on every getTracker call, storing nothing else.
 */
package com.obvoza.common.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.p;
import com.google.inject.Inject;

public class GoogleAnalyticsProvider {
	private Context context;

	@Inject
	public GoogleAnalyticsProvider(Context context) {
		this.context = context;
	}

	public p getTracker() {
		return p.a(context);
	}
}

package com.obvoza.components.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.resources.Ids;
import com.obvoza.resources.StringRes;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The dashboard of a registered device runs its scan steps (connectivity, settings, policy
 * and descriptions, captive check, then the apps scan) and ends on the device's risk status.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardScanJobTest extends RegisteredDeviceCase {
	@Before
	public void setUp() {
		configure();
		prefs.setFirstRun(false);
		// Mobile data, no Wi-Fi: the scan's captive check then stays on this machine.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void manualScanEndsWithSafeStatus() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The steps follow each other 2.5 s apart; the captive check runs on its own thread.
		Intent appsScan = null;
		for (int step = 0; step < 40 && appsScan == null; step++) {
			ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				if (AppListProcessor.class.getName().equals(started.getComponent().getClassName())) {
					appsScan = started;
				}
			}
		}
		assertNotNull("the scan started no apps scan", appsScan);

		// The apps scan and the deferred server calls it queued, as Android would run them.
		Robolectric.buildIntentService(AppListProcessor.class, appsScan).create().handleIntent();
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class))
				.create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		TextView title = (TextView) activity.findViewById(Ids.top_title_view);
		assertEquals(activity.getString(StringRes.safe_title), title.getText().toString());
		assertTrue(new File(server.getReceivedDir(), "ThreatFactorsServerApiMethod").isDirectory());

		// My apps left at once for My device: its delayed reveal still ends without a crash.
		activity.findViewById(Ids.appsCircle).performClick();
		activity.findViewById(Ids.deviceCircle).performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}
}

package com.obvoza.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.AttributesFromServerService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import roboguice.RoboGuice;

/** The daily server-attributes run asks the server for what it detected on this device. */
@RunWith(RobolectricTestRunner.class)
public class ServerAttributesJobTest extends RegisteredDeviceCase {
	@Test
	public void serverAttributesAreFetchedThroughTheRetryQueue() {
		Robolectric.buildIntentService(AttributesFromServerService.class,
				AttributesFromServerService.newIntent(app, "run_daily")).create().handleIntent();
		RetryMsgDao retryMsgs = RoboGuice.getInjector(app).getInstance(RetryMsgDao.class);
		assertEquals(1, retryMsgs.findNonServerFailureSupported().size());

		Robolectric.buildIntentService(RetrySendHttpMsgService.class).create().handleIntent();

		String hash = RoboGuice.getInjector(app).getInstance(VPNSettingsProvider.class).getSettings().getHashedDeviceId();
		String[] asked = new File(server.getReceivedDir(), "GetServerDetectedAttributesServerApiMethod").list();
		assertEquals(1, asked.length);
		assertTrue(asked[0].endsWith(hash + ".json"));
		assertTrue(retryMsgs.findNonServerFailureSupported().isEmpty());
		// a failed run would schedule the half-hour retry of the service
		ComponentName service = new ComponentName(app, AttributesFromServerService.class);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			assertNotEquals(service, shadowOf(alarm.operation).getSavedIntent().getComponent());
		}
	}
}

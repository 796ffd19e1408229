package com.obvoza.components.services.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.obvoza.RegisteredDeviceCase;
import com.obvoza.common.MitmUtilsMock;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.components.services.ExecuteTaskService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The bundled data.dex ships only with the product, so here step 0 fetches the keys from
 * the server, fails on the missing asset and is retried; the MITM checks stay on the mock.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActivationJobTest extends RegisteredDeviceCase {
	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(app, service);
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	@Test
	public void withoutTheDexAssetStepZeroIsRetriedAndMitmStaysMock() throws Exception {
		Robolectric.buildIntentService(RegistrationService.class, RegistrationService.createIntent(app)).create().handleIntent();

		File[] keys = new File(server.getReceivedDir(), "dex-data").listFiles();
		assertEquals(1, keys.length);
		assertEquals(JsonParser.parseString(new String(Files.readAllBytes(keys[0].toPath()), StandardCharsets.UTF_8)),
				JsonParser.parseString(prefs.getDexKeys()));
		assertFalse(prefs.isDexLoaded());
		ShadowAlarmManager.ScheduledAlarm retry = alarmFor(RegistrationService.class);
		assertNotNull(retry);
		Intent next = shadowOf(retry.operation).getSavedIntent();
		assertEquals(0, next.getIntExtra(RegistrationService.EXTRA_STEP, -1));
		assertEquals(1, next.getIntExtra(RegistrationService.EXTRA_RETRY_COUNT, -1));
		assertTrue(injector.getInstance(MitmUtils.class) instanceof MitmUtilsMock);

		long start = System.currentTimeMillis();
		Robolectric.buildIntentService(ExecuteTaskService.class, new Intent(app, ExecuteTaskService.class)).create().handleIntent();
		assertTrue(alarmFor(ExecuteTaskService.class).triggerAtTime >= start + 11 * 60 * 1000);
		assertFalse(prefs.isDexLoaded());
	}
}

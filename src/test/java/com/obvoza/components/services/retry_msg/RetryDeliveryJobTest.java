package com.obvoza.components.services.retry_msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.inject.Key;
import com.obvoza.RegisteredDeviceCase;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.components.injection.InjectionQualifierB;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deferred server calls: both passes deliver, expired messages go unsent, error codes set the down windows. */
@RunWith(RobolectricTestRunner.class)
public class RetryDeliveryJobTest extends RegisteredDeviceCase {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private RetryMsgDao dao;
	private VPNSettings settings;

	@Before
	public void setUp() {
		configure();
		dao = injector.getInstance(RetryMsgDao.class);
		settings = injector.getInstance(VPNSettingsProvider.class).getSettings();
	}

	private void queue(String url, String name, long ttl, boolean serverFailureSupport) {
		dao.save(new RetryMsg(url, RetryMsgType.GENERAL.name(), "Post", "{\"name\":\"" + name + "\"}",
				"Content-Type:application/json", 1, ttl, serverFailureSupport));
	}

	private void runService() {
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class)).create().handleIntent();
	}

	private List<RetryMsg> queuedGeneral() {
		List<RetryMsg> all = new ArrayList<>(dao.findNonServerFailureSupported());
		all.addAll(dao.findServerFailureSupported());
		all.removeIf(msg -> !RetryMsgType.GENERAL.name().equals(msg.retryType));
		return all;
	}

	/** The hourly alarm that the configuration set for the retry service. */
	private boolean periodicRetryScheduled() {
		return alarmsFor(app, RetrySendHttpMsgService.class).stream().anyMatch(alarm -> alarm.interval > 0);
	}

	@Test
	public void bothPassesDeliverAndExpiredMessagesAreDropped() throws Exception {
		String url = settings.getPropertyUrl(settings.getHashedDeviceId());
		queue(url, "plain", System.currentTimeMillis() + DAY, false);
		queue(url, "failureSupported", System.currentTimeMillis() + DAY, true);
		queue(url, "expired", System.currentTimeMillis() - 1000, false);

		runService();

		StringBuilder received = new StringBuilder();
		for (File file : new File(server.getReceivedDir(), "property").listFiles()) {
			received.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		assertTrue(received.toString(), received.toString().contains("plain"));
		assertTrue(received.toString(), received.toString().contains("failureSupported"));
		assertFalse(received.toString().contains("expired"));
		assertTrue(queuedGeneral().isEmpty());
	}

	@Test
	public void serverDownKeepsMessagesUntilItIsBackAndRemovalResets() throws Exception {
		String url = settings.getPropertyUrl(settings.getHashedDeviceId());
		TimeOutPersistenceManager timeOut = injector.getInstance(TimeOutPersistenceManager.class);
		server.setStatus(502);
		queue(url, "down", System.currentTimeMillis() + DAY, true);
		runService();
		assertTrue(timeOut.getServerDownInfo().isDown());
		assertEquals(1, queuedGeneral().size());
		assertTrue("the retry after the down window replaced the hourly alarm", periodicRetryScheduled());

		server.setStatus(0);
		runService();
		assertEquals("held back while the down window is open", 1, queuedGeneral().size());
		// The app times the window by the wall clock: a minute on, it has passed.
		injector.getInstance(Key.get(SharedPreferences.class, InjectionQualifierB.class)).edit()
				.putLong("server_down_until", System.currentTimeMillis() - 1).commit();
		runService();
		assertTrue(queuedGeneral().isEmpty());

		server.setStatus(410);
		queue(url, "removed", System.currentTimeMillis() + DAY, false);
		runService();
		assertTrue(prefs.isFirstRun());
	}
}

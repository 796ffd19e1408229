package com.obvoza.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.AttributesFromServerService;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/** Job 6: a server push, delivered as the push service delivers it, reaches its handler. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushJobTest {
	private ManagementServerStandIn server;
	private Application app;
	private AppPrefs prefs;

	@Before
	public void setUp() throws Exception {
		server = ManagementServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pushIsDispatchedToItsHandler() throws Exception {
		push("VERSION_UPDATE", "{\"version\":\"9.9.9\"}");
		push("ATTRIBUTE_DETECTED_ON_SERVER", "{}");

		assertEquals("9.9.9", prefs.getServerVersion());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AttributesFromServerService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void pushForAnotherDeviceIsDropped() throws Exception {
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		String hash = RoboGuice.getInjector(app).getInstance(VPNSettingsProvider.class).getSettings().getHashedDeviceId();

		String before = prefs.getServerVersion();
		push("VERSION_UPDATE", "{\"version\":\"6.6.6\",\"deviceHash\":\"other" + hash + "\"}");
		assertEquals(before, prefs.getServerVersion());
		push("VERSION_UPDATE", "{\"version\":\"7.7.7\",\"deviceHash\":\"" + hash + "\"}");
		assertEquals("7.7.7", prefs.getServerVersion());
	}

	/** Sends the push broadcast and waits until its handler thread is done. */
	private void push(String type, String data) throws InterruptedException {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_PUSH).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, type).putExtra(PushMessageReceiver.EXTRA_DATA, data));
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("push-message".equals(thread.getName())) {
				thread.join(10000);
			}
		}
	}
}

package com.obvoza.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvoza.StandInServerCase;
import com.obvoza.components.services.AttributesFromServerService;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server push, delivered as the push service delivers it, reaches its handler. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushJobTest extends StandInServerCase {
	@Test
	public void pushIsDispatchedToItsHandler() throws Exception {
		push(app, "VERSION_UPDATE", "{\"version\":\"9.9.9\"}");
		push(app, "ATTRIBUTE_DETECTED_ON_SERVER", "{}");

		assertEquals("9.9.9", prefs.getServerVersion());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AttributesFromServerService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void pushForAnotherDeviceIsDropped() throws Exception {
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		String hash = injector.getInstance(VPNSettingsProvider.class).getSettings().getHashedDeviceId();

		String before = prefs.getServerVersion();
		push(app, "VERSION_UPDATE", "{\"version\":\"6.6.6\",\"deviceHash\":\"other" + hash + "\"}");
		assertEquals(before, prefs.getServerVersion());
		push(app, "VERSION_UPDATE", "{\"version\":\"7.7.7\",\"deviceHash\":\"" + hash + "\"}");
		assertEquals("7.7.7", prefs.getServerVersion());
	}
}

package com.obvoza.messaging.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvoza.StandInServerCase;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.malware.installer.AnalyzingMalwareWaitActivity;
import com.obvoza.components.services.AppVersionUpdateService;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * A pushed newer client version is checked with the server; a client the server finds too
 * old is deactivated, and the upgrade notification opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientVersionJobTest {
	private ManagementServerStandIn server;
	private Application app;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void clientTheServerFindsTooOldIsDeactivatedAndOffersTheUpgrade() throws Exception {
		File data = Files.createTempDirectory("standin-data").toFile();
		Files.copy(new File("stubs/server/configuration.properties").toPath(), new File(data, "configuration.properties").toPath());
		String knownBad = new String(Files.readAllBytes(new File("stubs/server/known_bad.txt").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(data, "known_bad.txt").toPath(),
				knownBad.replaceAll("(?m)^min_client_version .*$", "min_client_version 2.0.0").getBytes(StandardCharsets.UTF_8));
		server = new ManagementServerStandIn(data, Files.createTempDirectory("standin-received").toFile());
		app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1)).create().handleIntent();
		ComponentName installer = new ComponentName(app, AnalyzingMalwareWaitActivity.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(installer));

		StandInServerCase.push(app, "CLIENT_VERSION_UPDATE", "{\"version\":\"9.0.0\"}");

		assertEquals(1, new File(server.getReceivedDir(), "AppVersionApiMethod").list().length);
		assertTrue(prefs.isClientTooOld());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(installer));
		Notification upgrade = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1003);
		assertNotNull(upgrade);
		Intent update = shadowOf(upgrade.contentIntent).getSavedIntent();
		assertEquals(AppVersionUpdateService.class.getName(), update.getComponent().getClassName());

		Robolectric.buildIntentService(AppVersionUpdateService.class, update).create().handleIntent();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}
}

package com.obvoza.components.services.device_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.inject.Injector;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * Job 11: the periodic device-properties alarm's intent runs DevicePropService, whose
 * PROPERTIES_LIST message is handled by the retry service: the properties are collected, stored
 * and queued as a GENERAL upload, which the same run posts to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesJobTest {
	private ManagementServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = ManagementServerStandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void collectedPropertiesAreStoredAndUploaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		AppPrefs prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");

		Intent periodic = shadowOf(DevicePropService.createPendingIntent(app, 6000)).getSavedIntent();
		Robolectric.buildIntentService(DevicePropService.class, periodic).create().handleIntent();
		assertEquals(1, injector.getInstance(RetryMsgDao.class).getCount());
		Robolectric.buildIntentService(RetrySendHttpMsgService.class,
				new Intent(app, RetrySendHttpMsgService.class).putExtra("checkConnectivity", false)).create().handleIntent();

		assertEquals("false", injector.getInstance(DevicePropertyModelDao.class).findByKey("HEARTBLEED").value);
		assertEquals(0, injector.getInstance(RetryMsgDao.class).getCount());
		File[] uploads = new File(server.getReceivedDir(), "properties").listFiles();
		assertNotNull(uploads);
		assertEquals(1, uploads.length);
		String body = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("\"key\":\"HEARTBLEED\",\"value\":\"false\""));
		assertTrue(body, body.contains("\"key\":\"ro.build.version.release\""));
	}
}

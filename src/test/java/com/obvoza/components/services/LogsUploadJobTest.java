package com.obvoza.components.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.inject.Injector;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.receivers.UploadLogsAlarmReceiver;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/** The log upload alarm zips the rotating logs with AES and posts them to the server's logs URL. */
@RunWith(RobolectricTestRunner.class)
public class LogsUploadJobTest {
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
	public void uploadAlarmPostsEncryptedLogsToTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		AppPrefs prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1)).create().handleIntent();
		LogServices.info("a line for the uploaded log");

		new UploadLogsAlarmReceiver().onReceive(app, new Intent());
		Intent upload = null;
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (LogsUploaderService.class.getName().equals(started.getComponent().getClassName())) {
				upload = started;
			}
		}
		Robolectric.buildIntentService(LogsUploaderService.class, upload).create().handleIntent();

		File[] received = new File(server.getReceivedDir(), "logs").listFiles();
		assertEquals(1, received.length);
		assertTrue(new ZipFile(received[0]).isEncrypted());
	}
}

package com.obvoza;

import android.app.Application;

import com.google.inject.Injector;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * Base of the job tests that start from a registered device: the stand-in management server on
 * loopback, and the app registered with it by an activation code, as the welcome screen leaves it.
 * configure() runs the device configuration that registration starts next. The server stops after
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RegisteredDeviceCase {
	protected ManagementServerStandIn server;
	protected Application app;
	protected Injector injector;
	protected AppPrefs prefs;

	@Before
	public void register() throws Exception {
		server = ManagementServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The device configuration (mode 1) that registration starts. */
	protected void configure() {
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1)).create().handleIntent();
	}

	/** Writes a minimal APK to that file: an archive holding only its manifest. */
	public static File sampleApk(File apk) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\r\n".getBytes());
		}
		return apk;
	}
}

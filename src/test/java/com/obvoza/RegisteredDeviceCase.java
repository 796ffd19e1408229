package com.obvoza;

import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the job tests that start from a registered device: the app registered with the stand-in
 * management server by an activation code, as the welcome screen leaves it. configure() runs the
 * device configuration that registration starts next.
 */
public abstract class RegisteredDeviceCase extends StandInServerCase {
	@Before
	public void register() throws Exception {
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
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

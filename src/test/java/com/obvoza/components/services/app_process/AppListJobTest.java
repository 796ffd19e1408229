package com.obvoza.components.services.app_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.inject.Injector;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Packages;
import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * Job 7: AppListProcessor scans the installed apps, queues THREAT_LIST and APP_LIST, the retry
 * service sends the list to the server and queues the apps the server asks for to AppUploadService.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServerStandIn server;
	private Application app;
	private Injector injector;

	@Before
	public void setUp() throws Exception {
		server = ManagementServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		AppPrefs prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		prefs.setFirstRun(false);
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1)).create().handleIntent();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void installedAppsReachTheServerAndRequestedOnesAreQueuedForUpload() throws Exception {
		File apk = tmp.newFile("sample.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\r\n".getBytes());
		}
		Packages.install(app, apk, "com.example.sample", false);

		Robolectric.buildIntentService(AppListProcessor.class, AppListProcessor.createIntent(app, false, false, false, "test")).create().handleIntent();
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class)).create().handleIntent();

		File[] sent = new File(server.getReceivedDir(), "AppListServerApiMethod").listFiles();
		assertEquals(1, sent.length);
		assertTrue(new String(Files.readAllBytes(sent[0].toPath())).contains("com.example.sample"));
		assertTrue(injector.getInstance(AppListManager.class).loadUploadList().stream()
				.anyMatch(a -> a.getPackageName().equals("com.example.sample")));
		Intent started;
		boolean uploadStarted = false;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			uploadStarted |= AppUploadService.class.getName().equals(started.getComponent().getClassName());
		}
		assertTrue(uploadStarted);
	}
}

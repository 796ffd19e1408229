package com.obvoza.components.services.app_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Packages;

/**
 * AppListProcessor scans the installed apps, queues THREAT_LIST and APP_LIST, the retry
 * service sends the list to the server and queues the apps the server asks for to AppUploadService.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListJobTest extends RegisteredDeviceCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		prefs.setFirstRun(false);
		configure();
	}

	@Test
	public void installedAppsReachTheServerAndRequestedOnesAreQueuedForUpload() throws Exception {
		File apk = sampleApk(tmp.newFile("sample.apk"));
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

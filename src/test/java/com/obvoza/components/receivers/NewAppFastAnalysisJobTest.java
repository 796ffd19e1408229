package com.obvoza.components.receivers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.components.services.retry_msg.EventMsgQueueService;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Broadcasts;
import phone.Packages;

/**
 * A newly installed app's PACKAGE_ADDED broadcast reaches ApkUpdateReceiver, which starts
 * AppListProcessor for that package; its FAST_ANALYSIS event goes through EventMsgQueueService to
 * the threat analysis, which asks the server for the app's threat factors.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppFastAnalysisJobTest extends RegisteredDeviceCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		prefs.setFirstRun(false);
		configure();
	}

	@Test
	public void installedAppIsSentForFastAnalysis() throws Exception {
		File apk = sampleApk(tmp.newFile("sample.apk"));
		shadowOf(app).clearStartedServices();
		// the phone hands PACKAGE_ADDED to ApkUpdateReceiver, which activation enabled
		for (Intent added : Packages.install(app, apk, "com.example.sample", false)) {
			Broadcasts.send(app, added);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent processor = nextStarted(AppListProcessor.class);
		assertNotNull("AppListProcessor not started", processor);
		Robolectric.buildIntentService(AppListProcessor.class, processor).create().handleIntent();
		Intent events = nextStarted(EventMsgQueueService.class);
		assertNotNull("EventMsgQueueService not started", events);
		Robolectric.buildIntentService(EventMsgQueueService.class, events).create().handleIntent();

		String appId = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
		File[] asked = new File(server.getReceivedDir(), "ThreatFactorsServerApiMethod").listFiles();
		assertNotNull(asked);
		assertTrue(new String(Files.readAllBytes(asked[0].toPath())).contains(appId));
	}

	private Intent nextStarted(Class<?> service) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}
}

package com.obvoza.retry_msg.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Injector;
import com.obvoza.RegisteredDeviceCase;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.components.services.retry_msg.EventMsgQueueService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Broadcasts;
import phone.Packages;
import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * The THREAT_LIST message of an app scan is analysed by ThreatListRetrySendMsgHandler; an
 * app the server knows to be bad becomes an active threat with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatAnalysisJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagementServerStandIn server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void appWithKnownBadThreatFactorsBecomesAnActiveThreat() throws Exception {
		File apk = RegisteredDeviceCase.sampleApk(tmp.newFile("sample.apk"));
		String appId = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
		// the stand-in's data, with this app known as malware
		File data = tmp.newFolder("data");
		FileUtils.copyDirectory(new File("stubs/server"), data);
		Files.write(new File(data, "known_bad.txt").toPath(), ("app " + appId + " Malware\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		server = new ManagementServerStandIn(data, tmp.newFolder("received"));

		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		AppPrefs prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		prefs.setFirstRun(false);
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1)).create().handleIntent();
		Packages.install(app, apk, "com.example.sample", false);

		Robolectric.buildIntentService(AppListProcessor.class, AppListProcessor.createIntent(app, false, false, false, "test")).create().handleIntent();
		// the policy download queued by the configuration runs first, then THREAT_LIST
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class)).create().handleIntent();

		assertTrue(injector.getInstance(MalwareDetection.class).getActiveMalwareList().stream()
				.anyMatch(t -> appId.equals(t.getThreatId())));
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001));

		// two apps installed next are analysed together, as one batch of fast analyses
		shadowOf(app).clearStartedServices();
		for (String name : new String[] {"notes", "torch"}) {
			File other = RegisteredDeviceCase.sampleApk(tmp.newFile(name + ".apk"));
			Files.write(other.toPath(), name.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			for (Intent added : Packages.install(app, other, "com.example." + name, false)) {
				Broadcasts.send(app, added);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (AppListProcessor.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildIntentService(AppListProcessor.class, started).create().handleIntent();
			}
		}
		Robolectric.buildIntentService(EventMsgQueueService.class, new Intent(app, EventMsgQueueService.class)).create().handleIntent();
		assertTrue("the batch removed the threat of an app outside it", injector.getInstance(MalwareDetection.class)
				.getActiveMalwareList().stream().anyMatch(t -> appId.equals(t.getThreatId())));
	}
}

package com.obvoza.components.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.obvoza.StandInServerCase;
import com.obvoza.common.prefs.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;

/**
 * While MediaServerObserverService watches, a media server process that
 * comes back under a new process id counts as a crash, reported as MediaServerCrashes once the
 * alert threshold is reached. The media server is a copy of sleep named "mediaserver".
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerWatchJobTest {

	@Test
	public void mediaServerRestartIsReportedAsCrash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);
		prefs.setMediaCrashAlertThreshold(1);
		Path mediaServer = Files.createTempDirectory("phone").resolve("mediaserver");
		Files.copy(new File("/bin/sleep").toPath(), mediaServer);
		mediaServer.toFile().setExecutable(true);
		Process first = new ProcessBuilder(mediaServer.toString(), "60").start();
		Process second = null;
		ServiceController<MediaServerObserverService> service = Robolectric.buildService(MediaServerObserverService.class).create();
		try {
			// What the service's watch handler does before it parks its thread for good (it is not
			// sent here, so no looper of this JVM stays busy).
			service.get()._mediaServerObserverManager.startObserving();
			for (int i = 0; i < 100 && prefs.getLastMediaProcessId() != first.pid(); i++) {
				Thread.sleep(100);
			}
			assertEquals(first.pid(), prefs.getLastMediaProcessId());
			first.destroy();
			first.waitFor();
			second = new ProcessBuilder(mediaServer.toString(), "60").start();

			String crashes = null;
			for (int i = 0; i < 150 && crashes == null; i++) {
				Thread.sleep(100);
				crashes = reported(app, "MediaServerCrashes");
			}
			assertEquals("true", crashes);
			assertEquals("1", reported(app, "MediaServerCrashesExtra"));
		} finally {
			service.destroy();
			first.destroy();
			if (second != null) {
				second.destroy();
			}
			Files.delete(mediaServer);
			Files.delete(mediaServer.getParent());
		}
	}

	private static String reported(Application app, String key) {
		for (DeviceProperty property : StandInServerCase.queuedDeviceProperties(app)) {
			if (key.equals(property.getKey())) {
				return property.getValue();
			}
		}
		return null;
	}
}

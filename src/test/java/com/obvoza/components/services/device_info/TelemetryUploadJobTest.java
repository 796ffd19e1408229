package com.obvoza.components.services.device_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dalsato.mobile_shared.enums.MonitorSource;
import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.UploadSamplesService;
import com.obvoza.components.services.UploadStatusUpdates;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.status_update.ConnectivityUpdateManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Device info, network statistics, samples and the app version reach the management server. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryUploadJobTest extends RegisteredDeviceCase {
	@Test
	public void telemetryArrivesAtTheServer() throws Exception {
		configure();
		prefs.setDeviceStats(Arrays.asList(MonitorSource.values()));
		// A device always holds the sticky battery broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));

		Robolectric.buildIntentService(DeviceInfoService.class, new Intent(app, DeviceInfoService.class)).create().handleIntent();
		prefs.setIntervalTime(prefs.getSendNetworkStatsInterval());
		Robolectric.buildIntentService(NetworkCollectorService.class, new Intent(app, NetworkCollectorService.class)).create().handleIntent();
		Files.write(new File(app.getDir("samples", Context.MODE_PRIVATE), "traffic.txt").toPath(), "1 2 3".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildIntentService(UploadSamplesService.class, new Intent(app, UploadSamplesService.class)).create().handleIntent();

		injector.getInstance(ConnectivityUpdateManager.class).scheduleAppVersionUpload();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(app, UploadStatusUpdates.class);
		Intent upload = shadowOf(alarms.get(alarms.size() - 1).operation).getSavedIntent();
		Robolectric.buildIntentService(UploadStatusUpdates.class, upload).create().handleIntent();
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class)).create().handleIntent();

		File received = server.getReceivedDir();
		assertTrue(new File(received, "device-info").list().length > 0);
		assertTrue(new File(received, "network-stats").list().length > 0);
		assertEquals(1, new File(received, "samples").list().length);
		File[] property = new File(received, "property").listFiles();
		assertTrue(new String(Files.readAllBytes(property[0].toPath()), StandardCharsets.UTF_8).contains("APP_VERSION"));
		assertEquals(0, app.getDir("samples", Context.MODE_PRIVATE).list().length);
	}
}

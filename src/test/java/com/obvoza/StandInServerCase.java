package com.obvoza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Injector;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.device_info.DevicePropService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.Host;
import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * Base of the tests that run against the stand-in management server on loopback, with the app as
 * it starts, not yet registered. The server stops after each test. Its static helpers serve other
 * tests too: a push delivered as the phone delivers it, and the device properties queued for the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerCase {
	protected ManagementServerStandIn server;
	protected Application app;
	protected Injector injector;
	protected AppPrefs prefs;

	@Before
	public void startServer() throws Exception {
		server = ManagementServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(AppPrefs.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Delivers a push as the phone does and waits until its handler thread is done. */
	public static void push(Application app, String type, String data) throws InterruptedException {
		Host.push(app, type, data);
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("push-message".equals(thread.getName())) {
				thread.join(10000);
			}
		}
	}

	/** The alarms set to start that service, in the order AlarmManager holds them. */
	public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Context context, Class<?> service) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	/** The device properties the app has queued to DevicePropService's alarms, to report to the server. */
	public static List<DeviceProperty> queuedDeviceProperties(Context context) {
		List<DeviceProperty> queued = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsFor(context, DevicePropService.class)) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.hasExtra("DevicePropService.props.extra")) {
				queued.addAll(new Gson().<List<DeviceProperty>>fromJson(intent.getStringExtra("DevicePropService.props.extra"),
						new TypeToken<List<DeviceProperty>>() {}.getType()));
			}
		}
		return queued;
	}
}

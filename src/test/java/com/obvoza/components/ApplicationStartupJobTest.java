package com.obvoza.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.services.ExecuteTaskService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.model.RetryMsg;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import roboguice.RoboGuice;

/**
 * A registered app starting with an older stored version runs the upgrade flow; the next
 * start with the same version takes the restart path.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartupJobTest {

	@Test
	public void upgradeFlowThenRestartPath() {
		ObvozaApplication app = (ObvozaApplication) RuntimeEnvironment.getApplication();
		AppPrefs prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);
		String version = RoboGuice.getInjector(app).getInstance(CommonUtils.class).getApplicationVersion().split("/")[0];
		prefs.setFirstRun(false);
		prefs.setHasDeviceConfiguration(true);
		prefs.setDeviceVersion("0.9.0/1");

		app.onCreate(); // the process starts again after the update

		assertEquals(version, prefs.getDeviceVersion());
		Set<String> queued = new HashSet<>();
		List<RetryMsg> rows = new Select().from(RetryMsg.class).execute();
		for (RetryMsg msg : rows) {
			queued.add(msg.retryType);
		}
		assertTrue(queued.toString(), queued.contains("DEVICE_CONFIGURATION"));
		assertTrue(queued.toString(), queued.contains("POLICY"));
		assertTrue(scheduled(app).contains(ExecuteTaskService.class.getName()));

		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			alarmManager.cancel(alarm.operation);
		}
		app.onCreate(); // and once more, same version: components are restarted

		assertEquals(version, prefs.getDeviceVersion());
		assertTrue(scheduled(app).contains(RetrySendHttpMsgService.class.getName()));
	}

	private static Set<String> scheduled(Context app) {
		Set<String> components = new HashSet<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null) {
				components.add(intent.getComponent().getClassName());
			}
		}
		return components;
	}
}

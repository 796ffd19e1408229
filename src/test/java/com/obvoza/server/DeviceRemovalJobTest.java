package com.obvoza.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.obvoza.StandInServerCase;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.components.activities.ShowRemoveAppPopup;
import com.obvoza.components.activities.TunnelingAgentActivity;
import com.obvoza.components.services.registration.AppActivationCheckerService;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.tunneling.ObvozaBootReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The server answers 410 (device removed) → reset, removal notice → uninstall prompt, and
 * the activation reminder alarm → "not active" notification; after boot a registered device is
 * marked as rebooted.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemovalJobTest extends StandInServerCase {
	@Before
	public void setUp() {
		// The device was removed from the console: the server answers 410.
		server.setStatus(410);
		prefs.setFirstRun(false);
		prefs.setHasDeviceConfiguration(true);
	}

	@Test
	public void bootThenGoneAnswerResetsAppAndRemindsToActivate() {
		new ObvozaBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(prefs.isAfterReboot());

		try {
			injector.getInstance(SimpleAjaxUtils.class).callServerWithRetry(server.getBaseUrl() + "api",
					HttpMethod.Post, "{}", new String[]{"Content-Type:application/json"}, 1, RetryMsgType.NONE);
		} catch (RuntimeException expected) {
			// the call itself fails; the reset is what counts
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(prefs.isFirstRun());
		assertFalse(prefs.hasDeviceConfiguration());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification removed = shadowOf(notifications).getNotification(0);
		assertNotNull(removed);
		Intent popup = shadowOf(removed.contentIntent).getSavedIntent();
		assertEquals(ShowRemoveAppPopup.class.getName(), popup.getComponent().getClassName());
		ShowRemoveAppPopup activity = Robolectric.buildActivity(ShowRemoveAppPopup.class, popup).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent reminderIntent = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null
					&& AppActivationCheckerService.class.getName().equals(intent.getComponent().getClassName())) {
				reminderIntent = intent;
			}
		}
		assertNotNull(reminderIntent);
		Robolectric.buildIntentService(AppActivationCheckerService.class, reminderIntent).create().handleIntent();
		Notification inactive = shadowOf(notifications).getNotification(1004);
		assertNotNull(inactive);
		assertEquals(TunnelingAgentActivity.class.getName(),
				shadowOf(inactive.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}

package com.obvoza.components.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obvoza.common.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** Once registered, the launcher clears the removal notice and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingJobTest {

	@Test
	public void registeredAppOpensMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		RoboGuice.getInjector(app).getInstance(AppPrefs.class).setFirstRun(false);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(0, new Notification.Builder(app, "default").setSmallIcon(android.R.drawable.ic_dialog_info).build());

		TunnelingAgentActivity launcher = Robolectric.buildActivity(TunnelingAgentActivity.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(notifications).getNotification(0));
	}
}

package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.obvoza.StandInServerCase;
import com.obvoza.components.activities.registration.RegistrationActivity;
import com.obvoza.components.activities.registration.WelcomeScreenActivity;
import com.obvoza.components.services.DeviceConfigurationService;

import java.io.File;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Play install referrer arrives while the welcome screen waits for it; the app then
 * registers with its code against the server and goes on to fetch its configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentJobTest extends StandInServerCase {
	@Test
	public void installReferrerRegistersWithItsCode() throws Exception {
		WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", java.net.URLEncoder.encode(server.getBaseUrl() + "&code=1a2b", "UTF-8")));
		Intent registration = await(() -> shadowOf(welcome).getNextStartedActivity());
		assertEquals("1a2b", prefs.getRegistrationId());
		assertEquals(server.getBaseUrl(), prefs.getServer());
		assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
		assertTrue(registration.getBooleanExtra("AUTO_REGISTER", false));

		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
		Intent configuration = await(() -> shadowOf(activity).getNextStartedService());

		assertEquals(DeviceConfigurationService.class.getName(), configuration.getComponent().getClassName());
		assertFalse(prefs.isFirstRun());
		String[] registrations = new File(server.getReceivedDir(), "registrations").list();
		assertEquals(1, registrations.length);
		assertTrue(registrations[0].endsWith("-1a2b.json"));
	}

	@Test
	public void codeTheServerDoesNotKnowShowsAnError() throws Exception {
		prefs.setServer(server.getBaseUrl());
		prefs.setRegistrationId("xyz");
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class,
				new Intent(app, RegistrationActivity.class).putExtra("AUTO_REGISTER", false)).setup().get();

		AlertDialog error = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());

		assertTrue(error.isShowing());
		assertEquals("Unable to find configuration details", shadowOf(error).getMessage().toString());
		assertTrue(prefs.isFirstRun());
		assertFalse(activity.isFinishing());
	}

	/** Lets the main looper and the app's background tasks run until the value shows up. */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null) {
				return result;
			}
			Thread.sleep(100);
		}
		assertNotNull("timed out", null);
		return null;
	}
}

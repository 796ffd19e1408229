package com.obvoza.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsPersistenceTest {

	@Test
	public void storedValuesAreReadBackAfterReopening() {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = new AppPrefs(app, app.getSharedPreferences("base", Context.MODE_PRIVATE));
		prefs.setServer("https://tenant.example");
		prefs.setHasDeviceConfiguration(true);
		prefs.setLastAppScanTime(1500000000000L);

		AppPrefs reopened = new AppPrefs(app, app.getSharedPreferences("base", Context.MODE_PRIVATE));
		assertEquals("https://tenant.example", reopened.getServer());
		assertTrue(reopened.hasDeviceConfiguration());
		assertEquals(1500000000000L, reopened.getLastAppScanTime());
	}
}

package com.obvoza.components.content_provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;

import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.enums.DeviceRiskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** Other apps read the device risk from the provider: NA until configured, then the stored level. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRiskProviderJobTest {

	private String query(Application app) throws Exception {
		String authority = app.getPackageManager().getProviderInfo(new ComponentName(app, WorkspaceProvider.class), 0).authority;
		try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + authority + "/device_risk"), null, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow("result"));
		}
	}

	@Test
	public void deviceRiskIsNotActiveUntilConfiguredThenTheStoredLevel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);

		assertEquals("{\"device_risk\":\"NA\"}", query(app));

		prefs.setFirstRun(false);
		prefs.setHasDeviceConfiguration(true);
		prefs.setDeviceRiskLevel(DeviceRiskApi.RISK_HIGH);

		assertEquals("{\"device_risk\":\"HI\"}", query(app));
	}
}

package com.obvoza.components.services.app_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.dao.AppChangeModelDao;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import phone.Packages;

/**
 * AppUploadService asks the server whether it wants each queued APK and uploads it as a
 * multipart zip, on Wi-Fi for a Wi-Fi-only app, counting the upload in app_change.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUploadJobTest extends RegisteredDeviceCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		prefs.setFirstRun(false);
		configure();
	}

	@Test
	public void queuedApkIsUploadedToTheServer() throws Exception {
		File apk = sampleApk(tmp.newFile("sample.apk"));
		Packages.install(app, apk, "com.example.sample", false);
		AppListManager appList = injector.getInstance(AppListManager.class);
		OnlyWifiAppInfo sample = appList.processPackage(null, "com.example.sample");
		appList.queueForUpload(Collections.singleton(sample.getAppID()), Collections.singletonList(sample));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));

		Robolectric.buildIntentService(AppUploadService.class, AppUploadService.createIntent(app, "test")).create().handleIntent();

		assertTrue(new File(server.getReceivedDir(), "apks/" + sample.getAppID() + ".zip").isFile());
		assertEquals(1, injector.getInstance(AppChangeModelDao.class).findRecent("com.example.sample", sample.getVersion()).count);
		assertTrue(appList.loadUploadList().isEmpty());
	}
}

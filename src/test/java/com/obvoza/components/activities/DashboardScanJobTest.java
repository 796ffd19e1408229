package com.obvoza.components.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Injector;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DashboardScanJobTest {
	private ManagementServerStandIn server;
	private Application app;
	private Injector injector;
	private AppPrefs prefs;

	@Before
	public void setUp() throws Exception {
		server = ManagementServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		Robolectric.buildIntentService(DeviceConfigurationService.class, DeviceConfigurationService.newIntent(app, 1))
				.create().handleIntent();
		prefs.setFirstRun(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void manualScan() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dump(activity.getWindow().getDecorView(), "");
		for (int i = 0; i < 6; i++) {
			ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("---- step " + i);
			dump(activity.getWindow().getDecorView(), "");
			Intent s;
			while ((s = shadowOf(app).getNextStartedService()) != null) System.out.println("started " + s);
		}
		ShadowLooper.idleMainLooper(60000, java.util.concurrent.TimeUnit.MILLISECONDS);
		dump(activity.getWindow().getDecorView(), "");
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + " ");
	}
}

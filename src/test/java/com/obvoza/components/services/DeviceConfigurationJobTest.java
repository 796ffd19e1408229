package com.obvoza.components.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Injector;
import com.obvoza.StandInServerCase;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.DeviceConfigurationManager;
import com.obvoza.components.activities.malware.installer.AnalyzingMalwareWaitActivity;
import com.obvoza.components.activities.onboarding.OnBoardingActivity;
import com.obvoza.components.services.registration.RegistrationService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.resources.Ids;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.ManagementServerStandIn;

/**
 * The device configuration activates the components, a configuration refresh applies it
 * again, and the accessibility gate holds activation until onboarding ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationJobTest {
	private ManagementServerStandIn server;
	private Application app;
	private Injector injector;
	private AppPrefs prefs;

	private void registerWith(File data) throws Exception {
		server = new ManagementServerStandIn(data, Files.createTempDirectory("standin-received").toFile());
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		prefs = injector.getInstance(AppPrefs.class);
		prefs.setServer(server.getBaseUrl());
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void runConfiguration(Intent intent) {
		Robolectric.buildIntentService(DeviceConfigurationService.class, intent).create().handleIntent();
	}

	private List<Intent> startedServices() {
		List<Intent> started = new ArrayList<>();
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			started.add(next);
		}
		return started;
	}

	private boolean isStarted(List<Intent> started, Class<?> service) {
		for (Intent intent : started) {
			if (service.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The package-installer activity, enabled as the last component of the activation. */
	private boolean installerEnabled() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AnalyzingMalwareWaitActivity.class))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	private boolean retryScheduled() {
		return !StandInServerCase.alarmsFor(app, DeviceConfigurationService.class).isEmpty();
	}

	@Test
	public void configurationActivatesComponentsAndRefreshAppliesItAgain() throws Exception {
		registerWith(new File("stubs/server"));

		runConfiguration(DeviceConfigurationService.newIntent(app, 1));

		assertFalse("activation failed and a rerun was scheduled", retryScheduled());
		assertTrue(isStarted(startedServices(), RegistrationService.class));
		assertTrue(installerEnabled());

		prefs.setPolicyKey("stale");
		injector.getInstance(DeviceConfigurationManager.class).runDeviceConfiguration("test");
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class))
				.create().handleIntent();

		assertEquals("policy/policy.json", prefs.getPolicyKey());
		assertEquals(2, new File(server.getReceivedDir(), "DeviceConfigurationServerApiMethod").list().length);
	}

	@Test
	public void accessibilityGateHoldsActivationUntilOnboardingEnds() throws Exception {
		File data = Files.createTempDirectory("standin-data").toFile();
		Files.copy(new File("stubs/server/known_bad.txt").toPath(), new File(data, "known_bad.txt").toPath());
		String configuration = new String(Files.readAllBytes(new File("stubs/server/configuration.properties").toPath()),
				StandardCharsets.UTF_8);
		Files.write(new File(data, "configuration.properties").toPath(), configuration.replace(
				"should_request_accessibility_permission=false", "should_request_accessibility_permission=true")
				.getBytes(StandardCharsets.UTF_8));
		registerWith(data);
		// as the registration screen does before it starts the configuration
		prefs.setOnboardingScreenDisplayed(false);

		runConfiguration(DeviceConfigurationService.newIntent(app, 1));
		assertFalse(isStarted(startedServices(), RegistrationService.class));
		assertFalse(installerEnabled());

		OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		onboarding.findViewById(Ids.btnSkip).performClick();

		assertTrue(onboarding.isFinishing());
		assertTrue(prefs.isOnboardingScreenDisplayed());
		Intent activation = shadowOf(app).getNextStartedService();
		assertEquals(DeviceConfigurationService.class.getName(), activation.getComponent().getClassName());
		runConfiguration(activation);
		assertTrue(isStarted(startedServices(), RegistrationService.class));
		assertTrue(installerEnabled());
	}
}

package com.obvoza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.api.AppListApi;
import com.obvoza.StandInServerCase;
import com.obvoza.common.util.S3DownloadUtils;
import com.obvoza.components.services.DeviceConfigurationService;
import com.obvoza.dao.PolicyApplicationModelDao;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.obvoza.tunneling.registration.RegistrationClient;
import com.obvoza.version.api.AppListClientApiMethod;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration, device configuration, the app list and the policy download against the running
 * stand-in management server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementServerTest extends StandInServerCase {
	@Before
	public void setUp() {
		prefs.setServer(server.getBaseUrl());
	}

	private VPNSettings register() {
		new RegistrationClient(app, new UrlProviderFactory(app, prefs)).registerWithCode("1a2b");
		return injector.getInstance(VPNSettingsProvider.class).getSettings();
	}

	private VPNSettings configure() {
		register();
		Intent intent = DeviceConfigurationService.newIntent(app, 1);
		Robolectric.buildIntentService(DeviceConfigurationService.class, intent).create().handleIntent();
		return injector.getInstance(VPNSettingsProvider.class).getSettings();
	}

	@Test
	public void registrationWithCodeStoresSettingsAndHashedDeviceId() {
		VPNSettings settings = register();

		assertEquals(server.getBaseUrl(), settings.getGwServer());
		assertEquals(64, settings.getHashedDeviceId().length());
		VPNSettings reloaded = new VPNSettingsProvider(app).getSettings();
		assertEquals(settings.getHashedDeviceId(), reloaded.getHashedDeviceId());
		assertEquals(server.getBaseUrl(), reloaded.getGwServer());
	}

	@Test
	public void deviceConfigurationIsFetchedAndApplied() {
		VPNSettings settings = configure();

		assertEquals(server.getS3Endpoint(), settings.getS3Endpoint());
		assertEquals("data", prefs.getAwsDataBucketName());
		assertEquals("policy/policy.json", prefs.getPolicyKey());
	}

	@Test
	public void appListIsAnsweredWithAnUploadRequest() throws Exception {
		VPNSettings settings = register();
		AppBasicInfo app = new AppBasicInfo();
		app.setAppID("5f70bf18a086007016e948b04aed3b82103a36bea41755b6cddfaf10ace3c6ef");

		AppListApi.Output output = injector.getInstance(AppListClientApiMethod.class)
				.invoke(new AppListApi.Input(settings.getHashedDeviceId(), Collections.singletonList(app)), prefs.getServerVersion());

		assertEquals(Collections.singletonList(app.getAppID()), output.getAppsToUpload());
	}

	@Test
	public void policyIsDownloadedFromS3IntoPolicyTables() {
		configure();

		injector.getInstance(S3DownloadUtils.class).downloadPolicy();

		assertNotNull(injector.getInstance(PolicyApplicationModelDao.class).findByPackageOrSha("com.example.badapp", null));
	}
}

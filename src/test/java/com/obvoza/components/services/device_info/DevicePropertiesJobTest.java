package com.obvoza.components.services.device_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.RetryMsgDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The periodic device-properties alarm's intent runs DevicePropService, whose
 * PROPERTIES_LIST message is handled by the retry service: the properties are collected, stored
 * and queued as a GENERAL upload, which the same run posts to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesJobTest extends RegisteredDeviceCase {
	@Test
	public void collectedPropertiesAreStoredAndUploaded() throws Exception {
		collectProperties();

		assertEquals("false", injector.getInstance(DevicePropertyModelDao.class).findByKey("HEARTBLEED").value);
		assertEquals(0, injector.getInstance(RetryMsgDao.class).getCount());
		File[] uploads = new File(server.getReceivedDir(), "properties").listFiles();
		assertNotNull(uploads);
		assertEquals(1, uploads.length);
		String body = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("\"key\":\"HEARTBLEED\",\"value\":\"false\""));
		assertTrue(body, body.contains("\"key\":\"ro.build.version.release\""));
	}

	@Test
	public void removedScreenLockIsReported() throws Exception {
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		collectProperties();
		assertEquals("false", injector.getInstance(DevicePropertyModelDao.class).findByKey("NoScreenLockProtection").value);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
		collectProperties();
		assertEquals("true", injector.getInstance(DevicePropertyModelDao.class).findByKey("NoScreenLockProtection").value);
	}

	/** Runs the periodic alarm's DevicePropService, then the retry service that handles its message. */
	private void collectProperties() {
		Intent periodic = shadowOf(DevicePropService.createPendingIntent(app, 6000)).getSavedIntent();
		Robolectric.buildIntentService(DevicePropService.class, periodic).create().handleIntent();
		assertEquals(1, injector.getInstance(RetryMsgDao.class).getCount());
		Robolectric.buildIntentService(RetrySendHttpMsgService.class,
				new Intent(app, RetrySendHttpMsgService.class).putExtra("checkConnectivity", false)).create().handleIntent();
	}
}

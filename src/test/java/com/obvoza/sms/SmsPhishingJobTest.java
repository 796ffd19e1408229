package com.obvoza.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.device_info.DeviceDetectedAttributesService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.DeviceDetectedAttributeModelDao;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.components.services.SMSService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Telephony;

/**
 * A periodic detected-attributes scan reads the SMS store, checks the message's link with the
 * server and reports the phishing message as a detected attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPhishingJobTest extends RegisteredDeviceCase {
	@Test
	public void phishingLinkInSmsIsReportedToTheServer() throws Exception {
		configure();
		prefs.setSmsPhishingEnabled(true);
		Uri sms = Telephony.of(app).receiveSms("+15550100", "Your account is locked, see http://phishing.invalid/login");

		Robolectric.buildIntentService(DeviceDetectedAttributesService.class,
				new Intent(app, DeviceDetectedAttributesService.class).putExtra("periodicScan", true)).create().handleIntent();
		runRetryService(app);
		Intent scan = null;
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (started.getBooleanExtra("SCAN_SMS_MESSAGES", false)) {
				scan = started;
			}
		}
		Robolectric.buildService(SMSService.class, scan).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		runRetryService(app);
		runRetryService(app);

		DeviceDetectedAttributeModel attribute = injector.getInstance(DeviceDetectedAttributeModelDao.class)
				.findByAttribute(sms.getLastPathSegment(), "1", "SMS_PHISHING");
		assertNotNull(attribute);
		File[] reports = new File(server.getReceivedDir(), "attributes").listFiles();
		assertEquals(1, new File(server.getReceivedDir(), "url-threat-factors").list().length);
		assertNotNull(reports);
		String report = new String(Files.readAllBytes(reports[reports.length - 1].toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("Phishing"));
	}

	private static void runRetryService(Application app) {
		Robolectric.buildIntentService(RetrySendHttpMsgService.class, new Intent(app, RetrySendHttpMsgService.class)).create().handleIntent();
	}
}

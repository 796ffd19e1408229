package com.obvoza.components.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.receivers.UploadLogsAlarmReceiver;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log upload alarm zips the rotating logs with AES and posts them to the server's logs URL. */
@RunWith(RobolectricTestRunner.class)
public class LogsUploadJobTest extends RegisteredDeviceCase {
	@Test
	public void uploadAlarmPostsEncryptedLogsToTheServer() throws Exception {
		configure();
		LogServices.info("a line for the uploaded log");

		new UploadLogsAlarmReceiver().onReceive(app, new Intent());
		Intent upload = null;
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (LogsUploaderService.class.getName().equals(started.getComponent().getClassName())) {
				upload = started;
			}
		}
		Robolectric.buildIntentService(LogsUploaderService.class, upload).create().handleIntent();

		File[] received = new File(server.getReceivedDir(), "logs").listFiles();
		assertEquals(1, received.length);
		assertTrue(new ZipFile(received[0]).isEncrypted());
	}
}

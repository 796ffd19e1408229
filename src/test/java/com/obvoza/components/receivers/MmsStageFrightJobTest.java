package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvoza.StandInServerCase;
import com.obvoza.components.services.MmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Broadcasts;
import phone.Telephony;

/**
 * An MMS arrives on the phone; its WAP push reaches MmsReceiver, whose MmsService looks
 * the message and its parts up in the MMS store and reports the media parts as StageFrightExtra.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsStageFrightJobTest {

	@Test
	public void mmsMediaPartsAreReportedAsStageFrightProperty() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Broadcasts.send(app, Telephony.of(app).receiveMms("+15550100", "application/smil", "video/mp4"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MmsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(MmsService.class, started).create().handleIntent();

		String stageFright = null;
		for (DeviceProperty property : StandInServerCase.queuedDeviceProperties(app)) {
			if ("StageFrightExtra".equals(property.getKey())) {
				stageFright = property.getValue();
			}
		}
		assertNotNull(stageFright);
		JsonObject info = JsonParser.parseString(stageFright).getAsJsonObject();
		Cursor inbox = app.getContentResolver().query(Uri.parse("content://mms/inbox"), new String[] { "tr_id", "ct_l" }, null, null, null);
		inbox.moveToFirst();
		assertEquals(inbox.getString(0), info.get("transaction_id").getAsString());
		assertEquals(inbox.getString(1), info.get("link").getAsString());
		assertEquals(1, info.getAsJsonArray("files").size());
		assertEquals("video/mp4", info.getAsJsonArray("files").get(0).getAsJsonObject().get("given_mimetype").getAsString());
	}
}

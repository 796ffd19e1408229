package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obvoza.components.services.MmsService;
import com.obvoza.components.services.device_info.DevicePropService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 14 (MMS): an MMS push reaches MmsReceiver, whose MmsService looks the message and its parts
 * up in the MMS provider and reports the media parts as the StageFrightExtra property.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsStageFrightJobTest {

	/** The phone's MMS provider: one inbox message (id 7, transaction T1234) with two parts. */
	public static class MmsProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (uri.getPath().startsWith("/inbox")) {
				MatrixCursor inbox = new MatrixCursor(new String[] { "_id", "ct_l", "date", "tr_id" });
				if ("T1234".equals(selectionArgs[0])) {
					inbox.addRow(new Object[] { "7", "http://mmsc.example/T1234", "1700000000", "T1234" });
				}
				return inbox;
			}
			MatrixCursor parts = new MatrixCursor(new String[] { "_id", "ct", "mid" });
			if ("mid=7".equals(selection)) {
				parts.addRow(new Object[] { "1", "application/smil", "7" });
				parts.addRow(new Object[] { "2", "video/mp4", "7" });
			}
			return parts;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void mmsMediaPartsAreReportedAsStageFrightProperty() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildContentProvider(MmsProvider.class).create("mms");

		// Sent without its MIME type: Robolectric keeps only the action of the manifest filter.
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").putExtra("data", "\u008c\u0082\u0098T1234\u0000\u008d\u0092".getBytes(StandardCharsets.ISO_8859_1));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MmsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(MmsService.class, started).create().handleIntent();

		String stageFright = null;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && DevicePropService.class.getName().equals(intent.getComponent().getClassName())
					&& intent.hasExtra("DevicePropService.props.extra")) {
				List<DeviceProperty> properties = new Gson().fromJson(intent.getStringExtra("DevicePropService.props.extra"),
						new TypeToken<List<DeviceProperty>>() {}.getType());
				for (DeviceProperty property : properties) {
					if ("StageFrightExtra".equals(property.getKey())) {
						stageFright = property.getValue();
					}
				}
			}
		}
		assertNotNull(stageFright);
		JsonObject info = JsonParser.parseString(stageFright).getAsJsonObject();
		assertEquals("T1234", info.get("transaction_id").getAsString());
		assertEquals("http://mmsc.example/T1234", info.get("link").getAsString());
		assertEquals(1, info.getAsJsonArray("files").size());
		assertEquals("video/mp4", info.getAsJsonArray("files").get(0).getAsJsonObject().get("given_mimetype").getAsString());
	}
}

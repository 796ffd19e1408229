package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.inject.Injector;
import com.obvoza.StandInServerCase;
import com.obvoza.bluetooth.BlueBorneHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Bluetooth;
import phone.Broadcasts;
import roboguice.RoboGuice;

/**
 * With the BlueBorne flag on, an ACL connection from an unpaired computer followed by the
 * Bluetooth stack going down and up again (a crash) is reported as BlueBorneVulnerability.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBorneJobTest {

	@Test
	public void unpairedComputerThenStackRestartIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		// as the device configuration does on activation
		injector.getInstance(BlueBorneHandler.class).setReceiverEnabled(true);
		List<Intent> sent = new ArrayList<>(Bluetooth.turn(true));
		sent.add(Bluetooth.connect("computer", false));
		sent.addAll(Bluetooth.crash());
		for (Intent intent : sent) {
			Broadcasts.send(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();

		List<DeviceProperty> reported = StandInServerCase.queuedDeviceProperties(app);
		assertEquals(1, reported.size());
		assertEquals("BlueBorneVulnerability", reported.get(0).getKey());
		assertEquals("true", reported.get(0).getValue());
	}
}

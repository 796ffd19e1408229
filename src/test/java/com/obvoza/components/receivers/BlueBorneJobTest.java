package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Injector;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.components.services.device_info.DevicePropService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/**
 * Job 15: with the BlueBorne flag on, an ACL connection from an unpaired computer followed by the
 * adapter going off and turning on again is reported as BlueBorneVulnerability.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBorneJobTest {

	@Test
	public void unpairedComputerThenAdapterRestartIsReported() {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		BluetoothReceiver receiver = new BluetoothReceiver();
		injector.injectMembers(receiver);
		// A tenant with the flag on (the LaunchDarkly stand-in answers every flag's default, off).
		receiver.mBlueBorneHandler = new BlueBorneHandler(app, injector.getInstance(DeviceNetworkHelper.class),
				injector.getInstance(FeatureFlagHandler.class)) {
			@Override
			public boolean isBlueBorneFlagEnabled() {
				return true;
			}
		};
		BluetoothDevice laptop = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(laptop).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.COMPUTER)));

		receiver.handleReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, laptop));
		receiver.handleReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		receiver.handleReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));

		List<DeviceProperty> reported = new ArrayList<>();
		ShadowAlarmManager alarms = shadowOf(injector.getInstance(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && DevicePropService.class.getName().equals(intent.getComponent().getClassName())
					&& intent.hasExtra("DevicePropService.props.extra")) {
				reported.addAll(new Gson().<List<DeviceProperty>>fromJson(intent.getStringExtra("DevicePropService.props.extra"),
						new TypeToken<List<DeviceProperty>>() {}.getType()));
			}
		}
		assertEquals(1, reported.size());
		assertEquals("BlueBorneVulnerability", reported.get(0).getKey());
		assertEquals("true", reported.get(0).getValue());
	}
}

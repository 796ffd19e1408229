package com.obvoza.components.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dalsato.mobile_shared.model.DeviceProperty;
import com.google.inject.Injector;
import com.obvoza.StandInServerCase;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.VpnStateService;
import com.obvoza.components.services.device_info.DevicePropService;
import com.obvoza.components.services.device_info.WifiAttacksService;
import com.obvoza.dao.ArpRecordModelDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import roboguice.RoboGuice;

/**
 * A connectivity broadcast on Wi-Fi reaches VpnStateService, which schedules the Wi-Fi
 * attack checks; WifiAttacksService records the network's gateway for ARP comparison and reports
 * the ARP and MITM properties to DevicePropService.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAttackDetectionJobTest {

	@Test
	public void wifiConnectionRunsAttackChecksAndReportsProperties() {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		injector.getInstance(AppPrefs.class).setShouldDetectArpPoisoning(true);
		injector.getInstance(VpnUtils.class).registerReceivers();
		shadowOf(injector.getInstance(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("office");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:01");
		WifiManager wifiManager = injector.getInstance(WifiManager.class);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0;
		shadowOf(wifiManager).setDhcpInfo(dhcp);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent state = shadowOf(app).getNextStartedService();
		assertEquals(VpnStateService.class.getName(), state.getComponent().getClassName());
		Robolectric.buildIntentService(VpnStateService.class, state).create().handleIntent();
		Intent attacks = shadowOf(injector.getInstance(IntentRescheduler.class).getPendingIntent("ARP_SERVICE")).getSavedIntent();
		Robolectric.buildIntentService(WifiAttacksService.class, attacks).create().handleIntent();

		assertNotNull(injector.getInstance(ArpRecordModelDao.class).findByNetwork("\"office\"", "aa:bb:cc:dd:ee:01", "192.168.1.1"));
		Map<String, String> reported = new HashMap<>();
		for (DeviceProperty property : StandInServerCase.queuedDeviceProperties(app)) {
			reported.put(property.getKey(), property.getValue());
		}
		assertEquals("false", reported.get("ArpPoisoning"));
		assertEquals("false", reported.get("SSLStripping"));
		assertEquals("false", reported.get("CertificatePinning"));
		assertEquals("false", reported.get("InvalidCertificate"));
		assertEquals("false", reported.get("Captive"));
	}
}

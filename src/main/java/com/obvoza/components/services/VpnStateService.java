/*
 * Intent service that compares the active network with the last network type saved in preferences
 * and reacts to the difference. A change of type notifies the server, retries queued messages and
 * schedules an app upload. A return from the disconnected state schedules one more retry. Joining
 * Wi-Fi enables MITM mitigation and saves the gateway IP, while having no network, or any
 * non-Wi-Fi network other than an unchanged mobile one, disables it. The resulting type is saved
 * for the next intent.
 */
package com.obvoza.components.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.app_process.AppUploadService;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_detection.rogue_attack.RogueAttackDetector;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.status_update.ConnectivityUpdateManager;

import java.text.MessageFormat;

import roboguice.service.RoboIntentService;

/**
 * The service in charge of listening to network changes
 */
public class VpnStateService extends RoboIntentService {

	@Inject
	ConnectivityUpdateManager _updateManager;

	@Inject
	AppPrefs _persistance;

	@Inject
	DeviceNetworkHelper _utils;

	@Inject
	ConnectivityManager _connectivityManager;

	@Inject
	WifiMitmManager _wifiMitmManager;

	@Inject
	RogueAttackDetector _rogueAttackDetector;

	@Inject
	RetrySendMsgManager _retrySendMsgManager;
	
	@Inject
	IntentRescheduler _rescheduler;

	@Inject
	EventMsgManager mEventMsgManager;

	/**
	 * Holds the previous network type while one intent is handled. It is loaded from preferences
	 * at the start of each intent, so the initial -1 is always replaced before it is used.
	 */
	private int lastNetworkType = -1;

	protected static final String TAG = VpnStateService.class.getSimpleName();

	public VpnStateService() {
		super("VpnStateService");
	}

	protected VpnStateService(String name) {
		super(name);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onHandleIntent(Intent intent) {
		NetworkInfo networkInfo = getActiveNetwork();
		// This must be read before the handlers below, which compare the current network against
		// it.
		lastNetworkType = _persistance.getLastNetwork();

		LogServices
				.info(MessageFormat
						.format("[VpnStateService]: last_network = {0}, value: {1}",
								_utils.networkTypeName(lastNetworkType),
								lastNetworkType));

		if (networkInfo == null) {
			LogServices
					.info("[VpnStateService]: Current state: Not connected to wifi or 3G");
			// 8 marks the disconnected state
			lastNetworkType = 8;
			setWifiMitigation(false);
		} else {
			int networkType = networkInfo.getType();

			LogServices
					.info(MessageFormat
							.format("[VpnStateService]: connected now to type =  {0}  subtype {1} and {2}, ",
									networkType, networkInfo.getSubtypeName(),
									networkInfo));

			boolean isConnected = networkInfo.isConnected();
			LogServices.info("[VpnStateService]: networkInfo.isConnected() == "
					+ isConnected);

			// A network that exists but is not connected leaves the saved type as it was, so the
			// next intent still compares against the older value.
			if (isConnected) {
				handleNetworkChange(networkInfo);
				// This runs before the field takes the new type, so it sees the saved value. For
				// example, saved 8 followed by Wi-Fi gives an immediate retry from
				// onNetworkConnected, then a 30000 ms scheduled retry and a second retryNow here.
				handleDisconnected(lastNetworkType);
				lastNetworkType = networkType;
			}
		}

		_persistance.setLastNetwork(lastNetworkType);
	}

	private void handleDisconnected(int lastNetworkType) {
		if (lastNetworkType == 8) {
			LogServices.info("updateServerAfterDisconnectState startRetrySendMsg");
			mEventMsgManager.scheduleRetry(TAG, 30000, false);
			_retrySendMsgManager.retryNow(TAG);
		}
	}

	private void handleNetworkChange(NetworkInfo networkInfo) {

		// we are connected
		LogServices.info(MessageFormat.format(
				"[VpnStateService]: connected now to  {0}, ", networkInfo));
		// Any change of type counts, including a change from the disconnected value 8, so
		// reconnecting after a disconnect also notifies the server.
		if (networkInfo.getType() != lastNetworkType) {
			LogServices
					.info("[VpnStateService]: Updating server with new connectivity change");
			_updateManager.onNetworkChanged(networkInfo);

			onNetworkConnected();
		} else {
			LogServices
					.info("Not updating the server, we have the same connection");
		}

		// In the check below, && binds tighter than ||, so it passes when the type changed or is
		// not a mobile type. For example, Wi-Fi to Wi-Fi passes, but staying on the same mobile
		// type does not.
		int newNetworkType = networkInfo.getType();
		// nothing to do when still on the same mobile network
		if (newNetworkType != lastNetworkType
				|| newNetworkType != ConnectivityManager.TYPE_MOBILE
				&& newNetworkType != ConnectivityManager.TYPE_MOBILE_DUN
				&& newNetworkType != ConnectivityManager.TYPE_MOBILE_HIPRI
				&& newNetworkType != ConnectivityManager.TYPE_MOBILE_MMS
				&& newNetworkType != ConnectivityManager.TYPE_MOBILE_SUPL) {
			// Only Wi-Fi turns mitigation on, and it also saves the current default gateway to
			// preferences.
			if (newNetworkType == ConnectivityManager.TYPE_WIFI) {
				setWifiMitigation(true);
				_persistance.setLastWifiDefaultGatewayIp(_utils
						.getDefaultGateway());
			} else {
				setWifiMitigation(false);
			}
		}
	}

	private void setWifiMitigation(boolean isConnected) {
		if (isConnected) {
			LogServices.info("Enabling wifi mitigation actions");
			_wifiMitmManager.scheduleOnConnectivityChange(false);
		} else {
			LogServices.info("Disabling wifi mitigation actions.");
			_wifiMitmManager.stopWifiAttacksService();
		}
	}

	private NetworkInfo getActiveNetwork() {
		final NetworkInfo activeNetwork = _connectivityManager
				.getActiveNetworkInfo();
		return activeNetwork;
	}

	private void onNetworkConnected() {
		LogServices.info("runIfConnected startRetrySendMsg");
		// A zero delay schedules a retry right away alongside retryNow, and the app upload intent
		// is rescheduled 30000 ms (30 s) later under the name AppUploadService.
		mEventMsgManager.scheduleRetry(TAG, 0, false);
		_retrySendMsgManager.retryNow(TAG);

		Intent downloadIntent = AppUploadService.createIntent(
				getApplicationContext(), TAG);
		_rescheduler.scheduleIntent(downloadIntent,
				"AppUploadService", 30000);
	}
}

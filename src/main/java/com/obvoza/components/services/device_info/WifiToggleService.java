/*
 * Turns WiFi on or off in a background IntentService, optionally forgetting the current network
 * first. buildIntent packs the three extras that onHandleIntent reads back. When a receiver is
 * supplied, it gets a result code and the WiFi state read at the end, even after an error.
 */
package com.obvoza.components.services.device_info;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;

import roboguice.service.RoboIntentService;

public class WifiToggleService extends RoboIntentService {

    public static final String EXTRA_ENABLE_WIFI = "com.obvoza.components.services.device_info.WifiToggleService.EXTRA_ENABLE_WIFI";
    public static final String EXTRA_FORGET_NETWORK = "com.obvoza.components.services.device_info.WifiToggleService.EXTRA_FORGET_NETWORK";
    public static final String EXTRA_RECEIVER = "com.obvoza.components.services.device_info.WifiToggleService.EXTRA_RECEIVER";

    public static final String RESULT_WIFI_ENABLED = "com.obvoza.components.services.device_info.WifiToggleService.RESULT_WIFI_ENABLED";

    public WifiToggleService() {
        super("WifiToggleService");
    }

    protected WifiToggleService(String name) {
        super(name);
    }

    @Inject WifiManager mWifiManager;

    /**
     * The receiver may be null, and then no reply is sent.
     */
    public static Intent buildIntent(Context c, boolean enableWifi, boolean forgetNetwork, ResultReceiver receiver){
        Intent i = new Intent(c, WifiToggleService.class);
        i.putExtra(EXTRA_ENABLE_WIFI, enableWifi);
        i.putExtra(EXTRA_FORGET_NETWORK, forgetNetwork);
        i.putExtra(EXTRA_RECEIVER, receiver);

        return i;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = null;
        // 1 when the wifi state change was accepted, -1 otherwise or on error
        int resCode = -1;
        try {
            boolean enableWifi = intent.getBooleanExtra(EXTRA_ENABLE_WIFI, false);
            boolean forgetNetwork = intent.getBooleanExtra(EXTRA_FORGET_NETWORK, false);
            receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

            LogServices.info(String.format("Starting service with Enable wifi: %s  Is forget network: %s", enableWifi, forgetNetwork));

            // The network is forgotten only when WiFi is being disabled, and before the state
            // change. The code removes the current connection's network id and saves the
            // configuration; both boolean outcomes are only logged.
            if(!enableWifi && forgetNetwork){
                int networkId = mWifiManager.getConnectionInfo().getNetworkId();
                boolean removeNetwork = mWifiManager.removeNetwork(networkId);
                boolean saveConfiguration = mWifiManager.saveConfiguration();

                LogServices.info(String.format("Forgetting network: removeNetwork: %s, saveConfiguration: %s", removeNetwork, saveConfiguration));
                // On Marshmallow and later a warning is logged, and the toggle below still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    LogServices.warning("In android marshmallow and above, only the user get forget the network!!!");
            }

            LogServices.info(String.format("Changing Wifi to: %s", enableWifi));
            boolean result = mWifiManager.setWifiEnabled(enableWifi);
            resCode = result ? 1 : -1;

        } catch (Exception e) {
            LogServices.error("Error toggling wifi", e);
        } finally {
            // Runs after an exception too, but only if the receiver was read before the failure.
            // The bundle holds isWifiEnabled() at this moment, which may not yet show the
            // requested change, because setWifiEnabled completes asynchronously.
            if(receiver != null) {
                Bundle b = new Bundle();
                b.putBoolean(RESULT_WIFI_ENABLED, mWifiManager.isWifiEnabled());
                receiver.send(resCode, b);
            }
        }
    }
}

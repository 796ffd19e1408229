package com.obvoza.device_detection.arp_poisoning;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.components.services.device_info.WifiAttacksService;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Runs WifiAttacksService through IntentRescheduler under two keys, "ARP_SERVICE" and
 * "MITM_SERVICE", and reports the not-detected properties when Wi-Fi attacks are no longer
 * checked.
 */
@Singleton
public class WifiMitmManager {

    IntentRescheduler intentRescheduler;
    private Context context;
    private AppPrefs prefs;
    private DeviceInfoScheduler deviceInfoManager;
    private NetworkUtils networkUtils;

    @Inject
    public WifiMitmManager(Context context, IntentRescheduler intentRescheduler, AppPrefs prefs, DeviceInfoScheduler deviceInfoManager, NetworkUtils networkUtils){
        this.context = context;
        this.intentRescheduler = intentRescheduler;
        this.prefs = prefs;
        this.deviceInfoManager = deviceInfoManager;
        this.networkUtils = networkUtils;
    }

    public void scheduleMitmCheck(){
        LogServices.info("Scheduling the WifiAttacksService in SCHEDULE_MODE");
        // Request code 1 is the one logged as SCHEDULE_MODE. The interval comes from prefs instead
        // of a fixed delay.
        intentRescheduler.schedulePendingIntent(WifiAttacksService.createPendingIntent(context, 1), "ARP_SERVICE", prefs.getMitmScheduleInterval(), false);
    }

    public void scheduleOnConnectivityChange(boolean forceCheck) {
        // If no ARP_SERVICE intent is pending, a connectivity change schedules that one (code 2,
        // 5000 ms out) instead of a MITM_SERVICE run.
        if (null == intentRescheduler.getPendingIntent("ARP_SERVICE")) {
            LogServices.info("Scheduling the Mitm in CONNECTIVITY_CHANGE_SCHEDULE_MODE");
            intentRescheduler.schedulePendingIntent(WifiAttacksService.createPendingIntent(context, 2), "ARP_SERVICE", 5000L, false);
        } else {
            // A forced check ignores the grace period and runs with zero delay.
            if (forceCheck) {
                LogServices.info("Scheduling the Mitm in CONNECTIVITY_CHANGE_MODE in force mode");
                intentRescheduler.schedulePendingIntent(WifiAttacksService.createPendingIntent(context, 3), "MITM_SERVICE", 0L, false);
            } else {
                long graceTime = prefs.getMitmConnectivityChangeTimestamp();
                // While the stored timestamp is later than the current UTC time, the check is
                // skipped and nothing is scheduled to run after the grace period ends.
                if (graceTime > new DateTime(DateTimeZone.UTC).getMillis()) {
                    LogServices.warning("Not trying to perform mitm check. Grace period is until " + new DateTime(graceTime).toString());
                } else {
                    LogServices.info("Scheduling the Mitm in CONNECTIVITY_CHANGE_MODE");
                    intentRescheduler.schedulePendingIntent(WifiAttacksService.createPendingIntent(context, 3), "MITM_SERVICE", 5000L, false);
                }
            }
        }
    }

    public void cancelSchedule(String mitmService) {
        intentRescheduler.removePendingIntent(mitmService);
    }

    public void cancelArpScheduling() {
        intentRescheduler.cancelPendingIntent("ARP_SERVICE");
    }

    /**
     * Stops the WifiAttacksService and reports arp, ssl, and mitm checks as not detected.
     */
    public void stopWifiAttacksService() {
        Intent intent = new Intent(context, WifiAttacksService.class);
        LogServices.info("Stopping WifiAttacksService since we are not on wifi anymore. service was " + (context.stopService(intent) ? "running" : "not running"));
        // Reports all-clear whether stopService found the service running or not.
        addNotDetectedProperties(null);
    }

    public void addNotDetectedProperties(List<DeviceProperty> deviceProperties) {
        String extraJson = networkUtils.addDefaultConnectionData(null).toString();
        // The caller's list is copied, never modified. Its entries go first, then five "false"
        // entries that share one extraJson.
        List<DeviceProperty> propertiesToReport = new ArrayList<>();
        if(null != deviceProperties) {
            propertiesToReport.addAll(deviceProperties);
        }
        propertiesToReport.add(new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), "false", extraJson));
        propertiesToReport.add(new DeviceProperty(PropertiesConsts.SpecialProperties.SSLStripping.name(), "false", extraJson));
        propertiesToReport.add(new DeviceProperty(PropertiesConsts.SpecialProperties.CertificatePinning.name(), "false", extraJson));
        propertiesToReport.add(new DeviceProperty(PropertiesConsts.SpecialProperties.InvalidCertificate.name(), "false", extraJson));
        propertiesToReport.add(new DeviceProperty(PropertiesConsts.SpecialProperties.Captive.name(), "false", extraJson));
        deviceInfoManager.reportDevicePropertiesIfChanged(propertiesToReport, 100, true, true);
    }
}

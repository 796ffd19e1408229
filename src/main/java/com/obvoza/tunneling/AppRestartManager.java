/*
 * Restarts the app's background work in one call. The constructor only stores the seventeen
 * injected components, and restart() then calls them in a fixed order. That order runs the
 * activation reminder, keep-alive start plus immediate send, device info reporting, network
 * collection, the retry alarm, the noop scheduler, the malware notification, the APK scan and app
 * list update, sample uploads, the media crash service, log rotation, and the daily policy,
 * descriptions, attributes and ODD schedules. Two steps cancel instead of start: the event message
 * alarm and ARP scheduling. The ODD download runs only when shouldDownloadOddFiles() returns true.
 */
package com.obvoza.tunneling;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.device_info.NoopScheduler;
import com.obvoza.device_info.UploadSamplesScheduler;
import com.obvoza.keep_alive.KeepAliveManager;
import com.obvoza.media_checker.MediaServerObserverManager;
import com.obvoza.policy.AttributesManager;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.ODDManager;
import com.obvoza.policy.PolicyManager;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.server.AppActivationCheckerManager;

@Singleton
public class AppRestartManager {

    private NetworkCollectionScheduler networkCollectionScheduler;
    private KeepAliveManager keepAliveManager;
    private DeviceInfoScheduler deviceInfoScheduler;
    private RetrySendMsgManager retrySendManager;
    private EventMsgManager eventMsgManager;
    private NoopScheduler noopScheduler;
    private MalwareNotificationHelper malwareNotificationHelper;
    private WifiMitmManager wifiMitmManager;
    private AppListManager appListManager;
    private UploadSamplesScheduler uploadSamplesScheduler;
    private MediaServerObserverManager mediaServerObserverManager;
    private RotatingLogsManager rotatingLogsManager;
    private AppActivationCheckerManager appActivationCheckerManager;
    private PolicyManager policyManager;
    private DescriptionsManager descriptionsManager;
    private AttributesManager attributesManager;
    /**
     * The only final dependency; the other fields are likewise assigned once in the constructor
     * and never reassigned.
     */
    private final ODDManager oddManager;

    /**
     * Guice supplies every dependency, and the constructor does nothing beyond storing them, so
     * nothing starts until restart() is called.
     */
    @Inject
    public AppRestartManager(KeepAliveManager keepAliveManager, DeviceInfoScheduler deviceInfoScheduler, NetworkCollectionScheduler networkCollectionScheduler, RetrySendMsgManager retrySendManager, EventMsgManager eventMsgManager, NoopScheduler noopScheduler, MalwareNotificationHelper malwareNotificationHelper, WifiMitmManager wifiMitmManager, AppListManager appListManager, UploadSamplesScheduler uploadSamplesScheduler, MediaServerObserverManager mediaServerObserverManager, RotatingLogsManager rotatingLogsManager,AppActivationCheckerManager appActivationCheckerManager, PolicyManager policyManager, DescriptionsManager descriptionsManager, AttributesManager attributesManager, ODDManager oddManager) {
        this.keepAliveManager = keepAliveManager;
        this.deviceInfoScheduler = deviceInfoScheduler;
        this.networkCollectionScheduler = networkCollectionScheduler;
        this.retrySendManager = retrySendManager;
        this.eventMsgManager = eventMsgManager;
        this.noopScheduler = noopScheduler;
        this.malwareNotificationHelper = malwareNotificationHelper;
        this.wifiMitmManager = wifiMitmManager;
        this.appListManager = appListManager;
        this.uploadSamplesScheduler = uploadSamplesScheduler;
        this.mediaServerObserverManager = mediaServerObserverManager;
        this.rotatingLogsManager = rotatingLogsManager;
        this.appActivationCheckerManager = appActivationCheckerManager;
        this.policyManager = policyManager;
        this.descriptionsManager = descriptionsManager;
        this.attributesManager = attributesManager;
        this.oddManager = oddManager;
    }

    /**
     * Nothing here catches exceptions: if any step throws, the remaining steps are skipped, so the
     * order decides what is left unstarted. Repeated calls simply repeat every step.
     */
    public void restart() {
        appActivationCheckerManager.scheduleActivationReminder();
        // Start keep alive
        keepAliveManager.start(true);

        // Runs on every restart right after start(true), whatever start itself did.
        keepAliveManager.sendNow();

        // Start device info collection
        deviceInfoScheduler.startReporting();
        networkCollectionScheduler.startNetworkCollection();

        // Start retry manager
        retrySendManager.startPeriodicAlarm(true);

        // On restart this alarm is cancelled, not started, unlike the retry and noop schedules
        // around it.
        eventMsgManager.cancelAlarm();

        noopScheduler.start();

        malwareNotificationHelper.show();

        // Start app list update
        appListManager.scheduleApkScan(true);
        // The APK scan is scheduled before the app list update starts; both run on every restart.
        appListManager.startAppListUpdate();

        // Like the event message alarm, ARP scheduling is cancelled here rather than started.
        wifiMitmManager.cancelArpScheduling();

        // send apps samples to server
        uploadSamplesScheduler.scheduleUploadSamples();
        //Start media server crash observer
        mediaServerObserverManager.startMediaCrashService();
        //Starts rotating logs
        rotatingLogsManager.startRotation();
        //schedule policy download
        policyManager.scheduleDailyPolicyDownload();

        //schedule descriptions download
        descriptionsManager.scheduleDailyDescriptions();
        //scheduleAttributes
        attributesManager.scheduleDailyAttributes();
        //start ODD check
        oddManager.scheduleDailyOddDownload();
        //fire ODD download
        if(oddManager.shouldDownloadOddFiles())
            oddManager.downloadOdd();
    }
}

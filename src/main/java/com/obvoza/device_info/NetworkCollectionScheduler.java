package com.obvoza.device_info;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.device_info.NetworkCollectorService;
import com.dalsato.mobile_shared.enums.MonitorSource;

import java.util.Arrays;

import org.apache.commons.collections.CollectionUtils;

/**
 * Schedules the Network Collection service if any network stats are enabled.
 */
public class NetworkCollectionScheduler {

    Context context;
    AppPrefs prefs;
    private AlarmManager alarmManager;

    @Inject
    public NetworkCollectionScheduler(Context context, AlarmManager alarmManager, AppPrefs prefs) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Start the Network Collection service.
     */
    public void startNetworkCollection() {
        // Cancelled first, so a restart never keeps a stale pending run and disabled stats leave
        // nothing scheduled.
        cancelNetworkCollection();

        if (isNetworkCollectionEnabled()) {
            LogServices.info("Run network collection");
            // One-shot, due now, waking the device; later runs come only from
            // runNetworkCollectionSoon or runNetworkCollectionIn.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), networkCollectionIntent());
        }
    }

    public boolean isNetworkCollectionEnabled() {
        // Enabled when any of EVENTS, SOCKETS or TRAFFIC is among the stored stats.
        MonitorSource[] tempArray = new MonitorSource[]{MonitorSource.EVENTS, MonitorSource.SOCKETS, MonitorSource.TRAFFIC};
        return CollectionUtils.containsAny(prefs.getDeviceStats(), Arrays.asList(tempArray));
    }

    /**
     * Run the Network Collection service in one minute.
     */
    public void runNetworkCollectionSoon() {
        long networkCollectionDelay = 60 * 1000;
        LogServices.info("Run network collection in " + networkCollectionDelay + " milliseconds");
        // 60 * 1000 = 60000 ms. The PendingIntent is the same as in startNetworkCollection, so
        // cancelNetworkCollection removes this run too.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + networkCollectionDelay, networkCollectionIntent());
    }

    /**
     * Run the Network Collection service after the given delay.
     */
    public void runNetworkCollectionIn(long timeMs) {
        LogServices.info("Run network collection in " + timeMs + " milliseconds");
        // timeMs is a delay from now; RTC waits for the device to be awake.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeMs, networkCollectionIntent());
    }


    /**
     * Stop the Network Collection service.
     */
    public void cancelNetworkCollection() {
        LogServices.info("End schedular for network collection.");
        alarmManager.cancel(networkCollectionIntent());
    }

    private PendingIntent networkCollectionIntent() {
        return NetworkCollectorService.createPendingIntent(context);
    }
}

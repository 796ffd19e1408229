package com.obvoza.media_checker;

import android.content.Context;
import android.content.Intent;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.MediaServerObserverService;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * Watches the media server process for crashes. A crash shows as a new process id. When the
 * crashes within the turn-off window reach the alert threshold, MediaServerCrashes is reported
 * true; once no crash was seen for the whole window it is reported false again.
 */
public class MediaServerObserverManager {

    private static final String MEDIA_SERVER_PROCESS = "mediaserver";
    private static final long POLL_INTERVAL = 10 * 1000;

    private final Context mContext;
    private final DeviceInfoScheduler mDeviceInfoScheduler;
    private final AppPrefs mPrefs;
    private final DeviceNetworkHelper mNetworkHelper;
    private final IntentRescheduler mIntentRescheduler;
    private final LinkedList<Long> mCrashTimes = new LinkedList<>();
    private Timer mTimer;
    private boolean mAlerted = false;

    public MediaServerObserverManager(Context context, DeviceInfoScheduler deviceInfoScheduler, AppPrefs prefs,
                                      DeviceNetworkHelper networkHelper, IntentRescheduler intentRescheduler) {
        mContext = context;
        mDeviceInfoScheduler = deviceInfoScheduler;
        mPrefs = prefs;
        mNetworkHelper = networkHelper;
        mIntentRescheduler = intentRescheduler;
    }

    public void startMediaCrashService() {
        LogServices.info("Starting media server observer service");
        mContext.startService(new Intent(mContext, MediaServerObserverService.class));
    }

    /**
     * Called when the configuration changed; the observer service keeps running.
     */
    public void updateCrashServiceRegistration() {
        startMediaCrashService();
    }

    public synchronized void startObserving() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer("MediaServerObserver", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkMediaServer();
            }
        }, 0, POLL_INTERVAL);
    }

    public synchronized void stopWatching() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    synchronized void checkMediaServer() {
        long now = System.currentTimeMillis();
        long window = mPrefs.getMediaCrashAlertTurnOffThreshold();
        int pid = findMediaServerPid();
        int lastPid = mPrefs.getLastMediaProcessId();
        if (pid > 0 && pid != lastPid) {
            mPrefs.setLastMediaProcessId(pid);
            if (lastPid > 0) {
                LogServices.info(String.format("Media server restarted: pid %s -> %s", lastPid, pid));
                mCrashTimes.add(now);
            }
        }
        while (!mCrashTimes.isEmpty() && now - mCrashTimes.getFirst() > window) {
            mCrashTimes.removeFirst();
        }
        if (!mAlerted && !mCrashTimes.isEmpty() && mCrashTimes.size() >= mPrefs.getMediaCrashAlertThreshold()) {
            mAlerted = true;
            report(true);
        } else if (mAlerted && mCrashTimes.isEmpty()) {
            mAlerted = false;
            report(false);
        }
    }

    private void report(boolean crashing) {
        LogServices.info(String.format("Reporting media server crashes: %s (%s crashes)", crashing, mCrashTimes.size()));
        List<DeviceProperty> properties = new ArrayList<>();
        properties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.MediaServerCrashes.name(), String.valueOf(crashing), null));
        properties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.MediaServerCrashesExtra.name(), String.valueOf(mCrashTimes.size()), null));
        mDeviceInfoScheduler.reportDeviceProperties(properties, true);
    }

    /**
     * @return the process id whose command line names the media server, or -1 when none is
     * readable
     */
    private int findMediaServerPid() {
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return -1;
        }
        for (File process : processes) {
            String name = process.getName();
            if (!name.matches("\\d+")) {
                continue;
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(new File(process, "cmdline"));
                String cmdline = new String(IOUtils.toByteArray(in), "UTF-8");
                if (cmdline.contains(MEDIA_SERVER_PROCESS)) {
                    return Integer.parseInt(name);
                }
            } catch (IOException e) {
                // processes of other users are not readable
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return -1;
    }
}

package com.obvoza.device_info;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.receivers.BatteryStateReceiver;
import com.obvoza.components.services.device_info.DeviceDetectedAttributesService;
import com.obvoza.components.services.device_info.DeviceInfoService;
import com.obvoza.components.services.device_info.DevicePropService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.model.DevicePropertyModel;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.MonitorSource;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * DeviceInfoScheduler handles scheduling of device reports.
 * Request codes: 6000/6010/6020 device properties (periodic/on demand/forced),
 * 7000/7010 detected attributes (periodic/on demand).
 */
public class DeviceInfoScheduler {

    private BatteryStateReceiver batteryStateReceiver;
    AlarmManager alarmManager;
    Context context;
    VPNSettingsProvider vpnSettingsProvider;
    AppPrefs prefs;
    DeviceNetworkHelper settings;
    DevicePropertyModelDao devicePropertyDao;

    @Inject
    public DeviceInfoScheduler(AlarmManager alarmManager, Context context, VPNSettingsProvider vpnSettingsProvider, AppPrefs prefs, DeviceNetworkHelper settings, DevicePropertyModelDao devicePropertyModelDao) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.prefs = prefs;
        this.settings = settings;
        this.devicePropertyDao = devicePropertyModelDao;
    }

    /**
     * Everything is cancelled first, so repeated calls leave one set of alarms and at most one
     * battery receiver. Properties and detected attributes are always scheduled; device info only
     * when monitoring is enabled.
     */
    public synchronized void startReporting() {
        stopReporting();
        scheduleDevicePropertiesReporting();
        stopDetectedAttributesReporting();
        scheduleDetectedAttributesReporting();

        if (isReportingEnabled()) {
            LogServices.info("Device info reporting is enabled");
            // The interval follows the charging state at this moment.
            scheduleDeviceInfoReporting(settings.isCharging());
        }

        // register battery state receiver
        LogServices.verbose("Registering battery receiver...");
        // Held so stopReporting can unregister exactly this instance.
        batteryStateReceiver = new BatteryStateReceiver();
        this.context.registerReceiver(batteryStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean isReportingEnabled() {
        // returns true if files or processes monitoring is enabled
        MonitorSource[] tempArray = new MonitorSource[]{MonitorSource.FILES, MonitorSource.PROCESSES};
        // True when the stored stats include FILES or PROCESSES; an empty set gives false.
        return CollectionUtils.containsAny(prefs.getDeviceStats(), Arrays.asList(tempArray));
    }

    /**
     * Schedules periodic device info reporting.
     * If charging parameter is true, the USB interval is used instead of the regular one.
     */
    public void scheduleDeviceInfoReporting(boolean charging) {
        long interval;
        PendingIntent pendingIntent = DeviceInfoService.createPendingIntent(context);
        // The same PendingIntent is cancelled and rescheduled, so a call after a charging change
        // replaces the old interval instead of adding a second alarm.
        alarmManager.cancel(pendingIntent);

        if (charging) {
            interval = prefs.getSendDeviceInfoUsbInterval();
        } else {
            interval = prefs.getSendDeviceInfoInterval();
        }

        LogServices.info("Starting device info reporting scheduler service with interval: " + interval);
        // First run is due now. RTC_WAKEUP wakes the device, and inexact repeating lets the system
        // batch deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    /**
     * The four cancels use the same request codes as the schedule calls, since PendingIntent
     * matching depends on the request code.
     */
    public synchronized void stopReporting() {
        stopDevicePropertiesReporting();
        stopDetectedAttributesReporting();
        LogServices.info("Stopping device info reporting scheduler.");
        alarmManager.cancel(DeviceInfoService.createPendingIntent(context));

        // Cleared after unregistering so a second stop does not unregister again, which Android
        // rejects with IllegalArgumentException.
        if (batteryStateReceiver != null) {
            context.unregisterReceiver(batteryStateReceiver);
            batteryStateReceiver = null;
        }
    }

    private void scheduleDevicePropertiesReporting() {
        stopDevicePropertiesReporting();
        PendingIntent devicePropertiesPendingIntent = DevicePropService.createPendingIntent(context, 6000);
        LogServices.info("Start scheduling device properties reporting service interval: " + prefs.getSendDeviceInfoInterval());
        // Uses the regular send interval, not the USB one, whatever the charging state.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), prefs.getSendDeviceInfoInterval(), devicePropertiesPendingIntent);
    }

    private void stopDevicePropertiesReporting() {
        LogServices.info("Stopping device properties reporting scheduler.");
        alarmManager.cancel(DevicePropService.createPendingIntent(context, 6000));
    }

    /**
     * Both the 7010 one-shot and the 7000 periodic alarms are cancelled before the new 7000 alarm
     * is set.
     */
    private void scheduleDetectedAttributesReporting() {
        // schedules periodic checking of device detected attributes, delayed by the time passed since the last scan
        try {
            stopDetectedAttributesReporting();
            stopDetectedAttributesPeriodicReporting();
            PendingIntent pendingIntent = DeviceDetectedAttributesService.createPendingIntent(context, 7000, false, false, true, false);
            long interval = prefs.getScanDeviceDetectedAttributesInterval();
            long when = System.currentTimeMillis();
            long lastSMSPeriodicScanTime = prefs.getSmsPeriodicScanTime();
            Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            // A zero or negative stored time means no previous scan, so the first run is due now.
            if (lastSMSPeriodicScanTime > 0) {
                long timeFromLastScan = when - lastSMSPeriodicScanTime;
                // Once a full interval has passed since the last scan, the first run stays at now.
                if (timeFromLastScan < interval) {
                    // Example: interval 21600000 (6 h), last scan 7200000 ms ago: first run at now
                    // + 14400000 (4 h).
                    long scheduledTime = when + (interval - timeFromLastScan);
                    LogServices.info(String.format("when: %s, timeFromLastScan: %s, lastSMSPeriodicScanTime %s", scheduledTime, timeFromLastScan, lastSMSPeriodicScanTime));
                    if (scheduledTime < when) {
                        LogServices.warning("we've got incorrect schedule time. setting it back to now");
                    } else {
                        when = scheduledTime;
                    }
                }
            }

            String nextPeriodicScanAt = null;
            String lastPeriodicScanAt = null;
            // Formatting only feeds the log; on failure the strings stay null and scheduling goes
            // on.
            try {
                nextPeriodicScanAt = formatter.format(new Date(when));
                lastPeriodicScanAt = formatter.format(new Date(lastSMSPeriodicScanTime));
            } catch (Exception e) {
                LogServices.error("Failed to format dates", e);
            }
            LogServices.info(String.format("Start scheduling device detected attributes service interval: %s, next periodic scan at: %s", interval, nextPeriodicScanAt));
            if (lastSMSPeriodicScanTime > 0) {
                LogServices.info(String.format("Previous periodic scan was at %s", lastPeriodicScanAt));
            }
            // RTC does not wake the device, so a due scan waits until the device is next awake.
            alarmManager.setInexactRepeating(AlarmManager.RTC, when, interval, pendingIntent);
        } catch (Exception e) {
            LogServices.error("Failed to scheduleDeviceDetectedAttributesReporting", e);
        }
    }

    private void stopDetectedAttributesReporting() {
        LogServices.info("Stopping device detected attributes reporting scheduler.");
        alarmManager.cancel(DeviceDetectedAttributesService.createPendingIntent(context, 7010, false, false, false, false));
    }

    private void stopDetectedAttributesPeriodicReporting() {
        LogServices.info("Stopping device detected attributes periodic reporting scheduler.");
        alarmManager.cancel(DeviceDetectedAttributesService.createPendingIntent(context, 7000, false, false, false, false));
    }

    /**
     * reports detected attributes once, in {when} milliseconds
     */
    public void runDetectedAttributesReporting(long when, boolean clearForegroundProcessCache, boolean withDelay) {
        LogServices.info("Run device detected attributes reporting scheduler in " + when + " milliseconds");
        // when is a delay from now. Code 7010 is the one stopDetectedAttributesReporting cancels,
        // so a stop also drops this pending run.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + when, DeviceDetectedAttributesService.createPendingIntent(context, 7010, false, clearForegroundProcessCache, false, withDelay));
    }

    /**
     * reports properties in {when} milliseconds
     */
    public void runDevicePropertiesReporting(long when) {
        LogServices.info("Run device properties reporting scheduler in " + when + " milliseconds");
        // Code 6010 is shared with reportDevicePropertiesWithPriority; stopReporting cancels only
        // 6000.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + when, DevicePropService.createPendingIntent(context, 6010));
    }

    public void forceDeviceProperties(int type) {
        LogServices.info(String.format("Forcing device properties, type: %s", type));
        PendingIntent pendingIntent = DevicePropService.createPendingIntent(context, 6020, type);
        // Fixed 5000 ms delay under code 6020; RTC does not wake the device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5000L, pendingIntent);
    }

    public void reportDeviceProperty(DeviceProperty devicePropertyModel, boolean wakeUp) {
        ArrayList<DeviceProperty> properties = new ArrayList<>();
        properties.add(devicePropertyModel);
        reportDeviceProperties(properties, wakeUp);
    }

    public void reportDeviceProperties(List<DeviceProperty> properties, boolean wakeUp) {
        // Default priority is 0.
        reportDevicePropertiesWithPriority(properties, 0, wakeUp);
    }

    public void reportDevicePropertiesWithPriority(List<DeviceProperty> properties, int priority, boolean wakeUp) {
        LogServices.info("Run device properties reporting with special properties");
        Intent devicePropIntent = new Intent(context, DevicePropService.class);
        // The whole list travels as one JSON string; the extra keys must match what
        // DevicePropService reads.
        devicePropIntent.putExtra("DevicePropService.props.extra", new Gson().toJson(properties));
        devicePropIntent.putExtra("DevicePropService.props.priority", priority);
        int alarmMethod = wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        // Due immediately; wakeUp chooses RTC_WAKEUP so the run happens even while the device
        // sleeps.
        alarmManager.set(alarmMethod, System.currentTimeMillis(), DevicePropService.createPendingIntent(devicePropIntent, context, 6010));
    }

    /**
     *
     * @param deviceProperties the properties to report
     * @param priority properties priority
     * @param wakeUp wake up the device for reporting
     * @param onlyIfChanged report only if the properties are new or changed
     */
    public void reportDevicePropertiesIfChanged(List<DeviceProperty> deviceProperties, int priority, boolean wakeUp, boolean onlyIfChanged) {
        if (onlyIfChanged) {
            if (hasNewOrChangedProperties(deviceProperties)) {
                LogServices.info("should Run Device Properties, our properties are new or updated");
                reportDevicePropertiesWithPriority(deviceProperties, priority, wakeUp);
            }
        } else {
            reportDevicePropertiesWithPriority(deviceProperties, priority, wakeUp);
        }
    }

    /**
     * True when any key is missing from the store or its stored value differs; StringUtils.equals
     * treats two nulls as equal. With duplicate keys in the input, the last one is compared.
     */
    private boolean hasNewOrChangedProperties(List<DeviceProperty> deviceProperties) {
        boolean result = false;

        try {
            List<String> keys = new ArrayList<>();
            Map<String, DeviceProperty> deviceKeys = new HashMap<>();
            for (DeviceProperty property : deviceProperties) {
                deviceKeys.put(property.getKey(), property);
                keys.add(property.getKey());
            }

            List<DevicePropertyModel> properties = devicePropertyDao.findByKeys(keys);
            // No stored rows at all means every property counts as new.
            if (properties == null || properties.isEmpty()) {
                result = true;
            } else {
                Map<String, DevicePropertyModel> existingKeys = new HashMap<>();
                for (DevicePropertyModel property : properties) {
                    existingKeys.put(property.key, property);
                }

                for (String key : deviceKeys.keySet()) {
                    if (!existingKeys.containsKey(key)) {
                        result = true;
                        break;
                    } else if (!StringUtils.equals(existingKeys.get(key).value, deviceKeys.get(key).getValue())){
                        result = true;
                        break;
                    }
                }
            }
        } catch(Exception e) {
            LogServices.warning("Failed to check if properties exists in DB", e);
            // Any failure counts as changed, so an error leads to reporting instead of skipping
            // it.
            result = true;
        }

        if (!result) {
            LogServices.info("Nothing is new, no need to report the device properties");
        }
        return result;
    }

    /**
     * Deletes all stored device properties.
     */
    public void clearDeviceProperties() {
        devicePropertyDao.deleteAll();
    }
}

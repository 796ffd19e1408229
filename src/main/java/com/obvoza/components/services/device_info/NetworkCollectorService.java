package com.obvoza.components.services.device_info;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.ApiProxy;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.device_info.CameraObserver;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.MonitorSource;
import com.dalsato.mobile_shared.model.networkStats.DeviceEvent;
import com.dalsato.mobile_shared.model.networkStats.NetworkSocket;
import com.dalsato.mobile_shared.model.networkStats.UidPackage;
import com.dalsato.mobile_shared.model.networkStats.UidStats;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NetworkCollectorService extends WakefulRoboIntentService{
    @Inject
    private PackageManager _packageManager;
    @Inject
    private CommonUtils _commonUtils;
    @Inject
    private CameraObserver _cameraObserver;
    @Inject
    private AppPrefs _persistenceManager;
    @Inject
    private NetworkCollectionScheduler _networkCollectorManager;

    @Inject
    private SimpleAjaxUtils _ajaxUtils;
    @Inject
    private DeviceNetworkHelper _utils;
    @Inject
    private PowerManager _powerManager;
    @Inject
    private VPNSettingsProvider _settingsProvider;
    @Inject
    private AppListManager _appList;

    @Inject
    TimeOutPersistenceManager mTimeOutPersistenceManager;

    public static boolean collecting = false;
    private static SparseArray<String> appNames = new SparseArray<String>();
    protected final static HashMap<String, Integer> remoteAddressUids = new HashMap<String, Integer>();

    protected List<UidPackage> uidPackageList = new ArrayList<UidPackage>();

    public NetworkCollectorService() {
        super("NetworkCollectorService");
        setIntentRedelivery(true);
    }

    protected NetworkCollectorService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _cameraObserver.startCameraWatching();
    }

    public static PendingIntent createPendingIntent(Context context) {
        Intent originIntent = new Intent(context, NetworkCollectorService.class);
        return PendingIntent.getService(context, 1000, originIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void doWakefulWork(Intent arg0) {
        if (RetrySendHttpMsgService.isRunning) {
            // reschedule
            LogServices.info("Rescheduling network collector, properties handler is running");
            _networkCollectorManager.runNetworkCollectionIn(30000L);
        } else {
            collecting = true;

            // schedule the next run before doing the work
            _networkCollectorManager.runNetworkCollectionSoon();

            collectNetworkStats();

            collecting = false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        collecting = false;
    }

    private void collectNetworkStats() {
        long intervalTime = _persistenceManager.getIntervalTime();
        LogServices.info("Running collect network statistics interval " + intervalTime + " .");
        long startTime = System.currentTimeMillis();
        long now = new DateTime(DateTimeZone.UTC).getMillis();

        List<MonitorSource> monitorSettings = _persistenceManager.getDeviceStats();

        // Get network sockets
        List<NetworkSocket> networkSocketsList = new ArrayList<NetworkSocket>();
        if (monitorSettings.contains(MonitorSource.SOCKETS)) {
            networkSocketsList = collectSockets(now);
        }

        // Get traffic stats
        List<UidStats> uidStatsList = new ArrayList<UidStats>();
        if (monitorSettings.contains(MonitorSource.TRAFFIC)) {
            uidStatsList = collectTrafficStats(now);
        }

        // Get device event list
        List<DeviceEvent> deviceEventsList = new ArrayList<DeviceEvent>();
        if (monitorSettings.contains(MonitorSource.EVENTS)) {
            deviceEventsList = collectDeviceEvents(now);
        }

        // send data to server once the interval time reached the configured interval and the network is available
        if (intervalTime >= _persistenceManager.getSendNetworkStatsInterval() && _utils.hasInternetAccess() && !mTimeOutPersistenceManager.getTimeOut().isActive()) {
            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            String suffix = "_NETSTAT";

            String zipFileCurrentName = String.format("%s%s.zip", timeStamp, suffix);
            File zipFile = _persistenceManager.getPrivateFile(zipFileCurrentName);
            File[] filesToZip = new File[3];

            try {
                // save network_sockets data
                File networkSocketsFile = _persistenceManager.getPrivateFile("network_sockets.json");
                FileUtils.write(networkSocketsFile, new Gson().toJson(networkSocketsList));
                filesToZip[0] = networkSocketsFile;

                // save uid stats data
                File uidStatsFile = _persistenceManager.getPrivateFile("uid_stats.json");
                FileUtils.write(uidStatsFile, new Gson().toJson(uidStatsList));
                filesToZip[1] = uidStatsFile;

                File deviceEventsFile = _persistenceManager.getPrivateFile("device_events.json");
                FileUtils.write(deviceEventsFile, new Gson().toJson(deviceEventsList));
                filesToZip[2] = deviceEventsFile;

                // zip files and send them
                FileZipper fileZipper = new FileZipper(filesToZip, zipFile);
                fileZipper.zipFiles();
                String clientVersion = MessageFormat.format("{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
                String[] headers = new String[]{clientVersion};
                _ajaxUtils.uploadFile(_settingsProvider.getSettings().getNetworkStatsUploadUrl(_utils.getSettingsHashedDeviceId()), zipFile, zipFileCurrentName, headers);

                cleanupFiles(zipFile);
            } catch (Exception e) {
                LogServices.error("Could not save network statistics data to local files", e);
            }
            LogServices.info("Collect statistics took:(send to server) " + (System.currentTimeMillis() - startTime));

        } else {
            _persistenceManager.setIntervalTime(intervalTime + 60000L);
            LogServices.info("Collect statistics took: " + (System.currentTimeMillis() - startTime) + ", Network connected: " + _utils.hasInternetAccess());
        }
    }

    private void cleanupFiles(File zipFile) {
        _persistenceManager.setIntervalTime(0L);
        _utils.saveDataToFile(new ArrayList<NetworkSocket>(), "network_sockets_list.json");
        _utils.saveDataToFile(new ArrayList<DeviceEvent>(), "device_event_list.json");
        _utils.saveDataToFile(new ArrayList<UidStats>(), "uid_stats_list.json");
        _utils.saveDataToFile(new ArrayList<UidPackage>(), "uid_packages_list.json");

        try {
            _persistenceManager.writeFile("network_sockets.json", "");
            _persistenceManager.writeFile("uid_stats.json", "");
            _persistenceManager.writeFile("device_events.json", "");
            _persistenceManager.writeFile("uid_packages.json", "");
            if (zipFile != null) {
                zipFile.delete();
            }
        } catch (IOException e) {
            LogServices.error("Could not cleanup files", e);
        }
    }

    protected List<DeviceEvent> collectDeviceEvents(long timeStamp){
        List<DeviceEvent> deviceEventList = new ArrayList<DeviceEvent>();

        boolean screenOn = ApiProxy.isScreenOn(_powerManager);
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

        deviceEventList.add(new DeviceEvent(timeStamp, "screen_on", String.valueOf(screenOn)));
        deviceEventList.add(new DeviceEvent(timeStamp, "charger_connected", String.valueOf(isCharging)));
        deviceEventList.add(new DeviceEvent(timeStamp, "usb_connected", String.valueOf(usbCharge)));
        deviceEventList.add(new DeviceEvent(timeStamp, "photos_created", String.valueOf(_persistenceManager.takeCameraFilesCount())));

        deviceEventList = filterNewDeviceEvents(deviceEventList);

        List<DeviceEvent> oldDeviceEventList = (List<DeviceEvent>) _utils.loadDataFromFile(new TypeToken<List<DeviceEvent>>() {
        }, "device_event_list.json");
        if (oldDeviceEventList == null) {
            oldDeviceEventList = new ArrayList<DeviceEvent>();
        }

        oldDeviceEventList.addAll(deviceEventList);

        _utils.saveDataToFile(oldDeviceEventList, "device_event_list.json");

        return oldDeviceEventList;
    }

    protected List<UidStats> collectTrafficStats(long timeStamp){
        boolean isInitialRun = _persistenceManager.isInitialTrafficStats();

        List<UidStats> oldUidStatsList = (List<UidStats>) _utils.loadDataFromFile(new TypeToken<List<UidStats>>() {
        }, "uid_stats_list.json");
        if (oldUidStatsList == null) {
            oldUidStatsList = new ArrayList<UidStats>();
        }

        long startTime = System.currentTimeMillis();
        String json = nativeCollectTrafficStats();

        LogServices.info("Native collect traffic stats took: " + (System.currentTimeMillis() - startTime));

        List<UidStats> uidStatsList = _utils.parseJson(new TypeToken<List<UidStats>>() {
        }, json);

        if (uidStatsList == null) {
            uidStatsList = new ArrayList<UidStats>();
        }

        for (UidStats uidStats : uidStatsList) {
            uidStats.setInitial(isInitialRun);
            uidStats.setTimestamp(timeStamp);
        }

        _persistenceManager.setInitialTrafficStats(false);

        try {
            uidStatsList = filterNewUidStats(uidStatsList);
        } catch (Exception e) {
            LogServices.error("Could not filter existing uid stats. sending all stats to server", e);
        }

        oldUidStatsList.addAll(uidStatsList);

        _utils.saveDataToFile(oldUidStatsList, "uid_stats_list.json");

        return oldUidStatsList;
    }

    protected List<NetworkSocket> collectSockets(long timeStamp){
        List<NetworkSocket> oldNetworkSocketsList = (List<NetworkSocket>) _utils.loadDataFromFile(new TypeToken<List<NetworkSocket>>() {
        }, "network_sockets_list.json");

        if (oldNetworkSocketsList == null) {
            oldNetworkSocketsList = new ArrayList<NetworkSocket>();
        }

        // Collect the current network sockets natively and add them to the existing list
        String json = nativeCollectSockets();
        List<NetworkSocket> networkSocketList = _utils.parseJson(new TypeToken<List<NetworkSocket>>() {
        }, json);

        if (networkSocketList == null) {
            networkSocketList = new ArrayList<NetworkSocket>();
        }

        for (NetworkSocket networkSocket : networkSocketList) {
            networkSocket.setTimestamp(timeStamp);

            final int uid = networkSocket.getUid();
            final int finalUid;
            int cachedUid = uid;

            if (uid != 0) {
                //remember the last non zero uid of the remote address
                Integer prevUid = remoteAddressUids.get(networkSocket.getRemoteAddress());
                if (prevUid != null && prevUid != uid) {
                    LogServices.warning("replacing address " + networkSocket.getRemoteAddress() + " from uid " + prevUid + " to uid " + uid + " ");
                }

                remoteAddressUids.put(networkSocket.getRemoteAddress(), uid);
            } else {
                //uid is zero: for sockets that are not established use the cached uid of the remote address if there is one
                if (cachedUid == 0 && !"ESTABLISHED".equals(networkSocket.getState())) {
                    cachedUid = remoteAddressUids.get(networkSocket.getRemoteAddress()) != null ? remoteAddressUids.get(networkSocket.getRemoteAddress()) : cachedUid;

                }
            }

            finalUid = cachedUid;
            networkSocket.setUid(finalUid);
        }

        oldNetworkSocketsList.addAll(networkSocketList);
        _utils.saveDataToFile(oldNetworkSocketsList, "network_sockets_list.json");
        return oldNetworkSocketsList;
    }

    private List<UidStats> filterNewUidStats(List<UidStats> currentUidStatsList) {
        List<UidStats> newUidStatsList = new ArrayList<UidStats>(currentUidStatsList);

        List<UidStats> oldUidStatsList = (List<UidStats>) _utils.loadDataFromFile(new TypeToken<List<UidStats>>() {
        }, "last_uid_stats_list.json");
        _utils.saveDataToFile(newUidStatsList, "last_uid_stats_list.json");

        // filter only if there are old uid stats to perform a check
        if (oldUidStatsList != null && !oldUidStatsList.isEmpty()) {

            for (UidStats uidStats : newUidStatsList) {
                if (oldUidStatsList.contains(uidStats)) {
                    currentUidStatsList.remove(uidStats);
                }
            }
        }

        return currentUidStatsList;
    }

    private List<DeviceEvent> filterNewDeviceEvents(List<DeviceEvent> currentDeviceEventsList) {
        List<DeviceEvent> oldDeviceEventList = (List<DeviceEvent>) _utils.loadDataFromFile(new TypeToken<List<DeviceEvent>>() {
        }, "last_device_event_list.json");
        List<DeviceEvent> newDeviceEventList = new ArrayList<DeviceEvent>(currentDeviceEventsList);
        _utils.saveDataToFile(newDeviceEventList, "last_device_event_list.json");

        // filter only if there are old device events to perform a check
        if (oldDeviceEventList != null && !oldDeviceEventList.isEmpty()) {
            for (DeviceEvent deviceEvent : newDeviceEventList) {
                if (oldDeviceEventList.contains(deviceEvent)) {
                    currentDeviceEventsList.remove(deviceEvent);
                }
            }
        }

        return currentDeviceEventsList;
    }

    public native String nativeCollectSockets();
    public native String nativeCollectTrafficStats();

    static {
        try {
            System.loadLibrary("jsoncpp");
            System.loadLibrary("networkcollector");
        } catch (UnsatisfiedLinkError err) {
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw err;
            }
        }
    }

}

package com.obvoza.components.services.device_info;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.MonitorSource;
import com.dalsato.mobile_shared.model.networkStats.FileData;
import com.dalsato.mobile_shared.model.networkStats.ProcessData;

import java.io.File;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DeviceInfoService extends WakefulRoboIntentService {
    @Inject
    DeviceNetworkHelper _utils;
    @Inject
    AlarmManager _alarmManager;
    @Inject
    VPNSettingsProvider _settings;
    @Inject
    AppPrefs _persistenceManager;
    @Inject
    CommonUtils _commonUtils;
    @Inject
    private SimpleAjaxUtils _ajaxUtils;
    @Inject
    TimeOutPersistenceManager mTimeOutPersistenceManager;

    public List<FileData> collectFileList(String filePath, boolean recursive, long timestamp) {
        List<FileData> fileDataList = new ArrayList<FileData>();

        try {
            String json = nativeCollectFileList(filePath, recursive);

            Type fileDataType = new TypeToken<ArrayList<FileData>>() {
            }.getType();

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

            fileDataList = gson.fromJson(json, fileDataType);

            if (fileDataList == null) {
                LogServices.warning("Got empty file list from native function");
                fileDataList = new ArrayList<FileData>();
            }

            for (FileData fileData : fileDataList) {
                fileData.setTimestamp(timestamp);
            }

        } catch (Exception e) {
            LogServices.error("Error occured while processing file list data.", e);
        }

        return fileDataList;
    }

    public DeviceInfoService() {
        super("DeviceInfoService");
    }

    protected DeviceInfoService(String name) {
        super(name);
    }

    public native String nativeCollectFileList(String filePath, boolean recursive);

    public static PendingIntent createPendingIntent(Context context) {
        Intent originIntent = new Intent(context, DeviceInfoService.class);
        return PendingIntent.getService(context, 5000, originIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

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

    @Override
    protected void doWakefulWork(Intent arg0) {
        if (!_utils.hasInternetAccess() || mTimeOutPersistenceManager.getTimeOut().isActive()) {
            LogServices.info("No internet connection available, skipping reporting");
            return;
        }

        long startTime = System.currentTimeMillis();
        long now = new DateTime(DateTimeZone.UTC).getMillis();

        List<MonitorSource> monitorSettings = _persistenceManager.getDeviceStats();

        // Get processes
        List<ProcessData> processDataList = new ArrayList<ProcessData>();
        if (monitorSettings.contains(MonitorSource.PROCESSES)) {
            processDataList = collectProcesses(now);
        }

        // Get file list
        List<FileData> fileDataList = new ArrayList<FileData>();
        if (monitorSettings.contains(MonitorSource.FILES)) {
            fileDataList.addAll(collectFileList("/system", true, now));
            fileDataList.addAll(collectFileList("/", false, now));
        }

        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
        String suffix = "_DEVICEINFO";

        String zipFileCurrentName = String.format("%s%s.zip", timeStamp, suffix);
        File zipFile = _persistenceManager.getPrivateFile(zipFileCurrentName);
        List<File> filesToZipList = new ArrayList<File>();

        try {
            // save processes data
            File processesFile = _persistenceManager.getPrivateFile("processes.json");
            if (processesFile != null) {
                String processesJson = new Gson().toJson(processDataList);
                FileUtils.write(processesFile, processesJson);
                filesToZipList.add(processesFile);
            }

            //send file list only if there are new data
            boolean fileListChanged = hasFileListChanged(fileDataList);

            if (fileListChanged) {
                // save file_list data
                File fileListFile = _persistenceManager.getPrivateFile("file_list_data.json");
                if (fileListFile != null) {
                    String fileListJson = new Gson().toJson(fileDataList);
                    FileUtils.write(fileListFile, fileListJson);
                    filesToZipList.add(fileListFile);
                }
            }

            // zip files
            File[] filesToZip = new File[filesToZipList.size()];
            for (int i = 0; i < filesToZipList.size(); i++) {
                filesToZip[i] = filesToZipList.get(i);
            }

            if (zipFile != null) {

                FileZipper fileZipper = new FileZipper(filesToZip, zipFile);
                fileZipper.zipFiles();
                String clientVersion = MessageFormat.format(
                        "{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
                String[] headers = new String[]{clientVersion};
                _ajaxUtils.uploadFile(_settings.getSettings().getDeviceInfoUploadUrl(_utils
                        .getSettingsHashedDeviceId()), zipFile, zipFileCurrentName,
                        headers);

                deleteFile(zipFile);
            }

            // delete the json files
            deleteFile(_persistenceManager.getPrivateFile("processes.json"));
            deleteFile(_persistenceManager.getPrivateFile("file_list_data.json"));
        } catch (Exception e) {
            LogServices.error("Could not save device info data to local files", e);
        }

        LogServices.info("Collect device info took: " + (System.currentTimeMillis() - startTime));
    }

    private void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    protected List<ProcessData> collectProcesses(long timestamp) {
        List<ProcessData> filteredProcessDataList = new ArrayList<ProcessData>();
        Map<String, ProcessData> processDataMap = (Map<String, ProcessData>) _utils.loadDataFromFile(new TypeToken<Map<String, ProcessData>>() {
        }, "last_process_data.json");
        String json = nativeCollectProcessInfo();
        List<ProcessData> processDataList = _utils.parseJson(new TypeToken<List<ProcessData>>() {
        }, json);

        if (processDataList == null) {
            LogServices.warning("Got empty process list data from native function");
            processDataList = new ArrayList<ProcessData>();
        }

        try {
            Map<String, ProcessData> currentProcessDataMap = new HashMap<String, ProcessData>();
            for (ProcessData processData : processDataList) {
                processData.setTimestamp(timestamp);
                currentProcessDataMap.put(_commonUtils.sha256(processData.toString()), processData);
            }

            _utils.saveDataToFile(currentProcessDataMap, "last_process_data.json");

            //if first time in saving proccess report we will report all db as we get it
            if (processDataMap == null) {
                filteredProcessDataList = processDataList;
                LogServices.info("Collect process info ended:" + new DateTime(DateTimeZone.UTC).getMillis());
            } else {
                Set<String> currentProcessDataHashSet = currentProcessDataMap.keySet();
                Set<String> toSaveProcessDataHashSet = processDataMap.keySet();

                // find new processes
                for (String processDataHash : currentProcessDataHashSet) {
                    if (!toSaveProcessDataHashSet.contains(processDataHash)) {
                        // not found in old processes
                        filteredProcessDataList.add(currentProcessDataMap.get(processDataHash));
                    }
                }

                //find deleted processes
                for (String processDataHash : toSaveProcessDataHashSet) {
                    if (!currentProcessDataHashSet.contains(processDataHash)) {
                        // not found in new processes, found deleted process
                        ProcessData process = processDataMap.get(processDataHash);
                        process.setDeleted(true);
                        filteredProcessDataList.add(process);
                    }
                }
            }
        } catch (Exception e) {
            filteredProcessDataList = processDataList;
            LogServices.error("Got the following error when filtering duplicated processes info. Sending to servre all processes.", e);
            LogServices.info("Collect process info ended(After Exception):" + new DateTime(DateTimeZone.UTC).getMillis());
        }

        return filteredProcessDataList;
    }

    public native String nativeCollectProcessInfo();


    protected boolean hasFileListChanged(List<FileData> fileDataList) {
        try {
            String currentFileListSha256;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setExclusionStrategies(new TimestampExclusionStrategy());
            String currentFileListJson = gsonBuilder.create().toJson(fileDataList);
            currentFileListSha256 = _commonUtils.sha256(currentFileListJson);
            String lastFileListSha256 = _persistenceManager.getLastFileListSha();
            _persistenceManager.setLastFileListSha(currentFileListSha256);
            //files changed
            return !lastFileListSha256.equals(currentFileListSha256);
        } catch (Exception e) {
            LogServices.error("Could not calculate sha256 on file list", e);
            // if calculation got exception we just send the data.
        }

        //send data to server
        return true;
    }
}

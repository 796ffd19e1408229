/*
 * Handles a queued app-list retry message. It parses the stored JSON payload into app entries,
 * copies each app's last signature time from the previously saved list, and sends the list to the
 * server. When the server names apps to upload, it queues them and starts the upload service.
 * After a successful send it records the scan time and stops the malware indicator. Server-down
 * and no-response exceptions are rethrown to the caller, while any other failure makes handleMsg
 * return false. An empty or unparsable payload returns true.
 */
package com.obvoza.retry_msg.impl;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.obvoza.app_manager.AndroidAppsWrapper;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.LocalizationUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.app_process.AppUploadService;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.obvoza.version.api.AppListClientApiMethod;
import com.dalsato.mobile_shared.version.DateGsonAdapter;
import com.dalsato.mobile_shared.version.api.AppListApi;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AppListRetrySendMsgHandler implements RetryMsgHandler {

    private static final String TAG = AppListRetrySendMsgHandler.class.getSimpleName();

    /**
     * Built once in the static block with a Date adapter, so date fields in the payload go through
     * DateGsonAdapter. All instances share it, and it is passed to parseAppList.
     */
    private static Gson gson = null;
    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateGsonAdapter());
        gson = gsonBuilder.create();
    }

    /**
     * Used both to build the upload-service intent from its application context and to start that
     * service.
     */
    private final Context mContext;

    VPNSettingsProvider mVPNSettingsProvider;
    DeviceNetworkHelper mUtils;

    AppListManager mAppList;
    AppListClientApiMethod mAppListClientApiMethod;
    AppPrefs mPersistanceManager;
    WorkingIndicatorManager mWorkingIndicatorManager;
    LocalizationUtils mLocalizationUtils;

    @Inject
    public AppListRetrySendMsgHandler(Context context, VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper utils,
            AppListManager appList, AppListClientApiMethod appListClientApiMethod, AppPrefs persistanceManager,
            WorkingIndicatorManager workingIndicatorManager, LocalizationUtils localizationUtils)
    {
        super();

        mContext = context;
        // initilize all the injected members
        mVPNSettingsProvider = vpnSettingsProvider;
        mUtils = utils;
        mAppList = appList;
        mAppListClientApiMethod = appListClientApiMethod;
        mPersistanceManager = persistanceManager;
        mWorkingIndicatorManager = workingIndicatorManager;
        mLocalizationUtils = localizationUtils;
    }

    @Override
    public boolean handleMsg(RetryMsg msg) throws ServerDownException, ServerNoResponseException {
        // Stays true on the early returns and on success; only the generic Exception catch sets it
        // to false.
        boolean result = true;
        LogServices.info("Start handling app list message from retry mechanism");

        // payload is the app list itself
        String payload = msg.payload;

        try {
            // an empty app list is only logged and the message is treated as handled
            if (StringUtils.isEmpty(payload)) {
                LogServices.error("Got app list message in retry mechanism with empty app list");
                return result;
            }

            AndroidAppsWrapper androidAppsWrapper = null;

            try {
                LogServices.info("Converting AndroidAppsWrapper");
                androidAppsWrapper = mUtils.parseAppList(payload, gson);
            }
            catch (Exception e) {
                LogServices.error("Failed to convert AndroidAppsWrapper", e);
                // A payload that cannot be parsed also returns true, so it is dropped instead of
                // being reported as a failed send.
                return result;
            }

            List<OnlyWifiAppInfo> localAppsHashList = androidAppsWrapper.getAppList();

            // Must run before uploadList. It copies times from the list saved by the previous run
            // into the new entries, and uploadList ends by saving the new list in that list's
            // place.
            updateSignatureTime(localAppsHashList);

            // and upload the list to server
            uploadList(localAppsHashList);

            // app scan was finished successfully
            // save the last time we scan the applications
            mPersistanceManager.setLastAppsScan(mLocalizationUtils.getDateFormat());

            // stop the indicator
            mWorkingIndicatorManager.stopIndicator(IndicatorType.Malware);
        }
        catch (ServerDownException sde) {
            // ServerDownException is caught before the generic Exception, so it leaves the method
            // instead of becoming false. The scan time and indicator are left untouched whenever
            // uploadList throws.
            LogServices.warning("Server is down. stop sending some messages to server.");
            // throw an exception so we can take care of if when calling the method
            throw sde;
        }
        catch (ServerNoResponseException snre) {
            LogServices.warning("Server is down. stop sending some messages to server.");
            // throw an exception so we can take care of if when calling the method
            throw snre;
        }
        catch (Exception ex) {
            LogServices.error("Got the following error when retry sending app list message to server", ex);
            result = false;
        }

        return result;
    }

    /**
     * Keys both lists by app ID, so each incoming app that also appears in the saved list inherits
     * that entry's last signature time. Example: saved list holds "a" with time T, payload holds
     * "a" and "b"; "a" gets T and "b" keeps its payload value. With duplicate IDs in the payload,
     * only the last entry per ID sits in the map and is updated.
     */
    private void updateSignatureTime(List<OnlyWifiAppInfo> localAppsHashList) {
        List<OnlyWifiAppInfo> lastState = mAppList.loadApkList();

        Map<String, OnlyWifiAppInfo> lastStateMap = new HashMap<String, OnlyWifiAppInfo>();
        for (OnlyWifiAppInfo lastApp : lastState) {
            lastStateMap.put(lastApp.getAppID(), lastApp);
        }

        Map<String, OnlyWifiAppInfo> userStateMap = new HashMap<String, OnlyWifiAppInfo>();
        for (OnlyWifiAppInfo app : localAppsHashList) {
            userStateMap.put(app.getAppID(), app);
        }

        Set<String> userAppIDs = userStateMap.keySet();

        for (String appID : userAppIDs) {
            if (lastStateMap.containsKey(appID)) {
                OnlyWifiAppInfo lastApp = lastStateMap.get(appID);
                OnlyWifiAppInfo userApp = userStateMap.get(appID);
                // userApp is the same object held in localAppsHashList, so the new time reaches
                // uploadList and the saved list without any copying.
                userApp.setLastSigTime(lastApp.getLastSigTime());
            }
        }
    }

    /**
     * Declares the app list to the server, then acts on the subset of apps the server asks for.
     * The list is saved locally only if the server call returns.
     */
    private void uploadList(List<OnlyWifiAppInfo> localAppsHashList) throws FileNotFoundException, UnsupportedEncodingException {
        LogServices.info("Trying to upload app list");

        // The request carries the hashed device ID from settings and the apps converted to their
        // basic-info form.
        AppListApi.Input inputParams = new AppListApi.Input(mUtils.getSettingsHashedDeviceId(),
                OnlyWifiAppInfo.toAppBasicInfoList(localAppsHashList));

        // invoke the method, and get the result
        String serverVersion = mPersistanceManager.getServerVersion();

        // The stored server version is passed with the request. The cast assumes invoke returns an
        // AppListApi.Output for this input.
        AppListApi.Output output = (AppListApi.Output) mAppListClientApiMethod.invoke(inputParams, serverVersion);
        Collection appsToUpload = output.getAppsToUpload();

        // A null collection is only logged; the code below still runs with it.
        if (appsToUpload == null) {
            LogServices.warning("apps to upload is null");
        }
        else {
            LogServices.info("apps to upload: " + appsToUpload.size());
        }

        // Called on every path, including when appsToUpload is null or empty.
        mAppList.removeTempApkFiles(localAppsHashList, appsToUpload);

        // The upload service starts only when the server asks for at least one app.
        if (appsToUpload != null && appsToUpload.size() > 0) {
            mAppList.queueForUpload(appsToUpload, localAppsHashList);

            // the upload itself is done by AppUploadService
            Intent uploadServiceIntent = AppUploadService.createIntent(mContext.getApplicationContext(), TAG);

            mContext.startService(uploadServiceIntent);
        }
        // Runs last, so if invoke throws, the older list stays saved and the next
        // updateSignatureTime still compares against it.
        mAppList.saveApkList(localAppsHashList);
    }
}

/*
 * Stores and reads the app's settings and device state in one SharedPreferences file, through
 * typed getters and setters that each supply a default for absent keys. There are two write paths.
 * Some accessors use the raw prefs and the one shared Editor and commit at once; others use
 * getValue, putValue and removeValue from BasePrefs. A key's getter and setter use the same path.
 * Lists, maps and sets are kept as Gson JSON strings, and enum states are kept by constant name
 * with a fallback when a name does not parse. applyConfiguration copies a server
 * AndroidDeviceConfiguration into many of these keys, and the file helpers read and write the
 * app's private storage, optionally through prefsCipher.
 */
package com.obvoza.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.common.ArgumentChecks;
import com.obvoza.common.ResourceIds;
import com.obvoza.common.model.ScanType;
import com.obvoza.common.model.WifiEntry;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.Period;
import com.obvoza.common.util.ProtectionState;
import com.obvoza.common.util.RootDetectionState;
import com.obvoza.components.injection.InjectionQualifierA;
import com.obvoza.enums.DeviceRiskApi;
import com.obvoza.model.ExternalMitmSite;
import com.dalsato.mobile_shared.enums.MonitorSource;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import roboguice.inject.ContextSingleton;

/**
 * Application preference manager<br>
 * This class defines all the API's used to access/modify the application global preferences.
 */
@ContextSingleton
public class AppPrefs extends BasePrefs {

    // member data
    private SharedPreferences prefs = null;
    /**
     * One Editor is obtained once in the constructor and shared by every writer. Puts from any
     * caller accumulate in it until the next commit(), so a commit can also flush another thread's
     * pending puts.
     */
    private Editor editor = null;
    /**
     * Application context used for the tenant-name default string and for every file operation,
     * all of which resolve against this app's private storage.
     */
    private Context  context;

    /**
     * The same SharedPreferences object is handed to BasePrefs, so getValue/putValue/removeValue
     * and the direct editor calls act on one preference file.
     */
    @Inject
    public AppPrefs(Context appContext,
                    @InjectionQualifierA SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        context = appContext;
        prefs = sharedPrefs;
        editor = prefs.edit();
    }


    /**
     * Written through the editor and committed at once. commit() writes synchronously, so the flag
     * is on disk when this returns; only isFirstRun reads it, through the raw prefs as well.
     */
    public void setFirstRun(boolean firstRun) {
        getEditor().putBoolean("FIRST_RUN", firstRun);
        getEditor().commit(); // save changes
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install with no stored key reports a first run until
        // setFirstRun(false) is called.
        return getPrefs().getBoolean("FIRST_RUN", true);
    }

    public void setHasDeviceConfiguration(boolean has){
        // Stored through the base class helpers rather than the raw editor. applyConfiguration
        // sets it to true as its very last step.
        putValue("HAS_DEVICE_CONFIGURATION", has);
    }

    public boolean hasDeviceConfiguration(){
        return getValue("HAS_DEVICE_CONFIGURATION", false);
    }

    public long getFileUploadTimeoutMillis() {
        // 120000 ms, that is two minutes, until a configuration supplies a value.
        return getValue("FILE_UPLOAD_TIMEOUT_MILLIS", 120000L);
    }

    public void setFileUploadTimeoutMillis(long timeoutMillis) {
        putValue("FILE_UPLOAD_TIMEOUT_MILLIS", timeoutMillis);
    }

    public void setAfterReboot(boolean afterReboot) {
        getEditor().putBoolean("AFTER_REBOOT", afterReboot);
        getEditor().commit(); // save changes
    }

    public boolean isAfterReboot() {
        // Also defaults to true when the key has never been written.
        return getPrefs().getBoolean("AFTER_REBOOT", true);
    }

    public void setShowedUserApprovalMessage(final boolean value) {
        getEditor().putBoolean("SHOWED_USER_APPROVAL_MESSAGE", value);
        getEditor().commit();
    }

    public boolean isShowedUserApprovalMessage() {
        return getPrefs().getBoolean("SHOWED_USER_APPROVAL_MESSAGE", false);
    }

    public boolean hasUserApprovalMessageFlag() {
        // Tells "never written" apart from "written as false", which isShowedUserApprovalMessage
        // cannot do because it returns false in both cases.
        return getPrefs().contains("SHOWED_USER_APPROVAL_MESSAGE");
    }


    /**
     * Returns a boolean value that determines whenever the VPN is connected or not.
     */
    public boolean isVpnConnected() {
        return getValue("VPN_CONNECTED", false);
    }

    public void setStatisticsNumOfRuns(long numOfRuns) {
        getEditor().putLong("STATISTICS_NUM_OF_RUNS", numOfRuns);
        getEditor().commit();
    }

    public long getStatisticsNumOfRuns() {
        return getPrefs().getLong("STATISTICS_NUM_OF_RUNS", 0);
    }

    public void setLastSuccessfulServerCall(long time) {
        getEditor().putLong("last_successful_server_call", time);
        getEditor().commit();
    }

    /**
     * Not synchronized because it only reads; the synchronized mutators below call it while
     * already holding this instance's lock.
     */
    public int getCameraFilesCount() {
        return getPrefs().getInt("CAMERA_FILES_COUNT", 0);
    }

    /**
     * Locked like the other camera-count mutators, so a plain set cannot interleave with a
     * read-add-write that is in progress.
     */
    public synchronized void setCameraFilesCount(int count) {
        getEditor().putInt("CAMERA_FILES_COUNT", count);
        getEditor().commit();

    }

    /**
     * Read, add and write happen under this instance's lock, so concurrent add and take calls on
     * the same instance do not lose counts. Example: with 3 stored, addCameraFilesCount(2) stores
     * 5.
     */
    public synchronized void addCameraFilesCount(int count) {
        int currentCount = getCameraFilesCount();
        getEditor().putInt("CAMERA_FILES_COUNT", currentCount + count);
        getEditor().commit();
    }

    /**
     * Returns the current count and resets it to zero in one locked step: with 5 stored, this
     * returns 5 and leaves 0. The nested setCameraFilesCount call re-enters the same lock, which
     * Java allows.
     */
    public synchronized int takeCameraFilesCount() {
        int count = getPrefs().getInt("CAMERA_FILES_COUNT", 0);

        setCameraFilesCount(0);

        return count;

    }

    public void setLastFileListSha(String sha) {
        getEditor().putString("LAST_FILE_LIST_SHA", sha);
        getEditor().commit();
    }

    public String getLastFileListSha() {
        // Empty string, not null, when no hash has been stored.
        return getPrefs().getString("LAST_FILE_LIST_SHA", "");
    }

    /**
     * Returns null when the key is absent, unlike getExternalSites and getDeviceStats, which
     * return empty lists, so callers must check for null.
     */
    public List<ThreatAction> getForceActions() {
        List<ThreatAction> list = null;
        String json = getValue("FORCE_ACTIONS", null);
        if (json != null) {
            // The token's getType() provides the parameterized List type Gson needs to build
            // ThreatAction elements, since a plain class literal cannot carry the element type.
            Type collectionType = new ThreatActionListToken(this).getType();
            // Malformed stored JSON makes Gson throw JsonSyntaxException, which is not caught in
            // this method.
            list = new Gson().fromJson(json, collectionType);
        }
        return list;
    }

    /**
     * The key is written by applyExternalMitmSites during applyConfiguration, always as a JSON
     * array.
     */
    public List<ExternalMitmSite> getExternalSites() {
        List<ExternalMitmSite> list = null;
        String json = getValue("external_sites", null);
        if (json != null) {
            Type collectionType = new ExternalSitesTypeToken(this).getType();
            list = new Gson().fromJson(json, collectionType);
        }
        // A missing key, a stored empty list and a stored JSON null all come back as a new empty
        // ArrayList, so this method never returns null.
        return CollectionUtils.isEmpty(list) ? new ArrayList<ExternalMitmSite>() : list;
    }

    public void setDeviceStats(List<MonitorSource> deviceStats) {
        // Gson writes a null list as the text null, which getDeviceStats later decodes back to
        // null rather than to an empty list.
        getEditor().putString("DEVICE_STATS", new Gson().toJson(deviceStats));
        getEditor().commit();
    }

    public List<MonitorSource> getDeviceStats() {
        String json = getPrefs().getString("DEVICE_STATS", null);
        List<MonitorSource> list;
        // Only an absent key yields the empty list; a stored JSON array, even an empty one, is
        // decoded as it is.
        if (json != null) {
            Type collectionType = new DeviceStatListToken(this).getType();
            list = new Gson().fromJson(json, collectionType);
        } else {
            list = new ArrayList<>();
        }

        return list;
    }


    public synchronized void setLastNetwork(int networkType) {
        // This local is the same shared editor that getEditor returns, not a new one; the name
        // only shadows the field.
        Editor editor = getEditor();
        editor.putInt("last_network", networkType);
        editor.commit();
    }

    public int getLastNetwork() {
        return getPrefs().getInt("last_network", 8);
    }

    public void setLastLogsUploadTime(long time) {
        Editor editor = getEditor();
        editor.putLong("LAST_LOGS_UPLOAD_TIME_KEY", time);
        editor.commit();
    }

    public String getLastAppsScan() {
        return getValue("LAST_APPS_SCAN", "");
    }

    public void setLastAppsScan(String lastAppsScan) {
        putValue("LAST_APPS_SCAN", lastAppsScan);
    }

    public String getVpnHost() {
        // The defaults of these four VPN getters are what hasVpnParamsChanged compares against
        // until applyVpnConfiguration has stored values. A configuration carrying different VPN
        // settings therefore counts as a change on its first checked apply.
        return getValue("VPN_HOST", "cloud.example");
    }

    public void setVpnHost(String host) {
        putValue("VPN_HOST", host);
    }

    public String getVpnUser() {
        return getValue("VPN_USER", "vpn.user@mail.example");
    }

    public void setVpnUser(String user) {
        putValue("VPN_USER", user);
    }

    public String getVpnPassword() {
        return getValue("VPN_PASSWORD", "VPN_PASSWORD_PLACEHOLDER");
    }

    public void setVpnPassword(String password) {
        putValue("VPN_PASSWORD", password);
    }

    public String getVpnFingerprint() {
        return getValue("VPN_FINGERPRINT", "VPN_FINGERPRINT_PLACEHOLDER");
    }

    public void setVpnFingerprint(String fingerprint) {
        putValue("VPN_FINGERPRINT", fingerprint);
    }

    public synchronized String getServer() {
        // These synchronized accessors lock this instance only around the single get or put. They
        // do not order these calls against the unsynchronized accessors of the same key.
        return getValue("server", "");
    }

    public synchronized void setServer(String server) {
        putValue("server", server);
    }

    public synchronized String getRegistrationId() {
        return getValue("registration_id", "");
    }

    public synchronized void setRegistrationId(final String registrationId) {
        putValue("registration_id", registrationId);
    }

    public synchronized String getAdalDeviceId() {
        return getValue("adal_device_id", "");
    }

    public synchronized void setAdalDeviceId(final String deviceId) {
        putValue("adal_device_id", deviceId);
    }

    public synchronized void clearAdalDeviceId() {
        // Removes the key entirely, so getAdalDeviceId returns its empty default afterwards.
        removeValue("adal_device_id");
    }

    public boolean isApiEnabled() {
        return getValue("IS_API_ENABLED", false);
    }

    public void setApiEnabled(boolean enabled) {
        putValue("IS_API_ENABLED", enabled);
    }

    public String getDeviceId() {
        // Returns N/A until applyConfiguration or setDeviceId stores an ID.
        return getValue("deviceId", "N/A");
    }

    public void setDeviceId(final String deviceId) {
        putValue("deviceId", deviceId);
    }


    public String getDeviceManagement() {
        // The stored key keeps the spelling deviceManagment; changing it would stop existing
        // stored values from being found.
        return getValue("deviceManagment", "N/A");
    }

    public void setDeviceManagement(String deviceManagement) {
        putValue("deviceManagment", deviceManagement);
    }

    public boolean isClientTooOld() {
        return getPrefs().getBoolean("client_too_old", false);
    }

    public void setClientTooOld(boolean tooOld) {
        final Editor editor = getEditor();
        editor.putBoolean("client_too_old", tooOld);
        editor.commit();
    }

    /**
     * Set the GCM (google cloud messaging) registration ID (if any has been acquired from the google servers).
     *
     * @param registrationId the registration ID from the GCM servers
     */

    public void setGcmRegistrationId(String registrationId) {
        putValue("gcm_registration_id", registrationId);
    }

    /**
     * Get the GCM (google cloud messaging) registration ID (which is acquired from the google servers)
     *
     * @return the registraion ID (may return empty string if none is saved)
     */
    public String getGcmRegistrationId() {
        return getValue("gcm_registration_id", "");
    }

    /**
     * Set the GCM (Google Cloud Messaging) app version (when the registration id has been retrieved)
     *
     * @param versionCode the version code of the app
     */
    public void setGcmAppVersion(final int versionCode) {
        putValue("gcm_app_version", versionCode);
    }

    /**
     * Get the GCM (Google Cloud Messaging) app version (when the registration ID has been retrieved).<br>
     * <b>NOTE:</b> Will return Integer.MIN_VALUE if none is defined
     *
     * @return the version code of the app (which has been stored when the registration ID was received)
     */
    public int getGcmAppVersion() {
        return getValue("gcm_app_version", Integer.MIN_VALUE);
    }

    public void setPushyToken(final String token) {
        putValue("pushy_token", token);
    }

    public String getPushyToken() {
        return getValue("pushy_token", "");
    }

    public String getDexKeys() {
        // Null, not an empty string, when no keys have been stored.
        return getValue("dex_keys", null);
    }

    public void setDexKeys(final String value) {
        putValue("dex_keys", value);
    }

    public boolean isDexLoaded() {
        // Read and written through the raw prefs and editor, in the same way as setDexLoaded
        // below.
        return getPrefs().getBoolean("dex_loaded", false);
    }

    public void setDexLoaded(boolean dexLoaded) {
        final Editor editor = getEditor();
        editor.putBoolean("dex_loaded", dexLoaded);
        editor.commit();
    }

    public long getMitmConnectivityChangeTimestamp() {
        // Holds the end of the grace period written by refreshMitmConnectivityTimestamp. When
        // nothing is stored the current UTC time is returned, so the grace period counts as ending
        // now.
        return getPrefs()
                .getLong("mitm_connectivity_change_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
    }

    public void refreshMitmConnectivityTimestamp() {

        // The duration comes from the stored grace period, 600000 ms by default. Example: at UTC
        // time T with that default, the stored end is T + 600000.
        long gracePeriodDuration = getMitmConnectivityGracePeriod();
        long gracePeriodEnd = new DateTime(DateTimeZone.UTC).getMillis() + gracePeriodDuration;
        // The DateTime built here uses the default time zone and only shapes the log text; the
        // stored value is plain epoch milliseconds.
        LogServices.info("set Connectivity Checks Valid Date to:" + new DateTime(gracePeriodEnd).toString());
        LogServices.info("Connectivity Grace period is:" + gracePeriodDuration);
        // Both getEditor calls return the same shared editor, so the put and the commit act on one
        // pending edit.
        getEditor().putLong("mitm_connectivity_change_timestamp", gracePeriodEnd);
        getEditor().commit();
    }

    public void setShouldDetectStageFright(final boolean value) {
        putValue("SHOULD_DETECT_STAGE_FRIGHT", value);
    }

    public boolean shouldDetectStageFright() {
        return getValue("SHOULD_DETECT_STAGE_FRIGHT", false);
    }


    public boolean isSmsPhishingEnabled() {
        return getValue("sms_phishing_enabled", false);
    }

    public void setSmsPhishingEnabled(final boolean smsPhishingEnabled) {
        putValue("sms_phishing_enabled", smsPhishingEnabled);
    }


    public boolean isSmsPhishingDataCleared() {
        return getValue("SMS_PHISHING_DATA_CLEARED", false);
    }

    public void setSmsPhishingDataCleared(final boolean value) {
        putValue("SMS_PHISHING_DATA_CLEARED", value);
    }


    public boolean isSendSmsContent() {
        return getPrefs().getBoolean("send_sms_content", false);
    }

    public void setSendSmsContent(boolean smsSendSmsContent) {
        final Editor editor = getEditor();
        editor.putBoolean("send_sms_content", smsSendSmsContent);
        editor.commit();
    }

    public boolean shouldDetectRootAdvanced() {
        return getValue("SHOULD_DETECT_ROOT_ADVANCED", false);
    }

    public void setShouldDetectRootAdvanced(final boolean value) {
        putValue("SHOULD_DETECT_ROOT_ADVANCED", value);
    }

    public RootDetectionState getRootDetectionState() {
        // The state is stored as an enum constant name. setRootDetectionState accepts any string,
        // so validation happens here on read.
        String defaultValue = RootDetectionState.Normal.name();
        RootDetectionState rootDetectionState;
        String rootDetectionStateName = getValue("ROOT_DETECTION_STATE", defaultValue);

        try {
            rootDetectionState = RootDetectionState.valueOf(rootDetectionStateName);
        } catch (Exception e) {
            LogServices.error("Unable to get the Root Detection state", e);
            rootDetectionState = RootDetectionState.Normal;
        }

        return rootDetectionState;
    }

    public void setRootDetectionState(final String value) {
        putValue("ROOT_DETECTION_STATE", value);
    }

    public int getMediaCrashAlertThreshold() {
        return getValue("MEDIA_CRASH_ALERT_THRESHOLD", 100);
    }

    public void setMediaCrashAlertThreshold(int mediaCrashAlertThreshold) {
        putValue("MEDIA_CRASH_ALERT_THRESHOLD", mediaCrashAlertThreshold);
    }

    public int getMediaCrashAlertTurnOffThreshold() {
        return getValue("MEDIA_CRASH_ALERT_TURN_OFF_THRESHOLD", 3600000);
    }

    public void setMediaCrashAlertTurnOffThreshold(int mediaCrashAlertTurnOffThreshold) {
        putValue("MEDIA_CRASH_ALERT_TURN_OFF_THRESHOLD", mediaCrashAlertTurnOffThreshold);
    }

    public int getLastMediaProcessId() {
        // -1 signals that no media process ID has been recorded yet.
        return getPrefs().getInt("LAST_MEDIA_PROCESS_ID", -1);
    }

    public void setLastMediaProcessId(int id) {
        getEditor().putInt("LAST_MEDIA_PROCESS_ID", id);
        getEditor().commit();
    }

    public void setShouldDownloadMmsAttachment(final boolean value) {
        putValue("SHOULD_DOWNLOAD_MMS_ATTACHMENT", value);
    }

    public boolean shouldDownloadMmsAttachment() {
        return getValue("SHOULD_DOWNLOAD_MMS_ATTACHMENT", false);
    }

    public boolean shouldUploadDailyLogs() {
        return getValue("SHOULD_UPLOAD_DAILY_LOGS", false);
    }

    public void setShouldUploadDailyLogs(boolean shouldUploadDailyLogs) {
        putValue("SHOULD_UPLOAD_DAILY_LOGS", shouldUploadDailyLogs);
    }

    public boolean shouldDetectArpPoisoning() {
        return getValue("SHOULD_DETECT_ARP_POISONING", false);
    }

    public void setShouldDetectArpPoisoning(boolean shouldDetectArpPoisoning) {
        putValue("SHOULD_DETECT_ARP_POISONING", shouldDetectArpPoisoning);
    }

    public long getArpRecordLifetimeMillis() {
        // Falls back to the configuration model's own default lifetime constant, so both sides
        // share one default value.
        return getValue("arp_record_lifetime_millis", AndroidDeviceConfiguration.DEFAULT_ARP_RECORD_LIFETIME_MILLIS);
    }

    public void setArpRecordLifetimeMillis(long timeoutMillis) {
        putValue("arp_record_lifetime_millis", timeoutMillis);
    }

    public boolean shouldCollectGeoLocation() {
        return getValue("SHOULD_COLLECT_GEO_LOCATION", false);
    }

    public void setShouldCollectGeoLocation(boolean shouldCollectGeoLocation) {
        putValue("SHOULD_COLLECT_GEO_LOCATION", shouldCollectGeoLocation);
    }

    public String getTenantName() {
        // The default is resolved from the app's string resources on each call, not stored,
        // whenever no tenant name has been saved.
        return getValue("tenant_name", context.getString(ResourceIds.ld_default_user));
    }

    public void setTenantName(final String tenantName) {
        // StringUtils.isNotEmpty is false for both null and "", so either one is replaced by the
        // resource default and a warning is logged.
        if(StringUtils.isNotEmpty(tenantName)){
            putValue("tenant_name", tenantName);
        } else {
            putValue("tenant_name", context.getString(ResourceIds.ld_default_user));
            LogServices.warning("Empty tenant name!!!! taking default value");
        }

    }

    public int getLaunchDarklyPollingInterval() {
        return getValue("launchdarkly_polling_interval", 900000);
    }

    public void setLaunchDarklyPollingInterval(final int pollingInterval) {
        putValue("launchdarkly_polling_interval", pollingInterval);
    }

    public File getFilesDirectory() {
        // The app's private files directory. readFile, writeFile, fileExists, deleteFile and
        // getPrivateFile all resolve plain names inside it.
        return context.getFilesDir();
    }

    public String readFile(String fileName) throws IOException {

        ArgumentChecks.requireNonEmpty(fileName, "fileName");

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();

        try {
            // openFileInput looks the name up in the private files directory and throws
            // FileNotFoundException, an IOException, if the file is missing.
            fis = context.openFileInput(fileName);
            isr = new InputStreamReader(fis, "UTF-8");
            bufferedReader = new BufferedReader(isr);
            // readLine strips line terminators and the lines are appended with no separator, so a
            // file holding "a\nb\n" is returned as "ab".
            String line = bufferedReader.readLine();
            while (line != null) {
                sb.append(line);
                line = bufferedReader.readLine();
            }

            return sb.toString();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the file stream. The
            // later close calls then have no effect, as the Closeable contract allows for streams
            // that are already closed.
            if (bufferedReader != null) {
                bufferedReader.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (fis != null) {
                fis.close();
            }
        }
    }

    public void writeFile(String fileName, String content) throws FileNotFoundException, UnsupportedEncodingException {
        ArgumentChecks.requireNonEmpty(fileName, "fileName");
        ArgumentChecks.requireNonNull(content, "content");

        FileOutputStream fos = null;
        PrintStream printStream = null;
        try {
            try {
                // MODE_PRIVATE replaces any existing file of that name in the private files
                // directory rather than appending to it.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                // autoFlush is false, so the buffered text reaches the file when the PrintStream
                // is closed in the finally block.
                printStream = new PrintStream(fos, false, "UTF-8");
                // PrintStream reports write failures through checkError() rather than by throwing,
                // so only open and close failures surface as exceptions here.
                printStream.print(content);
            } finally {
                // The PrintStream is closed first so its buffer is flushed into fos before fos
                // itself is closed.
                if (printStream != null) {
                    printStream.close();
                }

                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
            // close() failures are rethrown as they are, without being declared
            throw sneakyThrow(e);
        }
    }

    public boolean fileExists(String fileName) {
        boolean exists = false;

        try {
            // getFileStreamPath resolves the name inside the private files directory and throws
            // IllegalArgumentException if the name contains a path separator; that is logged and
            // false is returned.
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                exists = true;
            }
        } catch (Exception ex) {
            LogServices.error("Failed to check if file exists", ex);
        }
        return exists;
    }

    public boolean deleteFile(String fileName) {
        boolean deleted = false;

        try {
            File file = context.getFileStreamPath(fileName);
            // True only when the file existed and was removed. A missing file, a failed delete or
            // an invalid name all give false.
            if (file != null && file.delete()) {
                deleted = true;
            }
        } catch (Exception ex) {
            LogServices.error("Failed to check if file exists", ex);
        }
        return deleted;
    }

    public void clearFilesDirectory() throws IOException {
        // Deletes the private files directory itself together with everything inside it, and
        // throws IOException if any entry cannot be removed.
        FileUtils.deleteDirectory(context.getFilesDir());
    }


    /**
     * Clear all of the application preferences.
     */
    public void clearPreferences() {
        // Uses the editor field directly. clear() followed by commit() removes every key in this
        // preference file, both those written here and those written through putValue.
        editor.clear();
        editor.commit();
        prefsCipher.reset();
    }

    public File getPrivateFile(final String filePathSuffix) {
        // Resolves names the same way fileExists does, but without its try/catch, so an invalid
        // name throws to the caller.
        return context.getFileStreamPath(filePathSuffix);
    }


    /**
     * Set the version string code
     *
     * @param deviceVersion The version code to set
     */
    public void setDeviceVersion(String deviceVersion) {
        ArgumentChecks.requireNonEmpty(deviceVersion, "appVersion");

        Editor editor = getEditor();
        editor.putString("device_version", deviceVersion);
        editor.commit();
    }

    /**
     * Get the version string to register with
     *
     * @return the stored version string code
     */
    public String getDeviceVersion() {
        return getPrefs().getString("device_version", "");
    }

    /**
     * @return The protection State saved in the Preferences
     */
    public ProtectionState getProtectionState() {
        // Stored by constant name; an unknown or corrupt name is logged and falls back to Off.
        String defaultValue = ProtectionState.Off.name();
        ProtectionState state;
        String protectionState = getValue("protection_state", defaultValue);
        try {
            state = ProtectionState.valueOf(protectionState);
        } catch (Exception e) {
            LogServices.error("Unable to get the protection state", e);
            state = ProtectionState.Off;
        }
        return state;
    }

    public long getPopupTime() {
        return getPrefs().getLong("POPUP_TIME", 60000L);
    }

    public void setPopupTime(long time) {
        Editor editor = getEditor();
        editor.putLong("POPUP_TIME", time);
        editor.commit();
    }

    public long getSendDeviceInfoInterval() {
        // The defaults come from Period constants; applyConfiguration overwrites this interval and
        // its neighbours with the server's values.
        return getPrefs().getLong("SEND_DEVICE_INFO_INTERVAL",
                Period.ONE_HOUR.value);
    }

    public void setSendDeviceInfoInterval(long interval) {
        Editor editor = getEditor();
        editor.putLong("SEND_DEVICE_INFO_INTERVAL", interval);
        editor.commit();
    }

    public long getScanDeviceDetectedAttributesInterval() {
        return getPrefs().getLong("SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL",
                Period.TWENTY_FOUR_HOURS.value);
    }

    public void setScanDeviceDetectedAttributesInterval(long interval) {
        Editor editor = getEditor();
        editor.putLong("SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL", interval);
        editor.commit();
    }

    public long getSendNetworkStatsInterval() {
        return getPrefs().getLong("SEND_NETWORK_STATS_INTERVAL", Period.ONE_HOUR.value);
    }

    public void setSendNetworkStatsInterval(long interval) {
        Editor editor = getEditor();
        editor.putLong("SEND_NETWORK_STATS_INTERVAL", interval);
        editor.commit();
    }

    public long getSendDeviceInfoUsbInterval() {
        return getPrefs().getLong("SEND_DEVICE_INFO_USB_INTERVAL",
                Period.TEN_MIN.value);
    }

    public void setSendDeviceInfoUsbInterval(long interval) {
        Editor editor = getEditor();
        editor.putLong("SEND_DEVICE_INFO_USB_INTERVAL", interval);
        editor.commit();
    }

    public String getServerVersion() {
        return getPrefs().getString("SERVER_VERSION", "");
    }

    public void setServerVersion(String serverVersion) {
        Editor editor = getEditor();
        editor.putString("SERVER_VERSION", serverVersion);
        editor.commit();
    }

    public long getServerConnectivityDelayThreshold() {
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week.
        return getValue("SERVER_CONNECTIVITY_DELAY_THRESHOLD", 604800000L);
    }

    public void setServerConnectivityDelayThreshold(long val) {
        putValue("SERVER_CONNECTIVITY_DELAY_THRESHOLD", val);
    }

    public int getAppUploadFrequencyThreshold() {
        return getValue("APP_UPLOAD_FREQUENCY_THRESHOLD", 5);
    }

    public void setAppUploadFrequencyThreshold(int val) {
        putValue("APP_UPLOAD_FREQUENCY_THRESHOLD", val);
    }

    public String getLastWifiDefaultGatewayIp() {
        return getPrefs().getString("LAST_WIFI_DEFAULT_GATEWAY_IP", "");
    }

    public void setLastWifiDefaultGatewayIp(String lastWifiDefaultGatewayIp) {
        Editor editor = getEditor();
        editor.putString("LAST_WIFI_DEFAULT_GATEWAY_IP", lastWifiDefaultGatewayIp);
        editor.commit();
    }

    public long getMitmScheduleInterval() {
        // 600000 ms, ten minutes, when no configuration value has been stored.
        return getValue("mitm_schedule_interval", 600000L);
    }

    public void setMitmScheduleInterval(long interval) {
        putValue("mitm_schedule_interval", interval);
    }

    public long getMitmConnectivityGracePeriod() {
        return getPrefs().getLong("mitm_connectivity_grace_period", 600000L);
    }

    public void setMitmConnectivityGracePeriod(long gracePeriod) {
        Editor editor = getEditor();
        editor.putLong("mitm_connectivity_grace_period", gracePeriod);
        editor.commit();
    }

    public long getBulkModeUntil() {
        return getValue("bulk_mode_until", 0L);
    }

    public void setBulkModeUntil(long bulkModeUntil) {
        putValue("bulk_mode_until", bulkModeUntil);
    }

    public long getBulkModeInterval() {
        return getValue("bulk_mode_interval", 120000L);
    }

    public void setBulkModeInterval(long bulkModeInterval) {
        putValue("bulk_mode_interval", bulkModeInterval);
    }

    public int getBulkCountThreshold() {
        return getValue("bulk_count_threshold", 10);
    }

    public void setBulkCountThreshold(int bulkCountThreshold) {
        putValue("bulk_count_threshold", bulkCountThreshold);
    }

    public long getBulkTimeThreshold() {
        return getValue("bulk_time_threshold", 60000L);
    }

    public void setBulkTimeThreshold(long bulkTimeThreshold) {
        putValue("bulk_time_threshold", bulkTimeThreshold);
    }

    public void setGcmBulkTimeThreshold(long bulkTimeThreshold) {
        putValue("gcm_bulk_time_threshold", bulkTimeThreshold);
    }

    public void setGcmBulkServiceDelay(long gcmBulkServiceDelay) {
        putValue("gcm_bulk_service_delay", gcmBulkServiceDelay);
    }

    public int getFaAnalyticsThreshold() {
        return getValue("fa_analytics_threshold", 0);
    }

    public void setFaAnalyticsThreshold(int faAnalyticsThreshold) {
        putValue("fa_analytics_threshold", faAnalyticsThreshold);
    }

    public long getLastFastAnalysisLogSent() {
        return getValue("last_fast_analysis_log_sent", 0l);
    }

    public void setLastFastAnalysisLogSent(long lastFastAnalysisLogSent) {
        putValue("last_fast_analysis_log_sent", lastFastAnalysisLogSent);
    }

    public long getDescriptionLastModified() {
        // -1 when no modification time has been recorded. The policy, YARA-file, SMS-scan and
        // app-list timestamps use the same sentinel.
        return getValue("description_last_modified", -1l);
    }

    public void setDescriptionLastModified(long lastModified) {
        putValue("description_last_modified", lastModified);
    }

    public synchronized String getLastKnownLocale() {
        return getValue("last_known_locale", "");
    }

    public synchronized void setLastKnownLocale(String locale) {
        putValue("last_known_locale", locale);
    }

    public boolean isDmVerityActivated() {
        return getValue("dm_verity_activated", false);
    }

    public void setDmVerityActivated(boolean value) {
        putValue("dm_verity_activated", value);
    }


    public boolean isDmVerityOn() {
        return getValue("dm_verity_on", false);
    }

    public void setDmVerityOn(boolean value) {
        putValue("dm_verity_on", value);
    }

    public boolean isDmVerityChanged() {
        return getValue("dm_verity_changed", false);
    }

    public void setDmVerityChanged(boolean verityChanged) {
        putValue("dm_verity_changed", verityChanged);
    }

    public boolean isRwSystemExists() {
        return getValue("rw_system_exists", false);
    }

    public void setRwSystemExists(boolean value) {
        putValue("rw_system_exists", value);
    }

    public boolean isAdbEnabled() {
        return getValue("ADB_ENABLED", false);
    }

    public void setNoLocationPermission(boolean value) {
        putValue("NO_LOCATION_PERMISSION", value);
    }

    public boolean isNoLocationPermission() {
        return getValue("NO_LOCATION_PERMISSION", false);
    }

    public void setAppNotificationsDisabled(boolean value) {
        putValue("APP_NOTIFICATIONS_DISABLED", value);
    }

    public boolean isAppNotificationsDisabled() {
        return getValue("APP_NOTIFICATIONS_DISABLED", false);
    }

    public void setAdbEnabled(boolean value) {
        putValue("ADB_ENABLED", value);
    }

    public boolean isSettingsSystemInstallNonMarketAppsEnabled() {
        return getValue("SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS_ENABLED", false);
    }

    public void setSettingsSystemInstallNonMarketAppsEnabled(boolean value) {
        putValue("SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS_ENABLED", value);
    }


    public boolean isRootMountedChanged() {
        return getValue("root_mounted_changed", false);
    }

    public void setRootMountedChanged(boolean value) {
        putValue("root_mounted_changed", value);
    }

    public boolean isSuFileFound() {
        return getValue("su_file_found", false);
    }

    public void setSuFileFound(boolean value) {
        putValue("su_file_found", value);
    }

    public boolean isSecurityPatchUpdated() {
        return getValue("security_patch_updated", true);
    }

    public void setSecurityPatchUpdated(final boolean value) {
        putValue("security_patch_updated", value);
    }

    public boolean isDataFolderEncrypted() {
        return getValue("data_folder_encrypted", true);
    }

    public void setDataFolderEncrypted(final boolean value) {
        putValue("data_folder_encrypted", value);
    }

    public boolean isScreenLockSecured() {
        return getValue("screen_lock_secured", false);
    }

    public void setScreenLockSecured(final boolean value) {
        putValue("screen_lock_secured", value);
    }

    public boolean isSeLinuxEnforcing() {
        return getValue("se_linux_enforcing", true);
    }

    public void setSeLinuxEnforcing(final boolean value) {
        putValue("se_linux_enforcing", value);
    }



    public String getAwsSharedBucketName() {
        return getValue("aws_shared_bucket_name", "");
    }

    public void setAwsSharedBucketName(String awsSharedBucketName) {
        putValue("aws_shared_bucket_name", awsSharedBucketName);
    }

    public String getAwsSharedRegionKey() {
        return getValue("aws_shared_region_key", "");
    }

    public void setAwsSharedRegionKey(String awsSharedRegionKey) {
        putValue("aws_shared_region_key", awsSharedRegionKey);
    }

    public String getAwsSharedAccessKey() {
        return getValue("aws_shared_access_key", "");
    }

    public void setAwsSharedAccessKey(final String awsAccessKey) {
        putValue("aws_shared_access_key", awsAccessKey);
    }

    public String getAwsSharedSecretKey() {
        return getValue("aws_shared_secret_key", "");
    }

    public void setAwsSharedSecretKey(final String awsSecretKey) {
        putValue("aws_shared_secret_key", awsSecretKey);
    }

    public String getDescriptionKey() {
        return getValue("description_key", "");
    }

    public void setDescriptionKey(final String mitmDescriptionKey) {
        putValue("description_key", mitmDescriptionKey);
    }

    public long getPolicyLastModified() {
        return getValue("policy_last_modified", -1L);

    }

    public void setPolicyLastModified(final long newTimestamp) {
        putValue("policy_last_modified", newTimestamp);
    }

    public long getYaraFileLastModified(String yaraFile) {
        // One key per file name: for yaraFile "rules" the key is "rules_YARA_FILE_LAST_MODIFIED",
        // so each file keeps its own timestamp, -1 when unset.
        return getValue(yaraFile + "_YARA_FILE_LAST_MODIFIED", -1L);
    }

    public void setYaraFileLastModified(String yaraFile, long newTimestamp) {
        putValue(yaraFile + "_YARA_FILE_LAST_MODIFIED", newTimestamp);
    }

    public long getSmsPeriodicScanTime() {
        return getValue("sms_periodic_scan_time", -1L);
    }

    public void setSmsPeriodicScanTime(final long smsPeriodicScanTime) {
        putValue("sms_periodic_scan_time", smsPeriodicScanTime);
    }

    public void setLastSmsMessageReceivedTime(final long time) {
        putValue("LAST_SMS_MESSAGE_RECEIVED_TIME", time);
    }

    public long getLastSmsMessageReceivedTime() {
        return getValue("LAST_SMS_MESSAGE_RECEIVED_TIME", -1L);
    }

    /**
     * Private and called only from applyConfiguration. The int period is widened to long before
     * storing, matching the long default that getFullScanSmsHistoryPeriod reads with.
     */
    private void setFullScanSmsHistoryPeriod(final int scanSMSHistoryMessagesTimePeriod) {
        putValue("FULL_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", (long) scanSMSHistoryMessagesTimePeriod);
    }

    public long getFullScanSmsHistoryPeriod() {
        return getValue("FULL_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", (long) Period.TWO_WEEKS.value);
    }


    /**
     * Also private and fed only by applyConfiguration; like the full-scan setter, it stores the
     * period as a long.
     */
    private void setPeriodicScanSmsHistoryPeriod(int scanSMSHistoryMessagesTimePeriod) {
        putValue("PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", (long) scanSMSHistoryMessagesTimePeriod);

    }

    public long getPeriodicScanSmsHistoryPeriod() {
        return getValue("PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", (long) Period.THREE_DAYS.value);
    }

    private void setScanSmsCountLimit(final int scanSMSCountLimit) {
        putValue("SCAN_SMS_COUNT_LIMIT", (long) scanSMSCountLimit);
    }

    public int getScanSmsCountLimit() {
        return getValue("SCAN_SMS_COUNT_LIMIT", 500);
    }

    public long getAppListFullScanTime() {
        return getValue("app_list_full_scan_time", -1L);
    }

    public void setAppListFullScanTime(final long appListFullScanTime) {
        putValue("app_list_full_scan_time", appListFullScanTime);
    }

    public long getResendablePropertiesInterval() {
        return getValue("resendable_properties_interval", 604800000L); // a week default
    }

    public void setResendablePropertiesInterval(final long resendablePropertiesInterval) {
        putValue("resendable_properties_interval", resendablePropertiesInterval);
    }

    public long getResendablePropertiesLastTimestamp() {
        return getValue("resendable_properties_last_timestamp", 0L);
    }

    public void setResendablePropertiesLastTimestamp(final long resendablePropertiesLastTimestamp) {
        putValue("resendable_properties_last_timestamp", resendablePropertiesLastTimestamp);
    }

    public String getAwsDataBucketName() {
        return getValue("aws_data_bucket_name", "");
    }

    public void setAwsDataBucketName(String awsPreferencesBucketName) {
        putValue("aws_data_bucket_name", awsPreferencesBucketName);
    }

    public String getAwsDataRegion() {
        return getValue("aws_data_region", "");
    }

    public void setAwsDataRegion(String awsPreferencesRegion) {
        putValue("aws_data_region", awsPreferencesRegion);
    }

    public String getTenantAppLogo() {
        return getValue("TENANT_APP_LOGO", "");
    }

    public void setTenantAppLogo(String TenantAppLogo) {
        putValue("TENANT_APP_LOGO", TenantAppLogo);
    }

    public String getAwsDataAccessKey() {
        return getValue("aws_data_access_key", "");
    }

    public void setAwsDataAccessKey(final String awsPreferencesAccessKey) {
        putValue("aws_data_access_key", awsPreferencesAccessKey);
    }

    public String getAwsDataSecretKey() {
        return getValue("aws_data_secret_key", "");
    }

    public void setAwsDataSecretKey(final String awsPreferencesSecretKey) {
        putValue("aws_data_secret_key", awsPreferencesSecretKey);
    }

    public String getPolicyKey() {
        return getValue("policy_key", "");
    }

    public void setPolicyKey(final String policyKey) {
        putValue("policy_key", policyKey);
    }

    public String getPolicySseCustomerKey() {
        return getValue("policy_sse_customer_key", "");
    }

    public void setPolicySseCustomerKey(final String policySseCustomerKey) {
        putValue("policy_sse_customer_key", policySseCustomerKey);
    }

    public String getSharedSseCustomerKey() {
        return getValue("shared_sse_customer_key", "");
    }

    /**
     * The finally block always writes the key. A configuration without shared_sse_customer_key, or
     * one whose value cannot be read, replaces any earlier key with an empty string.
     */
    private void saveSharedSseCustomerKey(AndroidDeviceConfiguration configuration) {
        String sharedSseCustomerKey = "";
        try {
            // containsKey is checked first, so getStr is only asked for a key the map actually
            // holds.
            if (configuration.getConfigMap().containsKey("shared_sse_customer_key")) {
                sharedSseCustomerKey = configuration.getStr("shared_sse_customer_key");
            }
        } catch (Exception e) {
            LogServices.error("Failed to get value from configuration: shared_sse_customer_key", e);
        } finally {
            putValue("shared_sse_customer_key", sharedSseCustomerKey);
        }

    }

    public int getThreatFactorsLimit() {
        return getValue("get_threat_factors_limit", 100);
    }

    public void setThreatFactorsLimit(final int threatFactorsLimit) {
        putValue("get_threat_factors_limit", threatFactorsLimit);
    }

    /**
     * Stored by constant name and parsed on read. An unrecognized name is logged and RISK_NONE is
     * returned; only IllegalArgumentException is handled here.
     */
    public synchronized DeviceRiskApi getDeviceRiskLevel() {
        DeviceRiskApi deviceRiskLevel;
        String deviceRiskLevelStr = getValue("device_risk_level", DeviceRiskApi.RISK_NONE.name());
        try {
            deviceRiskLevel = DeviceRiskApi.valueOf(deviceRiskLevelStr);
        } catch (IllegalArgumentException e) {
            LogServices.error("Error with DEVICE_RISK_LEVEL", e);
            deviceRiskLevel = DeviceRiskApi.RISK_NONE;
        }
        return deviceRiskLevel;
    }


    public synchronized void setDeviceRiskLevel(DeviceRiskApi deviceRiskLevel) {
        // deviceRiskLevel must not be null, because name() is called on it.
        putValue("device_risk_level", deviceRiskLevel.name());
    }

    public int getSecurityPatchMaxDateAllowed() {
        return getValue("security_patch_max_date_allowed", -1);
    }

    public void setSecurityPatchMaxDateAllowed(final int securityPatchMaxDateAllowed) {
        putValue("security_patch_max_date_allowed", securityPatchMaxDateAllowed);
    }

    public synchronized boolean shouldUseNewHttpClient() {
        return getValue("should_use_new_http_client", false);
    }
    public synchronized void setShouldUseNewHttpClient(final boolean shouldUseNewHttpClient) {
        putValue("should_use_new_http_client", shouldUseNewHttpClient);
    }

    public int getGeoLocationValidTimeMin() {
        return getValue("geo_location_valid_time_min", 15);
    }

    public void setGeoLocationValidTimeMin(final int geoLocationValidTimeMin) {
        putValue("geo_location_valid_time_min", geoLocationValidTimeMin);
    }

    public synchronized boolean hasAccessibilityPermission() {
        return getValue("has_accessibility_permission", false);
    }

    public synchronized void setAccessibilityPermission(final boolean value) {
        putValue("has_accessibility_permission", value);
    }

    public synchronized boolean shouldRequestAccessibilityPermission() {
        return getValue("should_request_accessibility_permission", false);
    }
    public synchronized void setShouldRequestAccessibilityPermission(final boolean shouldRequestAccessibilityPermission) {
        putValue("should_request_accessibility_permission", shouldRequestAccessibilityPermission);
    }

    public boolean isOnboardingScreenDisplayed() {
        return getValue("is_onboarding_screen_displayed", false);
    }

    public void setOnboardingScreenDisplayed(final boolean value) {
        putValue("is_onboarding_screen_displayed", value);
    }

    public boolean isBluetoothReset() {
        return getValue("is_bluetooth_reset", false);
    }

    public void setBluetoothReset(final boolean value) {
        putValue("is_bluetooth_reset", value);
    }

    public boolean isBluetoothConnectionSuspicious() {
        return getValue("is_bluetooth_connection_suspicious", false);
    }

    public void setBluetoothConnectionSuspicious(final boolean value) {
        putValue("is_bluetooth_connection_suspicious", value);
    }





    /**
     * Guard used by the direct-prefs accessors; it throws
     * SharedPreferenceMgrNotInitializedException instead of returning a null prefs object.
     */
    private SharedPreferences getPrefs() {
        if (this.prefs == null) {
            throw new SharedPreferenceMgrNotInitializedException();
        }

        return this.prefs;
    }

    private Editor getEditor() {
        if (this.editor == null) {
            throw new SharedPreferenceMgrNotInitializedException();
        }

        return this.editor;
    }

    /**
     * Append to file in configurable dir name
     */

    public void appendToDirFile(String dirName, String fileName, String content) throws IOException {
        ArgumentChecks.requireNonEmpty(fileName, "fileName");
        ArgumentChecks.requireNonNull(content, "content");
        FileOutputStream fos = null;
        PrintStream printStream = null;
        try {
            // getDir creates the named directory if needed inside the app's private data area,
            // with Android adding an app_ prefix to its name on disk.
            File dir = context.getDir(dirName, Context.MODE_PRIVATE);
            File file = new File(dir.getPath() + File.separator + fileName);
            // Opening with append true adds content to the end of an existing file instead of
            // replacing it, and creates the file when absent.
            fos = new FileOutputStream(file, true);
            printStream = new PrintStream(fos, false, "UTF-8");
            // With autoFlush false, the text is written out when the PrintStream closes in
            // finally. Like print in writeFile, append reports write failures through checkError()
            // rather than throwing.
            printStream.append(content);
        } finally {
            if (printStream != null) {
                printStream.close();
            }

            if (fos != null) {
                fos.close();
            }
        }

    }

    /**
     * Every getter called here reads through getValue, and its result is discarded, so these calls
     * matter only for the side effects of that read in the base class. The removeValue calls then
     * delete keys that no accessor in this class reads.
     */
    public void migratePrefs() {
        LogServices.info("migrating prefs");
        getServer();
        getProtectionState();
        getMitmScheduleInterval();
        getLastAppsScan();
        getForceActions();
        getRegistrationId();
        getGcmRegistrationId();
        getGcmAppVersion();
        getServerConnectivityDelayThreshold();
        getAppUploadFrequencyThreshold();
        getDexKeys();
        shouldDetectStageFright();
        shouldDownloadMmsAttachment();
        isApiEnabled();
        getMediaCrashAlertThreshold();
        getMediaCrashAlertTurnOffThreshold();
        shouldUploadDailyLogs();
        shouldDetectArpPoisoning();
        shouldCollectGeoLocation();
        isVpnConnected();
        getVpnFingerprint();
        getVpnFingerprint();
        getVpnHost();
        getVpnUser();
        getVpnPassword();
        removeValue("server_down_until");
        removeValue("server_partially_down_until");
        removeValue("SHOULD_DETECT_MEDIA_CRASH");
        removeValue("fast_analysis_enabled");
        removeValue("should_use_on_device_policy");
        removeValue("policy_switch_state");
        removeValue("malicious_threat_factors");

    }

    /**
     * Copies the server configuration into preferences one key at a time. If a configuration
     * getter throws, the remaining writes do not run and hasDeviceConfiguration keeps its previous
     * value.
     */
    public boolean applyConfiguration(final AndroidDeviceConfiguration configuration, boolean checkVpn) {
        setDeviceStats(configuration.getSendDeviceInfoData());
        setScanDeviceDetectedAttributesInterval(configuration.getScanDeviceDetectedAttributesInterval());
        setFullScanSmsHistoryPeriod(configuration.getScanSMSHistoryMessagesTimePeriod());
        setPeriodicScanSmsHistoryPeriod(configuration.getPeriodicScanSMSHistoryMessagesTimePeriod());
        setScanSmsCountLimit(configuration.getScanSMSCountLimit());
        // setSendSmsContent and the interval setters commit through the raw editor, while most
        // others here go through putValue.
        setSendSmsContent(configuration.isSendSMSContent());
        setFileUploadTimeoutMillis(configuration.getFileUploadTimeoutInMillis());
        setSendDeviceInfoInterval(configuration.getSendDeviceInfoInterval());
        setSendNetworkStatsInterval(configuration.getSendNetworkStatsInterval());
        setSendDeviceInfoUsbInterval(configuration.getSendDeviceInfoUsbOnInterval());
        setServerConnectivityDelayThreshold(configuration.getServerConnectivityDelayThreshold());
        setAppUploadFrequencyThreshold(configuration.getAppUploadFrequencyThreshold());
        setTenantAppLogo(configuration.getTenantAppLogo());
        setShouldDownloadMmsAttachment(configuration.shouldDownloadMmsAttachment());
        setShouldDetectStageFright(configuration.shouldDetectStageFright());
        setMediaCrashAlertThreshold(configuration.mediaCrashAlertThreshold());
        setMediaCrashAlertTurnOffThreshold(configuration.mediaCrashAlertTurnOffThreshold());
        setApiEnabled(configuration.isDeviceApiEnabled());
        setShouldUploadDailyLogs(configuration.shouldUploadDailyLogs());
        setShouldDetectArpPoisoning(configuration.shouldDetectArpPoisoning());
        setArpRecordLifetimeMillis(configuration.getArpRecordLifetimeMillis());
        setMitmScheduleInterval(configuration.getMitmScheduleInterval());
        setMitmConnectivityGracePeriod(configuration.getMitmConnectivityGracePeriod());
        // Both the external sites and the shared SSE key tolerate missing or malformed entries;
        // they store empty defaults instead of throwing.
        applyExternalMitmSites(configuration);
        saveSharedSseCustomerKey(configuration);
        setShouldCollectGeoLocation(configuration.shouldCollectGeoLocation());
        setSmsPhishingEnabled(configuration.isSMSPhishingEnabled());
        setFaAnalyticsThreshold(configuration.getFastAnalysisAnalyticsThreshold());
        setShouldDetectRootAdvanced(configuration.shouldDetectRootAdvanced());
        setBulkModeInterval(configuration.getBulkModeInterval());
        setBulkCountThreshold(configuration.getBulkCountThreshold());
        setBulkTimeThreshold(configuration.getBulkTimeThreshold());
        setGcmBulkTimeThreshold(configuration.getGcmBulkTimeThreshold());
        setGcmBulkServiceDelay(configuration.getGcmBulkServiceDelay());
        setAwsSharedBucketName(configuration.getAwsSharedBucketName());
        setAwsSharedRegionKey(configuration.getAwsSharedRegionKey());
        setAwsSharedAccessKey(configuration.getAwsSharedAccessKey());
        setAwsSharedSecretKey(configuration.getAwsSharedSecretKey());
        setDescriptionKey(configuration.getDescriptionKey());
        setAwsDataBucketName(configuration.getAwsDataBucketName());
        setAwsDataRegion(configuration.getAwsDataRegion());
        setAwsDataAccessKey(configuration.getAwsDataAccessKey());
        setAwsDataSecretKey(configuration.getAwsDataSecretKey());
        setPolicyKey(configuration.getPolicyKey());
        setPolicySseCustomerKey(configuration.getPolicySseCustomerKey());
        setThreatFactorsLimit(configuration.getGetThreatFactorsLimit());
        setSecurityPatchMaxDateAllowed(configuration.getSecurityPatchMaxDateAllowed());
        setShouldUseNewHttpClient(configuration.shouldUseNewHttpClient());
        setGeoLocationValidTimeMin(configuration.getGeoLocationValidTimeMin());
        setResendablePropertiesInterval(configuration.getResendablePropertiesInterval());
        setDeviceId(configuration.getDeviceId());
        setDeviceManagement(configuration.getDeviceManagment());
        // setTenantName replaces an empty or null tenant name with the resource default.
        setTenantName(configuration.getTenantName());
        setLaunchDarklyPollingInterval(configuration.getLaunchDarklyPollingInterval());
        setShouldRequestAccessibilityPermission(configuration.shouldRequestAccessibilityPermission());


        // With checkVpn true, the VPN values are written only when they differ, and the result
        // reports whether they did. With checkVpn false, they are always written and false is
        // returned. Example: the host matches but the user differs with checkVpn true, so all four
        // are written and true is returned.
        boolean vpnParamsChanged = false;
        if (checkVpn) {
            vpnParamsChanged = hasVpnParamsChanged(configuration);
            LogServices.verbose("VPN params changed: " + vpnParamsChanged);
            if (vpnParamsChanged) {
                applyVpnConfiguration(configuration);
            }
        } else {
            applyVpnConfiguration(configuration);
        }

        // Set last, so a true value means every write earlier in this method has already run.
        setHasDeviceConfiguration(true);

        return vpnParamsChanged;
    }

    private void applyVpnConfiguration(AndroidDeviceConfiguration configuration) {
        // All four VPN values are replaced together, even when only one of them differed.
        setVpnUser(configuration.getVpnUser());
        setVpnPassword(configuration.getVpnPass());
        setVpnHost(configuration.getVpnHost());
        setVpnFingerprint(configuration.getVpnSiteFingerprint());
    }

    private boolean hasVpnParamsChanged(final AndroidDeviceConfiguration configuration) {
        // Compares the stored values, or the getters' defaults when unset, with the configuration.
        // A null configuration value never equals a stored string, so it counts as a change;
        // evaluation stops at the first difference.
        return !getVpnUser().equals(configuration.getVpnUser()) ||
                !getVpnPassword().equals(configuration.getVpnPass()) ||
                !getVpnHost().equals(configuration.getVpnHost()) ||
                !getVpnFingerprint().equals(configuration.getVpnSiteFingerprint());
    }

    private void applyExternalMitmSites(AndroidDeviceConfiguration configuration){
        List<ExternalMitmSite> list = null;
        try {
            if (configuration.getConfigMap().containsKey("external_sites")) {
                String json = configuration.getStr("external_sites");
                Type collectionType = new ExternalSitesConfigTypeToken(this).getType();
                list = new Gson().fromJson(json, collectionType);
            }
        } catch (Throwable t) {
            LogServices.error("setExternalMitmSitesFromConfiguration: Failed to create list from key: external_sites", t);
        } finally {
            // The finally block always stores a JSON array. A missing key, an empty list or a
            // failure all store [], replacing any earlier list that getExternalSites would return.
            list =  CollectionUtils.isEmpty(list) ? new ArrayList<ExternalMitmSite>() : list;
            putValue("external_sites", new Gson().toJson(list));
        }
    }

    public void setLastAppScanTime(final long lastScanTime) {
        putValue("last_app_scan_time", lastScanTime);
    }

    public long getLastAppScanTime() {
        return getValue("last_app_scan_time", 0L);
    }

    public void setMalwareAppsRemovedCount(final int malwareAppsRemovedCount) {
        putValue("MALWARE_APPS_REMOVED_COUNT", malwareAppsRemovedCount);
    }

    public int getMalwareAppsRemovedCount(){
        return getValue("MALWARE_APPS_REMOVED_COUNT", 0);
    }

    /**
     * method is only a label for the verbose log, which then shows the caller's name next to the
     * map being saved.
     */
    private void saveAppAnalyzeTypeMap(String method, Map<String, ScanType> appAnalyzeTypeMap) {
        LogServices.verbose("from " + method + " setAppAnalyzeTypeMap " + appAnalyzeTypeMap);
        putValue("APP_ANALYZE_TYPE_MAP", new Gson().toJson(appAnalyzeTypeMap));
    }

    /**
     * Decoded fresh on every call, so changes to the returned map persist only when saved back
     * through one of the mutators below. An absent, empty or JSON-null value yields a new empty
     * HashMap.
     */
    public synchronized Map<String, ScanType> getAppAnalyzeTypeMap(String method) {
        Map<String, ScanType> appAnalyzeTypeMap = null;
        String json = getValue("APP_ANALYZE_TYPE_MAP", null);
        if (StringUtils.isNotEmpty(json)) {
            Type collectionType = new AppAnalyzeTypeMapToken(this).getType();
            appAnalyzeTypeMap = new Gson().fromJson(json, collectionType);
        }

        if (appAnalyzeTypeMap == null) {
            appAnalyzeTypeMap = new HashMap<>();
        }
        LogServices.verbose("from " + method + " getAppAnalyzeTypeMap " + appAnalyzeTypeMap);
        return appAnalyzeTypeMap;
    }

    /**
     * Rebuilds the map from appsIds alone. Listed apps that are already known keep their type, new
     * ones get scanType, and apps not listed are dropped. Example: stored {a→X, b→Y}, appsIds [a,
     * c] and scanType Z save {a→X, c→Z}.
     */
    public synchronized void updateAppAnalyzeTypeMap(String method, ArrayList<String> appsIds, ScanType scanType) {
        LogServices.verbose("from " + method + " updateAppAnalyzeTypeMap ");
        // The read, rebuild and save all happen under this instance's lock, so concurrent mutators
        // on the same instance cannot overwrite each other's results.
        Map<String, ScanType> appAnalyzeTypeMap = getAppAnalyzeTypeMap(method);
        Map<String, ScanType> updates = new HashMap<>();
        for (String appId : appsIds) {
            if (!appAnalyzeTypeMap.containsKey(appId)) {
                updates.put(appId, scanType);
                LogServices.verbose(String.format("setting appId %s with type %s", appId, scanType));
            } else {
                updates.put(appId, appAnalyzeTypeMap.get(appId));
            }
        }

        saveAppAnalyzeTypeMap(method, updates);
    }

    /**
     * Only apps that are both in analyzedApps and already in the map are updated, taking their
     * type from applyScanTypes; an app missing from applyScanTypes gets null. Apps not yet in the
     * map are ignored, so updateAppAnalyzeTypeMap must add them first.
     */
    public synchronized void applyAppAnalyzeTypes(String method, Map<String, ScanType> applyScanTypes, Set<String> analyzedApps) {
        Map<String, ScanType> appAnalyzeTypeMap = getAppAnalyzeTypeMap(method);

        for (String appId : analyzedApps) {
            if (appAnalyzeTypeMap.containsKey(appId)) {
                ScanType scanType = applyScanTypes.get(appId);
                appAnalyzeTypeMap.put(appId, scanType);
                LogServices.verbose(String.format("Setting AppId %s with AppAnalyzeType %s", appId, scanType));
            }
        }

        saveAppAnalyzeTypeMap(method, appAnalyzeTypeMap);
    }

    /**
     * Works like applyAppAnalyzeTypes but gives one scanType to every listed app the map already
     * holds; unknown IDs are skipped rather than added.
     */
    public synchronized void setAppAnalyzeType(String method, Set<String> appIds, ScanType scanType) {
        Map<String, ScanType> appAnalyzeTypeMap = getAppAnalyzeTypeMap(method);

        for (String appId : appIds) {
            if (appAnalyzeTypeMap.containsKey(appId)) {
                appAnalyzeTypeMap.put(appId, scanType);
                LogServices.verbose(String.format("Setting AppId %s with AppAnalyzeType %s", appId, scanType));
            }
        }

        saveAppAnalyzeTypeMap(method, appAnalyzeTypeMap);
    }

    /**
     * Stored as a Gson JSON array whose element order follows the set's iteration order.
     */
    public void setLastConnectedWifiNetworks(Set<WifiEntry> wifiNetworks) {
        putValue("LAST_CONNECTED_WIFI_NETWORKS", new Gson().toJson(wifiNetworks));
    }

    public Set<WifiEntry> getLastConnectedWifiNetworks() {
        Set<WifiEntry> lastConnectedWifiNetworks;
        String json = getValue("LAST_CONNECTED_WIFI_NETWORKS", null);
        // An absent or empty value yields an empty LinkedHashSet, which keeps insertion order for
        // later additions.
        if (StringUtils.isEmpty(json)) {
            lastConnectedWifiNetworks = new LinkedHashSet<>();
        } else {
            Type collectionType = new WifiNetworksSetToken(this).getType();
            lastConnectedWifiNetworks = new Gson().fromJson(json, collectionType);
        }

        return lastConnectedWifiNetworks;
    }

    public void setWifiNetworkScannedCount(final int count) {
        putValue("WIFI_NETWORK_SCANNED_COUNT", count);
    }

    public int getWifiNetworkScannedCount(){
        return getValue("WIFI_NETWORK_SCANNED_COUNT", 0);
    }

    public void setWifiNetworkAttackCount(final int count){
        putValue("WIFI_NETWORK_ATTACK_COUNT", count);
    }

    public int getWifiNetworkAttackCount(){
        return getValue("WIFI_NETWORK_ATTACK_COUNT", 0);
    }

    public boolean isFirstScanCompleted(){
        return getValue("FIRST_SCAN_COMPLETED", false);
    }

    public void setFirstScanCompleted(final boolean value){
        putValue("FIRST_SCAN_COMPLETED", value);
    }

    /**
     * Milliseconds of network statistics collected since the last upload.
     */
    public long getIntervalTime() {
        return getValue("NETWORK_STATS_INTERVAL_TIME", 0L);
    }

    public void setIntervalTime(final long intervalTime) {
        putValue("NETWORK_STATS_INTERVAL_TIME", intervalTime);
    }

    /**
     * True until the first traffic statistics have been collected.
     */
    public boolean isInitialTrafficStats() {
        return getValue("INITIAL_TRAFFIC_STATS", true);
    }

    public void setInitialTrafficStats(final boolean initial) {
        putValue("INITIAL_TRAFFIC_STATS", initial);
    }

    /**
     * Saves a stream in one of two ways and returns true on success or false on any IOException;
     * unchecked exceptions still propagate.
     */
    public boolean saveStreamToFile(InputStream inputStream, String filename, boolean addChecksum){
        FileOutputStream oFile = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line;
        try {
            // Raw mode copies bytes unchanged to new File(filename), a path taken as given rather
            // than resolved in the private files directory. The caller's stream is left open.
            if (!addChecksum) {
                oFile = new FileOutputStream(new File(filename));
                IOUtils.copy(inputStream, oFile);
            } else {
                StringBuilder responseStrBuilder = new StringBuilder();

                // Checksum mode decodes the stream with the platform default charset and ends
                // every line, the last included, with "\n". The text is encrypted by prefsCipher
                // and handed to writeFile, which resolves filename inside the private files
                // directory.
                isr =  new InputStreamReader(inputStream);
                br = new BufferedReader(isr);
                while((line = br.readLine()) != null) {
                    responseStrBuilder.append(line).append("\n");
                }
                LogServices.verbose(filename + " file content: " + responseStrBuilder);
                // writeFile's rethrown close failures are IOExceptions as well, so they also end
                // in the false branch below.
                writeFile(filename, prefsCipher.encrypt(responseStrBuilder.toString()));

            }
            LogServices.info("finished saving file " + filename);
            return true;
        } catch(IOException e) {
            return false;
        } finally {
            try {
                // Closing br also closes isr and, in checksum mode, the caller's inputStream.
                // Close failures are ignored, so they cannot change the result already chosen.
                if (br != null) {
                    br.close();
                }
                if(isr != null){
                    isr.close();
                }
                if (oFile != null) {
                    oFile.close();
                }
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * key is the file name passed to readFile. Any IOException, a missing file included, returns
     * null rather than throwing.
     */
    public String readFileContent(String key, boolean checkCipher) {
        String result;
        try {
            result = readFile(key);
            // readFile joins lines without separators, so with checkCipher the cipher receives the
            // file text with its line breaks removed.
            if (checkCipher) {
                result = prefsCipher.decrypt(result);
                LogServices.verbose(key + " file content: " + result);
            }
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Rethrows any Throwable without declaring it. T is inferred as RuntimeException at the call
     * site and the cast to T is erased, so the original exception object propagates unchanged. The
     * method never returns; its RuntimeException return type lets callers write throw
     * sneakyThrow(e) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException arises at run time whatever
        // the exception type.
        throw (T) thrown;
    }
}

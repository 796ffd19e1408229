/*
 * Collects device, network and package facts for the app and writes small samples and JSON state
 * through AppPrefs. Connectivity checks read the active NetworkInfo and can add a captive-portal
 * probe from NetworkUtils, and the identity helpers hash the IMEI or Android ID before returning
 * them. Traffic use is sampled by reading per-UID kernel counters into a map keyed by interface
 * and foreground state. saveTrafficSamples then diffs two such maps from readTrafficStats and,
 * like the connectivity events, appends the result through writeSampleFile to a per-category text
 * file. The remaining methods are independent helpers for files, assets, permissions, app icons,
 * Wi-Fi history and a deep-analysis progress bar, and share only the injected managers, prefs and
 * context.
 */
package com.obvoza.common;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.obvoza.app_manager.AndroidAppsWrapper;
import com.obvoza.app_manager.AppScanResult;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.model.ScanType;
import com.obvoza.common.model.SsidWifiEntry;
import com.obvoza.common.model.WifiEntry;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.components.fragments.RiskResult;
import com.obvoza.components.services.prevention.PreventionService;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.enums.FeatureCategory;
import com.dalsato.mobile_shared.general.DeviceSecurityIssue;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.general.RootIndicator;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.ConnectivitySampleParser;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.TrafficSampleParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DeviceNetworkHelper {
    /**
     * Also used as the prefs key in updateDeepAnalysisProgress, so saved scan types are looked up
     * under this class's simple name.
     */
    private static final String tag = DeviceNetworkHelper.class.getSimpleName();
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * The one persistence point here: sample files, JSON data files, Wi-Fi history, the scan type
     * map and the logo URI all go through it.
     */
    AppPrefs prefs;
    private VPNSettingsProvider vpnSettingsProvider;
    private Context context;
    NetworkUtils networkUtils;
    TelephonyManager telephonyManager;
    PackageManager packageManager;
    CommonUtils commonUtils;
    /**
     * Thresholds for formatCount. A TreeMap is used so floorEntry finds the largest power of 1000
     * not above a value; values under 1000 have no entry.
     */
    private static final NavigableMap<Long,String> unitSuffixes = new TreeMap<Long,String>();
    static {
        unitSuffixes.put(1000L, "k");
        unitSuffixes.put(1000000L, "M");
        unitSuffixes.put(1000000000L, "G");
        unitSuffixes.put(1000000000000L, "T");
        unitSuffixes.put(1000000000000000L, "P");
        unitSuffixes.put(1000000000000000000L, "E");
    }

    /**
     * Only stores the injected collaborators and does no work, so any method can be called right
     * after construction.
     */
    @Inject
    public DeviceNetworkHelper(Context context, ConnectivityManager connectivityManager, WifiManager wifiManager,
                               AppPrefs prefs, TelephonyManager telephonyManager, VPNSettingsProvider vpnSettingsProvider,
                               PackageManager packageManager, CommonUtils commonUtils, NetworkUtils networkUtils) {
        this.context = context;
        this.connectivityManager = connectivityManager;
        this.wifiManager = wifiManager;
        this.networkUtils = networkUtils;
        this.prefs = prefs;
        this.telephonyManager = telephonyManager;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.packageManager = packageManager;
        this.commonUtils = commonUtils;

    }

    /**
     * Runs the captive-portal probe as well, so a connected network behind a walled garden reports
     * false.
     */
    public boolean hasInternetAccess() {
        return checkInternetAccess(true);
    }

    /**
     * True only when the active network reports connected and, if requested, the probe did not
     * flag it. The probe runs before the connection test, so it is made even when there is no
     * active network.
     */
    public boolean checkInternetAccess(boolean checkCaptivePortal) {

        boolean isConnected = false;

        NetworkInfo ni = getActiveNetworkInfo2();

        boolean walledGarden = false;
        if (checkCaptivePortal) {
            final NetworkUtils.CaptiveResult captivePortalResult = networkUtils.isCaptiveNetwork();
            LogServices.info(String.format("Is walled garden - %s", captivePortalResult.isCaptive()));
            walledGarden = captivePortalResult.isCaptive();
        }

        if ((ni != null) && (ni.isConnected())) {
            isConnected = true;
        }

        LogServices.verbose("isConnected " + isConnected);

        // Equivalent to isConnected && !walledGarden. With checkCaptivePortal false, walledGarden
        // stays false and only the connection state counts.
        return !(!isConnected || walledGarden);
    }

    /**
     * @return true if connected to wifi network
     */
    public boolean isConnectedToWifi() {
        NetworkInfo networkInfo = getActiveNetworkInfo2();
        // Needs all three: a non-null active network, connected state and TYPE_WIFI. Mobile data
        // or no network give false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return true if the SIM country differs from the country of the current network
     */
    public boolean isAbroad() {
        // If either ISO code is null, the device is treated as not abroad. The comparison is exact
        // and case-sensitive.
        return telephonyManager.getSimCountryIso() != null && telephonyManager.getNetworkCountryIso() != null
                && !telephonyManager.getSimCountryIso().equals(telephonyManager.getNetworkCountryIso());
    }

    /**
     *
     * Helper method to get the ActiveNetworkInfo from connectivityManager
     * @return
     */
    public NetworkInfo getActiveNetworkInfo2()
    {
        // May return null when no network is active. Every caller in this class checks for null
        // before using it.
        return connectivityManager.getActiveNetworkInfo();
    }



    /**
     * Joins all lines with no separator, so line breaks are lost.
     */
    public String readStream(InputStream stream) throws UnsupportedEncodingException {
        return readStreamLines(stream, false);
    }

    /**
     * Method to format the returned buffered reader into String
     *
     * @param stream
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    @SneakyThrows
    public String readStreamLines(InputStream stream, boolean keepLines) throws UnsupportedEncodingException {
        // Any IOException from reading or closing is rethrown unchecked by @SneakyThrows, even
        // though only UnsupportedEncodingException is declared.
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();

        try {
            inputStreamReader = new InputStreamReader(stream, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            // readLine strips terminators. With keepLines, the platform separator is appended
            // after every line, the last one included, so two lines come back as line, separator,
            // line, separator.
            String readLine = br.readLine();

            while (readLine != null) {
                sb.append(readLine);

                if (keepLines) {
                    sb.append(System.getProperty("line.separator"));
                }

                readLine = br.readLine();
            }

        } finally {
            // Closing br also closes the wrapped reader and the caller's stream, so the stream
            // cannot be reused after this call.
            if (br != null) {
                br.close();
            }

            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }


        return sb.toString();
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes of message. It throws on failure
     * rather than returning null.
     */
    public String md5Hex(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        byte[] buffer = message.getBytes("UTF-8");
        md.update(buffer);
        byte[] digest = md.digest();

        // Two hex characters per byte, so a 16-byte digest needs 32 characters.
        int hexStringLength = digest.length << 1;
        StringBuilder hexString = new StringBuilder(hexStringLength);
        for (int i = 0; i < digest.length; i++) {
            // Writes the high nibble, then the low nibble. For example, byte 0x3a gives '3' then
            // 'a'; forDigit yields lowercase letters.
            hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
            hexString.append(Character.forDigit((digest[i] & 0x0f), 16));
        }
        return hexString.toString();
    }

    /**
     * Returns null if SHA-256 is unavailable or the file cannot be opened. A read error after
     * opening is logged, and since the digest runs only after the loop, an empty string is
     * returned.
     */
    public String fileSha256(File file) {
        String result = null;
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LogServices.error(e.getMessage());
            return result;
        }

        InputStream is = null;

        try {
            is = new FileInputStream(file);
        } catch (Exception e) {
            LogServices.error(e.getMessage());
            return result;
        }

        byte[] buffer = new byte[1024];
        StringBuffer hexString = new StringBuffer();

        try {
            int numRead = 0;

            // Reads 1 KB at a time, so large files are hashed without being loaded whole.
            while ((numRead = is.read(buffer)) != -1) {
                md.update(buffer, 0, numRead);
            }

            byte[] digest = md.digest();

            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // preserves leading zeros: 0x0a becomes 0x10a, then "10a", then "0a".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }

        } catch (IOException e) {
            LogServices.error(e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogServices.error(e.getMessage());
            }
        }

        result = hexString.toString();
        return result;
    }

    public String getSettingsHashedDeviceId() {
        // Read from the VPN settings object, not computed here.
        return vpnSettingsProvider.getSettings().getHashedDeviceId();
    }

    /**
     * Returns the MD5 of the IMEI, read through the system service
     *
     * @return
     */
    public String getHashedImeiViaSystemService() {
        String hashedImei = null;

        // Fetches TelephonyManager from the context instead of the injected one. The result is
        // null when no IMEI is returned or hashing fails, and each failure is reported to
        // Crashlytics.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String imei = tm.getDeviceId();

        if (imei != null) {
            try {
                hashedImei = md5Hex(imei);
            } catch (NoSuchAlgorithmException e) {
                Crashlytics.logException(e);
                hashedImei = null;
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
                hashedImei = null;
            }
        }

        return hashedImei;
    }

    /**
     * True only when the recorded installer package equals the store client's package name; a null
     * or empty installer gives false.
     */
    public boolean isInstalledFromPlayStore(OnlyWifiAppInfo malwareInfo) {
        String installer = malwareInfo.getInstaller();
        return StringUtils.isNotEmpty(installer) && "com.android.vending".equals(installer);
    }

    /**
     * Stop all service for that application
     */
    public void stopAllServices() {
        PackageInfo packageInfo = null;

        try {
            // GET_SERVICES fills packageInfo.services with the services this app declares.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            LogServices.warning("Unable to find package details to stop all services.");
        }

        // stop all services
        if (packageInfo != null) {
            for (ServiceInfo svc : packageInfo.services) {
                try {
                    // Each declared name is loaded as a class so an explicit intent can target it.
                    // A name that does not load is logged and skipped, and the loop continues.
                    Intent serviceToStop = new Intent(context, Class.forName(svc.name));
                    context.stopService(serviceToStop);
                } catch (ClassNotFoundException e) {
                    LogServices.warning(MessageFormat.format("Unable to kill {0} due to {1}", svc.name, e.getMessage()));
                }
            }
        }
    }

    public String getHashedAndroidId() {
        String hashedAndroidId = null;

        // The result is null when ANDROID_ID is null or hashing throws anything; both catch
        // branches report to Crashlytics and give null.
        final String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

        if (androidId != null) {
            try {
                hashedAndroidId = commonUtils.sha256(androidId);
            } catch (RuntimeException e) {
                Crashlytics.logException(e);
                hashedAndroidId = null;
            } catch (Exception e) {
                Crashlytics.logException(e);
                hashedAndroidId = null;
            }
        }

        return hashedAndroidId;
    }

    public String getHashedImei() {
        String hashedImei = null;

        // Same flow as getHashedAndroidId but for the IMEI from the injected manager, hashed with
        // commonUtils.sha256 rather than the md5Hex used by getHashedImeiViaSystemService.
        final String imei = telephonyManager.getDeviceId();

        if (imei != null) {
            try {
                hashedImei = commonUtils.sha256(imei);
            } catch (RuntimeException e) {
                Crashlytics.logException(e);
                hashedImei = null;
            } catch (Exception e) {
                Crashlytics.logException(e);
                hashedImei = null;
            }
        }

        return hashedImei;
    }

    public boolean isNetworkConnected() {
        // Looks the ConnectivityManager up from the context rather than using the injected one,
        // and never runs the captive probe. No active network means false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork == null ? false : activeNetwork.isConnected();
    }

    public boolean isSdkAtLeast(int apiLevel) {
        // Complement of isSdkBelow for the same level; exactly one of the two is true.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public boolean isSdkBelow(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }

    public void setComponentEnabled(ComponentName componentName, boolean enabled) {
        // Disabling sets the explicit DISABLED state rather than DEFAULT, so a component enabled
        // in the manifest stays off. DONT_KILL_APP keeps the process running after the change.
        context.getPackageManager().setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public boolean isCharging() {
        boolean isCharging = false;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing. The call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        if (batteryStatus != null) {
            // A missing extra gives -1, which matches no plug constant, so the result is false.
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            isCharging = chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

            // Wireless charging counts only above JELLY_BEAN, meaning API 17 and later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                isCharging = isCharging || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
        }
        return isCharging;
    }

    public boolean isBatteryAboveHalf() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Missing extras default to 0, and a level of 0 returns false before any division.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        LogServices.info("Battery level is: " + level + ", scale is: " + scale);

        if (level == 0) {
            return false;
        }

        // The fraction must exceed one half: 51 of 100 gives 0.51 and true, while 50 of 100 gives
        // exactly 0.5 and false.
        if (((float) level) / scale > 0.5) {
            return true;
        }

        return false;
    }

    public String networkTypeName(int networkType) {

        String netTypeName = "Other";

        // Every mobile subtype maps to "3G", whatever the real radio technology. Unmatched types
        // such as Ethernet or Bluetooth stay "Other".
        if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                || networkType == ConnectivityManager.TYPE_MOBILE_SUPL) {
            netTypeName = "3G";
        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
            netTypeName = "Wifi";
        } else if (networkType == ConnectivityManager.TYPE_WIMAX) {
            netTypeName = "WinMax";
        } else if (networkType == ConnectivityManager.TYPE_DUMMY) {
            netTypeName = "Dummy";
        }

        return netTypeName;
    }

    /**
     * Returns the "ril.serialnumber" system property, read through the hidden SystemProperties api,
     * or Build.SERIAL when it is missing.
     *
     * @return String The serial number
     */
    public String getSerialNumber() {
        // The starting sentinel is also passed as the lookup default. A missing property and a
        // failed reflective call therefore both reach the Build.SERIAL fallback.
        String serial = "00000000000";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver argument passed to invoke is
            // ignored.
            serial = (String) (get.invoke(c, "ril.serialnumber", "00000000000"));
        } catch (Exception e) {
        }
        if (serial == null || serial.isEmpty() || serial.equals("00000000000")) {
            // fall back to android.os.Build.SERIAL
            serial = Build.SERIAL;
        }

        return serial;
    }

    /**
     * Builds a map from "<interface>_<state>" to (rx bytes, tx bytes) for the rows of this app's
     * UID. An unreadable file yields an empty map.
     */
    public Map<String, Pair<Long, Long>> readTrafficStats() {
        Map<String, Pair<Long, Long>> trafficStats = new HashMap<>();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/net/xt_qtaguid/stats"), "UTF-8"));

            String line = bufferedReader.readLine();
            LogServices.info("Network utilization stats:");
            while (line != null) {
                try {
                    // Columns are whitespace-separated in a fixed order: index, interface, tag,
                    // uid, counter set, rx bytes, rx packets, tx bytes, tx packets, then twelve
                    // protocol counters. All columns are consumed, so a short row throws and is
                    // skipped.
                    Scanner lineScanner = new Scanner(line);
                    final String idString = lineScanner.next();
                    // The header row starts with "idx" and is skipped before its other columns are
                    // parsed.
                    if (idString.trim().equals("idx")) {
                        line = bufferedReader.readLine();
                        continue; // header line of the file
                    }
                    final String iface = lineScanner.next();

                    lineScanner.next(); // skip tag
                    final int possibleUid = lineScanner.nextInt();
                    final int possibleState = lineScanner.nextInt(); // 1 is foreground, 0 is background
                    final long rxBytes = lineScanner.nextLong();
                    lineScanner.next(); // skip rxPackets
                    final long txBytes = lineScanner.nextLong();
                    lineScanner.next(); // skip txPackets
                    lineScanner.next(); // skip rxTcpBytes
                    lineScanner.next(); // skip rxTcpPackets
                    lineScanner.next(); // skip rxUdpBytes
                    lineScanner.next(); // skip rxUdpPackets
                    lineScanner.next(); // skip rxOtherBytes
                    lineScanner.next(); // skip rxOtherPackets
                    lineScanner.next(); // skip txTcpBytes
                    lineScanner.next(); // skip txTcpPackets
                    lineScanner.next(); // skip txUdpBytes
                    lineScanner.next(); // skip txUdpPackets
                    lineScanner.next(); // skip txOtherBytes
                    lineScanner.next(); // skip txOtherPackets

                    // Any counter set other than 0 or 1 gets the unknown-state label.
                    String state = "uknown";
                    if (possibleState == 0) {
                        state = "background";
                    } else if (possibleState == 1) {
                        state = "foreground";
                    }

                    // Only the first package of a UID is compared with this app's package, so rows
                    // are kept only when this app is listed first for that UID.
                    String[] packages = packageManager.getPackagesForUid(possibleUid);
                    if (packages != null && packages.length != 0) {
                        final String possiblePackage = packages[0];
                        if (context.getPackageName().equals(possiblePackage)) {
                            LogServices.info(String.format("For package %s ,interface %s (%s) : bytes received: %d, bytes sent: %d ", possiblePackage, iface, state, rxBytes, txBytes));
                            // The key leaves out the tag column. When several rows share interface
                            // and state, the last one read replaces the earlier values.
                            trafficStats.put(iface + "_" + state, Pair.create(rxBytes, txBytes));
                        }
                    }

                } catch (Exception e) {
                    // A malformed row is logged and skipped, and the loop still moves on to the
                    // next line.
                    LogServices.error("error collecting traffic used by our app", e);
                }

                line = bufferedReader.readLine();
            }
        } catch (Exception e) {
            LogServices.error("error collecting traffic used by our app", e);
        } finally {
            //Close the stream
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogServices.error("Could not close buffer reader in logs uploader", e);
                }
            }
        }

        return trafficStats;
    }

    /**
     * Writes one sample per key present in both snapshots whose counters moved, using current
     * minus old. For example, wlan0_foreground going from (1000, 400) to (1500, 400) gives 500
     * received and 0 sent.
     */
    public void saveTrafficSamples(Map<String, Pair<Long, Long>> old, Map<String, Pair<Long, Long>> current, String api) {
        StringBuilder toWriteToFile = new StringBuilder();

        // Charging state and API name are computed once and shared by every sample written in this
        // call.
        final boolean isCharging = isCharging();
        String apiName = null;
        if (StringUtils.isNotEmpty(api)) {
            apiName = parseApiName(api);
        }
        for (String key : current.keySet()) {
            final Pair<Long, Long> oldTrafficPair = old.get(key);
            // Keys found only in current have no baseline and are skipped; keys found only in old
            // are never visited.
            if (oldTrafficPair != null) {
                final Pair<Long, Long> curTrafficPair = current.get(key);
                final Long bytesIn = curTrafficPair.first - oldTrafficPair.first;
                final Long bytesOut = curTrafficPair.second - oldTrafficPair.second;
                // Rows with no change in either direction produce no sample, so an idle interval
                // writes nothing.
                if (bytesIn != 0 || bytesOut != 0) {
                    final TrafficSampleParser trafficSample = new TrafficSampleParser.TrafficSampleParserBuilder()
                            .iface(key)
                            .bytesReceived(bytesIn)
                            .bytesSent(bytesOut)
                            .timestamp(new DateTime(DateTimeZone.UTC).getMillis())
                            .batteryCharging(isCharging)
                            .api(apiName)
                            .build();

                    toWriteToFile.append(trafficSample.toString());
                }
            }
        }
        // An empty builder makes writeSampleFile a no-op.
        writeSampleFile(toWriteToFile, FeatureCategory.traffic);
    }

    /**
     * Prefers the apiClass query parameter. Otherwise it takes the last path segment before any
     * query, e.g. "/api/v1/getStatus?x=1" gives "getStatus". The result is null only if parsing
     * throws.
     */
    public String parseApiName(String url) {
        String key;
        String result = null;
        try {
            Uri uri = Uri.parse(url);
            key = "apiClass";
            final String apiClass = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(apiClass)) {
                result = apiClass;
            }

            if (result == null) {
                result = url.replaceFirst(".*/([^/?]+).*", "$1");
            }

        } catch (Exception e) {
            LogServices.error("failed to parse url to get api name");
        }

        LogServices.info(String.format("api name is: %s", result));
        return result;
    }

    public void logConnectivityChange(String connectivityChangeEventType) {
        // Skips entirely while the device is charging; otherwise it writes one UTC-timestamped
        // sample to the connectivity category file.
        if (!isCharging()) {
            // Connectivity samples are gathered only while the device is not charging.
            StringBuilder toWriteToFile = new StringBuilder();
            long timestamp = new DateTime(DateTimeZone.UTC).getMillis();
            ConnectivitySampleParser connectivitySampleParser = new ConnectivitySampleParser.ConnectivitySampleBuilder()
                    .connectivityChangeEventType(connectivityChangeEventType)
                    .timestamp(timestamp)
                    .build();
            toWriteToFile.append(connectivitySampleParser.toString());
            writeSampleFile(toWriteToFile, FeatureCategory.connectivity);
        }
    }

    /**
     * Appends to "<category name>.txt" in the samples directory. An empty builder writes nothing,
     * and an append failure is logged as a warning while the text is dropped.
     */
    public void writeSampleFile(StringBuilder toWriteToFile, FeatureCategory fileName) {
        if (toWriteToFile.length() > 0) {
            try {
                final String fileNameStr = fileName.name() + ".txt";
                prefs.appendToDirFile("samples", fileNameStr, toWriteToFile.toString());
            } catch (IOException e) {
                LogServices.warning("Could not append traffic line to file", e);
            }
        }
    }

    /**
     * Returns null when the file cannot be read or its JSON does not parse, so callers must treat
     * null as no data.
     */
    public <T> T loadDataFromFile(TypeToken<T> typeToken, String fileName) {
        T data;
        String fileData;
        try {
            fileData = prefs.readFile(fileName);
            data = parseJson(typeToken, fileData);
        } catch (Exception e) {
            LogServices.info(String.format("Could not load data from file: %s", fileName));
            data = null;
        }
        return data;
    }

    /**
     * @param fileData json string
     * @param <T>      json type data target
     * @return T instance from the json string
     */
    public <T> T parseJson(TypeToken<T> typeToken, String fileData) {
        T data;
        try {

            // The TypeToken carries the full generic type, e.g. a List of a model class, which a
            // plain Class would lose to erasure.
            Type cl = typeToken.getType();
            Gson gson = new Gson();
            data = gson.fromJson(fileData, cl);
        } catch (Exception e) {
            LogServices.info("Could not load json from data:" + e.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * @param data to be saved
     * @param path data file path
     */
    public void saveDataToFile(Object data, String path) {
        // Serializes with default Gson settings and hands the JSON to prefs.writeFile. Write
        // failures are logged, not thrown.
        try {
            Gson gson = new Gson();
            final String dataAsString = gson.toJson(data);
            prefs.writeFile(path, dataAsString);
        } catch (IOException e) {
            LogServices.error(String.format("Could not save data to file %s", path), e);
        }
    }

    public boolean isMalwareSystemApp(MalwareInfo malwareInfo) {
        return isSystemPackage(malwareInfo.getPackageName());
    }

    /**
     * A package that is not installed counts as non-system.
     */
    public boolean isSystemPackage(String packageName) {
        boolean retVal = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            retVal = isSystemApp(appInfo);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return retVal;
    }

    public boolean isSystemApp(ApplicationInfo aInfo) {
        // Tests only the FLAG_SYSTEM bit of the application flags.
        return ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public boolean isPackageInstalled(String uri) {
        boolean appInstalled;
        try {
            // The answer is whether this lookup throws; the returned info is discarded.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public int getAppVersionCode() {
        int versionCode = 0;
        try {
            // The version code stays 0 when the lookup fails.
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            LogServices.error("cant get version code", e);
        }
        return versionCode;
    }

    /**
     * @return Default gateway of the current Wifi connection
     */
    public String getDefaultGateway() {
        return networkUtils.getDefaultGatewayIP();
    }

    public boolean isUnsupported() {
        return false;
    }

    /**
     * Called once from the application's onCreate: logs the version code and the active network.
     */
    public void onApplicationCreate() {
        NetworkInfo networkInfo = getActiveNetworkInfo2();
        // Logs "none" when there is no active network; otherwise it logs the label from
        // networkTypeName.
        LogServices.info(String.format("Application created, version code: %s, network: %s", getAppVersionCode(),
                networkInfo == null ? "none" : networkTypeName(networkInfo.getType())));
    }

    public void updateCrashlyticsUser() {
        try {
            // Either value may be null, for example when ANDROID_ID is absent. Every exception in
            // this block is swallowed.
            final String trackingId = getHashedAndroidId();
            final String hashedDeviceId = getSettingsHashedDeviceId();
            LogServices.verbose("Updating Crashlytics with hashedDeviceId: " + hashedDeviceId + " and tracking id: " + trackingId);
            Crashlytics.setUserIdentifier(hashedDeviceId);
            Crashlytics.setString("Tracking ID", trackingId);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    public boolean hasText(String text) {
        // False for null and for the empty string; whitespace-only text counts as text.
        return !StringUtils.isEmpty(text);
    }

    /**
     * Null when the package is not installed; otherwise loadAppIcon applies its size check.
     */
    public Drawable getAppIconForPackage(Context context, OnlyWifiAppInfo app) {
        Drawable icon = null;
        try {
            LogServices.verbose("get package info");
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
            icon = loadAppIcon(context, applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            LogServices.warning("Package not found: " + app.getPackageName());
        }
        return icon;
    }

    /**
     * An icon wider or taller than 2000 px, such as 2048x2048, is replaced by the platform default
     * icon. So is any icon whose loading runs out of memory.
     */
    public Drawable loadAppIcon(Context context, ApplicationInfo applicationInfo) {
        Drawable icon = null;
        try {
            icon = packageManager.getApplicationIcon(applicationInfo);
            if (icon != null) {
                final int intrinsicWidth = icon.getIntrinsicWidth();
                final int intrinsicHeight = icon.getIntrinsicHeight();
                LogServices.verbose("Drawable dimension :" + intrinsicWidth + "-" + intrinsicHeight);
                if (intrinsicWidth > 2000 || intrinsicHeight > 2000) {
                    LogServices.verbose("Drawable dimension is too big, we will get the default icon instead:" + intrinsicWidth + "-" + intrinsicHeight);
                    icon = getDefaultAppIcon(context, icon);
                }
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            LogServices.warning("Failed to get application icon", outOfMemoryError);
            // If getApplicationIcon itself failed, icon is still null here, so a failed default
            // lookup returns null.
            icon = getDefaultAppIcon(context, icon);
        }
        return icon;
    }

    /**
     * Returns the icon passed in unchanged when context is null or the default lookup throws.
     */
    private Drawable getDefaultAppIcon(Context context, Drawable icon) {
        if (context != null) {
            try {
                icon = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
            } catch (Exception e) {
                // keep the given icon
            }
        }
        return icon;
    }


    public void deleteOldLogs() {
        // Removes the old external log location only if it still exists; errors are logged, not
        // rethrown.
        try {
            if (LogServices.LOGS_OLD_LOCATION_EXTERNAL.exists()) {
                deleteRecursively(LogServices.LOGS_OLD_LOCATION_EXTERNAL);
            }
        } catch (Exception e) {
            LogServices.error("cannot delete directory", e);
        }
    }

    public void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        // The result is only logged, so a failed delete does not stop the recursion or the caller.
        boolean delete = fileOrDirectory.delete();
        LogServices.info(fileOrDirectory.toString() + " deleted " + delete);
    }

    /**
     * Copies the whole file in one transferTo call from offset 0 to its current size. A missing
     * source throws before the try, and FileOutputStream truncates an existing destination.
     */
    public void copyFile(File source, File destination) throws IOException {
        FileChannel sourceChannel = new FileInputStream(source).getChannel();
        FileChannel destinationChannel = null;
        try {
            destinationChannel = new FileOutputStream(destination).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }

    public String formatTimestamp(long timestamp) {
        String timestampFormat = null;
        try {
            // Formats in the device's default time zone with millisecond precision; null is
            // returned if formatting throws.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            timestampFormat = sdf.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return timestampFormat;
    }

    public int getScreenHeight(Context mContext) {
        // Uses the default display of the context passed in, not the injected one.
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public boolean isSpecialProperty(String propertyName) {
        // Matches the exact enum constant names of five special properties; any other string,
        // including null, gives false.
        return PropertiesConsts.SpecialProperties.ArpPoisoning.name().equals(propertyName) ||
                PropertiesConsts.SpecialProperties.CertificatePinning.name().equals(propertyName) ||
                PropertiesConsts.SpecialProperties.SSLStripping.name().equals(propertyName) ||
                PropertiesConsts.SpecialProperties.RogueAttack.name().equals(propertyName) ||
                PropertiesConsts.SpecialProperties.InvalidCertificate.name().equals(propertyName);
    }

    public boolean isRootedThreat(String threatName, boolean isGetAlerts) {
        // The plain ROOTED name and two indicator names always count. DMVerityDisabled counts only
        // when isGetAlerts is true.
        boolean rootedOnly = threatName.equals("ROOTED") ||
                threatName.equals(RootIndicator.RootedAdvanced.name()) ||
                threatName.equals(RootIndicator.RootedNonCommunity.name());
        boolean isRootedThreat;
        if(isGetAlerts) {
            isRootedThreat = rootedOnly || threatName.equals(RootIndicator.DMVerityDisabled.name());
        } else {
            isRootedThreat = rootedOnly;
        }

        return isRootedThreat;
    }

    public boolean isSecuritySetting(String securityScanResult) {
        boolean isIssue = false;
        // Returns true as soon as the text equals a DeviceSecurityIssue constant name. Otherwise
        // only two settings keys written with a trailing colon match, so the same key without the
        // colon gives false.
        for (DeviceSecurityIssue issue : DeviceSecurityIssue.values()) {
            if (issue.name().equals(securityScanResult)) {
                isIssue = true;
                return isIssue;
            }
        }
        isIssue = securityScanResult.equals("Settings.System.INSTALL_NON_MARKET_APPS:") ||
                securityScanResult.equals("Settings.System.ADB_ENABLED:");
        return isIssue;
    }

    public int dpToPixels(Context context, int dp) {
        // Scales by the horizontal physical dpi over the 160 dpi baseline: 10 dp on a 320 xdpi
        // screen becomes 20 px, rounded to the nearest integer.
        float logicalDensity = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (logicalDensity / DisplayMetrics.DENSITY_DEFAULT));
    }

    public RiskLevel getThreatRiskLevel(BasicThreatModel threatModel) {
        // RiskLevel.MD is kept whenever fromName throws.
        RiskLevel riskLevel = RiskLevel.MD;
        try {
            riskLevel = RiskLevel.fromName(threatModel.getRiskLevel());
        } catch (Exception e) {
            LogServices.error("Failed to convert risk level", e);
        }
        return riskLevel;
    }

    /**
     * Colours the bar by risk and sets it to the share of listed apps that have a full or policy
     * scan. It animates from 0 over half a second and writes the percentage into the status text.
     */
    public void updateDeepAnalysisProgress(ProgressBar progressBar, Context context, TextView statusTextView, RiskResult riskResult, AppScanResult appScanResult) {
        LogServices.verbose("updateDeepAnalysisProgress starts");

        final int newColor;
        if (riskResult != null) {
            // BLOCKED and HIGH_RISK use the threat colour, LOW_RISK and FAILURE_SECURE the risk
            // colour, and every other value, null included, the safe colour.
            switch (riskResult) {
                case BLOCKED:
                case HIGH_RISK:
                    newColor = ColorRes.threat;
                    break;
                case LOW_RISK:
                case FAILURE_SECURE:
                    newColor = ColorRes.risk;
                    break;
                case SAFE:
                    newColor = ColorRes.safe;
                    break;
                default:
                    newColor = ColorRes.safe;
                    break;
            }
        } else {
            newColor = ColorRes.safe;
            LogServices.warning("risk type is null");
        }
        Drawable progress = progressBar.getProgressDrawable();
        Drawable background = progressBar.getBackground();
        // For a layered progress drawable, the separate background and progress layers are tinted.
        // Otherwise the whole progress drawable and the view background are tinted.
        if (progress instanceof LayerDrawable) {
            background = ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.background);
            progress = ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.progress);
        }

        progress.setColorFilter(ContextCompat.getColor(context, newColor), PorterDuff.Mode.SRC_IN);
        background.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);

        // Passes this class's tag as the prefs key, with countAll false so that only FULL or
        // POLICY scans count.
        float scannedApps = countAnalyzedApps(tag, appScanResult, false);
        int totalCount = appScanResult.getTotalCount();


        int toSet = 0;

        if (scannedApps > 0 && totalCount > 0) {
            // Float division, then truncation: 30 of 120 apps gives 0.25 × 100 = 25, while 119 of
            // 120 gives 99. The bar shows 100 only when every app is counted.
            toSet = (int) ((scannedApps / totalCount) * 100);
        }

        progressBar.setProgress(toSet);
        LogServices.verbose("progress: " + toSet);
        // The animator restarts the visible progress at 0 and ends at the value set just above.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, toSet);
        animation.setDuration(500); // 0.5 second
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        String progress1 = context.getString(StringRes.deep_analysis_progress);
        // The percentage fills the first %s of the localized progress string.
        statusTextView.setText(String.format(progress1, String.valueOf(toSet)));
    }

    /**
     * Counts the listed packages that have an entry in the saved scan type map for this tag, and
     * with countAll false only FULL or POLICY entries. A null result or an empty package list
     * gives 0.
     */
    public int countAnalyzedApps(String tag, AppScanResult appsScanResult, boolean countAll) {
        int ret = 0;

        if (appsScanResult != null) {
            Map<String, ScanType> savedMap = prefs.getAppAnalyzeTypeMap(tag);
            List<String> packages = appsScanResult.getPackageNames();

            if (CollectionUtils.isNotEmpty(packages)) {
                for (String key : packages) {
                    if (savedMap.containsKey(key)) {
                        if (countAll) {
                            //We count all
                            ret++;
                        } else {
                            //count only full or policy scans
                            ScanType app = savedMap.get(key);
                            if (ScanType.FULL.equals(app) ||
                                    ScanType.POLICY.equals(app)) {
                                ret++;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    public void saveWifiHistory(WifiInfo connectedWifiInfo) {
        long timestamp = System.currentTimeMillis();

        String bssid = connectedWifiInfo.getBSSID();
        String ssid = connectedWifiInfo.getSSID();
        // A network with an empty BSSID or SSID is logged and not recorded.
        if (StringUtils.isNotEmpty(bssid) && StringUtils.isNotEmpty(ssid)) {
            WifiEntry wifiEntry = new WifiEntry(timestamp, bssid, ssid);
            Set<WifiEntry> connectedWifiNetworksSet = prefs.getLastConnectedWifiNetworks();

            // The counter grows only for entries not already in the stored set, so reconnecting to
            // a known network leaves it unchanged.
            if (!connectedWifiNetworksSet.contains(wifiEntry)) {
                // If a new wifi is connected add the count
                int wifiConnectionCount = prefs.getWifiNetworkScannedCount();
                wifiConnectionCount = wifiConnectionCount + 1;
                prefs.setWifiNetworkScannedCount(wifiConnectionCount);
            } else {
                // Set.add keeps an existing equal element, so the old entry is removed first to
                // let the newly timestamped one take its place.
                connectedWifiNetworksSet.remove(wifiEntry);
            }

            connectedWifiNetworksSet.add(wifiEntry);

            // The whole set is written back on every recorded connection.
            prefs.setLastConnectedWifiNetworks(connectedWifiNetworksSet);
        } else {
            LogServices.info("wifi network bssid ans ssid are empty. Not saving it to history: " + connectedWifiInfo);
        }
    }

    public String getCurrentSsid() {
        String ssid = null;
        // Null when there is no connection info. The SSID comes back as the platform gives it,
        // which may include surrounding quotes.
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Return a filtered Sorted wifi history
     */
    public Set<WifiEntry> getWifiHistory() {
        Set<WifiEntry> sortedWifiConnectedHistory = prefs.getLastConnectedWifiNetworks();

        List<WifiEntry> wifiHistoryList = new ArrayList<>(sortedWifiConnectedHistory);

        // newest entries first
        Collections.sort(wifiHistoryList, new Comparator<WifiEntry>() {
            @Override
            public int compare(WifiEntry first, WifiEntry second) {
                // The arguments are reversed so that larger timestamps sort first.
                return Long.compare(second.getTimestamp(), first.getTimestamp());
            }
        });

        // LinkedHashSet keeps the newest-first order. Because entries arrive newest first, only
        // the newest of any entries that are equal as SsidWifiEntry is kept.
        sortedWifiConnectedHistory = new LinkedHashSet<>();
        for (WifiEntry entry : wifiHistoryList) {
            SsidWifiEntry ssidWifiEntry = new SsidWifiEntry(entry.getTimestamp(), entry.getBssid(), entry.getSsid());

            if (!sortedWifiConnectedHistory.contains(ssidWifiEntry)) {
                sortedWifiConnectedHistory.add(ssidWifiEntry);
            }
        }

        return sortedWifiConnectedHistory;
    }

    public boolean isEchoApp(String packageName) {
        // True only for a single fixed package name; null gives false.
        return "com.obvoza.security.echo".equals(packageName) ||
                "com.obvoza.security.echo".equals(packageName) ||
                "com.obvoza.security.echo".equals(packageName);
    }

    /**
     * With a logo URI configured, the file is downloaded to the private logo path. With none, a
     * stored logo is deleted, so getCustomerLogoFile then returns null. All errors are only
     * logged.
     */
    public void downloadCustomerLogo(Context context, SimpleAjaxUtils ajaxUtils) {
        try {
            String logoUri = prefs.getTenantAppLogo();
            String path = getLogoPath(context);
            if (StringUtils.isNotEmpty(logoUri)) {
                ajaxUtils.downloadFile(logoUri, path);
            } else {
                //No logo is configured, delete the stored logo file
                File logoFile = new File(path);
                if (logoFile.exists()) {
                    LogServices.info("There is no customer logo in the device config, we will delete the file");
                    //noinspection ResultOfMethodCallIgnored
                    logoFile.delete();
                }
            }
        } catch (Exception e) {
            LogServices.error("Failed to download customer logo", e);
        }
    }

    private String getLogoPath(Context context) {
        // Download and lookup both build the path here, so they always agree on the file location
        // inside the app-private directory.
        return String.format("%s/%s", context.getDir("sandblast_downloads", Context.MODE_PRIVATE).toString(), "customerLogo.png");
    }

    public File getCustomerLogoFile(Context context) {
        // Null when no logo file has been stored.
        File ret = null;
        String path = getLogoPath(context);
        File logoFile = new File(path);
        if (logoFile.exists()) {
            ret = logoFile;
        }
        return ret;
    }

    /**
     * Format input number into human readable text.
     * Logic is: find out which "order" of magnitude the value is (e.g. 1,000 is k and 1,000,000 is M)
     * and then divide it to that magnitude rounded. In order to have one decimal mark we multiply the magnitude
     * with 10 and divide the input by that result.
     * Then we check if we should put the suffix with it and output the value
     * @param count
     * @return formatted value
     */
    public String formatCount(long count) {
        String result = String.valueOf(count);
        // Zero and negatives keep their plain decimal string. Values under 1000 have no floor
        // entry and are also returned unchanged.
        if (count > 0) {
            try {
                Map.Entry<Long, String> e = unitSuffixes.floorEntry(count);
                if (e != null) {
                    Long divideBy = e.getKey();
                    String suffix = e.getValue();

                    // Keeps one extra digit by dividing by a tenth of the unit, with truncation:
                    // 1599 with 1000 gives 15, shown as 1.5k, and 123456 gives 1234, shown as
                    // 123k.
                    long truncated = count / (divideBy / 10); //the number part of the output times 10
                    // A decimal appears only below 10 units and when the tenth is non-zero: 15
                    // gives 1.5k, and 20 gives 2k.
                    boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
                    result = hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
                }
            } catch (Exception e) {
                LogServices.error("Failed to convert number to formatter text");
            }
        }
        return result;
    }

    public String getShortErrorMessage(Throwable throwable) {
        String errorMessage = null;
        if (throwable != null) {
            // Uses the root cause's message, so a wrapped exception reports its innermost error.
            // Messages longer than 51 characters are cut to their first 50.
            errorMessage = ExceptionUtils.getRootCauseMessage(throwable);

            if (StringUtils.isNotEmpty(errorMessage) && errorMessage.length() > 51) {
                errorMessage = errorMessage.substring(0, 50);
            }
        }
        return errorMessage;
    }

    /**
     * Copies only the direct entries of an asset folder, each as a file. A failure on one entry
     * makes the result false, but the remaining entries are still attempted. Failing to list the
     * folder also gives false.
     */
    public boolean copyAssetFolder(String fromAssetPath, String toPath) {
        boolean retVal = true;
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(fromAssetPath);
            // mkdirs creates any missing parent directories and does nothing when the folder
            // already exists.
            new File(toPath).mkdirs();

            for (String file : files) {
                retVal &= copyAssetFile(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
            }
        } catch (Exception e) {
            LogServices.error(String.format("Failed to copy folder from %s to %s", fromAssetPath, toPath), e);
            retVal = false;
        }
        return retVal;
    }

    private boolean copyAssetFile(AssetManager assetManager, String fromAssetPath, String toPath) {
        boolean retVal = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            // FileOutputStream truncates an existing file, so copying again overwrites earlier
            // copies.
            out = new FileOutputStream(toPath);
            copyStream(in, out);
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            LogServices.error(String.format("Failed to copy file %s to %s", fromAssetPath, toPath), e);
            retVal = false;
        } finally {
            // The closes in finally cover the paths where an exception skipped the explicit closes
            // above.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogServices.error("Failed to close output stream", e);
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogServices.error("Failed to close input stream", e);
            }
        }
        return retVal;
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream. It closes neither stream; the caller
     * owns both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];

        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }

    public boolean isGooglePlayServicesAvailable() {
         // Any status other than SUCCESS, such as a missing or outdated install, counts as
         // unavailable.
         return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public com.google.android.gms.gcm.a_2 getGcmManager(Context context) {
        return com.google.android.gms.gcm.a_2.a(context);
    }

    public boolean areNotificationsEnabled2(Context context) {
        // Defaults to true when the check throws.
        boolean areNotificationsEnabled = true;
        try {
            areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            LogServices.error("Failed to check areNotificationsEnabled ");
        }
        return areNotificationsEnabled;
    }

    public boolean hasLocationPermissions(Context context) {
        // Both fine and coarse location must be granted. If the target SDK cannot be read,
        // LOLLIPOP_MR1 is assumed, which sends the check through PermissionChecker on M and later.
        int targetSdk = Build.VERSION_CODES.LOLLIPOP_MR1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdk = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LogServices.error("Failed to get targetSdkVersion", e);
        }
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, targetSdk, context)
                && isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, targetSdk, context);
    }

    /**
     * Below M, permissions are granted at install, so the result is true. On M and later, an app
     * targeting M uses the runtime check directly, and one targeting lower uses PermissionChecker,
     * which also takes the app-op state into account.
     */
    private boolean isPermissionGranted(String permission, int targetSdk, Context context) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdk >= Build.VERSION_CODES.M) {
                ret = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                ret = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return ret;
    }

    public boolean isAccessibilityServiceEnabled() {
        // The enabled-services setting lists entries as "<package>/<full class name>" joined by
        // colons, so the prevention service's entry is built in that form.
        String accessibleServiceString = context.getPackageName() + "/" + PreventionService.class.getCanonicalName();

        TextUtils.SimpleStringSplitter enabledServicesSplitter = new TextUtils.SimpleStringSplitter(':');
        boolean accessibilityEnabled = false;
        try {
            // getInt throws when the setting is absent, and the catch then leaves the result
            // false.
            int accessibilityEnabledSettings = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);

            if (accessibilityEnabledSettings == 1) {
                String settingValue = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    enabledServicesSplitter.setString(settingValue);
                    while (enabledServicesSplitter.hasNext()) {
                        String componentName = enabledServicesSplitter.next();
                        // The match ignores case, and the loop stops at the first hit.
                        if (componentName.equalsIgnoreCase(accessibleServiceString)) {
                            accessibilityEnabled = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogServices.error("Error checking accessibility", e);
        }
        return accessibilityEnabled;
    }

    public AndroidAppsWrapper parseAppList(String appListInCache, Gson gson) {
        AndroidAppsWrapper ret;
        // Cached JSON that does not contain the text "mapplist", in any case, is read as a bare
        // list of app infos and wrapped. Otherwise it is parsed directly as the wrapper object.
        if (!appListInCache.toLowerCase().contains("mapplist")) {
            //bad wrapper from old version
            LogServices.info("Converting old app list format to AndroidAppsWrapper format");
            Type typeToken = new TypeToken<List<OnlyWifiAppInfo>>() {}.getType();
            List<OnlyWifiAppInfo> parsedAppList = gson.fromJson(appListInCache, typeToken);
            ret = new AndroidAppsWrapper(parsedAppList);
        } else {
            ret = gson.fromJson(appListInCache, AndroidAppsWrapper.class);
        }
        return ret;
    }
}

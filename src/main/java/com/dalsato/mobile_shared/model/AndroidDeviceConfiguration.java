/*
 * Holds an Android device's configuration in two layers: connection fields stored directly on the
 * object, and many typed accessors that read keys from the inherited configMap. The direct fields
 * cover credentials, servers, keep-alive and reconnect intervals, certificate, cipher, VPN port,
 * policy text and hashed device id. The accessors go through the base class helpers getStr,
 * getLong, getInt, getBoolean and getJsonStr. Objects come from a no-arg constructor, a
 * 15-argument constructor, or the nested Builder, whose build copies its fields into a new
 * instance. Nearly every map-backed accessor catches one exception type (or any Exception for
 * strings), logs, and returns a fallback constant instead of throwing. equals, hashCode and
 * toString are reflection-based, so adding a field silently changes all three.
 */
package com.dalsato.mobile_shared.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.enums.MonitorSource;
import com.dalsato.mobile_shared.enums.SyncPolicy;
import com.dalsato.mobile_shared.general.LogFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Extends BaseDeviceConfiguration, which supplies configMap and the typed getters every map-backed
 * accessor here depends on. The fields declared in this class are not read from that map; the two
 * layers are filled and read independently.
 */
public class AndroidDeviceConfiguration extends BaseDeviceConfiguration {

    /**
     * Java serialization compares this value on read, so changing it makes previously serialized
     * instances unreadable as this class.
     */
    private static final long serialVersionUID = -8503552239983346956L;
    /**
     * TimeUnit gives 7 * 24 * 3600 * 1000 = 604,800,000 ms. It is the fallback in
     * getArpRecordLifetimeMillis and is public, unlike several other defaults below.
     */
    public static final long DEFAULT_ARP_RECORD_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(7);

    /**
     * No-arg constructor: every string except the last three is nulled explicitly, and the three
     * intervals start at -1 rather than the field default 0. openvpn_port and
     * alertPopupRetrayInterval are not assigned here, so they stay at 0.
     */
    public AndroidDeviceConfiguration(){
        u = null;
        p = null;
        server = null;
        reconnectInterval = -1;
        keepAliveInterval = -1;
        keepAliveInitialInterval = -1;
        keepAliveServer = null;
        uploadServer = null;
        certificate = null;
        preferedcipher = null;
        this.http = null;
        // "2.4" is set only on this path. The Builder and the 15-argument constructor take
        // whatever the caller passes, which may be null.
        serverVersion = "2.4";
        // vpnPolicyTxt and hashedDeviceId start as empty strings here, unlike the other string
        // fields, so callers of the no-arg object get "" rather than null for these two.
        vpnPolicyTxt = "";
        this.hashedDeviceId = "";
    }
    private String u;
    private String p;
    private String server;
    private long reconnectInterval;
    /**
     * The initializer runs before every constructor body. The 15-argument constructor never
     * assigns this field, so objects made through it keep 0; only the Builder path sets it.
     */
    private long alertPopupRetrayInterval = 0;
    private long keepAliveInterval;
    private long keepAliveInitialInterval;
    private String keepAliveServer;
    private String uploadServer;
    private String certificate;
    private String preferedcipher;
    private int openvpn_port;
    private String http;
    private String serverVersion;
    private String vpnPolicyTxt;
    private String hashedDeviceId;

    /**
     * Package-private constructor called by Builder.build. It copies all sixteen builder fields,
     * including alertPopupRetrayInterval. Any builder field never set arrives as null or 0, not
     * the "2.4" or "" defaults of the no-arg constructor.
     */
    AndroidDeviceConfiguration(Builder builder) {
        this.u = builder.u;
        this.p = builder.p;
        this.server = builder.server;
        this.reconnectInterval = builder.reconnectInterval;
        this.keepAliveInterval = builder.keepAliveInterval;
        this.keepAliveInitialInterval = builder.keepAliveInitialInterval;
        this.keepAliveServer = builder.keepAliveServer;
        this.uploadServer = builder.uploadServer;
        this.certificate = builder.certificate;
        this.preferedcipher = builder.preferedcipher;
        this.openvpn_port = builder.openvpn_port;
        this.http = builder.http;
        this.serverVersion = builder.serverVersion;
        this.vpnPolicyTxt = builder.vpnPolicyTxt;
        this.hashedDeviceId = builder.hashedDeviceId;
        this.alertPopupRetrayInterval = builder.alertPopupRetrayInterval;
    }

    /**
     * Parameter order matters because adjacent parameters share types: user goes to u, password to
     * p, and the three long intervals are positional. Swapping keepAliveInterval and
     * keepAliveInitialInterval compiles silently.
     */
    public AndroidDeviceConfiguration(String user, String password, String server, long reconnectInterval,
                                      long keepAliveInterval, long keepAliveInitialInterval, String keepAliveServer,
                                      String uploadServer, String certificate, String preferedcipher, int openvpn_port,
                                      String http, String serverVersion, String vpnPolicyTxt, String hashedDeviceId) {
        this.u = user;
        this.p = password;
        this.server = server;
        this.reconnectInterval = reconnectInterval;
        this.keepAliveInterval = keepAliveInterval;
        this.keepAliveInitialInterval = keepAliveInitialInterval;
        this.keepAliveServer = keepAliveServer;
        this.uploadServer = uploadServer;
        this.certificate = certificate;
        this.preferedcipher = preferedcipher;
        this.openvpn_port = openvpn_port;
        this.http = http;
        this.serverVersion = serverVersion;
        this.vpnPolicyTxt = vpnPolicyTxt;
        this.hashedDeviceId = hashedDeviceId;
    }

    /**
     * Returns the constant 1 regardless of any field or configMap content.
     */
    public float getVersion() {
        return 1;
    }

    public String getU(){
        return u;
    }

    public String getP(){
        return p;
    }

    public String getServer(){
        return server;

    }

    public long getReconnectInterval(){
        return reconnectInterval;
    }

    public long getKeepAliveInterval(){
        return keepAliveInterval;
    }

    public long getKeepAliveInitialInterval(){
        return keepAliveInitialInterval;
    }

    public String getKeepAliveServer(){
        return keepAliveServer;
    }

    public String getUploadServer(){
        return uploadServer;
    }

    public String getCertificate(){
        return certificate;
    }

    public String getPreferedcipher(){
        return preferedcipher;
    }

    public String getHttp(){
        return http;
    }

    /**
     * Returns the literal "SUCCESS" without consulting any state, so every instance reports the
     * same value.
     */
    public String get_Result(){
        return "SUCCESS" ;
    }

    public int getOpenvpn_port(){
        return openvpn_port;
    }

    /**
     * Fallback constants used by the accessors below. The public ones are visible to callers; the
     * private ones are used only inside this class. Intervals and thresholds built from 1000 *
     * 3600 read as milliseconds.
     */
    public static final int DEFAULT_BULK_COUNT_THRESHOLD = 10;
    public static final long DEFAULT_BULK_MODE_INTERVAL = 120000;
    public static final long DEFAULT_FILE_UPLOAD_TIMEOUT = 120000;
    public static final long DEFAULT_BULK_TIME_THRESHOLD = 60000;
    public static final long DEFAULT_GCM_BULK_TIME_THRESHOLD = 60000;
    public static final long DEFAULT_GCM_BULK_SERVICE_DELAY = 60000L;
    /**
     * 1000 * 3600 = 3,600,000, one hour in milliseconds. Both getSendDeviceInfoInterval and
     * getSendNetworkStatsInterval fall back to it.
     */
    private static final int DEFAULT_DEVICE_INFO_INTERVAL = (int) (1000 * (3600));
    private static final int DEFAULT_DEVICE_INFO_USB_INTERVAL = (int) (1000 * (3600));
    public static final int DEFAULT_FAST_ANALYSIS_ANALYTICS_THRESHOLD = 0;
    /**
     * Computed entirely in int: 1000 * 3600 * 24 * 7 = 604,800,000, which fits below the int
     * maximum of 2,147,483,647. A span longer than about 24.8 days would overflow before the cast,
     * so widening such a constant must use long arithmetic.
     */
    private static final int DEFAULT_SERVER_CONNECTIVITY_DELAY_THRESHOLD = (int) (1000 * (3600) * 24 * 7);
    private static final int DEFAULT_APP_UPLOAD_FREQUENCY_THRESHOLD = 5;
    /**
     * 1000 * 3600 * 12 = 43,200,000, twelve hours in milliseconds.
     */
    private static final int DEFAULT_SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL = (int) (1000 * (3600) * 12);
    /**
     * 1000 * 60 * 10 = 600,000, ten minutes; the grace period below uses the same value.
     */
    public static final int DEFAULT_MITM_SCHEDULE_INTERVAL = (int) (1000 * (60) * 10);
    public static final int DEFAULT_MITM_CONNECTIVITY_GRACE_PERIOD = (int) (1000 * (60) * 10);
    private static final boolean DEFAULT_SMS_PHISHING_ENABLED_VALUE = false;
    public static final int DEFAULT_GEO_LOCATION_VALID_TIME_MIN = 15;
    public static final int DEFAULT_GET_THREAT_FACTORS_LIMIT = 100;
    /**
     * The fallback is -1 for getSecurityPatchMaxDateAllowed. Callers receive a negative number
     * when the key fails to parse as an int.
     */
    public static final int DEFAULT_GET_SECURITY_PATCH_MAX_MONTHS = -1;
    /**
     * 1000 * 3600 * 24 * 14 = 1,209,600,000, plus 33 gives 1,209,600,033. That is still within int
     * range, with roughly 937 million to spare.
     */
    private static final int DEFAULT_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD = (int) (1000 * (3600) * 24 * 14) + 33;
    /**
     * 1000 * 3600 * 24 * 3 = 259,200,000, three days in milliseconds.
     */
    private static final int DEFAULT_PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD = (int) (1000 * (3600) * 24 * 3);
    private static final int SCAN_SMS_COUNT_LIMIT = 500;
    /**
     * The product is evaluated as int and only then cast to long, so the cast does not prevent
     * overflow. The current value of 604,800,000 fits.
     */
    public static final long DEFAULT_RESENDABLE_PROPERTIES_INTERVAL = (long) (1000 * (3600) * 24 * 7);
    private static final boolean DEFAULT_SHOULD_SS7_ENABLED_VALUE = true;
    /**
     * 1000 * 60 * 15 = 900,000, fifteen minutes in milliseconds.
     */
    public static final int DEFAULT_LAUNCH_DARKLY_POLLING_INTERVAL = (int) (1000 * 60 * 15 );

    public String getServerVersion() {
        return this.serverVersion;
    }

    public void setServerVersion(String _serverVersion) {
        this.serverVersion = _serverVersion;
    }

    public String getVpnPolicyTxt() {
		return this.vpnPolicyTxt;
	}

	public void setVpnPolicyTxt(String _vpnPolicyTxt) {
		this.vpnPolicyTxt = _vpnPolicyTxt;
	}

	public void setUser(String u) {
		this.u = u;
	}

	public void setPassword(String p) {
		this.p = p;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setReconnectInterval(long reconnectInternal) {
		this.reconnectInterval = reconnectInternal;
	}

	public void setKeepAliveInterval(long keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	public void setKeepAliveInitialInterval(long keepAliveInitialInterval) {
		this.keepAliveInitialInterval = keepAliveInitialInterval;
	}

	public void setKeepAliveServer(String keepAliveServer) {
		this.keepAliveServer = keepAliveServer;
	}

	public void setUploadServer(String uploadServer) {
		this.uploadServer = uploadServer;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public void setPreferedcipher(String preferedcipher) {
		this.preferedcipher = preferedcipher;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public void setOpenVpnPort(int openVpnPort) {
		this.openvpn_port = openVpnPort;
	}


	public String getHashedDeviceId() {
		return hashedDeviceId;
	}

	public void setHashedDeviceId(String hashedDeviceId) {
	    this.hashedDeviceId = hashedDeviceId;
    }

    /**
     * Still read and written by callers; the getter is marked deprecated but the setter is not,
     * and the Builder also sets it.
     */
    @Deprecated
	public long getAlertPopupRetrayInterval() {
		return this.alertPopupRetrayInterval;
	}

	public void setAlertPopupRetrayInterval(long _alertPopupRetrayInterval) {
		this.alertPopupRetrayInterval = _alertPopupRetrayInterval;
	}

    /**
     * Hashes every non-static, non-transient field by reflection, inherited fields included, so it
     * stays consistent with equals below as long as both use the same reflection rules.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * Reflection equality over non-static, non-transient fields, walking up through the superclass
     * fields as well. Two configurations differing only in configMap contents are therefore
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * Builds the string from field values by reflection, so every field declared here, including u
     * and p, appears in the output.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Parses the connectivity_policy string into a SyncPolicy. Absent and unparseable values both
     * end at SyncPolicy.OnMaliciousOnly.
     */
    public SyncPolicy getConnectivity_policy() {
	    SyncPolicy conncectivityPolicy = null;
	    String conncectivityPolicyStr = getStr("connectivity_policy");
        if (conncectivityPolicyStr != null) {
            // valueOf needs the exact, case-sensitive constant name. For example,
            // "OnMaliciousOnly" parses, while "onmaliciousonly" throws IllegalArgumentException,
            // is logged as an error with the raw string, and leaves the variable null.
            try {
                conncectivityPolicy = SyncPolicy.valueOf(conncectivityPolicyStr);
            } catch (IllegalArgumentException e) {
                LogFacade.error("got IllegalArgumentException for valueOf of ConncectivityPolicy with " +
                                "conncectivityPolicyStr: [%s]", e, conncectivityPolicyStr);
            }
        }
        // Reached both when getStr returned null and when parsing failed, so a bad value logs
        // twice: an error above, then this warning.
        if (conncectivityPolicy == null) {
            LogFacade.warn("failed to get connectivity_policy, returning default param");
            conncectivityPolicy = SyncPolicy.OnMaliciousOnly;
        }
        return conncectivityPolicy;
    }

    /**
     * Only NumberFormatException from getLong is turned into the 3,600,000 fallback. Any other
     * runtime exception propagates to the caller. The same contract holds for every long and int
     * accessor below that catches this type.
     */
    public long getSendDeviceInfoInterval() {
        long interval;
        try {
            interval = getLong("send_device_info_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_DEVICE_INFO_INTERVAL;
            LogFacade.warn("failed to get send_device_info_interval, returning default param");
        }
        return interval;
    }

    public long getScanDeviceDetectedAttributesInterval() {
        long interval;
        try {
            interval = getLong("scan_device_detected_attributes_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL;
            LogFacade.warn("failed to get scan_device_detected_attributes_interval, returning default param");
        }
        return interval;
    }

    /**
     * Shares DEFAULT_DEVICE_INFO_INTERVAL with the device-info getter, so changing that constant
     * changes both fallbacks.
     */
    public long getSendNetworkStatsInterval() {
        long interval;
        try {
            interval = getLong("send_network_stats_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_DEVICE_INFO_INTERVAL;
            LogFacade.warn("failed to get send_network_stats_interval, returning default param");
        }
        return interval;
    }

    public long getSendDeviceInfoUsbOnInterval() {
        long interval;
        try {
            interval = getLong("send_device_info_usb_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_DEVICE_INFO_USB_INTERVAL;
            LogFacade.warn("failed to get send_device_info_usb_interval, returning default param");
        }
        return interval;
    }

    /**
     * Gson needs the anonymous TypeToken subclass to keep the generic element type, otherwise it
     * cannot build MonitorSource elements. Any exception during parsing yields a new empty
     * ArrayList that the caller may modify.
     */
    public List<MonitorSource> getSendDeviceInfoData() {
        List<MonitorSource> sourceList;
        try {
            Gson gson = new Gson();
            sourceList = gson.fromJson(configMap.get("send_device_info_data"), new TypeToken<List<MonitorSource>>(){}.getType());
        } catch (Exception e) {
            LogFacade.warn("failed to get send_device_info_interval, returning default param");
            sourceList = new ArrayList<>();
        }
        return sourceList;
    }

    /**
     * Boolean accessors of this form start from false and catch only IllegalStateException from
     * getBoolean. The value is false unless the key parses as true.
     */
    public boolean isSendDeviceInfo(){
        boolean sendDeviceInfo = false;
        try {
            sendDeviceInfo = getBoolean("send_device_info");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get send_device_info, returning default param");
        }
        return sendDeviceInfo;
    }

    public boolean isSendSMSContent() {
        boolean sendSMSContent = false;
        try {
            sendSMSContent = getBoolean("send_sms_content");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get send_sms_content, returning default param");
        }
        return sendSMSContent;
    }

    /**
     * Falls back to 604,800,000 ms, one week, widened from the private int constant.
     */
    public long getServerConnectivityDelayThreshold() {
        long threshold;
        try {
            threshold = getLong("server_connectivity_delay_threshold");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_SERVER_CONNECTIVITY_DELAY_THRESHOLD;
            LogFacade.warn("failed to get server_connectivity_delay_threshold, returning default param");
        }
        return threshold;
    }

    /**
     * Unlike most numeric accessors, this one logs the fallback at debug rather than warn level;
     * the returned default is 5.
     */
    public int getAppUploadFrequencyThreshold() {
        int threshold;
        try {
            threshold = getInt("app_upload_frequency_threshold");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_APP_UPLOAD_FREQUENCY_THRESHOLD;
            LogFacade.debug("failed to get app_upload_frequency_threshold, returning default param");
        }
        return threshold;
    }

    public boolean shouldDetectStageFright() {
        boolean shouldDetect = false;
        try {
            shouldDetect = getBoolean("should_detect_stagefright");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_detect_stagefright, returning default param");
        }
        return shouldDetect;
    }

    public boolean shouldDetectMediaCrash() {
        boolean shouldDetect = false;
        try {
            shouldDetect = getBoolean("should_detect_media_crash");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_detect_media_crash, returning default param");
        }
        return shouldDetect;
    }

    public boolean shouldDetectRootAdvanced() {
        boolean shouldDetect = false;
        try {
            shouldDetect = getBoolean("should_detect_root_advanced");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_detect_root_advanced, returning default param");
        }
        return shouldDetect;
    }

    /**
     * The fallback 3,600,000 is an inline literal rather than a named constant, so it does not
     * move if DEFAULT_DEVICE_INFO_INTERVAL changes.
     */
    public int rootAdvancedIntervalThreshold() {
        int threshold;
        try {
            threshold = getInt("root_advanced_interval_threshold");
        } catch (NumberFormatException e) {
            threshold= (int)(1000 * (3600));
            LogFacade.warn("failed to get root_advanced_interval_threshold, returning default param");
        }
        return threshold;
    }

    /**
     * Falls back to the inline count 100.
     */
    public int mediaCrashAlertThreshold() {
        int threshold;
        try {
            threshold = getInt("media_crash_alert_threshold");
        } catch (NumberFormatException e) {
            threshold = 100;
            LogFacade.warn("failed to get media_crash_alert_threshold, returning default param");
        }
        return threshold;
    }

    /**
     * Falls back to the inline value 3,600,000, matching the root-advanced default.
     */
    public int mediaCrashAlertTurnOffThreshold() {
        int threshold;
        try {
            threshold = getInt("media_crash_alert_turn_off_threshold");
        } catch (NumberFormatException e) {
            threshold = (int)(1000 * (3600));
            LogFacade.warn("failed to get media_crash_alert_turn_off_threshold, returning default param");
        }
        return threshold;
    }

    public boolean shouldDownloadMmsAttachment() {
        boolean shouldDetect = false;
        try {
            shouldDetect = getBoolean("should_download_mms_attachment");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_download_mms_attachment, returning default param");
        }
        return shouldDetect;
    }

    /**
     * VPN values are read as nested keys inside the "vpn_params" entry through getJsonStr. Any
     * Exception, whether parsing or lookup, gives a hardcoded string. The four VPN accessors share
     * this shape and log at debug level.
     */
    public String getVpnUser() {
        String vpnUser;
        try {
            vpnUser = getJsonStr("vpn_params", "vpn_user");
        } catch (Exception e) {
            vpnUser = "vpn-user@mail.example";
            LogFacade.debug("failed to get vpn_user, returning default param");
        }
        return vpnUser;
    }

    public String getVpnPass() {
        String vpnpass;
        try {
            vpnpass = getJsonStr("vpn_params", "vpn_password");
        } catch (Exception e) {
            vpnpass = "<VPN_PASSWORD>";
            LogFacade.debug("failed to get vpn_password, returning default param");
        }
        return vpnpass;
    }

    /**
     * Besides the debug log, this path writes the exception message to standard output, so a
     * failure here is visible even when logging is off.
     */
    public String getVpnSiteFingerprint() {
        String siteFingerprint;
        try {
            siteFingerprint = getJsonStr("vpn_params", "vpn_site_fingerprint");
        } catch (Exception e) {
            siteFingerprint="IDEA+RITE+DAR+REEL+ALSO+AMEN+HALF+FOOL+NON+HINT+MIMI+LAG";
            System.out.println("failed to get vpn_site_fingerprint, returning default param " + e.getMessage());
            LogFacade.debug("failed to get vpn_site_fingerprint, returning default param");
        }
        return siteFingerprint;
    }

    public String getVpnHost() {
        String host;
        try {
            host = getJsonStr("vpn_params", "vpn_host");
        } catch (Exception e) {
            host="vpn-gateway.example";
            LogFacade.debug("failed to get vpn_host, returning default param");
        }
        return host;
    }

    public boolean shouldUploadDailyLogs() {
        boolean shouldUpload = false;
        try {
            shouldUpload = getBoolean("should_upload_daily_logs");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_upload_daily_logs, returning default param");
        }
        return shouldUpload;
    }

    /**
     * The warning text names should_arp_poisoning, while the key read is
     * should_detect_arp_poisoning.
     */
    public boolean shouldDetectArpPoisoning() {
        boolean shouldDetect = false;
        try {
            shouldDetect = getBoolean("should_detect_arp_poisoning");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_arp_poisoning, returning default param");
        }
        return shouldDetect;
    }

    /**
     * Widens the int constant 600,000 to long when falling back.
     */
    public long getMitmScheduleInterval() {
        long interval;
        try {
            interval = getLong("mitm_schedule_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_MITM_SCHEDULE_INTERVAL;
            LogFacade.warn("failed to get mitm_schedule_interval, returning default param");
        }
        return interval;
    }

    public long getMitmConnectivityGracePeriod() {
        long interval;
        try {
            interval = getLong("mitm_connectivity_grace_period");
        } catch (NumberFormatException e) {
            interval = DEFAULT_MITM_CONNECTIVITY_GRACE_PERIOD;
            LogFacade.warn("failed to get mitm_connectivity_grace_period, returning default param");
        }
        return interval;
    }

    /**
     * Uses the two-argument getBoolean, which takes the default directly, so no exception handling
     * or logging happens at this level.
     */
    public boolean isSMSPhishingEnabled() {
        return getBoolean("sms_phishing_enabled", DEFAULT_SMS_PHISHING_ENABLED_VALUE);
    }

    /**
     * Parses the JSON array into a Set, so duplicate factor names collapse into one entry. Any
     * exception gives an empty, mutable HashSet.
     */
    public Set<String> getMaliciousThreatFactors() {
        Set<String> maliciousThreatFactors;
        try {
            Gson gson = new Gson();
            maliciousThreatFactors = gson.fromJson(configMap.get("malicious_threat_factors"), new TypeToken<Set<String>>(){}.getType());
        } catch (Exception e) {
            LogFacade.warn("failed to get malicious_threat_factors, returning default param");
            maliciousThreatFactors = new HashSet<>();
        }
        return maliciousThreatFactors;
    }

    public boolean shouldCollectGeoLocation() {
        boolean shouldCollect = false;
        try {
            shouldCollect = getBoolean("should_collect_geo_location");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_collect_geo_location, returning default param");
        }
        return shouldCollect;
    }

    /**
     * Falls back to 120,000 ms, the same value as the file upload timeout.
     */
    public long getBulkModeInterval() {
        long interval;
        try {
            interval = getLong("bulk_mode_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_BULK_MODE_INTERVAL;
            LogFacade.warn("failed to get bulk_mode_interval, returning default param");
        }
        return interval;
    }

    /**
     * Falls back to a count of 10.
     */
    public int getBulkCountThreshold() {
        int threshold;
        try {
            threshold = getInt("bulk_count_threshold");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_BULK_COUNT_THRESHOLD;
            LogFacade.warn("failed to get bulk_count_threshold, returning default param");
        }
        return threshold;
    }

    public long getBulkTimeThreshold() {
        long threshold;
        try {
            threshold = getLong("bulk_time_threshold");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_BULK_TIME_THRESHOLD;
            LogFacade.warn("failed to get bulk_time_threshold, returning default param");
        }
        return threshold;
    }

    /**
     * The gcm threshold and service delay share the value 60,000 but come from separate constants,
     * so each can change independently.
     */
    public long getGcmBulkTimeThreshold() {
        long threshold;
        try {
            threshold = getLong("gcm_bulk_time_threshold");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_GCM_BULK_TIME_THRESHOLD;
            LogFacade.warn("failed to get gcm_bulk_time_threshold, returning default param");
        }
        return threshold;
    }

    public long getGcmBulkServiceDelay() {
        long threshold;
        try {
            threshold = getLong("gcm_bulk_service_delay");
        } catch (NumberFormatException e) {
            threshold = DEFAULT_GCM_BULK_SERVICE_DELAY;
            LogFacade.warn("failed to get gcm_bulk_service_delay, returning default param");
        }
        return threshold;
    }

    /**
     * The default is assigned before the try, so the catch only logs. The result matches the other
     * numeric accessors, which assign the default inside the catch instead.
     */
    public int getFastAnalysisAnalyticsThreshold() {
        int threshold = DEFAULT_FAST_ANALYSIS_ANALYTICS_THRESHOLD;
        try {
            threshold = getInt("fa_analytics_threshold");
        } catch (NumberFormatException e) {
            LogFacade.warn("failed to get fa_analytics_threshold, returning default param");
        }
        return threshold;
    }

    public boolean shouldUseOnDeviceDescription() {
        boolean shouldUse = false;
        try {
            shouldUse = getBoolean("should_use_on_device_description");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_use_on_device_description, returning default param");
        }
        return shouldUse;
    }

    /**
     * String accessors of this form catch any Exception and fall back to the empty string. A
     * lookup failure and a stored empty value therefore look the same to the caller.
     */
    public String getAwsSharedBucketName() {
        String awsSharedBucketName;
        try {
            awsSharedBucketName = getStr("aws_shared_bucket_name");
        } catch (Exception e) {
            awsSharedBucketName="";
            LogFacade.debug("failed to get aws_shared_bucket_name, returning default param");
        }
        return awsSharedBucketName;
    }

    public String getAwsSharedRegionKey() {
        String awsSharedRegionKey;
        try {
            awsSharedRegionKey = getStr("aws_shared_region_key");
        } catch (Exception e) {
            awsSharedRegionKey="";
            LogFacade.debug("failed to get aws_shared_region_key, returning default param");
        }
        return awsSharedRegionKey;
    }

    public String getAwsSharedAccessKey() {
        String awsSharedAccessKey;
        try {
            awsSharedAccessKey = getStr("aws_shared_access_key");
        } catch (Exception e) {
            awsSharedAccessKey="";
            LogFacade.debug("failed to get aws_shared_access_key, returning default param");
        }
        return awsSharedAccessKey;
    }

    public String getAwsSharedSecretKey() {
        String awsSharedSecretKey;
        try {
            awsSharedSecretKey = getStr("aws_shared_secret_key");
        } catch (Exception e) {
            awsSharedSecretKey="";
            LogFacade.debug("failed to get aws_shared_secret_key, returning default param");
        }
        return awsSharedSecretKey;
    }

    public String getDescriptionKey() {
        String descriptionKey;
        try {
            descriptionKey = getStr("description_key");
        } catch (Exception e) {
            descriptionKey="";
            LogFacade.debug("failed to get description_key, returning default param");
        }
        return descriptionKey;
    }

    public boolean shouldUseOnDevicePolicy() {
        boolean shouldUse = false;
        try {
            shouldUse = getBoolean("should_use_on_device_policy");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_use_on_device_policy, returning default param");
        }
        return shouldUse;
    }

    public String getAwsDataBucketName() {
        String awsDataBucketName;
        try {
            awsDataBucketName = getStr("aws_data_bucket_name");
        } catch (Exception e) {
            awsDataBucketName="";
            LogFacade.debug("failed to get aws_data_bucket_name, returning default param");
        }
        return awsDataBucketName;
    }

    public String getAwsDataRegion() {
        String awsDataRegion;
        try {
            awsDataRegion = getStr("aws_data_region");
        } catch (Exception e) {
            awsDataRegion="";
            LogFacade.debug("failed to get aws_data_region, returning default param");
        }
        return awsDataRegion;
    }

    public String getAwsDataAccessKey() {
        String awsDataAccessKey;
        try {
            awsDataAccessKey = getStr("aws_data_access_key");
        } catch (Exception e) {
            awsDataAccessKey="";
            LogFacade.debug("failed to get aws_data_access_key, returning default param");
        }
        return awsDataAccessKey;
    }

    public String getAwsDataSecretKey() {
        String awsDataSecretKey;
        try {
            awsDataSecretKey = getStr("aws_data_secret_key");
        } catch (Exception e) {
            awsDataSecretKey="";
            LogFacade.debug("failed to get aws_data_secret_key, returning default param");
        }
        return awsDataSecretKey;
    }

    public String getPolicyKey() {
        String policyKey;
        try {
            policyKey = getStr("policy_key");
        } catch (Exception e) {
            policyKey="";
            LogFacade.debug("failed to get policy_key, returning default param");
        }
        return policyKey;
    }

    /**
     * Follows the same catch-all, empty-string fallback as the other policy and data keys above.
     */
    public String getPolicySseCustomerKey() {
        String policySseCustomerKey;
        try {
            policySseCustomerKey = getStr("policy_sse_customer_key");
        } catch (Exception e) {
            policySseCustomerKey="";
            LogFacade.debug("failed to get policy_sse_customer_key, returning default param");
        }
        return policySseCustomerKey;
    }

    /**
     * Falls back to a limit of 100.
     */
    public int getGetThreatFactorsLimit() {
        int limit;
        try {
            limit = getInt("get_threat_factors_limit");
        } catch (NumberFormatException e) {
            limit = DEFAULT_GET_THREAT_FACTORS_LIMIT;
            LogFacade.warn("failed to get get_threat_factors_limit, returning default param");
        }
        return limit;
    }

    /**
     * A parse failure returns -1 from DEFAULT_GET_SECURITY_PATCH_MAX_MONTHS, so callers must
     * handle a negative limit.
     */
    public int getSecurityPatchMaxDateAllowed() {
        int limit;
        try {
            limit = getInt("security_patch_max_date_allowed");
        } catch (NumberFormatException e) {
            limit = DEFAULT_GET_SECURITY_PATCH_MAX_MONTHS;
            LogFacade.warn("failed to get security_patch_max_date_allowed, returning default param");
        }
        return limit;
    }

    public boolean shouldUseNewHttpClient() {
        boolean shouldUse = false;
        try {
            shouldUse = getBoolean("should_use_new_http_client");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_use_new_http_client, returning default param");
        }
        return shouldUse;
    }

    /**
     * Falls back to 15, which the constant name states in minutes.
     */
    public int getGeoLocationValidTimeMin() {
        int geoLocationValidTimeMin;
        try {
            geoLocationValidTimeMin = getInt("geo_location_valid_time_min");
        } catch (NumberFormatException e) {
            geoLocationValidTimeMin = DEFAULT_GEO_LOCATION_VALID_TIME_MIN;
            LogFacade.warn("failed to get geo_location_valid_time_min, returning default param");
        }
        return geoLocationValidTimeMin;
    }


    /**
     * Returns int, and the fallback is 1,209,600,033. A stored value above the int maximum would
     * make getInt fail rather than return a long.
     */
    public int getScanSMSHistoryMessagesTimePeriod() {
        int timePeriod;
        try {
            timePeriod = getInt("scan_sms_history_messages_time_period");
        } catch (NumberFormatException e) {
            timePeriod = DEFAULT_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD;
            LogFacade.warn("failed to get scan_sms_history_messages_time_period, returning default param");
        }
        return timePeriod;
    }

    public int getPeriodicScanSMSHistoryMessagesTimePeriod() {
        int timePeriod;
        try {
            timePeriod = getInt("periodic_scan_sms_history_messages_time_period");
        } catch (NumberFormatException e) {
            timePeriod = DEFAULT_PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD;
            LogFacade.warn("failed to get periodic_scan_sms_history_messages_time_period, returning default param");
        }
        return timePeriod;
    }

    /**
     * Falls back to a count of 500.
     */
    public int getScanSMSCountLimit() {
        int limit;
        try {
            limit = getInt("scan_sms_count_limit");
        } catch (NumberFormatException e) {
            limit = SCAN_SMS_COUNT_LIMIT;
            LogFacade.warn("failed to get scan_sms_count_limit, returning default param");
        }
        return limit;
    }

    /**
     * This key is camelCase ("deviceId"), unlike the snake_case keys elsewhere, so the exact
     * spelling must match what populates configMap.
     */
    public String getDeviceId() {
        String deviceId;
        try {
            deviceId = getStr("deviceId");
        } catch (Exception e) {
            deviceId="";
            LogFacade.debug("failed to get deviceId, returning default param");
        }
        return deviceId;
    }

    public String getDeviceManagment() {
        String deviceManagment;
        try {
            deviceManagment = getStr("deviceManagment");
        } catch (Exception e) {
            deviceManagment="";
            LogFacade.debug("failed to get deviceManagment, returning default param");
        }
        return deviceManagment;
    }

    /**
     * Falls back to 604,800,000 ms, one week.
     */
    public long getResendablePropertiesInterval() {
        long interval;
        try {
            interval = getLong("resendable_properties_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_RESENDABLE_PROPERTIES_INTERVAL;
            LogFacade.warn("failed to get resendable_properties_interval, returning default param");
        }
        return interval;
    }

    /**
     * The only try/catch boolean accessor whose fallback is true. A missing or malformed
     * should_enabled_ss7 leaves the feature on.
     */
    public boolean shouldEnabledSS7(){
        boolean shouldSS7Enabled;
        try {
            shouldSS7Enabled = getBoolean("should_enabled_ss7");
        } catch (IllegalStateException e) {
            shouldSS7Enabled = DEFAULT_SHOULD_SS7_ENABLED_VALUE;
            LogFacade.warn("failed to get should_enabled_ss7, returning default param");
        }
        return shouldSS7Enabled;
    }

    public String getVaultoServer() {
        String vaultoServer;
        try {
            vaultoServer = getStr("vaulto_server");
        } catch (Exception e) {
            vaultoServer="";
            LogFacade.debug("failed to get vaulto_server, returning default param");
        }
        return vaultoServer;
    }

    public String getTenantName() {
        String tenantName;
        try {
            tenantName = getStr("tenant_name");
        } catch (Exception e) {
            tenantName="";
            LogFacade.debug("failed to get tenant_name, returning default param");
        }
        return tenantName;
    }

    /**
     * Returns int, falling back to 900,000 ms, fifteen minutes.
     */
    public int getLaunchDarklyPollingInterval() {
        int interval;
        try {
            interval = getInt("launchdarkly_polling_interval");
        } catch (NumberFormatException e) {
            interval = DEFAULT_LAUNCH_DARKLY_POLLING_INTERVAL;
            LogFacade.warn("failed to get launchdarkly_polling_interval, returning default param");
        }
        return interval;
    }

    /**
     * Falls back to 120,000 ms, two minutes.
     */
    public long getFileUploadTimeoutInMillis() {
        long interval;
        try {
            interval = getLong("file_upload_timeout");
        } catch (NumberFormatException e) {
            interval = DEFAULT_FILE_UPLOAD_TIMEOUT;
            LogFacade.warn("failed to get file_upload_timeout, returning default param");
        }
        return interval;
    }

    public String getTenantAppLogo() {
        String tenantAppLogo;
        try {
            tenantAppLogo = getStr("tenant_app_logo");
        } catch (Exception e) {
            tenantAppLogo="";
            LogFacade.debug("failed to get tenant_app_logo, returning default param");
        }
        return tenantAppLogo;
    }

    public boolean shouldRequestAccessibilityPermission() {
        boolean shouldRequest = false;
        try {
            shouldRequest = getBoolean("should_request_accessibility_permission");
        } catch (IllegalStateException e) {
            LogFacade.warn("failed to get should_request_accessibility_permission, returning default param");
        }
        return shouldRequest;
    }

    /**
     * Read through getInt and widened to long, so the stored value must fit int range (up to about
     * 24.8 days in milliseconds). The fallback is the 7-day long constant, 604,800,000.
     */
    public long getArpRecordLifetimeMillis() {
        long arpRecordLifetimeMillis;
        try {
            arpRecordLifetimeMillis = getInt("arp_record_lifetime_millis");
        } catch (NumberFormatException e) {
            arpRecordLifetimeMillis = DEFAULT_ARP_RECORD_LIFETIME_MILLIS;
            LogFacade.warn("failed to get arp_record_lifetime_millis, returning default param");
        }
        return arpRecordLifetimeMillis;
    }

    /**
     * Fluent builder mirroring the sixteen instance fields. The fields are package-private so the
     * package-private constructor can read them directly.
     */
    public static class Builder {
        String u;
        String p;
        String server;
        long reconnectInterval;
        long keepAliveInterval;
        long keepAliveInitialInterval;
        String keepAliveServer;
        String uploadServer;
        String certificate;
        String preferedcipher;
        int openvpn_port;
        String http;
        String serverVersion;
        String vpnPolicyTxt;
        String hashedDeviceId;
        /**
         * Defaults to 0 unless alertPopupRetrayInterval is called, the same as when the
         * 15-argument constructor is used.
         */
        long alertPopupRetrayInterval;

        /**
         * Each setter stores its argument and returns this for chaining. For example, new
         * Builder().u("a").server("s").build() yields null for the other strings and 0 for the
         * numbers.
         */
        public AndroidDeviceConfiguration.Builder u(String u) {
            this.u = u;
            return this;
        }

        public AndroidDeviceConfiguration.Builder p(String p) {
            this.p = p;
            return this;
        }

        public AndroidDeviceConfiguration.Builder server(String server) {
            this.server = server;
            return this;
        }

        public AndroidDeviceConfiguration.Builder reconnectInterval(long reconnectInterval) {
            this.reconnectInterval = reconnectInterval;
            return this;
        }

        public AndroidDeviceConfiguration.Builder keepAliveInterval(long keepAliveInterval) {
            this.keepAliveInterval = keepAliveInterval;
            return this;
        }

        public AndroidDeviceConfiguration.Builder keepAliveInitialInterval(long keepAliveInitialInterval) {
            this.keepAliveInitialInterval = keepAliveInitialInterval;
            return this;
        }

        public AndroidDeviceConfiguration.Builder keepAliveServer(String keepAliveServer) {
            this.keepAliveServer = keepAliveServer;
            return this;
        }

        public AndroidDeviceConfiguration.Builder uploadServer(String uploadServer) {
            this.uploadServer = uploadServer;
            return this;
        }

        public AndroidDeviceConfiguration.Builder certificate(String certificate) {
            this.certificate = certificate;
            return this;
        }

        public AndroidDeviceConfiguration.Builder preferedcipher(String preferedcipher) {
            this.preferedcipher = preferedcipher;
            return this;
        }

        public AndroidDeviceConfiguration.Builder openvpn_port(int openvpn_port) {
            this.openvpn_port = openvpn_port;
            return this;
        }

        public AndroidDeviceConfiguration.Builder http(String http) {
            this.http = http;
            return this;
        }

        public AndroidDeviceConfiguration.Builder serverVersion(String serverVersion) {
            this.serverVersion = serverVersion;
            return this;
        }

        public AndroidDeviceConfiguration.Builder vpnPolicyTxt(String vpnPolicyTxt) {
            this.vpnPolicyTxt = vpnPolicyTxt;
            return this;
        }

        public AndroidDeviceConfiguration.Builder hashedDeviceId(String hashedDeviceId) {
            this.hashedDeviceId = hashedDeviceId;
            return this;
        }

        public AndroidDeviceConfiguration.Builder alertPopupRetrayInterval(long alertPopupRetrayInterval) {
            this.alertPopupRetrayInterval = alertPopupRetrayInterval;
            return this;
        }



        /**
         * Creates a new instance on each call, copying the current builder values. Later setter
         * calls on the same builder do not affect objects already built.
         */
        public AndroidDeviceConfiguration build() {
            return new AndroidDeviceConfiguration(this);
        }
    }

    /**
     * Uses the two-argument getBoolean with false as the default, so there is no try/catch and no
     * log on this path.
     */
    public boolean isDeviceApiEnabled() {
        return getBoolean("enable_device_api", false);
    }
}

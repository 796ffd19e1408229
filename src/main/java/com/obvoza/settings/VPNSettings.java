package com.obvoza.settings;

import com.obvoza.common.prefs.AppPrefs;
import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;
import com.dalsato.mobile_shared.model.LeanDeviceConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * The tenant's server addresses and this device's hashed id, as the registration answer and the
 * device configuration give them, and every server URL built from them. Each path id is the
 * hashed device id (or the value the caller passes in its place).
 */
public class VPNSettings {
	/** Configuration key naming the S3 endpoint; empty means Amazon's endpoint for the region. */
	public static final String S3_ENDPOINT_KEY = "aws_s3_endpoint";

	String server;
	String uploadServer;
	String hashedDeviceId;
	String s3Endpoint;

	VPNSettings() {
	}

	/**
	 * From the registration answer: the management server, the hashed id it gave this device and
	 * the server's API version (kept in prefs, where the API calls read it).
	 */
	public VPNSettings(LeanDeviceConfiguration configuration, AppPrefs prefs) {
		server = configuration.getServer();
		hashedDeviceId = configuration.getHashedDeviceId();
		if (StringUtils.isNotEmpty(configuration.getServerVersion())) {
			prefs.setServerVersion(configuration.getServerVersion());
		}
	}

	/**
	 * From the device configuration; its values also go to prefs (intervals, flags, S3 keys...).
	 */
	public VPNSettings(AndroidDeviceConfiguration configuration, AppPrefs prefs) {
		server = configuration.getServer();
		uploadServer = configuration.getUploadServer();
		hashedDeviceId = configuration.getHashedDeviceId();
		s3Endpoint = configuration.getStr(S3_ENDPOINT_KEY);
		prefs.applyConfiguration(configuration, true);
	}

	/**
	 * Takes every value the other settings have, keeping this one's where the other's is empty.
	 */
	void merge(VPNSettings other) {
		server = StringUtils.defaultIfEmpty(other.server, server);
		uploadServer = StringUtils.defaultIfEmpty(other.uploadServer, uploadServer);
		hashedDeviceId = StringUtils.defaultIfEmpty(other.hashedDeviceId, hashedDeviceId);
		s3Endpoint = StringUtils.defaultIfEmpty(other.s3Endpoint, s3Endpoint);
	}

	public String getHashedDeviceId() {
		return hashedDeviceId;
	}

	public String getGwServer() {
		return server;
	}

	public String getS3Endpoint() {
		return s3Endpoint;
	}

	private static String base(String address) {
		String value = StringUtils.defaultString(address);
		return value.endsWith("/") ? value : value + "/";
	}

	private String serverUrl(String path) {
		return base(server) + path;
	}

	private String uploadUrl(String path) {
		return base(StringUtils.defaultIfEmpty(uploadServer, server)) + path;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(StringUtils.defaultString(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getApiUrl(String hashedDeviceId, String apiMethodClass) {
		return serverUrl("api/" + hashedDeviceId + "/" + apiMethodClass);
	}

	public String getMultipartApiUrl(String hashedDeviceId, String apiMethodClass) {
		return uploadUrl("api/multipart/" + hashedDeviceId + "/" + apiMethodClass);
	}

	public String getURLThreatFactorsUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/url-threat-factors");
	}

	public String getSyncThreatFactorsUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/sync-threat-factors");
	}

	public String getDexData(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/dex-data");
	}

	public String getDexData(String hashedDeviceId, String file) {
		return getDexData(hashedDeviceId) + "/" + encode(file);
	}

	public String getPropertiesUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/properties");
	}

	public String getPropertyUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/property");
	}

	public String getConnectivityStatusUpdateUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/connectivity");
	}

	public String getDeviceDetectedAttributesUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/attributes");
	}

	public String getReportAlertUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/alert");
	}

	public String getCanUploadAppUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/can-upload-app");
	}

	public String getPushRegistrationUrl(String hashedDeviceId) {
		return serverUrl("device/" + hashedDeviceId + "/push-token");
	}

	/**
	 * action and status come URL-encoded from the caller (status may be null: then left out); the
	 * other values are encoded here.
	 */
	public String getDeviceStatisticsUrl(String hashedDeviceId, String deviceId, String deviceManagement, String severity,
										 String category, String action, String extraData, String status) {
		return serverUrl("device/" + hashedDeviceId + "/statistics"
				+ "?deviceId=" + encode(deviceId)
				+ "&deviceManagement=" + encode(deviceManagement)
				+ "&severity=" + encode(severity)
				+ "&category=" + encode(category)
				+ "&action=" + action
				+ "&extraData=" + encode(extraData)
				+ (status != null ? "&status=" + status : ""));
	}

	public String getRealTimeReportUrl(String reportId) {
		return serverUrl("realtime/" + reportId);
	}

	public String getLogsUploadingUrl(String hashedDeviceId) {
		return uploadUrl("device/" + hashedDeviceId + "/logs");
	}

	public String getSamplingUploadUrl(String hashedDeviceId, String sampleName) {
		return uploadUrl("device/" + hashedDeviceId + "/samples/" + encode(sampleName));
	}

	public String getDeviceInfoUploadUrl(String hashedDeviceId) {
		return uploadUrl("device/" + hashedDeviceId + "/device-info");
	}

	public String getNetworkStatsUploadUrl(String hashedDeviceId) {
		return uploadUrl("device/" + hashedDeviceId + "/network-stats");
	}
}

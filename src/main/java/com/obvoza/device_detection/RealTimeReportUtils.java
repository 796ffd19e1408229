package com.obvoza.device_detection;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.http.InsecureMtpHttpClient;
import com.obvoza.common.http.HttpClientWrapper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.gson.GsonUtils;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.model.DeviceProperty;

import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@Singleton
public class RealTimeReportUtils {
	private Provider<HttpClientWrapper> httpClientProvider;
	private Provider<InsecureMtpHttpClient> okHttpClientProvider;
	private GsonUtils gson;
	private VPNSettingsProvider vpnSettingsProvider;
	private CommonUtils commonUtils;
	private AppPrefs prefs;

	@Inject
	public RealTimeReportUtils(Provider<HttpClientWrapper> httpClientProvider, Provider<InsecureMtpHttpClient> okHttpClientProvider, GsonUtils gson,
			VPNSettingsProvider vpnSettingsProvider, CommonUtils commonUtils, AppPrefs prefs) {
		super();
		this.httpClientProvider = httpClientProvider;
		this.okHttpClientProvider = okHttpClientProvider;
		this.gson = gson;
		this.vpnSettingsProvider = vpnSettingsProvider;
		this.commonUtils = commonUtils;
		this.prefs = prefs;
	}

	public void report(DeviceProperty deviceProperty) {
		try {
			final String jsonData = xorWithKey(gson.toJsonWithType(deviceProperty, DeviceProperty.class));
			LogServices.info("RT-payload: " + jsonData);
			VPNSettings vpnSettings = vpnSettingsProvider.getSettings();
			final String vpnId = commonUtils.sha256(vpnSettings.getHashedDeviceId());
			LogServices.verbose("RT-hash: " + vpnId);
			final String target = vpnSettings.getRealTimeReportUrl(vpnId);
			LogServices.verbose("RT-target: " + target);

			if (prefs.shouldUseNewHttpClient()) {
				sendViaOkHttp(jsonData, target);
			} else {
				sendViaHttpClient(jsonData, target);
			}
		} catch (Exception ex) {
			LogServices.error("Real time report error", ex);
		}
	}

	private String xorWithKey(String data) {
		char[] ca = new char[data.length()];
		for (int i = 0; i < data.length(); i++) {
			ca[i] = (char) (data.charAt(i) ^ 0x23);
		}

		return new String(ca);
	}

	@SuppressWarnings("deprecation")
	private void sendViaHttpClient(final String jsonData, final String target) throws Exception {
		LogServices.info("Reporting data [OC]");
		HttpClientWrapper httpClientWrapper = httpClientProvider.get();
		HttpPost httpPost = new HttpPost(target);
		httpPost.setEntity(new StringEntity(jsonData, "UTF-8"));

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		HttpResponse response = httpClientWrapper.execute(httpPost);
		LogServices.info("Real time report status: " + response.getStatusLine().getStatusCode());
		try {
			httpClientWrapper.shutdown();
		} catch (Exception ignored) {
		}
	}

	private void sendViaOkHttp(final String jsonData, final String target) throws Exception {
		LogServices.info("Reporting data [NC]");
		InsecureMtpHttpClient httpClient = okHttpClientProvider.get();
		Response response = httpClient.post(target, jsonData, null);
		LogServices.info("Real time report status: " + response.code());
		try {
			response.close();
		} catch (Exception ignored) {
		}
	}

}

package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.ApiMessage;

import java.util.List;

public class AppListApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = -3419385702957461083L;

		private String deviceHash;
		private List<AppBasicInfo> appList;

		public Input() {

		}

		public Input(String deviceHash, List<AppBasicInfo> appList) {
			this.deviceHash = deviceHash;
			this.appList = appList;
		}

		public String getDeviceHash() {
			return deviceHash;
		}

		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}

		public List<AppBasicInfo> getAppList() {
			return appList;
		}

		public void setAppList(List<AppBasicInfo> appList) {
			this.appList = appList;
		}
	}

	/**
	 * The ids of the apps whose APK the server asks the device to upload.
	 */
	public static class Output implements ApiMessage {
		private static final long serialVersionUID = 6213075902648312765L;

		private List<String> appsToUpload;

		public Output() {

		}

		public Output(List<String> appsToUpload) {
			this.appsToUpload = appsToUpload;
		}

		public List<String> getAppsToUpload() {
			return appsToUpload;
		}

		public void setAppsToUpload(List<String> appsToUpload) {
			this.appsToUpload = appsToUpload;
		}
	}

}

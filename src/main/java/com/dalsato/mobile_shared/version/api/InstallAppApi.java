package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.ApiMessage;

public class InstallAppApi {

	/**
	 * Tells the server about an app that is being installed on this device.
	 */
	public static class Input implements ApiMessage {
		private static final long serialVersionUID = 3650785540711389142L;

		private String deviceHash;
		private AppBasicInfo appBasicInfo;

		public Input() {

		}

		public Input(String deviceHash, AppBasicInfo appBasicInfo) {
			this.deviceHash = deviceHash;
			this.appBasicInfo = appBasicInfo;
		}

		public String getDeviceHash() {
			return deviceHash;
		}

		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}

		public AppBasicInfo getAppBasicInfo() {
			return appBasicInfo;
		}

		public void setAppBasicInfo(AppBasicInfo appBasicInfo) {
			this.appBasicInfo = appBasicInfo;
		}
	}

	/**
	 * Carries no fields; a successful reply needs no body.
	 */
	public static class Output implements ApiMessage {
		private static final long serialVersionUID = -2694436700930612380L;

		public Output() {

		}
	}

}

package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.version.ApiMessage;

/**
 * The server answers with a ClientVersion.
 */
public class ApplicationVersionApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = 2876021466518364904L;

		private String currentVersion;
		private String deviceHash;

		public Input() {

		}

		public Input(String currentVersion, String deviceHash) {
			this.currentVersion = currentVersion;
			this.deviceHash = deviceHash;
		}

		public String getCurrentVersion() {
			return currentVersion;
		}

		public void setCurrentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
		}

		public String getDeviceHash() {
			return deviceHash;
		}

		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}
	}

}

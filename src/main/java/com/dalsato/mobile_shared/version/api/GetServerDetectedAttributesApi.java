package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.version.ApiMessage;

import java.util.List;

public class GetServerDetectedAttributesApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = 1907640386046424867L;

		private String deviceHash;

		public Input() {

		}

		public Input(String deviceHash) {
			this.deviceHash = deviceHash;
		}

		public String getDeviceHash() {
			return deviceHash;
		}

		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}
	}

	/**
	 * The attributes the server detected for this device.
	 */
	public static class Output implements ApiMessage {
		private static final long serialVersionUID = -317290518707905341L;

		private List<String> threatsList;

		public Output() {

		}

		public Output(List<String> threatsList) {
			this.threatsList = threatsList;
		}

		public List<String> getThreatsList() {
			return threatsList;
		}

		public void setThreatsList(List<String> threatsList) {
			this.threatsList = threatsList;
		}
	}

}

package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.version.ApiMessage;

public class ApproveAppApi {

	/**
	 * Asks the server to approve (ignore) the threat with the given id on this device.
	 */
	public static class Input implements ApiMessage {
		private static final long serialVersionUID = 8158093320390531218L;

		private String deviceHash;
		private String threatId;

		public Input() {

		}

		public Input(String deviceHash, String threatId) {
			this.deviceHash = deviceHash;
			this.threatId = threatId;
		}

		public String getDeviceHash() {
			return deviceHash;
		}

		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}

		public String getThreatId() {
			return threatId;
		}

		public void setThreatId(String threatId) {
			this.threatId = threatId;
		}
	}

	public static class Output implements ApiMessage {
		private static final long serialVersionUID = -1914330311466185590L;

		private boolean approved;

		public Output() {

		}

		public Output(boolean approved) {
			this.approved = approved;
		}

		public boolean isApproved() {
			return approved;
		}

		public void setApproved(boolean approved) {
			this.approved = approved;
		}
	}

}

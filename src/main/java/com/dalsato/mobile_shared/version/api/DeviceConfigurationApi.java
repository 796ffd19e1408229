package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.model.BaseDeviceConfiguration;
import com.dalsato.mobile_shared.version.ApiMessage;

public class DeviceConfigurationApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = -6961232796358770157L;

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
	 * Declared as the base type; a Gson with DeviceConfigurationDeserializer registered reads it
	 * as an AndroidDeviceConfiguration.
	 */
	public static class Output implements ApiMessage {
		private static final long serialVersionUID = 4402735377049419093L;

		private BaseDeviceConfiguration deviceConfiguration;

		public Output() {

		}

		public Output(BaseDeviceConfiguration deviceConfiguration) {
			this.deviceConfiguration = deviceConfiguration;
		}

		public BaseDeviceConfiguration getDeviceConfiguration() {
			return deviceConfiguration;
		}

		public void setDeviceConfiguration(BaseDeviceConfiguration deviceConfiguration) {
			this.deviceConfiguration = deviceConfiguration;
		}
	}

}

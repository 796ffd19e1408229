/*
 * Request and response messages for an app upload. Input extends MultipartInput, adding a device
 * hash and AppBasicInfo to the files it inherits, while Output declares no fields.
 */
package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.ApiMessage;
import com.dalsato.mobile_shared.version.MultipartInput;

import java.io.File;
import java.util.Map;

public class UploadAppApi {

	public static class Input extends MultipartInput {
		private static final long serialVersionUID = 5268519883016017968L;

		private String deviceHash;
		private AppBasicInfo appBasicInfo;

		public Input() {

		}

		public Input(String deviceHash, AppBasicInfo appBasicInfo) {
			this.deviceHash = deviceHash;
			this.appBasicInfo = appBasicInfo;
		}

		/**
		 * Files go through the inherited setFiles, and the two shorter constructors do not touch
		 * them.
		 */
		public Input(String deviceHash, AppBasicInfo appBasicInfo, Map<String, File> files) {
			this.deviceHash = deviceHash;
			this.appBasicInfo = appBasicInfo;
			setFiles(files);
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

	public static class Output implements ApiMessage {
		private static final long serialVersionUID = -7569263782280126915L;

		public Output() {

		}

	}

}

/*
 * Input sends a device hash and AppBasicInfo, and Output answers with a single shouldUpload flag.
 * Input also holds static 2.5.0 converters that edit the fingerprints property of appBasicInfo in
 * serialized JSON through JsonEditor, one taking it out for older versions and one putting an
 * empty array back for newer ones.
 */
package com.dalsato.mobile_shared.version.api;

import com.google.gson.JsonArray;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.ApiMessage;
import com.dalsato.mobile_shared.version.JsonEditor;

public class UploadRequestApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = -4080425978430299721L;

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

		/**
		 * Removes fingerprints from appBasicInfo.
		 */
		public static String downgrade_2_5_0(String json) {
			System.out.println(UploadRequestApi.Output.class.getSimpleName() + " running downgrade_2_5_0");
			return JsonEditor.removePropertyFromArray(json, "appBasicInfo", "fingerprints");
		}

		/**
		 * Adds an empty fingerprints array to appBasicInfo.
		 */
		public static String upgrade_2_5_0(String json) {
			System.out.println(UploadRequestApi.Output.class.getSimpleName() + " running upgrade_2_5_0");
			// A new JsonArray is built on each call, so no two upgraded documents hold the same
			// array instance.
			return JsonEditor.addPropertyToArray(json, "appBasicInfo", "fingerprints", new JsonArray());
		}

	}

	public static class Output implements ApiMessage {
		private static final long serialVersionUID = 3328002548963813821L;

		/**
		 * False unless set, so an Output from the no-argument constructor reads as not requiring
		 * an upload.
		 */
		private boolean shouldUpload;

		public Output() {

		}

		public Output(boolean shouldUpload) {
			this.shouldUpload = shouldUpload;
		}

		public boolean isShouldUpload() {
			return shouldUpload;
		}

		public void setShouldUpload(boolean shouldUpload) {
			this.shouldUpload = shouldUpload;
		}

	}

}

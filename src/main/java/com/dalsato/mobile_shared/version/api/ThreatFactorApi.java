package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.version.ApiMessage;

import java.util.List;

public class ThreatFactorApi {

	/**
	 * The app ids whose threat factors are asked for.
	 */
	public static class Input implements ApiMessage {
		private static final long serialVersionUID = -7766118953092432281L;

		private List<String> appIds;

		public Input() {

		}

		public Input(List<String> appIds) {
			this.appIds = appIds;
		}

		public List<String> getAppIds() {
			return appIds;
		}

		public void setAppIds(List<String> appIds) {
			this.appIds = appIds;
		}
	}

	public static class Output implements ApiMessage {
		private static final long serialVersionUID = 2318562440750466327L;

		private List<AppThreatFactorsDetails> threatsList;

		public Output() {

		}

		public Output(List<AppThreatFactorsDetails> threatsList) {
			this.threatsList = threatsList;
		}

		public List<AppThreatFactorsDetails> getThreatsList() {
			return threatsList;
		}

		public void setThreatsList(List<AppThreatFactorsDetails> threatsList) {
			this.threatsList = threatsList;
		}
	}

}

package com.dalsato.mobile_shared.version.api;

import com.dalsato.mobile_shared.version.ApiMessage;

/**
 * Output of ApplicationVersionApi: whether the client is too old to keep working.
 */
public class ClientVersion implements ApiMessage {
	private static final long serialVersionUID = -5130645236327391544L;

	private boolean mustUpgrade;

	public ClientVersion() {

	}

	public ClientVersion(boolean mustUpgrade) {
		this.mustUpgrade = mustUpgrade;
	}

	public boolean isMustUpgrade() {
		return mustUpgrade;
	}

	public void setMustUpgrade(boolean mustUpgrade) {
		this.mustUpgrade = mustUpgrade;
	}
}

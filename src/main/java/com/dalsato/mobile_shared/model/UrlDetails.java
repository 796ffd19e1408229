package com.dalsato.mobile_shared.model;

import java.io.Serializable;
import java.util.List;

/**
 * The server's verdict on one URL: the threat factors found for it.
 */
public class UrlDetails implements Serializable {

	private static final long serialVersionUID = -8231587095493474313L;

	private String url;
	private List<String> threatFactors;

	public UrlDetails() {

	}

	public String getUrl() {
		return url;
	}

	public List<String> getThreatFactors() {
		return threatFactors;
	}
}

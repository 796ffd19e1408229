package com.obvoza.model;

/**
 * An outside site that the MITM checks may connect to, as the device configuration's
 * "external_sites" JSON list gives it: the site's URL and the SHA-1 fingerprint its certificate
 * is expected to have. Kept in AppPrefs as that JSON.
 */
public class ExternalMitmSite {

    private String url;
    private String fingerprint;

    public ExternalMitmSite() {
    }

    public ExternalMitmSite(String url, String fingerprint) {
        this.url = url;
        this.fingerprint = fingerprint;
    }

    public String getUrl() {
        return url;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public String toString() {
        return "ExternalMitmSite{url='" + url + "', fingerprint='" + fingerprint + "'}";
    }
}

/*
 * Decides whether the current Wi-Fi network is a captive (walled garden) portal and gathers
 * connection facts for reporting, such as Wi-Fi details, location, gateway address, VPN state and
 * certificate summaries. The captive check fetches a known probe page without automatic redirects,
 * walks each Location hop itself, and classifies the final page body by comparing its SHA-256 with
 * an expected hash and searching it for marker strings. Every path builds a CaptiveResult, whose
 * flags and redirect list are then copied into a "ConnectionData" JSON object by addConnectionData
 * or addDefaultConnectionData. Callers that already hold an Apache or OkHttp response can hand it
 * to isCaptive, which follows a 3xx redirect through the same walker or checks the body in place.
 */
package com.obvoza.common.util;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.ArpUtils;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.http.MtpHttpClient;
import com.obvoza.common.http.SecuredHttpClient;
import com.obvoza.common.http.URLWrapper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.dao.BasicThreatDao;
import com.obvoza.model.ExternalMitmSite;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * One shared instance per injector; it holds no mutable state of its own beyond the injected
 * collaborators, so concurrent calls only share those.
 */
@Singleton
public class NetworkUtils {
    /**
     * JSON key for the flag meaning the probe page came back altered but still carried one of the
     * marker strings.
     */
    private static final String TAMPERED = "tampered";

    private static final String PAGE_CONTENT = "pageContent";

    private static final String REDIRECT_URLS = "redirectURLs";

    /**
     * Expected SHA-256 hex digest of the unmodified probe page; isCaptiveContent treats an exact
     * match as "not captive".
     */
    private static final String CAPTIVE_TEST_RESPONSE_HASH = "d0a27314564b4e9ac19f7ca4531813e2906c836aad66455b3a7afff8fc84ed61";

    /**
     * Cap on fetches in one walk: 0x15 is 21, so the start URL plus at most 20 redirect hops are
     * requested before the loop stops.
     */
    private static final int MAX_REDIRECTS_COUNT = 0x15;

    /**
     * Marker text searched for verbatim in the page body; its presence with a wrong hash marks the
     * result tampered rather than captive.
     */
    private static final String CAPTIVE_DIV = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.";

    private static final String CAPTIVE_COMMENT = "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";

    private static final String WIFI_DEFAULT_GATEWAY_IP = "wifiDefaultGatewayIP";

    private static final String MITM_DEFAULT_GATEWAY_IP = "mitmDefaultGatewayIP";

    private static final String IS_ARP_POISONING = "isArpPoisoning";

    private static final String IS_VPN = "isVPN";

    private static final String USING_PROXY = "usingProxy";
    
    /**
     * Further marker, matched verbatim as it stands; it is never decoded, only searched for as a
     * substring of the page body.
     */
    private static final String CAPTIVE_SCRIPT = "ZnVuY3Rpb24gYSgpe2FsZXJ0KCdMb3JlbSBpcHN1bSBkb2xvciBzaXQgYW1ldC"
            + "wgY29uc2VjdGV0dXIgYWRpcGlzY2luZyBlbGl0LCBzZWQgZG8gZWl1c21vZCB0ZW1wb3IgaW5jaWRpZHVudCB1dCBsYWJvcmUgZXQgZG9s"
            + "b3JlIG1hZ25hIGFsaXF1YS4gVXQgZW5pbSBhZCBtaW5pbSB2ZW5pYW0sIHF1aXMgbm9zdHJ1ZCBleGVyY2l0YXRpb24gdWxsYW1jbyBsYW"
            + "JvcmlzIG5pc2kgdXQgYWxpcXVpcCBleCBlYSBjb21tb2RvIGNvbnNlcXVhdC4gRHVpcyBhdXRlIGlydXJlIGRvbG9yIGluIHJlcHJlaGVu"
            + "ZGVyaXQgaW4gdm9sdXB0YXRlIHZlbGl0IGVzc2UgY2lsbHVtIGRvbG9yZSBldSBmdWdpYXQgbnVsbGEgcGFyaWF0dXIuIEV4Y2VwdGV1ci"
            + "BzaW50IG9jY2FlY2F0IGN1cGlkYXRhdCBub24gcHJvaWRlbnQsIHN1bnQgaW4gY3VscGEgcXVpIG9mZmljaWEgZGVzZXJ1bnQgbW9sbGl0"
            + "IGFuaW0gaWQgZXN0IGxhYm9ydW0uJyl9Ow==";

    /**
     * Key of the nested object that addConnectionData and addDefaultConnectionData write into the
     * caller's JSON.
     */
    private static final String CONNECTION_DATA = "ConnectionData";

    /**
     * Probe page for the captive check; isCaptiveNetwork() appends a query parameter to it on
     * every call.
     */
    private static final String mCaptiveCheckUrl = "http://captive-check.example/wookie2.html";

    /**
     * Applied separately to connect and read, so one slow hop can take up to about 20000 ms before
     * failing.
     */
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    WifiManager mWifiManager;

    CommonUtils mCommonUtils;

    ArpUtils mArpUtils;

    ConnectivityManager mConnectivityManager;

    BasicThreatDao mBasicThreatDao;

    GeoLocationUtils mGeoLocationUtils;

    AppPrefs mPersistenceManager;
    
    FeatureFlagHandler mFeatureFlagHandler;

    /**
     * Providers are kept instead of clients so that each getter call asks the injector again;
     * whether that yields a new client depends on the binding.
     */
    private Provider<SecuredHttpClient> mHttpProvider;
    
    private Provider<MtpHttpClient> mMtpHttpClientProvider;

    /**
     * Constructor injection of every collaborator; nothing here performs network or preference
     * access, so construction is cheap.
     */
    @Inject
    public NetworkUtils(final Provider<SecuredHttpClient> httpProvider, final Provider<MtpHttpClient> mtpHttpClientProvider, final WifiManager wifiManager,
            final CommonUtils commonUtils, final ArpUtils arpUtils, final ConnectivityManager connectivityManager,
            final BasicThreatDao basicThreatDao, final GeoLocationUtils geoLocationUtils, final AppPrefs persistenceManager, final FeatureFlagHandler featureFlagHandler) {
        this.mHttpProvider = httpProvider;
        this.mMtpHttpClientProvider = mtpHttpClientProvider;
        this.mWifiManager = wifiManager;
        this.mCommonUtils = commonUtils;
        this.mArpUtils = arpUtils;
        this.mConnectivityManager = connectivityManager;
        this.mBasicThreatDao = basicThreatDao;
        this.mGeoLocationUtils = geoLocationUtils;
        this.mPersistenceManager = persistenceManager;
        this.mFeatureFlagHandler = featureFlagHandler;
    }

    /**
     * True only when an active network exists, reports connected, and is of Wi-Fi type; mobile
     * data or no network gives false.
     */
    public boolean isWifiConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

        return ((networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * Logs each certificate and turns it into a JSON object with algorithm, serial, version,
     * issuer, subject and validity dates, keeping the chain order; an empty array yields an empty
     * JSON array.
     */
    public JsonArray printCert(final X509Certificate[] certs) {
        JsonArray jsonArray = new JsonArray();
        for (X509Certificate x509Certificate : certs) {
            LogServices.info("\tCertificate for: " + x509Certificate.getSubjectDN());
            LogServices.info("\tCertificate issued by: " + x509Certificate.getIssuerDN());
            LogServices.info("\tThe certificate is valid from " + x509Certificate.getNotBefore() + " to "
                    + x509Certificate.getNotAfter());
            LogServices.info("\tCertificate SN# " + x509Certificate.getSerialNumber());
            LogServices.info("\tGenerated with " + x509Certificate.getSigAlgName());
            JsonObject certJson = new JsonObject();
            certJson.addProperty("SigAlgName", x509Certificate.getSigAlgName());
            certJson.addProperty("SigAlgOID", x509Certificate.getSigAlgOID());
            certJson.addProperty("Type", x509Certificate.getType());
            certJson.addProperty("SerialNumber", x509Certificate.getSerialNumber());
            certJson.addProperty("Version", x509Certificate.getVersion());
            certJson.addProperty("IssuerDN", x509Certificate.getIssuerDN().toString());
            certJson.addProperty("NotAfter", x509Certificate.getNotAfter().toString());
            certJson.addProperty("NotBefore", x509Certificate.getNotBefore().toString());
            certJson.addProperty("SubjectDN", x509Certificate.getSubjectDN().toString());
            jsonArray.add(certJson);
        }
        return jsonArray;
    }

    /**
     * Returns an empty object when there is no WifiManager; any exception is logged and whatever
     * properties were added before it are still returned.
     */
    public JsonObject getWifiDetails() {
        JsonObject connectionData = new JsonObject();
        if (mWifiManager != null) {
            try {
                WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    connectionData.addProperty("BSSID", connectionInfo.getBSSID());
                    connectionData.addProperty("MacAddress", connectionInfo.getMacAddress());
                    connectionData.addProperty("SSID", connectionInfo.getSSID());
                    connectionData.addProperty("HiddenSSID", connectionInfo.getHiddenSSID());
                    connectionData.addProperty("IpAddress", connectionInfo.getIpAddress());
                    connectionData.addProperty("LinkSpeed", connectionInfo.getLinkSpeed());
                    connectionData.addProperty("NetworkId", connectionInfo.getNetworkId());
                    connectionData.addProperty("Rssi", connectionInfo.getRssi());
                    // Supplicant state is written as its text form, or JSON null when the platform
                    // returns none.
                    connectionData.addProperty("SupplicantState", (connectionInfo.getSupplicantState() != null ? connectionInfo.getSupplicantState()
                            .toString() : null));
                }

                // collect geo location only when enabled
                if (mPersistenceManager.shouldCollectGeoLocation()) {
                    // getGeoLocation returns an empty object when no fix is available, so
                    // "location" may be present but empty.
                    JsonObject geoLocation = getGeoLocation();
                    connectionData.add("location", geoLocation);
                }
            } catch (Exception e) {
                LogServices.warning("Could not collect wifi network data.", e);
            }
        }

        return connectionData;
    }

    /**
     * Only runs the network probe while on Wi-Fi; otherwise returns a result with every flag false
     * and no redirect list, which makes addConnectionData skip the redirect key.
     */
    public CaptiveResult isCaptiveNetwork() {
        CaptiveResult isCaptive = null;
        if (isWifiConnected()) {
            // The current epoch milliseconds are appended as a query value so every probe URL
            // differs and an intermediate cache cannot answer with a stored copy.
            isCaptive = isCaptiveNetwork(mCaptiveCheckUrl + "?date=" + new Date().getTime());
        } else {
            isCaptive = new CaptiveResult();
            isCaptive.setCaptive(false);            
        }
        return isCaptive;
    }

    private CaptiveResult isCaptiveNetwork(final String startUrl) {
        // Starts the walk with a fresh, empty redirect list.
        return isCaptiveNetwork(startUrl, new ArrayList<String>());
    }

    /**
     * Walks redirects by hand: each hop's URL is appended to redirectUrls (the same list stored on
     * the result), the connection is made without auto-follow, and the next URL comes from the
     * Location header. A 2xx body is classified; a 3xx just continues; any code outside 200..399
     * stops with a network error. For example 302 then 200 records two URLs and classifies the
     * second page.
     */
    private CaptiveResult isCaptiveNetwork(final String startPage, final ArrayList<String> redirectUrls) {
        HttpURLConnection urlConnection = null;
        String url = startPage;
        LogServices.verbose("starting isCaptiveNetwork startURL: " + url);

        CaptiveResult result = new CaptiveResult();
        // The list is shared, not copied, so URLs added during the loop are visible through the
        // result and to a caller that passed a pre-filled list.
        result.setRedirectUrls(redirectUrls);
        try {
            int redirectsCount = 0;
            int responseCode = 0;
            // Ends when a response has no Location header (null or empty URL) or after 21 fetches,
            // whichever comes first.
            while (!StringUtils.isEmpty(url) && (redirectsCount < MAX_REDIRECTS_COUNT)) {
                redirectsCount++;
                redirectUrls.add(url);
                URL currentUrl = new URL(url);

                LogServices.verbose("About to connect to: " + currentUrl);
                // Automatic redirects are off so that each hop can be recorded and counted here.
                urlConnection = getHttpURLConnection(currentUrl, false);
                // Disabling caches keeps every hop a real network request.
                urlConnection.setUseCaches(false);
                urlConnection.connect();

                // Read before the status code so a 2xx that still carries Location continues the
                // walk after its body is checked.
                url = getLocationURLFromHeader(urlConnection);
                LogServices.verbose("got redirect url: " + url);
                responseCode = urlConnection.getResponseCode();
                LogServices.info("Response code: " + responseCode);

                if ((HttpStatus.SC_OK <= responseCode) && (responseCode < HttpStatus.SC_BAD_REQUEST)) {
                    // Only 200..299 has a body worth classifying; 300..399 falls through to
                    // disconnect and the next iteration.
                    if (responseCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                        try {
                            String content = IOUtils.toString(urlConnection.getInputStream());
                            isCaptiveContent(result, content);
                        } catch (Exception e) {
                            // A 2xx whose body cannot be read counts as captive and ends the walk
                            // at once.
                            result.setCaptive(true);
                            String errorMessage = "Could not read response content. Response code: " + responseCode;
                            LogServices.warning(errorMessage);
                            result.setErrorMessage(errorMessage);
                            break;
                        }
                    }
                    // Closes this hop before the next loop iteration opens a new connection; the
                    // finally block only covers the last one.
                    urlConnection.disconnect();
                } else {
                    String errorMessage = "Failed to check captive, got error response code: " + responseCode;
                    LogServices.warning(errorMessage);
                    result.setErrorMessage(errorMessage);
                    result.setNetworkError(true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed or relative Location that new URL rejects, a
            // timeout or an SSL error, lands here as not captive with a network error and the
            // exception text.
            LogServices.warning("Failed to check captive. ", e);
            result.setErrorMessage(getMessage(e));
            result.setCaptive(false);
            result.setNetworkError(true);

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Tries the header name with a capital first letter, then the lowercase form only when the
     * first lookup gives null or empty; returns null when neither is present.
     */
    private String getLocationURLFromHeader(HttpURLConnection urlConnection) {
        String url = null;
        url = urlConnection.getHeaderField("Location");
        if (StringUtils.isEmpty(url)) {
            url = urlConnection.getHeaderField("location");
        }
        return url;
    }

    /**
     * Always stores the body on the result, then sets at most one outcome: empty body means
     * network error and not captive; matching hash leaves every flag false; any marker found means
     * tampered; otherwise captive.
     */
    private void isCaptiveContent(CaptiveResult result, String content) {
        result.setPageContent(content);
        if (StringUtils.isEmpty(content)) {
            LogServices.info("The content is empty");
            result.setErrorMessage("The content is empty");
            result.setCaptive(false);
            result.setNetworkError(true);
        } else {
            String siteHash = mCommonUtils.sha256(content);
            // Exact hash match means the page arrived byte for byte as expected, so no flag is
            // changed.
            if (CAPTIVE_TEST_RESPONSE_HASH.equals(siteHash)) {
                LogServices.info("The content is identical, this is not a captive site");
            } else if (content.contains(CAPTIVE_SCRIPT) || content.contains(CAPTIVE_DIV) || content.contains(CAPTIVE_COMMENT)) {
                LogServices.info("Captive check tampered. At least one of the tokens exists - " +
                        "this is not a captive site");
                result.setTampered(true);
            } else {
                LogServices.info("The content is completely different, this is a captive site");
                result.setCaptive(true);
            }
        }
    }

    /**
     * Runs the full walk starting at location and records any error message as a
     * WalledGardenCheckError device property on the caller's list, which is mutated in place.
     */
    public CaptiveResult isCaptive(final List<DeviceProperty> deviceProperties, final String location) {
        CaptiveResult captiveResult = isCaptiveNetwork(location);
        String errorMessage = captiveResult.getErrorMessage();
        if (errorMessage != null) {
            deviceProperties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.WalledGardenCheckError.name(), errorMessage, null));
            LogServices.info("Could not decide if ser is using walled garden connection");
        }
        return captiveResult;

    }

    /**
     * Used when the caller already has an Apache response: a 3xx with a usable Location is
     * followed through the walker; otherwise this response's own body is classified.
     */
    @Deprecated
    public CaptiveResult isCaptive(final List<DeviceProperty> deviceProperties, final HttpResponse response,
            final String location) {

        // Null means no redirect was followed (non-3xx, no Location, or an exception), so the body
        // of this response is read instead.
        CaptiveResult captiveResult = checkCaptiveRedirect(response, location);
        if (captiveResult == null) {
            ArrayList<String> redirectUrls = new ArrayList<String>();
            // The redirect list starts with the caller's URL so the reported chain matches what
            // the walker would record.
            redirectUrls.add(location);
            captiveResult = new CaptiveResult();
            captiveResult.setRedirectUrls(redirectUrls);

            try {
                String content = EntityUtils.toString(response.getEntity());
                isCaptiveContent(captiveResult, content);
            } catch (Exception e) {
                // Only a body read failure adds the error property here; errors found inside a
                // followed redirect chain are left on the returned result.
                deviceProperties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.WalledGardenCheckError.name(), getMessage(e), null));
                LogServices.warning("failed to get content from http response", e);
                captiveResult.setCaptive(true);
                captiveResult.setErrorMessage("Could not read response content. " + getMessage(e));

            }
        }
        return captiveResult;
    }

    /**
     * Same flow as the Apache variant, for an OkHttp response; the body is read once through
     * body().string().
     */
    public CaptiveResult isCaptive(final List<DeviceProperty> deviceProperties, final Response response, final String location) {
        CaptiveResult captiveResult = checkCaptiveRedirect(response, location);
        if (captiveResult == null) {
            ArrayList<String> redirectUrls = new ArrayList<String>();
            redirectUrls.add(location);
            captiveResult = new CaptiveResult();
            captiveResult.setRedirectUrls(redirectUrls);

            try {
                String content = response.body().string();
                isCaptiveContent(captiveResult, content);
            } catch (Exception e) {
                deviceProperties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.WalledGardenCheckError.name(), getMessage(e), null));
                LogServices.warning("failed to get content from http response", e);
                captiveResult.setCaptive(true);
                captiveResult.setErrorMessage("Could not read response content. " + getMessage(e));

            }
        }
        return captiveResult;
    }

    /**
     * The combined condition reduces to 300..399: for 302 all three tests pass, for 200 the last
     * test fails, for 404 the second fails. Returns null unless a non-empty Location was found and
     * walked.
     */
    private CaptiveResult checkCaptiveRedirect(final HttpResponse response, String location) {
        CaptiveResult captiveResult = null;
        try {
            int responseCode = response.getStatusLine().getStatusCode();
            if ((HttpStatus.SC_OK <= responseCode) && (responseCode < HttpStatus.SC_BAD_REQUEST)
                    && (HttpStatus.SC_MULTIPLE_CHOICES <= responseCode)) {
                String urlKey = "Location";
                // Checks the capitalised header name first, then the lowercase one; urlKey stays
                // null when neither exists.
                if (response.containsHeader(urlKey) == false) {
                    urlKey = "location";
                    if (response.containsHeader(urlKey) == false) {
                        urlKey = null;
                    }
                }

                if (urlKey != null) {
                    String redirectLocation = response.getFirstHeader(urlKey).getValue();
                    if (StringUtils.isNotEmpty(redirectLocation)) {
                        ArrayList<String> redirectUrls = new ArrayList<String>();
                        redirectUrls.add(location);

                        // The walker appends redirectLocation after the caller's URL, so the chain
                        // reads original, redirect, further hops.
                        captiveResult = isCaptiveNetwork(redirectLocation, redirectUrls);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed and null returned, which sends the caller to the
            // body-reading path.
            LogServices.warning("failed to get location from header", e);
        }
        return captiveResult;
    }

    /**
     * Same 300..399 test as the Apache variant; the first Location value is used when several are
     * sent.
     */
    private CaptiveResult checkCaptiveRedirect(final Response response, String location) {
        CaptiveResult captiveResult = null;
        try {
            int responseCode = response.code();
            if ((HttpStatus.SC_OK <= responseCode) && (responseCode < HttpStatus.SC_BAD_REQUEST)
                    && (HttpStatus.SC_MULTIPLE_CHOICES <= responseCode)) {
                List<String> values = response.headers().values("Location");
                // Falls back to the lowercase name only when the first lookup found no values.
                if (CollectionUtils.isEmpty(values)) {
                    values = response.headers().values("location");
                }
                if (CollectionUtils.isNotEmpty(values)) {
                    String redirectLocation = values.get(0);
                    LogServices.verbose("Got url: " + redirectLocation);
                    if (StringUtils.isNotEmpty(redirectLocation)) {
                        ArrayList<String> redirectUrls = new ArrayList<String>();
                        redirectUrls.add(location);

                        captiveResult = isCaptiveNetwork(redirectLocation, redirectUrls);
                    }
                }
            }
        } catch (Exception e) {
            LogServices.warning("failed to get location from header", e);
        }
        return captiveResult;
    }

    /**
     * Hashes the key with SHA-256 and asks the DAO whether that digest is stored; any exception is
     * logged with the key and yields false.
     */
    public boolean isWifiWhiteListPublicKey(final String publicKey) {
        boolean isWifiWhiteListPublicKey = false;
        try {
            String sha256Key = mCommonUtils.sha256(publicKey);
            isWifiWhiteListPublicKey = mBasicThreatDao.exists(sha256Key);
        } catch (Exception e) {
            LogServices.error(String.format("Error parsing public key: %s", publicKey), e);
        }

        return isWifiWhiteListPublicKey;
    }

    /**
     * Delegates to CommonUtils so callers of this class can hash without holding that dependency.
     */
    public String sha256(final String str) {
        return mCommonUtils.sha256(str);
    }

    /**
     * Builds lat, long, age, accuracy, bearing, speed, provider and location extras from the best
     * fix. With no fix an empty object is returned; if reading fails partway, values already read
     * are kept and the rest stay at -1 or "none".
     */
    public JsonObject getGeoLocation() {
        double lat = -1;
        double longitude = -1;
        long timeDelta = -1;
        float accuracy = -1;
        float bearing = -1;
        float speed = -1;
        String provider = "none";

        JsonObject putDataObject = new JsonObject();
        JsonObject extraData = new JsonObject();

        Location bestLocation = mGeoLocationUtils.getBestLocation();
        if (bestLocation != null) {
            try {
                lat = bestLocation.getLatitude();
                longitude = bestLocation.getLongitude();
                // Age of the fix in milliseconds: with now at 10000 and fix time 7500 the delta is
                // 2500.
                timeDelta = System.currentTimeMillis() - bestLocation.getTime();
                accuracy = bestLocation.getAccuracy();
                bearing = bestLocation.getBearing();
                speed = bestLocation.getSpeed();
                provider = bestLocation.getProvider();

                Bundle extras = bestLocation.getExtras();
                if (extras != null) {

                    for (String key : extras.keySet()) {
                        // Each extra is written as text; a null extra value throws, which is
                        // caught below and leaves the remaining extras out.
                        extraData.addProperty(key, extras.get(key).toString());
                    }
                }
            } catch (Exception ex) {
                LogServices.error("geo error", ex);
            }
            putDataObject.addProperty("lat", lat);
            putDataObject.addProperty("long", longitude);
            putDataObject.addProperty("timeDelta", timeDelta);
            putDataObject.addProperty("accuracy", accuracy);
            putDataObject.addProperty("bearing", bearing);
            putDataObject.addProperty("speed", speed);
            putDataObject.addProperty("provider", provider);
            putDataObject.add("extra", extraData);
        }

        return putDataObject;
    }

    /**
     * Reads the gateway field of the current DHCP info and passes it to ArpUtils for conversion to
     * dotted text.
     */
    public String getDefaultGatewayIP() {
        String defaultGatewayIP = mArpUtils.longToIpString(mWifiManager.getDhcpInfo().gateway);
        return defaultGatewayIP;
    }

    /**
     * Compares the gateway IP saved in preferences with the one reported now; any difference marks
     * isArpPoisoning true. Also records the VPN state string.
     */
    private void addBasicConnectionData(final JsonObject connectionData) {

        // connection data
        String wifiDefaultGatewayIP = mPersistenceManager.getLastWifiDefaultGatewayIp();
        connectionData.addProperty(WIFI_DEFAULT_GATEWAY_IP, wifiDefaultGatewayIP);
        String mitmDefaultGatewayIP = getDefaultGatewayIP();
        connectionData.addProperty(MITM_DEFAULT_GATEWAY_IP, mitmDefaultGatewayIP);
        boolean isArpPoisoning = !wifiDefaultGatewayIP.equals(mitmDefaultGatewayIP);
        connectionData.addProperty(IS_ARP_POISONING, isArpPoisoning);
        connectionData.addProperty(IS_VPN, isVpnConnected());

    }

    /**
     * Replaces any existing ConnectionData entry on putData with a new object holding gateway,
     * VPN, page content, tampered flag and, when present, the redirect chain.
     */
    public void addConnectionData(final JsonObject putData, final CaptiveResult captiveResult) {
        // connection data
        JsonObject connectionData = new JsonObject();
        addBasicConnectionData(connectionData);
        connectionData.addProperty(PAGE_CONTENT, captiveResult.getPageContent());
        connectionData.addProperty(TAMPERED, captiveResult.isTampered());

        ArrayList<String> redirectUrls = captiveResult.getRedirectUrls();
        if (redirectUrls != null) {
            Gson gson = new Gson();
            // The list is stored as one JSON-encoded string, not a nested array: two URLs a and b
            // become the text ["a","b"].
            connectionData.addProperty(REDIRECT_URLS, gson.toJson(redirectUrls));
        }
        putData.add(CONNECTION_DATA, connectionData);
    }

    /**
     * Convenience form that ensures ConnectionData exists without setting the tampered flag.
     */
    public JsonObject addDefaultConnectionData(final JsonObject putData) {
        return addDefaultConnectionData(putData, null);
    }

    /**
     * Creates putData when null and adds an empty ConnectionData object only when missing, so
     * existing data is kept; callers passing null must use the returned object.
     */
    public JsonObject addDefaultConnectionData(JsonObject putData, final CaptiveResult captiveResult) {
        if (putData == null) {
            putData = new JsonObject();
        }

        if (!putData.has(CONNECTION_DATA)) {
            putData.add(CONNECTION_DATA, new JsonObject());
        }
        
        if (captiveResult != null) {
            // Only the tampered flag is written; captive and error state are not copied here.
            putData.getAsJsonObject(CONNECTION_DATA).addProperty(TAMPERED, captiveResult.isTampered());
        }

        return putData;
    }

    /**
     * Opens the connection through URLWrapper and sets redirect following from the flag; the
     * captive walker passes false so it can record each hop itself.
     */
    private HttpURLConnection getHttpURLConnection(final URLWrapper url, final boolean followRedirects) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setInstanceFollowRedirects(followRedirects);
        if (urlConnection instanceof HttpsURLConnection) {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }
            } };

            // Install the all-trusting trust manager on this connection only
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());

            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }

            });
        }
        return urlConnection;
    }

    /**
     * Wraps the URL and applies the 10000 ms connect and read timeouts, so every captive probe hop
     * is bounded.
     */
    private HttpURLConnection getHttpURLConnection(final URL url, final boolean followRedirects) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection urlConnection = getHttpURLConnection(new URLWrapper(url), followRedirects);
        urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
        urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
        return urlConnection;
    }

    /**
     * Returns the text "true" or "false", or null on API levels below 21 where the capability
     * query is not used.
     */
    public String isVpnConnected() {
        String isVpnConnected = null;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            boolean vpn = false;
            Network[] networks = mConnectivityManager.getAllNetworks();
            LogServices.info(String.format("Network count: %s", networks.length));
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    continue;
                }
                boolean useVpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                // Any single network with VPN transport makes the answer true; the NOT_VPN
                // capability is only logged and does not affect the result.
                vpn = vpn || useVpn;
                boolean notVPN = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                LogServices.info(String.format("[ %s ]: uses vpn: %s;  not vpn: %s", network.toString(), useVpn, notVPN));
            }
            isVpnConnected = vpn ? "true" : "false";
        }
        return isVpnConnected;
    }

    /**
     * Each call goes back to the provider; the binding decides whether the same client is
     * returned.
     */
    public SecuredHttpClient getSecuredHttpClient() {
        return mHttpProvider.get();

    }
    
    public MtpHttpClient getMtpHttpClient()
    {
    	return mMtpHttpClientProvider.get();
    }
    
    /**
     * Builds a client directly with two null arguments and this utility, bypassing the injected
     * provider.
     */
    public MtpHttpClient getMtpHttpClientNoPublicKey()
    {
    	return MtpHttpClient.newInstance(null, null, this);
    }

    public boolean shouldUseNewHttpClient() {
        return mPersistenceManager.shouldUseNewHttpClient();
    }
    
    /**
     * Reads the feature flag named in the call; nothing is cached, so a flag change applies on the
     * next call.
     */
    public boolean shouldCheckExternalSites() {
        return mFeatureFlagHandler.isFlagEnabled("android-mitm-use-external-sites");
    }
    
    public List<ExternalMitmSite> getExternalMitmSites() {
        return mPersistenceManager.getExternalSites();
    }

    /**
     * Joins items with ";" and drops the trailing separator: ["a","b"] gives "a;b", while null or
     * an empty list gives "".
     */
    public String headersListToString(final List<String> list) {

        StringBuilder builder = new StringBuilder();

        if (list != null && list.size() > 0) {

            for (String item : list) {

                builder.append(item).append(";");
            }

        }

        if (builder.length() > 0) {

            // remove last ;
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }
    
    /**
     * Prefers the exception message and falls back to toString when it is null or empty, so the
     * class name still appears; a null exception gives null.
     */
    private String getMessage(final Exception e) {
        String errorMessage = null;
        if (e != null) {
            errorMessage = e.getMessage();
            if (!StringUtils.isNotEmpty(errorMessage)) {
                errorMessage = e.toString();
            }
        }
        return errorMessage;
    }

    /**
     * Plain mutable holder for one captive check; all three flags start false and the strings and
     * list start null until set.
     */
    public static class CaptiveResult {

        private boolean mCaptive;

        private boolean mNetworkError;

        private boolean mTampered;

        private String mErrorMessage;

        private String mPageContent;

        /**
         * Ordered URLs requested during the walk; the walker keeps adding to the same list object
         * after it is stored.
         */
        private ArrayList<String> mRedirectUrls;

        public void setRedirectUrls(final ArrayList<String> redirectUrls) {
            this.mRedirectUrls = redirectUrls;
        }

        public ArrayList<String> getRedirectUrls() {
            return mRedirectUrls;
        }

        public void setPageContent(final String pageContent) {
            this.mPageContent = pageContent;
        }

        public String getPageContent() {
            return mPageContent;
        }

        public void setCaptive(final boolean captive) {
            this.mCaptive = captive;
        }

        public boolean isCaptive() {
            return mCaptive;
        }

        public void setErrorMessage(final String errorMessage) {
            this.mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setNetworkError(final boolean networkError) {
            this.mNetworkError = networkError;
        }

        public boolean isNetworkError() {
            return mNetworkError;
        }

        public void setTampered(boolean tampered) {
            this.mTampered = tampered;
        }

        public boolean isTampered() {
            return mTampered;
        }

        @Override
        public String toString() {
            // Includes the full page content, so the text can be long.
            return "Captive: " + mCaptive + ", networkError: " + mNetworkError + ", errorMessage: " + mErrorMessage + " redirectUrls: " + mRedirectUrls
                    + " , content: " + mPageContent;
        }

    }
}

/*
 * Builds and holds an OkHttp client whose TLS context has a single trust manager, chosen by
 * whether a pinned key is given. The GET, POST and multipart upload methods add caller headers and
 * the User-Agent, then run the call synchronously on the current thread. setTimeoutSec and
 * setProxy swap in a rebuilt copy of the client that keeps the TLS setup. isWhiteListedCertificate
 * is package-private and checks a chain against the public keys NetworkUtils accepts.
 */
package com.obvoza.common.http;

import static com.obvoza.common.logging.LogServices.error;
import static com.obvoza.common.logging.LogServices.info;
import static com.obvoza.common.logging.LogServices.verbose;

import com.google.inject.Singleton;
import com.obvoza.common.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
@Singleton
public class MtpHttpClient {
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType ZIP = MediaType.parse("application/zip");

	public static final int TIMEOUT_SEC = 20;

	private OkHttpClient mClient;
	private String mUserAgent;
	private NetworkUtils mNetworkUtils;

	/**
	 * Any failure while building the TLS context or the client is logged and null is returned, so
	 * callers must check for null.
	 */
	public static MtpHttpClient newInstance(String userAgent, String pinnedKey, NetworkUtils networkUtils) {
		MtpHttpClient rv = null;
		
		try {
			rv = new MtpHttpClient(userAgent, pinnedKey, networkUtils);
		} catch (Exception e) {
			error("Error occurred while creating mtp client", e);
		}
		
        return rv;
	}
	
	private MtpHttpClient(String userAgent, String pinnedKey, NetworkUtils networkUtils)
			throws KeyManagementException, NoSuchAlgorithmException, CertificateException {
		// A null or empty user agent becomes "Obvoza".
		mUserAgent = StringUtils.isEmpty(userAgent) ? "Obvoza": userAgent;
		mNetworkUtils = networkUtils;

		X509TrustManager x509TrustManager;
		// A null key selects MtpTrustManager and any non-null value selects PinnedKeyTrustManager;
		// both receive this client.
		if (null == pinnedKey) {
			x509TrustManager = new MtpTrustManager(this);
		} else {
			x509TrustManager = new PinnedKeyTrustManager(this, pinnedKey);
		}
		
		TrustManager[] trustManagers = new TrustManager[]{x509TrustManager};
		
		// Install the trust manager
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Passing null key managers and a null random source makes the context use the platform
		// defaults for those parts.
		sslContext.init(null, trustManagers, null);
		// Create an ssl socket factory with our trust manager
		SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

		// Retries and redirects are all off. A 3xx response therefore reaches the caller
		// unchanged, and a failed connection is not retried.
		mClient = new OkHttpClient.Builder()
								.retryOnConnectionFailure(false)
								.followRedirects(false)
								.followSslRedirects(false)
								.connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
								.readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
								.writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
								.sslSocketFactory(sslSocketFactory, x509TrustManager)
								.build();
	}

	public void setTimeoutSec(long timeoutSec) {
		// newBuilder copies the current settings, including the TLS factory and any proxy, so only
		// the timeouts change. The field is replaced without locking.
		mClient = mClient.newBuilder()
				.connectTimeout(timeoutSec, TimeUnit.SECONDS)
				.readTimeout(timeoutSec, TimeUnit.SECONDS)
				.writeTimeout(timeoutSec, TimeUnit.SECONDS)
				.build();
	}
	
	public void setProxy(String proxyHost, int proxyPort) {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
		mClient = mClient.newBuilder()
				.proxy(proxy)
				.build();
	}
	
	public Response get(String url, String[] headers) throws IOException {
		Request.Builder builder = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(url);
		
		if (headers != null) {
			for (String header : headers) {
				// Each entry must look like "Name:value". Splitting at the first colon keeps any
				// later colons in the value: "Host:a:8080" gives "Host" and "a:8080". An entry
				// with no colon makes index 1 throw ArrayIndexOutOfBoundsException.
				String[] splittedHeader = header.split(":", 2);
				builder.header(splittedHeader[0], splittedHeader[1]);				
			}
		}
		
		// header replaces any earlier value of the same name, so a User-Agent passed in headers is
		// always overridden.
		builder.header("User-Agent", mUserAgent);
		
		Request request = builder.build();
 
		Response response = mClient.newCall(request).execute();
		return response;
	}
  
	public Response post(String url, String json, String[] headers) throws IOException {
		Request.Builder builder = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(url);
		
		RequestBody body;
		// A null json still sends a POST, with an empty body and no content type.
		if (json != null) {
			body = RequestBody.create(JSON, json);
		} else {
			body = RequestBody.create(null, new byte[]{});
		}
		
		builder.post(body);
		
		if (headers != null) {
			for (String header : headers) {
				String[] splittedHeader = header.split(":", 2);
				builder.header(splittedHeader[0], splittedHeader[1]);				
			}
		}
		
		builder.header("User-Agent", mUserAgent);
		
		Request request = builder.build();
 
		Response response = mClient.newCall(request).execute();
		return response;
	}
	
	/**
	 * The single form part uses filename as both its field name and its file name and is typed
	 * application/zip. Unlike get and post, no no-cache header is added.
	 */
	public Response uploadFile(String url, File file, String filename, String[] headers) throws IOException {
		RequestBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart(filename, filename, RequestBody.create(ZIP, file))
				.build();
		
		Request.Builder builder = new Request.Builder()
				.url(url)
				.post(body);
		
		if (headers != null) {
			for (String header : headers) {
				String[] splittedHeader = header.split(":", 2);
				builder.header(splittedHeader[0], splittedHeader[1]);				
			}
		}
		
		builder.header("User-Agent", mUserAgent);
		
		Request request = builder.build();
		
		Response response = mClient.newCall(request).execute();
		return response;
	}

	/**
	 * Each certificate's encoded public key becomes unsigned lowercase hex; for example, bytes
	 * 0x0A 0xFF give "aff", dropping the leading zero. The first match returns true, while no
	 * match or an empty chain returns false.
	 */
	final boolean isWhiteListedCertificate(X509Certificate[] certificateChain) {
		boolean rv = true;

		for (X509Certificate certificate : certificateChain) {
			PublicKey publicKey = certificate.getPublicKey();
			String encodedPublicKey = new BigInteger(1, publicKey.getEncoded()).toString(16);

			verbose(String.format("Checking key: %s encoded: %s", publicKey, encodedPublicKey));

			if (mNetworkUtils.isWifiWhiteListPublicKey(encodedPublicKey)) {
				info("Cert found in whitelist");
				
				return rv;
			}
		}

		return !rv;
	}
}

package com.obvoza.common.http;

import static com.obvoza.common.logging.LogServices.error;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * OkHttp client like MtpHttpClient (timeouts, no retries or redirects) but with the platform's
 * trust and no pinned key, so a report still goes out where the pinned check fails.
 */
public class InsecureMtpHttpClient {
	private final OkHttpClient mClient;
	private final String mUserAgent;

	/**
	 * Returns null if construction throws.
	 */
	public static InsecureMtpHttpClient newInstance(String userAgent) {
		InsecureMtpHttpClient rv = null;
		try {
			rv = new InsecureMtpHttpClient(userAgent);
		} catch (Exception e) {
			error("Error occurred while creating insecure mtp client", e);
		}
		return rv;
	}

	private InsecureMtpHttpClient(String userAgent) {
		mUserAgent = StringUtils.isEmpty(userAgent) ? "Obvoza" : userAgent;
		mClient = new OkHttpClient.Builder()
				.retryOnConnectionFailure(false)
				.followRedirects(false)
				.followSslRedirects(false)
				.connectTimeout(MtpHttpClient.TIMEOUT_SEC, TimeUnit.SECONDS)
				.readTimeout(MtpHttpClient.TIMEOUT_SEC, TimeUnit.SECONDS)
				.writeTimeout(MtpHttpClient.TIMEOUT_SEC, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * Headers are "Name:Value" strings, as in MtpHttpClient; null means none.
	 */
	public Response post(String url, String json, String[] headers) throws IOException {
		Request.Builder builder = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(url)
				.post(RequestBody.create(MtpHttpClient.JSON, json == null ? "" : json));
		if (headers != null) {
			for (String header : headers) {
				String[] splittedHeader = header.split(":", 2);
				builder.header(splittedHeader[0], splittedHeader[1]);
			}
		}
		builder.header("User-Agent", mUserAgent);
		return mClient.newCall(builder.build()).execute();
	}
}

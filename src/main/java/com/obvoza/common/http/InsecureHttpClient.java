/*
 * Wraps an OkHttp client with 30-second connect, read and write timeouts and no custom TLS setup.
 * It offers only uncached GET requests carrying a fixed User-Agent. create returns null instead of
 * throwing when construction fails, so callers must check for null.
 */
package com.obvoza.common.http;

import static com.obvoza.common.logging.LogServices.error;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class InsecureHttpClient {
	public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");

	private OkHttpClient client;
	private String userAgent;

	public static InsecureHttpClient create(String userAgent) {

        InsecureHttpClient rv = null;

        try {
            rv = new InsecureHttpClient(userAgent);
        } catch (Exception e) {
            error("Error occurred while creating mtp insecure client", e);

        }

		return rv;
	}

	private InsecureHttpClient(String userAgent) {
        // A null or empty user agent becomes "Obvoza", as in MtpHttpClient.
        this.userAgent = StringUtils.isEmpty(userAgent) ? "Obvoza" : userAgent;
        this.client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * Sends Cache-Control: no-cache. Network failures throw IOException, while HTTP error statuses
	 * come back as a normal Response, which the caller owns and must close.
	 */
	public Response get(String url) throws IOException {
		Request.Builder builder = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(url);
        builder.header("User-Agent", this.userAgent);

		Request request = builder.build();

		Response response = this.client.newCall(request).execute();
		return response;
	}
}

package com.obvoza.common.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * A plain Apache client (the platform's trust, no pinned key) carrying the app's user agent.
 * Call shutdown when finished.
 */
@SuppressWarnings("deprecation")
public class HttpClientWrapper {
	private final DefaultHttpClient mClient;

	public static HttpClientWrapper newInstance(String userAgent) {
		return new HttpClientWrapper(userAgent);
	}

	private HttpClientWrapper(String userAgent) {
		mClient = new DefaultHttpClient();
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
		}
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void shutdown() {
		mClient.getConnectionManager().shutdown();
	}
}

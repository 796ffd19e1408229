/*
 * Implements the Apache HttpClient interface by forwarding every call to a DefaultHttpClient. That
 * client's https scheme uses SecuredSslSocketFactory built around a SecuredPinnedKeyTrustManager
 * for the given key. Its connection manager is thread-safe, so one instance can serve several
 * threads. Owners must call close to shut down connections. An instance that is collected without
 * close logs the exception created at construction, whose stack trace shows where it was made.
 */
package com.obvoza.common.http;

import static com.obvoza.common.logging.LogServices.error;

import android.util.Log;

import com.obvoza.common.util.NetworkUtils;

import java.io.IOException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@Deprecated
public class SecuredHttpClient implements HttpClient {
	private static final String TAG = "SecuredHttpClient";
	private final HttpClient mDelegate;
	/**
	 * Non-null means the instance has not been closed yet. It is created eagerly so that its stack
	 * trace records the construction site for the leak log in finalize.
	 */
	private RuntimeException mLeakedException = new IllegalStateException("SecuredHttpClient created and never closed");
	
	final NetworkUtils _networkUtils;

	/**
	 * Only CertificateException is caught and turned into a null return; runtime exceptions from
	 * construction propagate to the caller.
	 */
	public static SecuredHttpClient newInstance(String userAgent, String pinnedKey, NetworkUtils networkUtils) {
		SecuredHttpClient rv = null;
		
		try {
			rv = new SecuredHttpClient(userAgent, pinnedKey, networkUtils);
		} catch (CertificateException e) {
			error("Error occured while creating secured http client.", e);
		}
		
        return rv;
	}

	private SecuredHttpClient(String userAgent, String pinnedKey, NetworkUtils networkUtils)
			throws CertificateException {
		TrustManager[] trustManagers = new TrustManager[] {new SecuredPinnedKeyTrustManager(this, pinnedKey)};
		SecuredSslSocketFactory sslSocketFactory;
		try {
		    // Any failure from the socket factory is rethrown as CertificateException, so the
		    // single catch in newInstance covers it.
		    sslSocketFactory = new SecuredSslSocketFactory(this, trustManagers);
		} catch (Exception e) { 
			throw new CertificateException(e);
		}
		
        // Stale-connection checks are off, connect and read timeouts are 60 seconds, the socket
        // buffer is 8 KB and redirects are not followed. The User-Agent is set only when one is
        // given.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        if (userAgent != null) {
        	HttpProtocolParams.setUserAgent(params, userAgent);
        }
 
        // Register the schemes for "http" and "https"
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Only https on port 443 goes through the custom factory; plain http on port 80 uses an
        // unencrypted socket.
        registry.register(new Scheme("https", sslSocketFactory, 443));
        
        // ThreadSafeClientConnManager pools connections for concurrent callers; close is what
        // shuts it down.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        mDelegate = new DefaultHttpClient(ccm, params);
        
        _networkUtils = networkUtils;
	}
	
	
	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mDelegate.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return mDelegate.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return mDelegate.execute(target, request);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return mDelegate.execute(request, responseHandler);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		return mDelegate.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException {
		return mDelegate.execute(request, responseHandler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException {
		return mDelegate.execute(target, request, responseHandler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
			HttpContext context) throws IOException {
		return mDelegate.execute(target, request, responseHandler, context);
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return mDelegate.getConnectionManager();
	}

	@Override
	public HttpParams getParams() {
		return mDelegate.getParams();
	}
	
	@Override
    protected void finalize() throws Throwable {
		super.finalize();

        if (null != mLeakedException) {
            Log.e(TAG, "Leak found", mLeakedException);
            mLeakedException=null;
        }
    }
	
	/**
	 * Shuts the connection manager down only on the first call; later calls do nothing.
	 */
	public void close() {
		if (null != mLeakedException) {
			getConnectionManager().shutdown();
			mLeakedException = null;
		}
	}
}

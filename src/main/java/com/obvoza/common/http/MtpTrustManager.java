package com.obvoza.common.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the platform trusts. A chain the platform rejects is still accepted when one of its
 * keys is on the whitelist of MtpHttpClient; otherwise InvalidCertificateException is thrown.
 */
public class MtpTrustManager implements X509TrustManager {
	protected final MtpHttpClient mClient;
	private final X509TrustManager mDefaultTrustManager;

	public MtpTrustManager(MtpHttpClient client) {
		mClient = client;
		mDefaultTrustManager = defaultTrustManager();
	}

	static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("No default trust manager", e);
		}
		throw new IllegalStateException("No default X509 trust manager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mDefaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			mDefaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			if (mClient.isWhiteListedCertificate(chain)) {
				return;
			}
			InvalidCertificateException invalid = new InvalidCertificateException(e);
			invalid.setChain(chain);
			throw invalid;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mDefaultTrustManager.getAcceptedIssuers();
	}
}

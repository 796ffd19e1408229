package com.obvoza.common.http;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The pinned-key check of PinnedKeyTrustManager for the Apache SecuredHttpClient: the platform
 * must trust the chain and the chain must carry the pinned key, unless one of its keys is on the
 * whitelist that the client's NetworkUtils holds.
 */
public class SecuredPinnedKeyTrustManager implements X509TrustManager {
	private final SecuredHttpClient mClient;
	private final String mPinnedKey;
	private final X509TrustManager mDefaultTrustManager;

	public SecuredPinnedKeyTrustManager(SecuredHttpClient client, String pinnedKey) {
		mClient = client;
		mPinnedKey = pinnedKey;
		mDefaultTrustManager = MtpTrustManager.defaultTrustManager();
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
			if (isWhiteListed(chain)) {
				return;
			}
			InvalidCertificateException invalid = new InvalidCertificateException(e);
			invalid.setChain(chain);
			throw invalid;
		}
		if ((mPinnedKey == null || !PinnedKeyTrustManager.hasKey(chain, mPinnedKey)) && !isWhiteListed(chain)) {
			throw PinnedKeyTrustManager.pinningException(chain);
		}
	}

	private boolean isWhiteListed(X509Certificate[] chain) {
		for (X509Certificate certificate : chain) {
			if (mClient._networkUtils.isWifiWhiteListPublicKey(new BigInteger(1, certificate.getPublicKey().getEncoded()).toString(16))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mDefaultTrustManager.getAcceptedIssuers();
	}
}

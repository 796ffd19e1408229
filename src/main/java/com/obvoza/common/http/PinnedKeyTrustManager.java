package com.obvoza.common.http;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * MtpTrustManager that also requires the server's key to be the pinned one: some certificate of
 * the chain must carry a public key whose encoding, as lowercase hex without leading zeros (the
 * form MtpHttpClient uses for its whitelist), equals the pinned key. A chain without it is
 * accepted only when whitelisted; otherwise CertificatePinningException is thrown.
 */
public class PinnedKeyTrustManager extends MtpTrustManager {
	private final String mPinnedKey;

	public PinnedKeyTrustManager(MtpHttpClient client, String pinnedKey) {
		super(client);
		mPinnedKey = pinnedKey;
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		super.checkServerTrusted(chain, authType);
		if (!hasKey(chain, mPinnedKey) && !mClient.isWhiteListedCertificate(chain)) {
			throw pinningException(chain);
		}
	}

	static String encodedKey(X509Certificate certificate) {
		return new BigInteger(1, certificate.getPublicKey().getEncoded()).toString(16);
	}

	static boolean hasKey(X509Certificate[] chain, String pinnedKey) {
		for (X509Certificate certificate : chain) {
			if (encodedKey(certificate).equalsIgnoreCase(pinnedKey.trim())) {
				return true;
			}
		}
		return false;
	}

	static CertificatePinningException pinningException(X509Certificate[] chain) {
		CertificatePinningException e = new CertificatePinningException("Server key is not the pinned key");
		e.setChain(chain);
		e.setPublicKey(chain.length > 0 ? encodedKey(chain[0]) : null);
		return e;
	}
}

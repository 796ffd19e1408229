package com.obvoza.common.util;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * Builds the S3 client for a set of credentials. When the device configuration names an S3
 * endpoint (VPNSettings.getS3Endpoint) the client talks to it with path-style addresses;
 * otherwise to Amazon's endpoint for the region. Its TLS sockets come from TlsSocketFactory: the
 * SDK's own factory extends a class that the platform's legacy org.apache.http classes clash with.
 */
@Singleton
public class AmazonS3ClientProvider {
	private final VPNSettingsProvider mSettingsProvider;

	@Inject
	public AmazonS3ClientProvider(VPNSettingsProvider settingsProvider) {
		mSettingsProvider = settingsProvider;
	}

	@SuppressWarnings("deprecation")
	public AmazonS3Client getS3Client(String accessKey, String secretKey, String region) {
		ClientConfiguration configuration = new ClientConfiguration();
		configuration.getApacheHttpClientConfig().setSslSocketFactory(new TlsSocketFactory());
		AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey), configuration);
		String endpoint = mSettingsProvider.getSettings().getS3Endpoint();
		if (StringUtils.isNotEmpty(endpoint)) {
			client.setEndpoint(endpoint);
			client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			if (StringUtils.isNotEmpty(region)) {
				client.setSignerRegionOverride(region);
			}
		} else if (StringUtils.isNotEmpty(region)) {
			client.setRegion(Region.getRegion(Regions.fromName(region)));
		}
		return client;
	}

	/**
	 * TLS with the platform's trust and the https host name check.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
									InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			plain.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket sslSocket;
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, null, null);
				sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, target, port, true);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
			SSLParameters parameters = sslSocket.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
			sslSocket.startHandshake();
			return sslSocket;
		}
	}
}

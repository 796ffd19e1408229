package com.obvoza.common.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory of SecuredHttpClient: TLS sockets whose server check is the given
 * trust managers (the pinned key), with the client's connect and read timeouts.
 */
public class SecuredSslSocketFactory implements LayeredSocketFactory {
	private final SecuredHttpClient mClient;
	private final javax.net.ssl.SSLSocketFactory mFactory;

	public SecuredSslSocketFactory(SecuredHttpClient client, TrustManager[] trustManagers) throws Exception {
		mClient = client;
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, null);
		mFactory = sslContext.getSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return mFactory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, ConnectTimeoutException {
		SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		try {
			socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		socket.startHandshake();
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) mFactory.createSocket(socket, host, port, autoClose);
		sslSocket.startHandshake();
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket && !sock.isClosed();
	}
}

package server;

import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.model.RegistrationDetails;
import com.dalsato.mobile_shared.version.api.AppListApi;
import com.dalsato.mobile_shared.version.api.ApplicationVersionApi;
import com.dalsato.mobile_shared.version.api.ApproveAppApi;
import com.dalsato.mobile_shared.version.api.ClientVersion;
import com.dalsato.mobile_shared.version.api.DeviceConfigurationApi;
import com.dalsato.mobile_shared.version.api.GetServerDetectedAttributesApi;
import com.dalsato.mobile_shared.version.api.ThreatFactorApi;
import com.dalsato.mobile_shared.version.api.UploadRequestApi;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Stands in for the remote management server the app registers with and reports to (its device
 * API, its upload host) and for the S3 buckets that hold the policy, the threat descriptions and
 * the yara rules. It listens on loopback only, on ports the system picks: plain HTTP for the
 * device API and HTTPS for S3 (the S3 client sends SSE-C keys, which it does over HTTPS only).
 *
 * Its data sits beside this file: configuration.properties (the device configuration it hands
 * out), known_bad.txt (the app ids, URLs and server-detected attributes it knows to be bad, and the
 * oldest client version it accepts) and s3/BUCKET/KEY (the S3 objects). What the app sends is
 * written under the received folder: received/TOPIC/N-NAME, APK uploads as received/apks/APPID.zip.
 * setStatus makes it answer every device-API call with one HTTP status (410: the device was removed
 * from the console, 502: down, 510: partly down) until it is set back to 0.
 *
 * The HTTPS key pair is made with the JDK's keytool at the first start in a JVM, which also makes
 * the JVM trust that certificate (javax.net.ssl.trustStore), so the S3 client accepts the stand-in.
 */
public class ManagementServerStandIn {
	private static final Gson GSON = new Gson();

	private final File dataDir;
	private final File receivedDir;
	private final HttpServer api;
	private final HttpsServer s3;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final AtomicInteger counter = new AtomicInteger();
	private final Map<String, String> badApps = new HashMap<>();
	private final Map<String, String> badUrls = new HashMap<>();
	private final List<String> serverAttributes = new ArrayList<>();
	private String minClientVersion = "0";
	private final JsonObject dexKeys = new JsonObject();
	private volatile int status;

	/**
	 * Starts with the data in stubs/server (or the folder the system property standin.data names)
	 * and a new temporary received folder.
	 */
	public static ManagementServerStandIn start() throws Exception {
		File data = new File(System.getProperty("standin.data", "stubs/server"));
		return new ManagementServerStandIn(data, Files.createTempDirectory("standin-received").toFile());
	}

	public ManagementServerStandIn(File dataDir, File receivedDir) throws Exception {
		this.dataDir = dataDir;
		this.receivedDir = receivedDir;
		readKnownBad(new File(dataDir, "known_bad.txt"));
		dexKeys.addProperty("key", randomHex(16));
		dexKeys.addProperty("iv", randomHex(16));

		InetAddress loopback = InetAddress.getLoopbackAddress();
		api = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		api.createContext("/", this::handleApi);
		api.setExecutor(executor);
		api.start();

		s3 = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		s3.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		s3.createContext("/", this::handleS3);
		s3.setExecutor(executor);
		s3.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + api.getAddress().getPort() + "/";
	}

	public String getS3Endpoint() {
		return "https://127.0.0.1:" + s3.getAddress().getPort();
	}

	public File getReceivedDir() {
		return receivedDir;
	}

	/** From now on every device-API call is answered with this HTTP status; 0 answers as usual. */
	public void setStatus(int status) {
		this.status = status;
	}

	public void stop() {
		api.stop(0);
		s3.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------------------------------
	// Device API
	// ---------------------------------------------------------------------------------------

	private void handleApi(HttpExchange exchange) throws IOException {
		int forced = status;
		if (forced != 0) {
			send(exchange, forced, "");
			return;
		}
		try {
			String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
			byte[] body = readAll(exchange.getRequestBody());
			if (path.length == 2 && path[0].equals("register")) {
				register(exchange, path[1], body);
			} else if (path.length == 4 && path[0].equals("api") && path[1].equals("multipart")) {
				multipart(exchange, path[3].substring(path[3].lastIndexOf('.') + 1), body);
			} else if (path.length == 3 && path[0].equals("api")) {
				apiMethod(exchange, path[1], path[2].substring(path[2].lastIndexOf('.') + 1), new String(body, StandardCharsets.UTF_8));
			} else if (path.length >= 3 && path[0].equals("device")) {
				device(exchange, path, body);
			} else if (path.length == 2 && path[0].equals("realtime")) {
				store("realtime", "report.txt", body);
				send(exchange, 200, "{}");
			} else {
				send(exchange, 404, "");
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e));
		}
	}

	/**
	 * A code of hex digits registers the device: the answer names this server and gives the device
	 * a hashed id made from the code and the device's hashed Android id. Any other code is not found.
	 */
	private void register(HttpExchange exchange, String code, byte[] body) throws Exception {
		RegistrationDetails details = GSON.fromJson(new String(body, StandardCharsets.UTF_8), RegistrationDetails.class);
		JsonObject answer = new JsonObject();
		if (!code.matches("[0-9a-fA-F]+") || details == null) {
			answer.addProperty("status", "CODE_NOT_FOUND");
		} else {
			store("registrations", code + ".json", body);
			answer.addProperty("server", getBaseUrl());
			answer.addProperty("serverVersion", configuration().getProperty("server_version"));
			answer.addProperty("hashedDeviceId", sha256(code + ":" + details.getAndroidId()));
		}
		send(exchange, 200, answer.toString());
	}

	private void apiMethod(HttpExchange exchange, String hashedDeviceId, String method, String json) throws Exception {
		store(method, hashedDeviceId + ".json", json.getBytes(StandardCharsets.UTF_8));
		Object answer;
		switch (method) {
			case "DeviceConfigurationServerApiMethod":
				answer = new DeviceConfigurationApi.Output(deviceConfiguration(hashedDeviceId));
				break;
			case "AppListServerApiMethod": {
				List<String> toUpload = new ArrayList<>();
				for (AppBasicInfo app : GSON.fromJson(json, AppListApi.Input.class).getAppList()) {
					if (!isUploaded(app.getAppID())) {
						toUpload.add(app.getAppID());
					}
				}
				answer = new AppListApi.Output(toUpload);
				break;
			}
			case "UploadRequestServerApiMethod":
				answer = new UploadRequestApi.Output(!isUploaded(GSON.fromJson(json, UploadRequestApi.Input.class).getAppBasicInfo().getAppID()));
				break;
			case "ThreatFactorsServerApiMethod": {
				List<AppThreatFactorsDetails> list = new ArrayList<>();
				for (String appId : GSON.fromJson(json, ThreatFactorApi.Input.class).getAppIds()) {
					list.add(threatFactors(appId));
				}
				answer = new ThreatFactorApi.Output(list);
				break;
			}
			case "ApproveAppServerApiMethod":
				answer = new ApproveAppApi.Output(GSON.fromJson(json, ApproveAppApi.Input.class).getThreatId() != null);
				break;
			case "AppVersionApiMethod": {
				String current = GSON.fromJson(json, ApplicationVersionApi.Input.class).getCurrentVersion();
				String version = current == null ? "0" : current.split("/")[0];
				answer = new ClientVersion(new ComparableVersion(version).compareTo(new ComparableVersion(minClientVersion)) < 0);
				break;
			}
			case "GetServerDetectedAttributesServerApiMethod":
				answer = new GetServerDetectedAttributesApi.Output(serverAttributes);
				break;
			default:
				send(exchange, 404, "");
				return;
		}
		send(exchange, 200, GSON.toJson(answer));
	}

	/**
	 * The configuration.properties values, with this server as the device's server and upload
	 * server and this stand-in's S3 endpoint.
	 */
	private AndroidDeviceConfiguration deviceConfiguration(String hashedDeviceId) throws IOException {
		Properties properties = configuration();
		AndroidDeviceConfiguration configuration = new AndroidDeviceConfiguration();
		configuration.setServer(getBaseUrl());
		configuration.setUploadServer(getBaseUrl());
		configuration.setHashedDeviceId(hashedDeviceId);
		configuration.setServerVersion(properties.getProperty("server_version"));
		for (String key : properties.stringPropertyNames()) {
			configuration.setValue(key, properties.getProperty(key));
		}
		configuration.setValue("aws_s3_endpoint", getS3Endpoint());
		return configuration;
	}

	/**
	 * An APK upload: the zip's input.json names the app; the zip is kept as apks/APPID.zip.
	 */
	private void multipart(HttpExchange exchange, String method, byte[] body) throws Exception {
		byte[] file = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		if ("UploadAppServerApiMethod".equals(method)) {
			String input = zipEntry(file, "input.json");
			String appId = JsonParser.parseString(input).getAsJsonObject().getAsJsonObject("appBasicInfo").get("appID").getAsString();
			File apks = new File(receivedDir, "apks");
			apks.mkdirs();
			Files.write(new File(apks, appId + ".zip").toPath(), file);
		} else {
			store(method, "upload.zip", file);
		}
		send(exchange, 200, "{}");
	}

	private void device(HttpExchange exchange, String[] path, byte[] body) throws Exception {
		String topic = path[2];
		String json = new String(body, StandardCharsets.UTF_8);
		switch (topic) {
			case "url-threat-factors": {
				store(topic, "request.json", body);
				String url = URLDecoder.decode(JsonParser.parseString(json).getAsJsonObject().get("url").getAsString(), "UTF-8");
				JsonObject answer = new JsonObject();
				answer.addProperty("url", url);
				JsonArray factors = new JsonArray();
				String known = badUrls.get(url);
				if (known != null) {
					for (String factor : known.split(",")) {
						factors.add(factor);
					}
				}
				answer.add("threatFactors", factors);
				send(exchange, 200, answer.toString());
				return;
			}
			case "sync-threat-factors":
				store(topic, "request.json", body);
				send(exchange, 200, GSON.toJson(threatFactors(GSON.fromJson(json, AppBasicInfo.class).getAppID())));
				return;
			case "dex-data": {
				// The AES key and IV (hex) of the app's bundled data.dex; this stand-in has no dex,
				// so it hands out one random pair, made at its start.
				byte[] answer = dexKeys.toString().getBytes(StandardCharsets.UTF_8);
				store(topic, path[1] + ".json", answer);
				send(exchange, 200, new String(answer, StandardCharsets.UTF_8));
				return;
			}
			default: {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				boolean isMultipart = contentType != null && contentType.startsWith("multipart/");
				String name = path.length > 3 ? path[3] : topic;
				store(topic, isMultipart ? name.replaceAll("\\.zip$", "") + ".zip" : name + ".json", isMultipart ? multipartFile(contentType, body) : body);
				if (exchange.getRequestURI().getRawQuery() != null) {
					store(topic, "query.txt", exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8));
				}
				send(exchange, 200, "{}");
			}
		}
	}

	private AppThreatFactorsDetails threatFactors(String appId) {
		String known = badApps.get(appId);
		return new AppThreatFactorsDetails(appId, known == null ? "" : known);
	}

	private boolean isUploaded(String appId) {
		return new File(new File(receivedDir, "apks"), appId + ".zip").exists();
	}

	// ---------------------------------------------------------------------------------------
	// S3 (path-style: /BUCKET?prefix=... lists, /BUCKET/KEY gets an object)
	// ---------------------------------------------------------------------------------------

	private void handleS3(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
			int slash = path.indexOf('/');
			File bucket = new File(new File(dataDir, "s3"), slash < 0 ? path : path.substring(0, slash));
			String key = slash < 0 ? "" : path.substring(slash + 1);
			if (!bucket.isDirectory()) {
				send(exchange, 404, s3Error("NoSuchBucket"));
			} else if (key.isEmpty()) {
				list(exchange, bucket, query(exchange).getOrDefault("prefix", ""));
			} else {
				File object = new File(bucket, key);
				if (!object.isFile() || !object.getCanonicalPath().startsWith(bucket.getCanonicalPath())) {
					send(exchange, 404, s3Error("NoSuchKey"));
					return;
				}
				byte[] content = Files.readAllBytes(object.toPath());
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(content)) + "\"");
				exchange.getResponseHeaders().set("Last-Modified", httpDate(object.lastModified()));
				exchange.sendResponseHeaders(200, content.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(content);
				}
			}
		} catch (Exception e) {
			send(exchange, 500, s3Error("InternalError"));
		}
	}

	private void list(HttpExchange exchange, File bucket, String prefix) throws Exception {
		TreeSet<String> keys = new TreeSet<>();
		collectKeys(bucket, "", keys);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">")
				.append("<Name>").append(bucket.getName()).append("</Name><Prefix>").append(xmlText(prefix))
				.append("</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (String key : keys) {
			if (key.startsWith(prefix)) {
				File object = new File(bucket, key);
				byte[] content = Files.readAllBytes(object.toPath());
				xml.append("<Contents><Key>").append(xmlText(key)).append("</Key><LastModified>")
						.append(iso.format(new Date(object.lastModified()))).append("</LastModified><ETag>&quot;")
						.append(hex(MessageDigest.getInstance("MD5").digest(content))).append("&quot;</ETag><Size>")
						.append(content.length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
			}
		}
		xml.append("</ListBucketResult>");
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		send(exchange, 200, xml.toString());
	}

	private static void collectKeys(File dir, String prefix, TreeSet<String> keys) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					collectKeys(file, prefix + file.getName() + "/", keys);
				} else {
					keys.add(prefix + file.getName());
				}
			}
		}
	}

	private static String s3Error(String code) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>";
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	private Properties configuration() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir, "configuration.properties"))) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Lines: "app APPID FACTOR,FACTOR", "url URL FACTOR,FACTOR", "attribute NAME",
	 * "min_client_version VERSION"; '#' starts a comment.
	 */
	private void readKnownBad(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].isEmpty() || fields[0].startsWith("#")) {
				continue;
			}
			switch (fields[0]) {
				case "app": badApps.put(fields[1], fields[2]); break;
				case "url": badUrls.put(fields[1], fields[2]); break;
				case "attribute": serverAttributes.add(fields[1]); break;
				case "min_client_version": minClientVersion = fields[1]; break;
				default: throw new IOException("Unknown line in " + file + ": " + line);
			}
		}
	}

	private void store(String topic, String name, byte[] content) throws IOException {
		File dir = new File(receivedDir, topic);
		dir.mkdirs();
		Files.write(new File(dir, counter.incrementAndGet() + "-" + name).toPath(), content);
	}

	/**
	 * The content of the first part of a multipart/form-data body.
	 */
	private static byte[] multipartFile(String contentType, byte[] body) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] partEnd = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, headerEnd, 0);
		int end = start < 0 ? -1 : indexOf(body, partEnd, start + headerEnd.length);
		if (end < 0) {
			throw new IOException("Not a multipart body");
		}
		return Arrays.copyOfRange(body, start + headerEnd.length, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String zipEntry(byte[] zip, String name) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				if (new File(entry.getName()).getName().equals(name)) {
					return new String(readAll(in), StandardCharsets.UTF_8);
				}
			}
		}
		throw new IOException(name + " not in upload");
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String randomHex(int bytes) {
		byte[] random = new byte[bytes];
		new SecureRandom().nextBytes(random);
		return hex(random);
	}

	private static String sha256(String text) throws Exception {
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String httpDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	private static String xmlText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static SSLContext tlsContext;

	/**
	 * A key pair for 127.0.0.1 made with keytool; this JVM is made to trust its certificate. It is
	 * made once per JVM, as the trust store may be read only once.
	 */
	private static synchronized SSLContext tlsContext() throws Exception {
		if (tlsContext != null) {
			return tlsContext;
		}
		File dir = Files.createTempDirectory("standin-tls").toFile();
		File keyStoreFile = new File(dir, "server.p12");
		char[] password = "standin".toCharArray();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
		byte[] output = readAll(keytool.getInputStream());
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password);
		}

		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, password);
		trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
		File trustStoreFile = new File(dir, "trust.p12");
		try (OutputStream out = new FileOutputStream(trustStoreFile)) {
			trustStore.store(out, password);
		}
		System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		tlsContext = SSLContext.getInstance("TLS");
		tlsContext.init(keyManagers.getKeyManagers(), null, null);
		return tlsContext;
	}
}

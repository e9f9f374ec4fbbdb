/*
 * Gives the tests one shared server per JVM: start builds a test install under target/test-sklm,
 * launches the web server on a daemon thread and waits until its port accepts connections, then
 * caches the REST root so later calls return at once. call, login and database all go through
 * start, so any of them may be the first to launch the server. addInstanceRow and
 * removeInstanceRow work as a pair around a test, the flag from the first telling the second
 * whether to delete. Answer carries a status and a body back to the tests.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.ws.runtime.ServerLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The server as `.ci/start` runs it, once per test JVM: the install copied to target/test-sklm,
 * the database of .ci/postgres, and the host on SKLM_HTTP_PORT (set by the pom's surefire
 * configuration, with HOME pointing at the schema scripts). Requests go over HTTPS as the admin
 * user of the users file.
 */
public final class RunningServer {

	public static final String ADMIN = "SKLMAdmin";
	public static final String ADMIN_PASSWORD = "sklmadmin";

	private static String root;

	/** A REST answer: the HTTP status and the body. */
	public static final class Answer {
		public final int status;
		public final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}

		public String toString() {
			return status + " " + body;
		}
	}

	private RunningServer() {
	}

	/** Starts the server once in this JVM and gives the REST root URL. */
	public static synchronized String start() throws Exception {
		// root is set only after the port answers, so a failed start leaves it null and the next
		// caller starts over; synchronized keeps two threads from launching twice.
		if (root != null) {
			return root;
		}
		Path install = new File("target/test-sklm").getAbsoluteFile().toPath();
		// The stubs are copied after the install, so files of the same name in bin end up as the
		// stub versions.
		copy(new File("003_ibm/src/main/install").toPath(), install);
		copy(new File("stubs/bin").toPath(), install.resolve("bin"));
		Properties sklm = new Properties();
		File sklmFile = install.resolve("properties/sklm.properties").toFile();
		try (InputStream in = new FileInputStream(sklmFile)) {
			sklm.load(in);
		}
		// The copied properties file is rewritten to point at this install's absolute path; store
		// writes no comments of the old file back.
		sklm.setProperty("TKLM_INSTALL_ROOT", install.toString());
		try (OutputStream out = new FileOutputStream(sklmFile)) {
			sklm.store(out, null);
		}
		File keystore = install.resolve("web.p12").toFile();
		// The keystore is generated only once; a later run reuses web.p12 with the same password
		// that the launcher receives below.
		if (!keystore.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "web",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12",
					"-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			// A nonzero exit from keytool stops the start before any server thread exists.
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		System.setProperty("WAS_HOME", install.toString());
		System.setProperty("user.registry.file", install.resolve("config/users.txt").toString());
		System.setProperty("config.authorization.file", install.resolve("config/authorization.txt").toString());
		Security.insertProviderAt(new com.ibm.crypto.provider.IBMJCE(), 13);
		Security.insertProviderAt(new com.ibm.jsse2.IBMJSSEProvider2(), 14);

		int port = Integer.parseInt(System.getenv().getOrDefault("SKLM_HTTP_PORT", "9443"));
		// Binding the port throws at once if something already listens there; it is closed again
		// at once to leave the port free for the server.
		new java.net.ServerSocket(port).close(); // another server on this port would answer in its place
		Thread host = new Thread(() -> {
			try {
				// Arguments are the webapp directory, the keystore and its password; an exception
				// is only printed, and the wait loop below notices that the thread has ended.
				ServerLauncher.main(new String[] { "003_ibm/src/main/webapp", keystore.toString(), "changeit" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "server");
		// As a daemon, the server thread does not keep the JVM alive after the tests end.
		host.setDaemon(true);
		host.start();

		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> true);

		// Tries to connect every 250 ms for up to two minutes, and gives up earlier if the server
		// thread has already ended.
		long until = System.currentTimeMillis() + 120_000;
		while (true) {
			try (Socket s = new Socket("localhost", port)) {
				break;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > until || !host.isAlive()) {
					throw new IllegalStateException("the server did not start on port " + port);
				}
				Thread.sleep(250);
			}
		}
		root = "https://localhost:" + port + "/SKLM/rest/";
		return root;
	}

	private static void copy(Path source, Path target) throws java.io.IOException {
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each source path is made relative and resolved against the target, so the tree
				// shape is kept; the walk yields a directory before its contents, so parents exist
				// before their files are copied.
				Path to = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** A connection to the server's database, as sklm.properties of the test install names it. */
	public static java.sql.Connection database() throws Exception {
		start();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
			p.load(in);
		}
		// Host, port, database name, user and password all come from the install's
		// sklm.properties, read fresh on each call; each call opens a new connection that the
		// caller must close.
		return java.sql.DriverManager.getConnection("jdbc:postgresql://" + p.getProperty("Hostname") + ":" + p.getProperty("TKLM_DB_PORT")
				+ "/" + p.getProperty("TKLM_DB_NAME"), p.getProperty("TKLM_DB_ADMIN"), p.getProperty("TKLM_DB_PASSWORD"));
	}

	/**
	 * Writes this host's instance row, as an earlier start would have (the start stops before it,
	 * in the obfuscation layer), and has the server take its id, so that new objects get their
	 * ids. Gives whether a row was added, for {@link #removeInstanceRow}.
	 */
	public static boolean addInstanceRow(java.sql.Connection db) throws Exception {
		String host = java.net.InetAddress.getLocalHost().getHostName();
		boolean added;
		try (java.sql.PreparedStatement st = db.prepareStatement("SELECT 1 FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?")) {
			st.setString(1, host);
			try (java.sql.ResultSet rs = st.executeQuery()) {
				// added is true only when no row for this hostname exists yet.
				added = !rs.next();
			}
		}
		if (added) {
			try (java.sql.PreparedStatement st = db.prepareStatement(
					"INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID, NAME, IP_HOSTNAME) VALUES ('1234567', '1234567', ?)")) {
				st.setString(1, host);
				st.executeUpdate();
			}
		}
		// Called whether or not a row was added, so the server loads this host's instance either
		// way.
		com.ibm.tklm.server.api.ServiceFactory.getInstanceService().getSKLMInstance();
		return added;
	}

	public static void removeInstanceRow(java.sql.Connection db, boolean added) throws Exception {
		// Deletes by hostname only when addInstanceRow added the row, so a row that existed before
		// is left alone.
		if (added) {
			try (java.sql.PreparedStatement st = db.prepareStatement("DELETE FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?")) {
				st.setString(1, java.net.InetAddress.getLocalHost().getHostName());
				st.executeUpdate();
			}
		}
	}

	/** Logs in and gives the authId, or throws with the server's answer. */
	public static String login(String user, String password) throws Exception {
		Answer a = call("POST", "v1/ckms/login", null, "{\"userid\":\"" + user + "\",\"password\":\"" + password + "\"}");
		if (a.status != 200) {
			throw new IllegalStateException(a.toString());
		}
		com.ibm.json.java.JSONObject o = com.ibm.json.java.JSONObject.parse(a.body);
		// The session id is the UserAuthId field of the login answer.
		return (String) o.get("UserAuthId");
	}

	public static String loginAdmin() throws Exception {
		return login(ADMIN, ADMIN_PASSWORD);
	}

	/** Sends a request under the root; authId may be null, body may be null. */
	public static Answer call(String method, String path, String authId, String body) throws Exception {
		// start runs on every call; after the first it only returns the cached root.
		HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json");
		c.setRequestProperty("Content-Type", "application/json");
		if (authId != null) {
			// Without an authId no Authorization header is sent at all.
			c.setRequestProperty("Authorization", "SKLMAuth userAuthId=" + authId);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// Answers of 400 and above are read from the error stream, which may be null, and the body
		// is then empty.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(buf);
			in.close();
		}
		return new Answer(status, buf.toString(StandardCharsets.UTF_8));
	}
}

/*
 * Each test drives a Browser through real HTTP requests to the running server and checks statuses,
 * redirect targets and page text. Browser carries the session cookie and the XSRF token from each
 * answer into the next request and never follows redirects, so the tests read location themselves
 * and ask for the next page. After each test the first browser signs out, ending its session, so
 * the next test starts without one for the same user. Tagged server because it needs the running
 * server.
 */
package com.ibm.tklm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The UI through the running server, as a browser uses it: the form sign-in, the pages and the
 * servlets, which answer from the services, and the sign-out through the redirect filter.
 */
@Tag("server")
class UiTest {

	/** A browser: its session cookie, the page's XSRF token and the last redirect. */
	private static final class Browser {
		/**
		 * Only the name=value part of the Set-Cookie header is kept; the attributes after the
		 * first semicolon are dropped.
		 */
		String cookie;
		/**
		 * Sent back in the header the filter names; a test can set it to null to make a request
		 * without it.
		 */
		String token;
		/**
		 * The Location header of the last answer, or null when that answer had none.
		 */
		String location;

		/** Sends a request as from the home page; gives the status and the body. */
		Reply send(String method, String path, String form) throws Exception {
			// RunningServer.start gives the REST root, and dropping rest/ from it gives the
			// application root that page paths are relative to; it is called on every send.
			String root = RunningServer.start().replace("rest/", "");
			HttpURLConnection c = (HttpURLConnection) new URL(root + path).openConnection();
			// Redirects are not followed, so the caller sees the 303 status and the Location
			// header.
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod(method);
			c.setRequestProperty("Referer", root + "jsp/Main.jsp");
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (token != null) {
				c.setRequestProperty(ServletFilter.XSRF_TOKEN_NAME, token);
			}
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			if (c.getHeaderField("Set-Cookie") != null) {
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			if (c.getHeaderField(ServletFilter.XSRF_TOKEN_NAME) != null) {
				// A token sent with any answer replaces the one held; an answer without one leaves
				// it as it was.
				token = c.getHeaderField(ServletFilter.XSRF_TOKEN_NAME);
			}
			location = c.getHeaderField("Location");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws for statuses of 400 and above, so those bodies come from
			// getErrorStream, which can be null, hence the check.
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
				if (in != null) {
					in.transferTo(body);
				}
			}
			return new Reply(status, body.toString(StandardCharsets.UTF_8));
		}

		/** Opens a page that needs a user, signs in on the login page and follows to the page. */
		Reply signIn(String password) throws Exception {
			// The GET comes first, so a session cookie exists before the credentials are posted to
			// j_security_check, the servlet form-login address.
			send("GET", "LoginServlet", null);
			send("POST", "j_security_check", "j_username=" + RunningServer.ADMIN + "&j_password=" + password);
			// A good sign-in redirects to LoginServlet, which is then fetched and redirects on to
			// the home page or the conflict page; a failed one gives null, with location holding
			// the error page.
			return location.endsWith("/LoginServlet") ? send("GET", "LoginServlet", null) : null;
		}

		Reply get(String path) throws Exception {
			return send("GET", path, null);
		}
	}

	private record Reply(int status, String body) {
	}

	private final Browser browser = new Browser();

	/** The page's answer holds the text. */
	private void answers(String path, String text) throws Exception {
		String body = browser.get(path).body();
		assertTrue(body.contains(text), body);
	}

	@AfterEach
	void signOut() throws Exception {
		// With the exit page given, the logout ends the session at once; without it, the redirect
		// filter first sends the browser to this address, as the last test shows.
		browser.get("ibm_security_logout?logoutExitPage=/login.jsp");
	}

	@Test
	void signInLeadsToTheHomePage() throws Exception {
		// With no session, the home page answers 303 and points to login.jsp.
		assertEquals(303, browser.get("jsp/Main.jsp").status());
		assertTrue(browser.location.contains("/login.jsp"), browser.location);
		answers("login.jsp", "name=\"j_password\"");

		browser.signIn(RunningServer.ADMIN_PASSWORD);
		assertTrue(browser.location.endsWith("/jsp/Main.jsp"), browser.location);
		Reply home = browser.get("jsp/Main.jsp");
		assertEquals(200, home.status());
		assertTrue(home.body().contains("Signed in as " + RunningServer.ADMIN), home.body());
		// ResultCode 0 marks a servlet answer that succeeded.
		answers("HomeServlet?actionRequest=getHomePageActions", "\"ResultCode\":0");
	}

	@Test
	void wrongPasswordGoesToTheErrorPage() throws Exception {
		browser.signIn("wrong");
		assertTrue(browser.location.endsWith("/login_error.jsp"), browser.location);
		// The failed sign-in left no signed-in session, so a servlet still redirects.
		assertEquals(303, browser.get("KeyGroupServlet?actionRequest=getKeyGroups").status());
	}

	@Test
	void aSecondSessionOfTheUserMayEndTheFirst() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		Browser second = new Browser();
		// The same user signs in from a second browser, which has its own cookie and token.
		second.signIn(RunningServer.ADMIN_PASSWORD);
		assertTrue(second.location.endsWith("/login_conflict.jsp"), second.location);
		assertTrue(second.get("login_conflict.jsp").body().contains("value=\"force\""));
		// Forcing the sign-in ends the first browser's session, as the check on the first browser
		// shows.
		second.send("POST", "LoginServlet", "action=force");
		assertTrue(second.location.endsWith("/jsp/Main.jsp"), second.location);
		assertEquals(303, browser.get("jsp/Main.jsp").status());
		// The second browser signs itself out, as the after-each hook only signs out the first.
		second.get("ibm_security_logout?logoutExitPage=/login.jsp");
	}

	@Test
	void keysAndKeyGroups() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		answers("KeyGroupServlet?actionRequest=getKeyGroups&deviceType=LTO", "/*{\"items\":[");
		answers("KeyServlet?actionRequest=getAliasKeys&deviceType=LTO", "/*{\"items\":[");
	}

	@Test
	void devicesAndDeviceTypes() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		answers("IdentifyDeviceServlet?actionRequest=getDevices&deviceType=LTO", "/*{\"items\":[");
		answers("DeviceTypeServlet?actionRequest=getAdminDeviceTypeList", "{\"name\":\"LTO\",\"label\":\"LTO\"}");
	}

	@Test
	void certificates() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		answers("CertificateServlet?actionRequest=getCertificates&deviceType=LTO", "/*{\"items\":[");
	}

	@Test
	void backupAndRestore() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		answers("BackupRestoreServlet?actionRequest=getLastBackupInfo", "backupBeforeServing");
		answers("BackupRestoreServlet?actionRequest=getProgressStatus", "\"ResultCode\":0");
	}

	@Test
	void configurationFile() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		// With the token cleared the servlet refuses with 403; that answer brings a new token in
		// its header, so the retry on the next line is accepted.
		browser.token = null;
		assertEquals(403, browser.get("ConfigFileServlet?actionRequest=getCurrentConfig").status());
		answers("ConfigFileServlet?actionRequest=getCurrentConfig", "\"KMIP_SSL_PORT\":\"5696\"");
	}

	@Test
	void signOutEndsTheSessionThroughTheRedirectFilter() throws Exception {
		browser.signIn(RunningServer.ADMIN_PASSWORD);
		// Without an exit page, the redirect filter sends the browser back to the logout with
		// logoutExitPage=/login.jsp.
		browser.get("ibm_security_logout");
		assertTrue(browser.location.endsWith("/ibm_security_logout?logoutExitPage=/login.jsp"), browser.location);
		browser.get("ibm_security_logout?logoutExitPage=/login.jsp");
		// From here the chain runs from index.jsp to LoginServlet and then to login.jsp, which
		// shows that the session has ended.
		assertTrue(browser.location.endsWith("/index.jsp"), browser.location);
		browser.get("index.jsp");
		assertTrue(browser.location.endsWith("/LoginServlet"), browser.location);
		browser.get("LoginServlet");
		assertTrue(browser.location.contains("/login.jsp"), browser.location);
	}
}

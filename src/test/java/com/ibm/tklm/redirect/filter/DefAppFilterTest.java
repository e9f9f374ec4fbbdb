/*
 * Tests the filter with dynamic proxies in place of a servlet container. The request proxy answers
 * only the URI and a fixed context path, and the response proxy records each call in the calls
 * map. The chain lambda also writes into that map, so a missing chain entry shows that the filter
 * stopped the chain.
 */
package com.ibm.tklm.redirect.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The logout page is answered with a redirect to the application's index; other pages go on down
 * the chain.
 */
class DefAppFilterTest {

	/**
	 * JUnit makes a new test instance for each test method, so this map starts empty every time.
	 * Keys are method names, widened by the first argument for two-argument calls.
	 */
	private final Map<String, Object> calls = new HashMap<String, Object>();

	private HttpServletRequest request(String uri) {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getRequestURI": return uri;
					case "getContextPath": return "/ibm/SKLM";
					// Every other request method returns null, so the filter can rely only on the
					// URI and context path; a method with a primitive return type would make the
					// proxy throw NullPointerException.
					default: return null;
					}
				});
	}

	private HttpServletResponse response() {
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					// setHeader("Cache-Control", "no-store") is stored under
					// setHeader:Cache-Control with the value no-store. A one-argument call such as
					// sendRedirect is stored under its bare name with its only argument, and a
					// call with no arguments stores null.
					calls.put(m.getName() + (a != null && a.length == 2 ? ":" + a[0] : ""), a == null ? null : a[a.length - 1]);
					return null;
				});
	}

	@Test
	void logoutRedirectsToIndexAndStopsTheChain() throws Exception {
		FilterChain chain = (req, res) -> calls.put("chain", req);
		new DefAppFilter().doFilter(request("/ibm/SKLM/ibm_security_logout"), response(), chain);
		// The redirect target is the context path followed by /index.jsp.
		assertEquals("/ibm/SKLM/index.jsp", calls.get("sendRedirect"));
		assertEquals("no-store", calls.get("setHeader:Cache-Control"));
		assertNull(calls.get("chain"));
	}

	@Test
	void otherPagesPassDownTheChain() throws Exception {
		HttpServletRequest req = request("/ibm/SKLM/keys.jsp");
		new DefAppFilter().doFilter(req, response(), (rq, rs) -> calls.put("chain", rq));
		assertSame(req, calls.get("chain"));
		assertNull(calls.get("sendRedirect"));
	}
}

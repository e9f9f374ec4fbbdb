/*
 * call builds a request proxy that answers getParameter from the map and a response proxy whose
 * getOutputStream writes into a byte buffer, runs the handler, and decodes the buffer as UTF-8.
 * Every other method of either proxy returns null, so a servlet that reads headers or the writer
 * gets null, and a call to a method with a primitive return throws NullPointerException.
 */
package com.ibm.tklm.ui.servlets;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Calls a servlet's doGet or doPost with request parameters and gives the body it wrote. */
final class ServletCall {

	/**
	 * Shaped to take a servlet's doGet or doPost as a method reference, passing on whatever they
	 * throw.
	 */
	interface Handler {
		void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	static String call(Handler handler, Map<String, String> parameters) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			// Always ready, because the buffer never blocks; the write listener is ignored, as no
			// asynchronous write takes place.
			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
				ServletCall.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") ? parameters.get(a[0]) : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
				ServletCall.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> m.getName().equals("getOutputStream") ? out : null);
		handler.handle(request, response);
		// Only bytes written through getOutputStream land here; getWriter returns null.
		return body.toString("UTF-8");
	}
}

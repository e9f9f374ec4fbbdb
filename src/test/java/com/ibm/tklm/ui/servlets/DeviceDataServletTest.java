package com.ibm.tklm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * POST actions are public methods called by name; a failure inside one is answered as an error.
 */
class DeviceDataServletTest {

	private static String post(Map<String, String> parameters) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
				DeviceDataServletTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") ? parameters.get(a[0]) : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
				DeviceDataServletTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> m.getName().equals("getOutputStream") ? out : null);
		new DeviceDataServlet().doPost(request, response);
		return body.toString("UTF-8");
	}

	@Test
	void anAddFormWithoutItemsIsAnsweredAsAnError() throws Exception {
		String body = post(Map.of("actionRequest", "add", "deviceType", "LTO", "form_data", "{}"));
		assertTrue(body.contains("\"ResultCode\":1"), body);
	}
}

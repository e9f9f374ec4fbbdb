/*
 * Posts an add action for device type LTO with an empty JSON form through ServletCall and expects
 * ResultCode 1 in the body, which the servlet gives for a failed action.
 */
package com.ibm.tklm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * POST actions are public methods called by name; a failure inside one is answered as an error.
 */
class DeviceDataServletTest {

	private static String post(Map<String, String> parameters) throws Exception {
		return ServletCall.call(new DeviceDataServlet()::doPost, parameters);
	}

	@Test
	void anAddFormWithoutItemsIsAnsweredAsAnError() throws Exception {
		String body = post(Map.of("actionRequest", "add", "deviceType", "LTO", "form_data", "{}"));
		assertTrue(body.contains("\"ResultCode\":1"), body);
	}
}

package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.rest.resources.RESTUserLockoutContext;

import java.util.Locale;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class RestResultTest {

	@Test
	void handleExceptionAnswersWithFailureResult() throws Exception {
		Response response = Util.handleException("m", "error", new KLMException("CTGKM0830E", new Object[] { "X" }),
				Locale.ENGLISH);

		assertEquals(500, response.getStatus());
		JSONObject result = JSONObject.parse((String) response.getEntity());
		assertEquals(1L, ((Number) result.get(Result.RESULT_CODE)).longValue());
		JSONObject message = JSONObject.parse((String) result.get(Result.RESULT_MESSAGE));
		assertEquals("CTGKM0830E", message.get(Result.MESSAGE_ID));
	}

	@Test
	void warningMessageTypeGivesResultCodeTwo() throws Exception {
		Response response = Util.handleException("m", "warning", new KLMException("CTGKM0830E", new Object[] { "X" }),
				Locale.ENGLISH);

		JSONObject result = JSONObject.parse((String) response.getEntity());
		assertEquals(2L, ((Number) result.get(Result.RESULT_CODE)).longValue());
	}

	@Test
	void userIsLockedAfterMaximumFailedAttempts() {
		RESTUserLockoutContext context = new RESTUserLockoutContext("user", 3);
		context.addFailedAttempt();
		context.addFailedAttempt();
		assertFalse(context.isLocked());
		context.addFailedAttempt();
		assertTrue(context.isLocked());
	}
}

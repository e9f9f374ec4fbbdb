/*
 * Checks pieces of the REST layer that need no running server: the failure answer
 * Util.handleException builds, the lockout count, and how TKLMRestApp turns annotated resource
 * paths into restriction entries. The restriction tests call TKLMRestApp's private static updaters
 * by reflection on a nested sample resource and on NodeResource, then match request keys of the
 * form method-path against the static sets those updaters fill, which stay filled for the other
 * tests in the JVM.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.rest.resources.RESTUserLockoutContext;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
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
		// The result message is itself JSON text inside the result, so it is parsed a second time
		// to reach the message id.
		JSONObject message = JSONObject.parse((String) result.get(Result.RESULT_MESSAGE));
		assertEquals("CTGKM0830E", message.get(Result.MESSAGE_ID));
	}

	@Test
	void warningMessageTypeGivesResultCodeTwo() throws Exception {
		Response response = Util.handleException("m", "warning", new KLMException("CTGKM0830E", new Object[] { "X" }),
				Locale.ENGLISH);

		JSONObject result = JSONObject.parse((String) response.getEntity());
		// The same exception with message type warning gives result code 2 instead of 1.
		assertEquals(2L, ((Number) result.get(Result.RESULT_CODE)).longValue());
	}

	@Test
	void userIsLockedAfterMaximumFailedAttempts() {
		RESTUserLockoutContext context = new RESTUserLockoutContext("user", 3);
		context.addFailedAttempt();
		context.addFailedAttempt();
		assertFalse(context.isLocked());
		context.addFailedAttempt();
		// With a maximum of 3, two failures leave the user unlocked and the third one locks.
		assertTrue(context.isLocked());
	}

	@Path("v1/sample")
	public static class SampleResource {
		@GET @Path("items/{id}") @ReadOnly
		public void item() {
		}

		@PUT @Path("{name}/rotate") @DelModRestricted
		public void rotate() {
		}
	}

	@Test
	void restrictionsOfTemplatedPathsMatchTheirRequests() throws Exception {
		register("updateReadableResources");
		register("updateDelModRestrictedResourcesList");
		// items/{id} must match a concrete request such as get-v1/sample/items/7, with the method
		// lowercased and joined to the path by a hyphen.
		assertTrue(matches(TKLMRestApp.parametricReadableResources, "get-v1/sample/items/7"), TKLMRestApp.parametricReadableResources.toString());
		assertTrue(matches(TKLMRestApp.parametricdelModRestrictedResources, "put-v1/sample/grp1/rotate"),
				TKLMRestApp.parametricdelModRestrictedResources.toString());
	}

	@Test
	void aNodeDeleteIsRestrictedLikeItsUpdate() throws Exception {
		Method m = TKLMRestApp.class.getDeclaredMethod("updateDelModRestrictedResourcesList", Class.class);
		m.setAccessible(true);
		m.invoke(null, com.ibm.tklm.server.api.rest.resources.NodeResource.class);
		// The fixed update path is stored lowercased in the plain set, while the templated delete
		// path lands in the parametric set.
		assertTrue(TKLMRestApp.delModRestrictedResources.contains("post-v1/ckms/nodes/updatenode"), TKLMRestApp.delModRestrictedResources.toString());
		assertTrue(matches(TKLMRestApp.parametricdelModRestrictedResources, "delete-v1/ckms/nodes/deletenode/7"),
				TKLMRestApp.parametricdelModRestrictedResources.toString());
	}

	private static void register(String updater) throws Exception {
		Method m = TKLMRestApp.class.getDeclaredMethod(updater, Class.class);
		m.setAccessible(true);
		m.invoke(null, SampleResource.class);
	}

	private static boolean matches(Set<String> patterns, String request) {
		// Pattern.matches needs the whole request key to match a pattern, not just part of it.
		return patterns.stream().anyMatch(p -> Pattern.matches(p, request));
	}
}

/*
 * Registers a fixed authorization bean in the admin service's MBean factory for the whole class,
 * calls the servlet's doGet through ServletCall with only an actionRequest parameter, and picks
 * the body apart. The body is the JSON result with two extra characters at each end, and the
 * result's content is itself a JSON string. In that content the general permissions and each
 * device type's actions are maps whose keys and values are the same permission names.
 */
package com.ibm.tklm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.mbeans.AuthorizationServiceMBean;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GET with actionRequest=getPermissions asks the authorization MBean for the caller's permissions
 * and answers them as device-type and general permissions.
 */
class AuthorizationServletTest {

	/**
	 * Only getPermissions answers with data: the security officer permission, and one permission
	 * for the DS8000 device type that allows view and get. The other two methods give null.
	 */
	public static class Permissions extends RuntimeCollaborator implements AuthorizationServiceMBean {
		public Collection getPermissions() {
			// KLMView | KLMGet sets two bits in one permission, which the servlet turns into two
			// actions.
			return Arrays.asList(KLMPermission.SecurityOfficer,
					new KLMPermission(KLMPermission.KLMView | KLMPermission.KLMGet, "DS8000"));
		}

		public KLMPermission getPermission(String permissionName) {
			return null;
		}

		public Collection getDeviceTypePermissions() {
			return null;
		}
	}

	@BeforeAll
	static void activate() throws Exception {
		// Activated under the same ID that deactivate looks up, with its descriptor file.
		AdminServiceFactory.getMBeanFactory().activateMBean("AuthorizationServiceMBean", new Permissions(),
				"AuthorizationServiceMBeanId", "AuthorizationServiceMBean.xml");
	}

	@AfterAll
	static void deactivate() throws Exception {
		MBeanFactory factory = AdminServiceFactory.getMBeanFactory();
		// Deactivating after all tests removes the bean, so no other test class sees it in the
		// shared factory.
		factory.deactivateMBean(factory.findMBean("AuthorizationServiceMBeanId"));
	}

	private static String get(String action) throws Exception {
		return ServletCall.call(new AuthorizationServlet()::doGet, Map.of("actionRequest", action));
	}

	@Test
	void permissionsAreSplitIntoDeviceTypeAndGeneral() throws Exception {
		String body = get("getPermissions");
		// substring(2, length - 2) drops two characters at each end of the body before it is
		// parsed as JSON.
		JSONObject result = JSONObject.parse(body.substring(2, body.length() - 2));
		JSONObject content = JSONObject.parse((String) result.get(JSONResult.RESULT_CONTENT));
		assertEquals("klmSecurityOfficer", ((Map) content.get("generalPermissions")).get("klmSecurityOfficer"));
		JSONArray items = (JSONArray) ((Map) content.get("deviceTypePermissions")).get("items");
		assertEquals(1, items.size());
		Map item = (Map) items.get(0);
		assertEquals("DS8000", item.get("deviceType"));
		// Two actions, one for each bit set in Permissions.
		assertEquals(2, ((Map) item.get("actions")).size());
		assertEquals("klmGet", ((Map) item.get("actions")).get("klmGet"));
	}

	@Test
	void unknownActionWritesNothing() throws Exception {
		// An action the servlet does not handle leaves the body empty rather than being answered
		// as an error.
		assertEquals("", get("dropAllKeys"));
	}
}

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

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GET with actionRequest=getPermissions asks the authorization MBean for the caller's permissions
 * and answers them as device-type and general permissions.
 */
class AuthorizationServletTest {

	public static class Permissions extends RuntimeCollaborator implements AuthorizationServiceMBean {
		public Collection getPermissions() {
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
		AdminServiceFactory.getMBeanFactory().activateMBean("AuthorizationServiceMBean", new Permissions(),
				"AuthorizationServiceMBeanId", "AuthorizationServiceMBean.xml");
	}

	@AfterAll
	static void deactivate() throws Exception {
		MBeanFactory factory = AdminServiceFactory.getMBeanFactory();
		factory.deactivateMBean(factory.findMBean("AuthorizationServiceMBeanId"));
	}

	private static String get(String action) throws Exception {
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
				AuthorizationServletTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") && "actionRequest".equals(a[0]) ? action : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
				AuthorizationServletTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> m.getName().equals("getOutputStream") ? out : null);
		new AuthorizationServlet().doGet(request, response);
		return body.toString("UTF-8");
	}

	@Test
	void permissionsAreSplitIntoDeviceTypeAndGeneral() throws Exception {
		String body = get("getPermissions");
		JSONObject result = JSONObject.parse(body.substring(2, body.length() - 2));
		JSONObject content = JSONObject.parse((String) result.get(JSONResult.RESULT_CONTENT));
		assertEquals("klmSecurityOfficer", ((Map) content.get("generalPermissions")).get("klmSecurityOfficer"));
		JSONArray items = (JSONArray) ((Map) content.get("deviceTypePermissions")).get("items");
		assertEquals(1, items.size());
		Map item = (Map) items.get(0);
		assertEquals("DS8000", item.get("deviceType"));
		assertEquals(2, ((Map) item.get("actions")).size());
		assertEquals("klmGet", ((Map) item.get("actions")).get("klmGet"));
	}

	@Test
	void unknownActionWritesNothing() throws Exception {
		assertEquals("", get("dropAllKeys"));
	}
}

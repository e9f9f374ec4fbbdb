package com.ibm.tklm.server.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.InfoService;
import com.ibm.tklm.mbeanclient.MachineIdentityService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.management.InstanceNotFoundException;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The servlet activates the MBeans through the admin service's MBean factory, reports them on
 * GET, lets the MBean clients reach them, and deactivates them on destroy.
 */
class MBeansServletTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(MBeansServletTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getWriter") ? answer : null);
	}

	@Test
	void activatesReportsServesAndDeactivates() throws Exception {
		MBeansServlet servlet = new MBeansServlet();
		servlet.init(proxy(ServletConfig.class, null));
		assertNotNull(AdminServiceFactory.getMBeanFactory().findMBean("MachineIdentityServiceMBeanId"));

		StringWriter page = new StringWriter();
		servlet.doGet(proxy(HttpServletRequest.class, null), proxy(HttpServletResponse.class, new PrintWriter(page)));
		assertTrue(page.toString().contains("<td>MachineIdentityServiceMBean</td><td>Active</td>"), page.toString());
		assertTrue(page.toString().contains("<td>InfoServiceMBean</td><td>Active</td>"), page.toString());
		// The info operation runs in the server's InfoService, whose permission check finds no
		// signed-in caller here.
		KLMException noCaller = assertThrows(KLMException.class, () -> InfoService.getInstance().getVersions());
		Throwable root = noCaller;
		while (root.getCause() != null) {
			root = root.getCause();
		}
		assertTrue(Arrays.stream(root.getStackTrace()).anyMatch(f -> f.getClassName().endsWith(".InfoServiceImpl")
				&& f.getMethodName().equals("getVersions")), root.toString());

		// The operation runs in the activated MBean; the service refuses a null device id.
		KLMException refused = assertThrows(KLMException.class,
				() -> MachineIdentityService.getInstance().listMachinesAffinities(null));
		assertEquals("CTGKM1405E", refused.getMessageID());

		servlet.destroy();
		assertThrows(InstanceNotFoundException.class,
				() -> AdminServiceFactory.getMBeanFactory().findMBean("MachineIdentityServiceMBeanId"));
	}
}

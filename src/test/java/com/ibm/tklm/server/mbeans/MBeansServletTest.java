/*
 * One test drives the servlet through its whole life, init, doGet and destroy, and checks the
 * admin service's MBean factory after each step. The servlet's config, request and response are
 * JDK dynamic proxies made by proxy.
 */
package com.ibm.tklm.server.mbeans;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.management.AdminServiceFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.management.InstanceNotFoundException;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The servlet activates the MBeans through the admin service's MBean factory in its list's order,
 * up to the key server's: that service asks for the key server's status interface, whose static
 * block stops on its emptied string table, and the servlet's start stops there. It reports the
 * beans on GET and deactivates them on destroy.
 */
class MBeansServletTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Object answer) {
		// The handler answers getWriter with the given object and every other call with null; a
		// call to a method with a primitive return would throw NullPointerException, so the
		// servlet can only use methods that return objects.
		return (T) Proxy.newProxyInstance(MBeansServletTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getWriter") ? answer : null);
	}

	@Test
	void activatesUpToTheKeyServerReportsAndDeactivates() throws Exception {
		MBeansServlet servlet = new MBeansServlet();
		// init fails when it reaches the key server's bean, yet the beans activated before it stay
		// active, as the next line checks.
		assertThrows(ExceptionInInitializerError.class, () -> servlet.init(proxy(ServletConfig.class, null)));
		assertNotNull(AdminServiceFactory.getMBeanFactory().findMBean("GroupServiceMBeanId"));

		StringWriter page = new StringWriter();
		servlet.doGet(proxy(HttpServletRequest.class, null), proxy(HttpServletResponse.class, new PrintWriter(page)));
		// The report is an HTML table row with each bean's name and its state.
		assertTrue(page.toString().contains("<td>GroupServiceMBean</td><td>Active</td>"), page.toString());

		servlet.destroy();
		// After destroy the factory no longer knows the bean, so findMBean throws
		// InstanceNotFoundException.
		assertThrows(InstanceNotFoundException.class,
				() -> AdminServiceFactory.getMBeanFactory().findMBean("GroupServiceMBeanId"));
	}
}

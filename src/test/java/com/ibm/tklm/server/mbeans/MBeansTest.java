/*
 * Starts the whole server once for the class, with the admin connector on a port of its own, then
 * reaches the MBeans over a JMX RMI connection signed in as the server's administrator. One test
 * calls the admin service in-process with no caller, and one tries a wrong password. find looks a
 * bean up by its type key, checks that exactly one is registered and that it belongs to this JVM,
 * and gives its name for invoke. Tagged server because it needs the running server.
 */
package com.ibm.tklm.server.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;
import com.ibm.websphere.management.AdminServiceFactory;

import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The MBeans that the server's start activates, reached over the admin service's JMX connector as
 * a signed-in user, whose subject the permission checks see.
 */
@Tag("server")
class MBeansTest {

	/** The connector's port for this test JVM, so that no other server's connector answers. */
	private static final String PORT = "9544";

	@BeforeAll
	static void start() throws Exception {
		// Set before RunningServer.start so the server's connector listens on PORT, which connect
		// then dials.
		System.setProperty("WAS_ADMIN_PORT", PORT);
		RunningServer.start();
	}

	private static JMXConnector connect(String user, String password) throws Exception {
		Map<String, Object> env = new HashMap<String, Object>();
		// JMXConnector.CREDENTIALS carries the user and password as a two-element String array for
		// the server to check; a pair it refuses makes connect throw.
		env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
		return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + PORT + "/jmxrmi"), env);
	}

	private static ObjectName find(MBeanServerConnection server, String type) throws Exception {
		// The pattern matches every bean in that domain whose type key equals the given type,
		// whatever its other keys are.
		Set<ObjectName> names = server.queryNames(new ObjectName("WebSphere:type=" + type + ",*"), null);
		assertEquals(1, names.size(), type);
		ObjectName name = names.iterator().next();
		// The process key must equal this JVM's runtime name, so a bean registered by another
		// process on the machine fails the check.
		assertEquals(ManagementFactory.getRuntimeMXBean().getName(), name.getKeyProperty("process"));
		return name;
	}

	@Test
	void beansActivatedAtStartServeTheSignedInUserOverJmx() throws Exception {
		try (JMXConnector jmx = connect(RunningServer.ADMIN, RunningServer.ADMIN_PASSWORD)) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			// the beans before the key server's, whose status interface stops in its static block
			for (String type : new String[] { "ConfigServiceMBean", "DeviceServiceMBean", "KeyCertManagementMBean", "GroupServiceMBean",
					"BackupServiceMBean" }) {
				// find fails the test unless exactly one bean of the type is registered.
				find(server, type);
			}
			String config = (String) server.invoke(find(server, "ConfigServiceMBean"), "listConfig", null, null);
			assertTrue(config.contains("config.keystore.name=defaultKeyStore"), config);
			Collection<?> devices = (Collection<?>) server.invoke(find(server, "DeviceServiceMBean"), "deviceList",
					new Object[] { null, "LTO" }, new String[] { String.class.getName(), String.class.getName() });
			assertTrue(devices != null);
		}
	}

	@Test
	void withoutACallerThePermissionCheckRefuses() throws Exception {
		ObjectName config = AdminServiceFactory.getMBeanFactory().findMBean(ConfigServiceMBean.ID);
		// Called in-process with no signed-in subject, the bean's permission check refuses, and
		// the admin service hands this back as MBeanException.
		assertThrows(MBeanException.class, () -> AdminServiceFactory.getAdminService().invoke(config, "listConfig", null, null));
	}

	@Test
	void theConnectorRefusesAWrongPassword() {
		// The connect with the wrong password must fail with SecurityException, which is how the
		// JMX RMI connector reports failed authentication.
		assertThrows(SecurityException.class, () -> connect(RunningServer.ADMIN, "wrong"));
	}
}

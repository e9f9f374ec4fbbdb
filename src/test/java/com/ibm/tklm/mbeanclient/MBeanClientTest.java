/*
 * Activates one InfoServiceImpl as an MBean in this JVM's admin service before all tests and
 * deactivates it after them, so every test reaches the same instance through InfoService and
 * MBeanClient. The failure field on that shared instance switches getVersions between returning
 * the versions and throwing. Each test therefore sets the field first, and the failure test clears
 * it again in finally. The versions set during activation are the ones the reading test expects
 * back.
 */
package com.ibm.tklm.mbeanclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.ibm.websphere.management.RuntimeCollaborator;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the MBean clients against an info-service MBean activated in this JVM's admin service.
 */
class MBeanClientTest {

	/**
	 * The management interface the MBean is activated with; the client's getVersions call goes
	 * through it.
	 */
	public interface InfoServiceMBean {
		Versions getVersions() throws KLMException;
	}

	public static class InfoServiceImpl extends RuntimeCollaborator implements InfoServiceMBean {
		/**
		 * Filled by activate before the MBean is used.
		 */
		final Versions versions = Versions.getInstance();
		/**
		 * When set, getVersions throws it instead of returning the versions.
		 */
		KLMException failure;

		public Versions getVersions() throws KLMException {
			if (failure != null) {
				throw failure;
			}
			return versions;
		}
	}

	static final InfoServiceImpl info = new InfoServiceImpl();
	static ObjectName activated;

	@BeforeAll
	static void activate() throws Exception {
		// Argument order decides which getter returns which value: the first comes back from
		// getDBVersion and the third from getTKLMVersion.
		info.versions.setVersions("db1", "java17", "kms5", "b42", "as9", "linux");
		// Keeps the returned name so a test can compare it with what findMBean returns.
		activated = AdminServiceFactory.getMBeanFactory().activateMBean("InfoServiceMBean", info, "InfoServiceMBeanId", "InfoServiceMBean.xml");
	}

	@AfterAll
	static void deactivate() throws Exception {
		MBeanFactory factory = AdminServiceFactory.getMBeanFactory();
		// Finds the MBean again by its id and deactivates it.
		factory.deactivateMBean(factory.findMBean("InfoServiceMBeanId"));
	}

	@Test
	void readsVersionsThroughTheMBean() throws Exception {
		assertEquals(activated, AdminServiceFactory.getMBeanFactory().findMBean("InfoServiceMBeanId"));
		// Cleared first because the test order is not fixed.
		info.failure = null;
		Versions v = InfoService.getInstance().getVersions();
		assertEquals("db1", v.getDBVersion());
		assertEquals("kms5", v.getTKLMVersion());
	}

	@Test
	void operationFailureComesBackUnwrapped() throws Exception {
		KLMException failure = new KLMException("no versions");
		info.failure = failure;
		try {
			// assertSame requires the client to rethrow the very exception the MBean threw, not a
			// wrapper around it.
			assertSame(failure, assertThrows(KLMException.class, () -> InfoService.getInstance().getVersions()));
		} finally {
			info.failure = null;
		}
	}

	@Test
	void serviceWithoutMBeanFails() {
		// Creating a client for a service with no MBean fails in the constructor.
		assertThrows(KLMException.class, () -> new MBeanClient("NoSuchService") {});
	}
}
